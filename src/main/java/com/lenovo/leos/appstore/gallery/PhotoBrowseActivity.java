/*
 * Full-screen pager over the local images of one album, chosen by a bucket id extra. mPosition
 * holds the 1-based index of the current page, and the header shows it as "position/count". Arrow
 * buttons and page changes keep mPosition and the button states in step. Footer actions apply to
 * the current image through ActionHelper. When the last image is deleted, the screen broadcasts
 * the album's removal to the album list and finishes.
 */
package com.lenovo.leos.appstore.gallery;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lenovo.leos.appstore.gallery.data.Album;
import com.lenovo.leos.appstore.gallery.data.DataManager;
import com.lenovo.leos.appstore.gallery.data.LocalImage;
import com.lenovo.leos.appstore.gallery.data.PhotoBrowseAdapter;
import com.lenovo.leos.appstore.gallery.util.ActionHelper;
import com.lenovo.leos.appstore.gallery.view.BrowseHeaderView;
import com.lenovo.leos.appstore.gallery.view.FooterView;
import com.lenovo.leos.appstore.gallery.view.FooterViewWallpaper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

public class PhotoBrowseActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		ActionHelper.ActionHeplerListener, FooterView.OnFooterActionListener {
	private static final String TAG = "PhotoBrowseActivity";
	private View headerSpace;
	private String mBucketId = null;
	private int mPosition = 0;
	private Album mAlbum;
	BrowseHeaderView mBrowseHeaderView;
	ImageButton mScrollToLeft;
	ImageButton mScrollToRight;
	ViewPager mGalleryView;
	PhotoBrowseAdapter mPbAdapter;
	protected FooterViewWallpaper mFooter;
	SetWallpaperReceiver mWallpaperReceiver;
	ActionHelper mActionHelper = null;

