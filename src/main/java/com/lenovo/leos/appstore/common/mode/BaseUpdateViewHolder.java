package com.lenovo.leos.appstore.common.mode;

import com.lenovo.leos.appstore.Application;

/**
 * Base class for a update item view holder.
 */
public abstract class BaseUpdateViewHolder {

    /**
     * Package-private, so subclasses in this package may set it directly. Stays null until
     * setLeImageButton is called.
     */
    LeImageButtonInterface leImageButton;

    /**
     * Set AppSize View.
     *
     * @param app Application with AppInfo instance.
     */
    public abstract void setAppSize(Application app);

    /**
     * Get for Button.
     *
     * @return The button.
     */
    public LeImageButtonInterface getLeImageButton() {
        // May return null if no button has been set.
        return this.leImageButton;
    }

    /**
     * Set for Button.
     *
     * @param leImageButton The button.
     */
    public void setLeImageButton(LeImageButtonInterface leImageButton) {
        this.leImageButton = leImageButton;
    }
}
