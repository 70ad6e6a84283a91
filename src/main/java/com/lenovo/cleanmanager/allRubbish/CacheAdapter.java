/*
 * Lists per-app cache entries, largest first, and clears them. Each row shows a checkbox when
 * RootPermision returns true; otherwise it shows a delete button, which records the package in
 * AppNeedRefresh and opens that app's system details screen. A subclass supplies onClearFinished
 * and refesh. clearAllTrash asks the package manager through reflection to free storage and, on
 * success, empties the list, while clearSelectedTrash walks the checked items. After startScanPkg
 * rescans a package, the scan listener posts to a handler, which removes the entry once its
 * reported cache size matches the value for the running SDK and adds its size to a saved running
 * total.
 */
package com.lenovo.cleanmanager.allRubbish;

import app.cache.scan.PackageCacheManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.cleanmanager.CacheItem;
import com.lenovo.cleanmanager.ResUtil;
import com.lenovo.cleanmanager.utils.IconAndLableCache;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CacheAdapter extends BaseAdapter {
	/**
	 * Holds the caller's own list, not a copy, since assignment copies only the reference. The
	 * constructor sorts it in place and the clear methods and handler remove from it, so the
	 * caller's list changes too.
	 */
	List<CacheItem> mItemlist;

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Stays -1 until setSumCachesize is first called; each clear path then sets it.
	 */
	private long mCacheSumSize = -1L;
	/**
	 * Package whose delete button was last tapped; null until then, and returned by
	 * getAppNeedRefresh.
	 */
	private String AppNeedRefresh = null;
	private PackageCacheManager mPackageCacheManager;
	private static final int MSG_CLEAR_CACHE_PROGRESS_UPDATED = 0;

	/**
	 * These two are set before onClearFinished is called, so its implementation can read them
	 * through getCleanCacheFileHumenSize and getCleanCacheFileNum.
	 */
	private String mCleanCacheFileHumenSize;
	private int mCleanCacheFilenum;

	private IconAndLableCache mIconAndLable;

	public CacheAdapter(Context context, List<CacheItem> CacheItemlist) {
		super();
		mContext = context;
		mItemlist = CacheItemlist;
		mPackageCacheManager = new PackageCacheManager(mContext);
		mIconAndLable = IconAndLableCache.getIconCacheInstance(mContext);
		// Sorts in place by cache size, descending, with equal sizes comparing as 0. Example:
		// sizes 5, 20, 10 become 20, 10, 5.
		Collections.sort(mItemlist, new Comparator<CacheItem>() {

			@Override
			public int compare(CacheItem lhs, CacheItem rhs) {
				return (lhs.getCacheSize() > rhs.getCacheSize() ? -1 : (lhs
						.getCacheSize() < rhs.getCacheSize() ? 1 : 0));
			}

		});
	}

	/**
	 * Passes the data directory's total capacity minus one as the requested byte count. It returns
	 * true as soon as the reflective call returns without an exception; it does not wait for the
	 * observer.
	 */
	private boolean freeStorageAndNotify(Context context) {

		Long freeBytes;
		PackageManager mPackageManager = context.getPackageManager();
		Method freeStorageMethod = null;
		Class<?>[] typeArgs = new Class[2];
		typeArgs[0] = Long.TYPE;
		typeArgs[1] = IPackageDataObserver.class;

		try {
			freeStorageMethod = mPackageManager.getClass().getMethod(
					"freeStorageAndNotify", typeArgs);
			// Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000, so 4,095,999,999 is
			// requested.
			freeBytes = Long.valueOf(getEnvironmentSize() - 1L);
			Object args[] = new Object[2];
			args[0] = freeBytes;
			args[1] = new IPackageDataObserver.Stub() {
				@Override
				public void onRemoveCompleted(String packageName,
						boolean succeeded) throws RemoteException {
				}
			};

			// Reflection reaches a PackageManager method outside the public API. Any failure,
			// including a missing method, is printed and returns false, and the observer ignores
			// the result.
			freeStorageMethod.invoke(mPackageManager,
					args);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Returns total capacity, not free space, of the file system holding the data directory. Both
	 * StatFs values are stored in long variables before multiplying, so the product does not
	 * overflow int.
	 */
	private long getEnvironmentSize() {
		File dataDir = Environment.getDataDirectory();
		String path = dataDir.getPath();
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		return blockCount * blockSize;
	}

	/**
	 * Adds total to the value saved under rubbish_size, starting from 0 when nothing is saved yet,
	 * and commit writes synchronously. Example: saved 300 plus total 200 stores 500. total must
	 * not be null, since it is unboxed.
	 */
	final void setShareForOneClick(Long total) {
		SharedPreferences shPref = mContext.getSharedPreferences(
				"Delete_Rubbish_Size", Context.MODE_PRIVATE);
		Long savedTotal = shPref.getLong("rubbish_size", 0L);
		shPref.edit().putLong("rubbish_size", savedTotal + total).commit();

	}

	/**
	 * Returns false here, so unless a subclass overrides it, rows show the delete button and
	 * clearPackageCache opens the settings screen instead of making the reflective call.
	 */
	public boolean RootPermision() {
		return false;
	}

	/**
	 * The count and sizes are captured before the list is cleared, because getCount and getSumSize
	 * read the list. On failure they are reset to zero so nothing is reported as cleared;
	 * onClearFinished runs in both cases.
	 */
	public void clearAllTrash(Context context) {

		mCleanCacheFilenum = getCount();
		mCleanCacheFileHumenSize = getSumHumanSize(false);
		setSumCachesize(getSumSize(false));
		if (freeStorageAndNotify(context)) {
			mItemlist.clear();
			CacheAdapter.this.notifyDataSetChanged();
		} else {
			mCleanCacheFilenum = 0;
			mCleanCacheFileHumenSize = Formatter.formatFileSize(context, 0L);
			setSumCachesize(0L);
		}

		onClearFinished();
	}

	/**
	 * With root permission it calls deleteApplicationCacheFiles through reflection, ignores the
	 * observer's result and prints any reflection failure. Otherwise it opens the app-details
	 * screen, where FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. Neither branch
	 * removes the item from the list.
	 */
	public void clearPackageCache(Context context, String PackageName) {

		if (RootPermision()) {
			PackageManager mPackageManager = context.getPackageManager();

			Class<?>[] typeArgs = new Class<?>[2];
			typeArgs[0] = String.class;
			typeArgs[1] = IPackageDataObserver.class;
			Method deleteCacheMethod = null;

			try {
				deleteCacheMethod = mPackageManager.getClass()
						.getMethod("deleteApplicationCacheFiles", typeArgs);

				try {
					deleteCacheMethod.invoke(
							mPackageManager,
							PackageName,
							new IPackageDataObserver.Stub() {
								@Override
								public void onRemoveCompleted(
										String packageName, boolean succeeded)
										throws RemoteException {
								}
							});
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(
					"android.settings.APPLICATION_DETAILS_SETTINGS",
					Uri.parse("package:" + PackageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Requests a cache clear for each checked item, removes it and sums its size. After a removal,
	 * both the index and the bound step back one, so the item that shifted into slot i is checked
	 * next. Example: A (checked), B, C (checked) clears A, then C, giving a count of 2.
	 */
	public void clearSelectedTrash() {
		int size = getCount();
		Context context = getContext();
		long mSumCacheSize = 0;
		mCleanCacheFilenum = 0;

		for (int i = 0; i < size; i++) {
			if (getItem(i).isChecked()) {
				mCleanCacheFilenum = mCleanCacheFilenum + 1;
				mSumCacheSize = mSumCacheSize + getItem(i).getCacheSize();
				clearPackageCache(context, getItem(i).getPackageName());
				mItemlist.remove(getItem(i));
				CacheAdapter.this.notifyDataSetChanged();
				i--;
				size--;
			}
		}
		setSumCachesize(mSumCacheSize);
		mCleanCacheFileHumenSize = Formatter.formatFileSize(context,
				mSumCacheSize);
		onClearFinished();
		Log.i("CacheAdapter", "on clearSelectedTrash, mCleanCacheFilenum = "
				+ mCleanCacheFilenum + " mCacheSumSize= " + mSumCacheSize);
	}

	public String getAppNeedRefresh() {
		return AppNeedRefresh;
	}

	public long getCacheSize() {
		return mCacheSumSize;
	}

	public String getCleanCacheFileHumenSize() {
		return mCleanCacheFileHumenSize;
	}

	public int getCleanCacheFileNum() {
		return mCleanCacheFilenum;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mItemlist.size();
	}

	@Override
	public CacheItem getItem(int position) {
		return mItemlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Counts the checked items, but returns the total item count when selectedOnly is false.
	 */
	public int getSelectedItemCount(boolean selectedOnly) {
		int mCount = 0;
		int size = getCount();
		for (int i = 0; i < size; i++) {
			if (getItem(i).isChecked()) {
				mCount = mCount + 1;
			}
		}
		return (selectedOnly ? mCount : size);
	}

	public String getSumHumanSize(boolean selectedOnly) {
		return Formatter.formatFileSize(getContext(),
				getSumSize(selectedOnly));
	}

	public long getSumSize() {
		return getSumSize(false);
	}

	/**
	 * Sums getCacheSize over all items, or only over checked ones when selectedOnly is true; an
	 * empty list gives 0.
	 */
	public long getSumSize(boolean selectedOnly) {
		int size = getCount();
		long sumTotal = 0;
		for (int i = 0; i < size; i++) {
			if (selectedOnly) {
				if (getItem(i).isChecked()) {
					sumTotal = sumTotal + getItem(i).getCacheSize();
				}
			} else {
				sumTotal = sumTotal + getItem(i).getCacheSize();
			}
		}
		return sumTotal;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The holder is kept in the row's tag, so a recycled row skips inflation and the
		// findViewById lookups. Layout and ids are resolved by name through ResUtil.
		final VideoViewHolder holder;
		if (convertView == null) {
			holder = new VideoViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					ResUtil.getResourceId(mContext, "layout",
							"sysclear_cache_list_item"), parent, false);
			holder.mImage = (ImageView) convertView.findViewById(ResUtil
					.getResourceId(mContext, "id", "img_sysclear_system_type"));
			holder.mName = (TextView) convertView.findViewById(ResUtil
					.getResourceId(mContext, "id", "txt_sysclear_system_name"));
			holder.mSize = (TextView) convertView
					.findViewById(ResUtil.getResourceId(mContext, "id",
							"txt_sysclear_system_content"));
			holder.mCheckbox = (CheckBox) convertView.findViewById(ResUtil
					.getResourceId(mContext, "id",
							"ckb_sysclear_system_checked111"));
			holder.mButton = (Button) convertView.findViewById(ResUtil
					.getResourceId(mContext, "id", "btn_delete"));
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}

		CacheItem mTempItem = mItemlist.get(position);
		holder.mImage.setImageBitmap(mIconAndLable.getIcon(mTempItem
				.getPackageName()));
		holder.mName.setText(mIconAndLable.getLable(mTempItem.getPackageName()));
		holder.mSize.setText(mItemlist.get(position).getPackageCacheInfo()
				.getFormattedSize());
        if (RootPermision()) {
            holder.mCheckbox.setVisibility(View.VISIBLE);
            // The tag is set before setChecked, so a listener left over from the row's earlier use
            // reads this item. The equality guard below then makes it do nothing instead of
            // calling notifyDataSetChanged and refesh.
            holder.mCheckbox.setTag(mTempItem);
            holder.mCheckbox.setChecked(mTempItem.isChecked());
            holder.mCheckbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            CacheItem item = (CacheItem) ((CheckBox) buttonView)
                                    .getTag();
                            if (item.isChecked() != isChecked) {
                                item.setChecked(isChecked);
                                CacheAdapter.this.notifyDataSetChanged();
                                refesh();
                            }
                        }
                    });
        } else {
            holder.mButton.setVisibility(View.VISIBLE);
            holder.mButton.setText(ResUtil.getResourceId(mContext, "string", "sysclear_cache_listview_delete_button"));
            // The click handler reads the item from the tag rather than from position.
            holder.mButton.setTag(mItemlist.get(position));
            holder.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CacheItem mItem = (CacheItem) v.getTag();
                    // Stored before opening settings so getAppNeedRefresh returns this package
                    // afterwards.
                    setAppNeedRefresh(mItem.getPackageName());
                    clearPackageCache(getContext(), mItem.getPackageName());
                }
            });
        }
        return convertView;
	}

	public abstract void onClearFinished();

	public abstract void refesh();

	public void setAppNeedRefresh(String pkg) {
		AppNeedRefresh = pkg;
	}

	public void setSumCachesize(long total) {
		mCacheSumSize = total;
	}

	public void startScanPkg(String packagename) {
		// Scan results come back through mCacheOptListener.
		mPackageCacheManager.scanPackage(mCacheOptListener, packagename);
	}

	/**
	 * Created with the no-argument constructor, so it runs on the thread whose looper was current
	 * when the adapter was built. List removal, notifyDataSetChanged and refesh therefore happen
	 * there, not inside the scan callback.
	 */
	Handler mCacheOptListenerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLEAR_CACHE_PROGRESS_UPDATED: {
				String packageName = (String) msg.obj;

				int size = getCount();

				for (int i = 0; i < size; i++) {
					CacheItem mCacheItem = getItem(i);
					if (mCacheItem.getPackageName().equals(packageName)) {
						Log.i("CacheAdapter",
								"handleMessage in MSG_CLEAR_CACHE_PROGRESS_UPDATED removed----------"
										+ packageName);
						// The item's size is added to the saved running total before the item is
						// removed.
						setShareForOneClick(mCacheItem.getCacheSize());
						mItemlist.remove(mCacheItem);
						CacheAdapter.this.notifyDataSetChanged();
						refesh();
						// size is reread after each removal so the loop stops at the shortened
						// list's end.
						size = getCount();
					}
				}
			}
			default:
				break;
			}
		}

	};

	/**
	 * onClearCacheProgressUpdated removes matching items directly, without notifyDataSetChanged or
	 * refesh, and only when succeed is true. onFinished does nothing.
	 */
	private PackageCacheManager.CacheOptListener mCacheOptListener = new PackageCacheManager.CacheOptListener() {
		public void onClearCacheProgressUpdated(String packageName,
				boolean succeed) {

			if (succeed) {
				int size = getCount();

				for (int i = 0; i < size; i++) {
					CacheItem mCacheItem = getItem(i);
					if (mCacheItem.getPackageName().equals(packageName)) {
						mItemlist.remove(mCacheItem);
						size = getCount();
					}
				}

			}

		}

		@Override
		public void onFinished() {

		}

		@Override
		public void onRetrievProgressUpdated(PackageCacheManager.PackageCacheInfo retrieProgressInfo) {
			// Build.VERSION.SDK is the SDK level as a string, parsed to int. Below JELLY_BEAN_MR1
			// a rescanned package counts as cleared when its cache size is 0; from that level on,
			// when it is exactly 12288. The message carries the package name to the handler.
			if (Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (retrieProgressInfo.cacheSize == 0) {
					mCacheOptListenerHandler.obtainMessage(
							MSG_CLEAR_CACHE_PROGRESS_UPDATED,
							retrieProgressInfo.packageName).sendToTarget();
				}
				Log.d("CacheAdapter", "onRetrievProgressUpdated info"
						+ retrieProgressInfo.cacheSize);
			} else{
				if (retrieProgressInfo.cacheSize == 12288) {
					mCacheOptListenerHandler.obtainMessage(
							MSG_CLEAR_CACHE_PROGRESS_UPDATED,
							retrieProgressInfo.packageName).sendToTarget();
				}
			}
		}

	};

	/**
	 * Holds one row's views, found once at inflation. mCheckbox is used only with root permission
	 * and mButton only without it.
	 */
	public class VideoViewHolder {
		ImageView mImage;
		CheckBox mCheckbox;
		TextView mName;
		TextView mSize;
		Button mButton;
	}

}
