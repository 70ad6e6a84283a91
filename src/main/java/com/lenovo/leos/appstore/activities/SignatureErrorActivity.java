/*
 * Reports a signature error for the app named in the launching intent's "appname" extra by showing
 * a one-button dialog. Any way the dialog closes ends the activity, and the confirm button also
 * records a user action.
 */
package com.lenovo.leos.appstore.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.common.activities.view.BaseCustomDialogView;
import com.lenovo.leos.appstore.utils.Tracer;

public class SignatureErrorActivity extends BaseActivityGroup {

    /**
     * Created and shown in createActivityImpl; kept so the dialog outlives that method.
     */
    private Dialog mDialog = null;

    @Override
	protected void createActivityImpl() {
        Intent intent = getIntent();
        String appname = intent.getStringExtra("appname");
        BaseCustomDialogView.Builder customBuilder = new BaseCustomDialogView.Builder(
                this,R.layout.signature_error_dialog_dialog);
        customBuilder.setconfirmButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                Tracer.userAction("clickSignatureErrorOK");
            }
        });
        // Names over six characters are cut, e.g. "Calculator" becomes "Calcul..."; a null or
        // empty name is passed to the title unchanged.
        if (!TextUtils.isEmpty(appname) && appname.length() > 6) {
            appname = appname.substring(0, 6) + "...";
        }
        String msg = getString(R.string.signature_error_dialog_title, appname);
        customBuilder.setTitle(R.id.dialog_title, msg);
        mDialog = customBuilder.create();
        // Ends the activity even when the dialog closes without the confirm button, e.g. by the
        // back key.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        mDialog.show();
	}

    @Override
    protected void destroyActivityImpl() {
        
    }

}
