/*
 * Shows a capped list of recommended apps, each row with an icon, a name and one action button
 * whose label and progress bar follow the app's download or install state. The constructor sorts
 * the incoming apps against the device's installed apps: new apps first, then apps with a newer
 * server version, then apps already installed. Rows bind to status observables keyed by
 * "package#versionCode" and record their view holder in statusMap, so updateAppStatus can find and
 * redraw that row. Clicks go through a shared download listener that also turns off the
 * recommend-show-again setting, and getAllInstallList returns the leading new and update entries
 * for batch install.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.listener.ApplicationListManager;
import com.lenovo.leos.appstore.activities.listener.SingleListDownloadClickListener;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppObserver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.LeAppStatusListener;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallRecommendGroupAdapter extends BaseAdapter implements ApplicationListManager, LeAppStatusListener {

	private static final String TAG = "InstallRecommend";

	/**
	 * Labels are read once, when the class loads, from the LeApp context; refreshUIAppStatus
	 * compares a row's label against these by equals to decide whether the button is clickable.
	 */
	private static final String BUTTON_STRING_DOWNLOAD = LeApp.getContext()
			.getResources().getString(R.string.app5_download);
	private static final String BUTTON_STRING_INSTALL = LeApp.getContext()
			.getResources().getString(R.string.app5_install);
	private static final String BUTTON_STRING_PREPAREING = LeApp.getContext()
			.getResources().getString(R.string.install_recommend_prepare);
	private static final String BUTTON_STRING_INSTALLING = LeApp.getContext()
			.getResources().getString(R.string.app5_installing);
	private static final String BUTTON_STRING_INSTALLED = LeApp.getContext()
			.getResources().getString(R.string.install_recommend_installed);
	private static final String BUTTON_STRING_UPDATE = LeApp.getContext()
			.getResources().getString(R.string.app5_update);
	private static final String BUTTON_STRING_CONTINUE = LeApp.getContext()
			.getResources().getString(R.string.app5_continue);
	private static final String BUTTON_STRING_PAUSE = LeApp.getContext()
			.getResources().getString(R.string.app5_pause);
	private static final String BUTTON_STRING_WAITING = LeApp.getContext().getResources()
			.getString(R.string.install_recommend_wait);

	/**
	 * The most rows to show; getCount lowers it for good to the list size when fewer apps are
	 * available.
	 */
	private int count;
	private List<RecommendApplication> appList;
	private LayoutInflater inflater;
	/**
	 * Maps each bound spKey to the holder of the row last drawn for it, so status callbacks reach
	 * a live view.
	 */
	private Map<String, ViewHolder> statusMap;

	private AppObserver observer;
	
	/**
	 * The row view for position 0 is built once and returned as is on later getView calls, so it
	 * is not rebuilt or rebound.
	 */
	private View position0;
	
	private InstallRecommendDownloadClickListener downloadClickListener;
	
	/**
	 * The number of new plus update entries at the head of appList, set by filterAppList.
	 */
	private int allInstallCount;

	public InstallRecommendGroupAdapter(Context context, List<Application> list,
			int count, String refer) {
		this.appList = this.filterAppList(list);
		this.count = count;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.observer = new AppObserver();
		this.observer.setView(this);
		this.statusMap = new HashMap<String, InstallRecommendGroupAdapter.ViewHolder>();
		this.downloadClickListener = new InstallRecommendDownloadClickListener(this);
		this.downloadClickListener.setRefer(refer);
	}

	/**
	 * Returns null when the local app map is missing, which leaves appList null; getCount then
	 * reports 0 rows. For input [A new, B update, C local, D new] the steps are: A goes in at 0; B
	 * goes in at 1; C is appended; D goes in at index 1. The result is [A, D, B, C], with
	 * allInstallCount 3.
	 */
	private List<RecommendApplication> filterAppList(List<Application> list) {
		Map<String, App> localAppMap = AbstractLocalManager.getAllLocalAppMap();

		if (localAppMap == null) {
			LogHelper
					.e(TAG, "InstallRecommendGroupAdapter.filterAppList() could not get local app map!");
			return null;
		}

		int newAppIndex = 0;
		int updateAppIndex = 0;
		List<RecommendApplication> resultList = new ArrayList<>();

		for (Application app : list) {
			App localApp = localAppMap.get(app.getPackageName());
			if (localApp != null) {
				if (isVersionCodeBigger(app, localApp)) {
					// Update entries go in right after all new entries seen so far, so they keep
					// their arrival order behind the new ones.
					resultList.add(newAppIndex + updateAppIndex, new RecommendApplication(app,
							RecommendApplication.FLAG_UPDATE));
					updateAppIndex++;
				} else {
					resultList.add(new RecommendApplication(app, RecommendApplication.FLAG_LOCAL));
				}
			} else {
				// New entries go in at the end of the new block, so they keep their input order
				// ahead of the updates.
				resultList.add(newAppIndex, new RecommendApplication(app,
						RecommendApplication.FLAG_NEW));
				newAppIndex++;
			}
		}
		
		this.allInstallCount = newAppIndex + updateAppIndex;

		return resultList;
	}

	/**
	 * A null server version code yields false, so the app counts as already installed. A
	 * non-numeric code is logged and compared as 0.
	 */
	private boolean isVersionCodeBigger(Application app, App localApp) {
		boolean result = false;

		final String version = app.getVersioncode();
		if (version != null) {
			long serverVersionCode = 0;
			try {
				serverVersionCode = Long.parseLong(version);
			} catch (NumberFormatException e) {
				LogHelper.e(TAG, "version code is not a number!", e);
			}
			result = serverVersionCode > localApp.getVersionCode();
		}

		return result;
	}

	/**
	 * Progress has three bands: below 0 hides both the track and the bar; exactly 0 shows the
	 * empty track with the bar hidden; above 0 shows both and fills the bar to that value.
	 */
	private void refreshUIAppStatus(ViewHolder holder) {
		RecommendApplication app = holder.app;

		holder.button.setText(app.buttonString);

		// change button state and background
		if (app.buttonString.equals(BUTTON_STRING_INSTALLED)
				|| app.buttonString.equals(BUTTON_STRING_INSTALLING)
				|| app.buttonString.equals(BUTTON_STRING_PREPAREING)
				|| app.buttonString.equals(BUTTON_STRING_WAITING)) {
			holder.button.setEnabled(false);
			holder.button.setBackgroundDrawable(null);
		} else {
			holder.button.setEnabled(true);
			holder.button
					.setBackgroundResource(R.drawable.install_recomend_button_click_style);
		}

		if (app.progress < 0) {
			holder.progressBackground.setVisibility(View.INVISIBLE);
		} else {
			holder.progressBackground.setVisibility(View.VISIBLE);
		}

		if (app.progress <= 0) {
			holder.progress.setVisibility(View.INVISIBLE);
		} else {
			holder.progress.setVisibility(View.VISIBLE);
			holder.progress.setProgress(app.progress);
		}
	}

	/**
	 * Matches on package name only, skipping null entries, and returns the first matching index or
	 * -1.
	 */
	@Override
	public int findApp(Application application) {
		if (appList == null || appList.isEmpty()) {
			return -1;
		}

		int i = 0;
		for (int len = appList.size(); i < len; i++) {
			RecommendApplication recommendApp = appList.get(i);
			if (recommendApp == null) {
				continue;
			}

			if (TextUtils.equals(recommendApp.packageName, application.getPackageName())) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Lowers allInstallCount to the row cap, then takes that many leading entries. These are the
	 * new apps followed by the update apps, because filterAppList put those first.
	 */
	public List<Application> getAllInstallList() {
		if(this.allInstallCount > this.count) {
			this.allInstallCount = this.count;
		}
		
		List<Application> result = new ArrayList<Application>(this.allInstallCount);
				
		for(int i = 0; i < this.allInstallCount; i++) {
			result.add(appList.get(i).application);
		}
		
		return result;
	}

	@Override
	public int getCount() {
		if (appList == null) {
			return 0;
		}
		// This changes the stored count, so a later, longer list cannot raise the cap again.
		if (count > appList.size()) {
			count = appList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int i) {
		return appList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {
		View view;
		if (appList == null) {
			view = null;
		} else {
			// convertView is never reused here: rows other than 0 are inflated fresh on each call,
			// and row 0 comes from the cache.
			if(i == 0) {
				if(this.position0 != null) {
					LogHelper.d(TAG, "getView(), position: " + 0 + ", reuse the view");
					return this.position0;
				} else {
					view = inflater.inflate(R.layout.install_recommend_item, null);
					this.position0 = view;
				}
			} else {
				view = inflater.inflate(R.layout.install_recommend_item, null);
			}
			
			if (view == null) {
				view = null;
			} else {
				ViewHolder holder = new ViewHolder();

				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.button = (Button) view.findViewById(R.id.button);
				holder.progress = (ProgressBar) view.findViewById(R.id.progress);
				holder.progressBackground = view.findViewById(R.id.progress_background);
				holder.spKey = null;
				view.setTag(holder);

				holder.button.setOnClickListener(downloadClickListener);

				RecommendApplication app = appList.get(i);
				holder.app = app;
				
				// Only rows with a version code have an spKey, so rows without one never get live
				// status updates.
				if(!TextUtils.isEmpty(app.spKey)) {
					holder.spKey = app.spKey;
					this.registedOb(holder);
				}
				
				// The button's tag carries the Application for this row, so the shared click
				// listener can tell which app was clicked.
				holder.button.setTag(app.application);

				if (!TextUtils.isEmpty(app.iconUrl) && LeApp.isLoadImage()) {
					if (app.iconUrl.startsWith("http://")) {
						Drawable drawable = ImageUtil.getDrawable(
								app.iconUrl, false);
						if (drawable != null) {
							holder.icon.setImageDrawable(drawable);
						} else {
							ImageUtil.setDefaultAppIcon(holder.icon);
							ImageUtil.setDrawable(holder.icon,
									app.iconUrl);
						}
					} else {
						Uri uri = Uri.parse(app.iconUrl);
						if (uri != null) {
							holder.icon.setImageURI(uri);
						} else {
							ImageUtil.setDefaultAppIcon(holder.icon);
						}
					}
				} else {
					// empty url or image loading disabled
					ImageUtil.setDefaultAppIcon(holder.icon);
				}

				holder.name.setText(app.name);

				refreshUIAppStatus(holder);
			}
		}
		return view;
	}
	
	/**
	 * Detaches this adapter's observer from the observable stored for the key; a null key or an
	 * unknown key does nothing.
	 */
	public void unregistOb(String spKey) {
		if(null != spKey) {
			AppObservable ob = DataModel.getAppObservable(spKey);
			if(null != ob) {
				ob.deleteObserver(observer);
			}
		}
	}
	
	/**
	 * Creates the observable for the key when DataModel has none, attaches the observer, and
	 * stores the observable back. The holder is then recorded in statusMap, replacing any earlier
	 * holder for the same key.
	 */
	private void registedOb(ViewHolder viewHolder) {
		String key = viewHolder.spKey;
		if(null != key) {
			AppObservable ob = DataModel.getAppObservable(key);
			if(null == ob) {
				ob = new AppObservable(key);
			}
			ob.addObserver(observer);
			DataModel.putAppObservable(key, ob);
			statusMap.put(key, viewHolder);
		}
	}

	@Override
	public void updateAppStatus(String spKey, AppStatusBean appStatusBean) {
		// Callbacks for keys that have no drawn row are logged and dropped.
		ViewHolder holder = statusMap.get(spKey);
		if(holder == null) {
			LogHelper.d(TAG, "InstallRecommendGroupAdapter.updateAppStatus(): could not find bound viewHolder");
			return;
		}
		
		// The model is updated before redrawing, because refreshUIAppStatus reads its label and
		// progress from holder.app.
		holder.app.updateStatusFromBean(appStatusBean);
		refreshUIAppStatus(holder);		
	}

	private class InstallRecommendDownloadClickListener extends
			SingleListDownloadClickListener {

		public InstallRecommendDownloadClickListener(
				ApplicationListManager manager) {
			super(manager);
		}

		@Override
		public void onClick(View v) {
			// The base listener handles the download or install first; then the recommend screen
			// is marked not to show again.
			super.onClick(v);
			
			Setting.setRecommendShowAgain(false);
		}
	}

	static class ViewHolder {
		private ImageView icon;
		private TextView name;
		private Button button;
		private ProgressBar progress;
		private RecommendApplication app;
		private View progressBackground;
		private String spKey;
	}

	static class RecommendApplication {
		private static final int FLAG_NEW = 1;
		private static final int FLAG_UPDATE = 2;
		private static final int FLAG_LOCAL = 3;

		private Application application;
		private String packageName;
		private String versionCode;
		private String spKey;
		private String name;
		private String iconUrl;
		private String buttonString;
		private int progress;// -1 hides the progress background

		/**
		 * The flag chooses the starting state. Update entries show the update label and
		 * already-installed entries show the installed label, both without progress. New entries
		 * without a version code show download; new entries with one take their state from
		 * DataModel's saved status bean.
		 */
		private RecommendApplication(Application application, int flag) {
			this.application = application;
			this.packageName = application.getPackageName();
			this.versionCode = application.getVersioncode();
			if (this.versionCode == null) {
				this.spKey = null;
			} else {
				// For example, package "a.b" with version code "42" gives the key "a.b#42".
				this.spKey = this.packageName + '#' + this.versionCode;
			}
			this.name = application.getName();
			this.iconUrl = application.getIconAddr();

			switch (flag) {
			case FLAG_UPDATE:
				this.buttonString = BUTTON_STRING_UPDATE;
				this.progress = -1;
				break;
			case FLAG_NEW:
				if (this.versionCode == null) {
					buttonString = BUTTON_STRING_DOWNLOAD;
					progress = -1;
				} else {
					AppStatusBean bean = DataModel.getAppStatusBean(spKey);
					this.updateStatusFromBean(bean);
				}
				break;
			case FLAG_LOCAL:
				this.buttonString = BUTTON_STRING_INSTALLED;
				this.progress = -1;
				break;
			}
		}

		/**
		 * A null bean, or a status that matches none of the cases, leaves the label and progress
		 * as they were. Paused or continue states keep the bean's progress. Installing and
		 * preparing use 0, which shows the track with no bar; the other states use -1.
		 */
		private void updateStatusFromBean(AppStatusBean bean) {
			if(null != bean) {
				String buttonStr = bean.getStatus();
				if (buttonStr.equals("\u6682\u505c")
						|| buttonStr.equals("\u7b49\u5f85")) {
					this.buttonString = BUTTON_STRING_PAUSE;
					this.progress = bean.getIntProgress();
				} else if (buttonStr.equals("\u7ee7\u7eed")) {
					this.buttonString = BUTTON_STRING_CONTINUE;

					// current process of download
					this.progress = bean.getIntProgress();
				} else if (buttonStr.equals("\u5b89\u88c5")) {
					this.buttonString = BUTTON_STRING_INSTALL;
					this.progress = -1;
				} else if (buttonStr
						.equals("\u5b89\u88c5\u4e2d")) {
					this.buttonString = BUTTON_STRING_INSTALLING;
					this.progress = 0;
				} else if (buttonStr.equals("\u51c6\u5907\u4e2d")) {
					this.buttonString = BUTTON_STRING_PREPAREING;
					this.progress = 0;
				} else if (buttonStr.equals("\u4e0b\u8f7d")
						|| buttonStr.equals("\u4e0b\u8f7d")) {
					this.buttonString = BUTTON_STRING_DOWNLOAD;
					this.progress = -1;
				} else if (buttonStr.equals("\u66f4\u65b0")
						|| buttonStr
								.equals("\u7701\u6d41\u91cf\u66f4\u65b0")) {
					this.buttonString = BUTTON_STRING_UPDATE;
					this.progress = -1;
				} else if (buttonStr.equals("\u6253\u5f00")) {
					this.buttonString = BUTTON_STRING_INSTALLED;
					this.progress = -1;
				}
			}
		}
	}
}
