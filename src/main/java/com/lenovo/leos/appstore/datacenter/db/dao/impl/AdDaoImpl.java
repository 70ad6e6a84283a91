/*
 * Reads and writes ad rows in one SQLite table, where a row is identified by the pair of its id
 * and ad code. Writes copy the sixteen Ad fields into ContentValues under fixed column names and
 * reads map the same names back, so a column renamed on one side must be renamed on the other.
 * insertOrUpdateAd runs an existence query and then either an update or an insert. getAd,
 * getAdList and insertOrUpdateAd catch and log exceptions; the plain insert, update and delete
 * methods have no catch of their own, and every write returns 0.
 */
package com.lenovo.leos.appstore.datacenter.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.leos.appstore.datacenter.db.dao.IAdDao;
import com.lenovo.leos.appstore.datacenter.db.entity.Ad;
import com.lenovo.leos.appstore.utils.ToolKit;

import java.util.ArrayList;
import java.util.List;

public class AdDaoImpl implements IAdDao {
    /**
     * The table name is concatenated into the SQL text, while all row values go through ?
     * placeholders.
     */
    private static final String TABLE_NAME = "ad";
    private static final String tag = "AdDaoImpl";
    /**
     * Shared log message for every caught exception here; only the stack trace passed alongside
     * tells the failures apart.
     */
    private static final String msg = "unknow error";

    public AdDaoImpl() {
    }

    /**
     * Inserts without checking for an existing id and ad code pair; insertOrUpdateAd does that
     * check first.
     */
    @Override
    public int insertAd(Ad ad, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", ad.getId());
        contentValues.put("adName", ad.getAdName());
        contentValues.put("adBannerH", ad.getAdBannerH());
        contentValues.put("adBannerV", ad.getAdBannerV());
        contentValues.put("adIcon", ad.getAdIcon());
        contentValues.put("memo", ad.getMemo());
        contentValues.put("target", ad.getTarget());
        contentValues.put("packageName", ad.getPackageName());
        contentValues.put("special_code", ad.getSpecialCode());
        contentValues.put("parent_special_code", ad.getParentSpecialCode());
        contentValues.put("appVersionCode", ad.getAppVersionCode());
        contentValues.put("linkUrl", ad.getLinkUrl());
        contentValues.put("dataId", ad.getDataId());
        contentValues.put("orderNum", ad.getOrderNum());
        contentValues.put("status", ad.getStatus());
        contentValues.put("adCode", ad.getAdCode());

        db.insert(TABLE_NAME, "", contentValues);
        // The row id that db.insert gives back is discarded; the method returns 0 in every case.
        return 0;
    }

    @Override
    public int deleteAd(Ad ad, SQLiteDatabase db) {
        // Both id and ad code must match, so an ad with the same id under another code is left in
        // place.
        db.delete(TABLE_NAME, " id = ? and adCode = ? ",
                new String[]{String.valueOf(ad.getId()),ad.getAdCode()});
        return 0;
    }

    @Override
    public int deleteAds(String adCode, SQLiteDatabase db) {
        // Removes every ad stored under this code whatever its id.
        db.delete(TABLE_NAME, " adCode = ? ", new String[]{adCode});
        return 0;
    }

    @Override
    public int updateAd(Ad ad, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", ad.getId());
        contentValues.put("adName", ad.getAdName());
        contentValues.put("adBannerH", ad.getAdBannerH());
        contentValues.put("adBannerV", ad.getAdBannerV());
        contentValues.put("adIcon", ad.getAdIcon());
        contentValues.put("memo", ad.getMemo());
        contentValues.put("target", ad.getTarget());
        contentValues.put("packageName", ad.getPackageName());
        contentValues.put("special_code", ad.getSpecialCode());
        contentValues.put("parent_special_code", ad.getParentSpecialCode());
        contentValues.put("appVersionCode", ad.getAppVersionCode());
        contentValues.put("linkUrl", ad.getLinkUrl());
        contentValues.put("dataId", ad.getDataId());
        contentValues.put("orderNum", ad.getOrderNum());
        contentValues.put("status", ad.getStatus());
        contentValues.put("adCode", ad.getAdCode());
        // Rewrites all sixteen columns, id and adCode included, on the row matched by the ad's own
        // id and code; if none matches, nothing is written and no row is created.
        db.update(TABLE_NAME, contentValues, " id = ? and adCode = ?",
                new String[]{String.valueOf(ad.getId()), ad.getAdCode()});
        return 0;
    }

