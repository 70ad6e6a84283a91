/*
 * When run, sets the txt_import label inside the import view to the contacts-import string. The
 * exception argument is not read.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

public class ImportContactsInfoCallback
        extends ErrorCallback {

    final ReceiveProgressActivity activity;

    public ImportContactsInfoCallback(ReceiveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Exception e) {
        TextView textView = (TextView) ReceiveProgressActivity.getImportView(this.activity)
                .findViewById(
                        ResourceHelper.getIdentifier(this.activity, "id", "txt_import"));
        
        // The int overload of setText takes a string resource id, so the text comes from the app's
        // resources for the current locale.
        textView.setText(ResourceHelper.getIdentifier(this.activity, "string",
                "anyshare_receive_import_contacts_info"));
    }
}
