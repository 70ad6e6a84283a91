/*
 * A GridView that is always measured without a height limit from its parent, so it lays out all of
 * its rows at full height.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class LeGridView extends GridView {
	
	public LeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大可能高度测量，使全部行都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
	            MeasureSpec.AT_MOST);  
	    // Integer.MAX_VALUE >> 2 is 536870911. It fits in the 30 bits that MeasureSpec keeps for
	    // the size, so it does not spill into the mode bits.
	    super.onMeasure(widthMeasureSpec, expandSpec);  
	}

}
