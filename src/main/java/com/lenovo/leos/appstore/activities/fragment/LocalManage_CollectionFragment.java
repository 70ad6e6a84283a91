/*
 * Shows the user's collection list, keeping it in AbstractLocalManager and its adapter in
 * LocalManageData. onCreateView shows the stored list at once when it is non-empty. loadData hides
 * the list, shows loading and starts LoadContentTask, which fetches on a background thread and
 * passes the result to setCollectionAdapter. setCollectionAdapter stores the list, builds a new
 * adapter each time and broadcasts a count change for the collection screen.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseListFragment;
import com.lenovo.leos.appstore.adapter.LocalManage_CollectionAdapter;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.ArrayList;
import java.util.List;

public class LocalManage_CollectionFragment extends BaseListFragment {

	private static String TAG = "CollectionAcitivity ";
	private Context mContext = null;
	/**
	 * A null list is ignored, keeping the stored list, the current adapter and sending no
	 * broadcast; each non-null list gets a new adapter instead of updating the old one.
	 */
	private void setCollectionAdapter(List<Application> list) {
		if (list != null) {
			AbstractLocalManager.setCollectionList(list);
			LocalManage_CollectionAdapter adapter = new LocalManage_CollectionAdapter(mContext, list,
					R.layout.localmanage_collection_item);
			LocalManageData.setCollectionAdapter(adapter);
			setListAdapter(adapter);
			LocalManageTools.sendAppNumChangeBroadcast(mContext,
					"com.lenovo.leos.appstore.activities.localmanage.CollectionAcitivity");
		}
	}
	/**
	 * Null checks let the view changes be skipped when a view is missing, while the task starts
	 * either way.
	 */
	public void loadData(){
		View loadingView = getLoadingView(); 
		if (loadingView != null){
			loadingView.setVisibility(View.VISIBLE);
		}
		ListView listview = getListView(); 
		if(listview != null){ 
			listview.setVisibility(View.GONE);
		}
		new LoadContentTask().execute("");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		
		// Requires getCollectionList to be non-null, since size is called without a check.
		if (AbstractLocalManager.getCollectionList().size() > 0) {
			setCollectionAdapter(AbstractLocalManager.getCollectionList());
		}
		// Sets a listener that does nothing, replacing any scroll listener already on the list.
		getListView().setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return v;
	}

	protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
		private List<Application> collectionList = new ArrayList<Application>();
		@Override
		protected Boolean doInBackground(final String... params) {
			// When not logged in, false is returned without fetching, and collectionList stays the
			// empty list set above, so onPostExecute binds an empty adapter. A failed fetch sets it
			// to null and returns true, so the current adapter is kept.
			if (!PsAuthenServiceL.checkLogin(mContext)) {
				return false;
			}else{
				try {
					collectionList = LocalManageDataLoad.getCollectionData(mContext);
				} catch (Exception e) {
					LogHelper.e(TAG, "", e);
					collectionList = null;
				}
				return true;
			}
		}
		@Override
		protected void onPostExecute(final Boolean result) {
			// Any failure while binding, for instance from getListView, is dropped silently and
			// the task still completes.
			try {
				getListView().setVisibility(View.VISIBLE);
				getListView().setDivider(null);
				getListView().setVerticalFadingEdgeEnabled(false);
				setCollectionAdapter(collectionList);
				// When the fetched list was null no new adapter was made, so this points the
				// previous adapter at the list view.
				LocalManageData.getCollectionAdapter().setListView(getListView());
			} catch (Exception e) {
			} 
			super.onPostExecute(result);
		}
	}
}
