/*
 * Turns a TextView into a checkbox: a click toggles the checked state, the background drawable is
 * swapped to show checked, unchecked or disabled, and one registered listener is told of each
 * change.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;

public class LeCheckBox extends TextView implements View.OnClickListener,Checkable{
    private boolean mChecked = false;
    private boolean mEnableChecked = true;
    /**
     * Holds only one listener; each call to the setter replaces it.
     */
    private OnCheckedChangeListener mOnCheckedChangeListener;
    
    public LeCheckBox(Context context) {
        this(context,null);
    }
    
    public LeCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        refreshDrawable();
    }

    /**
     * The checked drawable wins over the disabled one, so a disabled box still looks checked when
     * checked.
     */
    private void refreshDrawable() {
        int bacResId = R.drawable.checkbox_unchecked;
        if(isChecked()){
            bacResId = R.drawable.checkbox_checked;
        } else if(!mEnableChecked){
            bacResId = R.drawable.checkbox_disable;
        }
        setBackgroundResource(bacResId);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void onClick(View v) {
       toggle();
    }
    
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * The listener fires on every call, from a click or from code, even when the value does not
     * change.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        refreshDrawable();
        if(mOnCheckedChangeListener != null){
            mOnCheckedChangeListener.onCheckedChanged(this,checked);
        }
    }
    
    /**
     * Disabling also stops clicks and hides the view with GONE; the checked state is kept.
     */
    public void setEnableCheck(boolean enable){
        mEnableChecked = enable;
        setClickable(enable);
        refreshDrawable();
        if(enable){
            this.setVisibility(View.VISIBLE);
        }else{
            this.setVisibility(View.GONE);
        }
    }
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener l){
        mOnCheckedChangeListener = l;
    }
    
    public interface OnCheckedChangeListener{
        void onCheckedChanged(View v,boolean checked);
    }

}
