/*
 * Builds a network-diagnosis event for the configured host, which the inherited
 * EventSaveTask.run() then validates, stores and schedules. setType and setDomain must be called
 * before run(), because run() calls getEvent and getEvent branches on the type. Each branch
 * collects ping and traceroute output, or HTTP timings, for both the host and a fixed reference
 * host, and packs them into a ParamMap. The probes run only when the tracker permits data
 * reporting; otherwise each slot carries a placeholder string.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.setting.SettingManager;
import com.lenovo.lps.reaper.sdk.util.DetectType;
import com.lenovo.lps.reaper.sdk.util.EventLevel;
import com.lenovo.lps.reaper.sdk.util.NetworkDiagnosis;

/**
 * 检测事件类
 */
public final class DetectEventTask extends EventSaveTask
{
	private DetectType type;
	private String domain;

	public final void setType(DetectType type)
	{
		this.type = type;
	}

	public final void setDomain(String domain)
	{
		this.domain = domain;
	}

	@Override
    /**
     * 获取事件对象
     */
	protected final com.lenovo.lps.reaper.sdk.api.TrackEvent getEvent()
	{
		com.lenovo.lps.reaper.sdk.api.TrackEvent event;
		
		// Only DetectType.Domain takes this branch; any other type is reported as an Http
		// detection below.
		if (this.type.equals(DetectType.Domain))
		{
			String domain = this.domain;
			ConfigManager cm = ConfigManager.getInstance();
			String appKey = cm.getApplicationToken();
			String type = DetectType.Domain.toString();
			// The DNS lines from getprop become the event's label, so the Domain event carries the
			// resolver settings even when no host is set.
			String dns = NetworkDiagnosis.grepCommandOutput("getprop", "dns");

			String extraFirst = cm.getExtraFirst();
			String extraSecond = cm.getExtraSecond();
			
			String pageId = "__DETECT__";
			String eventType = DetectType.Domain.toString();
			EventLevel level = SettingManager.getInstance()
					.getEventLevel(pageId, eventType);

			ParamMap paramMap = new ParamMap();
			// A null or empty host leaves the map empty, and the event is still built and saved
			// with only the DNS label.
			if (domain != null && domain.length() > 0)
			{
				// ping结果
				String pingDomain = "TRAFFIC_NOT_PERMITTED";
				String pingBaidu = "TRAFFIC_NOT_PERMITTED";
				String tracerouteDomain = "TRAFFIC_NOT_PERMITTED";
				String tracerouteBaidu = "TRAFFIC_NOT_PERMITTED";
				
				// 根据用户配置决定是否允许报出数据
				if (AnalyticsTracker.getInstance().isPermitReportData())
				{
					pingDomain = NetworkDiagnosis.runCommand(String.format("ping -c 3 %s", domain));
					pingBaidu = NetworkDiagnosis.runCommand(String.format("ping -c 3 %s", "www.baidu.com"));
	
					tracerouteDomain = NetworkDiagnosis.traceroute(domain);
					tracerouteBaidu = NetworkDiagnosis.traceroute("www.baidu.com");
				}
				
				// Slots 1 and 2 hold ping output and slots 3 and 4 hold traceroute output. Each
				// slot is keyed by the host it ran against, the configured host first and then the
				// reference host.
				paramMap.put(1, domain, pingDomain);
				paramMap.put(2, "www.baidu.com", pingBaidu);
				paramMap.put(3, domain, tracerouteDomain);
				paramMap.put(4, "www.baidu.com", tracerouteBaidu);
			}
			// The numeric value is fixed at 1.0 for every detection event.
			event = new com.lenovo.lps.reaper.sdk.api.TrackEvent(appKey, pageId,
					type, dns, 1.0, extraFirst, extraSecond, level, paramMap);
		}
		else
		{
			String domain = this.domain;
			ConfigManager cm = ConfigManager.getInstance();
			String appKey = cm.getApplicationToken();
			String type = DetectType.Http.toString();

			String extraFirst = cm.getExtraFirst();
			String extraSecond = cm.getExtraSecond();
			
			String pageId = "__DETECT__";
			String eventType = DetectType.Http.toString();
			EventLevel level = SettingManager.getInstance()
					.getEventLevel(pageId, eventType);

			ParamMap pm = new ParamMap();
			if (domain != null && domain.length() > 0)
			{
				String domainTimestamp = "TRAFFIC_NOT_PERMITTED";
				String baidu = "TRAFFIC_NOT_PERMITTED";
				
				// 根据用户配置决定是否允许报出数据
				if (AnalyticsTracker.getInstance().isPermitReportData())
				{
					// The result of measureHttpTime is turned into text, so the timing travels as
					// a string value in its parameter slot.
					domainTimestamp = String.valueOf(NetworkDiagnosis.measureHttpTime(domain));
					baidu = String.valueOf(NetworkDiagnosis.measureHttpTime("www.baidu.com"));
				}

				pm.put(1, domain, domainTimestamp);
				pm.put(2, "www.baidu.com", baidu);
			}
			// Http events carry an empty label, since no DNS lookup is done on this path.
			event = new com.lenovo.lps.reaper.sdk.api.TrackEvent(appKey, pageId, type, "", 1.0,
					extraFirst, extraSecond, level, pm);
		}

		return event;
	}

}
