/*
 * Shows leftover-file entries, one per app, as checkable rows and deletes the checked ones in the
 * background. The adapter shares the caller's LinkedList and reads it by position for display and
 * totals. clearSelectedTrash deletes on a worker thread, records the size and file totals of the
 * checked entries, and collects those entries. onPostExecute then removes them from the list on
 * the UI thread, redraws, and calls onClearFinished. Ticking a row flips the entry's flag and
 * calls remanentrefesh.
 */
package com.lenovo.cleanmanager.allRubbish;

import util.text.HighlightText;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lenovo.cleanmanager.RemanentItem;
import com.lenovo.cleanmanager.ResUtil;
import com.lenovo.cleanmanager.filesystem.FileUtils;

import java.io.File;
import java.util.LinkedList;

public abstract class RemanentAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<RemanentItem> remanentList;
	private String cleanJunkFileHumenSize;
	private int cleanJunkFilenum ;
	/**
	 * Byte total of the entries checked at the last clear; it stays 0 until a clear on a non-empty
	 * list has run its loop.
	 */
	private long AllCleanJunkFileSize = 0;

	public long getAllCleanJunkFileSize() {
		return AllCleanJunkFileSize;
	}

	private void setAllCleanJunkFileSize(long AllJunkFileSize) {
		this.AllCleanJunkFileSize = AllJunkFileSize;
	}

	public RemanentAdapter(Context context,
			LinkedList<RemanentItem> remanentList) {
		this.mContext = context;
		this.remanentList = remanentList;
	}

	public Context getContext() {
		return mContext;
	}

	public void clearSelectedTrash() {
		new MyClearTask().execute();
	}

	private class MyClearTask extends AsyncTask<Void, Void, Integer> {
		private final LinkedList<RemanentItem> cleanedItems = new LinkedList<RemanentItem>();

		/**
		 * An empty list returns 0 at once and leaves the previous totals untouched. Each path of a
		 * checked entry is deleted as a file, or recursively if it is a directory; paths that are
		 * neither are skipped. The returned count is the sum of getRemanentFilesCount over checked
		 * entries, read back from the field just written.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			int cleanJunkFilenum = 0;
			long aliveJunkFileSize = 0;
			int count = getCount();
			if( getCount() == 0){
				return 0;
			}
			// Locks this task object, not the adapter.
			synchronized (this) {
				for (int i = 0; i < count; i++) {
					RemanentItem RemanentItemList = getItem(i);
					if (RemanentItemList != null) {
						if (RemanentItemList.isChecked()) {
							aliveJunkFileSize += RemanentItemList
									.getRemanentItemSize();
							cleanJunkFilenum += RemanentItemList
									.getRemanentFilesCount();
							for (String item : RemanentItemList.getPathList()) { // 真正删除的地方
								File file = new File(item);
								Log.i("junkclean","clearSelectedTrash: " + file.toString());
								if(file.isFile())
								file.delete();
								else if (file.isDirectory())
								FileUtils.deleteDirectory(file);
							}
							// Cleaned items are removed from the list on the UI thread in
							// onPostExecute, so the list is not changed while it is displayed.
							cleanedItems.add(RemanentItemList);
						}
					}
				}
			}
			// Totals cover only the checked items collected above.
			setAllCleanJunkFileSize(aliveJunkFileSize);
			RemanentAdapter.this.cleanJunkFileHumenSize = Formatter.formatFileSize(
					getContext(), aliveJunkFileSize);
			RemanentAdapter.this.cleanJunkFilenum = cleanJunkFilenum;
			// Pauses 100 ms before returning; an interruption is only logged, and the result is
			// still returned.
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				Log.i("junkclean-remanent", "interrupted in remanentAdapter");
			}
			return getCleanJunkFileNum();
		}
		/**
		 * Runs on the UI thread after doInBackground, so the list is changed only on the thread
		 * where the ListView reads it.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// The list shrinks here, so the view must be refreshed before the finish
			// callback.
			for (RemanentItem item : cleanedItems) {
				remanentList.remove(item);
			}
			notifyDataSetChanged();
			onClearFinished();
		}
	}

	public String getCleanJunkFileHumenSize() {
		return cleanJunkFileHumenSize;
	}
	
	public int getCleanJunkFileNum() {
		return cleanJunkFilenum;
	}

	@Override
	public int getCount() {
		return remanentList.size();
	}

	/**
	 * A position past the end gives null rather than an exception, and every caller here checks
	 * for null.
	 */
	@Override
	public RemanentItem getItem(int position) {
		return position < getCount() ? remanentList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public synchronized String getRemanentHumenSize() {
		long joinFileSize = 0;
		int iSize = getCount();
		for (int i = 0; i < iSize; i++) {
			RemanentItem RemanentItemList = getItem(i);
			if (RemanentItemList != null) {
				if (RemanentItemList.isChecked() == true) {
					joinFileSize += RemanentItemList.getRemanentItemSize();
				}
			}
		}
		return Formatter.formatFileSize(getContext(), joinFileSize);
	}

	/**
	 * Counts checked entries even when they hold no files.
	 */
	public synchronized int getSelectedRemanentFileCount() {
		int selectedCnt = 0;
		int iCnt = getCount();
		for (int i = 0; i < iCnt; i++) {
			RemanentItem RemanentItemList = getItem(i);
			if (RemanentItemList != null) {
				if (RemanentItemList.isChecked()) {
					selectedCnt++;
				}
			}
		}
		return selectedCnt;
	}

	/**
	 * New rows hide the type icon. The name line is "app name [size]" with the text inside the
	 * brackets coloured: for "Foo [1 MB]" the '[' is at index 4, so colouring runs from 5 to 9,
	 * the index of the closing bracket. The second line is a resource prefix followed by the
	 * entry's folder. If getItem returns null, the row keeps whatever it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if ((convertView == null)) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					ResUtil.getResourceId(mContext, "layout", "sysclear_system_list_item"), parent,
					false);
			convertView.findViewById(ResUtil.getResourceId(mContext, "id", "img_sysclear_system_type"))
					.setVisibility(View.GONE);
			holder.mName = (TextView) convertView
					.findViewById(ResUtil.getResourceId(mContext, "id", "txt_sysclear_system_name"));
			holder.mSize = (TextView) convertView
					.findViewById(ResUtil.getResourceId(mContext, "id", "txt_sysclear_system_content"));
			holder.mCheckbox = (CheckBox) convertView
					.findViewById(ResUtil.getResourceId(mContext, "id", "ckb_sysclear_system_checked"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RemanentItem RemanentItemList = getItem(position);
		if (RemanentItemList != null) {
			synchronized (this) {
				String mAppTemp = new StringBuilder(String.valueOf(RemanentItemList.getAppName())).append(" [")
						.append(RemanentItemList.getRemanentItemHumanSize(getContext())).append("]").toString();
				HighlightText spanBuilder = new HighlightText(mAppTemp);
				int stringPos = mAppTemp.indexOf("[");
				// 给方括号内的大小着色
				spanBuilder.highlight(getContext().getResources().getColor(
						ResUtil.getResourceId(mContext, "color", "list_item_pressed")),
						stringPos + 1, mAppTemp.length() - 1);
				holder.mName.setText(spanBuilder.build());
				holder.mSize.setText(new StringBuilder(getContext().getString(
						ResUtil.getResourceId(mContext, "string", "sysclear_trash_root_folder")))
						.append(RemanentItemList.getFolder())
						.toString());
				// Tag and check state are set while the previous listener may still be attached;
				// that listener reads this tag, sees no change, and does nothing. It is then
				// cleared and a fresh listener is attached.
				holder.mCheckbox.setTag(RemanentItemList);
				holder.mCheckbox.setChecked(RemanentItemList.isChecked());
			}
			holder.mCheckbox.setOnCheckedChangeListener(null);
			holder.mCheckbox.setVisibility(View.VISIBLE);
			holder.mCheckbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							RemanentItem rItem = (RemanentItem) buttonView
									.getTag();
							// The equality test keeps setChecked calls made during binding from
							// updating the item or triggering a refresh.
							if (rItem.isChecked() != isChecked) {
								rItem.setChecked(isChecked);
								notifyDataSetChanged();
								remanentrefesh();
							}
						}
					});
		}
		return convertView;
	}

	/**
	 * holder 用于复用旧的view
	 */
	public class ViewHolder {
		TextView mName;
		TextView mSize;
		CheckBox mCheckbox;
	}

	// 注册了接口remanentrefesh的activity需要复写该关联方法
	public abstract void remanentrefesh();
    
    // 注册了接口onClearFinished的activity需要复写该关联方法
    public abstract void onClearFinished();
}
