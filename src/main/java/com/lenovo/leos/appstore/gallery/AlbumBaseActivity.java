/*
 * Abstract base screen that lists image objects, with a header for view/edit mode and select-all,
 * a footer of actions, and an empty view. onCreate inflates the layout, binds the views, then
 * calls the subclass's initData, which must assign mAlbumAdapter. Every onResume runs
 * LoadContentTask with the load command: the adapter loads data off the UI thread and refreshData
 * shows it or the empty view. The footer's delete runs the same task with the delete command, and
 * subclasses supply deleteSelected and refreshOnDeleted.
 */
package com.lenovo.leos.appstore.gallery;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.leos.appstore.gallery.data.CommandData;
import com.lenovo.leos.appstore.gallery.data.ImageObject;
import com.lenovo.leos.appstore.gallery.data.ImageObjectAdapter;
import com.lenovo.leos.appstore.gallery.data.OnSelectedChangedListener;
import com.lenovo.leos.appstore.gallery.util.Log;
import com.lenovo.leos.appstore.gallery.view.FooterView;
import com.lenovo.leos.appstore.gallery.view.HeaderView;
import com.lenovo.leos.appstore.gallery.view.OnViewModelChangeListener;
import com.lenovo.leos.appstore.utils.LeApp;

import java.util.List;

