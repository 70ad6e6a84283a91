/*
 * Subclasses ProgressDialog without changes; the constructor only passes the context to
 * ProgressDialog.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.ProgressDialog;
import android.content.Context;

public class LeProgressDialog extends ProgressDialog {
    public LeProgressDialog(final Context context) {
        super(context);
    }
}
