/*
 * Keeps incoming system push messages in memory, keyed by an integer id, and decides for each one
 * whether to show it as a notification, drop it, or keep it waiting. A single background
 * HandlerThread runs the work: SysMsgLoader first refills sysMsgs from msgStore, and then each
 * MsgAdder posted by addNewMsg parses, validates and filters a body, predownloads over Wi-Fi,
 * stores the result and calls triggerDisplay. triggerDisplay asks checkDisplayCondition (time
 * window, preinstall tags, network mode) about each entry and then shows it, deletes it or leaves
 * it. When no entries remain, it cancels the alarm registered under request code 1001. sysMsgs and
 * msgStore are package-visible and are written directly by MsgAdder and SysMsgLoader as well as by
 * triggerDisplay.
 */
package com.lenovo.lsf.push.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.handler.MessageNotificationHandler;
import com.lenovo.lsf.push.msg.PushMessage;
import com.lenovo.lsf.push.service.PackageIntentHelper;
import com.lenovo.lsf.push.service.PushService;
import com.lenovo.lsf.push.stat.DynamicDataImpl;
import com.lenovo.lsf.push.util.AppUtil2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DisplayTrigger { 
    
    /**
     * Application context taken in the constructor from whatever context is passed in. It is used
     * for logging, system services and every manager lookup.
     */
    final Context context;
	/**
	 * Built as SysMsgShareDaoImpl in init. getStatusCode(body) gives the key a new message is
	 * stored under, getStatusNames() gives the stored id-to-body map read at load time, and
	 * deleteMsg calls getStatusName(id).
	 */
	StatusMapper msgStore;
	
	/**
	 * Maps a store id to the parsed messages of one body. triggerDisplay acts only on keys holding
	 * exactly one message and removes keys holding any other count.
	 */
	SparseArray<ArrayList<SysMessage>> sysMsgs;
	
	/**
	 * Static and reassigned by each constructor run. loadSysMsgAsync and addNewMsg post to it, so
	 * all loading and adding runs in FIFO order on one thread.
	 */
	private static Handler workerHandler;
	private ResourcesManager resourcesManager;

    // WGS84 equatorial radius in metres
    public final double earthRadius;
	
    private static  volatile DisplayTrigger instance = null;
    
    /**
     * The worker thread and its handler must exist before init, because init posts SysMsgLoader to
     * workerHandler; in the reverse order the post would hit a null handler.
     */
    private DisplayTrigger(Context appCtx) {
        earthRadius = 6.378137E06;
    	context = appCtx.getApplicationContext();
        log(appCtx, "context === " + appCtx + ", process=" + Process.myPid());
        
        HandlerThread ht = new HandlerThread("DisplayTrigger-Worker");
        ht.start();// creating an off-loading worker thread
        workerHandler = new Handler(ht.getLooper());
        
        init();
    }
    
    /**
     * Parses both bounds as "yyyy-MM-dd HH:mm" and returns 0 when either string is null. Otherwise
     * it returns 0 if now is after begin and end is unparsable or still ahead, 1 if a parsed end
     * has passed, and -1 in every other case. Example with begin 10:00 and end 12:00: at 11:00 it
     * returns 0, at 12:30 it returns 1, and at 09:00 it returns -1. A current time exactly equal
     * to a bound is neither after nor before it, so it also gives -1.
     */
    private int checkTimeWindow(String beginTimeString, String endTimeString) {
        // A new formatter is created per call, so calls from different threads never share one
        // parser instance.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date beginTime = null;
        int matchTime = MSGSTATUS_NOTIMELIMIT;
        if(beginTimeString != null && endTimeString != null) {
            try {
                beginTime = sdf.parse(beginTimeString);
            } catch (ParseException e) {
                // fall back to the epoch when the begin time cannot be parsed
                beginTime = new Date(0l);
                e.printStackTrace();
            }
            Date endTime = null;
            try {
                endTime = sdf.parse(endTimeString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date currentTime = new Date(System.currentTimeMillis());
            if(currentTime.after(beginTime) && (endTime == null || currentTime.before(endTime))) {
                matchTime = MSGSTATUS_IN_TIME;
            }else if(endTime != null && currentTime.after(endTime)) {
                matchTime = MSGSTATUS_AFTER_ENDTIME; 
            }else {
                matchTime = MSGSTATUS_BEFORE_BEGINTIME;
            }
            log(context, "matchTime >>> start="+beginTimeString+", end="+endTimeString+", result="+matchTime);
        }
        return matchTime;
    }
	
	/**
	 * IN_TIME and NOTIMELIMIT are both 0, so callers cannot tell "inside the window" from "no
	 * window"; AFTER_ENDTIME and PAST_ENDTIME are both 1 and compare interchangeably.
	 */
	static final int MSGSTATUS_IN_TIME = 0;     // current time in time-area
	static final int MSGSTATUS_NOTIMELIMIT = 0; // no time-area set
    static final int MSGSTATUS_AFTER_ENDTIME = 1; //del msg
    static final int MSGSTATUS_BEFORE_BEGINTIME = -1; //wait
    static final int MSGSTATUS_PAST_ENDTIME = 1; //del msg

    /**
     * Creates the instance lazily on the first call. On later calls the passed context is used
     * only for the log line.
     */
    public static DisplayTrigger getInstance(Context ctx) {
    	log(ctx,"DisplayTrigger instance >>>> trigger="+instance);
        if(instance == null) {
            instance = new DisplayTrigger(ctx);
        }
        return instance;
    }
    
    /**
     * Queues an APK download to the push file path "<fbid>.apk". This happens only when the
     * download URL is non-empty, DisplayManager allows the notification, the preinstall tag check
     * passes and the current network is Wi-Fi. The "_pre_download_wifi_only" title suffix matters
     * downstream: DownloadWorker suppresses failure notifications for titles containing
     * "_pre_download" and strips "_wifi_only" for display.
     */
    void predownloadApp(SysMessage msg) {
        synchronized (this) {
            String url = msg.download == null ? "" : msg.download.url;
            if (!TextUtils.isEmpty(url)) {
                if (!(DisplayManager.getInstance(context)
                        .shouldShowNotification(msg))) {
                    log(context,
                            "Do not start predownload since notification is disabled.");
                    return;
                }
                boolean shouldPredownload = true;
                if (msg.schedule != null && msg.schedule.message != null) {
                    shouldPredownload = checkPreinstallTags(msg.download.message.items);
                }
                if (shouldPredownload  && ("wifi".equalsIgnoreCase(getNetworkType(context)))) {
                    String title = msg.name + "_pre_download_wifi_only";
                    log(context, "predownload app >>> fbid=" + msg.fbid
                            + ", title=" + title);
                    String target = ResourcesManager.getPushFilePath(msg.fbid
                            + ".apk");
                    resourcesManager.addDownload(url, title, target,
                            msg.fbid);
                }
            }
        }
    }

    // Retain at most 10 ongoing messages
    static final int MSG_MAXCACHE_COUNT = 10;
    /**
     * Collects fbids of DisplayManager's ongoing messages that either sit below index size minus
     * 10 or are past their end time. It appends them to extraIds, which already holds ids from
     * triggerDisplay, then ends each task. Example: 13 ongoing messages give a threshold of 3, so
     * indices 0 to 2 are ended whatever their schedule. With 10 or fewer the threshold is zero or
     * negative, so only expired ones are ended. An id already in extraIds and found again is ended
     * twice.
     */
    private void removeExpiredMsgs(ArrayList<String> extraIds) {
        ArrayList<SysMessage> ongoingMsgs = DisplayManager.getInstance(context)
                .getMessages();
        int totalOngoingMsgs = ongoingMsgs.size();
        int skipThreshold = totalOngoingMsgs - MSG_MAXCACHE_COUNT;
        for(int i = 0; i < totalOngoingMsgs; i++)
        {
            SysMessage msg = ongoingMsgs.get(i);
            if(i < skipThreshold || (checkDisplayCondition(msg) == MSGSTATUS_PAST_ENDTIME)) {
                extraIds.add(msg.fbid);
            }
        }
        for(String s :extraIds) {
                DisplayManager.getInstance(context).endTask(s);
        }
        
    }

    private boolean isSelfTarget(Context context, PushCode targetApp) {
        // False when either argument is null; otherwise this package's name must equal the target
        // name exactly.
        boolean isTarget = (context != null && targetApp != null) && context.getPackageName().equals(targetApp.name);
        return isTarget;
    }
    
    private boolean isTargetInstalled(PushCode targetApp) {
        // Delegates to AppUtil2.isVersionAtLeast with the target's package name and code.
        boolean installed = AppUtil2.isVersionAtLeast(context,
                targetApp.name, targetApp.code);
        return installed;
    }
    
    /**
     * Tag rule
     * 
     * Preinstall   Current                        Flag
     * False        Installed                      FALSE
     * False        Not installed                  TRUE
     * True         Installed, version in range    TRUE
     * True         Installed, version outside     FALSE
     * True         Not installed                  FALSE
     * 
     */
    private boolean checkPreinstallTags(List<PushItem> items) {
    	// A missing tag list, or one without exactly one item, never blocks display.
    	boolean needShow = true;
    	if(items == null || items.size() != 1) {
    		needShow = true;
    	}else {
    		PushItem item = items.get(0);
    		boolean targetInstalled = isInstalledApp(item.name);
    		// Stays -1 when the package is absent, which makes isVerCodeInScope return false.
    		int verCode = -1;
    		try {
				if(targetInstalled) {
					verCode = context.getPackageManager().getPackageInfo(item.name, 0).versionCode;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// ignore the exception
			}
    		boolean rightVerCode = isVerCodeInScope(item, verCode);
    		// && binds tighter than ||, so this tests the two TRUE rows of the table. Example:
    		// checked, installed at version 50 with range "40" to "60" gives true; unchecked but
    		// installed gives false.
    		if(item.checked && targetInstalled && rightVerCode 
    				|| !item.checked && !targetInstalled) {
    			needShow = true;
    		}else {
    			needShow = false;
    		}
    	}
    	return needShow;
    }

    /**
     * Returns 0 (show) when there is no schedule message. The schedule's fields are reused: body
     * is the begin time, url the end time, title the network modes, items the preinstall tags and
     * actions the area. The result is 0 only when the message is in its window and every check
     * passes. A passed end time gives 1 whatever the other checks say. Anything else gives -1,
     * including an in-window message whose tag or network check fails, so it waits for a later
     * trigger.
     */
    private int checkDisplayCondition(SysMessage msg) {
        int checkResult = MSGSTATUS_IN_TIME;
        if (msg.schedule != null) {
            if (msg.schedule.message != null) {
                PushMessage schedule = msg.schedule.message;
                
                int matchTime = checkTimeWindow(schedule.body, schedule.url);
                boolean matchArea = isAlwaysValid(schedule.actions);
                boolean checkTags = checkPreinstallTags(schedule.items);
                boolean matchNetWorkMode = matchNetworkMode(schedule.title);
                final Context ctx = this.context;
                log(ctx, "canDo : Time="+matchTime+", Area="+matchArea+", PreIns="+checkTags
                        +", NetModes="+matchNetWorkMode);
                if (matchTime == MSGSTATUS_IN_TIME && matchArea && checkTags && matchNetWorkMode) {
                    checkResult = MSGSTATUS_IN_TIME;
                }
                else if (matchTime == MSGSTATUS_AFTER_ENDTIME) {
                    checkResult = MSGSTATUS_PAST_ENDTIME;
                }else {
                    checkResult = MSGSTATUS_BEFORE_BEGINTIME;
                }
            }
        }
        return checkResult;
    }
    
    /**
     * Wi-Fi wins when both networks report connected; with neither connected the result is
     * "other".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conman
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = conman
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        String netType = "other";
        if (wifi != null && wifi.isConnected()) {
            netType = "wifi";
        } else if (mobile != null && mobile.isConnected()) {
            netType = "mobile";
        }
        return netType;
    }

    /**
     * Returns null for null input. Otherwise it keeps messages with no target, messages whose
     * installed target is this package, and messages whose target is not installed but have
     * showAnyway set. Messages aimed at another installed package are handed over through
     * passToApp and left out of the result.
     */
    ArrayList<SysMessage> filterByTargetApp(ArrayList<SysMessage> msgs) {
        PushLogger.log(context, LogLevel.DEBUG,
                "DisplayTrigger.addNewMsg.passToAppifNeeded", "begin ...");
        ArrayList<SysMessage> ongoingMsgs = null;
        if(msgs != null)
        {
            ongoingMsgs = new ArrayList<SysMessage>();
            for (SysMessage oNewMsg : msgs) {
                PushCode targetApp = oNewMsg.target;
                if (targetApp != null) {
                    PushLogger.log(context, LogLevel.DEBUG,
                            "DisplayTrigger.addNewMsg.passToAppifNeeded",
                            "Msg with targetApp");
                    if (isTargetInstalled(targetApp)) {
                        PushLogger.log(context, LogLevel.DEBUG,
                                "DisplayTrigger.addNewMsg.passToAppifNeeded",
                                "target exists");
                        if (isSelfTarget(context, targetApp)) {
                            PushLogger.log(context, LogLevel.DEBUG,
                                    "DisplayTrigger.addNewMsg.passToAppifNeeded",
                                    "target is myself");
                            ongoingMsgs.add(oNewMsg);
                        } 
                        else {
                            PushLogger.log(context, LogLevel.DEBUG,
                                    "DisplayTrigger.addNewMsg.passToAppifNeeded",
                                    "pass to App");
                            passToApp(oNewMsg);
                        }
                    } else {
                        PushLogger.log(
                                context,
                                LogLevel.DEBUG,
                                "DisplayTrigger.addNewMsg.passToAppifNeeded",
                                "target does not exist");
                        if (oNewMsg.showAnyway) {
                            PushLogger
                                    .log(context,
                                            LogLevel.DEBUG,
                                            "DisplayTrigger.addNewMsg.passToAppifNeeded",
                                            "show it anyway");
                            ongoingMsgs.add(oNewMsg);
                        }
                    }
                } else {
                    PushLogger
                            .log(context,
                                    LogLevel.DEBUG,
                                    "DisplayTrigger.addNewMsg.passToAppifNeeded",
                                    "Msg without targetApp");
                    PushLogger.log(context, LogLevel.DEBUG,
                            "DisplayTrigger.addNewMsg.passToAppifNeeded",
                            "show it anyway");
                    ongoingMsgs.add(oNewMsg);
                }
            } 
        }
        return ongoingMsgs;
    }
    
	// stored messages map a context id to a message body
    private void init() {
        sysMsgs = new SparseArray<ArrayList<SysMessage>>();
        msgStore = new SysMsgShareDaoImpl(context);
        resourcesManager = ResourcesManager.getInstance(context);
        // The loader runs on the worker thread, so sysMsgs may still be empty when the constructor
        // returns. Any MsgAdder posted afterwards queues behind it on the same looper.
        loadSysMsgAsync();
    }

    /**
     * Holds this instance's lock while calling msgStore.getStatusName for the id, and logs the
     * returned value.
     */
    private void deleteMsg(int msgId) {
        synchronized(this) {        
            int id = msgStore.getStatusName(msgId);
            log(context,"delete msg >> id="+msgId+", count="+id);
        }
    }
    
    static void log(Context ctx, String s) {
    	PushLogger.log(ctx, LogLevel.DEBUG, "DisplayTrigger",s);
	}
    
    /**
     * Returns true for every list, including null, so the area check never blocks display.
     */
    private boolean isAlwaysValid(List<PushAction> actions) {
        return true;
    }

    private void loadSysMsgAsync() {
    	synchronized(this){
    		workerHandler.post(new SysMsgLoader(this));
    	}        
    }

    /**
     * Any exception from DisplayManager is caught and logged so that one failing message does not
     * abort the triggerDisplay loop over the rest.
     */
    private void showMsg(SysMessage msg) {
        log(context,"showMsg >> id="+msg.fbid);
        
        try {
			DisplayManager.getInstance(this.context).showMessage(msg);
		}catch(Exception e) {
			log(context,"showMsg e : "+e);
			e.printStackTrace();
		}
    }
    
	/*
		A message with exactly one preinstall tag is kept only if the tag
		carries version info when preinstall is true and none when it is false.
	*/
    void validateMsgs(ArrayList<SysMessage> msgs) {
        if (msgs != null) {
            // Removes in place through the iterator. Messages lacking a schedule, a schedule
            // message or an item list pass through untouched.
            Iterator<SysMessage> it = msgs.iterator();
            while (it.hasNext()) {
                SysMessage msg = it.next();
                if (msg != null && msg.schedule != null
                        && msg.schedule.message != null
                        && msg.schedule.message.items != null) {
                    // for compatibility, still display message without
                    // preinstall tag
                    List<PushItem> items = msg.schedule.message.items;
                    // Also removes a message whose item list is empty, whereas a null list keeps
                    // it.
                    if (items.size() != 1) {
                        it.remove();
                        PushLogger
                                .log(context, LogLevel.INFO,
                                        "DisplayTrigger.validate", "Remove SystemMsg, more than one preinstall-tag");
                    } else {
                        PushItem item = items.get(0);
                        if (item.checked) {// 预装勾选：
                            // Example: checked with value "10" and an empty extra is removed;
                            // unchecked with both fields empty is kept.
                            if (TextUtils.isEmpty(item.value)
                                    || TextUtils.isEmpty(item.extra)) {
                                it.remove();
                                PushLogger.log(context, LogLevel.INFO,
                                        "DisplayTrigger.validate", "Remove SystemMsg, required version info when preinstall is true");
                            }
                        } else {// 预装未勾选：
                            if (!(TextUtils.isEmpty(item.value) && TextUtils
                                    .isEmpty(item.extra))) {
                                it.remove();
                                PushLogger.log(context, LogLevel.INFO,
                                        "DisplayTrigger.validate", "Remove SystemMsg, forbidden version info when preinstall is false");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or empty mode string matches any network. Otherwise the lowercased list must contain
     * DynamicDataImpl's mode as a substring, and an empty mode never matches. Example: "wifi,4g"
     * with mode "wifi" gives true.
     */
    private boolean matchNetworkMode(String networkModes) {
        boolean matchNetWorkMode = true;
        if (null != networkModes && networkModes.length() > 0) {
            networkModes = networkModes.toLowerCase(Locale.getDefault());
            String netType = DynamicDataImpl.getInstance(this.context)
                    .getNetworkMode(this.context);
            log(context, "netType:" + netType);
            if (!"".equals(netType)) {
                matchNetWorkMode = networkModes.contains(netType);
            } else {
                matchNetWorkMode = false;
            }
        }
        return matchNetWorkMode;
    }
    
    /**
     * Returns null when parsing throws. validateMsgs and filterByTargetApp pass null through, so
     * MsgAdder then stores nothing.
     */
    ArrayList<SysMessage>  parseMsgs(String body) {
        ArrayList<SysMessage> nMsgs = null;
        try {
            nMsgs = MessageNotificationHandler.parseSysMessages(body);
        } 
        catch (Exception e) {
            e.printStackTrace();
            Log.i("DisplayTrigger.parseMsg:", "parseNotificationBodyNode exception");
        }        
        return nMsgs;
    }
    
    private void cancelDefaultAlarm(){
        cancelAlarm(TRIGGER_ALARM_DELAY_CODE);
    }
    
    /**
     * Forwards the raw body to the target package as a "body" extra on a system-message action
     * service intent. An empty package name is only logged at warning level.
     */
    private void passToApp(SysMessage sysMsg) {
        String packageName = sysMsg.target.name;
        if (!TextUtils.isEmpty(packageName)) {
            Intent intent = DisplayService
                    .createComponentIntent(packageName,
                            "com.lenovo.lsf.intent.action.SYSTEM_MSG");
            String body = sysMsg.body;
            intent.putExtra("body", body);
            PushLogger
                    .log(context, LogLevel.DEBUG,
                            "DisplayTrigger.addNewMsg.passToApp", "body: "
                                    + body);
            context.startService(intent);
        } else {
            PushLogger.log(context, LogLevel.WARNING,
                    "DisplayTrigger.addNewMsg.passToApp",
                    "packageName in targetApp is empty");
        }
    }
    
    /**
     * Walks indices from the last down to 0, so removing the current key never shifts the indices
     * still to be visited. Indices below size minus 10 count as past end without being checked.
     * Example: with 12 entries, indices 0 and 1 are deleted and their fbids collected. A -1 result
     * leaves the entry for a later call.
     */
    public synchronized void triggerDisplay() {
        log(context, "trigger >>> mSysMsg size="+sysMsgs.size());
        int mSysMsgCount = sysMsgs.size();
        int removeStartIndex = mSysMsgCount - MSG_MAXCACHE_COUNT;
        ArrayList<String> oldMsgIdsForRemoval = new ArrayList<String>(32);
        for(int i = mSysMsgCount -1; i >= 0; i--) { 
            int contextId = sysMsgs.keyAt(i);
            ArrayList<SysMessage> msgs = sysMsgs.get(contextId);
            int validMsgNum = msgs.size();
            if(validMsgNum == 1) {
                //display sysModel msg
                SysMessage m = msgs.get(0);
                int checkResult = (i < removeStartIndex) ? MSGSTATUS_PAST_ENDTIME : this.checkDisplayCondition(m);
                if(checkResult == MSGSTATUS_IN_TIME) {
                    showMsg(m);
                }
                // Shown and expired entries both leave the map and the store; only expired fbids
                // are then passed on for endTask.
                if(checkResult == MSGSTATUS_IN_TIME || checkResult == MSGSTATUS_PAST_ENDTIME) {
                    log(context, "trigger remove single msg.");
                    sysMsgs.remove(contextId);
                    //remove the delivered msg from SharedPref
                    deleteMsg(contextId); 
                }
                if(checkResult == MSGSTATUS_PAST_ENDTIME) {
                    oldMsgIdsForRemoval.add(m.fbid);
                }
            }else {
                //should there be only ONE msg in each context Id
                log(context, "trigger remove invalid msg, count="+validMsgNum);
                sysMsgs.remove(contextId);
                //remove the delivered msg from SharedPref
                deleteMsg(contextId); 
            }
        }
        // Runs after the loop, so the ongoing list sees every fbid collected above.
        removeExpiredMsgs(oldMsgIdsForRemoval);
        int leftCount  = sysMsgs.size();
        // The alarm is cancelled only once nothing is left waiting.
        if(leftCount == 0) {
            cancelDefaultAlarm();
        }
    }


    /**
     * Must equal the request code used when the alarm was set, because AlarmManager.cancel matches
     * PendingIntents by request code and intent.
     */
    private static final int TRIGGER_ALARM_DELAY_CODE = 1001;

    /**
     * Rebuilds the service PendingIntent (alarm timer action plus package name) under the given
     * request code and cancels any alarm holding an equal one. The intent must be built exactly as
     * it was when the alarm was set.
     */
    public void cancelAlarm(int pendingIntentCode) {
        PushLogger.log(context, LogLevel.INFO,
                "DisplayTrigger", "cancleAlarm>>>>>>>>");
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = PushService.createIntent(context, "com.lenovo.lsf.intent.internal.ALARM_TIMER_SERVICE");
        PendingIntent sender = PendingIntent.getService(context,
                pendingIntentCode, PackageIntentHelper.addPackageName(context, intent),
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(sender);
    }
    
    
    /**
     * Negative codes are out of scope. Otherwise value and extra are inclusive integer bounds:
     * with "40" and "60", both 40 and 60 are in and 61 is out. If either bound is not an integer,
     * the method returns true.
     */
    public boolean isVerCodeInScope(PushItem item,int verCode) {
        boolean isValidVerCodeScope = true;
        if(verCode < 0) {
            isValidVerCodeScope = false;
        }else{
            PushLogger.log(context, LogLevel.INFO,
                    "DisplayTrigger.isValidVerCodeScope", "verCode:"+verCode);
            String verCodeBegin = item.value;
            String verCodeEnd = item.extra;
            int begin;
            int end;
            try {
                begin = Integer.parseInt(verCodeBegin);
                end = Integer.parseInt(verCodeEnd);
                if(verCode < begin || verCode > end) {
                    isValidVerCodeScope = false;
                }
            }catch(NumberFormatException ne) {
                PushLogger.log(context, LogLevel.INFO,
                        "DisplayTrigger.isValidVerCodeScope", 
                        "NumberFormatException:"+ne.getMessage());
                return isValidVerCodeScope;
            }
            PushLogger.log(context, LogLevel.INFO,
                    "DisplayTrigger.isValidVerCodeScope", "verCodeBegin:"+begin
                    +"|verCodeEnd:"+end+"|isValidVerCodeScope:"+isValidVerCodeScope);
        }
        return isValidVerCodeScope;
    }
    
    public boolean isInstalledApp(String pkgName) {
        boolean isInstalledApp = false;
        PushLogger.log(context, LogLevel.INFO,
                "DisplayTrigger.isInstalledApp", "pkgName:" + pkgName);
        PackageManager pm = this.context.getPackageManager();
        // Linear scan of every installed package; the name must match exactly.
        List<PackageInfo> packageList = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        for(PackageInfo pi:packageList) {
            if(pi.packageName.equals(pkgName)) {
                isInstalledApp = true;
                break;
            }
        }
        return isInstalledApp;
    }
    
	/**
	 * Returns at once; parsing and display happen later on the worker thread.
	 */
	public void addNewMsg(String body) {
	    synchronized(this) {
	        workerHandler.post(new MsgAdder(this,body));
	    }     
	}
	
}
