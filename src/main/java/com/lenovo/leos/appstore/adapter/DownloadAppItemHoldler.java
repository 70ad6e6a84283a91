/*
 * Holds the views of one app row. Beyond the inherited download button and status subscription, it
 * keeps the icon, badge images, text fields, tag view and recommendation grid. All fields are
 * public and have no logic here, so callers assign and read them directly.
 */
package com.lenovo.leos.appstore.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.activities.view.LeAppTextView;
import com.lenovo.leos.appstore.activities.view.LeRecommendAppGridView;
import com.lenovo.leos.appstore.activities.view.LeTagView;

public class DownloadAppItemHoldler extends DownloadAppHoldler {

	public ImageView icon;
	public ImageView tagGood;
	public ImageView isChinesizeView;
	public ImageView isBreakView;
	public TextView topicTitle;
	
	public TextView description;
	public LeRecommendAppGridView recommendView;

	public TextView topDivider;
	public TextView name;
	public TextView appSizeRight;
	public TextView gameNetwork;
	public TextView appDeveloper;
	public LeTagView tagView;
	public LeAppTextView sizeNomal;
	public TextView sizeLess;
	public TextView downloadCount;
	public TextView typeNameView;
}
