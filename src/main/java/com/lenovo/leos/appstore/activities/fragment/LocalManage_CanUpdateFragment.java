/*
 * Shows the shared list of apps with updates held by AbstractLocalManager, switching among the
 * list, a loading view, a timeout view and an empty "nothing to update" view. onCreateView picks
 * the first visible view from the current list, the network state and whether the update check has
 * finished, then registers both receivers. Later broadcasts redraw through updateData, and the
 * init receiver also asks the hosting CanUpdateAcitivity to refresh its counters. updateData
 * builds the adapter once and publishes it through LocalManageData, and the init receiver reads it
 * back from there to choose between the list and the empty view.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseListFragment;
import com.lenovo.leos.appstore.activities.localmanage.CanUpdateAcitivity;
import com.lenovo.leos.appstore.adapter.LeMultiCanUpdateAppAdapter;
import com.lenovo.leos.appstore.adapter.LocalManage_CanUpdateAdapter;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.NullViewUtil;
import com.lenovo.leos.appstore.utils.Tool;

import java.util.List;

/**
 * Lists apps that have updates. The two receivers registered in onCreateView are unregistered in
 * onDestroyView, so any receiver added to one must be added to the other.
 */
public class LocalManage_CanUpdateFragment extends BaseListFragment {
	private static final String TAG = "CanUpdate";
	private CanUpdateInitBroadcast broadcast;
	private CanUpdateCompleteBroadcast broadcastComplete;
	/**
	 * Empty-state view added on top of the base layout in onCreateView and hidden until there is
	 * nothing to list.
	 */
	private View viewBg ;
	/**
	 * Callback handed to the adapter; the implementation built in updateData moves the list's
	 * selection toward its end.
	 */
	public interface ISelectedLastItem{
		void doAction();
	}

