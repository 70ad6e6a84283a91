package com.lenovo.leos.appstore.activities.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lenovo.leos.appstore.utils.LeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A button built in code, as a layout's button is, takes the enabled state and text it is given. */
@RunWith(RobolectricTestRunner.class)
public class LeImageButtonTest {

    @Test
    public void aButtonBuiltInCodeShowsItsText() {
        LeApp.setContext(RuntimeEnvironment.getApplication());
        LeImageButton button = new LeImageButton(Robolectric.buildActivity(Activity.class).setup().get());
        button.setEnabled(false);
        button.setText("Install");
        assertEquals("Install", ((TextView) button.getChildAt(1)).getText().toString());
    }
}
