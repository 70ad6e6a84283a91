/*
 * Backs a list of installed apps that can be moved, with a check box per row. Checked state lives
 * in checkedStatusMap, keyed by Application, so it survives row recycling. checkBoxMap weakly
 * tracks the box views currently bound, so check-all and uncheck-all can update what is on screen.
 * During programmatic changes, enableNotifyCheckedSetChangeListener is cleared so per-box
 * callbacks only update the map. Bulk operations then send a single callback with position -1.
 * setData replaces the rows and keeps check states only for apps still present.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.AppMoveManageContainer;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.LeAppMoveCheckBox;
import com.lenovo.leos.appstore.common.mode.OnCheckedSetChangeListener;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.LeApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class AppMoveableListAdapter extends BaseAdapter implements
		View.OnClickListener, LeAppMoveCheckBox.OnCheckedChangeListener {
	/**
	 * Bit flags that can be OR-ed together; this adapter reads only FLAG_SHOW_CHECK_BOX, which
	 * decides whether the two maps are created.
	 */
	public static final int FLAG_HISTORY = 0x0001;
	public static final int FLAG_DETAIL = 0x0002;
	public static final int FLAG_AUTHOR = 0x0004;
	public static final int FLAG_SHOW_CHECK_BOX = 0x0008;

	/**
	 * Resource id used as the key for the keyed tag holding a row's position, kept apart from the
	 * plain tag that holds the Application.
	 */
	static final int kLeCheckBoxPositionTagKey = R.id.about;

	/**
	 * The caller's list is copied in, so later changes to that list do not alter the rows until
	 * setData is called.
	 */
	private final List<Application> mAppList = new ArrayList<Application>();

	private LayoutInflater mInflater;
	private Context mContext;

	private HashMap<Application, Boolean> checkedStatusMap;
	/**
	 * Weak keys let check-box views that are no longer referenced drop out; each entry maps a box
	 * to the app it was last bound to.
	 */
	private WeakHashMap<LeAppMoveCheckBox, Application> checkBoxMap;

	OnCheckedSetChangeListener onCheckedSetChangeListener;
	private boolean enableNotifyCheckedSetChangeListener = true;

	/**
	 * Always sets FLAG_SHOW_CHECK_BOX, so both maps exist for adapters built this way.
	 */
	public AppMoveableListAdapter(Context context, List<Application> list) {
		this(context, list, 0 | FLAG_SHOW_CHECK_BOX);
	}

	public AppMoveableListAdapter(Context context, List<Application> list,
			int flag) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (list != null) {
			mAppList.addAll(list);
		}
		if ((flag & FLAG_SHOW_CHECK_BOX) != 0) {
			checkedStatusMap = new HashMap<Application, Boolean>();
			checkBoxMap = new WeakHashMap<LeAppMoveCheckBox, Application>();
		}

	}

	/**
	 * Marks every app in the list as checked, including rows in the moving state, but only ticks
	 * visible boxes that are unchecked and clickable; the listener gets the list size as the
	 * count.
	 */
	public void doCheckedAll() {
		for (Application app : mAppList) {
			checkedStatusMap.put(app, true);
		}

		Set<LeAppMoveCheckBox> leAppCheckBoxes = checkBoxMap.keySet();
		// Suppressing notification here means each setChecked updates the map without firing one
		// listener call per box.
		enableNotifyCheckedSetChangeListener = false;

		for (LeAppMoveCheckBox checkBox : leAppCheckBoxes) {
			if (!checkBox.isChecked() && checkBox.isClickable()) {
				checkBox.setChecked(true);
			}
		}

		enableNotifyCheckedSetChangeListener = true;

		if (onCheckedSetChangeListener != null) {
			onCheckedSetChangeListener.onCheckedSetChanged(-1, true,
					mAppList.size());
		}

	}

	/**
	 * Unchecks the bound boxes, and when stopCheckNext is true also disables those that were
	 * checked; the map is then cleared and the listener is told the count is 0.
	 */
	public void doUnCheckedAll(boolean stopCheckNext) {
		Set<LeAppMoveCheckBox> leAppCheckBoxes = checkBoxMap.keySet();
		enableNotifyCheckedSetChangeListener = false;
		for (LeAppMoveCheckBox checkBox : leAppCheckBoxes) {
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				if (stopCheckNext) {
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
	 * 功能描述：获取列表的数据长度 
	 */
	@Override
	public int getCount() {
		return mAppList == null ? 0 : mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppList == null ? null : mAppList.get(position);
	}

	/**
	 * 功能描述：获取指定item值在adapter中的编号
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

/**
 * 功能描述：根据选择的app，获取选中的应用信息
 * 
 */	
	public List<Application> getSelectedApp() {
		// Unchecking stores false rather than removing the entry, so the values are filtered; the
		// result follows HashMap order, not list order.
		Set<Application> selectedAppSet = checkedStatusMap.keySet();
		List<Application> selectedAppList = new ArrayList<Application>();
		for (Application app : selectedAppSet) {
			if (checkedStatusMap.get(app).booleanValue())
				selectedAppList.add(app);
		}
		return selectedAppList;
	}

	/**
	 * 功能描述：xml跟view生成
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Application app = mAppList.get(position);

		ViewHolder viewHolder = null;

		// A recycled view without a ViewHolder tag is treated like a missing one and inflated
		// again.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(com.lenovo.leos.appstore.R.layout.app_move_list_item,
					null);
			viewHolder.icon = (ImageView) convertView.findViewById(com.lenovo.leos.appstore.R.id.app_icon);
			viewHolder.name = (TextView) convertView.findViewById(com.lenovo.leos.appstore.R.id.app_name);
			viewHolder.size = (TextView) convertView.findViewById(com.lenovo.leos.appstore.R.id.app_size);
			viewHolder.checkBox = (LeAppMoveCheckBox) convertView
					.findViewById(com.lenovo.leos.appstore.R.id.checkBox);
			viewHolder.root = convertView.findViewById(com.lenovo.leos.appstore.R.id.root);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.size.setText(app.getSize());
		viewHolder.name.setText(app.getName());
		// 刷一下appIcon
		ImageUtil.setAppLocIconDrawable(mContext, viewHolder.icon, app.getPackageName());

		viewHolder.checkBox.setVisibility(View.VISIBLE);
		// The plain tag carries the Application read back in onCheckedChanged; the keyed tag
		// carries the position reported to the listener.
		viewHolder.checkBox.setTag(app);
		viewHolder.checkBox.setTag(kLeCheckBoxPositionTagKey, position);
		viewHolder.checkBox.setOnCheckedChangeListener(this);

		// Notification is off while the stored state is restored, so any check-change callback
		// raised during binding updates the map but does not reach the listener.
		enableNotifyCheckedSetChangeListener = false;
		// Rows in the moving state get an unchecked, disabled box and no row click handler.
		if (app.getState() == AppMoveManageContainer.APP_STATE_MOVING) {
			viewHolder.checkBox.setChecked(false);
			viewHolder.checkBox.setEnableCheck(false);
			viewHolder.root.setOnClickListener(null);
		} else {
			viewHolder.checkBox.setEnableCheck(true);
			// The identity comparison works because autoboxed true values are Boolean.TRUE; a
			// missing entry (null) shows as unchecked.
			viewHolder.checkBox.setChecked(checkedStatusMap.get(app) == Boolean.TRUE);
			// A click anywhere on the row is forwarded to the check box, which acts as its click
			// listener.
			viewHolder.root.setOnClickListener(viewHolder.checkBox);
		}
		enableNotifyCheckedSetChangeListener = true;
		// A recycled box is re-mapped to its new app, so bulk operations reach the current
		// binding.
		checkBoxMap.put(viewHolder.checkBox, app);

		return convertView;
	}

	@Override
	public void onCheckedChanged(View buttonView, boolean isChecked) {
		checkedStatusMap
				.put((Application) buttonView.getTag(), isChecked == true ? true
						: false);
		if (enableNotifyCheckedSetChangeListener
				&& onCheckedSetChangeListener != null) {
			// The count is redone over the whole map on each change; e.g. entries true, false,
			// true give 2.
			int checkedNum = 0;
			Set<Application> selectedAppSet = checkedStatusMap.keySet();
			for (Application app : selectedAppSet) {
				checkedNum = checkedStatusMap.get(app) == Boolean.TRUE ? checkedNum+1:checkedNum;
			}
			onCheckedSetChangeListener.onCheckedSetChanged(
					(Integer) buttonView.getTag(kLeCheckBoxPositionTagKey),
					isChecked, checkedNum);
		}
	}

	@Override
	public void onClick(View v) {
		// The box's tag is compared with this app by reference, not with equals.
		App app = (App) v.getTag();
		if (app != null) {
			Set<LeAppMoveCheckBox> leAppCheckBoxes = checkBoxMap.keySet();
			for (LeAppMoveCheckBox checkBox : leAppCheckBoxes) {
				if (checkBox.isChecked() && checkBox.getTag() == app) {
					checkBox.setChecked(false);
					checkBox.setEnableCheck(false);
				}
			}
			// The refresh is posted to the main handler, so it runs after the current click has
			// been handled.
			LeApp.getMainHandler().post(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	static class ViewHolder {
		private View root;
		private ImageView icon;
		private TextView name;
		private TextView size;
		private LeAppMoveCheckBox checkBox; 
	}

	public void setLoadImageByNotify(boolean loadImage) {
	}
	private HashMap<Integer, ImageView> imageViewMap = new HashMap<Integer, ImageView>();

	public void pageImageLoad(int start, int end) {
		if (!LeApp.isLoadImage()) {
			return;
		}
		// end is exclusive, so positions start to end-1 are loaded, and the icon URL is read from
		// each image view's tag.
		for (int index = start; index < end; index++) {
			ImageView image = imageViewMap.get(index);
			if (image != null) {
				ImageUtil.setAppIconDrawable(image, (String) image.getTag());
			}
		}
		// 清空，防止不停滑动界面时，越来越多的loadImage消息
		imageViewMap.clear();
	}

	public void clear() {
		imageViewMap.clear();
	}


	/**
	 * newList must be non-null, because addAll on null throws NullPointerException.
	 */
	public void setData(List<Application> newList) {
		mAppList.clear();
		mAppList.addAll(newList);
		
		Set<Application> checkedAppSet = checkedStatusMap.keySet();
		if (checkedAppSet != null) {
			HashSet<Application> newListSet = new HashSet<Application>();
			newListSet.addAll(newList);

			Iterator<Application> iterator = checkedAppSet.iterator();
			while (iterator.hasNext()) {
				if (!newListSet.contains(iterator.next())) {
					// Removing through the key-set iterator removes the entry from
					// checkedStatusMap itself.
					iterator.remove();
				}
			}
		}
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	
	public void setOnCheckedSetChangeListener(
			OnCheckedSetChangeListener onCheckedSetChangeListener) {
		this.onCheckedSetChangeListener = onCheckedSetChangeListener;
	}

	private String refer = "";

	public void setRefer(String refer) {
		this.refer = refer;
	}

}
