package com.lenovo.leos.appstore.common.mode;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Interface for downloading view.
 */
public interface LeDownLoadViewInterface {

    /**
     * Get for ApplicationCommonButton.
     */
    LeImageButtonInterface getAppBtn();

    /**
     * Get for TextView.
     *
     * @return Auto update view.
     */
    TextView getAutoUpdateView();

    /**
     * Get for ImageView.
     *
     * @return Completely downloaded imageview.
     */
    ImageView getIvSuccess();

    /**
     * Get for ProgressBar.
     *
     * @return Progress bar of the downloading app.
     */
    ProgressBar getProgressBar();

    /**
     * Get for TextView.
     *
     * @return Percent view.
     */
    TextView getTvPercent();

    /**
     * get for TextView.
     *
     * @return State view.
     */
    TextView getTvState();
}
