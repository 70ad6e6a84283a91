package com.lenovo.leos.appstore.common.mode;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lenovo.leos.appstore.Application;

/**
 * For application item in list. 
 */
public interface LeImageButtonInterface {
    
    /**
     * Enable or disable.
     * @param enable
     */
    void setEnabled(boolean enable);

    /**
     * Image drawable.
     * @param id
     */
    void setImageDrawable(int id);
    
    /** Drawable.
     * @param drawable
     */
    void setImageDrawable(Drawable drawable);
    
    /**
     *  OnClickListener
     * @param l
     */
    void setOnClickListener(View.OnClickListener l);
    
    /**
     * Set text.
     * @param text
     */
    void setText(CharSequence text);
    
    /**
     * Set text color.
     * @param colors
     */
    void setTextColor(ColorStateList colors);
    
    /**
     * Set app size to special.
     * @param app
     */
    void setAppSizeToSpecial(Application app);
    
    /**
     * Description of application.
     * @param app
     */
    void setAppDescriptionToVisible(Application app);
    
    /**
     * Set button to normal state.
     * @param app
     */
    void setButtonView2Nomal(Application app);
    
    /** Set button 2 update state.
     * 
     */
    void setButtonView2Update();
    
    /**
     * Set button 2 waiting 4 install.
     */
    void setButtonView2Install(Application app);
    
    /**
     * Set app version to visible.
     */
    void setAppVersionToVisible(Application app);
    
    /**
     * set button view to perform.
     */
    void setButtonView2Perform();

    /**
     * Unlike setButtonView2Update, this takes the app, so the best-update state can depend on that
     * app's data.
     */
    void setButtonView2BestUpdate(Application app);
}