	private String referer = "magicplus://ptn/page.do?param=photobrowse";
	private String getCurPageName() {
		return "PhotoBrowse";
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_browse_layout);
		headerSpace = findViewById(R.id.header_space);
		Intent intent = getIntent();
		mBucketId = intent.getStringExtra("key.bucketid");
		// key.position is zero-based and defaults to 0; adding one makes mPosition 1-based.
		mPosition = intent.getIntExtra("key.position", 0);
		mPosition = mPosition + 1;
		// A missing bucket id, an unknown album or an empty album finishes the screen before any
		// views or helpers are set up.
		if (TextUtils.isEmpty(mBucketId)) {
			LogHelper.w(TAG, "unknown album id!");
			finish();
		} else {
			mAlbum = DataManager.getInstance().getAlbum(mBucketId);
			if (mAlbum == null || mAlbum.getCount() == 0) {
				LogHelper.w(TAG, "invalidate album id!");
				finish();
			} else {
				init();
				loadData();
				mWallpaperReceiver = new SetWallpaperReceiver();
				mActionHelper = new ActionHelper(this);
				mActionHelper.setActionListener(this);
			}

		}
	}

	private void init() {
		mBrowseHeaderView = (BrowseHeaderView) this
				.findViewById(R.id.browse_header);
		mScrollToLeft = (ImageButton) this.findViewById(R.id.btn_scroll_toLeft);
		mScrollToRight = (ImageButton) this
				.findViewById(R.id.btn_scroll_toRight);
		mScrollToLeft.setOnClickListener(this);
		mScrollToRight.setOnClickListener(this);
		mGalleryView = (ViewPager) this.findViewById(R.id.gallery_view);

		mBrowseHeaderView.setAlbumTitle(mAlbum.getName());
		// For example, key.position 2 in an album of 10 images shows "3/10".
		mBrowseHeaderView.setBrowseProcess(mPosition + "/" + mAlbum.getCount());
		mFooter = (FooterViewWallpaper) findViewById(R.id.footer_view_wallpaper);
		mFooter.setOnFooterActionListener(this);
	}

	public void loadData() {
		// The pager starts at item 0, so the arrows first reflect page 0; onResume then moves to
		// mPosition - 1.
		mPbAdapter = new PhotoBrowseAdapter(this, mAlbum.getLocalImageList());
		mGalleryView.setAdapter(mPbAdapter);
		mGalleryView.setOnPageChangeListener(this);
		updateDirectionButton(mGalleryView.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		// mPosition is 1-based, so the previous page is mPosition - 2 and the next is mPosition.
		// For example, at mPosition 3, left goes to item 1 and right to item 3. The first and last
		// pages are no-ops.
		if (v.equals(mScrollToLeft)) {
			if (mPosition != 1) {
				mGalleryView.setCurrentItem(mPosition - 2);
			}
		} else if (v.equals(mScrollToRight)) {
			if (mPosition != mPbAdapter.getCount()) {
				mGalleryView.setCurrentItem(mPosition);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The pager gives a zero-based index, which is converted back to the 1-based mPosition.
		mPosition = position + 1;
		mBrowseHeaderView.setBrowseProcess(mPosition + "/" + mAlbum.getCount());
		updateDirectionButton(position);
	}

	private void updateDirectionButton(int position) {
		// With fewer than two pages both arrows are disabled. Otherwise left is disabled only on
		// page 0 and right only on the last page.
		if (mPbAdapter.getCount() < 2) {
			mScrollToLeft.setImageResource(R.drawable.left_disable);
			mScrollToLeft.setEnabled(false);
			mScrollToRight.setImageResource(R.drawable.right_disable);
			mScrollToRight.setEnabled(false);
			return;
		}
		if (position == 0) {
			mScrollToLeft.setImageResource(R.drawable.left_disable);
			mScrollToLeft.setEnabled(false);
		} else {

			mScrollToLeft.setImageResource(R.drawable.left_enable);
			mScrollToLeft.setEnabled(true);
		}

		if (position == mPbAdapter.getCount() - 1) {
			mScrollToRight.setImageResource(R.drawable.right_disable);
			mScrollToRight.setEnabled(false);
		} else {
			mScrollToRight.setImageResource(R.drawable.right_enable);
			mScrollToRight.setEnabled(true);
		}
	}

	@Override
	public void onPause() {
		DataManager.getInstance().clearBitmap();
		Tracer.pausePage(getCurPageName());
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This applies the starting position from the intent and keeps the current page after a
		// pause.
		mGalleryView.setCurrentItem(mPosition - 1);
		LeApp.setROMUI(getWindow(), true, headerSpace);
		LeApp.setReferer(referer);
		LeApp.setCurrPageName(getCurPageName());
		ContentValues values = new ContentValues();
		values.put("referer", referer);
		Tracer.resumePage(getCurPageName(), values);

	}

	@Override
	public void onStart() {
		super.onStart();
		// The wallpaper receiver is registered in onStart and unregistered in onStop; an error
		// while unregistering is ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(mWallpaperReceiver, filter);
	}

	@Override
	public void onStop() {
		if (mWallpaperReceiver != null) {
			try {
				unregisterReceiver(mWallpaperReceiver);
			} catch (Exception e) {

			}
		}
		super.onStop();
	}

	@Override
	public void doDelete() {
		// ActionHelper deletes the image at the current page and reports back through onDeleted.
		int position = mGalleryView.getCurrentItem();
		LocalImage li = mPbAdapter.getLocalImage(position);
		if (li != null) {
			mActionHelper.delete(li, true);
		}
	}

	@Override
	public void doSetAsWallpaper() {
		int position = mGalleryView.getCurrentItem();
		LocalImage li = mPbAdapter.getLocalImage(position);
		if (li == null) {
			Toast.makeText(this, R.string.str_set_wallpaper_id_fail,
					Toast.LENGTH_SHORT).show();
		} else {
			mActionHelper.setAsWallpaper(li.getFilePath());
		}
	}

	@Override
	public void doSetAsLockScreen() {
		int position = mGalleryView.getCurrentItem();
		LocalImage li = mPbAdapter.getLocalImage(position);
		if (li == null) {
			Toast.makeText(this, R.string.str_set_wallpaper_id_fail,
					Toast.LENGTH_SHORT).show();
		} else {
			// Shares the current image's file path and MIME type through ActionHelper; if there is
			// no image at that page, a toast is shown instead.
			mActionHelper.share(li.getFilePath(), li.getMimeType());
		}
	}

	@Override
	public void onDeleted() {
		// The adapter count is read after the deletion, so zero means the album is now empty.
		if (mPbAdapter.getCount() == 0) {
			doDeletedAll();
		} else {
			int currentItem = mGalleryView.getCurrentItem();
			int itemCount = mPbAdapter.getCount();
			// For example, with 5 images and page 4 shown, deleting leaves itemCount 4;
			// currentItem equals itemCount, so the pager moves to page 3.
			if (currentItem + 1 < itemCount) {
				mGalleryView.setCurrentItem(currentItem);
			} else if (currentItem == itemCount) {
				mGalleryView.setCurrentItem(itemCount - 1);
			}
			mPbAdapter.notifyDataSetChanged();
			mPbAdapter.invalidateViews(mGalleryView);
			// The current item is read again after the adapter refresh, because the pager may have
			// moved.
			currentItem = mGalleryView.getCurrentItem();
			mPosition = currentItem + 1;
			mBrowseHeaderView.setBrowseProcess(mPosition + "/" + itemCount);
			updateDirectionButton(currentItem);
		}

	}

	/**
	 * The broadcast carries the bucket id that GalleryActivity's receiver uses to drop this album
	 * from its list.
	 */
	private void doDeletedAll() {
		String bucketId = mAlbum.getBucketId();
		Intent intent = new Intent("intent.action.remove.album.broadcast");
		intent.putExtra("key.remove.bucket.id", bucketId);
		sendBroadcast(intent);
		finish();
	}

}
