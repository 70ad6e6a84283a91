/*
 * Acts as a checkbox built in code from an icon and a label inside a horizontal LinearLayout,
 * styled from XML attributes. A tap anywhere on the layout toggles the checked state. The state is
 * shown through the icon's selected state, so a state-list drawable can draw the checked look.
 * Every setChecked call notifies the listener.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;

public class LocalManageUninsatallFeedbackCheckbox extends LinearLayout implements View.OnClickListener, Checkable{

	/**
	 * Gap in pixels between the icon and the label; the blank attribute overrides it.
	 */
	private int iconTextBlank = 10;
	
	private Drawable drawable;
	
	private String text;
	
	private float textSize = 18;
	
	private int textColor = 0;
	
	private int textEms = 4;

    int buttonHeight, buttonWidth;
    
    private ImageView imageView;
    
    private TextView textView;
    
    boolean mIsChecked = false;
    
    private OnCheckedChangeListener mOnCheckedChangeListener;


	public LocalManageUninsatallFeedbackCheckbox(Context context) {
		// Creates no children and sets no click listener, so setText, setChecked and toggle need a
		// view built with attributes.
		super(context);
	}

	public LocalManageUninsatallFeedbackCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(attrs);
	}

	private void initUI(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LocalManageUninstallFeedbackCheckBox);
		drawable = typedArray.getDrawable(R.styleable.LocalManageUninstallFeedbackCheckBox_button);
		// WRAP_CONTENT is the default, so a missing size attribute gives the icon wrap-content
		// layout params.
		buttonHeight = typedArray.getDimensionPixelSize(R.styleable.LocalManageUninstallFeedbackCheckBox_buttonHeight, LayoutParams.WRAP_CONTENT);
		buttonWidth = typedArray.getDimensionPixelSize(R.styleable.LocalManageUninstallFeedbackCheckBox_buttonWidth, LayoutParams.WRAP_CONTENT);
		iconTextBlank = typedArray.getDimensionPixelSize(R.styleable.LocalManageUninstallFeedbackCheckBox_blank, 10);
		text = typedArray.getString(R.styleable.LocalManageUninstallFeedbackCheckBox_hintText);
		// The result is in pixels and is applied with COMPLEX_UNIT_PX, so the default of 18 means
		// 18 raw pixels and is not scaled.
		textSize = typedArray.getDimension(R.styleable.LocalManageUninstallFeedbackCheckBox_hintTextSize, 18);
		textColor = typedArray.getColor(R.styleable.LocalManageUninstallFeedbackCheckBox_hintTextColor, 0);
		textEms = typedArray.getInt(R.styleable.LocalManageUninstallFeedbackCheckBox_hintTextEms, 4);
		// Every attribute is copied out before the array is recycled, because it must not be read
		// after this.
		typedArray.recycle();
		
		imageView = new ImageView(getContext());
		imageView.setClickable(false);
		LayoutParams param = new LayoutParams(buttonWidth, buttonHeight);
		param.gravity = Gravity.TOP;
		imageView.setLayoutParams(param);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setImageDrawable(drawable);
		imageView.setSelected(mIsChecked);
		
		textView = new TextView(getContext());
		// Both children are unclickable, so taps reach this layout's own click listener.
		textView.setClickable(false);
		LayoutParams textParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The gap is applied as the label's left margin.
		textParam.setMargins(iconTextBlank, 0, 0, 0);
		textParam.gravity = Gravity.CENTER_VERTICAL;
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(textColor);
		textView.setEms(textEms);
		textView.setLayoutParams(textParam);
		
		addView(imageView);
		addView(textView);
		
		setOnClickListener(this);
		
		refreshDrawable();
	}
	
	private void refreshDrawable() {
		// Checked maps to selected, so the icon drawable should react to state_selected.
		imageView.setSelected(isChecked());
	}
	
	@Override
	public boolean isChecked() {
		return mIsChecked;
	}

	@Override
	public void onClick(View v) {
		toggle();
	}

	@Override
	public void setChecked(boolean checked) {
		// There is no check for a changed value, so the listener fires even when the state stays
		// the same.
		mIsChecked = checked;
		refreshDrawable();
		
		if (mOnCheckedChangeListener != null)
			mOnCheckedChangeListener.onCheckedChanged(this, checked);
	}

	public interface OnCheckedChangeListener {
	    void onCheckedChanged(View buttonView, boolean isChecked);
	}


	public void setEnableCheck(boolean isClick) {
		// Blocks toggling by tap only; setChecked and toggle still change the state from code.
		setClickable(isClick);
		refreshDrawable();
	}

	@Override
	public void toggle() {
    	// Goes through setChecked, so the icon refreshes and the listener fires.
    	setChecked(!mIsChecked);
	}
	
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    	mOnCheckedChangeListener = listener;
    }

	/**
	 * Changes only the label; the text field keeps the value read from the attributes.
	 */
	public final void setText(CharSequence text) {
		textView.setText(text);
	}

}
