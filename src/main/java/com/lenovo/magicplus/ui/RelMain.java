/*
 * Runs the app's main two-tab screen. The tabs are the connection tab, connectView at pager index
 * 0, and the apps tab, appView at index 1. onResume registers stateReceiver and prefsListener,
 * reads the stored device_status preferences, and posts the result as a handler2 message.
 * handleMessage updates bConnected and usbMode on the main thread and then calls updateMainView,
 * which picks one of four cached layouts for the connection tab. Message 13 runs a
 * self-rescheduling five-second timer that pages through the connection guide. Message 14, posted
 * shortly after the apps tab is selected, shows the new-version hint dialog once.
 */
package com.lenovo.magicplus.ui;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.sus.SUS;
import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.VersionUpdater;
import com.lenovo.magicplus.view.AppView;
import com.lenovo.magicplus.view.ConnectView;
import com.lenovo.magicplus.view.TitleView;

import java.util.ArrayList;

/**
 * Main screen with two tabs, connection (connectView) and apps (appView). Connection state arrives
 * as handler2 messages, and every message but 13 redraws the connection tab.
 */
public class RelMain extends MainBaseActivity  {
    static final String TAG = RelMain.class.getSimpleName();
    private Dialog dialog2 = null;
    Dialog newVersionDialog = null;
    private View mainView = null;
    private View wifiConnectedView = null;
    private View usbConnectedView = null;
    private View noConnectView = null;
    private View noDebugView = null;
    /**
     * Connection state mirrored from the device_status preferences. It is written on the main
     * thread by handler2 and refreshState, and read by updateMainView.
     */
    boolean bConnected = true;
    /**
     * True from the first back press, when exit is not yet confirmed, until message 6 arrives two
     * seconds later; a second press in that window finishes the activity.
     */
    boolean backPressed = false;
    String deviceName = "test";
    /**
     * Only read in updateMainView: while disconnected, the no-debug layout is chosen only when
     * this is true and ADB is off.
     */
    boolean adbRequired = false;
    private boolean adbEnabled = false;
    /**
     * Meaningful only while bConnected is true: true picks the USB layout, false picks the wifi
     * layout.
     */
    boolean usbMode = true;
    boolean pendingFlag = false;
    private ConnectView connectView = null;
    private AppView appView = null;
    private IntentFilter stateFilter=new IntentFilter();
    /**
     * Holds the config preferences; message 14 writes is_test_hint_showed through this field.
     */
    SharedPreferences configPrefs = null;
    Context context2;
    
    /**
     * Swaps the single child of connectView. Callers pass cached views, so the same view object is
     * detached and re-added on each redraw rather than rebuilt.
     */
    private void showContent(View content) {
        if (connectView != null) {
            connectView.removeAllViews();
            connectView.addView(content);
        }
    }
    
    /**
     * Reacts to device_status edits made elsewhere. The key "connected" triggers a full state
     * re-read. The prefs_changed key restarts the guide timer, so the page advances at once and
     * the next step comes five seconds later.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("connected".equals(key)) {
                refreshState();
            } else if (getString(R.string.prefs_changed).equals(key)) {
                // Drops any pending 13 before posting a new one, so only one timer chain runs;
                // otherwise each change would add another chain and the pages would advance
                // faster.
                handler2.removeMessages(13);
                sendHandlerMessage(13);
            }
        }
    };
    /**
     * Created lazily on the first registration and reused afterwards.
     */
    SharedPreferences deviceStatusPrefs;
    /**
     * Registers prefsListener on device_status. It is called from every onResume and undone only
     * by unregisterPrefsListener in onDestroy.
     */
    private void registerPrefsListener() {
        Logger.debug(TAG, "registSharedPreferencesListener...");
        if (deviceStatusPrefs == null) {
            // context2 must already be set, which onCreate does before any onResume can call this.
            deviceStatusPrefs = context2.getSharedPreferences("device_status", Context.MODE_PRIVATE);    
        }
        deviceStatusPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }
    
