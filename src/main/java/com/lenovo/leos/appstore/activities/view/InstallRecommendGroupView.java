/*
 * Shows one titled group of install recommendations as a grid of four columns. setGroupData fills
 * the title and builds a grid adapter. The adapter gets the group's starting item position and a
 * URL with the group's title added as its category, and setGroupData returns the adapter's list of
 * installable apps.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.InstallRecommendList;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.InstallRecommendGroupAdapter;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class InstallRecommendGroupView extends LinearLayout {
	private final static String TAG = "InstallRecommend";
	private Context context;
	private GridView gridView;
	
	/**
	 * Multiplied by the group index to get the position of the group's first item, so group 2
	 * starts at 8.
	 */
	private final static int NUM_COLUMN = 4;

	public InstallRecommendGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateView();
	}

	public InstallRecommendGroupView(Context context) {
		super(context);
		this.context = context;
		inflateView();
	}

	private void inflateView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.install_recommend_group, this);
		gridView = (GridView)findViewById(R.id.gridview);
		// Keeps the grid from taking focus itself.
		gridView.setFocusable(false);
	}

	/**
	 * Returns null when the data or its list is null; that case is only logged.
	 */
	public List<Application> setGroupData(InstallRecommendList data , int index, String url) {
		List<Application> allInstallList = null;
		if (data != null && data.getList() != null) {
			int position = index * NUM_COLUMN;
			TextView title = (TextView)findViewById(R.id.title);
			String titleStr = data.getTitleName();
			title.setText(titleStr);
			try {
			    // An empty or null title is left unencoded, while "Games & Apps" becomes
			    // "Games+%26+Apps" in the URL.
			    if (!TextUtils.isEmpty(titleStr)) {
			        titleStr = URLEncoder.encode(titleStr, "UTF-8");
                }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Plain concatenation: the given url needs to already carry a query part for the added
			// parameter to be read.
			String categoryUrl = url+"&category="+titleStr;
			InstallRecommendGroupAdapter adapter = new InstallRecommendGroupAdapter(context, data.getList(), position, categoryUrl);
			LogHelper.d(TAG, "setGroupData(): "+url);
			gridView.setAdapter(adapter);
			allInstallList = adapter.getAllInstallList();
		} else {
			LogHelper.e(TAG, "InstallRecommendGroupView.setGroupData(), data is null");
		}
		return allInstallList;
	}
}
