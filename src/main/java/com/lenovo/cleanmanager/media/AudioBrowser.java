/*
 * Lists the device's audio files from MediaStore, lets the user check some, and deletes the
 * checked ones from storage and from the media library. getView builds the page once: it loads
 * rows through Audio(), has the adapter sort them by size, and wires the list, select-all box,
 * delete button and confirmation dialogs. Confirming starts deleteSelectAudio on a new thread,
 * which posts DELETE_FINISH to mHandler; the handler prunes mMusicItems on its own thread and
 * calls refreshAdapter to reset selection and labels. Row checkboxes, the select-all listener and
 * the refresh methods share mMusicItems, mSelectsize, mSelectedItem and mAllCheckBoxController.
 */
package com.lenovo.cleanmanager.media;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galdevio.ui.DialogFactory;
import com.lenovo.cleanmanager.HttpUtils;
import com.lenovo.cleanmanager.ResUtil;
import com.lenovo.cleanmanager.ui.AllCheckBoxController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AudioBrowser extends AbsBrowser implements ViewSwitcher.ViewFactory {

	/**
	 * Compared with the channel from HttpUtils.getChannel in the delete button handler; on a match
	 * the confirmation is a platform AlertDialog, otherwise a DialogFactory dialog.
	 */
	private static final String LE_STORE_VERSION = "AQ200009";
	/** 没有选项item **/
	private static final int DELETE_NOITEM = 2;
	/** 删除完成的消息号 **/
	private static final int DELETE_FINISH = 3;
	private View mMainView = null;
	/**
	 * Shared list: the adapter holds this same instance and sorts it in place, deleteSelectAudio
	 * copies it under its monitor, and the handler removes deleted items under the same monitor.
	 */
	List<MusicItem> mMusicItems = new ArrayList<AudioBrowser.MusicItem>();
	private TextView mTopInfoLeft = null;
	/**
	 * Last string given to mTopInfoRight, kept so updateTopInfoRight can skip text that has not
	 * changed.
	 */
	private String mstrTopInfoRight = null;
	private TextSwitcher mTopInfoRight = null;
	/**
	 * Bytes currently checked; set by row checkbox changes and by the select-all box, shown in the
	 * right-hand label and in the deletion toast, and reset to 0 by refreshAdapter.
	 */
	long mSelectsize = 0;
	private Button deleteSelectedBtn = null;
	private long mTotalsize = 0;
	MusicAdapter mAdapter;
	private ListView mListView;
	SelectedItemSize mSelectedItem;
	private MediaPlayer mMediaPlayer = null;
	AllCheckBoxController mAllCheckBoxController;

	protected AudioBrowser(Context context) {
		super(context);
	}

	@Override
	public View makeView() {
		Context context = getContext();
		TextView t = new TextView(context);
		t.setGravity(Gravity.RIGHT);
		t.setTextColor(getContext().getResources().getColor(
				ResUtil.getResourceId(context, "color", "highlight")));
		return t;
	}

	/**
	 * 删除选择的音乐
	 * */
	public synchronized void deleteSelectAudio() {
		// Runs on a worker thread started from a dialog; because the method is synchronized, a
		// second call waits for the first, and copying under the list's lock lets the UI thread
		// keep reading mMusicItems while files are removed.
		List<MusicItem> snapshot;
		synchronized (mMusicItems) {
			snapshot = new ArrayList<MusicItem>(mMusicItems);
		}
		Iterator<MusicItem> itor = snapshot.iterator();
		ArrayList<MusicItem> itemsToBeDeleted = new ArrayList<MusicItem>();
		// The player is created in getView, so getView must have run before this reset.
		mMediaPlayer.reset();
		Context context = getContext();
		while (itor.hasNext()) {
			MusicItem itemTemp = itor.next();
			// Unchecked items, missing files and files whose delete() returns false are skipped
			// and stay in the list.
			if (itemTemp.isChecked()) {
				File songFile = new File(itemTemp.path);
				if (songFile.exists()) {
					// Deletes the file first; only when that succeeds is its size added to a
					// running total kept across runs in preferences.
					if (songFile.delete()) {
						setSharedpreferenceSize(itemTemp.getSize());
						itemsToBeDeleted.add(itemTemp);
						ContentResolver cr = getContext().getContentResolver();
						// Removes the MediaStore row matching the file path so the library stops
						// listing it.
						cr.delete(
								android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								android.provider.MediaStore.Audio.Media.DATA + "=?",
								new String[] { songFile.getAbsolutePath() });
					}
				}
			}
		}
		// Items are removed on the UI thread, which the adapter reads the list from.
		mHandler.sendMessage(mHandler.obtainMessage(DELETE_FINISH,
				new ArrayList<MusicItem>(itemsToBeDeleted)));
		// The message carries its own copy, so clearing this local list leaves the payload intact.
		itemsToBeDeleted.clear();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context context = getContext();
			switch (msg.what) {
			// Posted when the delete button is pressed with nothing checked.
			case DELETE_NOITEM: {
				new Toast(getContext());
				Toast.makeText(
						context,
						getContext().getResources()
								.getString(
										ResUtil.getResourceId(context,
												"string",
												"noaudio_check_select")),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The toast reads the checked count and mSelectsize before refreshAdapter resets both;
			// e.g. 3 items checked totalling 12 MB give a message built from 3 and "12 MB".
			case DELETE_FINISH: {
				@SuppressWarnings("unchecked")
				List<MusicItem> deleted = (List<MusicItem>) msg.obj;
				// MusicItem does not override equals, so remove matches by identity and drops
				// exactly the objects the worker collected.
				synchronized (mMusicItems) {
					for (MusicItem item : deleted) {
						mMusicItems.remove(item);
					}
				}
				new Toast(context);
				Toast.makeText(
						context,
						context.getResources().getString(
								ResUtil.getResourceId(context, "string",
										"audio_delete_successed"),
								mAllCheckBoxController.getCheckableCounter()
										.getCheckedItemCount(),
								Formatter.formatFileSize(context, mSelectsize)),
						Toast.LENGTH_SHORT).show();
				refreshAdapter();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Needs mAllCheckBoxController, so callers run after getView has created it; the button shows
	 * the checked count and the right-hand switcher shows mSelectsize formatted.
	 */
	final void refreshViewInfos() {
		Context context = getContext();
		deleteSelectedBtn.setText(context
				.getResources()
				.getString(
						ResUtil.getResourceId(context, "string",
								"audio_clear"),
						mAllCheckBoxController.getCheckableCounter()
								.getCheckedItemCount()));
		updateTopInfoRight(Formatter.formatFileSize(context, mSelectsize));
	}

	/**
	 * 左下角drawitext调用方法
	 * */
	private void refreshViewLeft() {
		// Uses the MediaStore total from totalSize(), not the loaded items, so after deletions it
		// reflects the rows the provider still has.
		long size = totalSize();
		Context context = getContext();
		String chachesize = context.getResources().getString(
				ResUtil.getResourceId(context, "string",
						"audio_total_size"), Formatter.formatFileSize(context, size));
		mTopInfoLeft.setText(chachesize);
		setTextColor(chachesize, mTopInfoLeft);
	}

	private void setSharedpreferenceSize(long size) {
		long sharedmediasize = 0;
		SharedPreferences shared = getContext().getSharedPreferences(
				"Delete_Media_Size", Context.MODE_PRIVATE);
		// Keeps a running total of freed bytes across runs: e.g. a stored 1000 plus size 500
		// writes 1500; commit writes synchronously.
		sharedmediasize = shared.getLong("media_size", 0);
		shared.edit().putLong("media_size", (sharedmediasize + size)).commit();
	}

	/**
	 * 左下角文本部分
	 * 
	 * @param sizetext
	 *            占用空间
	 * @param textview
	 */
	private void setTextColor(CharSequence sizetext, TextView textview) {
		// Highlights from character offset 6 to the end; the leading characters keep the view's
		// default color.
		SpannableStringBuilder style = new SpannableStringBuilder(sizetext);
		Context context = getContext();
		style.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						ResUtil.getResourceId(context, "color", "highlight"))),
				6, sizetext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview.setText(style);
	}

	/**
	 * Each TextSwitcher.setText swaps to the other child and plays the in and out animations, so
	 * unchanged text is not set again.
	 */
	private void updateTopInfoRight(String str) {
		if (mstrTopInfoRight == null
				|| !mstrTopInfoRight.equals(str)) {
			mTopInfoRight.setText(str);
		}
		mstrTopInfoRight = str;
	}

	/**
	 * Sums the sizes of the loaded items in memory, unlike totalSize(), which asks MediaStore.
	 */
	public long getTotalSize() {
		long totalSize = 0;
		for (MusicItem item : mMusicItems) {
			totalSize += item.size;
		}
		return totalSize;
	}

	/**
	 * 重绘
	 * */
	@Override
	public View getView(int postion, ViewGroup parent) {
		// The page is built once and cached; later calls return the same view without reloading
		// the list.
		if (mMainView != null) {
			return mMainView;
		}

		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		mMainView = inflater.inflate(ResUtil.getResourceId(context,
				"layout", "musicmain"), null);
		// Created before anything that resets it, namely deleteSelectAudio and onChanged.
		mMediaPlayer = new MediaPlayer();
		// Rows must be loaded before the emptiness check below and before the adapter sorts them.
		Audio();
		mTopInfoLeft = (TextView) mMainView.findViewById(ResUtil
				.getResourceId(context, "id",
						"bottom_bar_text_left"));
		mTopInfoRight = (TextSwitcher) mMainView.findViewById(ResUtil
				.getResourceId(context, "id",
						"bottom_bar_text_right"));
		mTopInfoRight.setFactory(this);

		Animation in = AnimationUtils.loadAnimation(getContext(),
				ResUtil.getResourceId(context,
						"anim", "slide_in_up"));
		Animation out = AnimationUtils.loadAnimation(getContext(),
				ResUtil.getResourceId(context,
						"anim", "slide_out_down"));
		mTopInfoRight.setInAnimation(in);
		mTopInfoRight.setOutAnimation(out);
		// With no audio, the empty-state view replaces the content and the method returns before
		// the button, controller and adapter are created.
		if (mMusicItems.size() == 0) {
			// item为空，刷新页面
			mMainView.findViewById(
					ResUtil.getResourceId(context,
							"id", "content")).setVisibility(View.GONE);
			mMainView.findViewById(
					ResUtil.getResourceId(
							context, "id", "noaudio")).setVisibility(View.VISIBLE);
			return mMainView;
		}
		deleteSelectedBtn = (Button) mMainView.findViewById(ResUtil
				.getResourceId(context, "id", "btn_delete"));
		CheckBox mAllCheckBox = (CheckBox) mMainView.findViewById(ResUtil
				.getResourceId(context, "id",
						"checkbox_select_all"));
		// Created before refreshViewInfos below, which reads its checked count.
		mAllCheckBoxController = new AllCheckBoxController(mAllCheckBox,
				mMusicItems);
		mSelectedItem = new SelectedItemSize();
		refreshViewLeft();
		refreshViewInfos();
		mListView = (ListView) mMainView.findViewById(ResUtil
				.getResourceId(context, "id", "video_list"));
		// The adapter constructor sorts mMusicItems in place, largest first, before any click
		// position is used.
		mAdapter = new MusicAdapter(getContext(), mMusicItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mMusicItems directly; this holds because the adapter shows that
				// same list in its sorted order.
				MusicItem item = mMusicItems.get(position);
				Context context = getContext();
				File songFile = new File(item.path);
				Uri uri = Uri.fromFile(songFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the file in an app that handles its MIME type; if none can, startActivity
				// throws and a toast reports it.
				intent.setDataAndType(uri, item.mType);
				try {
					getContext().startActivity(intent);
				} catch (Exception e) {
					new Toast(getContext());
					Toast.makeText(
							getContext(),
							getContext().getResources().getString(
									ResUtil.getResourceId(context,
											"string",
											"audio_notexist")),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
		deleteSelectedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectCount = mAllCheckBoxController
						.getCheckableCounter().getCheckedItemCount();
				// 没有选中项
				if (selectCount == 0) {
					// Nothing checked: the handler shows the "no audio selected" toast instead of
					// a dialog.
					mHandler.sendEmptyMessage(DELETE_NOITEM);
				} else {
					Context context = getContext();
					final String channel = HttpUtils
							.getChannel(context);
					if (channel.equals(LE_STORE_VERSION)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						AlertDialog deleteDialog = builder
								.setTitle(
										ResUtil.getResourceId(
												context,
												"string",
												"item_label_audio"))
								.setMessage(
										getContext()
												.getResources()
												.getString(
														ResUtil.getResourceId(
																context,
																"string",
																"audio_dialog_delete"),
														mAllCheckBoxController
																.getCheckableCounter()
																.getCheckedItemCount()))
								.setPositiveButton(
										ResUtil.getResourceId(
												context,
												"string",
												"reduce_weight_dialog_ok"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												Context context = getContext();
												// File and provider deletion run off the UI thread;
												// the result comes back through mHandler as
												// DELETE_FINISH.
												new Thread() {
													@Override
													public void run() {
														deleteSelectAudio();
													}
												}.start();
											}
										})
								.setNegativeButton(
										ResUtil.getResourceId(
												context,
												"string",
												"reduce_weight_dialog_cancel"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						deleteDialog.show();
					} else {
						// 弹出对话框
						DialogFactory.Builder builder = new DialogFactory.Builder(
								context);
						DialogFactory deleteDialog = builder
								.setTitle(
										ResUtil.getResourceId(
												context,
												"string",
												"item_label_audio"))
								.setMessage(
										getContext()
												.getResources()
												.getString(
														ResUtil.getResourceId(
																context,
																"string",
																"audio_dialog_delete"),
														mAllCheckBoxController
																.getCheckableCounter()
																.getCheckedItemCount()))
								.setLeftButton(
										ResUtil.getResourceId(
												context,
												"string",
												"reduce_weight_dialog_ok"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Same flow as the AlertDialog branch: deletion runs
												// on a new thread and reports through mHandler.
												new Thread() {
													@Override
													public void run() {
														deleteSelectAudio();
													}
												}.start();
											}
										})
								.setMiddleButton(
										ResUtil.getResourceId(
												context,
												"string",
												"reduce_weight_dialog_cancel"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						deleteDialog.show();
					}
				}
			}
		});

		// Checking select-all sets mSelectsize to the total that mSelectedItem computes over all
		// items; unchecking zeroes it and resets mSelectedItem; rows redraw with their new states.
		mAllCheckBoxController
				.setOnCheckedChangeListener(new AllCheckBoxController.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mAdapter.notifyDataSetChanged();
						if (isChecked) {
							mSelectsize = mSelectedItem
									.listSeclecedSize(mMusicItems);
						} else {
							mSelectsize = 0;
							mSelectedItem.setSize();
						}

						refreshViewInfos();
					}
				});

		return mMainView;
	}

	/**
	 * Called after a deletion: rebinds the controller to the shrunken list, resets its count and
	 * the selected size, recomputes the MediaStore total and labels, and shows the empty state
	 * once no items remain.
	 */
	public void refreshAdapter() {
		Context context = getContext();
		mAdapter.notifyDataSetChanged();
		mAllCheckBoxController.refreshAllCheckBoxContext(mMusicItems);
		mAllCheckBoxController.getCheckableCounter()
				.setCheckedItemCount();
		mSelectedItem.setSize();
		mSelectsize = 0;
		refreshViewLeft();
		refreshViewInfos();
		if (mMusicItems.size() == 0) {
			// item为空，刷新页面
			mMainView.findViewById(
					ResUtil.getResourceId(context,
							"id", "content")).setVisibility(View.GONE);
			mMainView.findViewById(
					ResUtil.getResourceId(
							context, "id", "noaudio")).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * One MediaStore audio entry; its check state lives here rather than in a row view, so it
	 * survives view recycling.
	 */
	public class MusicItem implements Checkable, SizableItem {
		private boolean mChecked = false;
		public Drawable image;
		public String name;
		public long size;
		public String artist;
		public String path;
		public String mType;
		/**
		 * Set to "play" when loaded and again by onChanged.
		 */
		public String mPlayFlag;

		public MusicItem(String name, long size, String artist, String path,
				String type, String playflag) {
			super();
			this.name = name;
			this.size = size;
			this.artist = artist;
			this.path = path;
			this.mType = type;
			this.mPlayFlag = playflag;
		}

		@Override
		public long getSize() {
			return size;
		}

		@Override
		public boolean isChecked() {
			return mChecked;
		}

		@Override
		public void setChecked(boolean checked) {
			mChecked = checked;
		}

		@Override
		public void toggle() {
			setChecked(!mChecked);

		}
	}

	public class MusicAdapter extends BaseAdapter {
		/**
		 * The same list object as mMusicItems, so sorting and removals affect both.
		 */
		protected List<MusicItem> mItems;
		protected LayoutInflater mInflater;

		public class VideoViewHolder {
			ImageView mImage;
			ImageView mCheck;
			TextView mName;
			TextView mDuration;
			CheckBox mCheckbox;
			TextView mSize;
		}

		public MusicAdapter(Context context, List<MusicItem> listData) {
			super();
			mContext = context;
			mItems = listData;
			mInflater = LayoutInflater.from(context);
			// Sorts by size, largest first; e.g. sizes 3, 5, 1 MB become 5, 3, 1. Equal sizes
			// compare as 0 and Collections.sort is stable, so they keep query order.
			Collections.sort(mItems, new Comparator<MusicItem>() {
				@Override
				public int compare(MusicItem lhs, MusicItem rhs) {
					if (lhs.getSize() > rhs.getSize()) {
						return -1;
					} else if (lhs.getSize() < rhs.getSize()) {
						return 1;
					}
					return 0;
				}
			});
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift when items are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			VideoViewHolder holder;
			Context context = getContext();
			// Fresh rows are inflated and their child views cached in a holder on the tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new VideoViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						ResUtil.getResourceId(context,
								"layout", "musiclist"), parent, false);
				holder.mImage = (ImageView) convertView
						.findViewById(ResUtil.getResourceId(
								context, "id",
								"grid_item_img111"));
				holder.mName = (TextView) convertView.findViewById(ResUtil
						.getResourceId(context, "id",
								"grid_music_name"));
				holder.mDuration = (TextView) convertView
						.findViewById(ResUtil.getResourceId(
								context, "id",
								"grid_music_artist"));
				holder.mSize = (TextView) convertView
						.findViewById(ResUtil.getResourceId(
								context, "id",
								"grid_music_size"));
				holder.mCheckbox = (CheckBox) convertView
						.findViewById(ResUtil.getResourceId(
								context, "id",
								"checkbox_selected"));
				convertView.setTag(holder);
			} else {
				holder = (VideoViewHolder) convertView.getTag();
			}

			// Guards against a position past the end of the list.
			if (position < mItems.size()) {
				final MusicItem item = mMusicItems
						.get(position);
				holder.mName.setText(mItems.get(position).name);
				holder.mImage.setBackgroundResource(ResUtil.getResourceId(
						context, "drawable", "audioitem_bg"));
				holder.mSize.setText(Formatter.formatFileSize(getContext(), mItems.get(
						position).size));
				holder.mDuration.setText(mItems.get(position).artist);
				// The tag is set before setChecked so that, on a recycled view, the previous
				// listener sees the new item with a matching state and does nothing.
				holder.mCheckbox.setTag(mItems.get(position));
				holder.mCheckbox.setChecked(mItems.get(position).isChecked());
				holder.mCheckbox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								MusicItem musciitem = (MusicItem) buttonView
										.getTag();
								// Skips callbacks where the item already has this state, such as
								// the programmatic setChecked above.
								if (musciitem.isChecked() != isChecked) {
									musciitem.setChecked(isChecked);
									// mSelectedItem adjusts its total by this item's size and
									// returns it, and that value becomes mSelectsize.
									mSelectsize = mSelectedItem.itemSizes(item,
											item.isChecked());
									mAllCheckBoxController
											.onItemCheckChanged(item,
													item.isChecked());
									mAdapter.notifyDataSetChanged();
									refreshViewInfos();
								}
							}
						});

				// Lets the controller sync the select-all box after each row is bound.
				mAllCheckBoxController.onRefreshCheckBox();
			}

			return convertView;
		}

		protected Context mContext;
	}

	/***
	 * 从系统中取得所有的音频
	 ***/
	public void Audio() {
		// Cleared first so repeated calls do not duplicate rows; a null cursor leaves the list
		// empty.
		mMusicItems.clear();
		// 从系统内存中获取音频，并加入arraylist
		ContentResolver resolver = getContext().getContentResolver();
		Cursor cursor = resolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, // 确定查询哪些列,如果为null表示结果会返回所有的类
				null, // where子句，表示要查询条件的字符串
				null, // where子句的？是由其决定，如果String数组那么，按序把？替掉
				null); // 结果的排列方式，这里使用默认顺序
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String title = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				String singername = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				long size = cursor
						.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				// DATA and MIME_TYPE use getColumnIndex, while title, artist and size use
				// getColumnIndexOrThrow, which throws if the column is absent.
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				String minetype = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
				MusicItem item = new MusicItem(title, size, singername, path,
						minetype, "play");
				mMusicItems.add(item);
			}
			cursor.close();
		}
	}

	public long totalSize() {
		long totalsize = 0;
		long size;
		// The provider computes SUM(size) as one column, so rows are not walked here; the loop
		// keeps the last row's value, and a null cursor or no rows leave 0.
		Cursor cursor = getContext().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "sum(" + MediaStore.Audio.Media.SIZE
						+ ") as sum_size" }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				size = cursor.getLong(cursor.getColumnIndex("sum_size"));
				totalsize = size;
			}
			cursor.close();
		}
		return totalsize;
	}

	@Override
	public String getTitle() {
		Context context = getContext();
		return getContext().getResources().getString(
				ResUtil.getResourceId(context, "string",
						"sdcard_audio_usage"));
	}

	/**
	 * 停止播放，重置播放状态
	 * */
	public void onChanged() {
		// Resets the player and marks every item "play" again; the adapter is notified only if
		// getView has built it.
		mMediaPlayer.reset();
		for (int i = 0; i < mMusicItems.size(); i++) {
			mMusicItems.get(i).mPlayFlag = "play";
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

}
