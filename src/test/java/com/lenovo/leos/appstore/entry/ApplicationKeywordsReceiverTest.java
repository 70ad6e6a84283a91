package com.lenovo.leos.appstore.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.SearchKeywordUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Another app asks for the hot keywords and gets the local keywords file back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationKeywordsReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void answersAKeywordsRequestWithTheLocalFile() throws Exception {
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        ReflectionHelpers.setStaticField(LeAppStoreUtil.class, "sInsStoreEnable", -1);
        Setting.init(app, "preferences");
        File keywords = new File(app.getFilesDir(), "keywords.txt");
        Files.write(keywords.toPath(), "notes,chess".getBytes("UTF-8"));
        SearchKeywordUtil.saveKeywordsFilePath(app, keywords.getPath());

        new ApplicationKeywordsReceiver().onReceive(app, new Intent("com.lenovo.leos.appstore.intent.ACTION_KEYWORDS_REQ"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < 250 && sent.isEmpty(); i++) {
            Thread.sleep(20);
            sent = shadowOf(app).getBroadcastIntents();
        }
        assertEquals("com.lenovo.leos.appstore.intent.ACTION_KEYWORDS_RES", sent.get(0).getAction());
        assertEquals("notes,chess", sent.get(0).getStringExtra("keywords").trim());
    }
}
