package com.lenovo.leos.appstore.silentinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Another app asks for a silent install by broadcast; the store installs through the host's package installer and answers with its result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SilentInstallerBroadcastReceiverTest {

    private static IntentFilter newFilter() {
        IntentFilter f = new IntentFilter("com.lenovo.leos.appstore.intent.ACTION_PACKAGE_ADDED");
        f.addAction("com.lenovo.leos.appstore.intent.ACTION_PACKAGE_INSTALL_FAILED");
        return f;
    }

    @Test
    public void installRequestIsAnsweredWithTheInstallerResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("store", true).commit();
        File apk = new File(app.getFilesDir(), "game.apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        final BlockingQueue<Intent> answers = new ArrayBlockingQueue<>(2);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, newFilter());

        app.sendBroadcast(new Intent("com.lenovo.leos.appstore.SilentInstallerReceiver")
                .putExtra("filepath", apk.getPath())
                .putExtra("packagename", "com.example.game")
                .putExtra("versioncode", "3"));
        ShadowLooper.idleMainLooper();

        Intent answer = null;
        for (int i = 0; i < 200 && answer == null; i++) {
            ShadowLooper.idleMainLooper();
            answer = answers.poll(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull(answer);
        assertEquals("com.lenovo.leos.appstore.intent.ACTION_PACKAGE_ADDED", answer.getAction());
        assertEquals("com.example.game", answer.getStringExtra("packagename"));
        assertEquals(1, answer.getIntExtra("resultcode", -1));
    }
}
