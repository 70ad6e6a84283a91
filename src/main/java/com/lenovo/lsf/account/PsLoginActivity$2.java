package com.lenovo.lsf.account;

import android.os.AsyncTask;

/**
 * Fetches the st data for the given app id in the background and finishes the login with it.
 */
class PsLoginActivity$2 extends AsyncTask<String, Void, String>
{

    final PsLoginActivity activity;

    PsLoginActivity$2(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    protected String doInBackground(String stParams[])
    {
        // stParams[0] must hold the app id, so execute needs at least one argument.
        String appId = stParams[0];
        return LenovoIDSdkInnerService.getStData(activity, appId, activity.username);
    }

    @Override
    protected void onPostExecute(String stData)
    {
        // The dialog is dismissed and cleared before finishLogin runs, so no stale reference
        // remains.
        if (activity.processDialog != null)
        {
            activity.processDialog.dismiss();
            activity.processDialog = null;
        }
        activity.finishLogin(true, stData);
        activity.isThirdLogining = false;

    }

}
