/*
 * Builds the dialog shown on slow 2G connections, where the user can switch a fast mode on or off
 * and choose a download size limit on a seek bar. Builder.create() inflates the layout and reads
 * the current WLAN-only flag and download limit to place the seek bar. It also wires three things:
 * a toggle that stores and applies fast mode, a seek bar that snaps to four stops and saves the
 * matching limit through DownloadHelpers when the touch ends, and an OK button. The confirm
 * listener given to the Builder runs both from OK and when the dialog is cancelled. setItemView
 * fills one settings row's labels and toggle.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;

public class Le2GNetworkDialog extends Dialog {

    public Le2GNetworkDialog(Context context, int theme) {
        super(context, theme);
    }

    public Le2GNetworkDialog(Context context) {
        super(context);
    }
    
    /**
     * Fills one settings row found by id inside view. A null textBottom hides the lower label, and
     * a tbRes of -1 hides the toggle. Any other tbRes becomes the toggle's background, and any
     * exception while setting it is swallowed, which leaves the toggle unchanged.
     */
    public static void setItemView(View view, String textAbove, String textBottom, int tbRes) {
        
        TextView tvLeftAbove = (TextView) view.findViewById(R.id.tvLeftAbove);
        TextView tvLeftBottom = (TextView) view.findViewById(R.id.tvLeftBottom);
        ToggleButton tbtnRigth = (ToggleButton) view.findViewById(R.id.tbtnRigth);
        
        if (textBottom == null) {
            tvLeftAbove.setText(textAbove);
            tvLeftBottom.setVisibility(View.GONE);
        }else {
            tvLeftAbove.setText(textAbove);
            tvLeftBottom.setText(textBottom);
        }
        
        try {
            if (tbRes == -1 ) {
                tbtnRigth.setVisibility(View.GONE);
            } else {
                tbtnRigth.setBackgroundResource(tbRes);
            }
        }catch (Exception e) { // ignored
        }
    }
    
    public static class Builder {
        /**
         * Read by create() both for the OK button and for the cancel handler. If it is null, OK
         * gets no click handler and cancelling does nothing extra.
         */
        DialogInterface.OnClickListener confirmButtonClickListener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setMessage(int message) {
            return this;
        }
        
        /**
         * Must be called before create(), because create() checks for null and wires the OK button
         * only at that moment.
         */
        public Builder setconfirmButton(DialogInterface.OnClickListener listener) {
            this.confirmButtonClickListener = listener;
            return this;
        }

        public Le2GNetworkDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final Le2GNetworkDialog dialog = new Le2GNetworkDialog(context,
                    R.style.Dialog);
            View layout = inflater.inflate(R.layout.network_2g_dialog_view, null);
            
            RelativeLayout fastSetting = (RelativeLayout)layout.findViewById(R.id.fast_setting);
            SeekBar mSeekBar = (SeekBar)layout.findViewById(R.id.downloadSeekBar);
            
            int tbtnRes = R.drawable.setting_switch_clickstyle;
            // When downloads are WLAN-only, the limit is reset to the site default and treated as
            // 0; otherwise the stored limit is read.
            boolean isDownloadOnlyWLAN = LeAppStoreUtil.isDownloadOnlyWLAN();
            long downloadLimit = 0l;
            if (isDownloadOnlyWLAN) {
                downloadLimit = 0;
                DownloadHelpers.setDownloadLimitSiteDefault();
            }else {
                downloadLimit = LeAppStoreUtil.getDownloadLimitSize();
            }
            
            int limitValue = 0;
            // set the seek bar position from the current download limit
            if (isDownloadOnlyWLAN) {
                mSeekBar.setProgress(0);
            }else {
                // Maps the stored limit to a seek bar stop: 0 goes to 0, 10 MB to 3, 50 MB to 5
                // and -1 to 8. Any other value also lands on 3, so a 20 MB limit shows at stop 3.
                if (downloadLimit == 0) {
                    // keep the first position
                } else if (downloadLimit == 10485760L) { // 10 MB
                    limitValue = 3;
                } else if (downloadLimit == 52428800L) { // 50 MB
                    limitValue = 5;
                } else if (downloadLimit == -1L) { // no limit
                    limitValue = 8;
                } else {
                    limitValue = 3;
                }
                mSeekBar.setProgress(limitValue);
                LogHelper.d("Net2GDialog", "initData get limitValue:"+limitValue);
            }
            
            setItemView(fastSetting, context.getResources().getString(R.string.fast_for_2g), context.getResources().getString(R.string.fast_for_2g_detail), tbtnRes);
            
            
            // Fetches the same toggle that setItemView just styled in the fast_setting row.
            ToggleButton tbtnFast = (ToggleButton)((RelativeLayout)layout.findViewById(R.id.fast_setting)).findViewById(R.id.tbtnRigth);
            // The listener is attached before setChecked below. Since a ToggleButton starts
            // unchecked, a stored true fires it at once, which re-saves the flag, logs open2Gmode
            // and calls Tool.set2GFastMode(true).
            tbtnFast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    boolean checked = buttonView.isChecked();
                    Setting.putBoolean("fast_Setting", checked);
                    if (checked)
                        Tracer.userAction("open2Gmode", "2GDialog");
                    else
                        Tracer.userAction("close2Gmode", "2GDialog");
                    Tool.set2GFastMode(checked);
                    
                }
            });
            tbtnFast.setChecked(Setting.isFastSettingFor2G());
            
            
            // Snaps any position to one of four stops: 0–1 to 0, 2–4 to 3, 5–6 to 5, and 7 or more
            // to 8. Dragging to 6, for example, lands on 5. Re-entry through setProgress ends at
            // once, because each stop maps to itself.
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    LogHelper.d("Net2GDialog","onProgressChanged");
                    if (progress <=1 ) {
                        seekBar.setProgress(0);
                    } else if (progress > 1 && progress <=4) {
                        seekBar.setProgress(3);
                    }else if (progress > 4 && progress<7) {
                        seekBar.setProgress(5);
                    }else {
                        seekBar.setProgress(8);
                    }
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    LogHelper.d("Net2GDialog","onStartTrackingTouch");
                }
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Turns the snapped stop into settings. Stop 0 means WLAN-only with limit 0, 3
                    // and 5 give byte limits, and 8 stores -1. A position outside these four would
                    // save limit 0 with WLAN-only off.
                    int progress = seekBar.getProgress();
                    long limitValue = 0;
                    boolean wlan = false;
                    switch (progress) {
                    case 0:
                        limitValue = 0;
                        wlan = true;
                        break;
                        
                    case 3:
                        limitValue = 10485760L;
                        wlan = false;
                        break;
                        
                    case 5:
                        limitValue = 52428800L;
                        wlan = false;
                        break;
                        
                    case 8:
                        limitValue = -1L;
                        wlan = false;
                        break;
                    }
                    DownloadHelpers.setDownloadOnlyWlan(wlan);
                    DownloadHelpers.setDownloadLimitSite(limitValue);
                    
                    ContentValues value = new ContentValues();
                    value.put("limitValue", limitValue);
                    
                    LogHelper.d("Net2GDialog", "onStopTrackingTouch limitValue:"+limitValue);
                }
            });


            Button okBtn = (Button) layout.findViewById(R.id.dialog_ok);
            if (confirmButtonClickListener != null) {
                okBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        confirmButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // The cancel listener below receives the dialog's own DialogInterface, so a listener
            // sees the same dialog whether the user pressed OK or cancelled.
            dialog.setContentView(layout);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (confirmButtonClickListener != null) {
                        confirmButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            // On small screens the window is widened to 90% of the display width; for example, 720
            // px gives 648 px.
            if (Tool.isSmallScreenSize(context)) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                int dialog_popup_width = (int) (Tool.getDisplayMetrics(context).widthPixels * 0.9);
                wl.width = dialog_popup_width;
                window.setAttributes(wl);
            }
            return dialog;
        }
    }
}