	/**
	 * Falls back to the application context when the fragment is detached, so an adapter can still
	 * be built.
	 */
	private void updateData() {
		Context context = getActivity();
		if (context == null) {
			context = LeApp.getContext();
		}
		try {
			List<Application> list = AbstractLocalManager.getCanUpdateList();
			LeMultiCanUpdateAppAdapter adapter = (LeMultiCanUpdateAppAdapter) getListView().getAdapter();
			// The adapter is created only on the first call; later calls just notify the existing
			// one and pass it no new list.
			if (adapter == null) {
				adapter = new LocalManage_CanUpdateAdapter(context, list, R.layout.localmanage_canupdate_item,
						new ISelectedLastItem() {
							@Override
							public void doAction() {
								getListView().setSelection(getListView().getBottom());
							}
						});
				adapter.setListView(getListView());
				// Removes any item click listener from the list, so tapping a whole row does
				// nothing here.
				adapter.getListView().setOnItemClickListener(null);
				setListAdapter(adapter);
				// Published so the init receiver, and any other code using LocalManageData, sees
				// this same adapter.
				LocalManageData.setCanUpdateAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class CanUpdateInitBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null list means the update check has produced no result yet; the "isUpdateTimeOut"
			// extra then picks the timeout view over the empty view.
			if( AbstractLocalManager.getCanUpdateList() == null){
				boolean isUpdateTimeOut = intent.getBooleanExtra("isUpdateTimeOut", false);
				if(isUpdateTimeOut){
					viewBg.setVisibility(View.GONE);
					getListView().setVisibility(View.GONE);
					getLoadingView().setVisibility(View.GONE);
					getTimeoutView().setVisibility(View.VISIBLE);
				}else{
					viewBg.setVisibility(View.VISIBLE);
					getListView().setVisibility(View.GONE);
					getLoadingView().setVisibility(View.GONE);
					getTimeoutView().setVisibility(View.GONE);
				}
			}else {
				// With a list present, the data is rebuilt first so the adapter read below
				// reflects it, for example an empty list gives the empty view and a hidden list.
				updateData();
				FragmentActivity activity = getActivity();
				// A detached fragment skips the counter refresh; the cast requires the host to be
				// CanUpdateAcitivity.
				if (activity != null) {
					((CanUpdateAcitivity) activity).refCanUpdateBtnNum();
					((CanUpdateAcitivity) activity).refreshUpdateAll();
				}
				getTimeoutView().setVisibility(View.GONE);
				getLoadingView().setVisibility(View.GONE);
				if(LocalManageData.getCanUpdateAdapter().isEmpty()){
					viewBg.setVisibility(View.VISIBLE);
					getListView().setVisibility(View.GONE);
				}else{
					viewBg.setVisibility(View.GONE);
					getListView().setVisibility(View.VISIBLE);
				}
			}
		}
	}
	class CanUpdateCompleteBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts to "LocalManageUpgradeComplete" only when the list has become empty; a
			// non-empty list leaves every view as it is.
			if(AbstractLocalManager.getCanUpdateList().isEmpty()){
				getTimeoutView().setVisibility(View.GONE);
				getLoadingView().setVisibility(View.GONE);
				getListView().setVisibility(View.GONE);
				viewBg.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		final Context context = getActivity();
		
		viewBg = NullViewUtil.getView(getActivity(),LeApp.Constant.NullViewCode.CANUPDATE_ACTIVITY);
		viewBg.setVisibility(View.GONE);
		// Added as a child of the base layout, so it must be a ViewGroup, which the cast on the
		// super result requires.
		v.addView(viewBg,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		
		broadcast = new CanUpdateInitBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		// All three actions go to the same init receiver, which reads the shared list instead of
		// the intent, apart from the timeout extra.
		intentFilter.addAction("com.lenovo.leos.appstore.activities.localmanage.CanUpdateAcitivity");
		intentFilter.addAction("LocalManageUpdateInitComplete");
		intentFilter.addAction("IgnoreAction");
		context.registerReceiver(broadcast, intentFilter);
		
		broadcastComplete = new CanUpdateCompleteBroadcast();
		IntentFilter intentFilterComplete = new IntentFilter();
		intentFilterComplete.addAction("LocalManageUpgradeComplete");
		context.registerReceiver(broadcastComplete, intentFilterComplete);
		
		// Initial state: a non-empty list is shown; otherwise no network gives the timeout view, a
		// finished update check gives the empty view, and anything else shows loading.
		if(AbstractLocalManager.getCanUpdateList() != null && AbstractLocalManager.getCanUpdateList().size() >0 ){
			updateData();
			getTimeoutView().setVisibility(View.GONE);
			getLoadingView().setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}else{
			if (!Tool.isNetworkAvailable(getActivity())) {
				getListView().setVisibility(View.GONE);
				getLoadingView().setVisibility(View.GONE);
				getTimeoutView().setVisibility(View.VISIBLE);
			} else {
				getListView().setVisibility(View.GONE);
				getTimeoutView().setVisibility(View.GONE);
				if (LocalManageDataLoad.isUpdateFinishFlag()) {
					viewBg.setVisibility(View.VISIBLE);
					getLoadingView().setVisibility(View.GONE);
				} else {
					getLoadingView().setVisibility(View.VISIBLE);
				}
			}
		}

		getListView().setOnScrollListener(null);
		// The refresh button only swaps views and starts no load, so the list appears only when a
		// later broadcast arrives.
		getRefreshView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tool.isNetworkAvailable(context)) {
					getLoadingView().setVisibility(View.VISIBLE);
					getTimeoutView().setVisibility(View.GONE);
				} else {
					getTimeoutView().setVisibility(View.VISIBLE);
				}
			}
		});
		
		return v;
	}

	@Override
	public void onDestroyView() {
		// Both receivers were registered on the activity context in onCreateView, so they are
		// unregistered through the activity.
		getActivity().unregisterReceiver(broadcast);
		getActivity().unregisterReceiver(broadcastComplete);
		super.onDestroyView();
	}

}
