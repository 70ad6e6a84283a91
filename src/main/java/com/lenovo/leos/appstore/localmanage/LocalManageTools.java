/*
 * Static helpers for the local-management screens: they open system app settings, delete cache or
 * PNG files, read install time and APK size from PackageInfo, draw a number badge, and sort app
 * lists by pinyin name, install time or size. The sorts also write shared state in
 * AbstractLocalManager: per-package install-time labels, a "date" entry in the installed-time map
 * that records whether the list is time-sorted, and a first-letter index map used for name
 * sections. The download-manage and collection lists held by AbstractLocalManager are changed on
 * the main thread, after which the adapter kept in LocalManageData is told to refresh. The
 * red-point count is read on a background handler, and its button is then set through the main
 * handler.
 */
package com.lenovo.leos.appstore.localmanage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.data.UpdateInfo;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class LocalManageTools {
    private static final String TAG = "LocalManageTools";
	
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    
    /**
     * Extra key for the package name on API levels below FROYO; APP_PKG_NAME_22 is used on FROYO
     * itself.
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";

    private static final String APP_PKG_NAME_22 = "pkg";

    /**
     * Scheme for the details intent's data, giving a Uri of the form package:<name>.
     */
    private static final String SCHEME = "package";
    
	/**
	 * 通过系统接口获取androidSDK的版本号 
	 * @return int类型的sdk值
	 */
	public static int getAndroidSDKVersion() {
		// Stays 0 when the SDK string cannot be converted.
		int version = 0;
		try {
			version = ToolKit.convertInteger(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}
	
	/**
	 * 打开系统应用管理界面。
	 */
	public static void openSystemAppManage(Context context, String packageName){
    	Intent intent = new Intent();
    	final int apiLevel = Build.VERSION.SDK_INT;
    	// From GINGERBREAD on, the public application-details action with a package Uri is used;
    	// older levels launch the settings details activity directly and pass the package as an
    	// extra whose key depends on the level.
    	if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else {
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        // Only the older branch sets FLAG_ACTIVITY_NEW_TASK, so on newer levels the caller's
        // context must be able to start an activity itself.
        context.startActivity(intent);
    }

	/**
	 * 删除指定目录下的png文件
	 * @param file 目录
	 */
	public static boolean clearPNG(File file) {
		boolean ret = true;
		try {
			// Any exception, such as a null listing when the path is not a readable directory,
			// makes the result false; failed deletes do not.
			if (file.exists()) {
				final File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					final String path = files[i].getAbsolutePath();
					// Matches ".png" anywhere in the absolute path, so a file such as
					// "/dir/a.png.bak" is also deleted.
					if (path.contains(".png")) {
						files[i].delete();
					}
				}
			}
		} catch (final Exception e) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 递归删除指定文件或目录
	 * @param path
	 */
	public static boolean clearCache(File path) {
		// The result only reflects exceptions at this level; the results of recursive calls are
		// ignored.
		boolean ret = true;
		File files = path;
		try {
			if (files.exists()) {
				if (files.isFile()) { // 如果是文件
					files.delete(); // 删除缓存文件
				} else if (files.isDirectory()) {// 如果是目录
					File[] tempFiles = files.listFiles();
					for (int i = 0; i < tempFiles.length; i++) {
						clearCache(tempFiles[i]); // 递归调用
					}
				}
				// Runs after the children are removed, so a directory is empty by now and can be
				// deleted; for a plain file this repeats the delete above.
				files.delete();//删除文件夹
			}
		} catch (final Exception e) {
			ret = false;
		}

		return ret;
	}
	
	/**
	 * 根据安装时间获取显示的日期描述
	 * 
	 * @param packageName
	 * @param milliseconds
	 * @return
	 */
	private static String getDateAsString(String packageName,long milliseconds) {
    	Date installDate = new Date(milliseconds);
		Date todayDate = new Date();
		// Whole days by integer division: 47 hours gives 1. A negative value means an install time
		// in the future.
		long betweenDate = (todayDate.getTime() - installDate.getTime())/(1000*60*60*24);// 相差天数	
		String installTime = null;
		if(betweenDate < 0){
		    installTime = LeApp.getApplicationContext().getString(R.string.localmanage_hasinstalled_unknow_time);
		}else if (betweenDate == 0) {
			// Under 24 hours but on a different day of the month means midnight has passed; e.g.
			// installed at 23:00, checked at 08:00 the next day, shows one day ago.
			if(todayDate.getDate() == installDate.getDate()){
			    installTime = LeApp.getApplicationContext().getString(R.string.localmanage_hasinstalled_today);
			}else{
			    installTime = LeApp.getApplicationContext().getString(R.string.localmanage_hasinstalled_days_ago,1);
			}
		} else if (betweenDate < 30) {
			installTime = LeApp.getApplicationContext().getString(R.string.localmanage_hasinstalled_days_ago,betweenDate);
		} else if (betweenDate < 365) {
			// Uses 30-day months: 95 days gives 3.
			long months = betweenDate / 30;
			installTime = LeApp
					.getApplicationContext()
					.getString(
							R.string.localmanage_hasinstalled_months_ago,
							months);
		} else {
			// Past 365 days the years-ago text counts whole 365-day blocks: 800 days gives 2.
			Date date = new Date(0);
			if(date.getYear() == installDate.getYear()){
			    installTime = LeApp.getApplicationContext().getString(R.string.localmanage_hasinstalled_unknow_time);//与1970年同年,显示未知
			}else{
			    installTime = LeApp.getApplicationContext().getString(R.string.localmanage_hasinstalled_years_ago,betweenDate / 365);
			}			
		}
		return installTime;
    }

	
    /**
     * 获取安装应用的时间
     * @param packageInfo
     * @return          时间
     */
    public static long getHasInstalledAppTime(PackageInfo packageInfo) {
    	// Reads the public lastUpdateTime field by reflection; any failure is printed and leaves
    	// 0, which triggers the APK-file fallback.
    	long lastUpdateTime = 0;
    	Class clazz = packageInfo.getClass();
    	try { 
    	    Field field = clazz.getField("lastUpdateTime");   		
    	    if(field != null){
    	    	lastUpdateTime = field.getLong(packageInfo);
    	    }
    	} catch (Exception e) { 
			e.printStackTrace();
		}
    	
    	// Falls back to the APK file's modification time; the method returns 0 when neither source
    	// yields a time.
    	if(lastUpdateTime==0){
    		try {
        		String apkPath = packageInfo.applicationInfo.sourceDir; 
        		if(!TextUtils.isEmpty(apkPath)){
        			File file = new File(apkPath);
        			if(file.exists()){
        				lastUpdateTime = file.lastModified();
        			}
        		}
    		} catch (Exception e) {
    		    LogHelper.e(TAG, "getInstallAppTime error :", e);
    		    return 0;
    		}
    	}
	    return lastUpdateTime;	    
    }
    
    /**
     * 获取面板时间字符串的格式
     * @param time                  时间
     * @return                      返回时间
     */
    public static String getHasInstalledAppTimeByLong(long time) {
		String lTime = "";
		try {			
			Date date = new Date(time);
			// The result is empty only if formatting throws.
			lTime = date.toGMTString();
		} catch (Exception e) {
		}
		return lTime;
	}
    
    /**
     * 获取应用安装包大小
     * @param packageInfo packageInfo
     * @return            应用安装包大小
     */
    public static String getLocalAppSize(PackageInfo packageInfo) {
        // Empty when sourceDir is null or empty; a missing file gives a length of 0, which is
        // still formatted by ToolKit.getAppSize.
        String dfFileSize = "";
        String apk = packageInfo.applicationInfo.sourceDir;
        if (null != apk && !apk.equals("")) {
            try {
                File apkFile = new File(apk);
                long size = apkFile.length();
                dfFileSize = ToolKit.getAppSize(String.valueOf(size));
            } catch (Exception e) {
            }
        }
        return dfFileSize;
    }
    
    /**
     * 获取已安装应用占用字节大小
     * @param packageInfo packageInfo
     * @return            已安装应用占用字节大小
     */
	public static long getLocalAppTotalBytes(PackageInfo packageInfo) {
		// Unlike getLocalAppSize there is no empty check; a null path makes new File throw, which
		// is caught and leaves 0.
		String apk = packageInfo.applicationInfo.sourceDir;
		long totalBytes = 0;
		try {
			File file = new File(apk);
			totalBytes = file.length();
		} catch (Exception e) {

		}
		return totalBytes;
	}

	/**
	 * 根据传入数字，生成数字图标
	 * @param context
	 * @param num
	 * @return
	 */
	public static BitmapDrawable getNumDrawable(final Context context, final int num) {
		BitmapDrawable bitmapDrawable = null;
		// The badge is a 27dp square; a count of zero or less returns a drawable with no bitmap.
		int length = Tool.dip2px(context, 27);
		if (num <= 0) {
			bitmapDrawable = new BitmapDrawable(context.getResources());
		} else {
			int textSize = Tool.dip2px(context, 14);
			// With center alignment, textX is the horizontal center of the digits and textY their
			// baseline.
			int textX = Tool.dip2px(context, 13);
			int textY = Tool.dip2px(context, 18);

			// ARGB_8888 keeps both the glyph shape and the white colour.
			Bitmap bitmap = Bitmap.createBitmap(length, length,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			Paint paint = new Paint();
			paint.setDither(true);
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(String.valueOf(num), textX, textY, paint);

			bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
		}
		return bitmapDrawable;
	}
	
	/**
	 * 展示应用详情
	 * @param context
	 * @param app
	 * @param fromString
	 */
	public static void showAppDetail(android.content.Context context, Application app, String fromString) {
		// Copies only the listed fields into a fresh Application, so the detail screen receives
		// just these, and a blank package name launches nothing.
		if(context != null && app != null && !TextUtils.isEmpty(app.getPackageName())){
			Intent intent = new Intent(context, LeApp.getAppDetailAcitivityClass());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			Application sApp = new Application();
			sApp.setPackageName(app.getPackageName());
			sApp.setName(app.getName());
			sApp.setIconAddr(app.getIconAddr());
			sApp.setIconDrawable(app.getIconDrawable());
			sApp.setAppStatus(app.getAppStatus());
			sApp.setDeveloperId(app.getDeveloperId());
			sApp.setDeveloperName(app.getDeveloperName());
			sApp.setAverageStar(app.getAverageStar());
			bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA, sApp);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}		
	}
	/**
	 * 展示应用详情
	 * @param context
	 * @param app
	 */
	public static void showAppDetail(Application app, android.content.Context context) {
		// Unlike the other overload, this one serializes the whole Application and does not check
		// the package name.
		if(app != null && context != null){
			Intent intent = new Intent(context, LeApp.getAppDetailAcitivityClass());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA, app);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}		
	}
	/**
     * 按照应用名称排序
     * @param list  应用的列表
     */
    public static void sortListAsAppName(Context context, List<Application> list){
    	// The pinyin map is built on demand; if it is still empty after that, the list is left
    	// unsorted and the letter index is not rebuilt.
    	if( list == null || list.size() == 0){
    		return;
    	}
    	if(AbstractLocalManager.getPinyinMap()== null || AbstractLocalManager.getPinyinMap().size()==0){
    		LocalManageDataLoad.updatePinYinMap(context,list);
    	}    	
    	if(AbstractLocalManager.getPinyinMap().size()==0){
    		return;
    	}
            
    	// Apps without a pinyin entry compare as "" and sort first; the three escaped characters
    	// are stripped before the case-insensitive compare.
    	Collections.sort(list, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				Application app0 = (Application)lhs;
				Application app1 = (Application)rhs;
				String name0 = AbstractLocalManager.getPinyinMap().get(app0.getPackageName());
				String name1 = AbstractLocalManager.getPinyinMap().get(app1.getPackageName());
				name0 = name0==null?"":name0;
				name1 = name1==null?"":name1;
				name0= name0.trim().replace("\u00a0", "").replace("\u3000", "").replace("\u300c", "");
				name1= name1.trim().replace("\u00a0", "").replace("\u3000", "").replace("\u300c", "");
				return name0.compareToIgnoreCase(name1);
			}
		});
        	
        // Builds an index from "package#versioncode" to the first letter, which marks where each
        // letter section starts in the sorted list.
        try {
            long startTime = System.currentTimeMillis();
            // 记录每个首字母第一次出现的应用，非英文首字母归为"#"
            HashMap<String, String> temp = new HashMap<String, String>();
            
            // Applied to a single character, it matches only an ASCII letter; "#" and CJK
            // characters do not match.
            Pattern pattern = Pattern.compile("[a-zA-Z]*");
            String packageName = list.get(0).getPackageName();
            String name = AbstractLocalManager.getPinyinMap().get(packageName);
            String word = name==null||name.length()<1?"#":name.substring(0, 1);
            boolean isEnglish = pattern.matcher(word).matches();
            // Only the first item can be tagged "#", and only when its initial is not a letter.
            if(!isEnglish){
                temp.put(packageName+"#"+list.get(0).getVersioncode(), "#");
            }
            
            int size = list.size();
            for(int i=0; i < size; i++){
            	packageName = list.get(i).getPackageName();
                name = AbstractLocalManager.getPinyinMap().get(packageName);
                word = name==null||name.length()<1?"#":name.substring(0, 1);
                isEnglish = pattern.matcher(word).matches();
                word = word.toUpperCase();
                
                //只取英文
                if(isEnglish){
                    // containsValue keeps only the first app for each upper-case letter; e.g.
                    // "apple", "Amazon", "bank" give one entry for A (apple) and one for B.
                    if(!temp.containsValue(word)){
                        temp.put(packageName+"#"+list.get(i).getVersioncode(), word);
                    }
                }
            }
            AbstractLocalManager.setHasInstallSortNameMap(temp);
            long endTime = System.currentTimeMillis();
            // Marks the list as not time-sorted; sortListAsAppTime sets the same key to "true".
            AbstractLocalManager.getInstalledTimeMap().put("date", "false");
            LogHelper.i("wst", "LocalManageTools 排序，分类所使用时间："+(endTime - startTime));
        } catch (Exception e) {
        	LogHelper.e(TAG, e.getMessage());
        }
    }
    
    /**
     * 按照应用时间排序
     * @param list  应用的列表
     */
    public static void sortListAsAppTime(List<Application> list){
        try {
        	if( list == null || list.isEmpty()){
        		return;
        	}        	
            // Every label goes into the shared installed-time map under its package name, so two
            // entries with one package share a label.
            for(Application app:list){
            	String packageName = app.getPackageName();
            	long appLocalDate = app.getAppLocalDate();
            	// Labels are cached per package, and the sort below orders by install time, newest
            	// first.
            	String installTime = getDateAsString(packageName,appLocalDate);
                AbstractLocalManager.getInstalledTimeMap().put(packageName, installTime);
            }                            
            Collections.sort(list, new Comparator<Object>() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    Application app0 = (Application)lhs;
                    Application app1 = (Application)rhs;
                    // Compares rhs to lhs, so the newest install date comes first.
                    return Long.valueOf(app1.getAppLocalDate()).compareTo(app0.getAppLocalDate());
                }
            });
            // Name sections only apply to the name sort, so the letter index is cleared here.
            AbstractLocalManager.getInstalledTimeMap().put("date", "true");
            AbstractLocalManager.getHasInstallSortNameMap().clear();
        } catch (Exception e) {
        	LogHelper.e(TAG, e.getMessage());
        }
        
    }
    
    /**
     * 按照应用大小排序
     * @param list   应用列表
     */
    public static void sortListAsAppSize(List<Application> list) {
    	Collections.sort(list, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				Application app0 = (Application)lhs;
				Application app1 = (Application)rhs;
				// Scaling by 1000 keeps fractional differences after the int cast; e.g. sizes 1.5
				// and 1.2 give 300, so the larger app sorts first, and differences under 0.001
				// tie.
				float size0 = Tool.filterStringToFloat(app0.getSize()) * 1000;
				float size1 = Tool.filterStringToFloat(app1.getSize()) * 1000;				
				return (int) (size1-size0);
			}
		});
    	// Resets the same shared flags as the time sort, so neither date labels nor letter
    	// sections apply to this order.
    	AbstractLocalManager.getInstalledTimeMap().put("date", "false");
    	AbstractLocalManager.getHasInstallSortNameMap().clear();
	}
    
    /**
	 * 判断应用是否安装在外部存储上
	 * @param ctx 上下文
	 * @param packageName 需要查询的packageName
	 * @return 安装在外部存储上时返回true
	 */
	public static boolean isSDcard(Context ctx, String packageName) {
		boolean isSdcard = false;
    	try {
    	    ApplicationInfo appInfo=ctx.getPackageManager().getApplicationInfo(packageName, 0);
    	    // An unknown package throws, which is caught, and yields false.
    	    if((appInfo.flags&ApplicationInfo.FLAG_EXTERNAL_STORAGE)!=0)
    	    {  
    	    	isSdcard = true;
			}
    	} catch (Exception e) {}
    	return isSdcard;
    }
	
	/**
	 * 移除自升级
	 * @param context
	 * @param applications
	 * @return
	 */
	public static List<Application> filterAppstoreSelf(Context context, List<Application> applications) {
		List<Application> newApplications = new ArrayList<Application>();
		if (applications != null) {
			// Returns a new list, which is empty for null input; the store's own package is
			// matched case-insensitively.
			String packageName = context.getPackageName();
			for (int i = 0; i < applications.size(); i++) {
				Application application = applications.get(i);
				if (!packageName.equalsIgnoreCase(application.getPackageName())) {
					newApplications.add(application);
				}
			}
		}
		return newApplications;
	}
	
	/**
	 * 移除自动暂停
	 * @param applications
	 * @return
	 */
	public static List<Application> filterAutoPausedApps(List<Application> applications) {
		List<Application> newApps = new ArrayList<Application>();
		if (applications != null) {
			for (int i = 0; i < applications.size(); i++) {
				Application application = applications.get(i);
				// The status bean is looked up by "package#versioncode"; apps whose status equals
				// the escaped string are dropped.
				if (!DataModel.getAppStatusBean(application.getPackageName() + "#" + application.getVersioncode()).getStatus().equals("\u7ee7\u7eed")) {
					newApps.add(application);
				}
			}
		}
		return newApps;
	}
	
	/**
	 * Package-private switch that starts true; setTopRedPointEnableVisible changes it and
	 * refreshes the badge.
	 */
	static boolean redPointEnableVisible = true;
	
	/**
	 * 我的页面各TAB小红点设置接口
	 * @param enable true：显示小红点；false：不显示小红点
	 */
	public static void setTopRedPointEnableVisible(boolean enable){
		// While enabled, every call refreshes; while disabled, only a switch back to true
		// refreshes. e.g. false to false does nothing, true to true re-posts.
		if(redPointEnableVisible ||  redPointEnableVisible != enable){
			redPointEnableVisible = enable;
			// A null view refreshes the badge view saved earlier in LocalManageData.
			LocalManageTools.setTopRedPoint((View)null);
		}
	}
	
	/**
	 * 获取是否可见
	 * @return
	 */
	public static boolean isTopRedPointEnableVisible(){
		return redPointEnableVisible;
	}

	/**
	 * 显示我的页面各TAB小红点
	 * @param v 当前的小红点View，可为null
	 */
	public static final void setTopRedPoint(final View v) {
		if(v != null){
			LocalManageData.saveCurTopRedPoint(v);
		}
		// The refresh runs on the business handler because it reads the download count before
		// posting to the main thread.
		LeApp.getBusiness0Handler().post(
				new Runnable() {
			@Override
			public void run() {
				postRefreshTopRedPoint();
			}});
	}
	
	/**
	 * 刷新小红点
	 */
	public static void postRefreshTopRedPoint() {
		final View v = LocalManageData.getCurTopRedPoint();
		if(v != null){
			// -1 stands for disabled, which the main-thread code treats like zero downloads and
			// hides the badge.
			final int redPointEnableVisibleCnt =
					LocalManageTools.redPointEnableVisible ?
					DownloadHelpers.getDownloadCountFast(LeApp.getApplicationContext())
					: -1;
			LeApp.getMainHandler().post(
					new Runnable(){
						@Override
						public void run() {
							//设置可用红点是否可见(需要红点可见+下载数大于0)
							boolean isRedPointEnableVisible = (redPointEnableVisibleCnt > 0);
							if(((Button) v) != null){
								((Button) v).setVisibility(
										isRedPointEnableVisible ? View.VISIBLE : View.GONE);
								if(isRedPointEnableVisible){
									int _dcnt = 0;
									// Caps the text at 99: a count of 150 shows "99".
									if(redPointEnableVisibleCnt <= 99){
										_dcnt = redPointEnableVisibleCnt;
									} else {
										_dcnt = 99;
									}
									((Button) v).setText("" + _dcnt);
								}
							}
						}
					});
		}
	}

	/**
	 *  刷新最新小红点
	 */
	public static void postRefreshUpdateNum() {
		LeApp.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				Button btn = LocalManageData.getTopNumBtn();
				if(btn != null){
					// Shows the number of updatable apps excluding ignored ones and hides the
					// button when there are none.
					btn.setText(""+AbstractLocalManager.getCanUpdateListWithoutIgnoreApps().size());
					btn.setVisibility(AbstractLocalManager.getCanUpdateListWithoutIgnoreApps().size() > 0 ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
	/**
	 * 根据安装时间排序
	 * @param list	DownloadManageData的列表
	 */
	public static void sortDownLoadManageList(List<Application> list){
		Collections.sort(list, new Comparator<Application>(){
			@Override
			public int compare(Application app1, Application app2) {
				// Maps the sign of the long difference to -1, 1 or 0 instead of casting it to int;
				// the newest date comes first.
				long i = app1.getAppLocalDate() - app2.getAppLocalDate();
				if(i > 0){
					return -1;
				}else if(i< 0){
					return 1;
				}else{
					return 0;
				}
			}
		});
	}

	/**
	 * 将下载管理的应用添加到下载完成列表
	 * @param context
	 * @param info
	 */
	public static void addDownloadManageData(Context context, DownloadInfo info) {
		if (context != null && info != null) {
			List<Application> list = AbstractLocalManager.getDownloadManageList();
			if (list != null) {
				boolean needAdd = true;
				for (Application app : list) {
					// An entry counts as already present when both package name and version code
					// match; then nothing is added.
					if (app.getPackageName().equals(info.getPackageName()) && app.getVersioncode().equals(info.getVersionCode())) {
						needAdd = false;
						break;
					}
				}
				if (needAdd) {
					final Application application = new Application();                            									
					application.setName(info.getAppName());
					application.setIconAddr(info.getIconAddr());
					application.setPackageName(info.getPackageName());
					application.setVersioncode(info.getVersionCode());
					application.setVersion(info.getVersionName());
					application.setState(info.getDownloadStatus());
					
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// The list is changed inside the runnable so that it always happens on
							// the main thread, immediately if already there.
							if (info.getSmart() == 1) { // smart为1时插入到列表最前面
								list.add(0, application);
							} else {
								list.add(application);
							}
							if(LocalManageData.getDownloadManageAdapter() != null){
								LocalManageData.getDownloadManageAdapter().postDataSetChanged();
							}
						}
					};
					if(AppUtil.isInMainThread()){
						runnable.run();
					} else {
						LeApp.getMainHandler().post(runnable);
					}
				}
			}
			// The broadcast is sent even when the app was a duplicate or the list was null.
			sendAppNumChangeBroadcast(context, "com.lenovo.leos.appstore.activities.localmanage.DownloadManageAcitivity");
    	}
	}
		
	/**
	 * 下载完成后更新下载管理界面
	 * @param context
	 */
	public static void updateDownloadManageData(Context context) {
		List<Application> appList = LocalManageDataLoad.getDownloadManageData(context);
		if (appList != null) {
			for (Application application : appList) {
				LogHelper.d("caifu", "task newData :"+application.getName());
			}
			// The shared list is replaced on the main looper; the broadcast is sent only when the
			// reload returned a list.
			new Handler(Looper.getMainLooper()).post(new DownloadManageDataLoop(appList));

			sendAppNumChangeBroadcast(context, "com.lenovo.leos.appstore.activities.localmanage.DownloadManageAcitivity");
		}
	}

	/**
	 * 更新下载完成界面
	 */
	private static class DownloadManageDataLoop implements Runnable {
		List<Application> appList;

		public DownloadManageDataLoop(List<Application> appList) {
			this.appList = appList;
		}

		@Override
		public void run() {
			if ((appList == null)) {
				return;
			}

			List<Application> downloadManageList = AbstractLocalManager
					.getDownloadManageList();
			if (downloadManageList == null) {
				return;
			}
			// Refills the list AbstractLocalManager holds in place rather than swapping in
			// appList, so holders of that list object see the new data.
			downloadManageList.clear();
			for (Application application : appList) {
				downloadManageList.add(application);
			}
			if (LocalManageData.getDownloadManageAdapter() != null) {
				LocalManageData.getDownloadManageAdapter().postDataSetChanged();
			}

		}
	}

	/**
     * 发送更新广播。
     * @param context
     * @param action
     */
	public static void sendAppNumChangeBroadcast(Context context, String action) {
		Intent intent = new Intent(action);
		context.sendBroadcast(intent);
	}

	/**
	 * 从已下载列表中去掉
	 * @param context
	 * @param app
	 */
	public static void removeFromDownloadManage(final Context context, final Application app) {
		if(app != null){
			// The map entry is removed at once on the calling thread, while the list removal and
			// recount run later on the LeHandler thread.
			if (AbstractLocalManager.getDownloadAppMap().containsKey(app.getPackageName())) {
				AbstractLocalManager.getDownloadAppMap().remove(app.getPackageName());
			}
			LeHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					AbstractLocalManager.removeFromDownloadManageList(context, app);
					if(LocalManageData.getDownloadManageAdapter() != null){
						LocalManageData.getDownloadManageAdapter().postDataSetChanged();
					}
					if(app != null){
						// Recounts installed apps in the download list against the sorted
						// package-to-version map of local apps.
						LocalManageDataLoad.recountAppInDownloadListInstalled(Tool.sortListMap(AbstractLocalManager.getAllLocalAppPkgForVersion()));
					}
				}
			});
		}
	}

	/**
	 * 从指定缓存中收藏列表中移除
	 * @param app
	 * @param context
	 */
	public static void removeFromCollectList(Application app, Context context) {
		if(app != null && context != null){
			LogHelper.i("caifu", "removeFromCollectList Thread :"+ Thread.currentThread().getName());
			if (AbstractLocalManager.getCollectionList() != null) {
				int size = AbstractLocalManager.getCollectionList().size();
				// The search runs on the calling thread; the first match by package and version
				// code is removed later on the main thread.
				for (int i = 0; i < size; i++) {
					final Application application = AbstractLocalManager.getCollectionList().get(i);
					if (application.getPackageName().equals(app.getPackageName()) && application.getVersioncode().equals(app.getVersioncode())) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (AbstractLocalManager.getCollectionList() != null) {
									AbstractLocalManager.getCollectionList().remove(application);
									if (LocalManageData.getCollectionAdapter() != null) {
										LocalManageData.getCollectionAdapter().notifyDataSetChanged();
									}
								}
							}
						});
						// Stops after the first match, so at most one entry is removed per call.
						break;
					}
				}
			}
		}
	}

	/**
	 * 添加到指定缓存的收藏列表中
	 * @param app
	 * @param context
	 */
	public static void addToCollectList(Application app, Context context) {
		if(app != null && context != null){
			List<Application> collectList = AbstractLocalManager.getCollectionList();
			if (collectList != null) {
				// Duplicates are skipped as decided by Application.equals; the broadcast is sent
				// whenever both arguments are non-null.
				if(!collectList.contains(app)){
					collectList.add(app);
				}
			}
			sendAppNumChangeBroadcast(context, "com.lenovo.leos.appstore.activities.localmanage.CollectionAcitivity");
		}
	}

    /**
     * 设定顶部升级按钮可见或者不可见，并且显示升级个数
     * @param topCanUpdateBtn 顶部升级显示控件
     */
	public static void setTopCanUpdateBtnNum(Button topCanUpdateBtn){
	    if(topCanUpdateBtn != null){
	        LocalManageData.setTopNumBtn(topCanUpdateBtn);
	    }
	    
		if (AbstractLocalManager.getCanUpdateList() != null) {
			int topNum = AbstractLocalManager.getCanUpdateListWithoutIgnoreApps().size();
			Set<Button> setGroup;
			// A null argument updates every button in the saved set; otherwise only the given
			// button is updated.
			if(topCanUpdateBtn == null){
			    setGroup = LocalManageData.getTopNumBtnSet();
			} else {
			    setGroup = new HashSet<Button>();
			    setGroup.add(topCanUpdateBtn);
			}
			if(setGroup != null){
			    for(Button btn : setGroup){
			        if(btn != null){
			            btn.setVisibility(View.VISIBLE);
			            // e.g. 120 updates shows "99+", 0 hides the button, and 7 shows "7".
			            if(topNum > 99){
			                btn.setText("99+");
			            } else if(topNum == 0){
	                        btn.setVisibility(View.GONE);
			            } else {
			                btn.setText("" + topNum);
			            }
			        }
			    }
			}
		} else {
			// With no update list, only the single saved button is hidden.
			LocalManageData.getTopNumBtn().setVisibility(View.GONE);
		}
	}

    /**
     * Installs the store's own update. The referer names where it was asked for; with fileReady the update file
     * (info's file url) is already on the phone, otherwise nothing is installed.
     */
    public static void installUpdate(String referer, UpdateInfo info, boolean fileReady) {
        LogHelper.i("LocalManageTools", "installUpdate from " + referer);
        // Without a ready file or info, only the log line happens.
        if (fileReady && info != null) {
            Context context = LeApp.getContext();
            InstallHelper.install(context, info.getFileUrl(), context.getPackageName(), info.getAppVersionCode(), true);
        }
    }

    /** The number of Chinese (CJK unified) characters in the text. */
    public static int getChineseNum(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Counts characters in the inclusive escaped range; e.g. "ab" followed by two
            // characters from that range gives 2.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                count++;
            }
        }
        return count;
    }
}
