package com.lenovo.leos.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.lenovo.leos.host.AmsServer;
import com.lenovo.leos.net.HttpReturn;
import com.lenovo.lsf.host.AddressServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The store client registers with the store server, keeps its client id and recovers from 308, 401 and 803. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmsSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AmsServer ams;
    private AddressServer lds;

    @Before
    public void servers() throws Exception {
        ams = new AmsServer();
        lds = new AddressServer().put("rapp002", ams.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        // the client keeps its id in memory for the process: start each case from the stored (empty) state
        AmsNetworkHandler.storeClientId(app, null, null, new java.util.HashMap<String, String>());
        AmsNetworkHandler.loadClientInfo(app);
    }

    @After
    public void stop() {
        ams.close();
        lds.close();
    }

    private SharedPreferences amsPrefs() {
        return app.getSharedPreferences("Ams", 0);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void registersKeepsTheClientIdAndFetchesTheSystemParams() throws Exception {
        assertEquals(200, AmsSession.initAms(app));

        assertEquals("client-1", AmsNetworkHandler.getClientId());
        assertEquals(1, ams.registrations.size());
        JSONObject body = new JSONObject(ams.registrations.get(0));
        assertTrue(body.getString("packageName").contains(app.getPackageName()));
        assertEquals("client-1", amsPrefs().getString("ClientId", null));
        assertEquals("pa-1", amsPrefs().getString("Pa", null));
        waitFor(() -> ams.requests.contains("/ams/api/sysparams"));
        assertTrue(ams.requests.contains("/ams/api/sysparams"));

        // a second start finds the stored id and does not register again
        AmsSession.initAms(app);
        assertEquals(1, ams.registrations.size());
    }

    @Test
    public void reRegistersWhenTheServerForgetsTheClient() throws Exception {
        AmsSession.initSystemParams = false;
        AmsSession.initAms(app);
        // the start's own background request must end before the id is forgotten, or it registers too
        waitFor(() -> AmsSession.initSystemParams);
        ams.forgetClients();

        HttpReturn hr = AmsSession.execute(app, new GetSystemParamsRequest());

        assertEquals(200, hr.code);
        assertEquals(2, ams.registrations.size());
        assertEquals("client-2", AmsNetworkHandler.getClientId());
    }

    @Test
    public void retriesOnceWithAFreshTokenOn401() throws Exception {
        AmsSession.initAms(app);
        waitFor(() -> ams.requests.contains("/ams/api/sysparams"));
        ams.requests.clear();
        ams.requireToken("token-the-client-does-not-have");

        HttpReturn hr = AmsSession.execute(app, new GetSystemParamsRequest());

        assertEquals(401, hr.code);
        assertEquals(2, java.util.Collections.frequency(ams.requests, "/ams/api/sysparams"));
    }

    @Test
    public void movesToTheNextAddressWhenTheHostIsUnknown() throws Exception {
        AmsSession.initAms(app);
        // the code swaps only the host name, so the unknown host carries the server's port
        String unknown = ams.url().replace("127.0.0.1", "ams.host.invalid");
        amsPrefs().edit().putString("rapp002.ServerAddresses", unknown + ";" + ams.url()).commit();
        AmsSession.setAmsRequestHost(unknown);
        ams.requests.clear();

        HttpReturn hr = AmsSession.execute(app, new GetSystemParamsRequest());

        assertEquals(hr.err, 200, hr.code);
        assertTrue(ams.requests.contains("/ams/api/sysparams"));
    }
}