    /**
     * Counterpart of registerPrefsListener; does nothing when deviceStatusPrefs was never created.
     */
    private void unregisterPrefsListener() {
        Logger.debug(TAG, "un registSharedPreferencesListener...");
        if (deviceStatusPrefs != null) {
            deviceStatusPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
    }
    
    /**
     * Registered with stateFilter in onResume and unregistered in onPause; the two calls must stay
     * paired.
     */
    private BroadcastReceiver stateReceiver = new MainReceiver(this);
    
    /**
     * Reads the stored device status and posts 1 (USB connected), 2 (wifi connected) or 3 (not connected).
     */
    private void refreshState() {
        Logger.debug(TAG, "now getCurrentState()...");
        SharedPreferences deviceStatus = context2.getSharedPreferences("device_status", Context.MODE_PRIVATE);
        if (deviceStatus != null) {
            // A missing "connected" key counts as disconnected.
            bConnected = deviceStatus.getBoolean("connected", false);
            if (bConnected) {
                // A missing "usb" key counts as USB, and a missing device name shows as "PC".
                usbMode = deviceStatus.getBoolean("usb", true);
                deviceName = deviceStatus.getString("device_name", "PC");
                // The state is posted rather than drawn directly, so handleMessage sets the same
                // fields again and then calls updateMainView on the handler's thread.
                sendHandlerMessage(!usbMode ? 2 : 1);
            } else if (!bConnected) {
                sendHandlerMessage(3);
            }
        }
    }

    /**
     * Builds a fresh Message each call and queues it on handler2, so the work runs later, not
     * inside the caller.
     */
    final void sendHandlerMessage(int position) {
        Message msg = new Message();
        msg.what = position;
        handler2.sendMessage(msg);
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates it. Field
     * initialisation happens when the activity is constructed, so handler2 runs on the main thread
     * and may touch views.
     */
    Handler handler2=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch(msg.what) {
                case 0: 
                	bConnected = true;
                    break;
                case 1:
                	bConnected = true;
                	usbMode = true;
                    break;
                case 2:
                	bConnected = true;
                	usbMode = false;
                    break;
                case 3:
                    bConnected = false;
                    break;
                case 4: 
                    Toast.makeText(context2, R.string.exit_toast, Toast.LENGTH_SHORT).show();
                    break;
                case 5: break;
                case 6: backPressed = false;
                    break;
                case 8: 
                    // Re-posts as message 1, so the next pass marks the device USB-connected and
                    // redraws; this pass also redraws with the current state.
                    sendHandlerMessage(1);
                    break;   
                case 13:
                    // advance the connection guide pages periodically
                    if (connectPager != null) {
                        connectPager.setCurrentItem(connectPager.getCurrentItem() + 1);
                    }
                    // Reschedules itself every five seconds until onDestroy or prefsListener
                    // removes pending 13 messages.
                    handler2.sendEmptyMessageDelayed(13, 5000);
                    return;
                case 14: 
                    // The hint is shown from here after the apps tab has stayed selected for 500
                    // ms; storing the flag keeps onCreate from showing it again.
                    showNewVersionHint();
                    configPrefs = context2.getSharedPreferences("config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor commit = configPrefs.edit();
                    commit.putBoolean("is_test_hint_showed", true);
                    commit.commit();
                    break;
            }
            // Every other code, known or not, falls through to here, so any message but 13
            // redraws the connection tab.
            updateMainView();
        }
        
    };
    
/**
 * Picks the connection-tab layout. Connected with USB gives usbConnectedView; connected over wifi
 * gives wifiConnectedView. Disconnected gives noDebugView when adbRequired is set and ADB is off,
 * otherwise noConnectView. Each layout is inflated once and cached in its field, and only the
 * device name and the wifi buttons are refreshed on later calls.
 */
final void updateMainView() {
    
    Logger.debug(TAG, "updateMainView()...");
    if(mainView == null) {
        mainView = LayoutInflater.from(context2).inflate(R.layout.magicplus_main_layout, null);
    }
    if(bConnected) {
        if(usbMode) {
        	if (usbConnectedView == null) {
        		usbConnectedView = LayoutInflater.from(context2).inflate(R.layout.magicplus_conn_pc_connected, null);
        	}
            ((TextView)usbConnectedView.findViewById(R.id.usb_device_name)).setText(deviceName);
            showContent(usbConnectedView);
        } else {
        	if (wifiConnectedView == null) {
        		wifiConnectedView = LayoutInflater.from(context2).inflate(R.layout.magicplus_wifi_connected, null);
        	}
            ((TextView)wifiConnectedView.findViewById(R.id.wifi_device_name)).setText(deviceName);    
            
            final View wifiView = wifiConnectedView;
            final Button disconnectButton = (Button) wifiView.findViewById(R.id.disconnect_btn);
            final LinearLayout disconnectTimeout = (LinearLayout)wifiView.findViewById(R.id.disconnect_timeout);
            // The listener is replaced on every redraw. The work is handed to
            // StopWifiClickListener, and then the whole wifi view is disabled. The
            // disconnect_timeout view is made clickable, so tapping it brings back the disconnect
            // button.
            disconnectButton.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    Logger.debug(TAG, "onClick(): wifi disconnect");
                    new StopWifiClickListener(RelMain.this, disconnectButton, disconnectTimeout, wifiView).onClick(v);
                    wifiView.setEnabled(false);
                    
                    disconnectTimeout.setOnClickListener(new OnClickListener(){

                        @Override
                        public void onClick(View view) {
                            Logger.debug(TAG, "disconnectTimeout onClick()");
                            disconnectButton.setVisibility(View.VISIBLE);
                            disconnectTimeout.setVisibility(View.GONE);
                        }

                    });
                }
                
            });
            // Resets the buttons on each redraw, so a view left in its timed-out state from an
            // earlier disconnect shows a usable disconnect button again.
            disconnectTimeout.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            disconnectButton.setEnabled(true);
            showContent(wifiConnectedView);
        }
    } else {
        ContentResolver resolver = getContentResolver();
        // Read fresh on each disconnected redraw, because the user may have changed the setting in
        // system settings since the last call.
        adbEnabled = Settings.Secure.getInt(resolver, Settings.Secure.ADB_ENABLED, 0) > 0;
        if(adbRequired && !adbEnabled) {
            if (noDebugView == null) {
                noDebugView = LayoutInflater.from(context2).inflate(R.layout.magicplus_conn_usb_no_debug, null);
                TextView usbDebug = (TextView) noDebugView.findViewById(R.id.usb_debug_open);
                if (AppUtil2.isTablet(context2)) {
                	usbDebug.setText(R.string.conn_usb_no_debug_summary);
                }
                usbDebug.setOnClickListener(new OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                       // Opens the developer options screen; the returned result is not handled
                       // here.
                       startActivityForResult(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"), 0);
                    }
                    
                });
            }
            showContent(noDebugView);
        } else {
        	if (noConnectView == null) {
        		noConnectView = LayoutInflater.from(context2).inflate(R.layout.magicplus_conn_pc_no_connected, null);
        		noConnectView.findViewById(R.id.usb_connect).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RelMain.this, UsbConnectActivity.class);
                        RelMain.this.startActivity(intent);
                    }
                });
        		noConnectView.findViewById(R.id.wifi_connect).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RelMain.this, WifiConnectActivity.class);
                        RelMain.this.startActivity(intent);
                    }
                });
        		// Runs only on the first inflation of noConnectView, so the guide pager, its dots
        		// and the message-13 timer are set up once.
        		initViewPager();
        	}
            
            showContent(noConnectView);
        }
        
    }
}
    
    private View page0;
    private View page1;
    private TextView tvPage0;
    private TextView tvPage1;
    private ImageView cursorPage0;
    private ImageView cursorPage1;
    private ImageView connDot0;
    private ImageView connDot1;
    private ImageView connDot2;
    /**
     * Guide pager inside noConnectView; it stays null until initViewPager runs, and message 13
     * checks for that.
     */
    ViewPager connectPager;
    /**
     * Tab pager holding connectView and appView; it is created in initLayout, which onResume
     * relies on.
     */
    ViewPager mainPager;
    private LocalActivityManager localActivityManager;
    
    /**
     * Applies the tab highlight for page 0 or 1 without touching message 14, unlike
     * TabPageListener. Any other value leaves the colors unchanged.
     */
    private void updateTabColors(int currPage) {
        switch (currPage) {
            case 0:
                tvPage0.setTextColor(context2.getResources().getColor(R.color.green_main_info));
                cursorPage0.setBackgroundResource(R.drawable.magicplus_page_connect_press);
                tvPage1.setTextColor(context2.getResources().getColor(R.color.page_gray));
                cursorPage1.setBackgroundResource(R.drawable.magicplus_page_app);
                break;
            case 1:
                tvPage1.setTextColor(context2.getResources().getColor(R.color.green_main_info));
                cursorPage1.setBackgroundResource(R.drawable.magicplus_page_app_press);
                tvPage0.setTextColor(context2.getResources().getColor(R.color.page_gray));
                cursorPage0.setBackgroundResource(R.drawable.magicplus_page_connect);
                break;
        }
    }
    
