/*
 * Shows the list of wallpaper categories, switching one inflated layout between three states: a
 * loading page, the category list, and an error page with a refresh button. initForLoad starts
 * LoadContentTask once. The task fetches the category types off the UI thread and stores the
 * response, list and adapter in fields. Its result, handled on the UI thread, either fills the
 * list through updateUiAfterLoad or shows the error page. Tapping refresh returns to the loading
 * state and runs a fresh task.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.wallpaper.R;
import com.lenovo.leos.appstore.wallpaper.WallPaperType;
import com.lenovo.leos.appstore.wallpaper.adapter.WallPaperCategoryListAdapter;
import com.lenovo.leos.appstore.wallpaper.ams.WallPaperTypeResponse;
import com.lenovo.leos.appstore.wallpaper.data.WallPaperDataCenter;

import java.util.List;

public class WallPaperCategoryView extends RelativeLayout implements OnClickListener, IViewLazyLoad{
	/**
	 * Volatile guard that makes initForLoad start the first load only once; refresh clicks do not
	 * check it.
	 */
	private volatile boolean isInited = false;
	private Context mContext;
	private WallPaperCategoryListAdapter adapter;
	private ViewGroup catContainer;
	private View errorRefresh;
	private View loadingPage;
	private TextView loadingText;
	private View refreshButton;
	private WallPaperTypeResponse typeResponse;
	private List<WallPaperType>categoryList;
	private ListView listView;
	public WallPaperCategoryView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initUI(context);
	}
	
    public WallPaperCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }
    
    public WallPaperCategoryView(Context context) {
        super(context);
        initUI(context);
    }

    private void initUI(Context context){
    	mContext = context;
    	setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	setBackgroundResource(R.color.white);
		LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children are added under this view and contentView
		// is this view itself.
		View contentView = inflater.inflate(R.layout.wallpater_category, this, true);
		catContainer = (ViewGroup)contentView.findViewById(R.id.category_container);
	    errorRefresh = contentView.findViewById(R.id.refresh_page);
	    errorRefresh.setVisibility(GONE);
	    refreshButton = errorRefresh.findViewById(R.id.guess);
	    refreshButton.setOnClickListener(this);
	    loadingText = (TextView)contentView.findViewById(R.id.loading_text);
        loadingText.setText(R.string.loading);
	    // Starts in the loading state, with the error page hidden until a task reports back.
	    loadingPage = contentView.findViewById(R.id.page_loading);
	    loadingPage.setVisibility(VISIBLE);
    }

    
	@Override
	public void destroy() {
		
	}

	@Override
	public void initForLoad() {
		if (!isInited) {
            LoadContentTask task = new LoadContentTask(mContext);
            task.execute("");
            isInited = true;
        }
		
	}
	
	protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean>{

		private Context context;
		
        public LoadContentTask(Context context){
            this.context = context;
        }
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			try{
				// With no network no request is made and false is returned; any exception from the
				// fetch is printed and also yields false, so both cases end on the error page.
				if(Tool.isNetworkAvailable(context)){
					typeResponse = WallPaperDataCenter.getWallPaperType(context);
					categoryList = typeResponse.getItemList();
					adapter = new WallPaperCategoryListAdapter(context, categoryList);
					isSuccess = true;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try{
				// True only means the fetch returned; a null or empty category list still ends on
				// the error page inside updateUiAfterLoad.
				if (result) {
					updateUiAfterLoad();
				} else {
					loadingPage.setVisibility(GONE);
					catContainer.setVisibility(GONE);
					errorRefresh.setVisibility(VISIBLE);
					refreshButton.setEnabled(true);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == refreshButton.getId()) {
            // Disabling the button stops repeated taps from starting more tasks while this one
            // runs; it is enabled again only when a load ends on the error page.
            refreshButton.setEnabled(false);
            errorRefresh.setVisibility(GONE);
            loadingPage.setVisibility(VISIBLE);
            loadingText.setText(R.string.refeshing);
            LoadContentTask task = new LoadContentTask(mContext);
            task.execute("");
        }
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
	
	public void updateUiAfterLoad(){
		// The list is shown only for at least one category; e.g. an empty list hides the loading
		// page and shows the error page as if the load had failed.
		if(categoryList != null && categoryList.size() > 0){
			if (listView == null) {
				listView = new ListView(mContext);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(params);
			listView.setFadingEdgeLength(0);
		    // Keeps focus away from widgets inside each row, so the rows themselves receive focus
		    // as list items.
		    listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		    listView.setDivider(null); // remove the list view divider
		    listView.setCacheColorHint(0); // remove the background highlight
			listView.setAdapter(adapter);
			catContainer.setVisibility(VISIBLE);
			catContainer.addView(listView);
			errorRefresh.setVisibility(GONE);
	        loadingPage.setVisibility(GONE);
		}else{
			loadingPage.setVisibility(GONE);
			errorRefresh.setVisibility(View.VISIBLE);
	        refreshButton.setEnabled(true);
		}
	}
	
	public void updateView() {
	    // Before the first successful load there is no adapter, so this call does nothing.
	    if (adapter != null) {
	        adapter.notifyDataSetChanged();
	    }
    }
}
