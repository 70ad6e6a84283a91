/*
 * Shows the apps of one game subcategory, taken from the hosting activity's intent, as a plain
 * list. A background task fetches the first page (offset 1, ten items) and builds the adapter, and
 * the UI step attaches it. Tapping a row sets a referer ending in "#position", reports the click
 * and opens the detail activity with the tapped app. appResult is filled by the fetch and read on
 * click, so row positions index the same list the adapter shows.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.activities.AppDetailAcitivity;
import com.lenovo.leos.appstore.adapter.ApplicationSingleListViewAdapter;
import com.lenovo.leos.appstore.datacenter.db.entity.Category;
import com.lenovo.leos.appstore.datacenter.provider.SubCatAppDataProvidor;
import com.lenovo.leos.appstore.datacenter.result.AppListDataResult;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;

public class Second_Game_ListFragment extends ListFragment {

	private Context context;
	private Category category;
	private List<Application> appResult;
	/**
	 * A blocking HTTP fetch, so it is called from the background task and not the UI thread.
	 */
	public void init() {
		SubCatAppDataProvidor appDataProvidor = new SubCatAppDataProvidor();
		AppListDataResult result = appDataProvidor.getSubCatAppListResultFromHttp(context, category, "", 1, 10);
		appResult = result.getDataList();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The category comes from the intent extra "gameCategoty", and its string form is embedded
		// in the referer.
		category = (Category)getActivity().getIntent().getSerializableExtra("gameCategoty");
		context = getActivity();
		LogHelper.d("zz", "Second_Game_ListFragment : "+category);
		referer = "magicplus://ptn/apptypelist.do?code=" +category;
		new LoadContentTask(context).execute("");
		// Returns ListFragment's default view; the adapter is attached later by the task.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes appResult directly, which holds because this list adds no header
		// views.
		Application clickApp = appResult.get(position);
		LeApp.setReferer(referer + "#" + position);
		Tracer.clickItem(referer, position, clickApp.getPackageName(), clickApp.getVersioncode());
		Intent intent = new Intent(context,AppDetailAcitivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("appDetailData", clickApp);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	/**
	 * Filled in onCreateView before any click can happen.
	 */
	private String referer = "";
	protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean>{
		
		private Context context;
		private ApplicationSingleListViewAdapter adapter;
		
		public LoadContentTask(Context context){
			this.context = context;
		}
		/**
		 * A failed fetch returns false and leaves adapter null, so the list gets no data.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				init();
				adapter = new ApplicationSingleListViewAdapter(context,Second_Game_ListFragment.this.appResult);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isLegal) {
			// Any exception while touching the list view here is swallowed, so the task still
			// finishes.
			try {
				if(Second_Game_ListFragment.this.getListView()!=null){
					Second_Game_ListFragment.this.getListView().setFadingEdgeLength(0);
					// Blocking descendant focus lets row taps reach onListItemClick instead of
					// being taken by child widgets.
					Second_Game_ListFragment.this.getListView().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					if (isLegal) {
						Second_Game_ListFragment.this.setListAdapter(adapter);
					} else {
						// On failure, no adapter is set, and the list is marked as shown so the
						// progress state ends with an empty list.
						Second_Game_ListFragment.this.setListShown(true);
					}
				}
			} catch (Exception e) {
				;
			}
			
			super.onPostExecute(isLegal);
		}
		
		
	}
}
