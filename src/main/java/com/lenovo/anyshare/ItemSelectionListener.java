/*
 * Keeps the page's selection view, send area and selected-count button in step with item check
 * changes. A checked item is added, animated toward the send area, and may trigger the one-time
 * send area guide; an unchecked item is removed. Bulk changes add or remove a list of items the
 * same way. The send area opens when the selection goes from empty to non-empty and hides when it
 * becomes empty.
 */
package com.lenovo.anyshare;

import android.view.View;

import java.util.List;

class ItemSelectionListener implements ContentPagersListener {
	final ContentPage page;

	ItemSelectionListener(ContentPage page) {
		this.page = page;
	}

	@Override
	public void onItemLongClick(View view, ContentItem item, ContentContainer parent) {
	}

	@Override
	public void onItemClick(View view, ContentItem item, ContentContainer parent) {
		if (item.getBooleanExtra("checked", false)) {
			// Tested before adding, so the area opens only for the first selected item.
			if (this.page.selectionView.getCount() == 0) {
				page.setSendAreaVisible(true);
			} 
			
			ContentPage.selectItem(this.page, item);
			this.page.selectedButton.setText(this.page.getString(ResourceHelper.getIdentifier(this.page, "string", "anyshare_content_selected_button"),
					this.page.selectionView.getCount()));

			this.page.animateToSendArea(this.page.animationLayout, view, null, item);
			// The guide shows until the flag is stored, which happens right after, so it appears
			// once.
			if (!SendAreaPrefs.hasEnteredSendArea(this.page)) {
				this.page.showSendAreaGuide();
			}
			SendAreaPrefs.setEnteredSendArea(this.page, true);
		} else {
			// All three branches remove the item the same way; items of any other kind stay in the
			// selection.
			if (item instanceof FileFolder) {
				this.page.selectionView.removeItem(item);
			} else if (item instanceof ContentContainer) {
				ContentContainer folder = (ContentContainer) item;
				this.page.selectionView.removeItem(folder);
			} else if (item instanceof MediaItem) {
				this.page.selectionView.removeItem(item);
			}

			if (this.page.selectionView.getCount() == 0) {
				page.setSendAreaVisible(false);
			} 
			
			this.page.selectedButton.setText(this.page.getString(ResourceHelper.getIdentifier(this.page, "string", "anyshare_content_selected_button"),
					this.page.selectionView.getCount()));
		}
	}

	@Override
	public void onCheckedChanged(boolean checked, List items) {
		if (checked) {
			// Opens the area only if the selection was empty and items are arriving.
			if (this.page.selectionView.getCount() == 0) {
				if (!items.isEmpty()) {
					page.setSendAreaVisible(true); 
				} 
			} 
			
			for (ContentItem child : (List<ContentItem>) items) {
				ContentPage.selectItem(this.page, child);
				// Tested per item, but the flag stored after the first item stops any further
				// guides.
				if (!SendAreaPrefs.hasEnteredSendArea(this.page)) {
					this.page.showSendAreaGuide();
				}
				SendAreaPrefs.setEnteredSendArea(this.page, true);
			}
		} else { 
			// An empty or null uncheck returns early, without updating the button.
			if (items == null || items.isEmpty()) {
				return;
			}

			// The type comes from the first item, so the list is treated as a single type.
			this.page.selectionView.setType(((ContentItem) items.get(0)).getType());
			for (ContentItem child : (List<ContentItem>) items) {
				this.page.selectionView.removeItem(child);
			}
			
			if(this.page.selectionView.getCount() == 0){
				page.setSendAreaVisible(false);
			}
		}

		// The button text is rebuilt with the new count after every bulk change that gets this
		// far.
		this.page.selectedButton.setText(this.page.getString(ResourceHelper.getIdentifier(this.page, "string", "anyshare_content_selected_button"),
				this.page.selectionView.getCount()));
	}
}
