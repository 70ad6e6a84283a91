/*
 * Shows installed apps from AbstractLocalManager, ordered by the sort type it holds.
 * SortAppListTask sorts the shared list on a background thread, then binds or notifies the adapter
 * and asks HasInstalledAcitivity to refresh its count. The task runs from onCreateView when local
 * data is already loaded, on the "LocalAppInitComplete" broadcast, or through refreshSortAppList.
 * The receiver is registered once per instance and unregistered in onDestroy, together with the
 * adapter's static uninstall receiver.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseListFragment;
import com.lenovo.leos.appstore.activities.localmanage.HasInstalledAcitivity;
import com.lenovo.leos.appstore.adapter.LeMultiHasInstalledAppAdapter;
import com.lenovo.leos.appstore.adapter.LocalManage_HasInstalledAdapter;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.List;

public class LocalManage_HasInstalledFragment extends BaseListFragment {
	private HasInstalledInitBroadcast broadcast;
	private static final String TAG ="LocalManage_HasInstalledFragment";
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		getListView().setOnScrollListener(null);
		getListView().setDivider(null);
		getListView().setVerticalFadingEdgeEnabled(false);
		if (LocalManageDataLoad.isLoadLocalDate()) {
			new SortAppListTask().execute("");
		}
		// The null check keeps a re-created view of the same instance from registering a second
		// receiver.
		if (broadcast == null) {
			broadcast = new HasInstalledInitBroadcast();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("LocalAppInitComplete");
			getActivity().registerReceiver(broadcast, intentFilter);
		}
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers were registered on the activity, so they are unregistered through it.
		if(broadcast != null){
			getActivity().unregisterReceiver(broadcast);
		}
		// The uninstall receiver is a static field of the adapter class, shared by every instance,
		// and is unregistered here whenever it is set.
		if(LocalManage_HasInstalledAdapter.uninstallBroadcastReceiver != null){
			getActivity().unregisterReceiver(LocalManage_HasInstalledAdapter.uninstallBroadcastReceiver);
		}
	}

	public void refreshSortAppList() {
		new SortAppListTask().execute();
	}
	
	public class SortAppListTask extends LeAsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(final String... params) {
			try {
				// 0 sorts by name, 1 by time and 2 by size; any other value keeps the current
				// order. The sort result is not reassigned, so each sort must reorder the list it
				// is given.
				switch (AbstractLocalManager.getHasInastallSortType()) {
				case 0:
					LocalManageTools.sortListAsAppName(getActivity(), AbstractLocalManager.getHasInstalledList());
					break;
				case 1:
					LocalManageTools.sortListAsAppTime(AbstractLocalManager.getHasInstalledList());
					break;
				case 2:
					LocalManageTools.sortListAsAppSize(AbstractLocalManager.getHasInstalledList());
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// A failed sort is only logged; onPostExecute still binds the list in whatever
				// order it has.
				LogHelper.e(TAG, e.getMessage());
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			try {
				HasInstalledAcitivity activity = (HasInstalledAcitivity) getActivity();
				List<Application> list = AbstractLocalManager.getHasInstalledList();
				LeMultiHasInstalledAppAdapter adapter = (LeMultiHasInstalledAppAdapter) getListView().getAdapter();
				// The adapter is made once; later runs only notify it, so the new order shows only
				// while it holds the same list object that was sorted.
				if (adapter == null) {
					adapter = new LocalManage_HasInstalledAdapter(activity, list, R.layout.localmanage_hasinstalled_item);
					adapter.setListView(getListView());
					setListAdapter(adapter);
					LocalManageData.setHasInstalledAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// Runs after the adapter update so the count reflects the bound list; the cast
				// requires the host to be HasInstalledAcitivity.
				activity.refHasInstallBtnNum();
			} catch (Exception e) {
				LogHelper.e(TAG, e.getMessage());
			}
			super.onPostExecute(result);
		}
	}
	
	class HasInstalledInitBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only "LocalAppInitComplete" triggers a re-sort, matching the single action in the
			// filter.
			if("LocalAppInitComplete".equals(action)){
				new SortAppListTask().execute("");
			}
		}
	}
}
