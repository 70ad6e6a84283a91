/*
 * Decides, after the app starts, whether to show an install-recommendation screen or go straight
 * to the main store page, and which of two recommendation activities to show. launchRecommend
 * resets the shared volatile state and asks InstallRecommendHelper for server data. It posts
 * launch onto the main handler no earlier than the requested delay, while a fallback timer
 * launches with cached data if nothing was shown by then. launch compares the share of recommended
 * apps already installed with a server-tunable ratio, then either opens the main page or starts
 * activity A or B, finishing the other. isLaunchRecommend gates the whole flow by a show window
 * counted from first launch.
 */
package com.lenovo.leos.appstore.services;

import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.ams.InstallRecommendData;
import com.lenovo.leos.ams.InstallRecommendList;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.activities.InstallRecommendActivityA;
import com.lenovo.leos.appstore.activities.InstallRecommendActivityB;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.datacenter.provider.InstallRecommendHelper;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;
import java.util.Map;

/**
 * 安装推荐应用展示器，负责智能展示
 * 
 */
public class RecommendLauncher {
	private static final String TAG = "RecommendLauncher";

	private static RecommendLauncher instance = null;
	/**
	 * -1 until a recommendation activity has been started in the current flow; afterwards the data
	 * type last launched, which launch uses to finish the other activity when the type changes.
	 */
	volatile int lanchedActivity = -1;
	/**
	 * Once true, every launch call returns without doing anything; set when the main page is
	 * opened or by installRecommendLeave, cleared only by launchRecommend.
	 */
	volatile boolean left = false;
	/**
	 * Start time of the current flow, used to hold back server results that arrive before the
	 * requested delay.
	 */
	volatile long lanchTime = 0;

	/**
	 * 获取RecommendLauncher的实例
	 * 
	 * @return
	 */
	public static RecommendLauncher getInstance() {
		// Created on the first call and reused afterwards, so every caller shares the three flag
		// fields above.
		if (instance == null) {
			instance = new RecommendLauncher();
		}
		return instance;
	}

	private RecommendLauncher() {
	}

	/**
	 * Default threshold for installPercent, used when the server sends none or a value outside
	 * 0..1.
	 */
	private static final float INSTALL_RATIO = 0.8f;

	/**
	 * 计算本机应用已经安装的百分比
	 * 
	 * @param data
	 * @return
	 */
	private float installPercent(final InstallRecommendData data) {
		float percent;
		int installCount = 0;
		int recommendCount = 0;
		if (data.getCategorys() != null) {
			// Counts every listed app and those present locally; null categories or null lists are
			// skipped.
			for (InstallRecommendList irl : data.getCategorys()) {
				if (irl != null && irl.getList() != null) {
					recommendCount += irl.getList().size();
					for (Application app : irl.getList()) {
						if (AbstractLocalManager.containsLocalApp(app.getPackageName())) {
							installCount++;
						}
					}
				}
			}
		}
		LogHelper.d(TAG, "installCount=" + installCount + ",recommendCount=" + recommendCount);
		// No recommendations counts as fully installed: 1f exceeds any ratio below 1, so with the
		// default 0.8 the flow goes to the main page. Example: 9 of 10 installed gives 0.9 > 0.8,
		// also the main page.
		percent = (0 == recommendCount ? 1f : (((float) installCount / (float) recommendCount)));
		return percent;
	}

	/**
	 * 根据服务器数据拉起智能推荐界面，或者拉起安装推荐主界面
	 * 
	 * @param context
	 * @param data
	 *            从服务器拿到的数据
	 */
	final void launch(Context context , InstallRecommendData data){
		LogHelper.d(TAG, "lanch:data=" + data.getType() + "@thread:" + Thread.currentThread().getId() + " @" + Tracer.getTick());
		if (!left) {
			// The install-ratio check runs only for the first launch of a flow; a later launch,
			// such as server data after the cached fallback, just swaps or refreshes the activity.
			boolean hasLanched = (lanchedActivity != -1);
			// 判断是否需要退出智能推荐到主界面
			if (!hasLanched) {
				Map<String, String> params = AmsNetworkHandler.getSystemParamMap();
				float ratio = INSTALL_RATIO;
				if (params != null && params.containsKey("zjbjInstallAppRatio")) {
					ratio = ToolKit.convertFloat(params.get("zjbjInstallAppRatio"));
					LogHelper.d(TAG, "serverRatio=" + ratio);
					// Written as a negated range test so that NaN also falls back to the default.
					if (!(ratio >= 0 && ratio <= 1)) {
						ratio = INSTALL_RATIO;
					}
				}
				float localpercent = installPercent(data);
				LogHelper.d(TAG, "localpercent=" + localpercent + ",ratio=" + ratio);
				if (localpercent > ratio) {
					// Setting left first makes the pending server or fallback launch a no-op once
					// the main page opens.
					left = true;
					launchMain(context);
					Tracer.installRecommendNotDisplay("2");
					return;
				}
			}

			Intent intent = new Intent();
			intent.putExtra("data", data);
			// Type 1 selects activity A, any other type B; if the other activity was recorded as
			// shown it is sent a "finish" extra so only one stays open.
			if (data.getType() == 1) {
				intent.setClass(context, InstallRecommendActivityA.class);
				if (hasLanched && lanchedActivity == 2) {
					Intent oldIntent = new Intent();
					oldIntent.setClass(context, InstallRecommendActivityB.class);
					oldIntent.putExtra("finish", true);
					context.startActivity(oldIntent);
				}
			} else {
				intent.setClass(context, InstallRecommendActivityB.class);
				if (hasLanched && lanchedActivity == 1) {
					Intent oldIntent = new Intent();
					oldIntent.setClass(context, InstallRecommendActivityA.class);
					oldIntent.putExtra("finish", true);
					context.startActivity(oldIntent);
				}
			}
			// Recorded before starting the activity so the fallback timer sees that the flow has
			// launched.
			lanchedActivity = data.getType();
			context.startActivity(intent);
		}
	}

