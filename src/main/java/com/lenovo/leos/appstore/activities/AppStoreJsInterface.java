/*
 * Exposes app-store functions to JavaScript running in a WebView, so page scripts can read device
 * and app state, start, pause or resume downloads, launch or uninstall apps, post notifications,
 * share content and record tracking events. Simple results come back as return values; list
 * queries and status changes come back through doCallback, which posts a call to a named
 * JavaScript function with one string argument through LeHandler. Download actions build a
 * DownloadInfo, choose a wifi status from network availability and a mobile-data size check, and
 * then hand it to DownloadHelpers. registAppStatus stores a single callback name and attaches this
 * object as an observer for each listed package. updateAppStatus then formats each change as JSON
 * for that callback, so status reaches the page only after registration. Subclasses supply the
 * current page name and referer.
 */
package com.lenovo.leos.appstore.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppObserver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.LeAppStatusListener;
import com.lenovo.leos.appstore.utils.DownloadInstallUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.net.NetworkHttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Js与客户端提供的接口类 所有js请求调用此类的方法
 */
public abstract class AppStoreJsInterface extends JsInterface implements LeAppStatusListener{
    String TAG = AppStoreJsInterface.class.getSimpleName();
    Context mContext;
    WebView mWebView;
    /**
     * Cached screen density; 0 means it has not been read yet, or the last read failed.
     */
    private int mDpi = 0;
    // 用于监听状态变化的回调函数名
    private String mStatusCallback = null;
    /**
     * The context is used for system services and for starting activities; the WebView is the only
     * target of JavaScript callbacks.
     */
    public AppStoreJsInterface(Context ctx, WebView webview) {
        mContext = ctx;
        mWebView = webview;
    }

    /**
     * Backslashes are escaped before quotes so the backslash added for a quote is not doubled
     * again; for example, it's becomes it\'s. The call is posted through LeHandler rather than
     * made directly, so the worker threads in queryDownloadInfo and queryInstalledApp never call
     * loadUrl themselves.
     */
    final void doCallback(final String callback, final String args) {
        // 转义反斜杠和单引号，避免参数跳出 JS 字符串
        final String escapedArgs = args == null ? null : args.replace("\\", "\\\\").replace("'", "\\'");
        LeHandler.getInstance().post(new Runnable() {
            public void run() {
                try {
                    // For callback onList and args [1], this loads javascript:onList('[1]');. Any
                    // exception from loadUrl is only logged, and the page gets nothing.
                    mWebView.loadUrl("javascript:" + callback + "('" + escapedArgs + "');");
                } catch (Exception e) {
                    LogHelper.w(TAG, "", e);
                }
            }
        });
    }
  
	/**
	 * Returns null only when both action and uri are empty. A missing action defaults to
	 * ACTION_VIEW, so passing just a uri gives a view intent on that data, and an empty uri leaves
	 * the data unset.
	 */
	private Intent getIntent(String action, String uri) {
		if (TextUtils.isEmpty(action) && TextUtils.isEmpty(uri)) {
			return null;
		}
		Intent intent = new Intent();
		if (TextUtils.isEmpty(action)) {
			intent.setAction(Intent.ACTION_VIEW);
		} else {
			intent.setAction(action);
		}
		if (!TextUtils.isEmpty(uri)) {
			intent.setData(Uri.parse(uri));
		}
		return intent;
	}

