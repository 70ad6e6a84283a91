/*
 * Base class for the app's activity groups. On creation it measures screen density and width once
 * into static fields that every instance shares. It then records the traffic source and referer,
 * runs the subclass's createActivityImpl, raises LeApp's activity count and registers a receiver
 * for the "exit" broadcast. onDestroy reverses these steps. Resume and pause update LeApp's
 * running flag and current activity. The back key decides whether to open the main activity before
 * finishing.
 */
package com.lenovo.leos.appstore.common.activities.base;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lenovo.leos.appstore.entry.AppstorePushReceiver;
import com.lenovo.leos.appstore.utils.AppstoreExitReceiver;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;

import java.util.List;

/**
 * ActivityGroup基类
 *
 */
public abstract class BaseActivityGroup extends ActivityGroup implements View.OnClickListener {
    static final String TAG = "BaseActivityGroup";
    /**
     * Screen width in pixels, shared by every instance; stays 0 until the first onCreate measures
     * it.
     */
    private static int totalWidth = 0;
    /**
     * Screen density scale, shared by every instance; 0 means not yet measured, which is what
     * onCreate tests for.
     */
    private static float density = 0;

    /**
     * Optional view handed to LeApp.setROMUI on each resume; subclasses assign it, and null is
     * passed through when they don't.
     */
    protected View headerSpace;
    /**
     * Set from the launching intent; when true the back key always opens the main activity before
     * finishing.
     */
    protected boolean fromSplash = false;
    /**
     * One receiver per instance, registered in onCreate and unregistered in onDestroy.
     */
    private final AppstoreExitReceiver exitReceiver = new AppstoreExitReceiver();
    
    /**
     * Counts activities in the first task getRunningTasks returns, and returns 0 when that list is
     * null or empty; onKeyDown treats 1 or less as being on the last screen.
     */
    private int getActivityCountInCurrentTask() {
        ActivityManager activityManager = (ActivityManager) this.
                getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> taskInfoLits = activityManager.getRunningTasks(Integer.MAX_VALUE);
        if (taskInfoLits != null && !taskInfoLits.isEmpty()) {
            return taskInfoLits.get(0).numActivities;
        }
        return 0;
    }

    public static float getDensity() {
        return density;
    }

    private Intent getMainIntent() {
        return new Intent(this, LeApp.getMainActivityClass());
    }

    public static int getTotalWidth() {
        return totalWidth;
    }

    /**
     * Hides the soft keyboard for this window; any failure is only logged, so onPause can
     * continue.
     */
    private void hiddenKeyboard() {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getWindow().getDecorView();
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            LogHelper.w("edison", "", e);
        }
    }

    public static void setDensity(float density) {
        BaseActivityGroup.density = density;
    }

    public static void setTotalWidth(int totalWidth) {
        BaseActivityGroup.totalWidth = totalWidth;
    }

    private void startMain() {
        startActivity(getMainIntent());
    }
    
    /**
     * 子类实现自有的创建功能方法
     */
    protected abstract void createActivityImpl();

    /**
     * 子类实现自有的解除引用功能方法
     */
    protected abstract void destroyActivityImpl();
    
    /**
     * Subclasses that host child activities override this; the base reports none.
     */
    protected int getChildActivityNum() {
        return 0;
    }
    
    @Override
	public void onClick(View v) {
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 0.1 threshold runs the measurement only while density is still 0. For example, the
        // first group on a 2.0-density, 1080-pixel-wide screen stores 2.0 and 1080, and later
        // groups skip this block.
        if (getDensity() < 0.1f) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            setDensity(getResources().getDisplayMetrics().density);
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            setTotalWidth(outMetrics.widthPixels);
        }
        // 记录流量来源
        LeApp.parseSource(getIntent().getExtras());
        // A push message id makes the referer carry that id and reports the click with the push
        // ticket; without one the default referer is saved.
        String msgId = getIntent().getStringExtra("MsgId");
        if(!TextUtils.isEmpty(msgId)) {
        	LeApp.saveReferer("magicplus://ptn/push.do?msgId=" + msgId);
        	Tracer.notifyClick(AppstorePushReceiver.getPushTicket(this), msgId);
        } else {
        	LeApp.saveReferer();
        }
        // Read before createActivityImpl so the subclass can already use it.
        fromSplash = getIntent().getBooleanExtra("fromSplash", false);
        createActivityImpl();
        LeApp.incrementActivity();

        IntentFilter exitIntentFilter = new IntentFilter();
        exitIntentFilter.addAction("exit");
        // onDestroy unregisters without checking, so this registration must not be skipped.
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(exitReceiver, exitIntentFilter);
    }

    @Override
    protected void onDestroy() {
    	// Teardown order: receiver, then activity count, then subclass cleanup, then
    	// LeApp.destroyApplication, and super last.
    	unregisterReceiver(exitReceiver);
        LeApp.decrementActivity();
        destroyActivityImpl();
        LeApp.destroyApplication();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cases in order: a splash launch, or network with the last screen, or network with a
            // foreign task base and one external activity, each open main, finish and consume the
            // key. Otherwise the group only finishes.
            if (fromSplash) {
                startMain();
                finish();
                return true;
            }
            if (Tool.isNetworkAvailable(this)) {
                if (isTaskRoot() || getParent() != null && getParent().isTaskRoot()
                        || getActivityCountInCurrentTask() <= 1) {
                    startMain();
                    finish();
                    return true;
                }
                ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                List<RunningTaskInfo> taskInfoLits = activityManager.getRunningTasks(Integer.MAX_VALUE);
                if (taskInfoLits != null && !taskInfoLits.isEmpty()) {
                    ComponentName baseActivity = taskInfoLits.get(0).baseActivity;
                    // The task was started by another package's activity; when LeApp counts
                    // exactly one external activity, leaving would not land in this app, so main
                    // is opened.
                    if (!baseActivity.getPackageName().equals("com.lenovo.leos.appstore") && LeApp.getExtActivityNum() == 1) {
                        startMain();
                        finish();
                        return true;
                    }
                }
            }
            // Reached with no network or when no case matched: it finishes without opening main,
            // and false lets default key handling run too.
            finish();
        }
        // Other keys are never consumed here.
        return false;
    }

    @Override
    protected void onPause() {
        LeApp.setLeStoreRunning(false);
        hiddenKeyboard();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Brightness, ROM UI with the optional header space, running flag, current activity and
        // download checks are all applied before super.onResume.
        LeAppStoreUtil.setBrightness(this);
        View space = null;
        if(headerSpace != null){
        	space = headerSpace;
        }
        LeApp.setROMUI(getWindow(), true, space);
        LeApp.setLeStoreRunning(true);
        LeApp.setCurActivity(this);
        DownloadHelpers.checkAction(getApplicationContext());
        super.onResume();
    }
}
