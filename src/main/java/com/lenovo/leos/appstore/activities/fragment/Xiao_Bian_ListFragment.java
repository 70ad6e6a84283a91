/*
 * Shows a paged list of editor recommendations for the author id passed in the intent extra
 * "authorid". Each load runs a LoadContentTask whose status string ("init", "load" or "loadAll")
 * picks the branch in processData, on the background thread, and in updateUiAfterLoad, on the UI
 * thread. onCreateView starts "init", and the refresh button restarts it after a failure. The
 * scroll listener starts "load" when the last row comes into view. Each onResume after the first
 * starts "loadAll", which refreshes the one item at the position XiaoBianActivity reports.
 * startIndex, isLoading and isFinished are shared by these paths and carry the paging state
 * between them.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.ams.EditorRecommendRequest5;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.XiaoBianActivity;
import com.lenovo.leos.appstore.activities.base.BaseFragment;
import com.lenovo.leos.appstore.adapter.XiaoBianAdapter;
import com.lenovo.leos.appstore.common.activities.interfaces.IDoingBackground;
import com.lenovo.leos.appstore.datacenter.db.entity.EditorRecomment5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;

public class Xiao_Bian_ListFragment extends BaseFragment implements IDoingBackground {
	private XiaoBianAdapter adapter;
	/**
	 * Set to true by the scroll listener before it starts a "load" task, and cleared in
	 * updateUiAfterLoad, so a scroll burst during a fetch does not start more page requests.
	 */
	private boolean isLoading = false;
	/**
	 * Message code handled by loadingViewHandler; 1 << 10 is 1024.
	 */
	static final int REMOVE_FOOTER = 1 << 10;
	ListView listView;
	private Context mContext;
	/**
	 * One-based offset of the next page to request. It grows by the number of items each page
	 * returns: a first page of 15 items moves it from 1 to 16. The refresh button resets it to 1.
	 */
	private int startIndex = 1;
	private int pageSize = 15;
	private String authorId = "";
	/**
	 * Taken from the response's isFinish flag. Once it is true, scrolling no longer starts page
	 * loads and the footer is removed.
	 */
	boolean isFinished = false;
	private View errorRefresh;
	private Button refreshButton;
	private View pageLoading;
	private TextView loadingText;
	/**
	 * Turned on only after a successful "init" has built the adapter, so "load" never runs before
	 * the adapter exists.
	 */
	private boolean mAutoLoad = false;
	private AdapterView.OnItemClickListener clickListener;
	private AdapterView.OnItemSelectedListener selectedListener;
	/**
	 * Last selected or clicked row position, or -1 when nothing is selected; it is only logged, in
	 * onResume.
	 */
	private int testSelect = -1;
	/**
	 * Lets the first onResume skip "loadAll", because onCreateView has already started "init".
	 */
	private boolean isFirst = true;
	/**
	 * Index just past the last visible row, capped at the total item count; only onScroll writes
	 * it.
	 */
	private int iconEndIndex = 10;
	private ScrollRefreshListener scrollRefreshListener = new ScrollRefreshListener();

	View loadingView;
	/**
	 * Removes the footer loading view when it receives REMOVE_FOOTER, which updateUiAfterLoad
	 * sends once the server reports the list is finished.
	 */
	private Handler loadingViewHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == REMOVE_FOOTER && listView != null && loadingView != null) {
				listView.removeFooterView(loadingView);
			}
		}
	};

	private void createListener() {
		selectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				testSelect = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				testSelect = -1;
			}
		};

		// Each row opens its article itself (XiaoBianAdapter); the list keeps the position.
		clickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				testSelect = position;
			}
		};
	}

	class ScrollRefreshListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// isLoading is checked before anything else, so the repeated onScroll calls made
			// during one fetch start no second task.
			if (isLoading || !mAutoLoad) {
				return;
			}

			// For example, first visible row 5 with 10 rows visible out of 15 gives 15, which
			// equals the total and is kept as is.
			iconEndIndex = firstVisibleItem + visibleItemCount;
			if (iconEndIndex >= totalItemCount) {
				iconEndIndex = totalItemCount;
			}

			// Reaching the last row asks for the next page only while the server has not reported
			// the end.
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (!isFinished) {
					isLoading = true;
				}
			}
			if (isLoading) {
				new LoadContentTask().execute("load");
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Log.i("zml", "OnScrollListener.SCROLL_STATE_IDLE");
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				Log.i("zml", "OnScrollListener.SCROLL_STATE_FLING");
			}
		}
	}

	private void initLoadingView(Context context) {
		if (loadingView == null) {
			// The context must be an Activity for this cast. The footer view is built once and
			// reused when "init" runs again.
			loadingView = ListLoadingView.getLoadingView((Activity) context);
			loadingView.setBackgroundResource(R.drawable.free_app_item_background);
		}
	}

	@Override
	public void onClick(View view) {
		// Refresh restarts from the first page. The button stays disabled until a failed "init"
		// enables it again.
		if (view.getId() == refreshButton.getId()) {
			refreshButton.setEnabled(false);
			errorRefresh.setVisibility(View.GONE);
			pageLoading.setVisibility(View.VISIBLE);
			loadingText.setText(R.string.refeshing);
			startIndex = 1;
			new LoadContentTask().execute("init");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		authorId = getIntentStringExtra("authorid");
		// Inflated with no parent, so the layout's root layout params are not applied from a
		// container.
		View rootView = inflater.inflate(R.layout.xiao_bian_list2, null);
		listView = (ListView) rootView.findViewById(R.id.xiaobianlist);

		errorRefresh = rootView.findViewById(R.id.refresh_page);
		refreshButton = (Button) errorRefresh.findViewById(R.id.guess);
		refreshButton.setOnClickListener(this);

		pageLoading = rootView.findViewById(R.id.page_loading);
		pageLoading.setVisibility(View.VISIBLE);
		loadingText = (TextView) rootView.findViewById(R.id.loading_text);
		loadingText.setText(R.string.loading);

		initLoadingView(mContext);
		createListener();
		// The first page is requested as soon as the view exists; the list stays hidden behind
		// pageLoading until updateUiAfterLoad runs.
		new LoadContentTask().execute("init");
		return rootView;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		LogHelper.i("edison", "xiaobian onResume(): " + testSelect);
		// Fetches again the single item the user may have changed in the opened detail screen,
		// identified by XiaoBianActivity's position.
		if (!isFirst) {
			new LoadContentTask().execute("loadAll");
		}
		isFirst = false;
		super.onResume();
	}

	@Override
	public void runAsyncTask() {

	}

	/**
	 * The status in params[0] is kept so onPostExecute can hand it to updateUiAfterLoad. The
	 * result is true only when processData returned a list, and any exception leaves it false.
	 */
	protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
		private String status = "";
		ArrayList<EditorRecomment5> recommend5List;

		public LoadContentTask() {
		}

		public LoadContentTask(boolean flag) {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				status = params[0];
				recommend5List = processData(status);

				if (recommend5List != null) {
					result = true;
				}
			} catch (Exception e) {

			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Exceptions thrown while updating the UI are swallowed, so a failed update leaves
				// the views as they were.
				updateUiAfterLoad(status, result, recommend5List);
			} catch (Exception e) {
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Runs on the background thread. "init" and "load" both request pageSize items from
	 * startIndex. "loadAll" requests one item at position + 1, turning a zero-based row into a
	 * one-based index: row 3 asks for index 4. Any failure, empty page or other status returns
	 * null.
	 */
	public ArrayList<EditorRecomment5> processData(String status) {
		ArrayList<EditorRecomment5> recommend5List = null;
		EditorRecommendRequest5.EditorRecommendResponse5 editorRecommendResponse5 = null;
		if (status.equalsIgnoreCase("init")) {
			CategoryDataProvidor5 provider = new CategoryDataProvidor5();
			editorRecommendResponse5 = provider.getEditorRecommend(mContext, startIndex, pageSize, authorId);
			if (editorRecommendResponse5.getIsSuccess()) {
				recommend5List = editorRecommendResponse5.getItemList();
				// isFinished is updated even when the page is empty, so an empty final page still
				// ends paging.
				isFinished = editorRecommendResponse5.isFinish();
				if (recommend5List != null && recommend5List.size() > 0) {
					startIndex = startIndex + recommend5List.size();
					return recommend5List;

				}

			} else {
				LogHelper.i(getClass().getSimpleName(), "provider.getEditorRecommend net error");
			}
		} else if (status.equalsIgnoreCase("load")) {
			CategoryDataProvidor5 provider = new CategoryDataProvidor5();
			editorRecommendResponse5 = provider.getEditorRecommend(mContext, startIndex, pageSize, authorId);
			if (editorRecommendResponse5.getIsSuccess()) {
				recommend5List = editorRecommendResponse5.getItemList();
				isFinished = editorRecommendResponse5.isFinish();
				if (recommend5List != null && recommend5List.size() > 0) {

					startIndex = startIndex + recommend5List.size();
					return recommend5List;
				}

			} else {
				LogHelper.i(getClass().getSimpleName(), "provider.getEditorRecommend net error");
			}
		} else if (status.equalsIgnoreCase("loadAll")) {
			CategoryDataProvidor5 provider = new CategoryDataProvidor5();
			int positionTemp = XiaoBianActivity.getPosition();
			// -1 means no row position is recorded, so nothing is fetched and null is returned.
			if (positionTemp != -1) {
				editorRecommendResponse5 = provider.getEditorRecommend(mContext, positionTemp + 1, 1, authorId);
				if (editorRecommendResponse5.getIsSuccess()) {
					recommend5List = editorRecommendResponse5.getItemList();
					if (recommend5List != null && recommend5List.size() > 0) {
						return recommend5List;
					}

				} else {
					LogHelper.i(getClass().getSimpleName(), "provider.getEditorRecommend net error");
				}
			}
		}
		return null;
	}

	public void updateUiAfterLoad(String status, boolean isSuccess, ArrayList<EditorRecomment5> recommend5List) {
		if (status.equalsIgnoreCase("init")) {
			// Reports whether the first page loaded, for the current page and referer.
			Tracer.pageLoading(getCurPageName(), getReferer(), isSuccess);
			pageLoading.setVisibility(View.GONE);
			listView.setDivider(null);
			listView.setFadingEdgeLength(0);
			listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			if (isSuccess) {
				listView.setVisibility(View.VISIBLE);
				// Re-running "init" after a refresh must not stack a second footer.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadingView);
				}

				// A new adapter replaces any earlier one, so a successful refresh starts the list
				// over.
				adapter = new XiaoBianAdapter(mContext, recommend5List);
				adapter.setRefer(getReferer());
				listView.setAdapter(adapter);
				listView.setOnItemSelectedListener(selectedListener);
				listView.setOnItemClickListener(clickListener);
				listView.setOnScrollListener(scrollRefreshListener);
				mAutoLoad = true;
			} else {
				// Shows the error view and re-enables the refresh button so the user can retry
				// "init".
				errorRefresh.setVisibility(View.VISIBLE);
				refreshButton.setEnabled(true);
			}
			isLoading = false;
		} else if (status.equalsIgnoreCase("load")) {
			Log.i("Free_Hot_ListFragment", "onpostExecute load success");
			if (isSuccess) {
				// Appends the next page to the rows already shown.
				adapter.addData(recommend5List);
				adapter.notifyDataSetChanged();
			}
			isLoading = false;
		} else if (status.equalsIgnoreCase("loadAll")) {
			listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			if (isSuccess) {
				// The position is read again on the UI thread; if it has become -1 since the
				// fetch, no row is replaced.
				int positionTemp = XiaoBianActivity.getPosition();
				if (positionTemp != -1) {
					EditorRecomment5 e5 = recommend5List.get(0);
					adapter.setItemData(positionTemp, e5);
				}
				adapter.notifyDataSetChanged();
			}
			isLoading = false;
		}
		// Checked after every status, so the footer goes away as soon as any load reports the end.
		if (isFinished) {
			loadingViewHandler.obtainMessage(REMOVE_FOOTER).sendToTarget();
		}
	}

}
