/*
 * Shows a swipeable pager of wallpapers handed over by the launching intent and lets the user
 * download, delete, share or apply the current one from a footer bar. onCreate reads the list and
 * start position, initUI wires the pager and footer, and LoadContentTask checks external storage
 * and copies local file paths onto the list in the background before refreshing. updateUI is where
 * the pager position and footer buttons are synced with mPosition, the list and extStorageDisable;
 * page changes, resume and the footer actions call it. Footer actions run their work in AsyncTasks
 * and dismiss their dialog one second after showing a result toast.
 */
package com.lenovo.leos.appstore.wallpaper.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.AppstoreNoSpaceUtil;
import com.lenovo.leos.appstore.utils.BitmapUtils;
import com.lenovo.leos.appstore.utils.CacheManager;
import com.lenovo.leos.appstore.utils.DialogTool;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.StorageUtil;
import com.lenovo.leos.appstore.utils.StringUtils;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.wallpaper.Constant;
import com.lenovo.leos.appstore.wallpaper.R;
import com.lenovo.leos.appstore.wallpaper.WallPaper;
import com.lenovo.leos.appstore.wallpaper.adapter.WallPaperBrowseAdapter;
import com.lenovo.leos.appstore.wallpaper.data.WallPaperDataCenter;
import com.lenovo.leos.appstore.wallpaper.view.WallPaperHeaderView;
import com.lenovo.leos.appstore.wallpaper.view.WallpaperBrowseFooterView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <ul>
 * 壁纸播放界面
 * </ul>
 */
