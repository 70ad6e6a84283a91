/*
 * Shows the installed apps that can change storage location on two pager pages, internal (page 0)
 * and external (page 1), and moves the apps a user selects to the other location. LoadContentTask
 * fills internalList and externalList, then hands them to the pages. A click on btnMoveApp passes
 * the selected list to doMove, which queues the apps and drains the queue in a background task
 * through SilentInstallAssistant and one shared PackageMoveObserver, counting successes and
 * failures. Each success flips that app between the lists, and the final toast triggers a refresh
 * of both pages. Install and uninstall broadcasts for other packages trigger a full reload, and
 * page changes are reported to Tracer.
 */
package com.lenovo.leos.appstore;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.leos.appstore.activities.view.CanMoveAppListView;
import com.lenovo.leos.appstore.activities.view.HeaderView;
import com.lenovo.leos.appstore.activities.view.LeTitlePageIndicator;
import com.lenovo.leos.appstore.activities.view.LeViewPager;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.observer.PackageMoveObserver;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.CanBeOnSdcardChecker;
import com.lenovo.leos.appstore.utils.DialogTool;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.SilentInstallAssistant;
import com.lenovo.leos.appstore.utils.Tracer;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AppMoveManageContainer extends BaseActivityGroup implements
		View.OnClickListener {
	private static final String TAG = "AppMoveManageContainer";
	/**
	 * Filled in createActivityImpl and indexed by pager position, so its order must match the page
	 * order built in loadPageList.
	 */
	private static String[] titles;
	HeaderView header;
	List<CanMoveAppListView> mPageList;
	private LeViewPager mViewPage;
	private LeTitlePageIndicator mTitlePageIndicator;
	private MainPagerAdapter mPagerAdpter;
	private View pageLoadingView;
	private int mWhichPage = 0;
	private View headerBack = null;
	private View mHeaderRedPoint;
	BroadcastReceiver receiver;
	public static final int APP_STATE_MOVING = 2;
	public static final int APP_STATE_IDLE = 1;
	Handler handler = new Handler();

	/**
	 * Maps a pager position to a suffix for the tracked page name: 1 gives "External", so
	 * setCurrPageName(1) records "AppMoveManagerExternal". Positions outside 0..1 give "" and only
	 * the parent name is recorded.
	 */
	private String getMenuCode(int currentPage) {
		if (currentPage >= 0 && currentPage < 2) {
			return currentPage == 0 ? "Internal" : "External";
		} else {
			return "";
		}
	}

	private String getParentPageName() {
		return "AppMoveManager";
	}

	// referer
	final String getReferer() {
		return "magicplus://ptn/page.do?param=appmove";
	}

	final void setCurrPageName(int currentPage) {
		LeApp.setCurrPageName(getParentPageName() + getMenuCode(currentPage));
	}

	private void setParentPageName() {
		LeApp.setParentPageName(getParentPageName());
	}

	/**
	 * Static, so the last selected page survives into later instances; onResume reports it and
	 * loadPageList resets it to mWhichPage.
	 */
	static int currPosition = 0;

	@Override
	protected void createActivityImpl() {
		LocalManageDataLoad.start = System.currentTimeMillis();
		setContentView(R.layout.localmanage);
		header = (HeaderView) findViewById(R.id.header_view);
		header.setBackVisible(true);

		mHeaderRedPoint = findViewById(R.id.header_point);

		titles = new String[] { getString(R.string.internal_app),
				getString(R.string.external_app) };
		mViewPage = (LeViewPager) findViewById(R.id.viewpager);
		pageLoadingView = findViewById(R.id.page_loading);
		headerBack = (RelativeLayout) findViewById(R.id.header_back);
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setClickable(true);
		headerBack.setFocusable(true);
		headerSpace = findViewById(R.id.header_space);
		// Broadcasts carrying this app's own package name are ignored; any other package, or a
		// missing extra, causes a full reload.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String appPackageName = intent.getStringExtra("packageName");
				String currentName = context.getPackageName();
				if (!TextUtils.equals(currentName, appPackageName)) {
					refresh();
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.lenovo.leos.appstore.intent.action.APP_INSTALLED");
		mFilter.addAction("com.lenovo.leos.appstore.intent.action.APP_UNINSTALLED");
		registerReceiver(receiver, mFilter);

		loadPageList();
	}

	@Override
	protected void destroyActivityImpl() {
		// Clearing the field after unregistering prevents a second unregister, which Android
		// rejects with IllegalArgumentException.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Marks the apps as moving, adjusts the batch counters, and appends the apps to the shared
	 * queue. It then starts a task that moves them one by one and shows a result toast when the
	 * queue runs dry.
	 */
	public void doMove(final List<Application> selectedApps) {
		if (selectedApps.isEmpty()) {
			return;
		}
		for (Application app : selectedApps) {
			app.setState(APP_STATE_MOVING);
		}

		// Counters reset only when every app of the earlier batch has finished. Otherwise taskSize grows so
		// progress covers both batches: 3 queued plus 2 added gives taskSize 5, and 4 successes
		// give progress 80.
		if (successCount + failCount >= taskSize) {
			this.taskSize = selectedApps.size();
			successCount = 0;
			failCount = 0;
		} else {
			this.taskSize += selectedApps.size();
		}
		// A task still running from an earlier call and the task started below both drain this
		// queue, and whichever removes an app handles it.
		waitMoveQueueQueue.addAll(selectedApps);

		final DialogTool progressDialog = DialogTool.createDialog(this, 11);

		new AsyncTask<String, Integer, Integer>() {
			// Holds the target location of the last app processed; onPostExecute uses it to choose
			// between internal and external wording.
			int flags = 0;

			@Override
			protected void onPostExecute(Integer result) {
				final int totalCount = taskSize;
				String msgFormat = null;
				// result is successCount. With taskSize 5 and result 2, the mixed message reports
				// 2 moved and 3 failed; result 5 gives the success text, and result 0 gives the
				// failure text.
				if (result > 0 && result < totalCount) {
					msgFormat = getString(R.string.app_move_success_and_fail,
							result, totalCount - result);
				} else if (result == totalCount) {
					msgFormat = flags == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY ? getString(
							R.string.app_move_to_internal_success, result)
							: getString(
									R.string.app_move_to_external_success,
									result);
				} else {
					msgFormat = flags == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY ? getString(
							R.string.app_move_to_internal_fail, result)
							: getString(R.string.app_move_to_external_fail,
									result);
				}
				Toast.makeText(AppMoveManageContainer.this, msgFormat,
						Toast.LENGTH_LONG).show();
				LeApp.getMainHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						progressDialog.dialogDismiss();
					}
				}, 500);
				// Both pages are refreshed because every successful move takes an app off one list
				// and puts it on the other.
				mPageList.get(0).refresh();
				mPageList.get(1).refresh();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}

			@Override
			protected Integer doInBackground(String... params) {
				Application app = null;
				while (!waitMoveQueueQueue.isEmpty()) {
					try {
						app = waitMoveQueueQueue.remove();

						// The direction is the opposite of the current location: an app flagged as
						// external goes internal-only, and any other app goes to prefer-external.
						if ((app.getFlags() & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
							flags = PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY;
						} else {
							flags = PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL;
						}

						SilentInstallAssistant assistant = SilentInstallAssistant
								.getInstance(AppMoveManageContainer.this);

						// The single observer is shared by every move, so it is reset before each
						// call to keep the previous app's result out of this one.
						packageMoveObserver.reset();
						assistant.movePackage(app.getPackageName(),
								packageMoveObserver, flags);

						int result = packageMoveObserver.getResultCode();

						int retryCount = 0;
						// -7: move still pending, retry up to 3 times
						while (result == -7) {
							// At most 3 retries, each after a 10-second sleep, so a result that
							// stays -7 costs four move calls and 30 seconds before it counts as a
							// failure.
							if (retryCount++ < 3) {
								try {
									Thread.sleep(10000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								packageMoveObserver.reset();
								assistant.movePackage(app.getPackageName(),
										packageMoveObserver, flags);
								result = packageMoveObserver.getResultCode();
							} else {
								break;
							}
						}

						// 1: move succeeded
						if (result == 1) {
							successCount++;
							// Flips only this app between the two lists instead of reloading every
							// installed package.
							refresh(app.getPackageName());
							ContentValues values = new ContentValues();
							values.put("app",
									app.getPackageName() + "#"
											+ app.getVersioncode());
							values.put(
									"flg",
									flags == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY ? "move_internal"
											: "move_external");
							Tracer.userAction("movePackageSucceeded", values);
						} else {
							failCount++;
							LogHelper.w(TAG, app.getPackageName()
									+ "move fail for"
									+ packageMoveObserver.getResultCode());
							ContentValues values = new ContentValues();
							values.put("app",
									app.getPackageName() + "#"
											+ app.getVersioncode());
							values.put(
									"flg",
									flags == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY ? "move_internal"
											: "move_external");
							Tracer.userAction("movePackageFailed", values);
						}
					} finally {
						// Runs even when the move throws, so the app never stays in the moving
						// state. Progress uses integer division: 2 successes of taskSize 5 give
						// 40.
						if (app != null) {
							app.setState(APP_STATE_IDLE);
						}
						int process = successCount * 100 / taskSize;
						publishProgress(process);
					}
				}
				// Counts every success since the counters were last reset, which can include apps
				// queued by earlier doMove calls.
				return successCount;
			}
		}.execute("");
	}

	/**
	 * These are shared by every move task and read by onPostExecute on the main thread; taskSize,
	 * successCount and failCount are reset only in doMove.
	 */
	final PackageMoveObserver packageMoveObserver = new PackageMoveObserver();
	final Queue<Application> waitMoveQueueQueue = new ConcurrentLinkedQueue<Application>();
	int taskSize = 0;
	int successCount = 0;
	int failCount = 0;

	/**
	 * Builds both pages with this activity as their click listener, then binds the adapter and
	 * title indicator to mWhichPage. The first page's data load is deferred by 250 ms.
	 */
	void loadPageList() {

		mPagerAdpter = new MainPagerAdapter();
		mPageList = new ArrayList<CanMoveAppListView>();
		CanMoveAppListView internalList = new CanMoveAppListView(
				AppMoveManageContainer.this);
		internalList.setMode(0, this);
		mPageList.add(internalList);
		CanMoveAppListView externalList = new CanMoveAppListView(
				AppMoveManageContainer.this);
		externalList.setMode(1, this);
		mPageList.add(externalList);
		mViewPage.setAdapter(mPagerAdpter);
		currPosition = mWhichPage;
		mViewPage.setCurrentItem(mWhichPage, false);

		mTitlePageIndicator = (LeTitlePageIndicator) findViewById(R.id.titles2);
		mTitlePageIndicator.setViewPager(mViewPage);
		mTitlePageIndicator.setCurrentItem(mWhichPage);
		// Guards against mWhichPage pointing past the page list before the page is cast for lazy
		// loading.
		if (mPageList.size() > mWhichPage) {
			View view = mPageList.get(mWhichPage);
			if (view instanceof IViewLazyLoad) {
				final IViewLazyLoad lazyLoadPage = (IViewLazyLoad) view;
				LeHandler.getInstance().postDelayed(new Runnable() {

					@Override
					public void run() {
						lazyLoadPage.initForLoad();
					}

				}, 250);
			}
		}
		mTitlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The page that is being left stops being tracked before currPosition moves, and
				// the new page is tracked again under its own name with the referer.
				Tracer.pausePage();

				currPosition = position;
				View view = mPageList.get(position);
				if (view instanceof IViewLazyLoad) {
					final IViewLazyLoad lazyLoadPage = (IViewLazyLoad) view;

					LeHandler.getInstance().postDelayed(new Runnable() {

						@Override
						public void run() {
							lazyLoadPage.initForLoad();
						}

					}, 250);
				}

				AppMoveManageContainer.this.setCurrPageName(currPosition);
				ContentValues referer = new ContentValues();
				referer.put("referer", getReferer());
				Tracer.resumePage(referer);
			}
		});
		// The loading view is hidden once the pager is set up, before LoadContentTask has
		// delivered any data.
		pageLoadingView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnMoveApp) {
			// The button's tag carries the list of selected apps; an empty selection does nothing.
			List<Application> selectList = (List<Application>) view.getTag();
			if (selectList.size() > 0) {
				doMove(selectList);
			}
		}
	}

	/**
	 * The pages are the views in mPageList themselves, so instantiateItem returns the view and
	 * isViewFromObject compares by identity.
	 */
	private class MainPagerAdapter extends PagerAdapter implements TitleProvider {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mPageList.size();
		}

		@Override
		public String getTitle(int position) {
			return titles[position];
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageList.get(position), 0);
			return mPageList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	protected void onPause() {
		// Stops tracking for both the current sub-page and the parent page.
		Tracer.pausePage();

		Tracer.pausePage(getParentPageName());

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		header.setHeaderText(R.string.app_move);
		// 刷新数据
		refresh();

		/**
		 * 点亮头部红点
		 */
		LocalManageTools.setTopRedPoint(mHeaderRedPoint);

		setParentPageName();
		Tracer.resumePage(getParentPageName());
		AppMoveManageContainer.this.setCurrPageName(currPosition);
		ContentValues referer = new ContentValues();
		referer.put("referer", getReferer());
		Tracer.resumePage(getParentPageName(), referer);
	}

	/**
	 * Filled by LoadContentTask and handed to the pages in onPostExecute; the task changes them
	 * only while holding the externalList lock.
	 */
	final List<Application> internalList = new ArrayList<Application>();
	final List<Application> externalList = new ArrayList<Application>();

	PackageManager pm;

	private void fetchPm() {// getPackageManager() may return null, so try up to 20 times
		int i = 0;
		// If all 20 attempts return null, pm stays null and LoadContentTask returns FALSE.
		while (pm == null && i++ < 20) {
			pm = getPackageManager();
		}
	}

	/**
	 * An empty argument selects the full reload in LoadContentTask, while a package name flips
	 * only that app.
	 */
	void refresh() {
		new LoadContentTask(this).execute("");
	}

	void refresh(String packageName) {
		new LoadContentTask(this).execute(packageName);
	}

	protected class LoadContentTask extends
			LeAsyncTask<String, Void, Boolean> {
		/**
		 * Set in doInBackground and read in onPostExecute; when it is false the lists are not
		 * touched and both pages switch to mode 2.
		 */
		boolean permission = false;
		private Context context;

		public LoadContentTask(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(String... packageNames) {
			try {
				permission = SilentInstallAssistant.getInstance(context)
						.checkMovePermission();
				if (!permission) {
					return Boolean.FALSE;
				}
				if (pm == null) {
					fetchPm();
				}

				if (pm == null) {
					return Boolean.FALSE;
				}
				synchronized (externalList) {
					// Searches externalList first and marks a hit with locationFlag, then searches
					// internalList only if nothing was found. A match is moved to the front of the
					// other list: an app found in internal gets the external flag and heads
					// externalList.
					if (!TextUtils.isEmpty(packageNames[0])) {
						// 只更新数据
						String packageName = packageNames[0];
						Application updateApp = null;
						int locationFlag = 0;

						for (Application application : externalList) {
							if (packageName.equals(application.getPackageName())) {
								updateApp = application;
								locationFlag = ApplicationInfo.FLAG_EXTERNAL_STORAGE;
								break;
							}
						}
						if (updateApp != null) {
							externalList.remove(updateApp);
						}
						if (locationFlag == 0) {
							for (Application application : internalList) {
								if (packageName.equals(application
										.getPackageName())) {
									updateApp = application;
									break;
								}
							}
							if (updateApp != null) {
								internalList.remove(updateApp);
							}
						}
						if (updateApp != null) {
							if ((locationFlag & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
								updateApp
										.addFlags(ApplicationInfo.FLAG_EXTERNAL_STORAGE);
								externalList.add(0, updateApp);
							} else {
								updateApp
										.clearFlags(ApplicationInfo.FLAG_EXTERNAL_STORAGE);
								internalList.add(0, updateApp);
							}
						}
					} else {
						// 重新加载
						List<PackageInfo> myPackages = pm
								.getInstalledPackages(0);

						// Existing Application objects are reused by package name, so fields that
						// the loop does not set, such as the moving state, persist across a
						// reload.
						Map<String, Application> oldMap = new HashMap<String, Application>();
						for (Application app : externalList) {
							oldMap.put(app.getPackageName(), app);
						}
						for (Application app : internalList) {
							oldMap.put(app.getPackageName(), app);
						}
						externalList.clear();
						internalList.clear();

						for (PackageInfo packageInfo : myPackages) {

							ApplicationInfo info = packageInfo.applicationInfo;

							// Skips this app's own package and any package whose installed status
							// is 1, and keeps only apps that CanBeOnSdcardChecker accepts.
							if (!context.getPackageName().equals(
									packageInfo.packageName)
									&& DataModel
											.getInstalledAppStatus(info.packageName) != 1
									&& CanBeOnSdcardChecker.canBe(info)) {

								Application newApp = oldMap
										.get(packageInfo.packageName);
								if (newApp == null) {
									newApp = new Application();
								}

								newApp.setPackageName(packageInfo.packageName);
								newApp.setName(info.loadLabel(pm).toString());

								newApp.setSize(LocalManageTools
										.getLocalAppSize(packageInfo));

								newApp.setFlags(info.flags);
								if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
									externalList.add(newApp);
								} else {
									internalList.add(newApp);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return Boolean.FALSE;

			}

			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (!permission) {
					// The mode switch happens before setData so that both pages show their
					// no-permission state.
					mPageList.get(0).setMode(2, null);
					mPageList.get(1).setMode(2, null);
				}

				// Runs even when the task returned FALSE, so the pages then receive whatever the
				// lists currently hold.
				mPageList.get(0).setData(internalList);
				mPageList.get(1).setData(externalList);

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

}
