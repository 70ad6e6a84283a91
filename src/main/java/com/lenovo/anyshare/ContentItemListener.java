/*
 * Forwards item clicks and long clicks from a content page to the pagers' listener, then refreshes
 * that page's tab check mark. After each event the tab is marked checked exactly when the page
 * view at the item's page index reports all items selected.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.content.ContentPagers;
import com.lenovo.anyshare.content.base.CContentView;

public class ContentItemListener implements ItemEventListener {
	final ContentPagers pagers;
	
	public ContentItemListener(ContentPagers pagers) {
		this.pagers = pagers;
	}

	@Override
	public void onItemPrimary(View view, ContentItem item,
			ContentContainer container) {
		// The listener is optional; when it is null, forwarding is skipped but the tab is still
		// refreshed.
		if (ContentPagers.getListener(this.pagers) != null) {
			ContentPagers.getListener(this.pagers).onItemClick(view, item, container);
		}
		this.pagers.updateTabChecked(item.getPageIndex(),
				((CContentView) ContentPagers.getPageViews(this.pagers).get(item.getPageIndex()))
						.isAllSelected());
	}

	@Override
	public void onItemSecondary(View view, ContentItem item,
			ContentContainer container) {
		if (ContentPagers.getListener(this.pagers) != null) {
			ContentPagers.getListener(this.pagers).onItemLongClick(view,
					item, container);
		}
		this.pagers.updateTabChecked(item.getPageIndex(),
				((CContentView) ContentPagers.getPageViews(this.pagers).get(item.getPageIndex()))
						.isAllSelected());
	}
}