    @Override
    public int insertOrUpdateAd(Ad ad, SQLiteDatabase db) {
        Cursor cursor = null;
        // Becomes true only when the lookup finds a row with this id and ad code, which selects
        // the update branch; if the query throws it stays false, so a failed lookup leads to an
        // insert.
        boolean insertFlag = false;
        try {
            String filter_sql = "SELECT *  FROM " + TABLE_NAME + " where id = ? and adCode = ?";
            cursor = db.rawQuery(filter_sql,
                    new String[]{String.valueOf(ad.getId()), ad.getAdCode()});
            // moveToFirst returns false on an empty result, so no matching row means insert.
            if (cursor.moveToFirst()) {
                insertFlag = true;
            } else {
                insertFlag = false;
            }
        } catch (Exception e) {
            Log.e(tag, msg, e);
        } finally {
            // The cursor is closed here, before the write, so no query is left open during the
            // update or insert.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", ad.getId());
            contentValues.put("adName", ad.getAdName());
            contentValues.put("adBannerH", ad.getAdBannerH());
            contentValues.put("adBannerV", ad.getAdBannerV());
            contentValues.put("adIcon", ad.getAdIcon());
            contentValues.put("memo", ad.getMemo());
            contentValues.put("target", ad.getTarget());
            contentValues.put("packageName", ad.getPackageName());
            contentValues.put("special_code", ad.getSpecialCode());
            contentValues.put("parent_special_code", ad.getParentSpecialCode());
            contentValues.put("appVersionCode", ad.getAppVersionCode());
            contentValues.put("linkUrl", ad.getLinkUrl());
            contentValues.put("dataId", ad.getDataId());
            contentValues.put("orderNum", ad.getOrderNum());
            contentValues.put("status", ad.getStatus());
            contentValues.put("adCode", ad.getAdCode());
            // Example: with id 5 and code A already stored the flag is true and that row is
            // updated in place; for a pair not yet stored a fresh row is inserted. The lookup and
            // the write are separate statements on the caller's database.
            if (insertFlag) {
                db.update(TABLE_NAME, contentValues, " id = ? and adCode = ?",
                        new String[]{String.valueOf(ad.getId()), ad.getAdCode()});
            } else {
                db.insert(TABLE_NAME, "", contentValues);
            }
        } catch (Exception e) {
            // A failed write is only logged; the method still returns 0.
            Log.e(tag, msg, e);
        }

        return 0;
    }

