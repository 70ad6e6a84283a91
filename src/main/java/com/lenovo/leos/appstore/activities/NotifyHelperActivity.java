/*
 * Routes a tap on one of the store's notifications to its target and then closes itself.
 * createActivityImpl reads the intent extras and clears the wait-for-run and wait-for-auto-update
 * preferences when the tap came from a notification. It then takes one of two paths: with no
 * package name it opens the special-topic page, the game page or the local-management screen, and
 * with a package name it launches that installed app. Each path reports the click to Tracer with
 * ctg, url, pgn and app keys. The chosen tab and a page-changed flag stay in static fields after
 * this activity finishes.
 */
package com.lenovo.leos.appstore.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lenovo.leos.appstore.LocalManageContainer;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.Tracer;

public class NotifyHelperActivity extends BaseActivityGroup {
    
    /**
     * Set true just before the no-package path starts its target; being static, it outlives this
     * activity and is read and reset through the accessors below.
     */
    private static boolean isNotifyChangePage=false;
    
    /**
     * Tab index sent on as the "LocalManage" extra; 0, 1 and 2 each map to a ctg code below.
     */
    private static int whichPage=0;
    
    public static int getWhichPage() {
        return whichPage;
    }
    
    public static boolean isNotifyChangePage() {
        return isNotifyChangePage;
    }
    
    public static void setNotifyChangePage(boolean isNotifyChangePage) {
        NotifyHelperActivity.isNotifyChangePage = isNotifyChangePage;
    }
        
    public static void setWhichPage(int whichPage) {
        NotifyHelperActivity.whichPage = whichPage;
    }

    @Override
    protected void createActivityImpl() {
        try {  
            Intent intent;  
            Uri uri = getIntent().getData();  
            ContentValues contentValues = new ContentValues();
            boolean isFromNotify = getIntent().getBooleanExtra("IsFromNotify", false);
            boolean isClickUpdateNotify = getIntent().getBooleanExtra("clickUpdateNotify", false);
            String pkgName = getIntent().getStringExtra("pkgname");
            String targetClass = getIntent().getStringExtra("target_class");
            // Without a "LocalManage" extra the tab falls back to NotificationUtil's value; the
            // static field is overwritten on every launch.
            whichPage=getIntent().getIntExtra("LocalManage",NotificationUtil.getWhichPage());
            if (isFromNotify) {
                NotificationUtil.getInstance(this).resetWaitForRunPreferences();
                NotificationUtil.getInstance(this).resetWaitForAutoUpdatePreferences();
            }
            if(pkgName==null){
                if("ztzq".equals(targetClass)){
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("magicplus://ptn/appspecial.do?code=root"));
                    Tracer.userAction("notiSpecial");
                    // A fresh ContentValues replaces the empty one made above, so only these four
                    // keys are reported.
                    contentValues = new ContentValues();
                    contentValues.put("ctg", "7|1");
                    contentValues.put("url", "magicplus://ptn/appspecial.do?code=root");
                    contentValues.put("pgn", "SpecialTopicAcitivity");
                    contentValues.put("app", "");
                    Tracer.clickNotifyBarSpec(contentValues);
                }else if("game".equals(targetClass)){
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("magicplus://ptn/page.do?cmmap_id=game"));
                    Tracer.userAction("notiGame");
                    contentValues = new ContentValues();
                    contentValues.put("ctg", "7|2");
                    contentValues.put("url", "magicplus://ptn/page.do?cmmap_id=game");
                    contentValues.put("pgn", "Main");
                    contentValues.put("app", "");
                    Tracer.clickNotifyBarSpec(contentValues);
                }
                else {
                    intent = new Intent(NotifyHelperActivity.this, LocalManageContainer.class);  
                    // The incoming data URI is forwarded unless it contains "notify"; a URI that
                    // does is dropped and the target opens without data.
                    if(uri != null && (!uri.toString().contains("notify"))) {  
                        intent.setData(uri);  
                    }  
                    intent.putExtra("LocalManage",whichPage);
                    intent.putExtra("IsFromNotify", true); 
                    // 根据通知栏跳转到不同页面，如果是升级提示进入的页面，则判断是否来源于自动静默更新提示
                    if (whichPage == 0) {
                        contentValues.put("ctg", "3"); 
                    } else if (whichPage == 1) {
                        contentValues.put("ctg", "1"); 
                    } else if (whichPage == 2) {
                        if (getIntent().getBooleanExtra("AutoUpdate",false)) {
                            contentValues.put("ctg", "7"); 
                        } else {
                            contentValues.put("ctg", "4"); 
                        }
                    }
                    contentValues.put("url", "");
                    contentValues.put("pgn", "LocalManageContainer");
                    contentValues.put("app", "");
                    Tracer.clickNotifyBarSpec(contentValues);
                }
                // Runs for all three targets, removing the NOTIFY_RUN notification before leaving.
                NotificationUtil.getInstance(this).cancelNotify(NotificationUtil.NOTIFY_RUN);
                if(isClickUpdateNotify){
                    Tracer.clickUpdateNotify();
                }
                isNotifyChangePage=true;
                startActivity(intent);
                finish();
            }
            else{
                contentValues.put("ctg", "4"); 
                contentValues.put("url", "");
                contentValues.put("pgn", "");
                // The app key is "package#versioncode", e.g. package a.b with versioncode 12 gives
                // "a.b#12"; a missing versioncode gives "#0".
                contentValues.put("app", pkgName+"#"+getIntent().getIntExtra("versioncode",0));
                Tracer.clickNotifyBarSpec(contentValues);
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkgName);
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity; then nothing starts, but this activity still finishes.
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
                finish();
            }  


            
        } catch (Exception e) {
             // Any exception on either path is only printed; if it is thrown before finish(), this
             // activity stays open.
             e.printStackTrace();
        }  

    }

    @Override
    protected void destroyActivityImpl() {
        
    }

    protected String getCurPageName() {
        return "Notify";
    }

    protected String getReferer() {
        return "magicplus://ptn/other.do?param=notify";
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onPause() {
        Tracer.pausePage(getCurPageName());
        super.onPause();
    }
    
    @Override
    protected void onResume() { 
        LeApp.setReferer(getReferer());
        LeApp.setCurrPageName(getCurPageName());
        ContentValues contentValues = new ContentValues();
        contentValues.put("referer", getReferer());
        Tracer.resumePage(getCurPageName(),contentValues);
        super.onResume();
    }

}
