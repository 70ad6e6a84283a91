/*
 * Shows a dialog offering a new build described by the query response, with its remark as the
 * message. The go button either opens the download address in a browser or hands it to a local
 * self-install. When that install call reports success, the user is sent to the home screen; the
 * other button only dismisses.
 */
package com.lenovo.leos.appstore.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.regex.Pattern;

import com.lenovo.leos.ams.QueryZJBBRequest5;
import com.lenovo.leos.appstore.R;

public final class AppstoreZJBBUtil {

    public static AlertDialog showUpdateDiglog(final Activity aty,
    		final QueryZJBBRequest5.QueryZJBBResponse5 info) {
    	// Stays null when the activity is finishing or building throws; exceptions are discarded
    	// silently.
    	AlertDialog cancelDialog = null;
        try {
            if (!aty.isFinishing()) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(aty);
                builder.setTitle(
                		aty.getResources().getString(R.string.zjbb_string_title));
                builder.setMessage(info.getRemark());
                builder.setNegativeButton(
                		aty.getResources().getString(R.string.zjbb_string_noThanks),
                		new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(
                		aty.getResources().getString(
                        R.string.zjbb_string_go),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                    	if(Pattern.matches("http:\\/\\/.*",info.getAppdownurl())){
                    		AppUtil.openBrowser(aty, info.getAppdownurl());
                    	}else{                    		                    		
                    		if(AppUtil.installMyself(aty, info.getAppdownurl())){
                                // A successful install call sends the user to the home screen in a
                                // new task.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                aty.startActivity(intent);                    			
                    		}
                    	}
                        dialog.dismiss();
                    }
                });
                cancelDialog =builder.create();
                if(! cancelDialog.isShowing()){
                	 cancelDialog.show();
                }
            }
        } catch (Exception e) {
        }
        return cancelDialog;
    }
}
