package com.lenovo.leos.appstore.adapter;

import android.view.View;

/** An app list item's views, as ShowApplicationImpl sees them once bound. */
public interface ViewTag {
    /** The item's download button. */
    View getButtonView();
}
