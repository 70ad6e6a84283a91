package com.lenovo.leos.appstore.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** AppsProvider (appstore.db) and AppsUpdateProvider (appsupdate.db) answer on their manifest authorities. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppsProvidersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = resolver.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void appsProviderSeedsAppsKeepsInstallsAndResetsOnRootDelete() {
        assertEquals(36, count(DataSet.Apps.CONTENT_URI, null));
        try (Cursor c = resolver.query(DataSet.Apps.CONTENT_URI, new String[] {"appid", "version"},
                "pkgname=?", new String[] {"com.taobao.taobao"}, null)) {
            c.moveToFirst();
            assertEquals("22688", c.getString(0));
            assertEquals("14", c.getString(1));
        }

        ContentValues install = new ContentValues();
        install.put("appId", "7");
        install.put("durl", "http://127.0.0.1/a.apk");
        Uri row = resolver.insert(DataSet.Install.CONTENT_URI, install);
        ContentValues name = new ContentValues();
        name.put("apkname", "a.apk");
        assertEquals(1, resolver.update(row, name, "appId=?", new String[] {"7"}));
        assertEquals(1, count(DataSet.Install.CONTENT_URI, "apkname=?", "a.apk"));

        assertEquals(0, resolver.delete(DataSet.CONTENT_URI, null, null));
        assertEquals(0, count(DataSet.Install.CONTENT_URI, null));
        assertEquals(36, count(DataSet.Apps.CONTENT_URI, null));
    }

    @Test
    public void appsUpdateProviderKeepsOneRowPerPackage() {
        ContentValues v = new ContentValues();
        v.put(AppsUpdateProvider.Apps.PKGNAME, "com.example.game");
        v.put(AppsUpdateProvider.Apps.VERCODE, "1");
        resolver.insert(AppsUpdateProvider.Apps.CONTENT_URI, v);
        v.put(AppsUpdateProvider.Apps.VERCODE, "2");
        resolver.insert(AppsUpdateProvider.Apps.CONTENT_URI, v);
        try (Cursor c = resolver.query(AppsUpdateProvider.Apps.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("2", c.getString(AppsUpdateProvider.Apps.VERCODE_INDEX));
        }
        assertEquals(0, resolver.delete(AppsUpdateProvider.CONTENT_URI, null, null));
        assertEquals(0, count(AppsUpdateProvider.Apps.CONTENT_URI, null));
    }
}
