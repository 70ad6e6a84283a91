package com.lenovo.leos.appstore.wallpaper.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.wallpaper.ams.WallPaperTypeResponse;
import com.lenovo.leos.host.AmsServer;
import com.lenovo.lsf.host.AddressServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The wallpaper categories come from the store server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WallPaperDataCenterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AmsServer ams;
    private AddressServer lds;

    @Before
    public void servers() throws Exception {
        ams = new AmsServer();
        lds = new AddressServer().put("rapp002", ams.url());
        app.getSharedPreferences("lds.cache", 0).edit().putString("lds", lds.url()).commit();
        AmsNetworkHandler.storeClientId(app, null, null, new java.util.HashMap<String, String>());
        AmsNetworkHandler.loadClientInfo(app);
        AmsSession.initAms(app);
    }

    @After
    public void stop() {
        ams.close();
        lds.close();
    }

    @Test
    public void categoriesFromTheStoreServer() {
        WallPaperTypeResponse types = WallPaperDataCenter.getWallPaperType(app);
        assertTrue(types.getIsSuccess());
        assertEquals(2, types.getItemList().size());
        assertEquals("scenery", types.getItem(0).getCode());
        assertEquals("Animals", types.getItem(1).getName());
        assertTrue(ams.requests.contains("/ams/api/wpcategory"));
    }
}
