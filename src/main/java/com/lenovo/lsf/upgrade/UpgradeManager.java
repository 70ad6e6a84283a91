/*
 * Decides when the upgrade check runs, counting time in whole days since the epoch (milliseconds
 * divided by 1000, 60, 60 and 24). The next due day and the interval live in the
 * lsf_upgrade_settings preferences. checkUpgrade seeds the due day on first use, skips when
 * PushUtil.isSdacLimit reports a limit, and starts SusUpgradeManager when the day is due or no
 * server answer is recorded. scheduleNextUpgrade moves the due day forward, and onNewDay shifts it
 * after clock jumps. The static prefs field is reassigned by getPrefs on each lookup, is also
 * written by UpgradeDownloadThread and is read by UpgradeCheckThread.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.util.PushUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UpgradeManager {
	
	
	
	public static SharedPreferences prefs;
	/**
	 * Day number set at class loading, by refreshDay or by the last onNewDay call; onNewDay
	 * compares against it.
	 */
	private static long lastDay = System.currentTimeMillis()/24/60/60/1000;
	
    public static String prefsName = "lsf_upgrade_settings";
    
    public static UpgradeCheckThread upgradeThread = null;
    
    private static AtomicInteger counter = new  AtomicInteger(1);
    
	
	public static  int getIntervalDate(Context ctx){
		prefs = getPrefs(ctx);
		int intervalDate = 7;
		boolean isDebug =  false;
		if("false".equals("true")){
			isDebug =  true;
		}
		if(isDebug){
			intervalDate =30;
		}
		// A value stored by setIntervalDate, such as the server's "it" value saved by
		// UpgradeCheckThread, overrides the default.
		intervalDate = prefs.getInt("lsf_intervaldate", intervalDate);
		return intervalDate;
	}
	
	public static void refreshDay(){
		lastDay = System.currentTimeMillis()/24/60/60/1000;
	}
	
	/**
	 * commit writes synchronously; on failure the error is logged and the previous interval
	 * remains.
	 */
	public static synchronized void setIntervalDate(Context ctx,int intervalDate){
		try{
			prefs = getPrefs(ctx);
			prefs.edit().putInt("lsf_intervaldate", intervalDate).commit();
		}catch(Exception e){
			e.printStackTrace();
			PushLogger.log(ctx, LogLevel.INFO, "UpgradeAPKManager.setIntervalDate", "intervalTime:"+intervalDate);
		}
	}
	
	/**
	 * Shifts the stored due day by changeDays, which may be negative; nothing happens before a due
	 * day exists (stored 0).
	 */
	public static void setNextUpgradeDays(Context ctx,long changeDays){
		prefs = getPrefs(ctx);
		long nextUpgradeDate = prefs.getLong("lsf_upgradedate", 0l);
		PushLogger.log(ctx, LogLevel.INFO, "UpgradeAPKManager.setNextUpgradeDays", "nextUpgradeDate:"+nextUpgradeDate);
		if(nextUpgradeDate !=0){
			Log.v("upgrade", "date change");
			setNextUpgradeDate(ctx,nextUpgradeDate+changeDays);
		}
	}
	
	
	  /**
	   * Linear scan of installed packages that returns true on the first exact name match.
	   */
	  public static boolean isPackageInstalled(Context ctx,String targetPackageName)
	  {
		  boolean ret = false;
		  PackageManager pManager = ctx.getPackageManager();
		  List<PackageInfo> pkgInstalled = pManager.getInstalledPackages(0);
		  for (PackageInfo pInfo : pkgInstalled)
		  {
			  if(pInfo.packageName.equals(targetPackageName))
			  {
				  PushLogger.log(ctx, LogLevel.INFO
							, "UpgradeAPKManager.isPackageInstalled"
							, "targetPackageName:"+targetPackageName+" is exist,return true");
				  ret = true;
				  return ret;
			  }
		  }
		  
		  PushLogger.log(ctx, LogLevel.INFO
					, "UpgradeAPKManager.isPackageInstalled"
					, "targetPackageName:"+targetPackageName+" is not exist,return false");
		  return ret;
	  }
	
	  public static synchronized void checkUpgrade(Context ctx) {  
		  prefs = getPrefs(ctx);
		  long currentDateDays = System.currentTimeMillis()/24/60/60/1000;
		  long nextUpgradeDate = prefs.getLong("lsf_upgradedate", 0l);
		  // First run: the due day is seeded as today plus the interval, e.g. day 19000 with
		  // interval 7 gives 19007, so the date alone does not make the check due at once.
		  if(nextUpgradeDate == 0){
			  int intervalDate = getIntervalDate(ctx);
			  PushLogger.log(ctx, LogLevel.INFO
						, "UpgradeAPKManager.checkUpgrade"
						, "intervalDate:"+intervalDate);
			  nextUpgradeDate = currentDateDays+intervalDate;
			  setNextUpgradeDate(ctx,nextUpgradeDate);
		  }
		  PushLogger.log(ctx, LogLevel.INFO
					, "UpgradeAPKManager.checkUpgrade"
					, "nextUpgradeDate = " + nextUpgradeDate);
		  
		  // This check comes after seeding, so the due day is stored even when no upgrade may
		  // start.
		  if(PushUtil.isSdacLimit(ctx))
		  {
			  PushLogger.log(ctx, LogLevel.INFO
						, "UpgradeAPKManager.checkUpgrade"
						, "SDAC limit, return;");
			  return;
		  }
		  
		  boolean needUpgrade = false;
		  
		  
		  int upgradeReq = prefs.getInt("upgrade_req", 0);

		  // Due when today has reached the stored day; otherwise a check still starts while
		  // upgrade_req is 0, meaning httpPost has recorded no server answer, and the named push
		  // engine package is installed.
		  if(currentDateDays>=nextUpgradeDate){
			  needUpgrade = true;
			  PushLogger.log(ctx, LogLevel.INFO
						, "UpgradeAPKManager.checkUpgrade"
						, "newCurrentDateDays>=nextUpgradeDate");
		  }else if(upgradeReq == 0 && isPackageInstalled(ctx,"com.lenovo.leos.pushengine")){
			  needUpgrade = true;
			  PushLogger.log(ctx, LogLevel.INFO
						, "UpgradeAPKManager.checkUpgrade"
						, "upgrade_req:0 and installed:com.lenovo.leos.pushengine");
		  }
		  
		  
		  if(needUpgrade)
		  {
			  startUpgrade(ctx);
		  }
	  }
	
	  public static synchronized void setNextUpgradeDate(Context ctx,long nextUpgradeDate)
	  {
		PushLogger.log(ctx, LogLevel.INFO
				, "UpgradeAPKManager.setNextUpgradeDate"
				, "Set nextUpgradeDate:"+nextUpgradeDate);
		 
		 try{
			 prefs = getPrefs(ctx);
			 prefs.edit().putLong("lsf_upgradedate", nextUpgradeDate).commit();
		 }catch(Exception e){
			  PushLogger.log(ctx, LogLevel.ERROR
						, "UpgradeAPKManager.setNextUpgradeDate"
						, "Error : " + e);
		 }
	  }
	  
	  public static synchronized void startUpgrade(Context ctx)
	  {
		  PushLogger.log(ctx, LogLevel.INFO
				  , "UpgradeAPKManager.startUpgrade"
				  , "start upgrade");
		  // SusUpgradeManager is started only when it is not already running, so repeated calls do
		  // not start a second run.
		  if(!SusUpgradeManager.getInstance(ctx).isRunning())
		  {
			    prefs = getPrefs(ctx);
			    SusUpgradeManager.getInstance(ctx).start();
		  }
	  }
	  
	  public static synchronized void scheduleNextUpgrade(Context ctx)
	  {
			 int interval = getIntervalDate(ctx);
			 PushLogger.log(ctx, LogLevel.INFO
			    		, "UpgradeAPKManager.setNextUpgradeDate"
			    		, "nextUpgrade after " + interval + " days");
			 // Due day = today + interval, e.g. day 19000 and interval 7 give 19007; the day count
			 // is cast to int before adding.
			 setNextUpgradeDate(ctx,interval+(int)(System.currentTimeMillis()/1000/60/60/24));	
	  }

	  // Shifts the stored upgrade date when the day counter jumps by more than one day
	  public static void onNewDay(Context ctx){
		  // Example: lastDay 100 and now 105 give changeDays 5, moving a stored 110 to 115. The
		  // shift also happens for a difference of 0 or a backward step, e.g. now 98 gives -2;
		  // only an exact one-day advance leaves the due day alone.
		  long nowDays = System.currentTimeMillis()/24/60/60/1000;
		  if(nowDays!=lastDay+1){
			    long changeDays = nowDays-lastDay;
			    setNextUpgradeDays(ctx,changeDays);
		  }
		  lastDay = nowDays;
	  }
		
		/**
		 * Stores the fetched preferences in the static field as well as returning them, so each
		 * lookup refreshes prefs.
		 */
		private static SharedPreferences getPrefs(Context ctx){
			prefs = ctx.getSharedPreferences(prefsName,  Context.MODE_PRIVATE);
			return prefs;
		}

}