    @Override
    public Ad getAd(int id, String adCode, SQLiteDatabase db) {
        Ad ad = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT *  FROM " + TABLE_NAME + " where id = ? and adCode = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id), adCode});
            if (cursor.moveToFirst()) {
                ad = new Ad();
                // id and adCode come from the arguments rather than the cursor, since the query
                // already matched on both.
                ad.setId(id);
                ad.setAdCode(adCode);
                String adName = cursor.getString(cursor.getColumnIndex("adName"));
                String adBannerH = cursor.getString(cursor.getColumnIndex("adBannerH"));
                String adBannerV = cursor.getString(cursor.getColumnIndex("adBannerV"));
                String adIcon = cursor.getString(cursor.getColumnIndex("adIcon"));
                String memo = cursor.getString(cursor.getColumnIndex("memo"));
                String target = cursor.getString(cursor.getColumnIndex("target"));
                String pakcageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String specialCode = cursor.getString(cursor.getColumnIndex("special_code"));
                String parentSpecialCode = cursor.getString(cursor
                        .getColumnIndex("parent_special_code"));
                String appVersionCode = cursor.getString(cursor.getColumnIndex("appVersionCode"));
                String linkUrl = cursor.getString(cursor.getColumnIndex("linkUrl"));
                String dataId = cursor.getString(cursor.getColumnIndex("dataId"));
                String orderNum = cursor.getString(cursor.getColumnIndex("orderNum"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                ad.setAdBannerH(adBannerH);
                ad.setAdBannerV(adBannerV);
                ad.setAdCode(adCode);
                ad.setAdIcon(adIcon);
                ad.setAdName(adName);
                // appVersionCode, orderNum and status are read as strings and passed through
                // ToolKit.convertInteger before being set.
                ad.setAppVersionCode(ToolKit.convertInteger(appVersionCode));
                ad.setDataId(dataId);
                ad.setLinkUrl(linkUrl);
                ad.setMemo(memo);
                ad.setOrderNum(ToolKit.convertInteger(orderNum));
                ad.setPackageName(pakcageName);
                ad.setParentSpecialCode(parentSpecialCode);
                ad.setSpecialCode(specialCode);
                ad.setStatus(ToolKit.convertInteger(status));
                ad.setTarget(target);
            }
        } catch (Exception e) {
            Log.e(tag, msg, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ad;
    }

    @Override
    public List<Ad> getAdList(String adCode, int position, int resultSize, SQLiteDatabase db) {
        List<Ad> ads = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT *  FROM " + TABLE_NAME + " where adCode = ?  order by orderNum asc limit ?,?";
            cursor = db.rawQuery(sql, new String[]{adCode, String.valueOf(position),
                    String.valueOf(resultSize)});
            // A fresh cursor sits before the first row, so the first moveToNext lands on row one
            // and the loop ends after the last row.
            while (cursor.moveToNext()) {
                Ad ad = new Ad();
                ad.setAdCode(adCode);
                // Unlike getAd, the id is read from the cursor, because rows here are matched by
                // code alone.
                Integer id = cursor.getInt(cursor.getColumnIndex("id"));
                String adName = cursor.getString(cursor.getColumnIndex("adName"));
                String adBannerH = cursor.getString(cursor.getColumnIndex("adBannerH"));
                String adBannerV = cursor.getString(cursor.getColumnIndex("adBannerV"));
                String adIcon = cursor.getString(cursor.getColumnIndex("adIcon"));
                String memo = cursor.getString(cursor.getColumnIndex("memo"));
                String target = cursor.getString(cursor.getColumnIndex("target"));
                String pakcageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String specialCode = cursor.getString(cursor.getColumnIndex("special_code"));
                String parentSpecialCode = cursor.getString(cursor
                        .getColumnIndex("parent_special_code"));
                String appVersionCode = cursor.getString(cursor.getColumnIndex("appVersionCode"));
                String linkUrl = cursor.getString(cursor.getColumnIndex("linkUrl"));
                String dataId = cursor.getString(cursor.getColumnIndex("dataId"));
                String orderNum = cursor.getString(cursor.getColumnIndex("orderNum"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                ad.setId(id);
                ad.setAdBannerH(adBannerH);
                ad.setAdBannerV(adBannerV);
                ad.setAdCode(adCode);
                ad.setAdIcon(adIcon);
                ad.setAdName(adName);
                ad.setAppVersionCode(ToolKit.convertInteger(appVersionCode));
                ad.setDataId(dataId);
                ad.setLinkUrl(linkUrl);
                ad.setMemo(memo);
                ad.setOrderNum(ToolKit.convertInteger(orderNum));
                ad.setPackageName(pakcageName);
                ad.setParentSpecialCode(parentSpecialCode);
                ad.setSpecialCode(specialCode);
                ad.setStatus(ToolKit.convertInteger(status));
                ad.setTarget(target);
                // Ads added before a later row throws stay in the list, so a failure mid-loop
                // returns a partial page.
                ads.add(ad);
            }
        } catch (Exception e) {
            Log.e(tag, msg, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ads;
    }

}