/**
 * Moves the highlighted dot to follow the guide pager. The page index is taken modulo 3 because
 * the adapter has three guide views. For example, page 3001 gives 3001 % 3 = 1, so dot 1 is
 * highlighted.
 */
public class DotPageListener implements OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pageIndex) {
        switch(pageIndex % 3) {
            case 0:
                connDot0.setImageDrawable(context2.getResources().getDrawable(R.drawable.magicplus_conn_dot_cur));
                connDot1.setImageDrawable(context2.getResources().getDrawable(R.drawable.magicplus_conn_dot));
                connDot2.setImageDrawable(context2.getResources().getDrawable(R.drawable.magicplus_conn_dot));
                break;
            case 1:
                connDot1.setImageDrawable(context2.getResources().getDrawable(R.drawable.magicplus_conn_dot_cur));
                connDot0.setImageDrawable(context2.getResources().getDrawable(R.drawable.magicplus_conn_dot));
                connDot2.setImageDrawable(context2.getResources().getDrawable(R.drawable.magicplus_conn_dot));
                break;
            case 2:
                connDot2.setImageDrawable(context2.getResources().getDrawable(R.drawable.magicplus_conn_dot_cur));
                connDot1.setImageDrawable(context2.getResources().getDrawable(R.drawable.magicplus_conn_dot));
                connDot0.setImageDrawable(context2.getResources().getDrawable(R.drawable.magicplus_conn_dot));
                break;
        }
    }

}
    
