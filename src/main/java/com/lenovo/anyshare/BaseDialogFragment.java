package com.lenovo.anyshare;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * A confirm dialog: shows the "msg" argument with confirm and cancel buttons and an optional
 * check box ("check" argument true shows it). Subclasses act in onConfirm and onCancel.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    CheckBox checkBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getId(getActivity(), "layout", "anyshare_dialog_confirm"),
                container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(ResourceHelper.getId(getActivity(), "id", "info")))
                .setText(args == null ? null : args.getString("msg"));
        checkBox = (CheckBox) view.findViewById(ResourceHelper.getId(getActivity(), "id", "checkbox"));
        checkBox.setVisibility(args != null && args.getBoolean("check") ? View.VISIBLE : View.GONE);
        view.findViewById(ResourceHelper.getId(getActivity(), "id", "ok")).setOnClickListener(new DialogConfirmListener(this));
        view.findViewById(ResourceHelper.getId(getActivity(), "id", "cancel")).setOnClickListener(new DialogCancelListener(this));
        return view;
    }

    void confirm(boolean checked) {
        onConfirm();
    }

    void cancel() {
        onCancel();
    }

    void reset() {
        checkBox.setChecked(false);
    }

    public abstract void onConfirm();

    public abstract void onCancel();
}
