/*
 * Handles title-bar tab actions for the pagers: selecting a tab moves the view pager, and toggling
 * a tab selects or clears every item on that page. The listener, if any, is told first with the
 * page's full data, then the pagers' own checked or unchecked handler runs.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.content.ContentPagers;
import com.lenovo.anyshare.content.base.CContentView;

public class ContentPagersSwitcher implements PagerTabListener {
	final ContentPagers pagers;
	
	public ContentPagersSwitcher(ContentPagers pagers) {
		this.pagers = pagers;
	}

	@Override
	public void selectPage(int index) {
		ContentPagers.getViewPager(this.pagers).setCurrentItem(index);
	}

	@Override
	public void setPageChecked(int page, boolean checked) {
		CContentView view = (CContentView) ContentPagers.getContentViews(this.pagers).get(page);
		view.setAllSelected(checked);
		if (ContentPagers.getListener(this.pagers) != null) {
			ContentPagers.getListener(this.pagers).onCheckedChanged(checked, view.getAllData());
		}
		if (checked)
			ContentPagers.onChecked(this.pagers);
		else
			ContentPagers.onUnchecked(this.pagers);
	}
}
