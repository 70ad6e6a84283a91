/*
 * A TextView that acts as a checkbox: each click toggles a private checked flag, swaps the
 * background between selected and unselected drawables and notifies an optional listener. All
 * constructors chain to the three-argument one, which registers the view as its own click listener
 * and sets the initial unchecked background. setEnableCheck controls both whether the box can be
 * clicked and whether it is visible.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Checkable;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;

public class LeAppMoveCheckBox extends TextView implements OnClickListener,
        Checkable {

    private boolean mChecked = false;
    private boolean mEnableChecked = true;
    public interface OnCheckedChangeListener{
        
        /**
         * Called from setChecked with this view and the new state.
         */
        void onCheckedChanged(View v, boolean isChecked);
    }
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public LeAppMoveCheckBox(Context context) {

        this(context, null);
    }

    public LeAppMoveCheckBox(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public LeAppMoveCheckBox(Context context, AttributeSet attrs, int defStyle) {
        
        super(context, attrs, defStyle);
        
        setOnClickListener(this);
        
        refreshDrawable();
    }

    /**
     * Enables or disables checking; a disabled box is hidden.
     * @param enableCheck
     */
    public void setEnableCheck(boolean enableCheck){
        
        // Stored so that refreshDrawable can take it into account.
        mEnableChecked = enableCheck;
        
        setClickable(enableCheck);
        
        refreshDrawable();
        
        if(enableCheck)
            setVisibility(View.VISIBLE);
        
        else
            
            setVisibility(View.GONE);
    }
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener){
        
        mOnCheckedChangeListener = onCheckedChangeListener;
    }
    
    @Override
    public boolean isChecked() {

        return mChecked;
    }

    @Override
    public void onClick(View v) {
        
        toggle();
    }

    @Override
    public void setChecked(boolean checked) {
        
        // The listener is notified on every call, including calls from code and calls that leave
        // the state unchanged.
        mChecked = checked;
        
        refreshDrawable();
        
        if(null != mOnCheckedChangeListener)
            mOnCheckedChangeListener.onCheckedChanged(this, checked);
    }

    @Override
    public void toggle() {
        
        setChecked(!mChecked);
    }
    
    /**
     * The selected drawable is used only when checked. Disabled and unchecked boxes both get the
     * unselected drawable, so disabling does not change the look of an unchecked box.
     */
    private void refreshDrawable(){
        
        int id = R.drawable.checkbox_unselected;
        
        if(isChecked())
            id = R.drawable.checkbox_selected;
        else if(!mEnableChecked)
            id = R.drawable.checkbox_unselected;
        
        this.setBackgroundResource(id);
    }
}
