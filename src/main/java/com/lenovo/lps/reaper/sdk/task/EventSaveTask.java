/*
 * Saves one event to the store, then submits a non-forced report task for the event's level when
 * the network is up and custom dispatch is off. Subclasses supply the event by overriding
 * getEvent; run() calls it first and stores the result back in the event field.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.store.EventStore;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.NetworkUtil;

/**
 * 事件保存任务
 */
public class EventSaveTask implements Runnable
{
	private EventStore store;
	private com.lenovo.lps.reaper.sdk.api.TrackEvent event;
	private ApkFileBrowser factory;

	/**
	 * @return 获取事件对象
	 */
	protected com.lenovo.lps.reaper.sdk.api.TrackEvent getEvent()
	{
		return event;
	}

	/**
	 * @param event
	 * 设置事件对象
	 */
	public final void setEvent(com.lenovo.lps.reaper.sdk.api.TrackEvent event)
	{
		this.event = event;
	}

	/**
	 * @param pstore
	 * 设置事件存储器
	 */
	public final void setStore(EventStore pstore)
	{
		this.store = pstore;
	}
	
	/**
	 * @param factory 
	 * 设置工厂类
	 */
	public final void setFactory(ApkFileBrowser factory)
	{
		this.factory = factory;
	}

	@Override
	public void run()
	{
		this.event = this.getEvent();

		// An invalid event is dropped with a warning and never stored.
		if (!this.event.isValid())
		{
			Logger.warn("EventSaveTask", "generate event fail.");
			return;
		}
		this.store.saveEvent(this.event);
		// 网络可用且不是由应用层自己控制任务调度时，安排上报任务
		if (true == NetworkUtil.isNetworkAvailable()
				&& !ConfigManager.getInstance().isCustomDispatch())
		{
			// The factory must be set for this step; the store must be set in every case.
			dialog.getInstance().submit(2, factory.createReportTask(event.getEventLevel(), false));
		}
	}
}
