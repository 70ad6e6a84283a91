/*
 * Applies gift box events to the page. A picked item is unchecked in the tab view, the send area
 * hides once the selection is empty, and the count button and type check are updated. Closing the
 * box clears every check and hides the send area.
 */
package com.lenovo.anyshare;

class SelectionCallback implements GiftBoxListener {
    final ContentPage page;

    SelectionCallback(ContentPage page) {
        this.page = page;
    }

    @Override
    public void onGiftBoxItemPicked(ContentItem item) {
        this.page.tabView.uncheckItem(item);

        if(this.page.selectionView.getCount() == 0) {
            page.setSendAreaVisible(false);
        }

        this.page.selectedButton.setText(this.page.getString(ResourceHelper.getIdentifier(this.page, "string", "anyshare_content_selected_button"),
                this.page.selectionView.getCount()));

        // After any single pick, the item's whole type is marked unchecked.
        this.page.tabView.setTypeChecked(item.getType(), false);
    }

    @Override
    public void onGiftBoxClosed() {
        this.page.tabView.clearChecked();
        page.setSendAreaVisible(false);
        this.page.tabView.setAllChecked(false);
    }
}
