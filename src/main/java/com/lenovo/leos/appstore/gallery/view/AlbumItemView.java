/*
 * Shows one album as a tile: a thumbnail image view that also draws a photo count and total size,
 * plus a title line. setAlbum binds an album, draws its thumbnail and either shows the album's
 * already checked count and size or starts an AlbumLoader, whose callback posts a message to the
 * handler so the refresh runs on the handler's thread. A click either toggles the album's
 * selection in edit mode and notifies the selection listener, or opens PhotosActivity for the
 * album's bucket. Call setDefaultbitmap before setAlbum for the fallback image to apply when
 * binding.
 */
package com.lenovo.leos.appstore.gallery.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.gallery.PhotosActivity;
import com.lenovo.leos.appstore.gallery.R;
import com.lenovo.leos.appstore.gallery.data.Album;
import com.lenovo.leos.appstore.gallery.data.AlbumLoader;
import com.lenovo.leos.appstore.gallery.data.DataManager;
import com.lenovo.leos.appstore.gallery.data.OnSelectedChangedListener;

public class AlbumItemView extends LinearLayout implements View.OnClickListener,
		AlbumLoader.AlbumLoadSizeListener {

	private static final int MSG_LOAD_BITMAP_DONE = 0;
	private static final int MSG_LOAD_ALBUMSIZE_DONE = 1;

	private Context mContext;
	private Album mAlbum;

	TextView txtAlbumName;
	AlbumImageView aiView;

	private boolean isEditViewModel = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so loader
	 * callbacks are replayed there before they touch any view.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_BITMAP_DONE:
				updateImage();
				break;
			case MSG_LOAD_ALBUMSIZE_DONE:
				// Identity check drops stale results: if setAlbum bound a different album before
				// the loader finished, the old album's size is not drawn on this tile.
				if (msg.obj == mAlbum) {
					updateSizeCount();
				}
				break;
			default:
				break;
			}

		}

	};

	private OnSelectedChangedListener mSelectedListener;

	Bitmap defaultBitmap = null;

	public AlbumItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public AlbumItemView(Context context) {
		this(context, null);
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.album_item, this, true);
		aiView = (AlbumImageView) findViewById(R.id.album_image);
		txtAlbumName = (TextView) findViewById(R.id.album_title);
		// Both the image and the whole item use this listener, so a tap on either reaches onClick.
		aiView.setOnClickListener(this);
		setOnClickListener(this);

	}

	public void checkSelected() {
		// Requires setAlbum to have run first; with no album bound this dereferences null and
		// throws.
		boolean isSelected = mAlbum.isSelected();
		aiView.setSelected(isSelected);
	}

	public Album getAlbum() {
		return mAlbum;
	}

	@Override
	public void onAlbumSizeLoaded(Album album) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_ALBUMSIZE_DONE, album));
	}

	@Override
	public void onClick(View v) {
		if (isEditViewModel) {
			// In edit mode a non-editable album ignores taps completely: it neither toggles
			// selection nor opens the album.
			if (!mAlbum.isEditAble())
				return;

			boolean selected = !mAlbum.isSelected();

			mAlbum.setSelected(selected);
			checkSelected();
			aiView.invalidate();

			if (mSelectedListener != null) {
				mSelectedListener.onSelectedChanged(mAlbum);
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, PhotosActivity.class);
			// Only the bucket id is passed to PhotosActivity, under the extra key "key.bucketid".
			intent.putExtra("key.bucketid", mAlbum.getBucketId());
			mContext.startActivity(intent);
		}

	}

	public void setAlbum(Album album) {
		this.mAlbum = album;

		updateImage();

		// Editable albums follow the current mode, while non-editable ones always draw in non-edit
		// style.
		if (mAlbum.isEditAble()) { // allow to select
			aiView.setEditModel(isEditViewModel);
		} else {
			aiView.setEditModel(false);
		}
		checkSelected();

		setAlbumName(mAlbum.getName());

		// The size is loaded once per album. Later bindings of the same album reuse the stored
		// count and size instead of starting another loader.
		if (mAlbum.isSizeChecked()) {
			updateSizeCount();
		} else {
			AlbumLoader albumLoader = new AlbumLoader(mAlbum);
			albumLoader.setLoadListener(this);
			albumLoader.startLoad();
		}

	}

	public void setAlbumName(CharSequence name) {
		txtAlbumName.setText(name);
	}

	public void setDefaultbitmap(Bitmap bitmap) {
		defaultBitmap = bitmap;
	}

	public void setEditViewModel(boolean isEditViewModel) {
		this.isEditViewModel = isEditViewModel;

		if (mAlbum != null) {

			if (mAlbum.isEditAble()) {
				aiView.setEditModel(this.isEditViewModel);
				aiView.setSelected(mAlbum.isSelected());
			} else {
				aiView.setEditModel(false);
			}

			aiView.invalidate();
		}
	}

	public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
		this.mSelectedListener = listener;
	}

	/**
	 * Unlike setEditViewModel, this neither syncs selection nor invalidates, and with no album
	 * bound it still applies the mode to the image.
	 */
	public void setViewModelNoInvalidate(boolean isEditViewModel) {
		this.isEditViewModel = isEditViewModel;
		if (mAlbum != null && !mAlbum.isEditAble()) {
			aiView.setEditModel(false);
		} else {
			aiView.setEditModel(this.isEditViewModel);
		}
	}

	public void updateImage() {
		Bitmap tempBitmap = null;

		String thumnailData = mAlbum.getThumnailData();

		// The fallback applies only when the thumbnail data is empty and a default exists. For
		// example, empty data with a default set draws the default, scaled. Empty data with no
		// default still goes through DataManager.getBitmap with that empty value.
		if (TextUtils.isEmpty(thumnailData) && defaultBitmap != null) {
			tempBitmap = defaultBitmap;
			aiView.setScale(true);
		} else {
			tempBitmap = DataManager.getInstance().getBitmap(thumnailData);
			aiView.setScale(false);
		}

		aiView.setBitmap(tempBitmap);
		aiView.invalidate();
	}

	public void updateSizeCount() {
		// The count is drawn as the number followed by a unit character, so a count of 12 appears
		// as "12张".
		aiView.setCount(mAlbum.getCount() + "张");
		aiView.setSize(mAlbum.getTotalSize());
		aiView.invalidate();
	}

}