/**
 * Highlights the selected main tab. Selecting the apps tab schedules message 14 after 500 ms;
 * returning to the connection tab first cancels it, so the hint only appears after the apps tab
 * stays selected for that long.
 */
public class TabPageListener implements OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
        Logger.debug(TAG, "onPageScrollStateChanged " + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pageIndex) {
        switch(pageIndex) {
            case 0:
                tvPage0.setTextColor(context2.getResources().getColor(R.color.green_main_info));
                cursorPage0.setBackgroundResource(R.drawable.magicplus_page_connect_press);
                tvPage1.setTextColor(context2.getResources().getColor(R.color.page_gray));
                cursorPage1.setBackgroundResource(R.drawable.magicplus_page_app);
                handler2.removeMessages(14);
                break;
            case 1:
                tvPage1.setTextColor(context2.getResources().getColor(R.color.green_main_info));
                cursorPage1.setBackgroundResource(R.drawable.magicplus_page_app_press);
                tvPage0.setTextColor(context2.getResources().getColor(R.color.page_gray));
                cursorPage0.setBackgroundResource(R.drawable.magicplus_page_connect);
                handler2.sendEmptyMessageDelayed(14, 500);
                break;
        }
    }

}

/**
 * Requires noConnectView to be inflated already; it is called only right after that inflation in
 * updateMainView.
 */
private void initViewPager() {
    // noConnectView must already be inflated; this is called only right after that inflation in
    // updateMainView.
    connectPager = (ViewPager)noConnectView.findViewById(R.id.viewpager);
    connDot0 = (ImageView)noConnectView.findViewById(R.id.conn_page0);
    connDot1 = (ImageView)noConnectView.findViewById(R.id.conn_page1);
    connDot2 = (ImageView)noConnectView.findViewById(R.id.conn_page2);
    connectPager.setOnPageChangeListener(new DotPageListener());
    
    LayoutInflater mInflater = LayoutInflater.from(this);
    View view1 = mInflater.inflate(R.layout.magicplus_conn_whats1, null);
    View view2 = mInflater.inflate(R.layout.magicplus_conn_whats2, null);
    View view3 = mInflater.inflate(R.layout.magicplus_conn_whats3, null);

    ArrayList<View> viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
    viewList.add(view1);
    viewList.add(view2);
    viewList.add(view3);
    ConnectPagerAdapter adapter = new ConnectPagerAdapter(this, viewList);
    connectPager.setAdapter(adapter);
    // The pager starts at 3000, a multiple of 3, so the dot mapping in DotPageListener begins at
    // dot 0 and there is room to page backwards.
    connectPager.setCurrentItem(3000);
    
    // Clears any pending 13 before starting the five-second guide timer, so there is never more
    // than one chain.
    handler2.removeMessages(13);
    handler2.sendEmptyMessageDelayed(13, 5000);
}

