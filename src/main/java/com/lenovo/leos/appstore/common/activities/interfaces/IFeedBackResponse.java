/*
 * Single-method callback through which a caller asks the implementer to show a new image.
 */
package com.lenovo.leos.appstore.common.activities.interfaces;

public interface IFeedBackResponse {
	
	/**
	 * 显示新图片
	 */
	public void displayNewImg();
}