public class WallPaperBrowseActivity extends Activity implements ViewPager.OnPageChangeListener,
		WallpaperBrowseFooterView.OnFooterActionListener {

    static final String TAG = "WallPaperBrowseActivity";

	/**
	 * 壁纸列表
	 */
	List<WallPaper> mWallPaperList;

	Context mContext;

	/**
	 * 当前选择的壁纸位置
	 */
	int mPosition = 0;

	WallPaperBrowseAdapter mWallPapaerBrowseAdapter;

	private WallPaperHeaderView headerView;
	private ViewPager mGalleryPaper;
	private WallpaperBrowseFooterView mFooter;

	/**
	 * Starts true, so the download, delete and share buttons stay hidden until LoadContentTask has
	 * checked storage; it is written on the background thread and read in updateUI.
	 */
	private boolean extStorageDisable = true;

	private View headerSpace;

	/**
	 * The "browse_uri_list" extra must be present and "browse_position" (default 0) must index
	 * into it, because updateUI calls size() and get(mPosition) without checks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.wallpaper_browse);

		// 获取参数
		Intent intent = getIntent();
		mWallPaperList = intent.getParcelableArrayListExtra("browse_uri_list");
		mPosition = intent.getIntExtra("browse_position", 0);

		initUI();

		new LoadContentTask().execute("");

	}

	private void initUI() {

		headerView = (WallPaperHeaderView) findViewById(R.id.header_view);
		mFooter = (WallpaperBrowseFooterView) findViewById(R.id.footer_view_wallpaper);
		mFooter.setOnFooterActionListener(this);

		mGalleryPaper = (ViewPager) findViewById(R.id.gallery_view);
		// The adapter receives this activity's own list instance, so removals made in doDelete and
		// onActivityResult reach the pager through notifyDataSetChanged.
		mWallPapaerBrowseAdapter = new WallPaperBrowseAdapter(mContext, mWallPaperList);
		mGalleryPaper.setAdapter(mWallPapaerBrowseAdapter);

		mGalleryPaper.setOnPageChangeListener(this);
		headerSpace = findViewById(R.id.header_space);

		new LoadContentTask().execute("");
	}

	private void setCurrPageName() {
		LeApp.setCurrPageName(getCurPageName());
	}

	/**
	 * Size of the list the current adapter was built for; starting at 0 forces a rebuild on the
	 * first updateUI with a non-empty list, e.g. 5 items gives 0 != 5 and a rebuild, and a delete
	 * down to 4 rebuilds again.
	 */
	int lastWallPaperListSize = 0;

	/**
	 * Requires mPosition to be within the list; get(mPosition) throws otherwise, so every caller
	 * that shrinks the list clamps mPosition first.
	 */
	final void updateUI() {

		int wpCount = mWallPaperList.size();
		if (wpCount != lastWallPaperListSize) {
			mWallPapaerBrowseAdapter = new WallPaperBrowseAdapter(mContext, mWallPaperList);
			mGalleryPaper.setAdapter(mWallPapaerBrowseAdapter);
			lastWallPaperListSize = wpCount;
		}

		mGalleryPaper.setCurrentItem(mPosition);

		WallPaper wallPaper = mWallPaperList.get(mPosition);

		headerView.setBackVisible(true);

		// With external storage unavailable all three storage-dependent actions are hidden;
		// otherwise delete shows when the item has a local copy, download when it does not, and
		// share is always shown.
		if (extStorageDisable) {
			mFooter.findViewById(R.id.txt_action_download).setVisibility(View.GONE);
			mFooter.findViewById(R.id.txt_action_delete).setVisibility(View.GONE);
			mFooter.findViewById(R.id.txt_action_share).setVisibility(View.GONE);
		} else {
			if (wallPaper.hasLocal()) {
				mFooter.findViewById(R.id.txt_action_download).setVisibility(View.GONE);
				mFooter.findViewById(R.id.txt_action_delete).setVisibility(View.VISIBLE);
			} else if (wallPaper.hasLocal()) {
				mFooter.findViewById(R.id.txt_action_download).setVisibility(View.GONE);
				mFooter.findViewById(R.id.txt_action_delete).setVisibility(View.VISIBLE);
			} else {
				mFooter.findViewById(R.id.txt_action_download).setVisibility(View.VISIBLE);
				mFooter.findViewById(R.id.txt_action_delete).setVisibility(View.GONE);
			}
			mFooter.findViewById(R.id.txt_action_share).setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void doDelete() {
		// The dialog handle is kept so the posted runnable can dismiss it after the result toast.
		final DialogTool tool = DialogTool.createDialog(mContext, DialogTool.DELETE_WALLPAPER);
		final WallPaper paper = mWallPaperList.get(mPosition);

		ContentValues cv = new ContentValues();
		cv.put("id", paper.getId());
		Tracer.userAction("deleteWallPaper", getCurPageName(),
				cv);

		new AsyncTask<String, Void, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				return WallPaperDataCenter.deleteLocalWallPaperList(mContext, paper.getId());
			}

			@Override
			protected void onPostExecute(Integer result) {

				// The entry is dropped from the pager only when it has no browse image URL. The
				// position is then clamped: with 3 items and index 2 deleted, size becomes 2 and
				// mPosition becomes 1. An emptied list closes the activity before any toast.
				if (TextUtils.isEmpty(paper.getBrowseImageUrl())) {
					mWallPaperList.remove(mPosition);
					if (mPosition > mWallPaperList.size() - 1) {
						mPosition = mWallPaperList.size() - 1;
					}

					if (mWallPaperList.isEmpty()) {
						tool.dialogDismiss();
						finish();
						return;
					}

					mWallPapaerBrowseAdapter.notifyDataSetChanged();
				}

				int resource;
				// A positive count from the data center is treated as success and the item's local
				// path is cleared.
				if (result > 0) {
					paper.setLocalUrl("");
					resource = R.string.delete_wallpaper_success;
				} else {
					resource = R.string.delete_wallpaper_fail;
				}

				Toast.makeText(getApplicationContext(), resource, Toast.LENGTH_LONG).show();

				updateUI();

				// Dismissal is delayed by 1000 ms on the main handler, so the dialog stays up
				// briefly after the toast appears.
				LeApp.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tool.dialogDismiss();
					}
				}, 1000L);

			}
		}.execute("");

	}

	@Override
	public void doDownload() {
		final DialogTool tool = DialogTool.createDialog(mContext, DialogTool.DOWNLOAD_WALLPAPER);
		final WallPaper paper = mWallPaperList.get(mPosition);

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				ContentValues cv = new ContentValues();
				cv.put("id", paper.getId());
				Tracer.userAction("downloadWallPaper",
						getCurPageName(), cv);
				// A folder with at least the given minimum free space is requested; an empty path
				// or one on internal storage is treated as no space, and the null result leads to
				// the failure toast.
				String path = AppUtil
						.getStorageFullFolder(Constant.DOWNLOAD_WALLPAPER_REQUEST_EXT_STORGAGE_MIN);
				if (TextUtils.isEmpty(path) || StorageUtil.isInternalStoragePath(path)) {
					AppstoreNoSpaceUtil.showNoSpaceToast(mContext,
							AppstoreNoSpaceUtil.NO_SPACE_ALTER_HEIGH, 2);
					return null;
				} else
					return WallPaperDataCenter.saveWallPaper(WallPaperBrowseActivity.this, paper.getId(), true);
			}

			@Override
			protected void onPostExecute(String result) {
				int resource;

				// A non-empty result is the saved file's path, recorded on the item so updateUI
				// swaps download for delete.
				if (!TextUtils.isEmpty(result)) {
					paper.setLocalUrl(result);
					resource = R.string.download_wallpaper_success;
				} else {
					resource = R.string.download_wallpaper_fail;
				}

				Toast.makeText(getApplicationContext(), resource, Toast.LENGTH_LONG).show();

				updateUI();

				LeApp.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tool.dialogDismiss();
					}
				}, 1000L);
			}
		}.execute("");

	}

	@Override
	public void doSetAsWallpaper() {
		final DialogTool tool = DialogTool.createDialog(mContext, DialogTool.SAVE_WALLPAPER);
		final WallPaper paper = mWallPaperList.get(mPosition);

		ContentValues cv = new ContentValues();
		cv.put("id", paper.getId());
		Tracer.userAction("setWallPaper", getCurPageName(), cv);
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// The existing local file is used if there is one; otherwise the image is saved
				// first and that download is tracked separately from the set action.
				String path = paper.getLocalUrl();

				if (TextUtils.isEmpty(path)) {
					ContentValues cv = new ContentValues();
					cv.put("id", paper.getId());
					Tracer.userAction("downloadWallPaper",
							getCurPageName(), cv);
					path = WallPaperDataCenter.saveWallPaper(WallPaperBrowseActivity.this,
							paper.getId(),false);
				}

				if (!TextUtils.isEmpty(path)) {
					if (!paper.hasLocal()) {
						paper.setLocalUrl(path);
					}
					// The task returns the path on success and an empty string on any failure,
					// which onPostExecute uses to pick the toast.
					return BitmapUtils.setWallpaper(mContext, path) ? path : "";
				} else {
					return "";
				}

			}

			@Override
			protected void onPostExecute(String result) {

				int resource;
				if (!TextUtils.isEmpty(result)) {
					resource = R.string.save_wallpaper_success;
					// updateUI runs only on success, since a download during this action may have
					// given the item a local path.
					updateUI();
				} else {
					resource = R.string.save_wallpaper_fail;
				}

				Toast.makeText(getApplicationContext(), resource, Toast.LENGTH_LONG).show();

				LeApp.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tool.dialogDismiss();
					}
				}, 1000L);
			}

		}.execute("");

	}

	/**
	 * Shares the local file, or else the cached browse image file for the item's URL; if neither
	 * file exists nothing is sent and no message is shown.
	 */
	@Override
	public void doShare() {
		WallPaper paper = mWallPaperList.get(mPosition);

		if (paper != null) {
			ContentValues cv = new ContentValues();
			cv.put("id", paper.getId());
			Tracer.userAction("shareWallPaper", getCurPageName(),
					cv);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/jpeg");

			String path = paper.getLocalUrl();

			if (TextUtils.isEmpty(path)) {
				path = CacheManager.getImgFileName(paper.getBrowseImageUrl());
			}

			File file = new File(path);

			if (file.exists()) {
				String title = mContext.getResources().getString(R.string.share_title);
				// The share text is the formatted share string followed by this app's package
				// name.
				String content = StringUtils.getFormatedNamePlateShareImageFromAppStr(mContext, R.string.share_image_from_app) + mContext.getPackageName();
				sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(Intent.createChooser(sharingIntent, title));
			}
		}

	}

	/**
	 * Tracking for the previous page is paused before mPosition moves, then resumed under the same
	 * page name with the newly selected wallpaper's id.
	 */
	@Override
	public void onPageSelected(int position) {
		Tracer.pausePage();
		mPosition = position;
		updateUI();

		setCurrPageName();
		ContentValues value = new ContentValues();
		WallPaper wallPaper = getWallPaper(mPosition);
		
		if(wallPaper != null){
			value.put("id", wallPaper.getId());
		}
    	Tracer.resumePage(getCurPageName(), value);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Copies the returned item's local path onto the list entry with the same id, checking the
	 * current item before scanning the rest.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the wallpaper detail request are handled.
		if (requestCode == Constant.REQUEST_WALLPAPER_DETAIL_CODE) {
			if (data != null) {
				WallPaper paper = data.getParcelableExtra("wallPaper");
				if (paper != null) {
					WallPaper currentPaper = mWallPaperList.get(mPosition);
					if (currentPaper != null && currentPaper.getId().equals(paper.getId())) {
						currentPaper.setLocalUrl(paper.getLocalUrl());
					} else {
						loop: for (WallPaper p : mWallPaperList) {
							if (p != null && p.getId().equals(paper.getId())) {
								p.setLocalUrl(paper.getLocalUrl());
								break loop;
							}
						}
					}
					// The removal decision always looks at the current item, whichever entry the
					// returned id matched; it is removed when it can neither be browsed nor has a
					// local copy, with the same clamping and finish-on-empty rules as doDelete.
					if (currentPaper != null && (currentPaper.canBrowse() || currentPaper.hasLocal())) {

					} else {
						mWallPaperList.remove(mPosition);
						if (mPosition > mWallPaperList.size() - 1) {
							mPosition = mWallPaperList.size() - 1;
						}

						if (mWallPaperList.isEmpty()) {
							finish();
							return;
						}

						mWallPapaerBrowseAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		LeApp.setLeStoreRunning(false);
		Tracer.pausePage();
		super.onPause();
	}

    /**
     * updateUI here runs before LoadContentTask has necessarily finished, so footer buttons may
     * stay hidden until that task refreshes them.
     */
    @Override
	public void onResume() {
		super.onResume();
		updateUI();
		LeApp.setLeStoreRunning(true);
		LeApp.setReferer(getReferer());
        setCurrPageName();
		LeApp.setROMUI(getWindow(), true, headerSpace);
		ContentValues value = new ContentValues();
		WallPaper wallPaper = getWallPaper(mPosition);
		
		if(wallPaper != null){
			value.put("id", wallPaper.getId());
		}
    	Tracer.resumePage(getCurPageName(), value);
	}

	/**
	 * Bounds-checked lookup returning null outside the list, e.g. for -1 after the list has been
	 * emptied.
	 */
	private WallPaper getWallPaper(int position){
		if (position >=0 && position < mWallPaperList.size()){
			return mWallPaperList.get(position);
		}
		return null;
	}

	protected String getCurPageName() {
		return "WallPaperBrowse";
	}

	protected String getReferer() {
		return "magicplus://ptn/other.do?param=wplist";
	}


	/**
	 * Reads external storage availability and merges stored local paths into the shared list off
	 * the main thread, then refreshes the UI.
	 */
	protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {

		public LoadContentTask() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// 检查
				extStorageDisable = !StorageUtil.isExternalStorageAvailable();
				
				List<WallPaper> wallpapers = mWallPaperList;

				if (wallpapers != null && !wallpapers.isEmpty()) {
					WallPaper first = wallpapers.get(0);
					// If the first item already has local state the list is taken as already
					// annotated and the lookup is skipped.
					if (first.hasLocal()) {
						return true;
					}

					// 壁纸本地状态
					List<WallPaper> localWallPapers = WallPaperDataCenter.getLocalWallPaperList();
					if (localWallPapers != null && !localWallPapers.isEmpty()) {
						// Maps wallpaper id to local path; items missing from the stored list get
						// null from the map, which overwrites any path they held.
						Map<String, String> wallpaperPath = new HashMap<String, String>();

						for (WallPaper wallPaper : localWallPapers) {
							wallpaperPath.put(wallPaper.getId(), wallPaper.getLocalUrl());
						}

						for (WallPaper wallPaper : wallpapers) {
							wallPaper.setLocalUrl(wallpaperPath.get(wallPaper.getId()));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception ends the task with false; the result is passed on to
				// super.onPostExecute.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Wrapped so an exception from updateUI, such as an out-of-range position, is
				// printed rather than thrown from onPostExecute.
				updateUI();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

}
