package com.lenovo.lsf.address;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.lenovo.lsf.host.AddressServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerAddressManagerTest {

    @Test
    public void answersFromTheAddressServerThenFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (AddressServer lds = new AddressServer()) {
            lds.put("rpsb001", "http://127.0.0.1:9/psb/");
            ServerAddressManager.saveCachedLds(context, lds.url());

            assertArrayEquals(new String[] { "http://127.0.0.1:9/psb/" }, ServerAddressManager.getServerAddresses(context, "psb"));
            assertArrayEquals(new String[] { "http://127.0.0.1:9/psb/" }, ServerAddressManager.getServerAddresses(context, "psb"));
            assertEquals(1, lds.queries);

            // a service the server does not know falls back to the built-in address
            assertEquals("http://uss-pid.service.example/", ServerAddressManager.getServerAddress(context, "russpid"));
            assertEquals(2, lds.queries);
        }
    }
}
