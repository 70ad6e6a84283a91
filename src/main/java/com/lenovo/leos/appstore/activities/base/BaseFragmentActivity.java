/*
 * Wraps the store's lifecycle bookkeeping around the subclass hooks. onCreate records where the
 * visit came from, runs createActivityImpl, registers a receiver for the "exit" broadcast and
 * counts top-level activities. onResume and onPause report entering and leaving the page to Tracer
 * along with the referer, and onDestroy undoes the registration and the count. The class also
 * keeps a Bundle that hosted BaseFragments read, sends the back key to Main in some cases, and
 * rebuilds an Application from the launching Intent's extras or URI.
 */
package com.lenovo.leos.appstore.activities.base;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.common.activities.interfaces.IDoingBackground;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.entry.AppstorePushReceiver;
import com.lenovo.leos.appstore.utils.AppstoreExitReceiver;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;

import java.io.Serializable;
import java.util.List;

/**
 * Lifecycle hooks return early while the store is disabled; onDestroy skips only when onCreate did. Subclasses do their setup and
 * teardown in createActivityImpl and destroyActivityImpl.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, IDoingBackground {
    protected abstract void createActivityImpl();

    protected abstract void destroyActivityImpl();

    protected abstract String getCurPageName();


    protected abstract String getReferer();

    /**
     * Shared with hosted fragments through getString, getInteger, getSerializable and
     * getParcelable; subclasses fill it with putData. The Bundle getters return null for a missing
     * key, and getInteger returns 0.
     */
    protected Bundle data = new Bundle();

    protected void putData(String key, String val) {
        data.putString(key, val);
    }

    protected void putData(String key, int val) {
        data.putInt(key, val);
    }

    protected void putData(String key, Serializable val) {
        data.putSerializable(key, val);
    }

    protected void putData(String key, Parcelable val) {
        data.putParcelable(key, val);
    }

    public String getString(String key) {
        return data.getString(key);
    }

    public int getInteger(String key) {
        return data.getInt(key);
    }

    public Serializable getSerializable(String key) {
        return data.getSerializable(key);
    }

    public Parcelable getParcelable(String key) {
        return data.getParcelable(key);
    }

    private AppstoreExitReceiver exitReceiver;

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LeAppStoreUtil.getStoreEnable(this)) {
            this.finish();
            return;
        }

        LeApp.parseSource(getIntent().getExtras());
        // 来自推送消息时记录推送来源
        String msgid = getIntent().getStringExtra("MsgId");
        if (!TextUtils.isEmpty(msgid)) {
            String referer = "magicplus://ptn/push.do?msgId=" + msgid;
            LeApp.saveReferer(referer);
            Tracer.notifyClick(AppstorePushReceiver.getPushTicket(this), msgid);
        } else {
            LeApp.saveReferer();
        }

        // Subclass setup runs only after the store gate passes and the referer has been saved.
        createActivityImpl();

        IntentFilter i = new IntentFilter();
        i.addAction("exit");
        exitReceiver = new AppstoreExitReceiver();
        // Registered for the plain action "exit". onDestroy unregisters this same instance.
        registerReceiver(exitReceiver, i);

        // Only activities without a parent activity are counted. onDestroy decrements under the
        // same test, so each increment is matched.
        if (getParent() == null) {
            LeApp.incrementActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // exitReceiver is set only when onCreate passed its gate. It keeps unregisterReceiver from running on a receiver that was
        // never registered, which would throw IllegalArgumentException.
        if (exitReceiver == null) {
            return;
        }
        destroyActivityImpl();
        unregisterReceiver(exitReceiver);
        if (getParent() == null) {
            LeApp.decrementActivity();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Skipped while the store is disabled, matching onResume. Otherwise it marks the store as
        // not running, ends the page in Tracer, then hides the keyboard.
        if (!LeAppStoreUtil.getStoreEnable(this)) {
            return;
        }
        LeApp.setLeStoreRunning(false);
        Tracer.pausePage(this.getCurPageName());
        hiddenKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!LeAppStoreUtil.getStoreEnable(this)) {
            return;
        }
        LeAppStoreUtil.setBrightness(this);
        LeApp.setLeStoreRunning(true);

        LeApp.setCurActivity(this);
        String referer = getReferer();
        if (TextUtils.isEmpty(referer)) {
            LogHelper.e("BaseFragment", "Referer is null for " + getClass().getSimpleName());
            referer = "magicplus://ptn/page.do?param=" + getClass().getSimpleName();
        }
        LeApp.setReferer(referer);
        LeApp.setCurrPageName(this.getCurPageName());
        // The resume event carries both LeApp's saved referer, as prevReferer, and the referer for
        // this page.
        ContentValues extra = new ContentValues();
        extra.put("prevReferer", LeApp.getSavedReferer());
        extra.put("referer", referer);
        Tracer.resumePage(this.getCurPageName(), extra);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                if (!Tool.isNetworkAvailable(this)) {
                    break;
                }
                // 当前Activity为主tab
                if (isTaskRoot() || (getParent() != null && getParent().isTaskRoot())
                        || LeApp.getActivityNum() <= 1) {
                    startMain();
                    handled = true;
                    break;
                }
                // 判断前一个Activity和当前Activity的包名是否相同，否则强制返回首页。
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // getRunningTasks lists the most recent task first, so index 0 is the task
                // currently in front.
                List<ActivityManager.RunningTaskInfo> runningTask = am.getRunningTasks(Integer.MAX_VALUE);
                if (runningTask != null && !runningTask.isEmpty()
                        && !runningTask.get(0).baseActivity.getPackageName().equals(this.getPackageName())//判断前一个Activity如果是主应用，则一次性回到main页
                        && LeApp.getExtActivityNum() == 1) {//针对被主应用Activity嵌套使用：如果整个应用已经拉到别的leapp前台，则整个lestore的主页
                    startMain();

                    handled = true;
                }
                break;
            }
            default:
            {
                break;
            }
        }
        return handled;
    }

    protected boolean needInvokeSuperBackPressed() {
        return true;
    }

    /**
     * Hides the soft keyboard for this window. Any exception is logged and dropped, so onPause
     * still completes.
     */
    private void hiddenKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    0);
        } catch (Exception e) {
            LogHelper.w("edison", "", e);
        }
    }

    private void startMain() {
        startActivity(getMainIntent());
    }

    private Intent getMainIntent() {
        return new Intent(this, Main.class);
    }

    /**
     * Reach FragmentActivity's onPause and onResume directly. This skips this class's store gate,
     * tracing and keyboard hiding.
     */
    protected void onSuperPause() {
        super.onPause();
    }

    protected void onSuperResume() {
        super.onResume();
    }

    @Override
    public void runAsyncTask() {
    }

    /**
     * Returns the AppDetail5 extra, or null when there are no extras or no such key.
     */
    protected AppDetail5 readApp5FromIntent() {
        Bundle bundle = getIntent().getExtras();
        AppDetail5 app5 = null;
        if (bundle != null) {
            app5 = (AppDetail5) bundle.getSerializable(LeApp.Constant.AppDetailData.APPDETAIL5);
        }
        return app5;
    }

    /**
     * 获取应用参数
     */
    protected Application readAppFromIntent() {
        // Starts from the Application extra, or from an empty Application when that extra is
        // absent. A data URI then overrides the package name and version code.
        Application app = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            app = (Application) bundle.getSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA);
        }
        if (app == null) {
            app = new Application();
        }

        Uri uri = getIntent().getData();
        if (uri != null && uri.toString().length() > 0) {
            String scheme = uri.getScheme();

            if (scheme.equals("magicplus") || scheme.equals("magicplusall")) {
                String pkgname = uri.getQueryParameter("app_packagename");
                if (TextUtils.isEmpty(pkgname)) {
                    pkgname = uri.getQueryParameter("package_name");
                }
                if (TextUtils.isEmpty(pkgname)) {
                    pkgname = uri.getQueryParameter("packagename");
                }
                if (TextUtils.isEmpty(pkgname)) {
                    pkgname = uri.getQueryParameter("pkgname");
                }
                if (TextUtils.isEmpty(pkgname)) {
                    pkgname = uri.getQueryParameter("pn");
                }
                String vc = uri.getQueryParameter("app_versioncode");
                if (TextUtils.isEmpty(vc)) {
                    vc = uri.getQueryParameter("version_code");
                }
                if (TextUtils.isEmpty(vc)) {
                    vc = uri.getQueryParameter("versioncode");
                }
                if (TextUtils.isEmpty(vc)) {
                    vc = uri.getQueryParameter("vercode");
                }
                if (TextUtils.isEmpty(vc)) {
                    vc = uri.getQueryParameter("vc");
                }

                app.setPackageName(pkgname);
                app.setVersioncode(vc);
            } else if (scheme.equals("http")) {
                // http, market and lestore URIs use the id and vcode keys. Any other scheme leaves
                // the Application as it was read from the extra.
                app.setPackageName(uri.getQueryParameter("id"));
                app.setVersioncode(uri.getQueryParameter("vcode"));

            } else if (scheme.equals("market") || scheme.equals("lestore")) {
                app.setPackageName(uri.getQueryParameter("id"));
                app.setVersioncode(uri.getQueryParameter("vcode"));
            }

        }
        return app;
    }
}
