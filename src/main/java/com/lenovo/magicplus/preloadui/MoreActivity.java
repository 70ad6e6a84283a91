/*
 * Shows the about screen. It sets the layout, hides the QR button and attaches click handlers to
 * two content rows. It then shows the version label followed by the package's versionName and sets
 * the title bar.
 */
package com.lenovo.magicplus.preloadui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lenovo.magicplus.R;

/**
 * 更多 界面
 * 
 * @project MagicPlus
 */
public class MoreActivity extends MainCommonActivity {
    private Context activity = null;
    /**
     * Returns null if the package lookup throws, because the exception is swallowed.
     */
    private String getVersionName() {
        String version = null;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_dialog_layout_new);
        activity = this;

        View qrcode = findViewById(R.id.title_qrcode_btn);
        // INVISIBLE hides the button but keeps the space it takes in the layout.
        qrcode.setVisibility(View.INVISIBLE);
       
        View einstruction = findViewById(R.id.content1);
        View contactus = findViewById(R.id.content2);
        einstruction.setOnClickListener(new MoreFirstClickListener(this));
        contactus.setOnClickListener(new MoreSecondClickListener(this));
        
        // When getVersionName returns null, string concatenation shows the text "null" after the
        // label.
        String versionString = getResources().getString(R.string.magic_version) + getVersionName();
        TextView mTextView1 = (TextView) this.findViewById(R.id.about_versionname_tv);
        mTextView1.setText(versionString);
        // Called after setContentView, because setTitleBar looks up views in the current layout.
        setTitleBar(R.string.magic_menu_about);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
