/*
 * Callback that ends the external share screen by calling release on the activity and then finish,
 * in that order.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.apexpress.ExternalShareActivity;

public class ExternalShareFinishTask extends AsyncCallback {

    final ExternalShareActivity activity;

    public ExternalShareFinishTask(ExternalShareActivity activity){
        this.activity = activity;
    }

    @Override
    public void callback(Exception e) {
        activity.release();
        activity.finish();
    }
}
