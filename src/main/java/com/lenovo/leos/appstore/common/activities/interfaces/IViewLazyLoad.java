package com.lenovo.leos.appstore.common.activities.interfaces;

/**
 * Activity的生命周期对应的回调接口
 */
public interface IViewLazyLoad {
	
	/**
	 * 填充数据
	 */
	public void initForLoad();
	
	/**
	 * activity进入onResume,需要在resume时进行的处理
	 */
    public void resume();

    /**
	 * activity进入onPause,需要在pause时进行的处理
	 */
    public void pause();

    /**
	 * activity进入onDestroy,需要在destroy时进行的处理
	 */
    public void destroy();
}
