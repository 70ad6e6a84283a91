/*
 * Declares the operations on stored ads, where a row is identified by an ad code together with an
 * id; each call runs on a SQLiteDatabase supplied by the caller.
 */
package com.lenovo.leos.appstore.datacenter.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.appstore.datacenter.db.entity.Ad;

import java.util.List;

public interface IAdDao {
    int insertAd(Ad ad, SQLiteDatabase sqLiteDatabase);

    int deleteAd(Ad ad, SQLiteDatabase sqLiteDatabase);

    int deleteAds(String adCode, SQLiteDatabase sqLiteDatabase);

    int updateAd(Ad ad, SQLiteDatabase sqLiteDatabase);

    int insertOrUpdateAd(Ad ad, SQLiteDatabase sqLiteDatabase);

    /**
     * start and count mark a window over one code's ads; AdDaoImpl binds them as an offset and a
     * row limit.
     */
    List<Ad> getAdList(String adCode, int start, int count, SQLiteDatabase sqLiteDatabase);

    Ad getAd(int id, String adCode, SQLiteDatabase sqLiteDatabase);
}
