package com.lenovo.leos.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.lenovo.leos.appstore.application.LeApplication;
import java.time.Duration;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app mover lists the apps that may move (not the store, not system apps) and asks the host's package mover to move one; without one the move fails. */
@RunWith(RobolectricTestRunner.class)
public class AppMoveManageContainerTest {

    /** The view is shown, has a size and lies inside the window. */
    @Test
    public void listsTheMovableAppsAndMovesOne() throws Exception {
        LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        app.onCreate();
        shadowOf(app).grantPermissions("android.permission.MOVE_PACKAGE");
        for (String pkg : new String[] { "com.example.notes", "com.example.system" }) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.flags = pkg.endsWith("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
        }

        AppMoveManageContainer mover = Robolectric.buildActivity(AppMoveManageContainer.class).setup().get();
        ListView rows = mover.mPageList.get(0).findViewById(R.id.move_list);
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(1, mover.internalList.size());
        Application notes = mover.internalList.get(0);
        assertEquals("com.example.notes", notes.getPackageName());
        // the loaded list is drawn in the window with its move button; the loading word is gone
        StoreHost.assertInWindow(rows.getChildAt(0));
        StoreHost.assertInWindow(mover.mPageList.get(0).findViewById(R.id.btnMoveApp));
        assertFalse("Loading… still shown", mover.mPageList.get(0).findViewById(R.id.loading_text).isShown());

        mover.doMove(Collections.singletonList(notes));
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the host has no package mover: the move fails and the mover says so
        assertEquals(app.getString(R.string.app_move_to_external_fail, 0),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** An app's update broadcast leaves the app in its list (it does not toggle it to the other). */
    @Test
    public void anUpdatedAppStaysInItsList() throws Exception {
        LeApplication app = (LeApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();
        app.onCreate();
        shadowOf(app).grantPermissions("android.permission.MOVE_PACKAGE");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        AppMoveManageContainer mover = Robolectric.buildActivity(AppMoveManageContainer.class).setup().get();
        for (int i = 0; i < 100 && mover.internalList.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        app.sendBroadcast(new Intent("com.lenovo.leos.appstore.intent.action.APP_INSTALLED").putExtra("packageName", info.packageName));
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(1, mover.internalList.size());
        assertEquals(0, mover.externalList.size());
    }
}
