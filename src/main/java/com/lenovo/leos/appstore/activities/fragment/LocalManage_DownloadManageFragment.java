/*
 * Shows the download manage list kept in AbstractLocalManager. onCreateView shows any stored list
 * at once, then starts LoadContentTask, which reloads the list on a background thread and redraws
 * through updateData. It also posts to the business handler a refresh of download data, run only
 * when local data has already been loaded. updateData creates and publishes the adapter once, then
 * feeds it each new list, and requires the host to be DownloadManageAcitivity.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseListFragment;
import com.lenovo.leos.appstore.activities.localmanage.DownloadManageAcitivity;
import com.lenovo.leos.appstore.adapter.LeMultiDownloadManageAdapter;
import com.lenovo.leos.appstore.adapter.LocalManage_DownloadManageAdapter;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;

import java.util.List;

public class LocalManage_DownloadManageFragment extends BaseListFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		getListView().setOnScrollListener(null);
		getListView().setDivider(null);
		getListView().setVerticalFadingEdgeEnabled(false);
		if (AbstractLocalManager.getDownloadManageList().size() > 0) {
			updateData();
		}

		new LoadContentTask().execute("");
		// Captured here so the posted runnable uses the activity from creation time, even if
		// getActivity changes before it runs.
		final FragmentActivity context = getActivity();
		LeApp.getBusiness4Handler().post(new Runnable() {
			@Override
			public void run() {
				if (LocalManageDataLoad.isLoadLocalDate()) {
					LocalManageTools.updateDownloadManageData(context);
				}
			}
		});
		
		return v;
	}

	public void updateData() {
		try {
			DownloadManageAcitivity activity = (DownloadManageAcitivity) getActivity();
			List<Application> list = AbstractLocalManager.getDownloadManageList();
			LeMultiDownloadManageAdapter adapter = (LeMultiDownloadManageAdapter) getListView().getAdapter();
			// First call builds and publishes the adapter; later calls swap the new list into the
			// existing one.
			if (adapter == null) {
				adapter = new LocalManage_DownloadManageAdapter(activity, list, R.layout.localmanage_downloadmanage_item);
				adapter.setListView(getListView());
				setListAdapter(adapter);
				LocalManageData.setDownloadManageAdapter(adapter);
			} else {
				adapter.setAppList(list);
			}
			adapter.notifyDataSetChanged();
			// A null or empty list calls setFourMenuVisible(true) on the host activity.
			if(list == null || list.isEmpty()){
				activity.setFourMenuVisible(true);
			}
			// The count-change broadcast is sent on every call, even when the list did not change.
			LocalManageTools.sendAppNumChangeBroadcast(getActivity(),
					"com.lenovo.leos.appstore.activities.localmanage.DownloadManageAcitivity");
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(final String... params) {
			try {
				// A failed load leaves the stored list unchanged; true is returned anyway, so
				// onPostExecute still redraws with the old data.
				AbstractLocalManager.setDownloadManageList(LocalManageDataLoad.getDownloadManageData(getActivity()));
			} catch (Exception e) {
			}
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean result) {
			updateData();
			super.onPostExecute(result);
		}
	}
}
