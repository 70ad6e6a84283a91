/*
 * Turns transfer measurements and item details into string maps and sends them as named events
 * through the Analytics singleton. The class holds no state beyond a log tag, and each method
 * builds its own map, so calls can come in any order. The measurement reporters first turn a raw
 * number into a fixed range label, log it, then report inside a try that drops any exception. The
 * item, disconnect and summary reporters have no such try, and they pick an event name from the
 * item's collection flag and content type. Only the two summary methods check Analytics.enabled
 * before doing any work.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AnalyticsReporter {

	private static final String TAG = "ShareAnalytics";

	/**
	 * Compares the installed package's versionCode with the received app's. "above" means the
	 * installed copy is newer: installed 120 against received 118 gives "above". When the package
	 * is not installed, getPackageInfo throws NameNotFoundException, the empty catch swallows it,
	 * and the default "none" is returned.
	 */
	private static String getVersionStatus(Context context, AppContent app) {
		String status = "none";
		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
					app.getPackageName(), 0);

			int versionCode = app.getVersionCode();
			if (pkgInfo.versionCode > versionCode) {
				status = "above";
			} else if (pkgInfo.versionCode == versionCode) {
				status = "equal";
			} else {
				status = "below";
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return status;
	}
	
	/**
	 * Expects value in bytes per second. It picks one of 24 labels, logs it and sends it under
	 * "rate" as TransferInitRate. Any exception from reporting is dropped.
	 */
	static void reportTransferInitRate(Context context, float value) {
		Logger.i(TAG, "Analytics transfer init rate!");
		
		String []labels = {
				"<10KB/s", 
				">=10KB/s, <20KB/s", 
				">=20KB/s, <30KB/s", 
				">=30KB/s, <40KB/s", 
				">=40KB/s, <50KB/s", 
				">=50KB/s, <100KB/s", 
				">=100KB/s, <150KB/s", 
				">=150KB/s, <200KB/s", 
				">=200KB/s, <250KB/s", 
				">=250KB/s, <300KB/s", 
				">=300KB/s, <350KB/s", 
				">=350KB/s, <400KB/s", 
				">=400KB/s, <450KB/s", 
				">=450KB/s, <500KB/s", 
				">=500KB/s, <550KB/s", 
				">=550KB/s, <600KB/s", 
				">=600KB/s, <650KB/s", 
				">=650KB/s, <700KB/s", 
				">=700KB/s, <750KB/s", 
				">=750KB/s, <800KB/s", 
				">=800KB/s, <850KB/s", 
				">=850KB/s, <900KB/s", 
				">=900KB/s, <950KB/s",
				">=950KB/s"
		};
		
		// Below 50KB/s the buckets are 10KB/s wide, above it 50KB/s wide
		int index = (int)(value / (50 * 1024));
		
		// When the 50KB/s quotient is at least 1, it is shifted past the five 10KB/s labels
		// (indices 0 to 4). For example, 76800 B/s gives 76800/51200 = 1, then 1 + 4 = 5, which is
		// ">=50KB/s, <100KB/s".
		if (index > 0) {
			index += 4;
		} else {
			// Under 50KB/s the index is recomputed in 10KB/s steps. For example, 25000 B/s gives
			// 25000/10240 = 2.44, truncated to 2, which is ">=20KB/s, <30KB/s".
			index = (int)(value / (10 * 1024));
		}
		
		// Rates of 950KB/s or more produce an index past the table and are clamped to the last
		// label, ">=950KB/s". For example, 2000000 B/s gives 39 + 4 = 43, which becomes 23.
		if (index >= labels.length) {
			index = labels.length - 1;
		}
		
		String scope = labels[index];
		Logger.i(TAG, "rate:" + value + ", scope:" + scope);
		
		try  {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("rate", scope);
			
			Analytics.getInstance().report(context, "TransferInitRate", map);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends the retry count as SlowTransferDetails2 under "retry_cnt". Counts above 5 are folded
	 * into "5", so that label covers five or more retries.
	 */
	static void reportRetryCount(Context context, int retryCount) {
		Logger.i(TAG, "Analytics transfer details2!");
		
		String mark = "5";
		// A count of 5 or less is sent as its own decimal text. A count of 9 keeps the default
		// "5".
		if (retryCount <= 5) {
			mark = retryCount + "";
		}
		
		Logger.i(TAG, "retry count:" + retryCount);
		
		try  {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("retry_cnt", mark);
			
			Analytics.getInstance().report(context, "SlowTransferDetails2", map);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends the connect type's toString and the strength number as text, as a WifiStrength event.
	 * The log line builds its text with string concatenation, which accepts a null type. If type
	 * is null, type.toString() inside the try throws, the exception is caught, and no event is
	 * sent.
	 */
	static void reportWifiStrength(Context context, int wifiStrength, ConnectType type) {
		Logger.i(TAG, "Analytics wifiStrength:" + wifiStrength + ", connect type:" + type);
		
		
		try  {
			Map<String, String> map = new HashMap<String, String>();
			map.put("connect_type", type.toString());
			map.put("wifi_strength", wifiStrength + "");
			Analytics.getInstance().report(context, "WifiStrength", map);
		} catch (Exception e) {
		}
	}

	/**
	 * Expects bytes per second and sends one of eight range labels as TransferRate under
	 * "transfer_rate".
	 */
	static void reportTransferRate(Context context, long transferRate) {
		Logger.i(TAG, "Analytics transfer rate!");
		
		String rateScope = "<=0.1M/s";
		
		// The shifts give binary megabytes and kilobytes (5 << 20 = 5242880, 500 << 10 = 512000).
		// Every test is strictly greater-than, so a rate of exactly 1 << 20 falls into ">0.5MB/s,
		// <=1MB/s". Anything up to 102400, including zero or negative values, keeps the "<=0.1M/s"
		// default.
		if (transferRate > (5 << 20)) {
			rateScope = ">5MB/s";
		} else if (transferRate > (4 << 20)) {
			rateScope = ">4MB/s, <=5MB/s";
		} else if (transferRate > (3 << 20)) {
			rateScope = ">3MB/s, <=4MB/s";
		} else if (transferRate > (2 << 20)) {
			rateScope = ">2MB/s, <=3MB/s";
		} else if (transferRate > (1 << 20)) {
			rateScope = ">1MB/s, <=2MB/s";
		} else if (transferRate > (500 << 10)) {
			rateScope = ">0.5MB/s, <=1MB/s";
		} else if (transferRate > (100 << 10)) {
			rateScope = ">0.1MB/s, <=0.5MB/s";
		}
		
		Logger.i(TAG, "Transfer rate:" + transferRate + ", scope:" + rateScope);
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("transfer_rate", rateScope);
			
			Analytics.getInstance().report(context, "TransferRate", map);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Turns one connect time and four ratios into range labels and sends all five together as
	 * SlowTransferDetails1. Each chain is checked from the smallest bound up, and its default
	 * label covers everything at or above the last bound.
	 */
	static void reportTransferDetails(Context context,
			long connectTime, 
			float connectRatio,
			float readRatio,
			float writeRatio,
			float uiRatio) {
		Logger.i(TAG, "Analytics transfer details1!");
		
		String connectTimeScope = ">10s";
		// connectTime is read as milliseconds and turned into seconds. For example, 1200 gives 1.2
		// s, which falls in ">=1s, <1.5s". Times of 10 s or more keep ">10s".
		float time = connectTime * 1.0f / 1000;
		if (time < 0.1) {
			connectTimeScope = "<0.1s";
		} else if (time < 0.3) {
			connectTimeScope = ">=0.1s, <0.3";
		} else if (time < 0.5) {
			connectTimeScope = ">=0.3s, <0.5";
		} else if (time < 0.7) {
			connectTimeScope = ">=0.5s, <0.7";
		} else if (time < 1.0) {
			connectTimeScope = ">=0.7s, <1s";
		} else if (time < 1.5) {
			connectTimeScope = ">=1s, <1.5s";
		} else if (time < 2.0) {
			connectTimeScope = ">=1.5s, <2s";
		} else if (time < 2.5) {
			connectTimeScope = ">=2s, <2.5s";
		} else if (time < 3.0) {
			connectTimeScope = ">=2.5s, <3s";
		} else if (time < 5.0) {
			connectTimeScope = ">=3s, <5s";
		} else if (time < 7.0) {
			connectTimeScope = ">=5s, <7s";
		} else if (time < 10.0) {
			connectTimeScope = ">=7s, <10s";
		}
		Logger.i(TAG, "connect time:" + connectTime + ", scope:" + connectTimeScope);
		
		String connectRatioScope = ">=50%";
		// The ratios are compared as fractions of 1, not percentages. The float is widened to
		// double for each comparison. For example, 0.065 gives ">=5%, <7%", and 0.6 stays at the
		// ">=50%" default.
		if (connectRatio < 0.01) {
			connectRatioScope = "<1%";
		} else if (connectRatio < 0.02) {
			connectRatioScope = ">=1%, <2%";
		} else if (connectRatio < 0.03) {
			connectRatioScope = ">=2%, <3%";
		} else if (connectRatio < 0.04) {
			connectRatioScope = ">=3%, <4%";
		} else if (connectRatio < 0.05) {
			connectRatioScope = ">=4%, <5%";
		} else if (connectRatio < 0.07) {
			connectRatioScope = ">=5%, <7%";
		} else if (connectRatio < 0.1) {
			connectRatioScope = ">=7%, <10%";
		} else if (connectRatio < 0.15) {
			connectRatioScope = ">=10%, <15%";
		} else if (connectRatio < 0.2) {
			connectRatioScope = ">=15%, <20%";
		} else if (connectRatio < 0.25) {
			connectRatioScope = ">=20%, <25%";
		} else if (connectRatio < 0.3) {
			connectRatioScope = ">=25%, <30%";
		} else if (connectRatio < 0.4) {
			connectRatioScope = ">=30%, <40%";
		} else if (connectRatio < 0.5) {
			connectRatioScope = ">=40%, <50%";
		}
		Logger.i(TAG, "connect ratio:" + connectRatio + ", scope:" + connectRatioScope);
		
		// Read ratio uses its own finer ladder that runs up to 90%. For example, 0.35 gives
		// ">=30%, <40%", and anything from 0.9 upward is ">=90%".
		String readRatioScope = ">=90%";
		if (readRatio < 0.01) {
			readRatioScope = "<1%";
		} else if (readRatio < 0.03) {
			readRatioScope = ">=1%, <3%";
		} else if (readRatio < 0.05) {
			readRatioScope = ">=3%, <5%";
		} else if (readRatio < 0.07) {
			readRatioScope = ">=5%, <7%";
		} else if (readRatio < 0.1) {
			readRatioScope = ">=7%, <10%";
		} else if (readRatio < 0.12) {
			readRatioScope = ">=10%, <12%";
		} else if (readRatio < 0.15) {
			readRatioScope = ">=12%, <15%";
		} else if (readRatio < 0.2) {
			readRatioScope = ">=15%, <20%";
		} else if (readRatio < 0.3) {
			readRatioScope = ">=20%, <30%";
		} else if (readRatio < 0.4) {
			readRatioScope = ">=30%, <40%";
		} else if (readRatio < 0.5) {
			readRatioScope = ">=40%, <50%";
		} else if (readRatio < 0.6) {
			readRatioScope = ">=50%, <60%";
		} else if (readRatio < 0.7) {
			readRatioScope = ">=60%, <70%";
		} else if (readRatio < 0.8) {
			readRatioScope = ">=70%, <80%";
		} else if (readRatio < 0.9) {
			readRatioScope = ">=80%, <90%";
		}
		Logger.i(TAG, "read ratio:" + readRatio + ", scope:" + readRatioScope);
		
		// Write ratio shares the read steps up to 50% and then stops. For example, 0.45 gives
		// ">=40%, <50%", and 0.7 gives ">=50%".
		String writeRatioScope = ">=50%";
		if (writeRatio < 0.01) {
			writeRatioScope = "<1%";
		} else if (writeRatio < 0.03) {
			writeRatioScope = ">=1%, <3%";
		} else if (writeRatio < 0.05) {
			writeRatioScope = ">=3%, <5%";
		} else if (writeRatio < 0.07) {
			writeRatioScope = ">=5%, <7%";
		} else if (writeRatio < 0.1) {
			writeRatioScope = ">=7%, <10%";
		} else if (writeRatio < 0.12) {
			writeRatioScope = ">=10%, <12%";
		} else if (writeRatio < 0.15) {
			writeRatioScope = ">=12%, <15%";
		} else if (writeRatio < 0.2) {
			writeRatioScope = ">=15%, <20%";
		} else if (writeRatio < 0.3) {
			writeRatioScope = ">=20%, <30%";
		} else if (writeRatio < 0.4) {
			writeRatioScope = ">=30%, <40%";
		} else if (writeRatio < 0.5) {
			writeRatioScope = ">=40%, <50%";
		}
		Logger.i(TAG, "write ratio:" + writeRatio + ", scope:" + writeRatioScope);
		
		// UI ratio has only five ranges below 10%. For example, 0.08 gives ">=7%, <10%", and
		// anything from 0.1 up is ">=10%".
		String uiRatioScope = ">=10%";
		if (uiRatio < 0.01) {
			uiRatioScope = "<1%";
		} else if (uiRatio < 0.03) {
			uiRatioScope = ">=1%, <3%";
		} else if (uiRatio < 0.05) {
			uiRatioScope = ">=3%, <5%";
		} else if (uiRatio < 0.07) {
			uiRatioScope = ">=5%, <7%";
		} else if (uiRatio < 0.1) {
			uiRatioScope = ">=7%, <10%";
		}
		Logger.i(TAG, "ui ratio:" + uiRatio + ", scope:" + uiRatioScope);
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("connect_time", connectTimeScope);
			map.put("connect_ratio", connectRatioScope);
			map.put("read_ratio", readRatioScope);
			map.put("write_ratio", writeRatioScope);
			map.put("ui_ratio", uiRatioScope);
			
			Analytics.getInstance().report(context, "SlowTransferDetails1", map);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the average rate, file size, connect type and elapsed time as range labels in one
	 * SlowTransferCondition event. connectType.toString() runs inside the try, so a null type
	 * drops the event silently.
	 */
	static void reportTransferCondition(Context context, 
			long transferRate,
			long fileSize,
			ConnectType connectType,
			long endTime) {
		Logger.i(TAG, "Analytics transfer condition!");
		Logger.i(TAG, "connect type:" + connectType);
		
		String []rateLabels = {
				"<50KB/s",
				">=50KB/s, <100KB/s", 
				">=100KB/s, <150KB/s", 
				">=150KB/s, <200KB/s", 
				">=200KB/s, <250KB/s", 
				">=250KB/s, <300KB/s", 
				">=300KB/s, <350KB/s", 
				">=350KB/s, <400KB/s", 
				">=400KB/s, <450KB/s", 
				">=450KB/s, <500KB/s", 
				">=500KB/s, <550KB/s", 
				">=550KB/s, <600KB/s", 
				">=600KB/s, <650KB/s", 
				">=650KB/s, <700KB/s", 
				">=700KB/s, <750KB/s", 
				">=750KB/s, <800KB/s", 
				">=800KB/s, <850KB/s", 
				">=850KB/s, <900KB/s", 
				">=900KB/s, <950KB/s",
				">=950KB/s"
		};
		
		// Long integer division by 51200 puts the rate into 50KB/s ranges. For example, 120000
		// gives 2, which is ">=100KB/s, <150KB/s". Anything at or above 19 × 51200 is clamped to
		// ">=950KB/s".
		int rateIndex = (int) (transferRate / (50 * 1024));
		
		if (rateIndex >= rateLabels.length) {
			rateIndex = rateLabels.length - 1;
		}
		
		String rateScope = rateLabels[rateIndex];
		
		Logger.i(TAG, "rate:" + transferRate + ", scope:" + rateScope);
		
		// fileSize is in bytes and the ranges are binary kilobytes and megabytes. For example,
		// 3500000 is at least 3 << 20 (3145728) and below 4 << 20 (4194304), so it gets ">=3M,
		// <4M". Sizes of 700 << 20 or more keep ">=700M", and zero or negative sizes get "<10K".
		String sizeScope = ">=700M";
		
		if (fileSize < (10 << 10)) {
			sizeScope = "<10K";
		} else if (fileSize < (50 << 10)) {
			sizeScope = ">=10K, <50K";
		} else if (fileSize < (100 << 10)) {
			sizeScope = ">=50K, <100K";
		} else if (fileSize < (150 << 10)) {
			sizeScope = ">=100K, <150K";
		} else if (fileSize < (200 << 10)) {
			sizeScope = ">=150K, <200K";
		} else if (fileSize < (250 << 10)) {
			sizeScope = ">=200K, <250K";
		} else if (fileSize < (300 << 10)) {
			sizeScope = ">=250K, <300K";
		} else if (fileSize < (350 << 10)) {
			sizeScope = ">=300K, <350K";
		} else if (fileSize < (400 << 10)) {
			sizeScope = ">=350K, <400K";
		} else if (fileSize < (450 << 10)) {
			sizeScope = ">=400K, <450K";
		} else if (fileSize < (500 << 10)) {
			sizeScope = ">=450K, <500K";
		} else if (fileSize < (600 << 10)) {
			sizeScope = ">=500K, <600K";
		} else if (fileSize < (700 << 10)) {
			sizeScope = ">=600K, <700K";
		} else if (fileSize < (800 << 10)) {
			sizeScope = ">=700K, <800K";
		} else if (fileSize < (900 << 10)) {
			sizeScope = ">=800K, <900K";
		} else if (fileSize < (1 << 20)) {
			sizeScope = ">=900K, <1M";
		} else if (fileSize < (2 << 20)) {
			sizeScope = ">=1M, <2M";
		} else if (fileSize < (3 << 20)) {
			sizeScope = ">=2M, <3M";
		} else if (fileSize < (4 << 20)) {
			sizeScope = ">=3M, <4M";
		} else if (fileSize < (5 << 20)) {
			sizeScope = ">=4M, <5M";
		} else if (fileSize < (7 << 20)) {
			sizeScope = ">=5M, <7M";
		} else if (fileSize < (10 << 20)) {
			sizeScope = ">=7M, <10M";
		} else if (fileSize < (30 << 20)) {
			sizeScope = ">=10M, <30M";
		} else if (fileSize < (50 << 20)) {
			sizeScope = ">=30M, <50M";
		} else if (fileSize < (70 << 20)) {
			sizeScope = ">=50M, <70M";
		} else if (fileSize < (100 << 20)) {
			sizeScope = ">=70M, <100M";
		} else if (fileSize < (200 << 20)) {
			sizeScope = ">=100M, <200M";
		} else if (fileSize < (300 << 20)) {
			sizeScope = ">=200M, <300M";
		} else if (fileSize < (400 << 20)) {
			sizeScope = ">=300M, <400M";
		} else if (fileSize < (500 << 20)) {
			sizeScope = ">=400M, <500M";
		} else if (fileSize < (600 << 20)) {
			sizeScope = ">=500M, <600M";
		} else if (fileSize < (700 << 20)) {
			sizeScope = ">=600M, <700M";
		}
		
		Logger.i(TAG, "filesize:" + fileSize + ", scope:" + sizeScope);

		String []completedTimeLabels = {
				"<3s",
				">=3s, <5s",
				">=5s, <10s",
				">=10s, <15s",
				">=15s, <20s",
				">=20s, <25s",
				">=25s, <30s",
				">=30s, <35s",
				">=35s, <40s",
				">=40s, <45s",
				">=45s, <50s",
				">=50s, <55s",
				">55s, <60s",
				">1m, <1.5m",
				">=1.5m, <2m",
				">=2m, <2.5m",
				">=2.5m, <3m",
				">=3m, <3.5m",
				">=3.5, <4m",
				">=4m, <4.5m",
				">=4.5m, <5m",
				">=5m, <6m",
				">=6m, <7m",
				">=7m, <8m",
				">=8m, <9m",
				">=9m, <10m",
				">=10m"
		};
		
		// The index starts at the last label, ">=10m", which stays in place for 600 s or more.
		int completedTimeIndex = completedTimeLabels.length - 1;
		
		// endTime is read as milliseconds of elapsed time and turned into seconds before
		// bucketing.
		float completedTime = endTime * 1.0f / 1000;
		
		// 5s buckets up to one minute, 30s buckets up to five minutes, then one-minute buckets
		if (completedTime < 3) {
			completedTimeIndex = 0;
		} else if (completedTime < 60) {
			completedTimeIndex = 1 + (int)(completedTime / 5);
		} else if (completedTime < 300) {
			completedTimeIndex = 13 + (int)((completedTime - 60) / 30);
		} else if (completedTime < 600) {
			completedTimeIndex = 21 + (int)((completedTime - 300) / 60);
		}
		
		String completedTimeScope = completedTimeLabels[completedTimeIndex];
		
		Logger.i(TAG, "completed time:" + completedTime + ", scope:" + completedTimeScope);
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("transfer_rate", rateScope);
			map.put("filesize", sizeScope);
			map.put("connection_method", connectType.toString());
			map.put("completed_time", completedTimeScope);
			
			Analytics.getInstance().report(context, "SlowTransferCondition", map);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends one event per sent item, and the event name depends on collection flag and content
	 * type. Hidden items send nothing. Nothing here is wrapped in a try, so any exception from the
	 * item getters, the casts or Analytics reaches the caller.
	 */
	static void reportSentItem(Context context, TransferItem item) {
		if (item.isHidden()) {
			return;
		}
		
		// A collection is reported with its item count and total size. Collections of content
		// types other than photo, music, video or file build the map but send nothing.
		if (item.getItemType() == ItemType.COLLECTION) {
			CollectionItem collection = item.getCollectionItem();
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", collection.getName());
			map.put("itemcount", String.valueOf(collection.getItemCount()));
			// Appending "" turns a null path into the text "null" instead of a null map value.
			map.put("filepath", collection.getFilePath() + "");
			map.put("filesize", String.valueOf(collection.getFileSize()));
			
			ContentType contentType = collection.getContentType();
			if (contentType == ContentType.PHOTO) {
				Analytics.getInstance().report(context, "SentPhotoAlbum", map);
			} else if (contentType == ContentType.MUSIC) {
				Analytics.getInstance().report(context, "SentMusicAlbum", map);
			} else if (contentType == ContentType.VIDEO) {
				Analytics.getInstance().report(context, "SentVideoAlbum", map);
			} else if (contentType == ContentType.FILE) {
				Analytics.getInstance().report(context, "SentFolder", map);
			}
		} else {
			ContentType contentType = item.getItem().getContentType();
			
			Map<String, String> map = new HashMap<String, String>();
			
			// Each branch casts getItem() to the class that matches the content type. An item
			// whose class does not match its type would throw ClassCastException here. Content
			// types with no branch send no event.
			if (contentType == ContentType.APP) {
				AppContent app = (AppContent) item.getItem();
				String packageName = app.getPackageName();
				String version = app.getVersion();
				map.put("packagename", packageName);
				map.put("version", version);
				map.put("filesize", String.valueOf(app.getFileSize()));
				// The app entry carries the value FileHashUtil.md5 returns for the package file
				// path, along with the package name and version.
				map.put("filemd5", FileHashUtil.md5(app.getFilePath()));
				Analytics.getInstance().report(context, "SentApp", map);
			} else if (contentType == ContentType.PHOTO) {
				PhotoFileItem photo = (PhotoFileItem) item.getItem();
				
				map.put("name", photo.getName());
				// isCamera is true when the photo path starts with the public DCIM directory path.
				map.put("isCamera", String.valueOf(isInCameraDir(photo.getFilePath())));
				map.put("orientation", String.valueOf(photo.getOrientation()));
				map.put("filepath", photo.getFilePath());
				map.put("filesize", String.valueOf(photo.getFileSize()));
				Analytics.getInstance().report(context, "SentPhoto", map);
			} else if (contentType == ContentType.MUSIC) {
				MusicItem music = (MusicItem) item.getItem();
				
				map.put("name", music.getName());
				map.put("artist", music.getArtist());
				map.put("album", music.getAlbum());
				map.put("filepath", music.getFilePath());
				map.put("filesize", String.valueOf(music.getFileSize()));
				Analytics.getInstance().report(context, "SentMusic", map);
			} else if (contentType == ContentType.VIDEO) {
				VideoItem video = (VideoItem) item.getItem();
				
				map.put("name", video.getName());
				map.put("isCamera", String.valueOf(isInCameraDir(video.getFilePath())));
				map.put("duration", String.valueOf(video.getDuration()));
				map.put("filepath", video.getFilePath());
				map.put("filesize", String.valueOf(video.getFileSize()));
				Analytics.getInstance().report(context, "SentVideo", map);
			} else if (contentType == ContentType.FILE) {
				FileItem file = (FileItem) item.getItem();
				
				map.put("name", file.getName());
				
				String filename = file.getFileName();
				// The extension is taken from the last dot and includes the dot. For example,
				// "song.mp3" gives ".mp3" and "a.tar.gz" gives ".gz". A name with no dot gives "".
				int pos = filename.lastIndexOf(".");
				String ext = "";
				if (pos != -1) {
					ext = file.getFileName().substring(pos);
				}
				map.put("ext", ext);
				map.put("filepath", file.getFilePath());
				map.put("filesize", String.valueOf(file.getFileSize()));
				Analytics.getInstance().report(context, "SentFile", map);
			}
		}
	}
	
	/**
	 * Sends a UserDisconnect event, marked "abnormal" or "normal", with the peer text and the
	 * failed-send count. It then logs the same values. There is no try, so a failing report skips
	 * the log and reaches the caller.
	 */
	static void reportUserDisconnect(Context context, 
			boolean isAbnormal,
			String peerDeviceInfo,
			int errorCount) {
		Map<String, String> map = new HashMap<String, String>();
		
		String offlinetype = isAbnormal ? "abnormal" : "normal";
		map.put("offline_type", offlinetype);
		map.put("peer_device", peerDeviceInfo);
		map.put("send_failed_cnt", errorCount + "");
		
		Analytics.getInstance().report(context, "UserDisconnect", map);
		Logger.i(TAG, "CollectionDisconnected OfflineType:" + offlinetype 
				+ "; Failed count:" + errorCount 
				+ "; Device info:" + peerDeviceInfo);
	}
	
	/**
	 * A null error sends nothing. Otherwise it sends SendError or ReceivedError depending on
	 * isSend, and the error key is the type.
	 */
	static void reportTransferError(Context context, 
			boolean isSend,
			String device,
			TransferError error) {
		if (error == null) {
			return;
		}
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("peer_device", device);
			map.put("error_type", error.getErrorKey());
			// error_message is added only when the extra text is neither null nor empty, so the
			// map has two or three entries.
			if (!TextUtils.isEmpty(error.getExtra())) {
				map.put("error_message", error.getExtra());
			}
			
			String eventName = isSend ? 
					"SendError" : "ReceivedError";
			Analytics.getInstance().report(context, eventName, map);
			
			Logger.i(TAG, "Transfer error event:" + eventName + " ,device:" + device + " ,error_type:" + error.getErrorKey());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends SendResult or ReceivedResult with "success" or "failed". Any exception is dropped.
	 */
	static void reportTransferResult(Context context, 
			boolean isSend,
			boolean isSuccess) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("transfer_result", isSuccess ? "success" : "failed");
			
			String eventName = isSend ? 
					"SendResult" : "ReceivedResult";
			Analytics.getInstance().report(context, eventName, map);
			
			Logger.i(TAG, "Transfer result:" + isSuccess + ", event:" + eventName);
		} catch (Exception e) {
		}
	}
	
	/**
	 * This is a plain string prefix test against the DCIM public directory path, turned into text
	 * by concatenating it with "". It does not check that a path separator follows the prefix.
	 */
	private static boolean isInCameraDir(String filepath) {
		return filepath.startsWith(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM) + "");
	}
	
	/**
	 * Works like the sent-item reporter with "Received" event names. The app branch also adds the
	 * installed-version status. The photo and video branches leave out isCamera.
	 */
	static void reportReceivedItem(Context context, TransferItem item) {

		if (item.isHidden()) {
			return;
		}
		
		if (item.getItemType() == ItemType.COLLECTION) {
			CollectionItem collection = item.getCollectionItem();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", collection.getName());
			map.put("itemcount", String.valueOf(collection.getItemCount()));
			map.put("filepath", collection.getFilePath() + "");
			map.put("filesize", String.valueOf(collection.getFileSize()));
			
			// The collection is fetched a second time here. The result is the same object used to
			// fill the map above.
			ContentType contentType = item.getCollectionItem().getContentType();
			if (contentType == ContentType.PHOTO) {
				Analytics.getInstance().report(context, "ReceivedPhotoAlbum", map);
			} else if (contentType == ContentType.MUSIC) {
				Analytics.getInstance().report(context, "ReceivedMusicAlbum", map);
			} else if (contentType == ContentType.VIDEO) {
				Analytics.getInstance().report(context, "ReceivedVideoAlbum", map);
			} else if (contentType == ContentType.FILE) {
				Analytics.getInstance().report(context, "ReceivedFolder", map);
			}
		} else {
			ContentType contentType = item.getItem().getContentType();
			
			Map<String, String> map = new HashMap<String, String>();
			
			if (contentType == ContentType.APP) {
				AppContent app = (AppContent) item.getItem();
				// getVersionStatus asks the package manager about the received package on this
				// device. "none" means the package is not installed here.
				String status = getVersionStatus(context, app);
				String packageName = app.getPackageName();
				String version = app.getVersion();
				map.put("packagename", packageName);
				map.put("version", version);
				map.put("status", status);
				map.put("filesize", String.valueOf(app.getFileSize()));
				map.put("filemd5", FileHashUtil.md5(app.getFilePath()));
				Analytics.getInstance().report(context, "ReceivedApp", map);
			} else if (contentType == ContentType.PHOTO) {
				PhotoFileItem photo = (PhotoFileItem) item.getItem();
				map.put("name", photo.getName());
				map.put("orientation", String.valueOf(photo.getOrientation()));
				map.put("filepath", photo.getFilePath());
				map.put("filesize", String.valueOf(photo.getFileSize()));
				Analytics.getInstance().report(context, "ReceivedPhoto", map);
			} else if (contentType == ContentType.MUSIC) {
				MusicItem music = (MusicItem) item.getItem();
				map.put("name", music.getName());
				map.put("artist", music.getArtist());
				map.put("album", music.getAlbum());
				map.put("filepath", music.getFilePath());
				map.put("filesize", String.valueOf(music.getFileSize()));
				Analytics.getInstance().report(context, "ReceivedMusic", map);
			} else if (contentType == ContentType.VIDEO) {
				VideoItem video = (VideoItem) item.getItem();
				map.put("name", video.getName());
				map.put("duration", String.valueOf(video.getDuration()));
				map.put("filepath", video.getFilePath());
				map.put("filesize", String.valueOf(video.getFileSize()));
				Analytics.getInstance().report(context, "ReceivedVideo", map);
			} else if (contentType == ContentType.FILE) {
				FileItem file = (FileItem) item.getItem();
				map.put("name", file.getName());
				String filename = file.getFileName();
				int pos = filename.lastIndexOf(".");
				String ext = "";
				if (pos != -1) {
					ext = file.getFileName().substring(pos);
				}
				map.put("ext", ext);
				map.put("filepath", file.getFilePath());
				map.put("filesize", String.valueOf(file.getFileSize()));
				Analytics.getInstance().report(context, "ReceivedFile", map);
			}
		}
	
	}

	/**
	 * Does nothing when Analytics.enabled is false. Otherwise it counts the non-hidden items per
	 * content type and adds up their sizes. It then sends four events: the per-type counts, this
	 * device's name, the raw item count and a formatted total size.
	 */
	static void reportReceiveSummary(Context context, Collection items) {
		if (!Analytics.enabled) {
			return;
		}

		Map<ContentType, Integer> typeCountMap = new HashMap<ContentType, Integer>();
		
		long totalSize = 0;
		
		// The collection is raw, so each element is cast to TransferItem. A non-TransferItem
		// element would throw ClassCastException.
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			TransferItem item = (TransferItem) iterator.next();
			
			if (item.isHidden()) {
				continue;
			}
			
			// A collection adds its itemCount to its content type's tally, and a single item adds
			// 1. For example, two photos plus one music album of 5 tracks give PHOTO=2 and
			// MUSIC=5.
			if (item.getItemType() == ItemType.COLLECTION) {
				totalSize += item.getCollectionItem().getFileSize();
				ContentType contentType = item.getCollectionItem().getContentType();
				Integer count = typeCountMap.get(contentType);
				Integer addCount = item.getCollectionItem().getItemCount();
				typeCountMap.put(contentType, count == null ? addCount : count + addCount);
			} else {
				totalSize += item.getItem().getFileSize();
				ContentType contentType = item.getItem().getContentType();
				Integer count = typeCountMap.get(contentType);
				typeCountMap.put(contentType, count == null ? 1 : count + 1);
			}
		}
		
		// If every item is hidden, or the input is empty, the tally map stays empty and none of
		// the four events is sent.
		if (typeCountMap.isEmpty()) {
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		Set<Map.Entry<ContentType, Integer>> set = typeCountMap.entrySet();
		// Each key in the event map is the content type's toString, and each value is its count as
		// text.
		for (Map.Entry<ContentType, Integer> entry : set) {
			ContentType contentType = entry.getKey();
			int count = typeCountMap.get(contentType);
			map.put(contentType.toString(), String.valueOf(count));
		}
		Analytics.getInstance().report(context, "ReceiveFileTypeCount", map);
		
		String deviceName = DeviceUtil.getDeviceName();
		Analytics.getInstance().report(context, "Receiver", deviceName);
		
		// items.size() counts every element, including hidden ones, and counts each collection as
		// one. So this number can differ from the sum of the per-type counts.
		Analytics.getInstance().report(context, "ReceiveFileCount", String.valueOf(items.size()));
		
		// Analytics.formatSize turns the summed byte total into the text that is sent as
		// ReceiveFileSize.
		String sizeScope = Analytics.formatSize(totalSize);
		Analytics.getInstance().report(context, "ReceiveFileSize", sizeScope);
	}

	/**
	 * Uses the same per-type tally as the receive summary, but sends only the SendFileTypeCount
	 * event and does not add up sizes. It also does nothing when Analytics.enabled is false or
	 * when no non-hidden item remains.
	 */
	static void reportSendSummary(Context context, List sendItems) {
		if (!Analytics.enabled) {
			return;
		}

		Map<ContentType, Integer> typeCountMap = new HashMap<ContentType, Integer>();
		
		// The raw List is iterated through an unchecked Iterator<TransferItem>. An element of any
		// other class throws ClassCastException when it is assigned to item.
		for (Iterator<TransferItem> iterator = sendItems.iterator(); iterator.hasNext();) {
			TransferItem item = iterator.next();
			
			if (item.isHidden()) {
				continue;
			}
			
			if (item.getItemType() == ItemType.COLLECTION) {
				ContentType contentType = item.getCollectionItem().getContentType();
				Integer count = typeCountMap.get(contentType);
				Integer addCount = item.getCollectionItem().getItemCount();
				typeCountMap.put(contentType, count == null ? addCount : count + addCount);
			} else {
				ContentType contentType = item.getItem().getContentType();
				Integer count = typeCountMap.get(contentType);
				typeCountMap.put(contentType, count == null ? 1 : count + 1);
			}
		}
		
		if (typeCountMap.isEmpty()) {
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		Set<Map.Entry<ContentType, Integer>> set = typeCountMap.entrySet();
		for (Map.Entry<ContentType, Integer> entry : set) {
			ContentType contentType = entry.getKey();
			int count = typeCountMap.get(contentType);
			map.put(contentType.toString(), String.valueOf(count));
		}
		Analytics.getInstance().report(context, "SendFileTypeCount", map);
	}
}
