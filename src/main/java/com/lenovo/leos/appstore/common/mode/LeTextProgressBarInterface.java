package com.lenovo.leos.appstore.common.mode;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * For binding of progress bar. The virtual designed table for application items.
 */
public interface LeTextProgressBarInterface {

    /**
     * Get for IAppDetailSynopsisAdapter.
     *
     * @return IAppDetailSynopsisAdapter instance.
     */
    IAppDetailSynopsisAdapter getAppDetailSynopsisAdapter();

    /**
     * Get background drawable flag.
     *
     * @return Background flag.
     */
    boolean getBackgroundDrawable();

    /**
     * Get collected status.
     *
     * @return true--collected;false--not.
     */
    boolean getCollectedStatus();

    /**
     * Get for LeImageButtonInterface.
     */
    LeImageButtonInterface getLeftLeView();

    /**
     * Get for LeImageButtonInterface.
     */
    LeImageButtonInterface getRightLeView();

    /**
     * Set background flag.
     *
     * @param backFlag Background flag.
     */
    void setBackgroundDrawable(boolean backFlag);

    /**
     * SetVisibility of download button.
     *
     * @param visibility Visibility(visiblity or disvisible or gone)
     */
    void setDownloadButtonVisible(int visibility);

    /**
     * If enableFlag implements a button response.
     *
     * @param enableFlag Is Button response or not,true--default settings.
     *                   false--disable this button.
     */
    void setEnabled(Boolean enableFlag);

    /**
     * Set the image bitmap of the image.
     *
     * @param imageDrawbleID The drawableID.
     */
    void setImageDrawable(int imageDrawbleID);

    /**
     * Set the image bitmap of the image.
     *
     * @param imdiDrawable Drawable instance.
     */
    void setImageDrawable(Drawable imdiDrawable);

    /**
     * When downling the app, set the percent view.
     */
    void setPercent(String percent);

    /**
     * Set the percent view 's color.
     *
     * @param colors ColorStateList.
     */
    void setPercentColor(ColorStateList colors);

    /**
     * Set the progress of Progress bar.
     *
     * @param progress Progress.
     */
    void setProgress(int progress);

    /**
     * Set secondary progress.
     *
     * @param progress Secondary progress.
     */
    void setSecondaryProgress(int progress);

    /**
     * Set status.
     *
     * @param status Status.
     */
    void setStatus(String status);

    /**
     * Set text.
     *
     * @param text
     */
    void setText(CharSequence text);

    /**
     * Set text color.
     *
     * @param colors
     */
    void setTextColor(ColorStateList colors);

    /**
     * SetVisibility of progress bar.
     *
     * @param visibility visible or invisible or gone.
     */
    void setProgressBarVisible(int visibility);

    /**
     * SetVisibility of progress layout bar.
     *
     * @param visibility visible or invisible or gone.
     */
    void setProgressLayoutVisible(int visibility);
}
