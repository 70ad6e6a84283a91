/*
 * Runs one upgrade check on a background engine thread. It gathers the version, signing-key digest
 * and language of four watched packages, adds device details into a JSON body, POSTs that body to
 * the upgrade server and parses the reply. The reply's interval field is saved through
 * UpgradeManager and the next check date is rescheduled. Any update entries are handed to a new
 * UpgradeDownloadThread. httpPost also records in the shared UpgradeManager.prefs that the server
 * answered, and UpgradeManager.checkUpgrade reads that flag.
 */
package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.lsf.device2.DeviceInfo;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.util.Engine;
import com.lenovo.lsf.upgrade.model.UpdateInfo;
import com.lenovo.lsf.upgrade.model.UpgradeEntry;
import com.lenovo.lsf.upgrade.model.UpgradeEntryList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeCheckThread extends Engine {
	
	/**
	 * Used for package queries, preferences, system services and as the context of the download
	 * thread.
	 */
	private Context context;
	
	/**
	 * Counts retried POST attempts across every httpPost call on this instance; at most three
	 * retries are made in total.
	 */
	private int retryCount;

	/**
	 * Builds the body, POSTs it and starts downloads only for a non-empty reply; state is 1 while
	 * running and set to 3 in finally, so it ends at 3 after an early return or any exception too.
	 */
	@Override
	public void run() {
		try {
			Log.d("UpgradeCheckThread", "upgrade run");
			state = 1;

			String body = buildRequestBody(context);

			String url = "http://upgrade.example/upgrade/1.0/update";

			String result = httpPost(url, body);

			// httpPost returns an empty string when the status or content type did not match, so
			// nothing is parsed then.
			if (result == null || result.length() == 0) {
				return;
			}

			startDownload(result);
		} catch (Exception e) {
			Log.e("UpgradeCheckThread", "UpgradeCheckThread Handler error "
					+ e);
		} finally {
			state = 3;
		}
	}
	
	/**
	 * Assembles the request JSON: an apks array with one object per collected package, plus flat
	 * device fields. An exception in the outer try stops filling but still returns the fields
	 * added so far.
	 */
	private String buildRequestBody(Context context){
		UpgradeEntryList upgradeList = collectInstalledApps(context);
		JSONObject json = new JSONObject();
		try{
			JSONArray apks = new JSONArray();
			// With no item list, a placeholder entry for the device package with version 0 is sent
			// instead.
			if(upgradeList == null || upgradeList.getItems() == null){
				JSONObject apk = new JSONObject();
				apk.put( "p", "com.lenovo.lsf.device");
				apk.put( "v", 0);
				apks.put(apk);
			}else{
				for (Iterator<UpgradeEntry> it = upgradeList.getItems().iterator(); it.hasNext();) {
					UpgradeEntry entry = it.next();
					JSONObject apk = new JSONObject();
					// Keys mirror the setters used in collectInstalledApps: desc holds the package
					// name, code the version code, url the key digest, path the language and name
					// the version name.
					apk.put( "p", entry.getDesc());
					apk.put( "v", entry.getCode());
					apk.put( "s", entry.getUrl());
					apk.put( "l", entry.getPath());
					apk.put( "vn", entry.getName());
					apks.put(apk);
				}
			}			
			json.put("apks", apks);
			
			json.put("dv", Build.MANUFACTURER.toLowerCase());
			json.put("db", Build.BRAND);
			json.put("dm", Build.MODEL);
			json.put("os", "android");
			json.put("ov", Build.VERSION.RELEASE);
			json.put("ol", Build.VERSION.SDK);
			json.put("so",UpgradeHelper.getSimOperator(context));
			
			// resolution stays null if the display query throws; org.json's put with a null value
			// removes the key, so "r" is then left out.
			String resolution = null;
			try{
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metric = new DisplayMetrics(); 
				wm.getDefaultDisplay().getMetrics(metric);
				resolution = metric.widthPixels + "x" + metric.heightPixels;
			}catch(Exception e){				
			}
			
			json.put("r", resolution);
			
			// Each identifier falls back to the literal "unknow" when its lookup throws, so one
			// failed lookup does not abort the request.
			String dit = "unknow";
			try{
				dit = DeviceInfo.getStoredId(context);
			}catch(Exception e){				
			}
			json.put("dit", dit);
			
			String di = "unknow";
			try{
				di = DeviceInfo.getStoredAltId(context);
			}catch(Exception e){				
			}
			json.put("di", di);
			
		}catch(Exception e){
			Log.e("UpgradeCheckThread", String.valueOf(e.getMessage()));
		}
		
		return json.toString();
	}
	

	/**
	 * Reads the interval "it" and the "update" array; returns null for an empty array or malformed
	 * JSON, otherwise one UpdateInfo per element carrying its url and desc.
	 */
	private List<UpdateInfo> parseUpgradeList(String body, Context ctx) {
		Log.i("UpgradeCheckThread", "upgrade body:" + body);
		List<UpdateInfo> upgradeItemList = null;
		// Starts from the stored interval so the finally block has a value even if "it" cannot be
		// read. Example: stored 7 and a reply without "it" makes getInt throw, null is returned,
		// and 7 is written back and rescheduled.
		int intervalTime = UpgradeManager.getIntervalDate(ctx);
		try {
			JSONObject jsonObject = new JSONObject(body);
			intervalTime = jsonObject.getInt("it");
			Log.i("UpgradeCheckThread", "intervalTime:"+intervalTime);
			JSONArray jsonArray = jsonObject.getJSONArray("update"); 
			if (jsonArray.length() == 0) {
				return upgradeItemList;
			}
			upgradeItemList = new ArrayList<UpdateInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				UpdateInfo update = new UpdateInfo();
				update.setUrl(item.getString("url"));
				update.setDesc(item.getString("desc"));
				upgradeItemList.add(update);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("UpgradeCheckThread","json error");
			return null;
		} finally{
			// Runs on every return path, including the empty-array and JSON-error returns; a zero
			// or negative interval leaves the stored interval and next date untouched.
			if(intervalTime >  0){
				UpgradeManager.setIntervalDate(ctx, intervalTime);
				UpgradeManager.scheduleNextUpgrade(ctx);
				
			}
		}
		return upgradeItemList;
	}
	
	/**
	 * Parsing also reschedules the next check; a download thread starts only when at least one
	 * update entry came back, and this thread does not wait for it.
	 */
	private void startDownload(String body) {
		Log.d("UpgradeCheckThread","sendMsg>>>>>>>>>.");
		List<UpdateInfo> upgradeItemList = parseUpgradeList(body,context);
		if (upgradeItemList == null || upgradeItemList.size() == 0) {
			return;
		}
		
		UpgradeDownloadThread ud = new UpgradeDownloadThread(context, upgradeItemList,
				new UpgradeCallback(this));
		ud.start();
	}

	/**
	 * Builds one UpgradeEntry for each installed package among four fixed names; the branches
	 * differ only in that name. GET_SIGNATURES is requested because each entry's url field holds
	 * the md5 of UpgradeHelper.getPublicKey2 applied to the first signature's bytes.
	 */
	private UpgradeEntryList collectInstalledApps(Context context){
		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_SIGNATURES);
		UpgradeEntryList apps = new UpgradeEntryList();
		for (Iterator<PackageInfo> it = packageInfos.iterator(); it.hasNext();) {
			PackageInfo packageInfo = it.next();
			String packageName = packageInfo.packageName;
			// The language from DeviceInfo goes into the entry's path field and is the same for
			// every entry.
			String path = DeviceInfo.getLanguage(context);
			if (packageName.equals("com.lenovo.leos.pushsetting")) {
				UpgradeEntry app = new UpgradeEntry();
				app.setDesc("com.lenovo.leos.pushsetting");
				app.setCode(packageInfo.versionCode);
				app.setUrl(UpgradeHelper.md5(UpgradeHelper.getPublicKey2(packageInfo.signatures[0].toByteArray())));
				app.setPath(path);
				app.setName(packageInfo.versionName);
				apps.addItem(app);
			}else if (packageName.equals("com.lenovo.leos.payment")) {
				UpgradeEntry app = new UpgradeEntry();
				app.setDesc("com.lenovo.leos.payment");
				app.setCode(packageInfo.versionCode);
				app.setUrl(UpgradeHelper.md5(UpgradeHelper.getPublicKey2(packageInfo.signatures[0].toByteArray())));
				app.setPath(path);
				app.setName(packageInfo.versionName);
				apps.addItem(app);
			}else if (packageName.equals("com.lenovo.leos.pushengine")) {
				UpgradeEntry app = new UpgradeEntry();
				app.setDesc("com.lenovo.leos.pushengine");
				app.setCode(packageInfo.versionCode);
				app.setUrl(UpgradeHelper.md5(UpgradeHelper.getPublicKey2(packageInfo.signatures[0].toByteArray())));
				app.setPath(path);	
				app.setName(packageInfo.versionName);
				apps.addItem(app);
			}else if(packageName.equals("com.lenovo.lsf.device")){
				UpgradeEntry app = new UpgradeEntry();
				app.setDesc("com.lenovo.lsf.device");
				app.setCode(packageInfo.versionCode);
				app.setUrl(UpgradeHelper.md5(UpgradeHelper.getPublicKey2(packageInfo.signatures[0].toByteArray())));
				app.setPath(path);
				app.setName(packageInfo.versionName);
				apps.addItem(app);
			}
		}

		return apps;
	}

	/**
	 * POSTs params as the request body and returns the response lines joined without separators.
	 * The body is read only for status 200 with content type exactly
	 * application/json;charset=UTF-8; any other reply yields an empty string.
	 */
	public String httpPost(String url, String params) {
		URL u = null;
		HttpURLConnection con = null;

		StringBuilder result = new StringBuilder();
		InputStream is = null;
		InputStreamReader in = null;
		
		
		
		try {
			u = new URL(url);
			con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("POST");
			con.setConnectTimeout(30000);
			con.setDoOutput(true);
    		OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());
			Log.v("UpgradeCheckThread",url+"|"+params);
    		// Closing the writer flushes the body before getResponseCode waits for the reply.
    		osw.write(params);
    		osw.close();
    		int code = con.getResponseCode();
    		String contentType = con.getContentType();
    		if(code == 200 && contentType.equals("application/json;charset=UTF-8")){
				// remember that the server has answered an upgrade request
				if(UpgradeManager.prefs != null)
				{
					// checkUpgrade reads this flag: once it is 1, the installed-package condition
					// no longer starts a check before the due day.
					UpgradeManager.prefs.edit().putInt("upgrade_req", 1).commit();
					PushLogger.log(context, LogLevel.INFO
								, "UpgradeCheckThread.getUpgradeBody"
								, "request upgrade!!!");
				}
    			is = con.getInputStream();
    			in = new  InputStreamReader(is, "UTF8");
				BufferedReader reader = new BufferedReader(in);
				String v = null;
				while ((v = reader.readLine()) != null) {
					result.append(v);
				}
				is.close();
				in.close();
    		}
			PushLogger.log(context, LogLevel.INFO
					, "UpgradeCheckThread"
					, result.toString());
			
		} catch (Exception e) { 
			Log.d("Upgrade", String.valueOf(e.getMessage()));
			// On any exception the whole POST is retried recursively, within the instance's three
			// retries; after that the text read so far, possibly empty, is returned.
			if(retryCount<3){
				retryCount++;
				return httpPost(url, params);
			}
			
		} finally {
			// Closing again here covers paths where an exception skipped the closes at the end of
			// the read.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
			if (con != null) {
		         con.disconnect();
		    }
		    
		}

		return result.toString();
	}
	
	protected UpgradeCheckThread(Context context)
	{
		super("UpgradeCheckThread");
		this.context = context;
	}
}
