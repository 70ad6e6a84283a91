package com.lenovo.leos.appstore.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import com.lenovo.magicplus.ResourceIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The committed R classes and ResourceIds name the resources that res/ builds, at the same ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceTableTest {

    @Test
    public void committedIdsNameTheBuiltResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("default_title_indicator_footer_padding",
                res.getResourceEntryName(R.dimen.default_title_indicator_footer_padding));
        assertEquals(0xFF33B5E5, res.getColor(R.color.default_title_indicator_footer_color));
        assertEquals(com.lenovo.magicplus.R.dimen.default_title_indicator_footer_padding,
                R.dimen.default_title_indicator_footer_padding);
        assertEquals("selectorDrawable", res.getResourceEntryName(
                ResourceIds.Styleable.SlidingMenu[ResourceIds.Styleable.SlidingMenu_selectorDrawable]));
        assertEquals("vpiTitlePageIndicatorStyle", res.getResourceEntryName(R.attr.vpiTitlePageIndicatorStyle));
    }
}
