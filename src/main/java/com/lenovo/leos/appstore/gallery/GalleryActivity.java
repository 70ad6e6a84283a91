/*
 * Album-list screen built on the base list activity, with an AlbumSetAdapter as its adapter. A
 * receiver registered for the whole life of the activity removes an album when the browse screen
 * broadcasts that it is empty. Deleting the selected albums runs in the background and then
 * refreshes the list, and page resume and pause are reported to Tracer.
 */
package com.lenovo.leos.appstore.gallery;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.lenovo.leos.appstore.gallery.data.Album;
import com.lenovo.leos.appstore.gallery.data.AlbumSetAdapter;
import com.lenovo.leos.appstore.gallery.data.CommandData;
import com.lenovo.leos.appstore.gallery.data.DataManager;
import com.lenovo.leos.appstore.gallery.data.ImageObject;
import com.lenovo.leos.appstore.gallery.util.Log;
import com.lenovo.leos.appstore.gallery.util.ToolKit;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tracer;

public class GalleryActivity extends AlbumBaseActivity {
	private static final String TAG = "GalleryActivity";
	private RemoveAlbumBroadcastReceiver rabReceiver;
	private String referer = "magicplus://ptn/page.do?param=gallery";

	private String getCurPageName() {
		return "Gallery";
	}

	@Override
	protected void setContentEmpty() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is registered in onCreate and unregistered in onDestroy, so removals are
		// still handled while the screen is in the background.
		super.onCreate(savedInstanceState);
		rabReceiver = new RemoveAlbumBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.remove.album.broadcast");
		registerReceiver(rabReceiver, filter);
	}

	@Override
	protected void initData() {
		mAlbumAdapter = new AlbumSetAdapter(this);
		mAlbumAdapter.setSelectListener(this);
		mListView.setAdapter(mAlbumAdapter);

	}

	@Override
	public void onPause() {
		// The adapter and cached bitmaps are released on every pause; the base onResume reloads
		// them.
		mAlbumAdapter.clear();
		DataManager.getInstance().clearBitmap();
		Tracer.pausePage(getCurPageName());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (rabReceiver != null) {
			unregisterReceiver(rabReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Referer and page name are set before super.onResume, which starts the data load.
		LeApp.setReferer(referer);
		LeApp.setCurrPageName(getCurPageName());
		ContentValues values = new ContentValues();
		values.put("referer", referer);
		Tracer.resumePage(getCurPageName(), values);
		super.onResume();

	}

	/**
	 * Looks up the album by the broadcast bucket id and removes it; an empty adapter switches to
	 * the empty view, otherwise the list is redrawn.
	 */
	public class RemoveAlbumBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.action.remove.album.broadcast".equals(action)) {
				String bucketId = intent
						.getStringExtra("key.remove.bucket.id");
				Album album = DataManager.getInstance().getAlbum(bucketId);
				mAlbumAdapter.remove(album);
				if (mAlbumAdapter.isEmpty()) {
					updateEmptyContent();
				} else {
					mAlbumAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Runs on the background thread and reports success as a Boolean in obj, starting from false.
	 */
	@Override
	protected CommandData deleteSelected() {
		CommandData data = new CommandData();
		data.setCmd("cmd.delete");
		data.setObj(false);

		try {

			for (ImageObject imageObject : mAlbumAdapter.getSelectedSet()) {
				Album album = (Album) imageObject;
				String albumPath = album.getData();
				album.delete();
				try {
					// Rescans the album's parent folder, for example "/a/b" for a path "/a/b/c";
					// failures here, including a path with no slash, are ignored for that album
					// only.
					ToolKit.scanPhotos(albumPath.substring(0,
							albumPath.lastIndexOf('/')), this);
					ToolKit.deleteFromGallery(albumPath, this);
				} catch (Exception e) {

				}
			}
			data.setObj(true);
		} catch (Exception e) {
			data.setObj(false);
			Log.w(TAG, "exception while delete photos", e);
		}

		return data;
	}

	@Override
	protected void refreshOnDeleted(Object obj) {
		// Runs on the UI thread with the Boolean from deleteSelected.
		boolean ret = (Boolean) obj;
		if (ret) {
			Toast.makeText(this, R.string.str_delete_result_successs,
					Toast.LENGTH_SHORT).show();
			mAlbumAdapter.refreshData();
			// Passing null just re-evaluates the footer and the select-all state after the
			// selection has changed.
			this.onSelectedChanged(null);
			if (mAlbumAdapter.getCount() == 0) {
				updateEmptyContent();
			} else {
				if (mAlbumAdapter.getCount() == 1) {
					// With only one album left, edit mode is disabled.
					mHeader.setNoEditModel();
				}
				mAlbumAdapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(this, R.string.str_delete_result_fail,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void doSetAsWallpaper() {

	}

	@Override
	public void doSetAsLockScreen() {

	}

}
