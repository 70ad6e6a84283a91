/*
 * Stores and reads app records in one SQLite table named application, keyed by package name and
 * version code, and in some queries also by catTypeId. Plain app rows are written from Application
 * objects and detail rows from AppDetail5 objects into that same table. A detail's recommended
 * apps are flattened to a "package,version;package,version" string and its screenshots to a
 * comma-separated string. Reading a detail reverses both: each recommend pair is looked up again
 * with getApp, so the recommended apps must have rows of their own, which insertAppDetail and
 * insertOrUpdateAppDetail write. The insertOrUpdate methods choose insert or update by first
 * probing with getApp, and every method works on the caller's open SQLiteDatabase without opening,
 * closing or starting a transaction on it.
 */
package com.lenovo.leos.appstore.datacenter.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.db.dao.IApplicationDao;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.datacenter.db.entity.AppGrade5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationDaoImpl implements IApplicationDao, ApplicationColums {

	/**
	 * Log tag used by every catch block in this class.
	 */
	private static final String tag = "ApplicationDaoImpl";

	/**
	 * One fixed log message for every caught error; the logged exception carries the details.
	 */
	private static final String msg = "unknow error";

	/**
	 * Shared by plain app rows and detail rows; all queries and writes here go to this one table.
	 */
	public static final String TABLE_NAME = "application";
	
	/**
	 * Deletes every row with the app's package name and version code, whatever its catTypeId, so
	 * list and detail rows for that version go together. The row count from db.delete is dropped
	 * and 0 is returned in all cases.
	 */
	@Override
	public int deleteApp( Application app, SQLiteDatabase db){
		db.delete(TABLE_NAME, " packageName = ? and versioncode = ?", new String[]{app.getPackageName(),app.getVersioncode()});
		return 0;
	}
	
	/*
	 * 列表变换成字符串， 如{app1,app2}--->"包名1,版本号1;包名2,版本号2"
	 */
	private String appListToString(List<Application> appList){
		// The empty result marks the first entry, so that entry gets no leading separator.
		// Example: apps com.a/3 and com.b/7 give "com.a,3;com.b,7"; a null or empty list gives "".
		String result ="";
		if(appList!=null){
			for(Application app : appList){
				// Each entry always contains a comma, so result is never empty again after the
				// first entry and this test only skips the ";" for that first one.
				if("".equals(result)){
					result =app.getPackageName()+","+app.getVersioncode();
				}else{
					result+=";"+app.getPackageName()+","+app.getVersioncode();
				}
			}
		}
		return result;
	}
	
	/*
	 * 字符串转换成数组， 如"1,2"--->{"1","2"}
	 */
	private List<String> snapListStringToList(String apps)
	{
		List<String> list = new ArrayList<String>();
		// Null or blank input returns the empty ArrayList made above, so callers never get null.
		if(apps!=null && !"".equals(apps.trim())){
			String[] soundsArray = apps.split(",");
			// Arrays.asList returns a fixed-size list backed by the array, so a non-empty result
			// cannot be added to or removed from. Example: "a.png,b.png" gives ["a.png", "b.png"].
			list = Arrays.asList(soundsArray);
		}
		return list;
	}
	/*
	 * 数组转换成字符串,{"1","2"}--->"1,2"
	 */
	private String snapListToString(List<String> imgList)
	{
		// Emptiness of result marks the first item. An empty first item leaves result empty, so
		// the next item is joined without a leading comma: {"", "b"} gives "b", and {"a", "b"}
		// gives "a,b".
		String result ="";
		if(imgList!=null){
			for(String imgPar : imgList){
				if("".equals(result)){
					result =imgPar;
				}else{
					result+=","+imgPar;
				}
			}
		}
		return result;
	}
	
	
	/*
	 * 字符串转换成数组， 如"包名1,版本号1;包名2,版本号2"--->{Application1,Application2}
	 */
	private List<Application> stringToAppList(String apps,SQLiteDatabase db)
	{
		// Null or blank input gives an empty list; otherwise there is one entry per non-empty ";"
		// segment.
		List<Application> list = new ArrayList<Application>();
		if(apps!=null && !"".equals(apps.trim())){
			// String.split drops trailing empty segments; empty segments in the middle, as in
			// "com.a,3;;com.b,7", are skipped by the check below.
			String[] soundsArray = apps.split(";");
			for(int i=0;i<soundsArray.length;i++){
				String sour = soundsArray[i];
				if(!"".equals(sour)){
					// Index 0 is the package name and index 1 the version code. A segment without
					// a comma throws ArrayIndexOutOfBoundsException, which reaches the catch in
					// getAppDetail.
					String[] appIdSource=sour.split(",");
					// Each pair costs one query on the same db. getApp returns null when no row
					// matches and that null is added as it is, so the list length equals the count
					// of non-empty segments.
					list.add(getApp(appIdSource[0], appIdSource[1], db));
				}
			}
		}
		return list;
	}
	
	
	/**
	 * Reads the first row matching all three keys and maps it onto a new Application; extra
	 * matches are ignored. The three key fields come from the arguments, not from the row. Returns
	 * null when nothing matches or the query fails; an exception thrown while reading columns is
	 * logged and leaves a partly filled Application to be returned.
	 */
	@Override
	public Application getApp(String packageName, String versioncode,String catTypeId,
			SQLiteDatabase db) 
	{
		Cursor cursor = null;
		Application app = null;
		try {
			cursor = db.rawQuery("SELECT *  FROM " + TABLE_NAME
					+ " where packageName = ? and versioncode = ? and catTypeId = ? ", new String[] {
					packageName, versioncode, catTypeId });
			// moveToFirst is false on an empty result, which leaves app null.
			if (cursor.moveToFirst()) {
				app = new Application();
				app.setPackageName(packageName);
				app.setVersioncode(versioncode);
				app.setCatTypeId(catTypeId);

				// These columns are read without checking getColumnIndex, so the table must
				// contain them for the read to succeed.
				String averageStar = cursor.getString(cursor
						.getColumnIndex("averageStar"));
				String developerId = cursor.getString(cursor
						.getColumnIndex("developerId"));
				String developerName = cursor.getString(cursor
						.getColumnIndex("developerName"));
				String discount = cursor.getString(cursor
						.getColumnIndex("discount"));
				String fState = cursor.getString(cursor
						.getColumnIndex("fState"));
				String hState = cursor.getString(cursor
						.getColumnIndex("hState"));
				String iconAddr = cursor.getString(cursor
						.getColumnIndex("iconAddr"));
				String ispay = cursor.getString(cursor
						.getColumnIndex("ispay"));
				String lState = cursor.getString(cursor
						.getColumnIndex("lState"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				String price = cursor.getString(cursor
						.getColumnIndex("price"));
				String publishDate = cursor.getString(cursor
						.getColumnIndex("publishDate"));
				String size = cursor.getString(cursor
						.getColumnIndex("size"));
				String vState = cursor.getString(cursor
						.getColumnIndex("vState"));
				String version = cursor.getString(cursor
						.getColumnIndex("version"));
				
				String apptype = cursor.getString(cursor
						.getColumnIndex("apptype"));
				String downloadCount =cursor.getString(cursor
						.getColumnIndex("downloadCount"));
				// The optional columns are read only when getColumnIndex finds them (it returns -1
				// otherwise), so a table without them yields "" instead of failing. A present
				// column holding SQL NULL still gives null.
				String description="";
				if(cursor.getColumnIndex("description")>=0){
					description = cursor.getString(cursor
							.getColumnIndex("description"));
				}
				String chinesize="";
				if(cursor.getColumnIndex("chinesize")>=0){
					chinesize = cursor.getString(cursor
							.getColumnIndex("chinesize"));
				}
				String noAd="";
				if(cursor.getColumnIndex("noAd")>=0){
					noAd = cursor.getString(cursor
							.getColumnIndex("noAd"));
				}
				// The hasActivity, hasGameCard, hasStrategry and hasBoon columns are not read
				// here; of the readers in this class only getAppList fills them.
				app.setDownloadCount(downloadCount);
				app.setAverageStar(averageStar);
				app.setApptype(apptype);
				app.setDeveloperId(developerId);
				app.setDeveloperName(developerName);
				app.setDiscount(discount);
				app.setfState(fState);
				app.sethState(hState);
				app.setIconAddr(iconAddr);
				app.setIspay(ispay);
				app.setlState(lState);
				app.setName(name);
				app.setPrice(price);
				app.setPublishDate(publishDate);
				app.setSize(size);
				app.setvState(vState);
				app.setVersion(version);
				app.setApptype(apptype);
				app.setDescription(description);
				app.setChinesize(chinesize);
				app.setNoAd(noAd);
			}
		} catch (Exception e) {
			Log.e(tag, msg, e);
		} finally {
			// Closing in finally releases the cursor on the success and the failure path; cursor
			// is still null if rawQuery itself threw.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return app;
	}
	
	/**
	 * Matches on package name and version code only, so when several rows differ only in catTypeId
	 * the first one SQLite returns wins. Serves as the existence probe for insertOrUpdateAppDetail
	 * and insertOrUpdateRecommentApp, and rebuilds recommended apps in stringToAppList.
	 */
	@Override
	public Application getApp(String packageName, String versioncode,
			SQLiteDatabase db) {
		Cursor cursor = null;
		Application app = null;
		try {
			cursor = db.rawQuery("SELECT *  FROM " + TABLE_NAME
					+ " where packageName = ? and versioncode = ?  ", new String[] {
					packageName, versioncode });
			if (cursor.moveToFirst()) {
				app = new Application();
				app.setPackageName(packageName);
				app.setVersioncode(versioncode);

				String averageStar = cursor.getString(cursor
						.getColumnIndex("averageStar"));
				String developerId = cursor.getString(cursor
						.getColumnIndex("developerId"));
				String developerName = cursor.getString(cursor
						.getColumnIndex("developerName"));
				String discount = cursor.getString(cursor
						.getColumnIndex("discount"));
				String fState = cursor.getString(cursor
						.getColumnIndex("fState"));
				String hState = cursor.getString(cursor
						.getColumnIndex("hState"));
				String iconAddr = cursor.getString(cursor
						.getColumnIndex("iconAddr"));
				String ispay = cursor.getString(cursor
						.getColumnIndex("ispay"));
				String lState = cursor.getString(cursor
						.getColumnIndex("lState"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				String price = cursor.getString(cursor
						.getColumnIndex("price"));
				String publishDate = cursor.getString(cursor
						.getColumnIndex("publishDate"));
				String size = cursor.getString(cursor
						.getColumnIndex("size"));
				String vState = cursor.getString(cursor
						.getColumnIndex("vState"));
				String version = cursor.getString(cursor
						.getColumnIndex("version"));
				
				String apptype = cursor.getString(cursor
						.getColumnIndex("apptype"));
				// catTypeId is not part of this query, so it is taken from the row rather than
				// from an argument.
				String catTypeId = cursor.getString(cursor
						.getColumnIndex("catTypeId"));
				String downloadCount =cursor.getString(cursor
						.getColumnIndex("downloadCount"));
				String description="";
				if(cursor.getColumnIndex("description")>=0){
					description = cursor.getString(cursor
							.getColumnIndex("description"));
				}
				String chinesize="";
				if(cursor.getColumnIndex("chinesize")>=0){
					chinesize = cursor.getString(cursor
							.getColumnIndex("chinesize"));
				}
				String noAd="";
				if(cursor.getColumnIndex("noAd")>=0){
					noAd = cursor.getString(cursor
							.getColumnIndex("noAd"));
				}
				app.setDownloadCount(downloadCount);
				app.setAverageStar(averageStar);
				app.setApptype(apptype);
				app.setDeveloperId(developerId);
				app.setDeveloperName(developerName);
				app.setDiscount(discount);
				app.setfState(fState);
				app.sethState(hState);
				app.setIconAddr(iconAddr);
				app.setIspay(ispay);
				app.setlState(lState);
				app.setName(name);
				app.setPrice(price);
				app.setPublishDate(publishDate);
				app.setSize(size);
				app.setvState(vState);
				app.setVersion(version);
				app.setApptype(apptype);
				app.setCatTypeId(catTypeId);
				app.setDescription(description);
				app.setChinesize(chinesize);
				app.setNoAd(noAd);
			}
		} catch (Exception e) {
			Log.e(tag, msg, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return app;
	}

	/**
	 * Writes every Application field, including the four has flags, as a new row with no check for
	 * an existing one; insertOrUpdateApp adds that check. Null getters are stored as SQL NULL. The
	 * row id from db.insert, which is -1 on failure, is dropped and 0 is returned.
	 */
	@Override
	public int insertApp(Application app, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("averageStar", app.getAverageStar());
		values.put("developerId", app.getDeveloperId());
		values.put("developerName", app.getDeveloperName());
		values.put("discount", app.getDiscount());
		values.put("fState", app.getfState());
		values.put("hState", app.gethState());
		values.put("iconAddr", app.getIconAddr());
		values.put("ispay", app.getIspay());
		values.put("lState", app.getlState());
		values.put("name", app.getName());
		values.put("packageName", app.getPackageName());
		values.put("price", app.getPrice());
		values.put("publishDate", app.getPublishDate());
		values.put("size", app.getSize());
		values.put("vState", app.getvState());
		values.put("version", app.getVersion());
		values.put("versioncode", app.getVersioncode());
		
		values.put("apptype", app.getApptype());
		values.put("catTypeId",app.getCatTypeId());
		values.put("downloadCount",app.getDownloadCount());
		values.put("chinesize",app.getChinesize());
		values.put("noAd",app.getNoAd());
		values.put("hasActivity",app.getHasActivity());
		values.put("hasGameCard",app.getHasGameCard());
		values.put("hasStrategry",app.getHasStrategry());
		values.put("hasBoon",app.getHasBoon());
		
		values.put("description",app.getDescription());
		// The nullColumnHack argument only matters for an empty ContentValues, and values always
		// holds keys here.
		db.insert(TABLE_NAME, "", values);
		return 0;
	}
	
	/**
	 * Writes a detail row with the grade counts and both flattened lists. fState, hState, vState,
	 * apptype and catTypeId are not put, so those columns get whatever the table gives unset
	 * columns.
	 */
	@Override
	public int insertAppDetail(AppDetail5 appDetail, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("authorProNum", appDetail.getAuthorProNum());
		values.put("commentsNum", appDetail.getCommentsNum());
		values.put("description", appDetail.getDescription());
		values.put("discount", appDetail.getDiscount());
		values.put("averageStar", appDetail.getAverageStar());
		values.put("developerId", appDetail.getDeveloperId());
		values.put("developerName", appDetail.getDeveloperName());
		values.put("overflowPrice", appDetail.getOverflowPrice());
		values.put("target", appDetail.getTarget());
		values.put("smsSupport", appDetail.getSmsSupport());
		values.put("iconAddr", appDetail.getIconAddr());
		values.put("ispay", appDetail.getIspay());
		values.put("lState", appDetail.getlState());
		values.put("name", appDetail.getName());
		values.put("packageName", appDetail.getPackageName());
		values.put("price", appDetail.getPrice());
		values.put("publishDate", appDetail.getPublishDate());
		values.put("size", appDetail.getSize());
		values.put("version", appDetail.getVersion());
		values.put("versioncode", appDetail.getVersioncode());
		values.put("vcNum", appDetail.getVcNum());
		values.put("version", appDetail.getVersion());
		// A null grade leaves n1 to n5 out of the row.
		AppGrade5 appGrade =  appDetail.getAppGrade();
		if(appGrade!=null){
			values.put( "n1", appGrade.getN1());
			values.put( "n2", appGrade.getN2());
			values.put( "n3", appGrade.getN3());
			values.put( "n4", appGrade.getN4());
			values.put( "n5", appGrade.getN5());
		}
		// Both lists are stored as strings; getAppDetail splits them back with stringToAppList and
		// snapListStringToList.
		values.put( "recommendList", appListToString((appDetail.getRecommendList())));
		values.put( "snapList", snapListToString(appDetail.getSnapList()));
		// Each recommended app gets its own row before the detail row is inserted, so that
		// getAppDetail can later resolve the recommend string; insertOrUpdateRecommentApp inserts
		// only apps with no row yet.
		List<Application> recAppList = appDetail.getRecommendList();
		if(recAppList!=null){
			for (int i = 0; i < recAppList.size(); i++) {
				insertOrUpdateRecommentApp(recAppList.get(i),db);
			}
		}
		db.insert(TABLE_NAME, "", values);
		return 0;
	}

	/**
	 * Overwrites every field of the rows matching all three keys; because the WHERE uses the app's
	 * own keys, the key columns keep their values. If no row matches, nothing changes and 0 is
	 * still returned.
	 */
	@Override
	public int updateApp(Application app, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("averageStar", app.getAverageStar());
		values.put("developerId", app.getDeveloperId());
		values.put("developerName", app.getDeveloperName());
		values.put("discount", app.getDiscount());
		values.put("fState", app.getfState());
		values.put("hState", app.gethState());
		values.put("iconAddr", app.getIconAddr());
		values.put("ispay", app.getIspay());
		values.put("lState", app.getlState());
		values.put("name", app.getName());
		values.put("packageName", app.getPackageName());
		values.put("price", app.getPrice());
		values.put("publishDate", app.getPublishDate());
		values.put("size", app.getSize());
		values.put("vState", app.getvState());
		values.put("version", app.getVersion());
		values.put("versioncode", app.getVersioncode());
		values.put("apptype", app.getApptype());
		values.put("catTypeId",app.getCatTypeId());
		values.put("downloadCount",app.getDownloadCount());
		values.put("chinesize",app.getChinesize());
		values.put("noAd",app.getNoAd());
		values.put("hasActivity",app.getHasActivity());
		values.put("hasGameCard",app.getHasGameCard());
		values.put("hasStrategry",app.getHasStrategry());
		values.put("hasBoon",app.getHasBoon());
		values.put("description",app.getDescription());
		db.update(TABLE_NAME, values, " packageName = ? and versioncode = ? and  catTypeId = ?",
				new String[] { app.getPackageName(), app.getVersioncode(),app.getCatTypeId() });
		return 0;
	}

	/**
	 * Matches on package name and version code only, so every row of that version, across all
	 * catTypeIds, receives the detail columns. Unlike insertAppDetail it does not store the
	 * recommended apps; insertOrUpdateAppDetail does that after calling it.
	 */
	@Override
	public int updateAppDetail(AppDetail5 appDetail, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("authorProNum", appDetail.getAuthorProNum());
		values.put("commentsNum", appDetail.getCommentsNum());
		values.put("description", appDetail.getDescription());
		values.put("discount", appDetail.getDiscount());
		values.put("averageStar", appDetail.getAverageStar());
		values.put("developerId", appDetail.getDeveloperId());
		values.put("developerName", appDetail.getDeveloperName());
		values.put("overflowPrice", appDetail.getOverflowPrice());
		values.put("target", appDetail.getTarget());
		values.put("smsSupport", appDetail.getSmsSupport());
		values.put("iconAddr", appDetail.getIconAddr());
		values.put("ispay", appDetail.getIspay());
		values.put("lState", appDetail.getlState());
		values.put("name", appDetail.getName());
		values.put("packageName", appDetail.getPackageName());
		values.put("price", appDetail.getPrice());
		values.put("publishDate", appDetail.getPublishDate());
		values.put("size", appDetail.getSize());
		values.put("version", appDetail.getVersion());
		values.put("versioncode", appDetail.getVersioncode());
		values.put("vcNum", appDetail.getVcNum());
		values.put("version", appDetail.getVersion());
		AppGrade5 appGrade =  appDetail.getAppGrade();
		// With a null grade the existing n1 to n5 values stay as they are, since those keys are
		// absent from the update.
		if(appGrade!=null){
			values.put( "n1", appGrade.getN1());
			values.put( "n2", appGrade.getN2());
			values.put( "n3", appGrade.getN3());
			values.put( "n4", appGrade.getN4());
			values.put( "n5", appGrade.getN5());
		}
		values.put( "recommendList", appListToString((appDetail.getRecommendList())));
		values.put( "snapList", snapListToString(appDetail.getSnapList()));
		db.update(TABLE_NAME, values, " packageName = ? and versioncode = ?",
				new String[] { appDetail.getPackageName(), appDetail.getVersioncode() });
		return 0;
	}

	/**
	 * Rebuilds an AppDetail5 from the first row matching package name and version code, or returns
	 * null when none matches. The grade is rebuilt from averageStar and n1 to n5, the snapshot
	 * string is split on commas, and the recommend string is resolved by stringToAppList with one
	 * extra query per entry. An exception is logged and may leave a partly filled detail to be
	 * returned.
	 */
	@Override
	public AppDetail5 getAppDetail(String packageName, String versioncode,
			SQLiteDatabase db) {
		Cursor cursor = null;
		AppDetail5 appDetail = null;
		try {

			cursor = db.rawQuery("SELECT *  FROM " + TABLE_NAME
					+ " where packageName = ? and versioncode = ?", new String[] {
					packageName, versioncode });
			if (cursor.moveToFirst()) {
				appDetail = new AppDetail5();
				appDetail.setPackageName(packageName);
				appDetail.setVersioncode(versioncode);

				String averageStar = cursor.getString(cursor
						.getColumnIndex("averageStar"));
				String developerId = cursor.getString(cursor
						.getColumnIndex("developerId"));
				String developerName = cursor.getString(cursor
						.getColumnIndex("developerName"));
				String discount = cursor.getString(cursor
						.getColumnIndex("discount"));
				String iconAddr = cursor.getString(cursor
						.getColumnIndex("iconAddr"));
				String ispay = cursor.getString(cursor
						.getColumnIndex("ispay"));
				String lState = cursor.getString(cursor
						.getColumnIndex("lState"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				String price = cursor.getString(cursor
						.getColumnIndex("price"));
				String publishDate = cursor.getString(cursor
						.getColumnIndex("publishDate"));
				String size = cursor.getString(cursor
						.getColumnIndex("size"));
				String version = cursor.getString(cursor
						.getColumnIndex("version"));
				String target = cursor.getString(cursor
						.getColumnIndex("target"));
				String commentsNum = cursor.getString(cursor
						.getColumnIndex("commentsNum"));
				// Unlike the optional columns in getApp, description is read here without a
				// getColumnIndex check.
				String description = cursor.getString(cursor
						.getColumnIndex("description"));
				String overflowPrice = cursor.getString(cursor
						.getColumnIndex("overflowPrice"));
				String smsSupport = cursor.getString(cursor
						.getColumnIndex("smsSupport"));
				String vcNum = cursor.getString(cursor
						.getColumnIndex("vcNum"));
				String authorProNum = cursor.getString(cursor
						.getColumnIndex("authorProNum"));
				String snaplist = cursor.getString(cursor
						.getColumnIndex("snapList"));
				String recommList = cursor.getString(cursor
						.getColumnIndex("recommendList"));
				String n1 = cursor.getString(cursor
						.getColumnIndex("n1"));
				String n2 = cursor.getString(cursor
						.getColumnIndex("n2"));
				String n3 = cursor.getString(cursor
						.getColumnIndex("n3"));
				String n4 = cursor.getString(cursor
						.getColumnIndex("n4"));
				String n5 = cursor.getString(cursor
						.getColumnIndex("n5"));
				// The grade's average is the same averageStar value that is also set on the detail
				// itself.
				AppGrade5 appGrade = new AppGrade5();
				appGrade.setAverage(averageStar);
				appGrade.setN1(n1);
				appGrade.setN2(n2);
				appGrade.setN3(n3);
				appGrade.setN4(n4);
				appGrade.setN5(n5);
				appDetail.setAppGrade(appGrade);
				appDetail.setAverageStar(averageStar);
				appDetail.setAuthorProNum(authorProNum);
				appDetail.setCommentsNum(commentsNum);
				appDetail.setDescription(description);
				appDetail.setDeveloperId(developerId);
				appDetail.setDeveloperName(developerName);
				appDetail.setDiscount(discount);
				appDetail.setIconAddr(iconAddr);
				appDetail.setIspay(ispay);
				appDetail.setlState(lState);
				appDetail.setName(name);
				appDetail.setPrice(price);
				appDetail.setOverflowPrice(overflowPrice);
				appDetail.setSmsSupport(smsSupport);
				appDetail.setPublishDate(publishDate);
				appDetail.setSize(size);
				appDetail.setTarget(target);
				appDetail.setVcNum(vcNum);
				appDetail.setVersion(version);
				// The nested getApp queries run while this cursor is still open; each entry is
				// null when its pair has no row.
				appDetail.setRecommendList(stringToAppList(recommList, db));
				appDetail.setSnapList(snapListStringToList(snaplist));
				// Comments are not stored in this table, so the detail always comes back with an
				// empty comments list.
				appDetail.setCommentsList(new ArrayList<>());
			}
		} catch (Exception e) {
			Log.e(tag, msg, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return appDetail;
	}

	/**
	 * Probes with the three-key getApp and updates on a hit, inserts otherwise. Example: for
	 * com.a/3 with catTypeId 5 while only a row with catTypeId 2 exists, the probe returns null
	 * and a second row for com.a/3 is inserted.
	 */
	@Override
	public int insertOrUpdateApp(Application app,SQLiteDatabase db) {
		if (getApp(app.getPackageName(),app.getVersioncode(),app.getCatTypeId(),db) != null) {
			updateApp(app,db);
		} else {
			insertApp(app,db);
		}
		return 0;
	}

	/**
	 * The probe ignores catTypeId, so any row for this package and version sends the detail down
	 * the update path.
	 */
	@Override
	public int insertOrUpdateAppDetail(AppDetail5 appDetail,SQLiteDatabase db) {
		if (getApp(appDetail.getPackageName(),appDetail.getVersioncode(),db) != null) {
			updateAppDetail(appDetail,db);
		} else {
			insertAppDetail(appDetail,db);
		}
		
		// Every recommended app then goes through insertOrUpdateApp with the three-key probe. On
		// the insert path insertAppDetail has already inserted missing ones, so this pass finds
		// those rows and updates them; existing rows with another catTypeId get a new row.
		List<Application> appList = appDetail.getRecommendList();
		if (appList != null) {
			for (int i = 0; i < appList.size(); i++) {
				insertOrUpdateApp(appList.get(i), db);
			}
		}

		return 0;
	}
	
	/**
	 * Inserts the app only when no row exists for its package name and version code under any
	 * catTypeId; an existing row is left unchanged. 0 is returned either way.
	 */
	public int insertOrUpdateRecommentApp(Application app,SQLiteDatabase db) {
		if (getApp(app.getPackageName(),app.getVersioncode(),db) == null) {
			insertApp(app,db);
		} 
		return 0;
	}
	
	/**
	 * Runs one three-key query per input app and keeps the input order; apps without a matching
	 * row are skipped, so the result can be shorter than the input. The loop sits outside the try,
	 * so a null apps list throws, while a failure on one app is logged and the loop moves on.
	 * Unlike getApp, key fields come from the row and the four has flags are read.
	 */
	@Override
	public List<Application> getAppList(List<Application> apps,SQLiteDatabase db) 
	{
		List<Application> result = new ArrayList<Application>();
		for(Application app : apps){
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT *  FROM " + TABLE_NAME
						+ " where packageName = ? and versioncode = ? and  catTypeId = ?", new String[] {
						app.getPackageName(), app.getVersioncode(), app.getCatTypeId() });
				if (cursor.moveToFirst()) {
					Application appResult = new Application();
					String packageName = cursor.getString(cursor
							.getColumnIndex("packageName"));
					String versioncode = cursor.getString(cursor
							.getColumnIndex("versioncode"));

					String averageStar = cursor.getString(cursor
							.getColumnIndex("averageStar"));
					String developerId = cursor.getString(cursor
							.getColumnIndex("developerId"));
					String developerName = cursor.getString(cursor
							.getColumnIndex("developerName"));
					String discount = cursor.getString(cursor
							.getColumnIndex("discount"));
					String fState = cursor.getString(cursor
							.getColumnIndex("fState"));
					String hState = cursor.getString(cursor
							.getColumnIndex("hState"));
					String iconAddr = cursor.getString(cursor
							.getColumnIndex("iconAddr"));
					String ispay = cursor.getString(cursor
							.getColumnIndex("ispay"));
					String lState = cursor.getString(cursor
							.getColumnIndex("lState"));
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					String price = cursor.getString(cursor
							.getColumnIndex("price"));
					String publishDate = cursor.getString(cursor
							.getColumnIndex("publishDate"));
					String size = cursor.getString(cursor
							.getColumnIndex("size"));
					String vState = cursor.getString(cursor
							.getColumnIndex("vState"));
					String version = cursor.getString(cursor
							.getColumnIndex("version"));
					
					String apptype = cursor.getString(cursor
							.getColumnIndex("apptype"));
					String catTypeId = cursor.getString(cursor
							.getColumnIndex("catTypeId"));
					String downloadCount =cursor.getString(cursor
							.getColumnIndex("downloadCount"));
					String description="";
					if(cursor.getColumnIndex("description")>=0){
						description = cursor.getString(cursor
								.getColumnIndex("description"));
					}
					String chinesize="";
					if(cursor.getColumnIndex("chinesize")>=0){
						chinesize = cursor.getString(cursor
								.getColumnIndex("chinesize"));
					}
					String noAd="";
					if(cursor.getColumnIndex("noAd")>=0){
						noAd = cursor.getString(cursor
								.getColumnIndex("noAd"));
					}
					// The has flags are optional columns like description: "" when the table lacks
					// the column.
					String hasActivity="";
					if(cursor.getColumnIndex("hasActivity")>=0){
						hasActivity = cursor.getString(cursor
								.getColumnIndex("hasActivity"));
					}
					
					String hasGameCard="";
					if(cursor.getColumnIndex("hasGameCard")>=0){
						hasGameCard = cursor.getString(cursor
								.getColumnIndex("hasGameCard"));
					}
					String hasStrategry="";
					if(cursor.getColumnIndex("hasStrategry")>=0){
						hasStrategry = cursor.getString(cursor
								.getColumnIndex("hasStrategry"));
					}
					String hasBoon ="";
					if(cursor.getColumnIndex("hasBoon")>=0){
						hasBoon = cursor.getString(cursor
								.getColumnIndex("hasBoon"));
					}
					appResult.setHasActivity(hasActivity);
					appResult.setHasGameCard(hasGameCard);
					appResult.setHasStrategry(hasStrategry);
					appResult.setAverageStar(averageStar);
					appResult.setApptype(apptype);
					appResult.setApptype(apptype);
					appResult.setDeveloperId(developerId);
					appResult.setDeveloperName(developerName);
					appResult.setDiscount(discount);
					appResult.setfState(fState);
					appResult.sethState(hState);
					appResult.setIconAddr(iconAddr);
					appResult.setIspay(ispay);
					appResult.setlState(lState);
					appResult.setName(name);
					appResult.setPrice(price);
					appResult.setPublishDate(publishDate);
					appResult.setSize(size);
					appResult.setvState(vState);
					appResult.setVersion(version);
					appResult.setApptype(apptype);
					appResult.setPackageName(packageName);
					appResult.setVersioncode(versioncode);
					appResult.setCatTypeId(catTypeId);
					appResult.setDownloadCount(downloadCount);
					appResult.setDescription(description);
					appResult.setChinesize(chinesize);
					appResult.setNoAd(noAd);
					appResult.setHasBoon(hasBoon);
					result.add(appResult);
				}
			} catch (Exception e) {
				Log.e(tag, msg, e);
			} finally {
				// Each cursor is closed inside its own iteration, before the next app's query
				// opens another.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return result;
	}
}
