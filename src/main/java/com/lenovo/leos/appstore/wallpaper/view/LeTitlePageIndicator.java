/*
 * Subclass of the common LeTitlePageIndicator that adds nothing: its three constructors pass their
 * arguments straight to the matching superclass constructors, so it behaves exactly like the base
 * indicator.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The LeTitlePageIndicator is a special TitlePageIndicator for wallpaper module
 */
public class LeTitlePageIndicator extends com.lenovo.leos.appstore.common.activities.view.LeTitlePageIndicator {
    public LeTitlePageIndicator(Context context) {
        super(context);
    }

    public LeTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeTitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