public abstract class AlbumBaseActivity extends Activity implements
		OnSelectedChangedListener, FooterView.OnFooterActionListener,
		OnViewModelChangeListener {
	private static final String TAG = "GalleryBaseActivity";
	private View headerSpace;
	protected ListView mListView;
	protected ImageObjectAdapter mAlbumAdapter;
	protected HeaderView mHeader;
	protected FooterView mFooter;
	protected LinearLayout mEmptyView;
	/**
	 * Passes the first visible row and the scrolling flag to the adapter; the null checks drop
	 * events that arrive before initData has assigned mAlbumAdapter.
	 */
	public AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		private int firstVisible = 0;

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			firstVisible = firstVisibleItem;
			if (mAlbumAdapter != null) {

				Log.i("paul", "base scroll setfirst" + firstVisibleItem);
				mAlbumAdapter.setFirstVisible(firstVisible);

			}

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mAlbumAdapter != null) {
				// Scrolling is true for every state except SCROLL_STATE_IDLE, so touch scrolls and
				// flings both count.
				mAlbumAdapter.setScrolling(
						scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ? false
								: true);
			}
		}
	};

	/**
	 * Runs on the background thread; if adapter.loadData throws, the error is logged and data goes
	 * back without the list but with cmd already set, so onPostExecute still routes it to
	 * refreshData.
	 */
	private CommandData loadData(String cmd) {
		CommandData data = new CommandData();
		try {
			data.setCmd(cmd);
			data.setObj(mAlbumAdapter.loadData());
		} catch (Exception e) {
			Log.w("paul", "load data Exception", e);
		}
		return data;
	}

	/**
	 * Runs on the UI thread; obj is expected to be a List of ImageObject, and any exception here,
	 * including a failed cast, is only logged and leaves the screen as it was.
	 */
	private void refreshData(Object obj) {
		try {
			if (obj != null) {
				List<ImageObject> list = (List<ImageObject>) obj;
				// An empty list shows the empty view unless a subclass reports a tutor photo;
				// hasAddTutorPhoto returns false here, so the base class always shows it for an
				// empty list.
				if (list.size() == 0 && !hasAddTutorPhoto()) {
					updateEmptyContent();
				} else {
					mEmptyView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAlbumAdapter.addImageObjects(list);
					mAlbumAdapter.notifyDataSetChanged();
				}

				// Edit mode is turned off when the list is empty with a tutor photo, or when it
				// holds exactly one item that is not editable. Two or more items always re-enable
				// it.
				if (list.isEmpty() && hasAddTutorPhoto()) {
					mHeader.setNoEditModel();
				} else {
					if (list.size() == 1) {
						ImageObject onlyObject = list.get(0);
						if (!onlyObject.isEditAble()) {
							mHeader.setNoEditModel();
						} else {
							mHeader.resetNoEditModel();
						}
					} else {
						mHeader.resetNoEditModel();
					}
				}
			} else {
				// A null result is treated as a load failure: the empty view is shown and a toast
				// reports it.
				updateEmptyContent();
				Toast.makeText(this, R.string.str_data_load_fail,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.w(TAG, "Error happend when refresh data!", e);
		}
	}

	/**
	 * Must run after setContentView, because every view here is looked up by id; a cache color
	 * hint of 0 makes it transparent.
	 */
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.gallery_content_list);
		mListView.setDivider(null);
		mListView.setCacheColorHint(0x00000000);
		mListView.setOnScrollListener(mScrollListener);
		mHeader = (HeaderView) findViewById(R.id.header_view);
		mHeader.setOnViewModelChangeListener(this);
		mFooter = (FooterView) findViewById(R.id.footer_view);
		mFooter.setOnFooterActionListener(this);
		mEmptyView = (LinearLayout) findViewById(R.id.album_empty);
		headerSpace = findViewById(R.id.header_space);
	}

	protected void invalidateFooterBySelectedAll(boolean selectAll) {
		if (selectAll) {
			mFooter.setVisibility(View.VISIBLE);
		} else {
			mFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Hook for subclasses that show a tutor photo; returning true keeps an empty list from
	 * switching to the empty view.
	 */
	public boolean hasAddTutorPhoto() {
		return false;
	}

	protected class LoadContentTask extends
			AsyncTask<String, Void, CommandData> {

		@Override
		protected CommandData doInBackground(String... params) {
			// A null or empty command falls back to loading, and only the load and delete commands
			// produce a result.
			String cmd = params[0];
			if (TextUtils.isEmpty(cmd)) {
				cmd = "cmd.load.data";
			}
			if ("cmd.load.data".equals(cmd)) {
				return loadData(cmd);
			} else if ("cmd.delete".equals(cmd)) {
				return deleteSelected();
			}
			return null;
		}

		@Override
		protected void onPostExecute(CommandData result) {
			String cmd = result.getCmd();
			if ("cmd.load.data".equals(cmd)) {
				refreshData(result.getObj());
			} else if ("cmd.delete".equals(cmd)) {
				refreshOnDeleted(result.getObj());
			}
		}
	}

	/**
	 * Hides the list, disables the header's mode button and leaves edit mode;
	 * onViewModelChanged(false) also hides the footer before the subclass hook runs.
	 */
	public void updateEmptyContent() {
		mListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		mHeader.setChangeButtonEnable(false);
		onViewModelChanged(false);

		setContentEmpty();
	}

	protected abstract void setContentEmpty();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initViews needs the inflated layout, and initData uses mListView set by
		// initViews.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_main);
		initViews();
		initData();
	}

	protected abstract void initData();

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list when the user returns to the screen.
		new LoadContentTask().execute("cmd.load.data");
		LeApp.setROMUI(getWindow(), true, headerSpace);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves edit mode and only finishes from view mode; false is returned for
		// every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mHeader.isEditViewModel()) {
				mHeader.changeEditModel(false);
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onSelectAll(boolean selectAll) {
		mAlbumAdapter.selectedAll(selectAll);
		invalidateFooterBySelectedAll(selectAll);
	}

	@Override
	public void onSelectedChanged(ImageObject object) {
		// The footer stays visible while at least one item is selected, and the header's
		// select-all state follows the adapter.
		if (mAlbumAdapter.getSelectedCount() > 0) {
			mFooter.setVisibility(View.VISIBLE);
		} else {
			mFooter.setVisibility(View.GONE);
		}
		mHeader.setSelectAll(mAlbumAdapter.isSelectedAll());
	}

	@Override
	public void doDelete() {
		// Deletion runs off the UI thread through the subclass's deleteSelected; its result comes
		// back to refreshOnDeleted.
		new LoadContentTask().execute("cmd.delete");
	}

	@Override
	public void doSetAsWallpaper() {

	}

	@Override
	public void doSetAsLockScreen() {

	}

	protected abstract CommandData deleteSelected();

	protected abstract void refreshOnDeleted(Object obj);

	@Override
	public void onViewModelChanged(boolean viewModel) {
		mAlbumAdapter.setViewModel(viewModel);
		if (!viewModel) {
			// Leaving edit mode hides the footer with INVISIBLE, so it keeps its layout space.
			mFooter.setVisibility(View.INVISIBLE);
		}
	}
}