private void showNewVersionHint() {
    LayoutInflater inflater = LayoutInflater.from(context2);
    View newversionHedDialog = inflater.inflate(R.layout.magicplus_newversion_hint_dialog, null);
    TextView colorText1 = (TextView) newversionHedDialog.findViewById(R.id.change_color_1);
    TextView colorText2 = (TextView) newversionHedDialog.findViewById(R.id.change_color_2);
    SpannableStringBuilder spb1 = new SpannableStringBuilder(getResources().getText(R.string.newversion_hint_5));
    // Span offsets are character indexes into the resource text. newversion_hint_5 must be at
    // least 9 characters long and newversion_hint_7 at least 16, or setSpan throws
    // IndexOutOfBoundsException.
    spb1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_orange)), 3, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    colorText1.setText(spb1);
    SpannableStringBuilder spb2 = new SpannableStringBuilder(getResources().getText(R.string.newversion_hint_7));
    spb2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_orange)), 7, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    colorText2.setText(spb2);
    // The neutral button's handler does nothing itself. The dialog is kept in newVersionDialog;
    // this method does not dismiss it.
    newVersionDialog = new CustomDialog2.Builder(this)
 .setTitle(R.string.newversion_hint_1)
 .setCustomView(newversionHedDialog)
 .setNeutralButton(R.string.iKnow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
     .create();
    newVersionDialog.show();
}
    
/**
 * Builds the activity content around mainView. connectView and appView must already exist, because
 * they become pages 0 and 1 of mainPager.
 */
