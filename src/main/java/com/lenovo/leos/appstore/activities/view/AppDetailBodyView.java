/*
 * Shows the introduction tab of an app detail page: synopsis, description, a screenshot grid,
 * recommendations, and rows for feedback, the author's other apps and history versions.
 * setAppDetail must supply the data before the first initForLoad, which runs updateAppDetail(true)
 * once to build the adapters and fill every section. Screenshot ImageViews are cached per position
 * in snapViews through soft references; the cache is cleared whenever the grid is rebuilt and on
 * destroy. Feedback requires a login, and a successful login comes back through updateUiAfterLoad
 * with the tag "feedback" to open it directly. resume reattaches the screenshot adapter if the
 * grid has none, skipping once after setClickMode(true).
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.FeedbackActivityNew;
import com.lenovo.leos.appstore.activities.RecommendActivity;
import com.lenovo.leos.appstore.activities.SnapShotFullScreenActivity;
import com.lenovo.leos.appstore.adapter.AppDetailDesAdapter;
import com.lenovo.leos.appstore.adapter.AppDetailSynopsisAdapter;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.DialogTool;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL.OnAuthenListener;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description : 应用详情 - 应用介绍（简述，详述， 截图 ，基本信息，权限） , 相关推荐
 */
public class AppDetailBodyView extends AppDetailAbstractTabView implements
		View.OnClickListener {

	private LinearLayout feedback;
	private LinearLayout authorApp;
	private LinearLayout historyApp;
	private LinearLayout desLayout = null;
	private AppDetailSynopsisAdapter synopsisAdapter = null;
	private LinearLayout mAppSynopsisLayout = null; // 应用简述
	private GridView gallery = null;
	/**
	 * Soft references let memory pressure reclaim tiles; getView then builds a fresh one for that
	 * position.
	 */
	private final Map<Integer, SoftReference<ImageView>> snapViews = new HashMap<Integer, SoftReference<ImageView>>();
	Context mContext;
	private AppDetailRecommandView mAppDetailBodyRecommandViews;
	AppDetail5 mAppDetail5 = null; // 应用介绍详情
	private Application mApplication = null; // 应用对象
	/**
	 * Cleared by the first initForLoad or by resume, whichever runs first. If resume runs first,
	 * initForLoad no longer binds the data.
	 */
	private boolean isFirst = true; // 标识是否是第一次进入
	/**
	 * When set, the next resume skips the adapter check and resets this flag.
	 */
	private boolean clickMode = false;

	public AppDetailBodyView(Context context) {
		super(context);
		initViews(context);
	}

	public AppDetailBodyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AppDetailBodyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	@Override
	protected boolean processData(String result) {
		return true;
	}

	/**
	 * 应用详情二级UI界面初始化
	 */
	public void initViews(Context context) {
		// Runs from every constructor. inflate with attachToRoot true returns this view, so the
		// lookups below search the inflated children. The three rows start hidden until showMenu
		// decides which to show.
		this.mContext = context;
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View appinfoDetailBody = inflater.inflate(
				R.layout.app_info_detail_body, this, true);

		mAppDetailBodyRecommandViews = (AppDetailRecommandView) appinfoDetailBody
				.findViewById(R.id.app_detail_body_recommand_view);

		authorApp = (LinearLayout) appinfoDetailBody
				.findViewById(R.id.author_apps_line);
		historyApp = (LinearLayout) appinfoDetailBody
				.findViewById(R.id.history_version_line);
		feedback = (LinearLayout) appinfoDetailBody
				.findViewById(R.id.feedbackApp);
		feedback.setVisibility(View.GONE);
		historyApp.setVisibility(View.GONE);
		authorApp.setVisibility(View.GONE);
		mAppSynopsisLayout = (LinearLayout) appinfoDetailBody
				.findViewById(R.id.synopsis);
		desLayout = (LinearLayout) appinfoDetailBody
				.findViewById(R.id.app_profile);
		gallery = (GridView) appinfoDetailBody
				.findViewById(R.id.appdetail_gallery);

		setClickListener();
	}

	@Override
	public void initForLoad() {
		if (isFirst) {
			isFirst = false;
			updateAppDetail(true);
		}
	}

	/**
	 * The adapter fills desLayout while it is constructed, so the instance is not kept.
	 */
	private void initAppDescription() {
		// 设置应用详情数据
		new AppDetailDesAdapter(desLayout, mAppDetail5
				.getDescription());
	}

	private void initSnapshotGallery() {
		// Cached tiles are keyed by position, so they must be dropped before a new URL list is
		// bound. With a null or empty list the grid keeps whatever it had.
		snapViews.clear();
		final List<String> urls = mAppDetail5.getSnapList();
		if (urls != null && !urls.isEmpty()) {
			ImageAdapter snapshotAdapter = new ImageAdapter(mContext);
			snapshotAdapter.setSnapsList(urls);
			if (gallery == null) {
				gallery = (GridView) findViewById(R.id.appdetail_gallery);
			}
			gallery.setAdapter(snapshotAdapter);
			// 注册onClick事件，启动截屏浏览Activity
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(mContext, SnapShotFullScreenActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt(LeApp.Constant.SnapShotData.SNATYPE,
							SnapShotFullScreenActivity.URL);
					bundle.putSerializable(
							LeApp.Constant.SnapShotData.NETSNAPLIST,
							new ArrayList<String>(urls));
					bundle.putInt(LeApp.Constant.SnapShotData.INDEX, position);
					i.putExtras(bundle);
					mContext.startActivity(i);
				}
			});
			// Sizes the grid to hold every screenshot in one row. For example, 4 shots give a
			// width of 4 × (item width + spacing) and 4 columns.
			int itemWidth = (int) mContext.getResources().getDimension(
					R.dimen.app_detail_legallery_item_width)
					+ (int) mContext.getResources().getDimension(
							R.dimen.app_detail_legallery_spacing);
			int sum = snapshotAdapter.getCount();
			int wid = itemWidth * sum;

			gallery.setLayoutParams(new LinearLayout.LayoutParams(wid,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			gallery.setNumColumns(sum);
		}
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> urls;
		private int width;
		private int height;

		public ImageAdapter(Context c) {
			mContext = c;
			width = (int) mContext.getResources().getDimension(
					R.dimen.app_detail_legallery_item_width);
			height = (int) mContext.getResources().getDimension(
					R.dimen.app_detail_legallery_item_height);
		}

		public int getCount() {
			return (urls != null) ? urls.size() : 0;
		}

		public Object getItem(int position) {
			return urls.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is ignored. A tile is reused only while its soft reference still holds;
		 * otherwise a new ImageView is built and cached.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			if (snapViews.containsKey(position)
					&& snapViews.get(position).get() != null) {
				view = snapViews.get(position).get();
			} else {
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundColor(Color.parseColor("#f2f2f2"));
				// Any exception from loading is printed, and the tile keeps its plain background
				// colour.
				try {
					ImageUtil.setSnapShotDrawable(imageView,
							(String) getItem(position));
				} catch (Exception e) {
					e.printStackTrace();
				}
				imageView
						.setLayoutParams(new AbsListView.LayoutParams(width, height));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				snapViews.put(position, new SoftReference<ImageView>(imageView));
				view = imageView;
			}
			return view;
		}

		public void setSnapsList(List<String> urls) {
			this.urls = urls;
		}
	}

	/**
	 * The url argument here is the tag passed to login. Only "feedback", in any letter case, has
	 * an effect.
	 */
	@Override
	protected void updateUiAfterLoad(String url, boolean isPreloaded) {
		// 应用介绍页面点击反馈弹出登录页面后，当登陆成功后，不需要再点击一次进入反馈页面，直接进入即可。
		if (url.equalsIgnoreCase("feedback")) {
			enterFeedbackActivity();
		}
	}

	/**
	 * Returns silently unless the app has both a package name and a version code.
	 * RecommendActivity is opened with tag "history".
	 */
	private void showHistoryApps() {
		if (mApplication == null
				|| TextUtils.isEmpty(mApplication.getPackageName())
				|| TextUtils.isEmpty(mApplication.getVersioncode())) {
			return;
		}
		// 启动推荐页面
		Intent intent = new Intent(mContext, RecommendActivity.class);
		// 传递参数 历史版本
		intent.putExtra("tag", "history");
		Bundle bundle = new Bundle();
		bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA,
				mApplication);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Needs only a package name. Unlike the history view, it passes both the application and its
	 * detail record.
	 */
	private void showAuthorApps() {

		if (mApplication == null
				|| TextUtils.isEmpty(mApplication.getPackageName())) {
			return;
		}
		// 启动推荐页面
		Intent intent = new Intent(mContext, RecommendActivity.class);
		// 传递参数 作者其它应用
		intent.putExtra("tag", "authorapps");
		Bundle bundle = new Bundle();
		bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA,
				mApplication);
		bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAIL5,
				mAppDetail5);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == feedback.getId()) {
			Tracer.userAction("Feedbback", getCurPageName());

			// When logged out, dialog type 2 is shown and login is started with the "feedback"
			// tag; the feedback page opens only after the login succeeds.
			if (!PsAuthenServiceL.checkLogin(mContext)) {
				DialogTool.showDialog(mContext, 2);
				login(mContext, "feedback");
			} else {
				enterFeedbackActivity();
			}
		} else if (vId == authorApp.getId()) {
			Tracer.userAction("AuthorApps", getCurPageName());
			showAuthorApps(); // 显示作者的其它应用

		} else if (vId == historyApp.getId()) {
			Tracer.userAction("HistoryApps", getCurPageName());
			// 显示历史版本
			showHistoryApps();
		}

	}

	/**
	 * 登录，成功后按 tag 继续后续操作
	 */
	private void login(final Context context, final String tag) {
		// A failed login does nothing, so the user has to tap feedback again.
		OnAuthenListener listener = new OnAuthenListener() {
			@Override
			public void onFinished(boolean success, String data) {
				if (success) {
					updateUiAfterLoad(tag, true);
				}
			}
		};
		AccountManager.getInstance().loginEx(context, "appstore.lps.example",
				listener);
	}

	/**
	 * 已下载的应用进入反馈页面，否则提示无法反馈
	 */
	private void enterFeedbackActivity() {

		// Feedback is offered only for an app that AbstractLocalManager reports as downloaded; in
		// every other case, including a null application, a toast is shown.
		if (mApplication != null
				&& AbstractLocalManager.isDownloaded(mApplication)) {
			Intent intent = new Intent(mContext, FeedbackActivityNew.class);
			Bundle b = new Bundle();
			b.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA,
					mApplication);
			intent.putExtras(b);
			mContext.startActivity(intent);
		} else {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.can_not_feedback),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void reloadRelativeList() {
	}

	/**
	 * 设置点击监听
	 * 
	 */
	private void setClickListener() {
		feedback.setOnClickListener(this);
		authorApp.setOnClickListener(this);
		historyApp.setOnClickListener(this);
	}

	@Override
	public void resume() {
		// A new adapter is attached only when the grid has none; the width and column count set in
		// initSnapshotGallery are not recalculated here.
		if (!isFirst) {
			if (!clickMode) {
				if (mAppDetail5 != null) {
					List<String> urls = mAppDetail5.getSnapList();
					ListAdapter temp = gallery.getAdapter();
					if (temp == null) {
						ImageAdapter snapshotAdapter = new ImageAdapter(mContext);
						if (urls != null) {
							snapshotAdapter.setSnapsList(urls);
							gallery.setAdapter(snapshotAdapter);
						}
					}
				}
			} else {
				clickMode = false;
			}
		}
		isFirst = false;
	}

	@Override
	public void pause() {
	}

	@Override
	public void destroy() {
		// Leaves gallery null; initSnapshotGallery looks it up again if it is rebuilt later.
		snapViews.clear();
		gallery = null;
	}

	/**
	 * 设置携带的数据
	 * 
	 */
	public void setAppDetail(AppDetail5 appDetail5, Application app) {
		// Must be called before initForLoad, because updateAppDetail dereferences mAppDetail5
		// without a null check.
		this.mAppDetail5 = appDetail5;
		this.mApplication = app;
	}

	public void updateAppDetail(boolean isInit) {
		// A false argument does nothing. setDataAdapter must run before refreshUiValue, since it
		// creates synopsisAdapter.
		if (isInit) {
			int state = mAppDetail5.getLocalState();
			// 加载失败的状态不刷新界面
			if (state == 801 || state == 802) {
				return;
			}
			setDataAdapter();
			// 初始化相关推荐视图
			reloadRelativeList();
			// 初始化应用描述栏目
			initAppDescription();
			// 初始化截屏项目
			initSnapshotGallery();

			synopsisAdapter.refreshUiValue(mAppDetail5);
			// 更新相关推荐视图
			mAppDetailBodyRecommandViews.refreshUi(mAppDetail5, mApplication);
			// 更新菜单栏的UI
			showMenu();
		}
	}

	/**
	 * 根据 数据 显示feedbackll
	 * 
	 */
	public void showMenu() {
		// Rows are only ever made visible here, never hidden again.
		feedback.setVisibility(View.VISIBLE);
		// 作者的其它应用
		if (ToolKit.convertFloat(mAppDetail5.getAuthorProNum()) > 1) {
			authorApp.setVisibility(View.VISIBLE);
		}
		// 作者的历史版本
		if (ToolKit.convertFloat(mAppDetail5.getVcNum()) > 0) {
			historyApp.setVisibility(View.VISIBLE);
		}
		if (!PsAuthenServiceL.checkLogin(getContext())) {
			syncAppDetail();
		}
	}

	private void syncAppDetail() {

	}

	/**
	 * 得到页面名称
	 * 
	 */
	public String getCurPageName() {
		return "AppDetail";
	}

	public void setDataAdapter() {
		// Each call replaces the previous synopsis adapter.
		synopsisAdapter = new AppDetailSynopsisAdapter(mContext,
				mAppSynopsisLayout, mAppDetail5);
	}

	public void setClickMode(boolean clickMode) {
		this.clickMode = clickMode;
	}
}
