/*
 * Fetches an update link for com.lenovo.magicplus and downloads it through the system
 * DownloadManager, with completion handled by DownloadReceiver. onCreate starts a thread running
 * UpdateRunnable, which calls requestUpdateUrl and then startDownload. startDownload registers the
 * receiver, clears any earlier download whose id is kept in the download preferences, and enqueues
 * a new one. The worker thread, the receiver and queryDownloadStatus share downloadUrl, downloadId
 * and downloadedPath. The service offers no binder.
 */
package com.lenovo.magicplus.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.util.AppUtil2;
import com.lenovo.magicplus.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service {

	/**
	 * Set to the service itself in onCreate. The worker thread and the receiver use it for system
	 * services, preferences and resources.
	 */
	Context appContext;

    /**
     * Local file path of the tracked download, refreshed by queryDownloadStatus and read by
     * DownloadReceiver.
     */
    String downloadedPath = null;
    /**
     * Id of the current DownloadManager entry; it stays -1 until startDownload enqueues one.
     */
    long downloadId = -1;
    /**
     * Set from requestUpdateUrl and compared with the source URI of each queried row.
     */
    String downloadUrl = "";
    
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
	
    /**
     * Returns the manager's status for id, or -1 when no row exists, when a successful download's
     * file is missing, or when the download failed. As a side effect it sets downloadedPath from
     * the row's local URI, or to null when the manager has none yet.
     */
    final int queryDownloadStatus(long id) {
        int status = -1;
        DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        if (query != null && dm != null) {
            query.setFilterById(id);
            Cursor cur = dm.query(query);
            if (cur != null && cur.moveToFirst()) {
                String localUri = cur.getString(cur.getColumnIndex(
                        DownloadManager.COLUMN_LOCAL_URI));
                downloadedPath = localUri == null ? null : Uri.parse(localUri).getPath();
                status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String url = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_URI));
                // The per-status handling runs only when the row's source URI equals downloadUrl.
                // Otherwise the raw status is returned unchanged.
                if( url.equals(downloadUrl) ){
                    switch (status) {
                        case DownloadManager.STATUS_PENDING:
                            Logger.verbose("UpdateService",
                                    "STATUS_PENDING ");
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            Logger.verbose("UpdateService",
                                    "STATUS_RUNNING");
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Logger.verbose("UpdateService",
                                    "STATUS_SUCCESSFUL PATH = " + downloadedPath);
                            // A successful row whose file is gone is reported as -1 and removed
                            // from the manager, so the receiver will not try to open it.
                            File file = new File(downloadedPath);
                            if( file == null || !file.exists()){
                                status = -1;
                                dm.remove(id);
                            }
                            break;
                        // A failed download is reported as -1, and its partial file is deleted
                        // before the entry is removed.
                        case DownloadManager.STATUS_FAILED:
                            status = -1;
                            if( downloadedPath != null && new File(downloadedPath).exists() ){
                                new File(downloadedPath).delete();
                            }
                            dm.remove(downloadId);
                            Logger.verbose("UpdateService",
                                    "STATUS_FAILED");
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            Logger.verbose("UpdateService",
                                    "STATUS_PAUSED");
                            break;
                    }
                }else{
                    Logger.debug("UpdateService", "url " + url);
                }
            }
            if (cur != null) {
                cur.close();
            }
        }
        return status;
    }
    
    /**
     * Needs downloadUrl to hold a non-null URL. The receiver is registered before enqueuing so
     * that the completion broadcast cannot arrive unobserved.
     */
    final void startDownload(){
    	IntentFilter intf = new IntentFilter();
        intf.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intf);
        
        DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        
        SharedPreferences sp = appContext.getSharedPreferences("download", MODE_PRIVATE);  
        // 999999 is the getLong default here, meaning no id was stored; any other value refers to
        // an earlier download that may still exist.
        downloadId = sp.getLong("ID", 999999);
        if( downloadId != 999999 ){
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = dm.query(query);
            if( cursor != null && cursor.moveToFirst() ){
                String localUri = cursor.getString(cursor.getColumnIndex(
                        DownloadManager.COLUMN_LOCAL_URI));
                // The earlier entry is removed and any file it left is deleted, because every
                // download here targets the same magicplus.apk destination.
                dm.remove(downloadId);
                if( localUri != null ){
                    downloadedPath = Uri.parse(localUri).getPath();
                    File tmp = new File(downloadedPath);
                    if( tmp.exists() ){
                        tmp.delete();
                    }
                }
            }
            if( cursor != null ){
                cursor.close();
            }
        }
        
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The download may use Wi-Fi or mobile data, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();  
        // The MIME type comes from the URL's extension. For example, a URL ending in .apk maps to
        // the Android package type, while an unknown extension gives null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(mimeString);
        request.setDestinationInExternalPublicDir("/download/", "magicplus.apk");
        
        request.setTitle(appContext.getResources().getText(R.string.downloading_appstore));  
        // The new id is persisted so the next call can clean this download up. It is also kept in
        // downloadId so the receiver can match it.
        downloadId = dm.enqueue(request);  
        sp.edit().putLong("ID", downloadId).commit();
    }
    
    /**
     * Sends the installed version code, version name and channel meta-data as query parameters,
     * and returns data.url from the JSON reply. It returns null when the package is not found, the
     * request or parsing fails, or either key is absent. It performs blocking network I/O, so it
     * is called from the worker thread.
     */
    public String requestUpdateUrl(){
    	PackageManager packageManager = getPackageManager();
    	PackageInfo packageInfo = null;
    	try {
    		packageInfo = packageManager.getPackageInfo("com.lenovo.magicplus", 0);
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	
    	String res = null;
    	if( packageInfo != null ){
    		BufferedReader reader = null;
    		try {
    			HttpClient client = new DefaultHttpClient();
    			HttpGet request = new HttpGet();
    			// The server base comes from the magicplus.update.server system property, and
    			// falls back to the built-in host when the property is not set.
    			StringBuilder builder = new StringBuilder(System.getProperty("magicplus.update.server", "http://api.appstore.example")
    					+ "/api/v1/helper/updateleplusapk?");
    			builder.append("vc=")
    			.append(packageInfo.versionCode)
    			.append("&vn=")
    			.append(packageInfo.versionName)
    			.append("&channel=")
    			.append(AppUtil2.getMetaDataString(this, "lenovo:channel"));
    			URI uri = new URI(builder.toString());
    			request.setURI(uri);
    			HttpResponse response = client.execute(request);
    			reader = new BufferedReader(new InputStreamReader(
    					response.getEntity().getContent()));
    			StringBuffer strBuffer = new StringBuffer("");
    			String line = "";
    			// Lines are joined without separators, which keeps a JSON body intact.
    			while ((line = reader.readLine()) != null) {
    				strBuffer.append(line);
    			}
    			res = strBuffer.toString();
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (reader != null) {
    				try {
    					reader.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    	String url = null;
    	if( res != null ){
    		Logger.debug("UpdateService", "res " + res);
    		JSONObject obj = null;
    		try {
    			obj = new JSONObject(res);
    		} catch (JSONException e) {
    			e.printStackTrace();
    			return url;
    		}
    		
    		JSONObject data = null;
    		try {
    			data = obj.getJSONObject("data");
    		} catch (JSONException e) {
    			data = null;
    			e.printStackTrace();
    		}
    		
    		if(data != null){
    			String tmp = "";
    			try {
    				tmp = data.getString("url");
    			} catch (JSONException e) {
    				tmp = null;
    				e.printStackTrace();
    			}
    			if( tmp != null ){
    				url = tmp;
    			}
    		}
    	}
    	return url;
    }
    
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		Logger.debug("UpdateService", "onCreate...");
		appContext = this;
		// Network calls cannot run on the main thread, so the whole update flow starts on a new
		// thread.
		Thread thread = new Thread(new UpdateRunnable(this));
		thread.start();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// unregisterReceiver throws when startDownload never registered the receiver, for example
		// when no URL came back, so that exception is caught.
		try {
			unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug("UpdateService", "onDestroy Finish");
	}

}
