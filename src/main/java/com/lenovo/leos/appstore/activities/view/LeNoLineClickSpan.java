/*
 * Clickable text span that runs the given focus action when tapped and draws in a fixed grey with
 * no underline.
 */
package com.lenovo.leos.appstore.activities.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class LeNoLineClickSpan extends ClickableSpan {
	private HeaderView.IFocusAction focusAction = null;
	public LeNoLineClickSpan(String string, HeaderView.IFocusAction focusAction) {
		this.focusAction = focusAction;
	}

	@Override
	public void onClick(View widget) {
		// The action runs only when the click comes from a TextView.
		if(widget instanceof TextView){
			focusAction.doFocusAction();
		}
	}
	
	/**
	 * 去下划线
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		// The transparent background and the fixed grey 0xff999999 replace the link colour and
		// highlight that a clickable span would otherwise use.
		ds.bgColor = 0x00000000;
		ds.setColor(0xff999999);
		ds.setUnderlineText(false);
	}
}
