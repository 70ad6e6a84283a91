/*
 * Lists installed apps that can be moved between internal and external storage and lets the user
 * check some and request the move. The caller picks the direction and the move handler with
 * setMode, then supplies the apps with setData. The adapter reports check changes back through
 * onCheckedSetChanged, which keeps the move button count and the select-all box in step. A move
 * click hands the selected apps to the caller's listener as the tag of the clicked view, and the
 * actual moving is done by that listener.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.AppMoveableListAdapter;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.common.mode.OnCheckedSetChangeListener;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.NullViewUtil;

import java.util.ArrayList;
import java.util.List;

public class CanMoveAppListView extends RelativeLayout implements View.OnClickListener, IViewLazyLoad, OnCheckedSetChangeListener {
	private static final String curPageName = "CanMoveAppListView";
	private View view;
	private LinearLayout app_move_linearLayout;
	private RelativeLayout move_relativeLayout;
	/**
	 * These are plain static ints rather than constants. Every mode other than MODE_INTERNAL is
	 * treated as "move to internal" by the text logic below.
	 */
	public static int MODE_INTERNAL = 0, MODE_EXTERNAL = 1, MODE_UNSUPPORT = 2;
	View.OnClickListener onClickListener;
	private volatile boolean isInited = false;
	private volatile AppMoveableListAdapter adapter;
	/**
	 * The same list instance is given to the adapter in getUi, and setData refills it in place.
	 */
	private final List<Application> listApps = new ArrayList<Application>();
	private ListView listView;
	private View viewBg;
	/**
	 * Decides which string set the hint and the move button use, so setMode should come before
	 * setData.
	 */
	private int mode = MODE_INTERNAL;

	private LeAppMoveCheckBox selectAllApp;
	private Button btnMove;
	private TextView topHint;
	private View pageLoading;
	private TextView loadingText;
	private Context context;
	public CanMoveAppListView(Context context) {
		super(context);
		this.context = context;
		getUi(context);
	}

	public CanMoveAppListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		getUi(context);
	}

	public CanMoveAppListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getUi(context);
	}

	@Override
	public void destroy() {

	}

	@Override
	public void initForLoad() {
		// Only records the flag; nothing is loaded here, because data arrives through setData.
		if (!isInited) {
			isInited = true;
		}
	}

	@Override
	public void onCheckedSetChanged(int position, boolean isChecked,
			int totalChecked) {
		// Example: in MODE_INTERNAL with 3 apps checked, the button shows appmove_to_external_btn
		// formatted with 3. With 0 checked it shows the unselect variant.
		String text = "";
		if (mode == MODE_INTERNAL) {
			if (totalChecked > 0) {
				text = getResources().getString(R.string.appmove_to_external_btn,
						totalChecked);
			} else {
				text = getResources().getString(
						R.string.appmove_to_external_btn_unselect);
			}
		} else {
			if (totalChecked > 0) {
				text = getResources().getString(R.string.appmove_to_internal_btn,
						totalChecked);
			} else {
				text = getResources().getString(
						R.string.appmove_to_internal_btn_unselect);
			}
		}
		btnMove.setText(text);
		// The select-all box is checked only when every app in listApps is checked, for example 5
		// of 5. At 4 of 5 it is cleared.
		if (totalChecked == listApps.size()) {
			selectAllApp.setChecked(true);
		} else {
			selectAllApp.setChecked(false);
		}

	}
	
	static final int REMOVE_FOOTER = 1024;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnMoveApp) {
			// The selection is read before doUnCheckedAll clears the checks.
			List<Application> tmpApps = adapter.getSelectedApp();
			final int t = tmpApps.size();
			if (t > 0) {
				adapter.doUnCheckedAll(true);
				adapter.notifyDataSetChanged();
				// Without a listener from setMode the checks are still cleared, but nothing is
				// moved.
				if (onClickListener != null) {
					// The selected apps travel to the outer listener as the view's tag.
					v.setTag(tmpApps);
					onClickListener.onClick(v);
				}
			} else {
				Toast.makeText(v.getContext(), R.string.moved_application_none,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.selectAllApp) {
			// The box's current state decides the toggle: checked means uncheck all, otherwise
			// check all. The box is then set to match.
			if (selectAllApp.isChecked()) {
				adapter.doUnCheckedAll(false);
				selectAllApp.setChecked(false);
			} else {
				adapter.doCheckedAll();
				selectAllApp.setChecked(true);
			}
		}
	}

	@Override
	public void pause() {

	}

	public void refresh() {
		// adapter is created in getUi, so it is null only if that failed.
		if(adapter != null){
		adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void resume() {

	}



	/**
	 * Copies the incoming apps into listApps, then passes the original list to the adapter. Which
	 * content the adapter keeps depends on its setData.
	 */
	public void setData(List<Application> lists) {
		listApps.clear();
		listApps.addAll(lists);
		adapter.setData(lists);

		// When there is data, the list, the move bar and the count hint are shown and the null
		// view is hidden. When there is none, the mode-specific null view replaces all of them.
		if (!adapter.isEmpty()) {
			viewBg.setVisibility(View.GONE);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			move_relativeLayout.setVisibility(View.VISIBLE);
			pageLoading.setVisibility(View.GONE);

			topHint.setVisibility(View.VISIBLE);
			String hintText = "", moveButtonText = "";
			if (mode == MODE_INTERNAL) {
				// The hint is formatted with the number of apps, for example 7 for seven movable
				// apps.
				hintText = getResources().getString(R.string.appmove_to_external,
						listApps.size());
				topHint.setText(hintText);

				// Any apps still checked in the adapter are counted, so the button label matches
				// the current selection.
				int t = adapter.getSelectedApp().size();
				moveButtonText = t > 0 ? getResources().getString(
						R.string.appmove_to_external_btn, t)
						: getResources().getString(
								R.string.appmove_to_external_btn_unselect);
				btnMove.setText(moveButtonText);
			} else {
				hintText = getResources().getString(R.string.appmove_to_internal,
						listApps.size());
				topHint.setText(hintText);

				int t = adapter.getSelectedApp().size();
				moveButtonText = t > 0 ? getResources().getString(
						R.string.appmove_to_internal_btn, t)
						: getResources().getString(
								R.string.appmove_to_internal_btn_unselect);
				btnMove.setText(moveButtonText);
			}
		} else {
			// The null view gets a text matching the mode, for example nothing to move to external
			// storage.
			NullViewUtil.setAppMoveText(viewBg, mode);
			viewBg.setVisibility(View.VISIBLE);

			listView.setVisibility(View.GONE);
			pageLoading.setVisibility(View.GONE);

			topHint.setVisibility(View.GONE);
			move_relativeLayout.setVisibility(View.GONE);
		}
	}

	public void setMode(int mode, View.OnClickListener onClickListener) {
		this.mode = mode;
		this.onClickListener = onClickListener;
	}
	
	/**
	 * Builds the whole view tree once from the constructors. setData depends on the adapter
	 * created here.
	 */
	private void getUi(Context context){
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.app_move_list, this, true);
		listView = (ListView) view.findViewById(R.id.move_list);
		app_move_linearLayout = (LinearLayout) view.findViewById(R.id.app_move_linearLayout);
		pageLoading = view.findViewById(R.id.page_loading);
		loadingText = (TextView) view.findViewById(R.id.loading_text);
		loadingText.setText(R.string.loading);
		btnMove = (Button) view.findViewById(R.id.btnMoveApp);
		btnMove.setOnClickListener(this);
		topHint = (TextView) view.findViewById(R.id.tvHint);
		move_relativeLayout = (RelativeLayout) view.findViewById(R.id.move_relativeLayout);
		selectAllApp = (LeAppMoveCheckBox) view.findViewById(R.id.selectAllApp);
		selectAllApp.setOnClickListener(this);
		adapter = new AppMoveableListAdapter(context, listApps);
		// Sets the referer string the adapter is given for its rows.
		adapter.setRefer("magicplus://ptn/appspecial.do?code=");
		adapter.setOnCheckedSetChangeListener(this);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setFadingEdgeLength(0);
		listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		// The empty-state view is created once, added hidden to the list's container, and only
		// shown by setData when there is no data.
		viewBg = NullViewUtil.getView(context, LeApp.Constant.NullViewCode.CAN_MOVE_ACTIVITY);
		
		app_move_linearLayout.addView(viewBg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewBg.setVisibility(View.GONE);
	}
	
}
