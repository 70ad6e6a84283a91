/*
 * Obtains login tokens for account ids from PsAuthenServiceL, either synchronously with a per-id
 * cache or asynchronously through an OnAuthenListener. Synchronous lookups keep each non-empty
 * token in a static map keyed by id. Asynchronous login calls the service directly, or, when the
 * SIM is ready, first asks the user in a dialog which service call to make.
 */
package com.lenovo.leos.uss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.uss.PsAuthenServiceL.OnAuthenListener;

import java.util.HashMap;
import java.util.Map;

public final class AccountManager {
	private static AccountManager accountManager = new AccountManager();
	//缓存realId对应的st
	private static Map<String, String> mLpsustMap = new HashMap<String, String>();
	private AccountManager(){
		
	}
	
	public static AccountManager getInstance() {
		return accountManager;
	}
	
	public static String getUstByRealId(Context context, String realId) {
		return getUstByRealId(context, realId, false);
	}
	
	public static String getUstByRealId(Context context, String realId, boolean toLogin) {
        String st = "";
        // The cached token is reused only when toLogin is true; with false a fresh token is always
        // fetched, and the cache is still updated below.
        if (toLogin && mLpsustMap.containsKey(realId)) {
            st = mLpsustMap.get(realId);
        } else {
            // An empty id or the literal text "null" skips the fetch, so an empty string is
            // returned.
            if (!TextUtils.isEmpty(realId) && !realId.equals("null")) {
                st = PsAuthenServiceL.getStData(context, realId, true);
                if (!TextUtils.isEmpty(st)) {
                    // Empty results are not cached, so the next call fetches again.
                    mLpsustMap.put(realId, st);
                }
            }
        }
        return st;
    }
	
	public void login(Context context, String rid, OnAuthenListener listener) {
		if (listener != null) {
			PsAuthenServiceL.getStData(context, rid, listener);
		}
	}
	
	protected void loginDialog(final Context context, final String rid, final OnAuthenListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.one_key_login);
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.one_key_login_yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	try {
	        		dialog.dismiss();
				} catch (Exception e) {
				}
	        	// Accepting uses the extended call with false as its last argument; declining uses
	        	// the plain listener call.
	        	PsAuthenServiceL.getStDataEx(context, rid, listener, false);
	        }
		});
		builder.setNegativeButton(R.string.one_key_login_no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	try {
	        		dialog.dismiss();
				} catch (Exception e) {
				}
	        	PsAuthenServiceL.getStData(context, rid, listener);
	        }
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        public void onCancel(DialogInterface dialog) {
	        	// Cancelling the dialog reports failure with the reason "cancel".
	        	listener.onFinished(false, "cancel");
	        }
		});
		builder.create().show();
	}
	
	public void loginEx(Context context, String rid, OnAuthenListener listener) {
		if (listener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any SIM state other than ready skips the dialog.
			if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
				loginDialog(context, rid, listener);
			} else {
				PsAuthenServiceL.getStData(context, rid, listener);
			}
		}
	}
}
