/*
 * Builds the screen shown when no PC link is active: it inflates a layout with a USB choice and a
 * Wi-Fi choice, fills the Wi-Fi texts according to PcToolsStatus, and reacts to taps. refresh
 * re-runs the installed-package scan in PcToolsStatus and then reads its static flag, so the texts
 * follow that shared state. A broadcast receiver registered at construction calls refresh on
 * connectivity changes and on a changeView action. Tapping Wi-Fi or the code button hands off to
 * another app and finishes the hosting activity when the context is one; tapping USB opens a help
 * dialog. The owner must call onDistory to unregister the receiver and tear down the footer.
 */
package com.lenovo.leos.appstore.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.pctools.R;

import java.util.List;

public class NoConnect extends LinearLayout implements View.OnClickListener {
    /**
     * Kept from the constructor and used for package queries, starting activities, registering the
     * receiver and building the dialog; finish() is only called when it is an Activity.
     */
    Context context;

    View usbLayout;
    View wifiLayout;
    TextView code_text;
    TextView wifi_describe;
    Button get_code;
    FootView foot;
    /**
     * Null until the first USB tap; each USB tap replaces it with a new dialog, which is why
     * dissmissDialog checks for null.
     */
    AlertDialog knowDialog ;
    
    public NoConnect(Context context) {
        super(context);
        this.context = context;
        getUi(context);
    }

    public NoConnect(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getUi(context);
    }

    /**
     * Chooses the target by the cached flag in PcToolsStatus, which is only as current as the last
     * refresh. When the package is installed, it starts the custom-scheme URI only if some
     * activity resolves it; otherwise it walks the installed applications for that package name,
     * case-insensitively, and starts its launch intent. When not installed, a different
     * custom-scheme URI is started directly.
     */
    private void clickWifiButton(){
        Intent intent = new Intent();
        if (PcToolsStatus.isHasMagicPlus()) { // magicplus installed
            
            PackageManager packageManager = context.getPackageManager() ;
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("magicplus://sj.lenovo.com/connection.do"));
            List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(intent, 0);
            if (availableActivities!=null && availableActivities.size()>0) {
                context.startActivity(intent) ;   
            }else{
                List<ApplicationInfo> installedPackages = packageManager.getInstalledApplications(0) ;
                for(ApplicationInfo packageInfo:installedPackages)  {       
                    if(packageInfo.packageName.equalsIgnoreCase("com.lenovo.magicplus")) {  
                        Intent i = packageManager.getLaunchIntentForPackage("com.lenovo.magicplus") ;  
                        context.startActivity(i) ;
                        break;
                    } 
                }
            } 
            
        } else { // magicplus not installed
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("magicplus://ptn/appinfo.do?packagename=com.lenovo.magicplus"));
            context.startActivity(intent);
        }        
    }
    
    /**
     * choose_model is inflated with attachToRoot true, so lookups through this and through the
     * returned view reach the same children. refresh needs wifi_describe and get_code, so it runs
     * only after they are bound, and the receiver is registered last, once the fields it touches
     * are set.
     */
    private void getUi(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.choose_model, this,true);
        usbLayout = findViewById(R.id.usb_layout);
        wifiLayout = findViewById(R.id.wifi_layout);
        code_text = (TextView) view.findViewById(R.id.code_text);
        wifi_describe = (TextView) view.findViewById(R.id.wifi_describe);
        get_code = (Button) view.findViewById(R.id.get_code);
        get_code.setOnClickListener(this);
        
        refresh();
        
        foot = (FootView)findViewById(R.id.foot);
        usbLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        registerReceiver(context);
    }
   

    /**
     * Rescans installed packages first so isHasMagicPlus matches the device now, then uses label
     * set 1 when the package is present and set 2 when it is absent. ConnectivityReceiver also
     * calls this on every matching broadcast.
     */
    final void refresh(){
        PcToolsStatus.hasMagrcPlus(context);

        if (PcToolsStatus.isHasMagicPlus()) {
            wifi_describe.setText(R.string.wifi_connect_lable1);            
            get_code.setText(R.string.wifi_get_new_code1);            
        } else {
            wifi_describe.setText(R.string.wifi_connect_lable2);            
            get_code.setText(R.string.wifi_get_new_code2);
        }
    }
    
    private BroadcastReceiver mReceiver;
    /**
     * Registered on the constructor's context and stays registered until onDistory runs
     * unregisterReceiver; the filter takes system connectivity changes plus the plain action
     * string changeView.
     */
    private void registerReceiver(Context context){
        mReceiver = new ConnectivityReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("changeView");
        context.registerReceiver(mReceiver,intentFilter);
    }

    /**
     * show() comes first so the AlertDialog has built its window before the custom layout replaces
     * the content; the know button is then looked up inside that layout and wired to dismiss the
     * dialog.
     */
    private void showDialog(int layoutId){
        knowDialog.show();
        Window window = knowDialog.getWindow();
        window.setContentView(layoutId);
        Button know = ((Button) window.findViewById(R.id.know));
        know.setOnClickListener(new KnowClickListener(NoConnect.this));
    }
    
    /**
     * Does nothing if no receiver was ever registered.
     */
    private void unregisterReceiver(){
        if(null != mReceiver){
            context.unregisterReceiver(mReceiver);
        }
    }
    
    /**
     * Does nothing when no dialog exists yet or it is already hidden; called by the know button
     * and by setVisibilityGone.
     */
    public void dissmissDialog() {
        if(null != knowDialog&&knowDialog.isShowing()){
            knowDialog.dismiss();
        }
    }
    @Override
    public void onClick(View v) {
        // The Wi-Fi row and get_code behave the same: hand off to the other app, then finish the
        // activity if the context is one, since the user leaves this screen.
        if (v == wifiLayout) {
            clickWifiButton();
            if(context instanceof Activity){
                Activity activity = (Activity)context;
                activity.finish();
            };
        }else if(v == usbLayout){
            // Each USB tap builds a fresh dialog and overwrites the earlier reference.
            knowDialog =  new AlertDialog.Builder(context).create();
            showDialog(R.layout.usb_dialog);
        } else if (v == get_code) {
            clickWifiButton();
            if(context instanceof Activity){
                Activity activity = (Activity)context;
                activity.finish();
            };
        }
        
    }

    /**
     * Nothing here runs on detach, so the owner must call this to unregister the receiver and
     * forward teardown to the footer.
     */
    public void onDistory() {
        unregisterReceiver();
        foot.onDistory();
    }

    public void setVisibilityGone() {
        // Hiding the view also dismisses the USB dialog so it does not stay up over a hidden
        // screen.
        setVisibility(View.GONE);
        dissmissDialog();
    }

    /** Re-reads whether the PC suite is installed when the network or the PC link changes. */
    static class ConnectivityReceiver extends BroadcastReceiver {
        private final NoConnect view;

        ConnectivityReceiver(NoConnect view) {
            this.view = view;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's action is ignored; every matching broadcast triggers a full package
            // rescan, on the main thread for a receiver registered this way.
            view.refresh();
        }
    }

    /** The "know" button of the USB help dialog closes it. */
    static class KnowClickListener implements View.OnClickListener {
        private final NoConnect view;

        KnowClickListener(NoConnect view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.dissmissDialog();
        }
    }

}
