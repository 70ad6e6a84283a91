/*
 * UI-thread runnable that turns a login result code into user feedback. Codes are compared
 * ignoring case. Most matched codes show an alert through showAlertAccount with a code-specific
 * string, and some also move focus to the account or password field. USS-0110 shows a short toast.
 * USS-0999 shows a toast and finishes the login with the code itself as its data. Any code not
 * matched shows dialog 1.
 */
package com.lenovo.lsf.account;

import android.widget.Toast;

import com.lenovo.lsf.util.PsDeviceInfo;

/**
 * Shows the error matching the login result code on the UI thread.
 */
class PsLoginActivity$5$1 implements Runnable
{
    final PsLoginActivity$5 outer;
    final String data;
    PsLoginActivity$5$1(PsLoginActivity$5 psloginactivity_5,String arg2)
    {
        super();
        outer = psloginactivity_5;
        data =arg2;
    }

    @Override
    public void run()
    {
        // When mDeadFlag is set, nothing happens; this if governs the whole else-if chain below.
        if (!outer.activity.mDeadFlag)
            if(data.equalsIgnoreCase("USS-0100"))
            {
                outer.activity.showAlertAccount(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string",
                        "lenovouser_login_error7"));
                outer.activity.LoginAccountEdit.requestFocus();
            }
            else if(data.equalsIgnoreCase("USS-0101"))
            {
                String language=PsDeviceInfo.getLanguage(outer.activity);
                // The login_password_error text is used only when isSimReady returns true and the
                // language equals zh-CN ignoring case; otherwise lenovouser_login_error2 is used.
                // In both cases focus then moves to the password field.
                if(PsLoginActivity.isSimReady(outer.activity)&& language.equalsIgnoreCase("zh-CN")){
                    outer.activity.showAlertAccount(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string",
                            "login_password_error"));
                } else {
                    outer.activity.showAlertAccount(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string",
                             "lenovouser_login_error2"));
                }
                outer.activity.LoginPasswordEdit.requestFocus();             
            }
            else if(data.equalsIgnoreCase("USS-0103"))
            {
                outer.activity.showAlertAccount(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string",
                        "lenovouser_login_error1"));
                outer.activity.LoginAccountEdit.requestFocus();
            }
            else if(data.equalsIgnoreCase("USS-0151"))
            {
                outer.activity.showAlertAccount(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string",
                        "lenovouser_login_error6"));
            }
                   else if(data.equalsIgnoreCase("USS-0111"))
                   {
                       outer.activity.showAlertAccount(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string",
                               "lenovouser_login_error8"));
                   }
            else if(data.equalsIgnoreCase("USS-0105")){
                outer.activity.showAlertAccount(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string",
                        "lenovouser_login_error3"));
                // USS-0105 shows the alert and then dialog 2 as well.
                outer.activity.showDialog(2);
            } else if(data.equalsIgnoreCase("USS-0110"))
            {
                Toast.makeText(outer.activity,
                         outer.activity.getResources().getString(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string",
                                 "lenovouser_onekey_imeiinvalid")),
                         Toast.LENGTH_SHORT).show();                                        
            } else if (data.equalsIgnoreCase("USS-0999"))
            {
                // mRequestNewAccount is cleared before finishLogin(true, data) is called with the
                // code string as its data.
                outer.activity.mRequestNewAccount = false;
                Toast.makeText(outer.activity,
                outer.activity.getResources().getString(PsLoginActivity.getIdentifier(PsLoginActivity.mContext, "string",
                   "psauthen_text20")),Toast.LENGTH_SHORT).show();
                outer.activity.finishLogin(true, data);
            }
            else{
                  // Fallback for any code not matched above, including codes that look similar but
                  // differ.
                  outer.activity.showDialog(1);                   
            }            
    }
}
