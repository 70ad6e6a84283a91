package com.lenovo.leos.appstore.common.activities.interfaces;

/**
 * 异步更新数据接口
 */
public interface IDoingBackground {

	/**
	 * 异步填充界面数据
	 */
	public void runAsyncTask();
}