public void initLayout() {
    if(mainView == null) {
        mainView = LayoutInflater.from(context2).inflate(R.layout.magicplus_main_layout, null);
    }
    
    new LinearLayout.LayoutParams(-1, -1, 80.0F);
    
    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    
    // Half the display width minus 20; for example, a 720-pixel display gives 340. The value is
    // only logged.
    screenWidth = screenWidth / 2;
    screenWidth = screenWidth - 20;
    Logger.debug(TAG, "screen width is " + screenWidth);

    TitleView titleView = ((TitleView)mainView.findViewById(R.id.title_view));
    LinearLayout titleBtn = (LinearLayout) titleView.findViewById(R.id.title_btn);
    titleBtn.setBackgroundResource(R.drawable.magicplus_menu_btn_selector);
    
    titleBtn.setOnClickListener(new OnClickListener(){
        @Override
        public void onClick(View v) {
            AppUtil2.checkSlidingMenu(RelMain.this.getSlidingMenu());
        }
    });
    
    View newScanBtn = mainView.findViewById(R.id.title_qrcode_btn);
    newScanBtn.setOnClickListener(new OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RelMain.this, CaptureActivity.class);
            RelMain.this.startActivity(intent);
        }
    });
    
    // The view must be set as content before the findViewById calls below, because those look up
    // the pager and tab views in the window content. The title buttons above were found directly
    // on mainView.
    setContentView(mainView);
    mainPager = (ViewPager) findViewById(R.id.mainviewpager);
    mainPager.setOnPageChangeListener(new TabPageListener());
    
    page0 = findViewById(R.id.page0);
    page1 = findViewById(R.id.page1);
    
    page0.setOnClickListener(new OnClickListener(){
        @Override
        public void onClick(View v) {
            mainPager.setCurrentItem(0);
        }
    });
    page1.setOnClickListener(new OnClickListener(){
        @Override
        public void onClick(View v) {
            mainPager.setCurrentItem(1);
        }
        
    });
    
    
    tvPage0 = (TextView)findViewById(R.id.tv_page0);
    tvPage1 = (TextView)findViewById(R.id.tv_page1);
    cursorPage0 = (ImageView)findViewById(R.id.cursor_page0);
    cursorPage1 = (ImageView)findViewById(R.id.cursor_page1);
    
    LayoutInflater inflater = LayoutInflater.from(this);

    ArrayList<View> viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
    viewList.add(connectView);
    viewList.add(appView);

    // The list order fixes the page indexes: connectView is page 0 and appView is page 1. These
    // match the page0 and page1 click targets, TabPageListener and updateTabColors.
    PagerItemAdapter pagerAdapter = new PagerItemAdapter(this, viewList);
    mainPager.setAdapter(pagerAdapter);
    
}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "MainUI onCreate()...");
        context2 = this;
        // Filter for stateReceiver; it is registered in onResume, so the actions must be added
        // before the first resume.
        stateFilter.addAction("android.hardware.usb.action.USB_STATE");
        stateFilter.addAction("com.lenovo.magicplus.action.PC_ONLINE");
        stateFilter.addAction("com.lenovo.magicplus.action.PC_OFFLINE");
        stateFilter.addAction("com.lenovo.magicplus.action.SERVICE_START");
        stateFilter.addAction("com.lenovo.magicplus.action.NEW_SERVICE_ONLINE");
        stateFilter.addAction("com.lenovo.magicplus.action.RESETUI");
        toggleDeviceService(true);
        
        localActivityManager = new LocalActivityManager(this,true);
        localActivityManager.dispatchResume();
        localActivityManager.dispatchPause(false);
        localActivityManager.dispatchStop();
        
        // Both views must exist before initLayout places them in mainPager.
        connectView = new ConnectView(this);
        appView = new AppView(this);
        configPrefs = context2.getSharedPreferences("config", Context.MODE_PRIVATE);
        initLayout();
        // On this channel the hint is shown at start-up if it was never confirmed. This path does
        // not set is_test_hint_showed; only message 14 sets it.
        if (AppUtil2.getMetaDataString(context2, "lenovo:channel").contains("Channel_ceshi")) {
            if (configPrefs != null && !configPrefs.getBoolean("is_test_hint_showed", false)) {
                showNewVersionHint();
            }
        }
        if (AppUtil2.isAppStoreInstalledSystem(context2)) {
            getSlidingMenu().setTouchModeAbove(1);
            VersionUpdater updater = new VersionUpdater(this);
            updater.checkForUpdate();
        } else {
            setupTitleBar(R.string.pc_connect);
            findViewById(R.id.tab).setVisibility(View.GONE);
            findViewById(R.id.tab_line).setVisibility(View.GONE);
            getSlidingMenu().setTouchModeAbove(2);
            // Returning true consumes every touch on the tab pager, so it cannot be swiped. This
            // matches the hidden tab bar in this branch.
            mainPager.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        Logger.verbose(TAG, "MainUI onDestroy()...");
        // Pending messages are removed so that delayed posts, including the self-rescheduling 13
        // chain, do not run after the activity is destroyed.
        appView.release();
        unregisterPrefsListener();
        handler2.removeMessages(6);
        handler2.removeMessages(13);
        handler2.removeMessages(14);
        handler2.removeMessages(12);
        handler2.removeMessages(7);
        SUS.finish();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = true;
        if (!AppUtil2.isAppStoreInstalledSystem(this)) {
        	rtn = super.onKeyDown(keyCode, event);
        } else {
        // The two-press exit applies only when neither a PC connection nor wifi is up. In every
        // other case the key goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && !bConnected && !AppUtil2.isWifiConnected(context2)) {
            Logger.debug(TAG, "bConnected is false,and onKeyDown() KEYCODE_BACK...");
            
            if(!backPressed) {
                // Message 6 clears backPressed after two seconds, so the second press must come
                // within that time.
                handler2.sendEmptyMessageDelayed(6, 2000);
                Toast.makeText(context2, R.string.exit_toast, Toast.LENGTH_SHORT).show();
                backPressed = true;
            } else {
                Logger.debug(TAG, "pressed KEYCODE_BACK twice within 5 sec. finish Main UI...");
                Logger.debug(TAG, "bConnected is false, so DEVICESERVICE_STOP");
                stopDeviceService();
                finish();
            }
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }
        }
        
        return rtn;
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return the newest one instead of
        // the one that created the activity.
        setIntent(intent);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "MainUI onPause()...");
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        context2.unregisterReceiver(stateReceiver);
        appView.unregisterReceivers();
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.debug(TAG, "onRestoreInstanceState");
        savedInstanceState.getInt("page");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "MainUI onResume()...");
        context2.registerReceiver(stateReceiver,stateFilter);
        // Posts the stored connection state, and registration follows so that later preference
        // changes also redraw.
        refreshState();
        registerPrefsListener();
        // Each resume returns to the connection tab, and the tab colors are set directly because
        // setCurrentItem may not report a selection when the page is already 0.
        mainPager.setCurrentItem(0);
        updateTabColors(mainPager.getCurrentItem());
        appView.refreshAppStoreState();
        backPressed = false;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(TAG, "onSaveInstanceState");
        // Saves the selected tab under "page".
        outState.putInt("page", mainPager.getCurrentItem());
    }
    
}
