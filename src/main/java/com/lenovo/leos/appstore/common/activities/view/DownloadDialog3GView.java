/*
 * Dialog built from download_dialog_3g, with OK and cancel buttons wired through a Builder. Only
 * one such dialog is kept showing: a static field holds the latest instance, and each new
 * construction first dismisses the one on screen. dismiss and onStop clear the field, and
 * dismissCurrentDialog lets other code close it. On small screens the Builder narrows the window
 * to 90% of the display width.
 */
package com.lenovo.leos.appstore.common.activities.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.utils.Tool;

/**
 * 非WIFI下载APK使用流量的提示界面。
 * 
 */
public class DownloadDialog3GView extends Dialog {
	/**
	 * Latest constructed dialog, or null after it was dismissed or stopped; static, so one slot
	 * serves the whole process.
	 */
	private static DownloadDialog3GView instance;

    public DownloadDialog3GView(Context context) {
        super(context);
        // The old dialog's dismiss sets the field to null, and only then is this dialog stored, so
        // the order of these steps matters.
        if(instance != null && instance.isShowing()){
        	instance.dismiss();
        }
        instance = this;
    }

    public DownloadDialog3GView(Context context, int theme) {
        super(context, theme);
        if(instance != null && instance.isShowing()){
        	instance.dismiss();
        }
        instance = this;
    }
    
    public static void dismissCurrentDialog(){
    	if(instance != null && instance.isShowing()){
    		instance.dismiss();
        } 
    }
    
    /**
     * Clears the shared slot after the normal dismiss, so dismissCurrentDialog won't act on a
     * closed dialog.
     */
    public void dismiss(){
    	super.dismiss();
    	instance = null;
    }
    /**
     * Stopping clears the slot too.
     */
    protected void onStop(){
    	super.onStop();
    	instance = null;
    }

    public static class Builder {
        private Context context;
        OnDismissListener cancelButtonClickListener;
        OnClickListener confirmButtonClickListener;
        
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Building a new dialog immediately dismisses any one still showing, through the
         * constructor.
         */
        public DownloadDialog3GView create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final DownloadDialog3GView dialog = new DownloadDialog3GView(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.download_dialog_3g, null);
            // The layout must contain dialog_ok, because the cast result is used without a null
            // check. The tap reaches the listener as BUTTON_POSITIVE.
            if (confirmButtonClickListener != null) {
                ((Button) layout.findViewById(R.id.dialog_ok)).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                            	confirmButtonClickListener.onClick(
                                        dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }
            if (cancelButtonClickListener != null) {
                ((Button) layout.findViewById(R.id.dialog_cancel)).setOnClickListener(
                        new View.OnClickListener() {
                        	
                            public void onClick(View v) {
                            	// Only notifies the listener; closing the dialog is left to it.
                            	cancelButtonClickListener.onDismiss(dialog);
                            }
                        });
            }
            dialog.setContentView(layout);
            if (Tool.isSmallScreenSize(context)) {
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
                DisplayMetrics d = Tool.getDisplayMetrics(context);
                // For example, a 720-pixel-wide small screen gives a dialog 648 pixels wide.
                lp.width = (int)(d.widthPixels * 0.9);
                dialogWindow.setAttributes(lp);
            }
            return dialog;
        }

        public Builder setMessage(int message) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }
        
        public Builder setcancelButton(final OnDismissListener cancelButtonClickListener) {
        	this.cancelButtonClickListener = cancelButtonClickListener;
            return this;
        }
        
        public Builder setconfirmButton(
        		final OnClickListener confirmButtonClickListener) {
        	this.confirmButtonClickListener = confirmButtonClickListener;
            return this;
        }
        
       
    }

}
