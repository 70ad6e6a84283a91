package com.lenovo.leos.appstore;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import com.lenovo.leos.appstore.common.Setting;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The PC connection screen opens from its deep link and follows the phone-to-PC part's
 * PC_ONLINE / PC_OFFLINE broadcasts (through MePlusReceiver): connected over Wi-Fi, then not
 * connected again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectPcActivityTest {

    @Test
    public void showsTheLinkStateFromThePcBroadcasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Setting.init(app, "preferences");
        app.getSharedPreferences("config", 0).edit().putBoolean("store", true).commit();

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/connectpc.do"));
        ResolveInfo target = app.getPackageManager().resolveActivity(open, 0);
        assertEquals(ConnectPcActivity.class.getName(), target.activityInfo.name);
        ConnectPcActivity activity = Robolectric.buildActivity(ConnectPcActivity.class, open).setup().get();
        View connected = activity.findViewById(com.lenovo.leos.appstore.pctools.R.id.usb_using);
        View notConnected = activity.findViewById(com.lenovo.leos.appstore.pctools.R.id.choose_model);
        assertEquals(View.GONE, connected.getVisibility());
        assertEquals(View.VISIBLE, notConnected.getVisibility());

        app.sendBroadcast(new Intent("com.lenovo.magicplus.action.PC_ONLINE").putExtra("usb", false));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, connected.getVisibility());
        assertEquals(View.GONE, notConnected.getVisibility());
        TextView prompt = connected.findViewById(com.lenovo.leos.appstore.pctools.R.id.prompt_text);
        assertEquals(app.getString(com.lenovo.leos.appstore.pctools.R.string.wifi_using_lable), prompt.getText().toString());

        app.sendBroadcast(new Intent("com.lenovo.magicplus.action.PC_OFFLINE"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, connected.getVisibility());
        assertEquals(View.VISIBLE, notConnected.getVisibility());
    }
}
