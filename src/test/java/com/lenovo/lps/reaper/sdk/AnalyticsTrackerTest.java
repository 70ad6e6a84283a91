package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.host.AnalyticsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTrackerTest {

    @Test
    public void trackedEventReachesTheConfiguredServerWithItsParameters() throws Exception {
        try (AnalyticsServer server = new AnalyticsServer()) {
            Context context = RuntimeEnvironment.getApplication();
            context.getSharedPreferences("ServerUrl", 0).edit().putString("Server", server.url()).commit();
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.initialize(context);
            final List<String> received = new ArrayList<>();
            tracker.setOnMsgListener((ctx, type, timestamp, traceId, msg) -> received.add(type + "/" + traceId + "/" + msg));
            server.queueMessage("notice", "t1", "hello");

            ParamMap params = new ParamMap();
            params.put(1, "app", "com.example.game");
            params.putExtra("source", "home");
            tracker.trackEvent("D", "sD", "t", 42, params);
            tracker.addUploadMsg("feedback", "works");
            tracker.dispatchNow();

            assertTrue(server.awaitEvents(1, 10000));
            JSONObject event = null;
            for (JSONObject e : server.events) { // other screens' events may go with it
                event = "sD".equals(e.optString("action")) ? e : event;
            }
            assertEquals("D", event.getString("category"));
            assertEquals("sD", event.getString("action"));
            assertEquals(42, event.getInt("value"));
            assertEquals("com.example.game", event.getJSONObject("params").getJSONArray("1").getString(1));
            assertEquals("home", event.getJSONObject("extras").getString("source"));
            assertEquals("works", server.uploadedMessages.get(0).getString("msg"));
            for (int i = 0; i < 100 && received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals("[notice/t1/hello]", received.toString());
        }
    }
}
