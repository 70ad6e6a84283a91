/*
 * Binds a list that mixes title rows holding a String with app rows holding an Application, and
 * keeps them apart by reporting the ItemType id as the view type. Bit flags given at construction
 * choose the app-row extras: history colouring, a click that opens the detail screen, and a
 * selection checkbox. In checkbox mode, checkedStatusMap holds each app's checked state and the
 * weak checkBoxMap tracks bound boxes for doUnCheckedAll and onClick. While the adapter changes
 * boxes itself, enableNotifyCheckedSetChangeListener silences the count callback. Icon views are
 * kept per position for pageImageLoad.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.AppDetailAcitivity;
import com.lenovo.leos.appstore.activities.listener.SingleListDownloadClickListener;
import com.lenovo.leos.appstore.activities.view.LeAppTextView;
import com.lenovo.leos.appstore.activities.view.LeCheckBox;
import com.lenovo.leos.appstore.activities.view.LeCheckBox.OnCheckedChangeListener;
import com.lenovo.leos.appstore.activities.view.LeDownLoadButton;
import com.lenovo.leos.appstore.activities.view.LeTagView;
import com.lenovo.leos.appstore.common.mode.OnCheckedSetChangeListener;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.StatusManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class Group_Single_Adapter extends BaseAdapter implements OnClickListener, OnCheckedChangeListener {

	/**
	 * A resource id used only as a key for View.setTag(int, Object); under it each checkbox stores
	 * its row position for onCheckedChanged.
	 */
	static final int kLeCheckBoxPositionTagKey = R.id.about;
	/**
	 * The flags are separate bits combined with OR; for example FLAG_DETAIL | FLAG_SHOW_CHECK_BOX
	 * is 2 + 8 = 10, which turns on both the detail click and the checkboxes.
	 */
	public static final int FLAG_HISTORY = 1;
	public static final int FLAG_DETAIL = 1<<1;
	public static final int FLAG_AUTHOR = 1<<2;
	public static final int FLAG_SHOW_CHECK_BOX = 1<<3;

	OnCheckedSetChangeListener onCheckedSetChangeListener;

	/**
	 * Maps row position to icon view; filled while binding and read by pageImageLoad, which
	 * reloads each icon from its view's tag.
	 */
	private Map<Integer, ImageView> imageViewMap = new HashMap<Integer, ImageView>();
	private Context mContext;
	private final List<Item> mItems = new ArrayList<Item>();
	private LayoutInflater mInflater;
	private SingleListDownloadClickListener dcl;
	private int flag = 0;
	private int whichPage = 0; 
	public enum ItemType {
		Group(0), Normal(1);
		private int id;

		ItemType(int id) {
			this.id = id;
		}

		public int value() {
			return this.id;
		}
	}

	public static class Item {

		final ItemType type;
		final Object data;

		public Item(ItemType type, Object data) {
			this.type = type;
			this.data = data;
		}

		static List<Item> wrap(List<Application> items) {
			List<Item> result = new ArrayList<Item>(items.size());
			for (int i = 0; i < items.size(); ++i) {
				Item item = new Item(ItemType.Normal, items.get(i));
				result.add(item);
			}
			return result;
		}
	}

	public Group_Single_Adapter(Context context, List<Item> items) {
		this(context, items, 0);
	}

	public Group_Single_Adapter(Context context, List<Item> items, int flag) {
		this(context,items,flag,0);
	}

	/**
	 * The items are copied into mItems, so later changes to the caller's list are not seen. The
	 * checkbox maps exist only with FLAG_SHOW_CHECK_BOX, so doUnCheckedAll and getSelectedApp must
	 * be used only in that mode.
	 */
	public Group_Single_Adapter(Context context, List<Item> items, int flag, int whichPage) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems.addAll(items);
		dcl = new SingleListDownloadClickListener(null);
		this.flag = flag;
		if ((flag & FLAG_SHOW_CHECK_BOX) != 0) {
			checkedStatusMap = new HashMap<Application, Boolean>();
			checkBoxMap = new WeakHashMap<LeCheckBox, Application>();
		}
		this.whichPage = whichPage;
	}

	private View createViewFromResource(final int position, View convertView) {
		// Title rows can reuse any convertView because getItemViewType keeps title and app rows in
		// separate recycle pools.
		if (mItems.get(position).type == ItemType.Group) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.app_special_topic_item, null);
			}
			TextView dateView = (TextView) view.findViewById(R.id.topic_title);
			dateView.setVisibility(View.VISIBLE);
			dateView.setText((String) mItems.get(position).data);
			return view;
		} else if (mItems.get(position).type == ItemType.Normal) {
			View view = convertView;
			ViewHolder holder = null;
			final Application mInfo = (Application) mItems.get(position).data;
			// This holds the icon address; it keys the image cache and becomes the icon view's
			// tag.
			String pkgName = mInfo.getIconAddr();
			Drawable drawable = LeApp.isLoadImage() ? ImageUtil.getDrawable(pkgName) : null;
			boolean needLoadIcon = true;
			// A view without a holder tag is inflated afresh. A recycled one first unregisters its
			// button from the previous app's status updates, pairing with registedOb below, and
			// shows a cached icon at once.
			if (view == null || view.getTag() == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.app_single_column_list_item_new, null);

				holder.icon = (ImageView) view.findViewById(R.id.app_icon);
				holder.name = (TextView) view.findViewById(R.id.app_name);
				holder.downloadCount = (TextView) view.findViewById(R.id.download_count);
				holder.description = (TextView) view.findViewById(R.id.app_description);
				holder.downloadApp = (LeDownLoadButton) view.findViewById(R.id.app_download);
				holder.tagView = (LeTagView) view.findViewById(R.id.tag);
				holder.sizeNomal = (LeAppTextView) view.findViewById(R.id.app_size_normal);
				holder.sizeLess = (TextView) view.findViewById(R.id.app_size_less);
				holder.checkBox = (LeCheckBox) view.findViewById(R.id.checkBox1);
				holder.appSizeRight = (TextView) view.findViewById(R.id.app_size);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
				holder.downloadApp.unregistOb();
				if (drawable != null) {
					holder.icon.setImageDrawable(drawable);
					needLoadIcon = false;
				}
			}
			// The button carries the size and text views under update_less_id and the Application
			// as its plain tag, which onClick reads back.
			View sizeView[] = new View[] { holder.appSizeRight, holder.sizeNomal, holder.sizeLess, holder.downloadCount, holder.description };
			holder.downloadApp.setTag(R.id.update_less_id, sizeView);
			holder.downloadApp.setTag(mInfo);
			holder.icon.setTag(pkgName);
			if (!TextUtils.isEmpty(mInfo.getName()) && mInfo.getName().contains("<em>")) {
				String name = Tool.replceHighLight(mInfo.getName());
				holder.name.setText(Html.fromHtml(name));
			} else {
				holder.name.setText(mInfo.getName());
			}
			final int  convertedTag = ShowItemApplication.convertTag(mInfo);
			holder.tagView.setTag(convertedTag);

			if (mInfo.getlState().equals("1")) {
				holder.language.setText(R.string.english);
			}
			// Every branch leaves the formatted size in appSizeRight; only FLAG_HISTORY changes
			// anything else, turning the description orange.
			if ((flag & FLAG_HISTORY) != 0) {
				holder.description.setTextColor(Color.parseColor("#e56100"));
				holder.appSizeRight.setText(ToolKit.getAppSize(mInfo.getSize()));
			} else if ((flag & FLAG_AUTHOR) != 0) {
				holder.appSizeRight.setText("");
				holder.appSizeRight.setText(ToolKit.getAppSize(mInfo.getSize()));
			}else{
				holder.appSizeRight.setText(ToolKit.getAppSize(mInfo.getSize()));
			}
			holder.downloadCount.setText(mInfo.getDownloadCount());
			holder.appSizeRight.setText(ToolKit.getAppSize(mInfo.getSize()));

			App localApp = AbstractLocalManager.getLocalApp(mInfo.getPackageName());
			if (localApp != null) {
				String oldVersion = mInfo.getOldVersion();
				String newVersion = mInfo.getVersion();
				if (TextUtils.isEmpty(oldVersion)) {
					oldVersion = localApp.getVersionName();
				}
				// Equal names get version codes appended, each name cut to 5 characters, e.g.
				// 2.0(10) and 2.0(12). If no old name is known even locally, only codes show;
				// otherwise both names are cut to 10. newVersion must be non-null, since equals is
				// called on it.
				if (newVersion.equals(oldVersion)) {
					oldVersion = ToolKit.truncateVersionName(localApp.getVersionName(), 5) + "(" + localApp.getVersionCode() + ")";
					newVersion = ToolKit.truncateVersionName(mInfo.getVersion(), 5) + "(" + mInfo.getVersioncode() + ")";
				} else if (TextUtils.isEmpty(oldVersion)) {
					oldVersion = localApp.getVersionCode() + "";
					newVersion = mInfo.getVersioncode();
				}else{
					oldVersion = ToolKit.truncateVersionName(oldVersion, 10);
					newVersion = ToolKit.truncateVersionName(newVersion, 10);
				}
				String strVersion = mContext.getString(R.string.app_version_new, oldVersion, newVersion);
				SpannableStringBuilder builder = new SpannableStringBuilder(strVersion);
				// The highlight runs back from the end by newVersion's length, so app_version_new
				// must end with the new version; a 20-character text ending in a 3-character
				// version colours characters 17 to 20.
				int start = builder.length() - newVersion.length();
				ForegroundColorSpan builder_span = new ForegroundColorSpan(0xFFFE4300);
				builder.setSpan(builder_span, start, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				holder.description.setText(builder);
			} else {
				if (TextUtils.isEmpty(mInfo.getDescription())) {
					holder.description.setText(mContext.getString(R.string.app_version) + mInfo.getVersion());
				} else {
					holder.description.setText(mInfo.getDescription());
				}
			}

			if (!LeApp.isLoadImage()) {
				imageViewMap.put(position, holder.icon);
			}
			// needLoadIcon is false only for a recycled row that took a cached drawable. A fresh
			// row with a cached drawable shows it directly; otherwise a default icon is set while
			// ImageUtil fetches the real one.
			if (needLoadIcon) {
				if (drawable == null) {
					ImageUtil.setDefaultAppIcon(holder.icon);
					ImageUtil.setAppIconDrawable(holder.icon, pkgName);
				} else {
					holder.icon.setImageDrawable(drawable);
				}
				imageViewMap.put(position, holder.icon);
			}
			// Status is looked up by package#versioncode, the key format doRefreshAll uses. When
			// found, the button is drawn from it and registered for later status changes.
			AppStatusBean appStatus = DataModel.getAppStatusBean(mInfo.getPackageName() + "#" + mInfo.getVersioncode());
			if (appStatus != null) {
				appStatus.setTotalBytes(ToolKit.convertLong(mInfo.getSize()));
				StatusManager.setStatus(appStatus, holder.downloadApp, mInfo, 0);
				holder.downloadApp.registedOb(mInfo);
			}
			
			// The current referer goes into the shared download listener on every bind; download
			// clicks reach it through onClick.
			dcl.setRefer(referer);
			holder.downloadApp.setOnClickListener(this);
			final OnClickListener _onClickListener ;
			// With FLAG_DETAIL the whole row opens the detail screen with the app and converted
			// tag, recording referer#position, such as page#3 for the fourth row.
			if ((flag & FLAG_DETAIL) != 0) {
				OnClickListener onClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							LeApp.setReferer(referer + "#" + position);
							Tracer.clickItem(referer, position, mInfo.getPackageName(), mInfo.getVersioncode());
							Intent intent = new Intent(v.getContext(), AppDetailAcitivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA, mInfo);
							bundle.putInt(LeApp.Constant.AppDetailData.TAGFLAG, convertedTag);
							intent.putExtras(bundle);
							v.getContext().startActivity(intent);
						} catch (Exception ex) {
						}
					}
				};
				_onClickListener = onClickListener;
				view.setOnClickListener(onClickListener);
			}else{
				_onClickListener = null;
			}
			if ( (flag & FLAG_SHOW_CHECK_BOX) != 0) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setTag(mInfo);
				holder.checkBox.setTag(kLeCheckBoxPositionTagKey, position);
				holder.checkBox.setOnCheckedChangeListener(this);
				String strStatus = appStatus == null ? null : appStatus.getStatus();
				// Notification is off while the box is restored, so rebinding a row doesn't report
				// a change in the checked set.
				enableNotifyCheckedSetChangeListener = false;
				// Checkbox is enabled only when the status is neither ready nor running, the transient
				// status is non-zero and the status text is one of the listed strings.
				if (appStatus != null && appStatus.getIntStatus() != DownloadInfo.DOWNLOAD_READY
						&& appStatus.getIntStatus() != DownloadInfo.DOWNLOAD_RUN
						&& appStatus.getIntStatus() != DownloadInfo.DOWNLOAD_RUN
						&& appStatus.getTransientStatus() != 0
						&& ("\u4e0b\u8f7d".equals(strStatus) || "\u4e0b\u8f7d".equals(strStatus) || "\u66f4\u65b0".equals(strStatus) || "\u7701\u6d41\u91cf\u66f4\u65b0"
								.equals(strStatus))) {
					holder.checkBox.setEnableCheck(true);
					holder.checkBox.setChecked(checkedStatusMap.get(mInfo) == Boolean.TRUE);
					// 当状态为暂停或下载被停止时，checkBox恢复为可单击状态，单击时如果选中了此checkbox,则为此app装图标点击留下监听
					holder.icon.setOnClickListener(holder.checkBox);
				} else { // 否则直接设置为不可用
					holder.checkBox.setEnableCheck(false);
					// A box still checked for an app that can no longer be selected is cleared
					// with notification on for just this call, so the listener's count drops; the
					// saved flag is then restored.
					if (holder.checkBox.isChecked() && checkedStatusMap.get(mInfo) == Boolean.TRUE) {
						boolean orig_enableNotifyCheckedSetChangeListener = enableNotifyCheckedSetChangeListener;
						enableNotifyCheckedSetChangeListener = true;
						holder.checkBox.setChecked(false);
						enableNotifyCheckedSetChangeListener = orig_enableNotifyCheckedSetChangeListener;
					}
					if(_onClickListener != null){
						holder.icon.setOnClickListener(_onClickListener);
					}
				}
				enableNotifyCheckedSetChangeListener = true;
				// The weak map lets boxes of discarded rows drop out while live ones stay
				// reachable for doUnCheckedAll and onClick.
				checkBoxMap.put(holder.checkBox, mInfo);
			}

			return view;
		}
		return convertView;
	}

	private boolean enableNotifyCheckedSetChangeListener = true;

	@Override
	public void onCheckedChanged(View checkBox, boolean isChecked) {
		// The state is recorded even while notification is off, so the map follows every change.
		// The count sums TRUE entries; three recorded apps with two checked report 2.
		checkedStatusMap.put((Application) checkBox.getTag(), isChecked ? Boolean.TRUE : Boolean.FALSE);
		if (enableNotifyCheckedSetChangeListener == false || onCheckedSetChangeListener == null) {
			return;
		}
		int count = 0;
		for (Application app : checkedStatusMap.keySet()) {
			count += (checkedStatusMap.get(app) == Boolean.TRUE ? 1 : 0);
		}
		if (onCheckedSetChangeListener != null) {
			onCheckedSetChangeListener.onCheckedSetChanged((Integer) checkBox.getTag(kLeCheckBoxPositionTagKey), isChecked, count);
		}
	}

	private WeakHashMap<LeCheckBox, Application>checkBoxMap;
	private Map<Application, Boolean>checkedStatusMap;
	/**
	 * Unchecks every tracked box silently, optionally disabling them too, clears all recorded
	 * states, then sends one callback with position -1 and count 0.
	 */
	public void doUnCheckedAll(boolean isNeedCancelCheckedAppDownload) {
		Set<LeCheckBox> checkBoxSet = checkBoxMap.keySet();
		enableNotifyCheckedSetChangeListener = false;
		for (LeCheckBox checkBox : checkBoxSet) {
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				if (isNeedCancelCheckedAppDownload) {
					checkBox.setEnableCheck(false);
				}
			}
		}
		checkedStatusMap.clear();
		enableNotifyCheckedSetChangeListener = true;
		if (onCheckedSetChangeListener != null) {
			onCheckedSetChangeListener.onCheckedSetChanged(-1, false, 0);
		}
	}

	/**
	 * Returns the apps recorded as TRUE, in HashMap order rather than list order.
	 */
	public List<Application> getSelectedApp() {
		Set<Application> selectedApp = checkedStatusMap.keySet();
		List<Application> tmpList = new ArrayList<Application>();
		for (Application app : selectedApp) {
			if (checkedStatusMap.get(app)) {
				tmpList.add(app);
			}
		}
		return tmpList;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Item item = mItems.get(position);
		return item.type.value();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView);
	}

	/**
	 * Reports one view type per ItemType, so every type id stays below the count.
	 */
	@Override
	public int getViewTypeCount() {
		return ItemType.values().length;
	}

	public boolean addData(List<Application> lstData) {
		boolean isResult = true;
		try {
			for (int i = 0; i < lstData.size(); i++) {
				mItems.add(new Item(ItemType.Normal, lstData.get(i)));
			}
		} catch (Exception ex) {
			isResult = false;
		}
		return isResult;
	}
	static class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView downloadCount;
		private TextView description;
		private TextView language;
		private LeDownLoadButton downloadApp;
		private TextView sizeLess;
		private LeAppTextView sizeNomal;
		private TextView appSizeRight;
		private LeTagView tagView;
		private LeCheckBox checkBox;
	}

	/**
	 * With image loading on, loads icons for positions start to end - 1 (0 and 5 cover 0 to 4),
	 * then empties the whole map, including positions outside the range; with loading off it does
	 * nothing.
	 */
	public void pageImageLoad(int start, int end) {
		if (LeApp.isLoadImage()) {
			for (int i = start; i < end; ++i) {
				ImageView imageView = imageViewMap.get(i);
				if (imageView != null) {
					ImageUtil.setAppIconDrawable(imageView, (String) imageView.getTag());
				}
			}
			imageViewMap.clear();
		}
	}

	public void setLoadImageByNotify(boolean isNotify) {
	}

	public void clear() {
		imageViewMap.clear();
	}

	String referer = "";
	public void setRefer(String refer) {
		this.referer = refer;
	}

	@Override
	public void onClick(View v) {
		if (dcl != null) {
			dcl.onClick(v);
		}
		// Any checked box bound to this same Application object, compared by reference, is
		// unchecked and disabled. A full rebind is then posted to the main thread, so it runs
		// after this click.
		final Application mInfo = (Application) v.getTag();
		if(mInfo!=null){
			Iterator<LeCheckBox> iterator = checkBoxMap == null ? new HashSet<LeCheckBox>().iterator() : checkBoxMap.keySet().iterator();
			while(iterator.hasNext()){
				LeCheckBox checkBox = iterator.next();
				if(checkBox.isChecked() && checkBox.getTag() == mInfo){
					checkBox.setChecked(false);
					checkBox.setEnableCheck(false);
				}
			}
			
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			};
			LeApp.getMainHandler().post(runnable);
		}
	}
	/** Status and progress last reported per "package#versioncode" key. */
	private final Map<String, String> shownStates = new HashMap<String, String>();

	/**
	 * Records the status and progress of the app with this key; true when they differ from the
	 * ones recorded before (or when forced), so the caller rebinds the rows.
	 */
	public boolean doRefresh(String key, String status, String progress, int speed, boolean force) {
		// Example: status 2 with progress 40 is stored as 2|40; a second call with the same pair
		// returns false unless force is set.
		String state = status + "|" + progress;
		boolean changed = force || !state.equals(shownStates.get(key));
		shownStates.put(key, state);
		return changed;
	}

	/** Rebinds every row after the apps were queued together. */
	public void doRefreshAll(List<Application> apps) {
		for (Application app : apps) {
			// Dropping these recorded states makes the next doRefresh for each key return true.
			shownStates.remove(app.getPackageName() + "#" + app.getVersioncode());
		}
		notifyDataSetChanged();
	}

	public void setOnCheckedSetChangeListener(OnCheckedSetChangeListener l) {
		this.onCheckedSetChangeListener = l;
	}
}
