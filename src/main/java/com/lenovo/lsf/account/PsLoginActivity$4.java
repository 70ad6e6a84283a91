/*
 * Worker thread for one key registration. It first waits while a prefetch of the register data is
 * running, and fetches the data itself if none arrived. It then passes the send body and the
 * number list to ToolUtil.sendMessage and polls the server once a second until a result arrives or
 * isTimeout turns true. Results reach the UI either as mHandler message 2 or through the
 * PsLoginActivity$4$ runnables posted with runOnUiThread. The finally block always posts a
 * runnable that clears the progress dialog.
 */
package com.lenovo.lsf.account;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.util.AnalyticsDataHelper;

/**
 * One key registration: sends the registration SMS and polls the server for the result
 * until it arrives or the request times out.
 */
class PsLoginActivity$4 extends Thread {

    final PsLoginActivity activity;

    PsLoginActivity$4(PsLoginActivity psloginactivity) {
        super();
        activity = psloginactivity;
    }

    @Override
    public void run()
    {
        try {
            Bundle bundle;
            Message message;
            String sb;
            Log.i("do", "thread============---------------------=====================----------------------------====================-----------------======");
            Log.d("PsLoginActivity", " startOneKeyRegisterProgress: oneKeyInfo == " + activity.oneKeyInfo);
            // wait while the register data is still being prefetched
            while (activity.OnkeyPreStart) {
                // Sleeps one second per pass only while oneKeyInfo is still null; once data is
                // present, the loop checks the flag again at once.
                if (activity.oneKeyInfo == null)
                    sleep(1000);
            }
            // Covers the case where no prefetch ran or the prefetch failed: the data is then
            // fetched on this thread.
            if (activity.oneKeyInfo == null)
                activity.oneKeyInfo = ToolUtil.getOneKeyRegisterDataNew(activity
                        .getApplicationContext());
            // An empty send body or an empty number list ends the attempt. oneKeyInfo is cleared
            // so that the next run refetches it, two failure events are tracked, and the error
            // code decides which runnable is posted.
            if (activity.oneKeyInfo.getSendBody().equals("")
                    || activity.oneKeyInfo.getNumberSendList().size() <= 0) {
                String errorMessage = activity.oneKeyInfo.getErrorMessage();
                activity.oneKeyInfo = null;
                AnalyticsDataHelper.trackEvent("lenovoid_login", "clk_login_onekey_r_f", null,
                        -1, new ParamMap());
                AnalyticsDataHelper.trackEvent(
                        "lenovoid_clk_login_onekey_r_f",
                        "error_" + errorMessage,
                        null, -1, new ParamMap());
                Log.d("PsLoginActivity", "One Key Login: get key value from server error!--" + errorMessage);
                // USS-0190 posts PsLoginActivity$4$1 and every other code posts
                // PsLoginActivity$4$2; both paths return before anything is sent.
                if ("USS-0190".equals(errorMessage))
                {
                    activity.runOnUiThread(new PsLoginActivity$4$1(this));
                    return;
                }
                activity.runOnUiThread(new PsLoginActivity$4$2(this));
                return;
            }
            activity.registSMSReceiver();
            ToolUtil.sendMessage(activity, activity.oneKeyInfo.getSendBody(),
                    activity.oneKeyInfo.getNumberSendList());
            // Schedules message 1 for 90 seconds later. The exits after a parsed state, and the
            // catch block, cancel it with removeMessages(1).
            activity.sendMessageDelayed(1, 90000L);
            // isTimeout is reset only after the message is scheduled, and the loop below runs
            // until it becomes true again.
            activity.isTimeout = false;
            while (!activity.isTimeout) {
                sleep(1000);
                // Each pass waits one second before it queries, and the query uses the query
                // message held by ToolUtil.oneKeyInfo rather than the activity's copy.
                sb = ToolUtil.getOneKeyRegisterResultNew(activity.getApplicationContext(),
                        ToolUtil.oneKeyInfo.getQueryMessage());
                if (sb.startsWith("USS-0")) {
                    Log.i("PsLoginActivity", "Uss Exception");
                    // USS-0-1 falls through to the next poll. Any other USS-0 code posts
                    // PsLoginActivity$4$3, tracks two failure events and returns without removing
                    // message 1.
                    if (!"USS-0-1".equals(sb)) {
                        activity.runOnUiThread(new PsLoginActivity$4$3(this));
                        AnalyticsDataHelper.trackEvent("lenovoid_login",
                                "clk_login_onekey_r_f", null,
                                -1, new ParamMap());
                        AnalyticsDataHelper
                                .trackEvent("lenovoid_clk_login_onekey_r_f",
                                        "error_" + sb, null,
                                        -1, new ParamMap());
                        return;
                    }
                } else {
                    // result format: username:password:state:passwordSet
                    switch (Integer.valueOf(sb.split(":")[2])) {
                        // The third colon-separated field is parsed as the state. A result without
                        // enough fields, or with a non-numeric state, throws and lands in the
                        // catch block. States other than -2 through 2 reach this default, which
                        // stops polling without sending a result message.
                        default:
                            break;

                        case -2:
                            Log.d("PsLoginActivity", "register progress at server failed");
                            activity.runOnUiThread(new PsLoginActivity$4$4(this));
                            break;

                        // The continue applies to the while loop, so polling goes on and the
                        // cleanup after the switch is skipped.
                        case -1:
                            Log.d("PsLoginActivity", "retry 1s later");
                            continue;

                        // Example: "user1:pw:0:1" gives state 0 and stores pw in oneKeyPsw, then
                        // falls into the shared branch; field 3 is "1", so isPasswordSet becomes
                        // true. With "user1:x:2:0", only the shared branch runs, and isPasswordSet
                        // becomes false.
                        case 0:
                            activity.oneKeyPsw = sb.split(":")[1];
                            Log.i("LenovoID", "startOneKeyRegisterProgress--while PassWord received");
                            // falls through
                        case 1:
                        case 2:
                            if (activity.processDialog != null) {
                                activity.processDialog.dismiss();
                                activity.processDialog = null;
                            }
                            message = activity.mHandler.obtainMessage();
                            bundle = new Bundle();
                            bundle.putCharSequence("username", sb.split(":")[0]);
                            // The password put in the bundle comes from oneKeyInfo, not from the
                            // second field of the result.
                            bundle.putCharSequence("password", activity.oneKeyInfo.getPassword());
                            // A result with fewer than four fields throws here and ends in the
                            // catch block. A field 3 of "0", compared ignoring case, marks the
                            // password as not set.
                            if (sb.split(":")[3] != null
                                    && sb.split(":")[3].equalsIgnoreCase("0")) {
                                bundle.putCharSequence("isPasswordSet", "false");
                                activity.isPasswordSet = false;
                            } else {
                                bundle.putCharSequence("isPasswordSet", "true");
                                activity.isPasswordSet = true;
                            }
                            message.setData(bundle);
                            message.what = 2;
                            // Message 2 carries username, password and isPasswordSet to mHandler;
                            // oneKeyInfo is cleared afterwards so the next registration fetches
                            // new data.
                            activity.mHandler.sendMessage(message);
                            activity.oneKeyInfo = null;
                            break;
                    }
                    // Reached after states -2, 0, 1 and 2 and after the default; it cancels the
                    // pending message 1 and ends the thread.
                    activity.mHandler.removeMessages(1);
                    Log.d("PsLoginActivity", "getOneKeyRegisterResult=" + sb);
                    return;
                }
            }
            // Reached only when the loop ends because isTimeout became true.
            activity.runOnUiThread(new PsLoginActivity$4$5(this));
        } catch (Exception e) {
            // Exceptions are logged and reported as a failed registration; the finally block
            // still clears the dialog.
            e.printStackTrace();
            // Any exception ends up here, including an interrupted sleep and a failed parse of the
            // result; it cancels message 1 and posts PsLoginActivity$4$4.
            activity.mHandler.removeMessages(1);
            activity.runOnUiThread(new PsLoginActivity$4$4(this));
        } finally {
            Log.i("do", "8===========---------------------=====================----------------------------====================-----------------=======");
            // Runs on every exit, including the early returns, so this dialog-clearing runnable is
            // the last one this thread posts.
            activity.runOnUiThread(new PsLoginActivity$4$6(this));
        }
    }
}
