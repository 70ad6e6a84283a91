/*
 * Handles taps and statistics for system notification messages on the IntentService worker thread,
 * and only for intents whose "packageName" extra is this app. A tap loads the stored message by
 * its feedback id and lets DisplayManager act on it. A stat report records a display or a click,
 * and an "_ATI" message also opens the activity named in its extras.
 */
package com.lenovo.lsf.push.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.stat.FeedBackDataImpl;
import com.lenovo.lsf.push.ui.DisplayManager;
import com.lenovo.lsf.push.ui.SysMessage;

public class SysMessageIntentService extends IntentService {

    public SysMessageIntentService() {
        super("SysMessageIntentService");
    }

    public static Intent createIntent(Context context, String action) {
        return new Intent(action, null, context, SysMessageIntentService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String packagName = intent.getStringExtra("packageName");
            // A null intent or a null fbid throws here or below; the final catch logs it and drops
            // the intent.
            if(getPackageName().equals(packagName)){
                String action = intent.getAction();
                String fbid = intent.getStringExtra("messagefbid");                

                PushLogger.debug(this, "SysMessageIntentService", "action : " + action + ", fbid : " + fbid);

                if (action.equals("com.lenovo.leos.push.intent.SYS_NOTIFICATION")) {
                    SysMessage sm = DisplayManager.getInstance(this).getMessage(fbid);
                    // 处理消息
                    DisplayManager.getInstance(this).handleClick(sm);
                } else if (action.equals("com.lenovo.leos.push.intent.SYS_NOTIFICATION_STAT")) {
                    // 接收统计信息
                    String statType = intent.getStringExtra("statType");
                    // statType is compared ignoring case: "display" and "click" are counted as
                    // such. Any other value whose fbid ends in "_ATI" counts as a click and opens
                    // the activity named by the "pkg" and "cls" extras. Anything else is ignored.
                    if ("display".equalsIgnoreCase(statType)) {
                        FeedBackDataImpl.getInstance(this).displayMessages(fbid);
                    } else if ("click".equalsIgnoreCase(statType)) {
                        FeedBackDataImpl.getInstance(this).clickMessages(fbid);
                    } else if (fbid.endsWith("_ATI")){
                        //以_ATI结尾的消息按点击处理并打开指定界面
                        FeedBackDataImpl.getInstance(this).clickMessages(fbid);
                        String pkg = intent.getStringExtra("pkg");
                        String cls = intent.getStringExtra("cls");
                        Intent viewIntent = new Intent().setClassName(pkg, cls);
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // a service, not from an activity; CLEAR_TOP reuses an existing instance.
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(viewIntent);
                    }
                }
            }
        } catch (Exception e1) {
            PushLogger.error(this, "SysMessageIntentService", "e=" + e1);
        }
    }
}
