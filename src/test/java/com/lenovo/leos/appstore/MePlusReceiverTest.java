package com.lenovo.leos.appstore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.view.PcToolsStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The PC link broadcasts keep the PC-link flags, behind the store gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MePlusReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void storeGate(boolean on) {
        app.getSharedPreferences("config", 0).edit().putBoolean("store", on).commit();
        // the marker file on external storage also opens the gate
        new java.io.File((String) ReflectionHelpers.getStaticField(LeAppStoreUtil.class, "STORE_FILE")).delete();
        ReflectionHelpers.setStaticField(LeAppStoreUtil.class, "sInsStoreEnable", -1);
    }

    @Before
    public void settings() {
        Setting.init(app, "preferences");
        PcToolsStatus.setMEPlusConnected(false);
    }

    @Test
    public void pcOnlineAndOfflineKeepTheLinkFlags() {
        storeGate(true);
        MePlusReceiver receiver = new MePlusReceiver();

        receiver.onReceive(app, new Intent("com.lenovo.magicplus.action.PC_ONLINE").putExtra("usb", false));
        assertTrue(PcToolsStatus.isMEPlusConnected());
        assertTrue(Setting.getBoolean("CONNECT_PC_MEPLUS", false));
        assertFalse(Setting.getBoolean("CONNECT_PC_USB_OR_WIFI", true));

        receiver.onReceive(app, new Intent("com.lenovo.magicplus.action.PC_OFFLINE"));
        assertFalse(PcToolsStatus.isMEPlusConnected());
        assertFalse(Setting.getBoolean("CONNECT_PC_MEPLUS", true));
    }

    @Test
    public void doesNothingWhileTheStoreIsOff() {
        storeGate(false);

        new MePlusReceiver().onReceive(app, new Intent("com.lenovo.magicplus.action.PC_ONLINE"));

        assertFalse(PcToolsStatus.isMEPlusConnected());
        assertFalse(Setting.contains("CONNECT_PC_MEPLUS"));
    }
}
