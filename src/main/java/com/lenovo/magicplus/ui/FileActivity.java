/*
 * Lists received files from a content provider in an expandable list, grouped by their formatted
 * receipt date, and counts files received since the list was last loaded. onCreate builds the
 * views and a content observer. onResume registers that observer and does a full reload, and
 * onPause unregisters it. loadFiles reads rows newest first and deletes any row whose saved file
 * no longer exists. It opens a new section whenever the formatted date changes, then stores the
 * current time as "file_time" in the "config" preferences, which countNewFiles compares against.
 * After the first load, provider changes only post a debounced message to the handler.
 */
package com.lenovo.magicplus.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.filelist.FileListAdapter;
import com.lenovo.magicplus.filelist.FileRowItem;
import com.lenovo.magicplus.filelist.FileRowItem.FileInfo;
import com.lenovo.magicplus.providers.ReceivedContract.ReceivedColumns;
import com.lenovo.magicplus.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FileActivity extends BaseContentActivity {
	public static final String TAG = FileActivity.class.getSimpleName();
	Context context = null;
	private View contentView = null;
	View noDataView = null;
	ExpandableListView listView = null;
	FileListAdapter adapter = null;
	FileChangeObserver observer = null;
	private boolean loaded = false;
	Dialog dialog = null;
	private final Handler handler = new CollapseGroupHandler(this);

	/**
	 * Counts provider rows whose receivedTime is later than the "file_time" stamp that loadFiles
	 * writes. With no stamp yet the default 0 counts every row, and a null cursor yields 0.
	 */
	public static int countNewFiles(Context context) {
		SharedPreferences sp = context.getSharedPreferences("config",
				MODE_PRIVATE);
		long lastTime = sp.getLong("file_time", 0);
		Cursor cursor = context.getContentResolver().query(
				ReceivedColumns.CONTENT_URI, null, "receivedTime>" + lastTime,
				null, "receivedTime DESC");
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns null for a null time. Formatting is in the device's time zone, so grouping follows
	 * local days when the format shows only the date.
	 */
	private String formatDate(Long ldate) {
		String dstr = null;
		if (ldate == null)
			return dstr;

		Date date = new Date(ldate.longValue());
		String formatString = context.getResources().getString(
				R.string.file_date_format);
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
		dateFormat.setTimeZone(TimeZone.getDefault());
		dstr = dateFormat.format(date);
		return dstr;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		context = this;
		// The observer is built on this activity's handler, so its onChange callbacks run through
		// that handler's thread.
		observer = new FileChangeObserver(handler);
		setHeaderTitle(R.string.file_title);
		// The header button slot is reused as a delete-all button by changing the background of
		// its first child and attaching the confirm listener.
		LinearLayout deletAllButton = (LinearLayout) findViewById(R.id.title_qrcode_btn);
		View deleteView = deletAllButton.getChildAt(0);
		deleteView
				.setBackgroundResource(R.drawable.magicplus_file_delete_all_btn_selector);
		deletAllButton.setOnClickListener(new DeleteConfirmClickListener(this));
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The observer is attached only while resumed; changes made while paused are picked up by
		// the full reload in onResume.
		context.getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passing true also reports changes to URIs below CONTENT_URI, not just the URI itself.
		context.getContentResolver().registerContentObserver(
				ReceivedColumns.CONTENT_URI, true, observer);
		loadFiles(context);
	}

	public void initView() {
		// The layout is inflated only once, but the list listener and a fresh adapter are set up
		// on every call.
		if (contentView == null)
			contentView = LayoutInflater.from(context).inflate(
					R.layout.magicplus_received_file_layout, null);
		noDataView = contentView.findViewById(R.id.view_no_data);
		listView = (ExpandableListView) contentView.findViewById(R.id.list);
		listView.setGroupIndicator(null);
		listView.setOnGroupExpandListener(new GroupExpandListener(this));
		adapter = new FileListAdapter(this);
		listView.setAdapter(adapter);
		setBodyView(contentView);
	}

	final void loadFiles(Context context) {
		Cursor cursor = context.getContentResolver().query(
				ReceivedColumns.CONTENT_URI, null, null, null,
				"receivedTime DESC");
		String lastDate = "";
		// Clearing first keeps a reload from duplicating rows. Sections rely on the newest-first
		// order: rows at 10:00 and 09:00 on one day and 23:00 the day before give two sections,
		// the first with two rows.
		adapter.clear();
		adapter.notifyDataSetChanged();
		if (cursor != null && cursor.moveToFirst()) {
			if (cursor.getCount() <= 0) {
				cursor.close();
				noDataView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				return;
			}
			do {
				int fileId = cursor.getInt(cursor.getColumnIndex("_id"));

				long receivedTime = cursor.getLong(cursor
						.getColumnIndex("receivedTime"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				String savedPath = cursor.getString(cursor
						.getColumnIndex("savedPath"));
				String type = cursor.getString(cursor
						.getColumnIndex("category"));
				File f = new File(savedPath);
				// A row whose file is missing is removed from the provider and skipped, so it gets
				// no section or row.
				if (!f.exists()) {
					// drop records whose file is gone
					context.getContentResolver().delete(
							ReceivedColumns.CONTENT_URI,
							"_id=" + fileId + "", null);
					Logger.debug(TAG, "file no found " + savedPath);
					continue;
				}
				String date = formatDate(receivedTime);
				if (!lastDate.equals(date)) {
					adapter.addSection(date);
					lastDate = date;
				}
				FileRowItem rowItem = new FileRowItem();
				FileInfo info = new FileInfo();
				info.setId(fileId);
				info.setName(name);
				info.setPath(savedPath);
				info.setType(type);
				info.setSize(Formatter.formatFileSize(context, f.length()));
				rowItem.setItem(info);
				rowItem.setListView(listView);
				adapter.add(rowItem);
				adapter.notifyDataSetChanged();
			} while (cursor.moveToNext());
			// Every row may have been skipped for a missing file, so emptiness is judged from the
			// adapter's groups rather than the cursor count.
			if (adapter.getGroupCount() > 0) {
				noDataView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		} else {
			noDataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		if (cursor != null)
			cursor.close();
		// Until this is set, the observer ignores changes, so nothing is scheduled before the
		// first load finishes.
		loaded = true;
		SharedPreferences sp = context.getSharedPreferences("config",
				MODE_PRIVATE);
		// This stamp makes countNewFiles count only rows received after this load.
		sp.edit().putLong("file_time", System.currentTimeMillis()).commit();
	}

	class FileChangeObserver extends ContentObserver {
		Handler handler = null;

		public FileChangeObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			if (loaded) {
				// Removing any pending message 1 before posting again collapses a burst of changes
				// within 500 ms into a single message.
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 500);
			}
		}

	}
}
