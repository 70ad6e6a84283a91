/*
 * Sets up the page's pagers with the shared thumbnail loader and source type, opens the given tab
 * and attaches the page listener; the gift box gets the same loader. Any exception passed is
 * ignored.
 */
package com.lenovo.anyshare;

class TabSetupCallback extends ErrorCallback {
	final ContentPage holder;
	final ContentType sourceType;
	final int tabIndex;
	
	TabSetupCallback(ContentPage holder, ContentType sourceType, int tabIndex) {
		this.holder = holder;
		this.sourceType = sourceType;
		this.tabIndex = tabIndex;
	}

	@Override
	public void callback(Exception e) {
		ThumbnailLoader loader = ContentManager.getInstance().getThumbnailLoader();
		this.holder.pagers.init(loader, this.sourceType);
		this.holder.pagers.setCurrentTab(this.tabIndex);
		this.holder.pagers.setListener(this.holder.listener);

		this.holder.giftBox.setSource(loader);
	}
}
