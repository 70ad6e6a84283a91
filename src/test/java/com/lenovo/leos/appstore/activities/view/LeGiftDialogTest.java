package com.lenovo.leos.appstore.activities.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Back on a gift page that handles no back press is answered at once, not after the page's wait. */
@RunWith(RobolectricTestRunner.class)
public class LeGiftDialogTest {

    @Test
    public void backOnAPageWithoutABackHandlerDoesNotWait() {
        LeGiftDialog dialog = new LeGiftDialog.Builder(Robolectric.buildActivity(Activity.class).setup().get())
                .setVerifiedInfo("http://127.0.0.1:9/gift.html", "1", "ok").create();
        long start = System.currentTimeMillis();
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(System.currentTimeMillis() - start < 450);
    }
}
