package com.lenovo.leos.appstore.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import com.lenovo.leos.appstore.entry.DownloadInstallApplication;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.Downloads;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** action_clear_download_file deletes the files in the download folder that no download row names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStoreIntentServiceTest {

    @Test
    public void clearDownloadFileKeepsOnlyTheFilesOfDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppUtil.init(app, DownloadInstallApplication.getInstance());
        File dir = new File(Environment.getExternalStorageDirectory(), DownloadHelpers.APP_DOWNLOAD_FOLDER);
        dir.mkdirs();
        File kept = new File(dir, "com.example.notes-3.apk");
        File left = new File(dir, "com.example.gone-1.apk");
        kept.createNewFile();
        left.createNewFile();
        ContentValues v = new ContentValues();
        v.put("uri", "http://norequest/");
        v.put("pkgname", "com.example.notes");
        v.put("versioncode", "3");
        v.put("_data", kept.getAbsolutePath());
        v.put("control", 1);
        app.getContentResolver().insert(Downloads.CONTENT_URI, v);

        Intent intent = new Intent(app, AppStoreIntentService.class).setAction("action_clear_download_file");
        Robolectric.buildIntentService(AppStoreIntentService.class, intent).create().get().onHandleIntent(intent);

        assertTrue(kept.exists());
        assertFalse(left.exists());
    }
}
