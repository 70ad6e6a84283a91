/*
 * A ViewPager with a thin divider between pages that leaves horizontal drags over OneGallery and
 * GridView children to those children.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.lenovo.leos.appstore.R;

public class LeViewPager extends ViewPager {
	public LeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LeViewPager(Context context) {
		super(context);
		init();
	}
	
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Reporting these views as scrollable makes the pager let them handle the drag instead of
		// turning the page.
		if ((v instanceof OneGallery) || (v instanceof GridView)) {
			return true;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
	
	protected void init() {
		setPageMargin(getResources().getDimensionPixelSize(R.dimen.dimen_1dp));
		setPageMarginDrawable(R.color.pager_devider);
	}
}
