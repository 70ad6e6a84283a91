/*
 * Background task that loads the pagers' data in execute; its completion callback ignores any
 * exception.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.content.ContentPagers;

public class ContentPagersCallback extends BaseTask {
	final ContentPagers pagers;
	
	public ContentPagersCallback(ContentPagers pagers) {
		this.pagers = pagers;
	}

	@Override
	public void execute() {
		this.pagers.loadData();
	}

	@Override
	public void callback(Exception e) {
	}
}