	/**
	 * Needs both parts; if either is empty it returns null, which startActivity treats as failure
	 * and sendNotify replaces with an empty intent.
	 */
	private Intent getIntentByName(String packageName, String className) {
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
			return null;
		}
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		return intent;
	}

	/**
	 * Returns 1 when the notification was posted and 0 when any exception was caught on the way.
	 */
	private int sendNotify(int notifyId, String title, String content, Intent mIntent) {
		try {
			NotificationManager nm = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

			if (mIntent == null) {
				// A null intent is replaced by an empty one, so the notification still gets a
				// PendingIntent and can be tapped to dismiss it.
				mIntent = new Intent();
			}
			if (null != mIntent) {
				// The activity is launched from a notification, outside any activity task, so it
				// needs FLAG_ACTIVITY_NEW_TASK.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			PendingIntent pi = null;
			if (null != mIntent) {
				pi = PendingIntent.getActivity(mContext, 0, mIntent, 0);
			}

			Notification notification = new Notification();
			notification.icon = R.drawable.default_icon;
			// Auto-cancel removes the notification when it is tapped; only-alert-once keeps a
			// repost under the same id from alerting again.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			notification.setLatestEventInfo(mContext, title, content, pi);
			// Posting with an id already shown replaces that notification instead of adding a
			// second one.
			nm.notify(notifyId, notification);
		} catch (Exception e) {
			LogHelper.w(TAG, "", e);
			return 0;
		}
		return 1;
	}
	
	/**
	 * 断点续传
	 */
	public void continueDownload(final String packageName,final String versionCode,final long totalBytes) {
		// Resumes a download that already exists for this package and version; empty identifiers
		// return without doing anything.
		Log.i(TAG, "continueDownload() packageName=" + packageName + ",versionCode=" + versionCode);
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionCode)) {
			return;
		}
		final Context context = this.mContext;
		LeHandler.getInstance().post(new Runnable() {
			public void run() {
				// The info is looked up by package and version, and both fields are set again
				// before it is used.
				DownloadInfo info = DownloadInfo.getInstance(packageName, versionCode);
				info.setPackageName(packageName);
				info.setVersionCode(versionCode);
				// 检查是否有网络
				if (Tool.isNetworkAvailable(mContext)) {
					// Only the bytes still missing are checked: with totalBytes 10,000,000 and
					// 4,000,000 already fetched, the check is made for 6,000,000.
					boolean needShow3GDialog = DownloadUtil.isNeedShow3GDialog(totalBytes - info.getCurrentBytes());
					if (needShow3GDialog) { // 3G的时候需要提示
						// 当前是否在 WIFI 网络上
						if (!Tool.isWifi(context)) {
							// 显示 3G 弹出窗口
							DownloadUtil.showResumeOn3GDialog(context, info);
						}else{ //wifi 直接下载
							info.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
							DownloadHelpers.resumeDownload(context, info);
						}
					} else { // 其他网络直接下载
						// No prompt is needed, so the status is set to download now and the resume
						// goes ahead on the current network.
						info.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
						DownloadHelpers.resumeDownload(context, info);
					}
				} else {
					// Without any network the download is still resumed, with the default wifi
					// status.
					info.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
					DownloadHelpers.resumeDownload(context, info);
				}
			}
		});
	}
    /**
     * Used as the page name for tracking in startDownload and for the mobile-data dialog.
     */
    public abstract String getCurPageName();

    /**
     * Stored as the referer on each DownloadInfo that startDownload creates.
     */
    public abstract String getCurReferer();

    /**
     * 是否开启夜间模式
     */
    public int getBrightness() {
        // Returns 1 when the night-mode setting is on and 0 otherwise; an unset setting counts as
        // off.
        return Setting.getBoolean("nightly_mode_on", false) ? 1 : 0;
    }

    public String getChannelId() {
        return NetworkHttpRequest.getChid();
    }

    /**
     * 获取系统默认字体信息
     */
    public String getDefaultFont() {
        // A fresh TextView gives the theme's default text size in pixels. The style comes from
        // Typeface.DEFAULT and the scale from the user's font-scale setting, all returned as a
        // JSON object.
        TextView tv = new TextView(mContext);
        Typeface tf = Typeface.DEFAULT;
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("size", tv.getTextSize());
            jobj.put("style", tf.getStyle());
            jobj.put("scale", mContext.getResources().getConfiguration().fontScale);
        } catch (JSONException e) {
            LogHelper.w(TAG, "", e);
        }
        return jobj.toString();
    }

    /**
     * 获取系统的dpi
     */
    public int getDpi() {
        try {
            // Density is read only once; after a failure mDpi stays 0, so 0 is returned and the
            // next call tries again.
            if (mDpi != 0) {
                return mDpi;
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getMetrics(displayMetrics);
            mDpi = displayMetrics.densityDpi;
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }
        return mDpi;
    }

    /**
     * 取IMSI号
     */
    public String getIMSI() {
        // If getting the service or reading the id throws, the empty string is returned.
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }
        return imsi;
    }

    /**
     * 获得加载图片模式
     */
    public int getImageMode() {
        return LeApp.isLoadImage() ? 1 : 0;
    }

    /**
     * 获取网络类型
     */
    public String getNetworkType() {
        return Tool.getNetworkType(mContext);
    }

    /**
     * 获取屏幕方向
     */
    public int getOrientation() {
        // Any value other than landscape, including undefined, counts as portrait: 1 for portrait,
        // 2 for landscape.
        boolean isPortrait = Configuration.ORIENTATION_LANDSCAPE != mContext.getResources()
                .getConfiguration().orientation;
        return isPortrait ? 1 : 2;
    }

    /**
     * 获取当前应用下载/安装状态及对应的下载进度
     */
    public String getProgress(String packageName, String versionCode) {
        AppStatusBean downloadStatus = DownloadHelpers.getAppStatus(mContext, packageName,
                versionCode);
        // The JSON is built by hand: {"result":0} when there is no status, else for example
        // {"result":1,"progress":45,"status":"..."} with the text from translateStatus.
        StringBuilder sb = new StringBuilder();
        sb.append("{\"result\":");
        if (downloadStatus == null) {
            sb.append("0}");
        } else {
            sb.append("1").append(",\"progress\":");
            sb.append(downloadStatus.getIntProgress());
            sb.append(",\"status\":\"").append(translateStatus(downloadStatus.getStatus()))
                    .append("\"}");
        }
        Log.i(TAG, "getProgress() package name = " + packageName + ",versionCode=" + versionCode
                + ",result=" + sb.toString());
        return sb.toString();
    }

    public String getReferer() {
        return LeApp.getSavedReferer();
    }

    /**
     * 获取屏幕宽度
     */
    public int getScreenWidth() {
        return LeApp.getScreenWidth(mContext);
    }

    /**
     * 暂停下载
     */
    public void pauseDownload(final String packageName, final String versionCode) {
        // Both identifiers are required; a rejected call is logged at warning level.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionCode)) {
            Log.w(TAG, "pauseDownload() packageName=" + packageName + ",versionCode=" + versionCode);
            return;
        } else {
            Log.i(TAG, "pauseDownload() packageName=" + packageName + ",versionCode=" + versionCode);
        }
        LeHandler.getInstance().post(new Runnable() {
            public void run() {
                DownloadInfo info = DownloadInfo.getInstance(packageName, versionCode);
                info.setPackageName(packageName);
                info.setVersionCode(versionCode);
                // The pause carries the wifi status stored on the DownloadInfo for this package
                // and version.
                DownloadHelpers.pauseDownload(mContext, packageName, versionCode,
                        info.getWifistatus());
            }
        });
    }

    /**
     * 查询当前下载列表中所有的Info和状态
     */
    public void queryDownloadInfo(final String callback) {
        // Runs on a new thread and always answers through doCallback: an empty string when there
        // are no downloads, otherwise a JSON array with one object per download.
        new Thread(new Runnable() {
            public void run() {
                List<DownloadInfo> downloadList = DownloadHelpers.getAllDownloadInfo(mContext, false);
                if (downloadList != null && downloadList.size() != 0) {
                    JSONArray jsonArray = new JSONArray();
                    try {
                        JSONObject json = null;
                        for (DownloadInfo info : downloadList) {
                            json = new JSONObject();
                            json.put("packageName", info.getPackageName());
                            json.put("versionName", info.getVersionName());
                            json.put("versionCode", info.getVersionCode());
                            json.put("name", info.getAppName());
                            json.put("size", info.getAppSize());
                            json.put("currentBytes", info.getCurrentBytes());
                            json.put("totalBytes", info.getTotalBytes());
                            json.put("isSmart", info.getSmart());
                            json.put("progress", info.getProgress());
                            json.put("icon", info.getIconAddr());
                            // Status is looked up by the key package#versionCode, the same form
                            // updateAppStatus splits.
                            AppStatusBean appStatusBean = DataModel.getAppStatusBean(
                                    info.getPackageName() + "#" + info.getVersionCode());
                            json.put("status", translateStatus(appStatusBean.getStatus()));
                            jsonArray.put(json);
                        }
                    } catch (Exception e) {
                        LogHelper.w(TAG, "", e);
                    }
                    String result = jsonArray.toString();
                    doCallback(callback, result);
                } else {
                    doCallback(callback, "");
                }
            }
        }).start();
    }

    /**
     * 查询已安装应用列表及其信息
     * 
     * @param callback 结果回调函数
     */
    public void queryInstalledApp(final String callback) {
        // Same pattern as queryDownloadInfo: an empty string for no apps, otherwise an array in
        // which location and isSystem are given as 1 or 0.
        new Thread(new Runnable() {
            public void run() {
                // 从AbstractLocalManager获取应用
                List<Application> appList = AbstractLocalManager.getAllInstalledAppList();
                if (appList == null || appList.size() == 0) {
                    doCallback(callback, "");
                } else {
                    // 遍历列表组装JSONArray
                    JSONArray jsonArray = new JSONArray();
                    try {
                        JSONObject json = null;
                        for (Application app : appList) {
                            json = new JSONObject();
                            json.put("packageName", app.getPackageName());
                            json.put("versionName", app.getVersion());
                            json.put("versionCode", app.getVersioncode());
                            json.put("name", app.getName());
                            json.put("location", app.isAppLocation() ? 1 : 0);
                            json.put("size", app.getSize());
                            json.put("isSystem", app.isSystemApp() ? 1 : 0);
                            jsonArray.put(json);
                        }
                    } catch (Exception e) {
                        LogHelper.w(TAG, "", e);
                    }
                    String result = jsonArray.toString();
                    // 触发回调函数
                    doCallback(callback, result);
                }
            }
        }).start();
    }

    /**
     * 本地化包管理，查询本地是否安装了指定包名和版本号的应用
     */
    public int refreshInst(String packageName, String verCode) {
        // Returns 1 only when the package is installed and its versionCode, as a string, equals
        // verCode; for example, "120" matches installed version 120. A package that is not
        // installed gives 0.
        int returnCode = 0;
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null && verCode.equals(String.valueOf(info.versionCode)))
                returnCode = 1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return returnCode;
    }

    /**
     * packageNames is comma-separated; "a,b" registers ids "a#0" and "b#0". The single callback
     * field is replaced on every call, so the latest callback receives updates for all registered
     * packages. Each call adds a new observer bound to this object, reusing the stored observable
     * when one exists and storing it back.
     */
    public void registAppStatus(String packageNames, String callback) {
        if(TextUtils.isEmpty(packageNames)) {
            LogHelper.w(TAG,"registAppStatus packageNames=null");
        } else if(TextUtils.isEmpty(callback)) {
            LogHelper.w(TAG,"registAppStatus callback=null");
        } else {
            this.mStatusCallback = callback;
            String[] packageNamesArray = packageNames.split(",");
            for(String packageName : packageNamesArray) {
                String id = packageName+"#0";
                AppObservable appObservable = DataModel.getAppObservable(id);
            	if(appObservable == null) {
            	    appObservable = new AppObservable(id);
            	}
            	AppObserver baseObserver = new AppObserver();
        	    baseObserver.setView(this);
                appObservable.addObserver(baseObserver);
                DataModel.putAppObservable(id, appObservable);
            }
        }
    }

    /**
     * 运行已安装的应用
     */
    public void run(String packageName) {
        Log.i(TAG, "run() packageName=" + packageName);
        // Launching is left entirely to DownloadInstallUtil.runApp.
        DownloadInstallUtil.runApp(mContext, packageName);
    }

    /**
	 * 发送系统通知
	 */
	public int sendNotification(int id, String title, String body, String packagename, String className) {
		// If either name is empty, sendNotify gets null and falls back to an empty intent.
		return sendNotify(id, title, body, getIntentByName(packagename, className));
	}

	/**
	 * 发送系统通知
	 */
	public int sendNotificationByAction(int id, String title, String body, String action, String data) {
		// If action and data are both empty, the notification opens nothing specific; if only the
		// action is missing, ACTION_VIEW is used.
		return sendNotify(id, title, body, getIntent(action, data));
	}

    /**
     * 分享功能,只发送文本
     */
    public void share(String msg) {
        try {
            // Plain-text share sent directly, without a chooser; a failure such as no matching app
            // is only logged.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }
    }

    /**
     * 分享功能
     */
    public void share(String title, String content, String type, String subject) {
        try {
            // The subject argument is used as a file path and attached as a file Uri stream. The
            // subject extra stays empty, and the chooser is titled with title.
            String filePath = subject;
            final File file = new File(filePath);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            mContext.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }
    }

    /**
     * 启动Activity
     */
    public int startActivity(String packageName, String className) {
        // Returns 1 only when an intent could be built and starting it did not throw.
        int result = 0;
        try {
            Intent mIntent = getIntentByName(packageName, className);
            if (mIntent != null) {
                mContext.startActivity(mIntent);
                result = 1;
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }
        return result;
    }

    /**
     * 通过action打开APP
     */
    public int startActivityByUri(String action, String uri) {
        int result = 0;
        try {
            Intent mIntent = getIntent(action, uri);
            if (mIntent != null) {
                mContext.startActivity(mIntent);
                result = 1;
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "", e);
        }
        return result;
    }

    /**
     * 下载指定应用
     */
    public int startDownload(final String packageName, final String versionCode,
            String pageName, final String appName, final String iconAddr) {
    	// Passes totalBytes 1, so the mobile-data size check is made for a one-byte download.
    	return startDownload(packageName, versionCode, pageName, appName, iconAddr, 1L);
    }
	public int startDownload(final String packageName, final String versionCode, String pageName, final String appName, final String iconAddr, final long totalBytes) {
		// Returns 0 for missing identifiers, otherwise 1 at once; the download is queued later on
		// LeHandler, so 1 does not mean it has started.
		int returnValue = 0;
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionCode)) {
			return returnValue;
		}
        // 统计动作
		try{
		    // An app whose status is "update" is tracked as UPDATE, and any other as DOWNLOAD. A
		    // failure here is only logged and does not stop the download.
		    if(getApp5Status(packageName, versionCode).equals("update")){
		    	Tracer.userAction("UPDATE", getCurPageName());
			}else{
				Tracer.userAction("DOWNLOAD", getCurPageName());
			}
		} catch (Exception e) {
            LogHelper.i("LeWebJsActivity","getApp5Status",e);
		}
		returnValue = 1;
		final Context context = this.mContext;
		Log.i(TAG, "startDownload() packageName=" + packageName + ",versionCode=" + versionCode);
		LeHandler.getInstance().post(new Runnable() {
			public void run() {
				DownloadInfo info = DownloadInfo.getInstance(packageName, versionCode);
				info.setPackageName(packageName);
				info.setVersionCode(versionCode);
				info.setAppName(appName);
				info.setDownloadUrl("http://norequest/"); // 占位下载地址
				info.setIconAddr(iconAddr);
				// The referer is read when the task runs on LeHandler, not when startDownload is
				// called.
				info.setReferer(getCurReferer());

				// 检查是否有网络
				if (Tool.isNetworkAvailable(mContext)) {
					// Unlike continueDownload, the full size is checked, since nothing has been
					// fetched yet.
					boolean needShow3GDialog = DownloadUtil.isNeedShow3GDialog(totalBytes);
					if (needShow3GDialog) { // 3G的时候需要提示
						// 当前是否在 WIFI 网络上
						if (!Tool.isWifi(context)) {
							// 显示 3G 弹出窗口
							DownloadUtil.showDownOn3GDialog(context, info, getCurPageName());
						}else{ //wifi 直接下载
							info.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
							DownloadHelpers.addDownload(context, info, true);
						}
					} else { // 其他网络直接下载
						info.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
						DownloadHelpers.addDownload(context, info, true);
					}
				} else {
					// Without network the download is still added, with the default wifi status.
					info.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
					DownloadHelpers.addDownload(context, info, true);
				}
			}
		});
		return returnValue;
	}

    /**
     * 事件统计
     */
    public void traceEvent(String categroy, String action, String param) {
        // Without param, only the tick is sent under the label "t". With param, each JSON key
        // becomes an indexed entry: {"a":"1","b":"2"} gives (0,a,1) and (1,b,2), in the order the
        // JSONObject returns its keys.
        if (TextUtils.isEmpty(param)) {
            LeTracer.trackEvent(categroy, action, "t", LeTracer.getTick());
        } else {
            LeTracer.ParamMap map = new LeTracer.ParamMap();
            try {
                JSONObject json = new JSONObject(param);
                Iterator<String> iter = json.keys();
                int i = 0;
                while (iter.hasNext()) {
                    String key = iter.next();
                    map.put(i, key, json.optString(key));
                    i++;
                }
            } catch (Exception e) {
                // On bad JSON the event is still tracked, with whatever entries were added before
                // the failure.
                LogHelper.w(TAG, "", e);
            }
            LeTracer.trackEvent(categroy, action, "t", LeTracer.getTick(), map);
        }
    }

    /**
     * 标记page暂停
     */
    public void tracePause(String page) {
        LeTracer.trackPagePause(page);
    }

    /**
     * 标记page继续
     */
    public void traceResume(String page, String referer) {
        // The referer is passed as the single extra under the key "referer".
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("referer", referer);
        LeTracer.trackPageResume(page, extra);
    }

    /**
     * 用户行为统计
     */
    public void traceUserAction(String action, String page, String param) {
        // Like traceEvent, but keys go into ContentValues without indexes, and every value is sent
        // as a string through optString.
        if (TextUtils.isEmpty(param)) {
            LeTracer.userAction(action, page);
        } else {
            ContentValues values = new ContentValues();
            try {
                JSONObject json = new JSONObject(param);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    values.put(key, json.optString(key));
                }
            } catch (Exception e) {
                LogHelper.w(TAG, "", e);
            }
            LeTracer.userAction(action, page, values);
        }
    }
    
    /**
     * 卸载应用 
     */
    public void uninstall(String packageName, int isSlient){
    	// isSlient 1 asks for silent uninstall, which is skipped with only a warning when
    	// auto-uninstall is not enabled. Any other value uses the normal uninstall.
    	if (isSlient == 1 && !InstallHelper.isAutoUninstallEnable()){
    		LogHelper.w(TAG, "不能静默卸载应用");
    	} else if(isSlient == 1){
    		InstallHelper.uninstall(mContext, packageName,packageName,null);
    	} else {
    		InstallHelper.uninstall(mContext, packageName);
    	}
    }
    
    /**
     * The id is split on "#", and a missing version becomes "0"; ids registered as "pkg#0" come
     * back with versionCode "0". A status change is dropped when no callback is registered.
     */
    @Override
    public void updateAppStatus(String packageNameandVersionCode,AppStatusBean bean) {
        if(bean == null || TextUtils.isEmpty(packageNameandVersionCode)) {
           LogHelper.w(TAG,"updateAppStatus bean=null");
        } else if(TextUtils.isEmpty(mStatusCallback)) {
           LogHelper.w(TAG,"updateAppStatus callback=null");
        } else {
        	JSONObject jobj = new JSONObject();
            String strs[] = packageNameandVersionCode.split("#");
            String packageName = strs[0];
            String versionCode = strs.length > 1 ? strs[1] : "0";
            try {
                jobj.put("packageName", packageName);
                jobj.put("versionCode", versionCode);
                jobj.put("status", translateStatus(bean.getStatus()));
                jobj.put("progress", bean.getIntProgress());
            } catch (Exception e) {
                LogHelper.w(TAG,"",e);
            }
            // The page receives {"packageName","versionCode","status","progress"} as the one
            // string argument of the registered callback.
            String result = jobj.toString();
            LogHelper.d(TAG, result);
            this.doCallback(mStatusCallback, result);
        }
    }
}
