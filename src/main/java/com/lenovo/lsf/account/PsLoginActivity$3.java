/*
 * Background thread that prefetches the one key register data into oneKeyInfo. OnkeyPreStart stays
 * true while the fetch runs; the finally block clears it even when the fetch throws, and a failed
 * fetch leaves oneKeyInfo unchanged.
 */
package com.lenovo.lsf.account;

class PsLoginActivity$3 extends Thread {

    final PsLoginActivity activity;

    PsLoginActivity$3(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    public void run() {
        try {
            activity.OnkeyPreStart = true;
            activity.oneKeyInfo = ToolUtil
                    .getOneKeyRegisterDataNew(activity.getApplicationContext());
        } catch (Exception ex) {

        } finally {
            activity.OnkeyPreStart = false;
        }
    }

}
