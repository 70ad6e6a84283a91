/*
 * Activity that shows a notice inside the common connect screen, lets the user opt out of seeing
 * it again, and stops the device service. onCreate sets the connect layout as the window content,
 * then places the no-install layout into its origview_layout container through replaceContentView.
 * The opt-out checkbox is the reverse of the boolean bShowPcNoInstallView in the AboutDialog
 * preference file: checked means the flag is stored as false.
 */
package com.lenovo.magicplus.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.magicplus.R;

public class PcNoInstallActivity extends MainCommonActivity {


    private View guideView = null;
    private View connectView = null;
    private View noInstallView = null;
    private LinearLayout contentLayout = null;
    private Context context2 = PcNoInstallActivity.this;
    public boolean showPcNoInstallView = true;

    /**
     * @param view
     * @record 替换内容区域的视图
     */
    private void replaceContentView(View view) {
        Log.d("My", "setOrigContentView");
        // If the container was not found, nothing changes. Otherwise the old children are cleared
        // so that only the given view remains.
        if (null != contentLayout) {
            contentLayout.removeAllViews();
            contentLayout.addView(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        guideView = LayoutInflater.from(context2).inflate(R.layout.magic_guide, null);
        connectView = LayoutInflater.from(context2).inflate(R.layout.magic_connect, null);
        contentLayout = (LinearLayout) connectView.findViewById(R.id.origview_layout);
        // Points the inherited setting-button fields at the buttons inside this connect layout.
        bindButtons(connectView);
        noInstallView = LayoutInflater.from(context2).inflate(R.layout.conn_pc_no_install, null);
        
        // 设置checkbox可见
        CheckBox notShowNextCheckbox = (CheckBox) noInstallView.findViewById(R.id.not_show_next_time_checkbox);
        notShowNextCheckbox.setVisibility(View.VISIBLE);
        
        SharedPreferences  prefs  = context2.getSharedPreferences("AboutDialog",Context.MODE_PRIVATE);
        
        // Defaults to true when the key has never been written, so on first run the box starts
        // unchecked.
        showPcNoInstallView = prefs.getBoolean("bShowPcNoInstallView", true);
        
        if (showPcNoInstallView == true) {
            
            notShowNextCheckbox.setChecked(false);
            
        } else {
            notShowNextCheckbox.setChecked(true);
        }
        
        // Attached only after the initial setChecked, so restoring the saved state does not
        // trigger a write.
        notShowNextCheckbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                    prefs.edit().putBoolean("bShowPcNoInstallView", false).commit();

                    Toast.makeText(context2, "不再显示", 30000).show();

                }else{

                    prefs.edit().putBoolean("bShowPcNoInstallView", true).commit();
                }
            }   
        });
        // The content view is set before the replacement. replaceContentView edits the container
        // inside connectView, which is now on screen.
        setContentView(connectView);
        replaceContentView(noInstallView);

        
        // 停止DeviceService
        Intent transIntent = new Intent("com.lenovo.magicplus.device.DeviceService.Stop");
        context2.stopService(transIntent);
    }
}
