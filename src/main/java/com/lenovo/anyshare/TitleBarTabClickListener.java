/*
 * Handles a click on one title-bar tab. Clicking a tab other than the current one switches pages;
 * clicking the current tab flips its selected state and passes the new value on as that page's
 * checked state. Nothing happens while no tab listener is set.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.content.ContentPagersTitleBar;

public class TitleBarTabClickListener implements View.OnClickListener {
	final ContentPagersTitleBar titleBar;
	final int index;
	final View tabView;
	
	public TitleBarTabClickListener(ContentPagersTitleBar titleBar, int index,
			View item) {
		this.titleBar = titleBar;
		this.index = index;
		this.tabView = item;
	}

	public void onClick(View view) {
		if (ContentPagersTitleBar.getTabListener(this.titleBar) != null)
			if (this.index != ContentPagersTitleBar.getCurrentIndex(this.titleBar)) {
				ContentPagersTitleBar.getTabListener(this.titleBar).selectPage(this.index);
			} else {
				boolean selected = this.tabView.isSelected();
				this.tabView.setSelected(!selected);
				ContentPagersTitleBar.getTabListener(this.titleBar).setPageChecked(
						this.index, !selected);
			}
	}
}
