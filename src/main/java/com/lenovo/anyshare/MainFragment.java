package com.lenovo.anyshare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The sharing part's home: the user's avatar and name (a tap opens the account dialog), the
 * send, receive and clone entries, history and help. Send, receive and clone need the transfer
 * engine, which this build does not hold, so their listeners stay unset.
 */
public class MainFragment extends BaseFragment2 {
    View.OnClickListener accountClickListener = new AccountOpenClickListener(this);
    View.OnClickListener sendClickListener;
    View.OnClickListener receiveClickListener;
    View.OnClickListener cloneClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceHelper.getId(getActivity(), "layout", "anyshare_express_entry_fragment"),
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(ResourceHelper.getId(getActivity(), "id", "interactive_history"))
                .setOnClickListener(new HistoryClickListener(this));
        view.findViewById(ResourceHelper.getId(getActivity(), "id", "scan_help"))
                .setOnClickListener(new FragmentHelpClickListener(this));
        view.findViewById(ResourceHelper.getId(getActivity(), "id", "return_view"))
                .setOnClickListener(new FragmentFinishClickListener(this));
    }

    @Override
    public void onDataReady() {
        TaskExecutor.execute(new FragmentBindViewsTask(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskExecutor.execute(new FragmentRefreshTask(this));
    }

    /** Shows the account as it is stored now. */
    void refresh() {
        if (getView() == null) {
            return;
        }
        ((TextView) getView().findViewById(ResourceHelper.getId(getActivity(), "id", "name")))
                .setText(AccountStore.getAccountName(getActivity()));
        ((ImageView) getView().findViewById(ResourceHelper.getId(getActivity(), "id", "icon")))
                .setImageDrawable(UserIconUtil.getUserIcon(getActivity(), AccountStore.getAvatarIndex(getActivity())));
    }

    void showHelp() {
        Bundle arg = new Bundle();
        arg.putString("msg", getString(ResourceHelper.getId(getActivity(), "string", "share_express_main_invite_info")));
        BaseDialogFragment help = new FragmentEmptyCallback(this);
        help.setArguments(arg);
        help.show(getFragmentManager(), "help");
    }
}
