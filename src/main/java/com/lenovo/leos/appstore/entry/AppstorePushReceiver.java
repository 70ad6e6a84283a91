/*
 * Receives broadcasts from a push service, keeping a registration ticket and turning incoming XML
 * push messages into notifications. getPushTicket reads the ticket, expiry and update time from
 * the "Pus" preferences and, when the ticket is empty or past its expiry, may broadcast a register
 * request. The service answers with a broadcast whose action equals ReceiveName, and onReceive
 * schedules uptPushTicket a minute later to store the ticket and report it to the server. Messages
 * arrive with an action equal to the push SID read from the manifest meta-data; parsePushMessage
 * flattens known tags into a map, and onReceive dispatches on its Type value to NotificationUtil.
 */
package com.lenovo.leos.appstore.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.lenovo.leos.ams.PushKeyRequest5;
import com.lenovo.leos.appstore.common.CommonRes;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.image.AsyncImageLoader;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.SysProp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppstorePushReceiver extends BroadcastReceiver {
    private final static String TAG = "AppstorePush";
    /**
     * Sent as receiver_name in the register request and also compared against the action of
     * incoming broadcasts, so this is how onReceive recognizes the ticket reply.
     */
    private final static String ReceiveName = "com.lenovo.leos.appstore.AppstorePushReceiver";
 
    /**
     * Same as getPushTicket(context, false): returns the stored ticket or an empty string and
     * never triggers registration.
     */
    public static String getPushTicket(Context context) {
        return getPushTicket(context,false);
    }
    
    /**
     * Returns an empty string when no ticket is stored or its Expired time (epoch millis) is
     * before now; for example, Expired 1000 with now at 2000 gives "". Only in that case, and only
     * if needPush is true and background data is enabled, is a register broadcast sent; the new
     * ticket arrives later through onReceive.
     */
    public static String getPushTicket(Context context, boolean needPush) {
        SharedPreferences settings = context.getSharedPreferences("Pus", Context.MODE_PRIVATE);
        String pushTicket = settings.getString("PushTicket", "");
        long expired = settings.getLong("Expired", 0);
        long updated = settings.getLong("Updated", 0);
        long now = System.currentTimeMillis();
        Log.i(TAG, "push ticket: " + pushTicket + ", expired @" + ToolKit.getDateStringFromLong2(expired) + ", updated @" + ToolKit.getDateStringFromLong2(updated));

        if (TextUtils.isEmpty(pushTicket) || expired < now) {
            pushTicket = "";
            if (needPush && SysProp.isBgDataEnable(context)) {
                registerPushService(context);
            }
        }
        return pushTicket;
    }
    
    /**
     * Returns the stored ticket without checking expiry, so the value may already be expired;
     * onReceive uses it only for tracing.
     */
    public static String getPushTicketEx(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Pus", Context.MODE_PRIVATE);
        String pushTicket = settings.getString("PushTicket", "");
        return pushTicket;
    }

    /**
     * Cached after the first successful read; it stays null if reading the meta-data fails, so the
     * next call tries again.
     */
    private static String mPushSID = null;
    /**
     * Reads the push SID as an integer from the application's manifest meta-data and turns it into
     * a decimal string. If the key is absent, Bundle.getInt yields 0 and the SID becomes "0". If
     * there is no meta-data at all, the resulting exception is caught and logged, and null is
     * returned.
     */
    private static String getPushSID(Context context) {
        if (!TextUtils.isEmpty(mPushSID)) return mPushSID;

        try {
            mPushSID = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt("lenovo:pushsid") + "";
        } catch (Exception e) {
            Log.e(TAG, "getPushSID", e);
        }
        return mPushSID;
    }

    /**
     * The register request carries the SID, this package's name and ReceiveName, which tells the
     * push service where to send the ticket reply that onReceive handles.
     */
    public static void registerPushService(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lenovo.lsf.intent.REGISTER");
        intent.putExtra("sid", getPushSID(context));
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("receiver_name", ReceiveName);
        context.sendBroadcast(intent);
        Log.i(TAG, "to register push service, with sid=" + mPushSID);
    }

    /**
     * The unregister request carries only the SID.
     */
    public static void unregisterPushService(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lenovo.lsf.intent.UNREGISTER");
        intent.putExtra("sid", getPushSID(context));
        context.sendBroadcast(intent);
    }

    /**
     * Feeds a hand-built Boon message straight into onReceive under action "10021". It reaches the
     * push-message branch only when that action equals the SID from getPushSID.
     */
    public static void test(Context context) {
        Intent intent = new Intent();
        intent.setAction("10021");
        intent.putExtra("body", "<Ams><Type>Boon</Type><Target>0</Target><Url>http://www.baidu.com</Url><Content>测试福利推送</Content><MsgId>201211050001</MsgId></Ams>");
        new AppstorePushReceiver().onReceive(context, intent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // When LeAppStoreUtil.isAppStoreExist reports true, nothing below runs, neither ticket
        // handling nor messages.
        if (LeAppStoreUtil.isAppStoreExist(context)) {
            return;
        }
        
        String actionName = intent.getAction();
        if (actionName == null) {
            return;
        }
    
        if (!SysProp.isBgDataEnable(context)) {
            Log.i(TAG, "isBgDataEnable isnot true, return");
            return;
        }
        
        // Resolved before branching because message broadcasts are recognized by comparing their
        // action with it, and the delayed ticket upload also needs it.
        final String pushSID = getPushSID(context);
        actionName = intent.getAction();
        Log.i(TAG, "actionName:" + actionName);
        if (actionName.equals(ReceiveName)) {
            String result = intent.getStringExtra("result");
            if (result != null && result.equals("success")) {
                final String pushTicket = intent.getStringExtra("push_ticket");
                final String expired = intent.getStringExtra("expired");
                if (pushTicket != null) {
                    Log.i(TAG, "received push ticket for action[" + actionName + "]: " + pushTicket + ", expired:" + expired+ ", date:"+ToolKit.getDateStringFromLong2(expired));
                    // The upload is deferred by 60 000 ms onto the Business0 handler.
                    // uptPushTicket sleeps between retries, so it runs there rather than inside
                    // onReceive.
                    LeApp.getBusiness0Handler().postDelayed(new Runnable() {
                        public void run() {
                            uptPushTicket(context, pushTicket, expired, pushSID);
                        }
                    }, 60 * 1000);
                }
                // Traced whenever result is success, even when no push_ticket extra was present.
                Tracer.pushTicket(pushTicket, expired);
            }
        } else if (actionName.equals(pushSID)) {
            // Messages are dropped while push notifications are switched off.
            if (!LeAppStoreUtil.isPushNotify()) {
                return;
            }
            String body = intent.getStringExtra("body");
            Log.i(TAG, "received push message for sid[" + actionName + "]: " + body);
            if (TextUtils.isEmpty(body)) return;
            final Map<String, String> map;
            body = body.trim();
            // Only bodies starting with <Ams> or <Amp> are parsed as XML; any other non-empty body
            // is shown as plain text through sendOfficalInfoNotify.
            if (body.startsWith("<Ams>") || body.startsWith("<Amp>")) {
                try {
                    // Tool.replaceXML runs on the raw body first. Any exception from it or from
                    // the parser is traced as a receivePushMsg error, and the message is dropped.
                    map = parsePushMessage(Tool.replaceXML(body));
                    if (map == null) return;
                } catch (Exception e) {
                    Tracer.debugErro("push", "receivePushMsg", null);
                    return;
                }
                
                String type = map.get("Type");
                String msgId = map.get("MsgId");
                // A missing MsgId is replaced by the current time in yyyyMMddHHmm form, which is
                // 12 characters. A longer id is cut to its first 12 characters, so
                // "ABCDEFGHIJKLMN" becomes "ABCDEFGHIJKL". The normalized id is written back into
                // the map so the notification code sees it.
                if (TextUtils.isEmpty(msgId)) {
                    msgId = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
                    map.put("MsgId", msgId);
                } else if (msgId.length() >= 12) {
                    msgId = msgId.substring(0, 12);
                    map.put("MsgId", msgId);
                }
                Tracer.notify(getPushTicketEx(context), msgId);

                // Type is compared ignoring case in every branch except Subscribe, which must
                // match exactly; types that match no branch are only traced.
                if ("Download".equalsIgnoreCase(type)) {
                    NotificationUtil.getInstance(context).sendDownloadPushNotify(context, map);
                } else if ("Upgrade".equalsIgnoreCase(type)) {
                    NotificationUtil.getInstance(context).sendUpgradePushNotify(context, map);
                } else if ("Recommend".equalsIgnoreCase(type)) {
                    NotificationUtil.getInstance(context).sendRecommendPushNotify(context, map);
                } else if ("Activity".equalsIgnoreCase(type)) {
                    NotificationUtil.getInstance(context).sendNewActivitiesPushNotify(context, map);
                } else if ("Xiaobian".equalsIgnoreCase(type)) {
                    NotificationUtil.getInstance(context).sendXiaobianPushNotify(context, map);
                } else if ("Link".equalsIgnoreCase(type)) {
                    String url = map.get("Url");
                    // A Link message without a Url falls back to showing its Content as plain info
                    // text; String.valueOf turns a missing Content into "null".
                    if(TextUtils.isEmpty(url)){
                        String message = String.valueOf( map.get("Content"));
                        NotificationUtil.sendOfficalInfoNotify(context, message);
                    }else{
                        NotificationUtil.getInstance(context).sendLinkPushNotify(context, map);
                    }
                }else if ("CommentReply".equalsIgnoreCase(type)) {
                    NotificationUtil.getInstance(context).sendReplyNotify(context, map);
                } else if ("Subscribe".equals(type)) {
                    String iconPath = map.get("Icon");
                    // The icon loads asynchronously, and the notification is posted on the main
                    // handler once the load finishes. If the load yields no drawable, the app's
                    // notification_icon bitmap is used instead. If the load is canceled,
                    // imageCanceled does nothing, so no notification is sent.
                    AsyncImageLoader.loadDrawable(iconPath, new AsyncImageLoader.ImageCallback() {
                        public void imageLoaded(final Drawable drawable, String imageUrl) {
                            LeApp.getMainHandler().post(new Runnable() {
                                public void run() {
                                    if (drawable != null) {
                                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                        NotificationUtil.getInstance(context).sendSubscribePushNotify(context, map, bitmap);
                                    } else {
                                        Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(CommonRes.drawable.notification_icon)).getBitmap();
                                        NotificationUtil.getInstance(context).sendSubscribePushNotify(context, map, bitmap);
                                    }
                                }
                            });
                        }

                        public void imageCanceled(String imageUrl) {
                        }
                    });
                } else if ("Boon".equalsIgnoreCase(type)) {
                    NotificationUtil.getInstance(context).sendBoonPushNotify(context, map);
                } else {
                    Tracer.debugErro("push", "unknownPushMsg", null);
                }
            }else{
                NotificationUtil.sendOfficalInfoNotify(context, body);
            }
        } else {
            // Any other action is only logged.
            Log.i(TAG, "received push message for action: " + actionName);
        }
        
    }
    
    /**
     * Commits the ticket, its expiry parsed from the decimal string expired, and the current time
     * before contacting the server, so getPushTicket already sees the new ticket. Long.parseLong
     * throws if expired is null or not a number, and in that case nothing is stored or sent.
     */
    public static void uptPushTicket(Context context, String pushTicket, String expired,String pushSid) {
        SharedPreferences settings = context.getSharedPreferences("Pus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("PushTicket", pushTicket);
        editor.putLong("Expired", Long.parseLong(expired));
        editor.putLong("Updated", System.currentTimeMillis());
        editor.commit();
        
        CategoryDataProvidor5 cdp = new CategoryDataProvidor5();
        PushKeyRequest5.PushKeyResponse5 resp = cdp.pushKey(context, pushTicket, expired,pushSid);
        // Allows up to five retries after the first attempt, sleeping 1 s, 2 s, up to 5 s between
        // them, which adds up to 15 s of waiting before giving up. Interruptions during a sleep
        // are ignored.
        int retry = 1;
        while (!resp.getIsSuccess() && retry <= 5) {
            try {
                Log.i(TAG, "update pushTicket failled, retry " + retry);
                Thread.sleep(1000 * retry);
            } catch (InterruptedException e) {
            }
            resp = cdp.pushKey(context, pushTicket, expired,pushSid);
            retry++;
        }
        // When every attempt has failed, the expiry is moved to two minutes from now. After that,
        // getPushTicket treats the ticket as expired, and a call with needPush registers again.
        if (!resp.getIsSuccess()) {
            editor.putLong("Expired", System.currentTimeMillis()+120000);
            editor.commit();
        }
        Log.i(TAG, "update pushTicket:" +  resp.getIsSuccess());
    }
    
    /**
     * Walks the document with an XmlPullParser, creating the map at START_DOCUMENT. For each start
     * tag whose name is one of the fixed keys, the element's text is stored under that name. Other
     * tags are skipped, known tags are matched at any depth, and a repeated tag keeps its last
     * value. The returned map is empty if no known tag appears.
     */
    private static Map<String, String> parsePushMessage(String msgStr) throws XmlPullParserException, IOException {
        // String.getBytes uses the platform default charset while the parser is told to decode
        // UTF-8; the two agree on Android, whose default is UTF-8.
        InputStream msgIns = new ByteArrayInputStream(msgStr.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(msgIns, "UTF-8");
        int eventType = parser.getEventType();
        Map<String, String> map = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                map = new HashMap<String, String>();
                break;
            case XmlPullParser.START_TAG:
                String tagName = parser.getName();
                if (map != null) {
                    // nextText reads the element's text and leaves the parser on its end tag. It
                    // throws if the element contains child tags, and onReceive then drops the
                    // whole message.
                    if ("Type".equals(tagName)) {
                        map.put("Type", parser.nextText());
                    }
                    if ("AppID".equals(tagName)) {
                        map.put("AppID", parser.nextText());
                    }
                    if ("AppName".equals(tagName)) {
                        map.put("AppName", parser.nextText());
                    }
                    if ("PackageName".equals(tagName)) {
                        map.put("PackageName", parser.nextText());
                    }
                    if ("VersionCode".equals(tagName)) {
                        map.put("VersionCode", parser.nextText());
                    }
                    if ("Title".equals(tagName)) {
                        map.put("Title", parser.nextText());
                    }
                    if ("Content".equals(tagName)) {
                        map.put("Content", parser.nextText());
                    }
                    if ("Url".equals(tagName)) {
                        map.put("Url", parser.nextText());
                    }
                    if ("Commentid".equals(tagName)) {
                        map.put("Commentid", parser.nextText());
                    }
                    if ("Replyid".equals(tagName)) {
                        map.put("Replyid", parser.nextText());
                    }
                    if ("Target".equals(tagName)) {
                        map.put("Target", parser.nextText());
                    }
                    if ("MsgId".equals(tagName)) {
                        map.put("MsgId", parser.nextText());
                    }
                    if ("Icon".equals(tagName)) {
                        map.put("Icon", parser.nextText());
                    }
                    if ("App".equals(tagName)) {
                        map.put("App", parser.nextText());
                    }
                }
                break;
            default:
                break;
            }
            eventType = parser.next();
        }
        // The stream is closed only when parsing completes without an exception.
        msgIns.close();
        return map;
    }
}