	/**
	 * 标识用户没有点击安装推荐可点击项，而是点击了返回键、home键等，结束本次分析推荐的流程
	 */
	public void installRecommendLeave() {
		// Pending and later launch calls do nothing until the next launchRecommend resets the
		// flag.
		left = true;
	}

	/**
	 * 判断是否发起分析推荐流程
	 * 
	 * @return
	 */
	public boolean isLaunchRecommend() {
		boolean launchRecommend;
		long firstLaunchTime = Setting.getFirstLaunchTime();
		// Zero means no first-launch time is stored yet, so it is recorded now and the
		// recommendation shows.
		if (firstLaunchTime == 0) {
			// 首次启动
			Setting.setFirstLaunchTime(System.currentTimeMillis());
			launchRecommend = true;
		} else {
			long maxShowTime;
			final long ONE_DAY_TIME = 24 * 3600 * 1000;
			// 30L keeps the product in long: 30 days is 2,592,000,000 ms, beyond the int range. A
			// positive padzjbbDays from the server overrides it, e.g. 7 gives 604,800,000 ms.
			final long MAX_SHOW_TIME = 30L * 24 * 3600 * 1000;
			Map<String, String> params = AmsNetworkHandler.getSystemParamMap();
			if (params != null && params.containsKey("padzjbbDays")) {
				int days = ToolKit.convertInteger(params.get("padzjbbDays"));
				if (days > 0) {
					maxShowTime = days * ONE_DAY_TIME;
				} else {
					maxShowTime = MAX_SHOW_TIME;
				}
			} else {
				maxShowTime = MAX_SHOW_TIME;
			}
			// Past the window the flow is skipped without tracing; inside it the user's show-again
			// setting decides, and a refusal is traced with "1".
			if (maxShowTime < (System.currentTimeMillis() - firstLaunchTime)) {
				launchRecommend = false;
			} else {
				if (!Setting.isRecommendShowAgain()) {
					launchRecommend = false;
					Tracer.installRecommendNotDisplay("1");
				} else {
					launchRecommend = true;
				}	
			}
		}
		return launchRecommend;
	}

	/**
	 * launch Appstore main page
	 * 
	 * @param context
	 */
	public void launchMain(Context context){
		Intent intent = new Intent();
		intent.setClass(context, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_FROM_BACKGROUND);
		context.startActivity(intent);
		LogHelper.i(TAG, "launchMainPage end @" + Tracer.getTick());
	} 		 

	/**
	 * 开始发起分析推荐流程
	 * 
	 * @param context
	 *            context
	 */
	public void launchRecommend(final Context context, long lanchDelayTime, long checkIntervele) {
		// Resets the shared state before the query and the timer are scheduled, since both read
		// it.
		lanchTime = System.currentTimeMillis();
		lanchedActivity = -1;
		left = false;
		
		//从服务器拿结果
		final long delayTime = lanchDelayTime;
		final InstallRecommendHelper instance = InstallRecommendHelper.getInstance();
		instance.queryServerData(context, new InstallRecommendHelper.OnQueryServerResultListener() {
			@Override
			public void onQueryServerResult(InstallRecommendData data) {
				LogHelper.d(TAG, "lanch:server,data=" + data + "@thread:" + Thread.currentThread().getId() + " @" + Tracer.getTick());
				//结果有效且用户未离开的情况下
				if (!left && data != null && data.getCategorys() != null) {
					long now = System.currentTimeMillis();
					// Server results are shown no earlier than lanchDelayTime after start.
					// Example: with a 2000 ms delay, a result after 500 ms is posted 1500 ms
					// later.
					if ((now - lanchTime) >= delayTime) {
						LeApp.getMainHandler().post(new Runnable(){
							@Override
							public void run() {
								launch(context, data);
							}
						});
					} else {
						//分析所花的时间太短，等够才显示
						LeApp.getMainHandler().postDelayed(new Runnable(){
							@Override 
							public void run() {
								launch(context, data);
							}
						}, delayTime - (now - lanchTime));
					}
				}
			}
		});

		// 开始计时，判断流程是否已经在正常进行了，如果流程未正常进行，超时后拉起默认界面
		long realCheckTime = checkIntervele > 2000 ? lanchDelayTime : 3000 + lanchDelayTime;
		LeApp.getMainHandler().postDelayed(new Runnable(){
			@Override
			public void run(){
				LogHelper.d(TAG, "lanch:default@thread:" + Thread.currentThread().getId() + " @" + Tracer.getTick());
				boolean hasLanched = (lanchedActivity != -1);
				// Only when nothing has launched yet does it fall back to the helper's cached
				// data.
				if (!hasLanched) {
					launch(context, instance.getCachedData(context));
				}
			}
		}, realCheckTime);
	}
}
