/*
 * Acts as a container that picks one of three recommendation kinds from the intent's "tag" extra.
 * It passes the tag and app data on through putData, and sets the page name and referer that the
 * getters return. It also joins a shared list from LeApp.getDetailActivity() and caps that list
 * when it grows too long.
 */
package com.lenovo.leos.appstore.activities;

import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;

/** 
 * 相关推荐应用:
 * 作者的应用: magicplus://ptn/applist.do?type=developer
 * 浏览历史: magicplus://ptn/applist.do?type=history
 * 其他: magicplus://ptn/applist.do?type=recommend
 *
 * 当前的界面仅仅是一个容器。
*/	            
public class RecommendActivity extends BaseFragmentActivity  {
	private String curPageName = "Recommend";
	// 当前的来源页面，那个页面打开了当前的页面
	private String referer = "";

	@Override
	protected void createActivityImpl() {
		LeApp.getDetailActivity().add(this);
		// Adding a fourth entry makes the size 4, which is greater than 3, so the entry at index 1
		// is finished and removed while index 0 is kept.
		if (LeApp.getDetailActivity().size() > 3) {
			LeApp.getDetailActivity().get(1).finish();
			LeApp.getDetailActivity().remove(1);
		}

		// 根据intent里面的tag字段判断用户需要哪个业务的推荐
		try {
			String tag = getIntent().getStringExtra("tag");// 获取tag的值
			if ("authorapps".equalsIgnoreCase(tag)) {
				curPageName = "Authorapps";
				referer = "magicplus://ptn/applist.do?type=developer";
			} else if ("history".equalsIgnoreCase(tag)) {
				curPageName = "History";
				referer = "magicplus://ptn/applist.do?type=history";
			} else {
				// Any other tag, including a null one, becomes "recommend", because
				// equalsIgnoreCase returns false for null.
				tag = "recommend";
				referer = "magicplus://ptn/applist.do?type=recommend";
				curPageName = "Recommend";
			}
			// 将tag作为参数，传递给后续的类进行解析
			putData("tag", tag);
			putData("app", readAppFromIntent());		
			putData("app5", readApp5FromIntent());
		} catch (Exception e) {
			// Only the page name is reset here, so the referer keeps whatever value was set before
			// the failure, possibly still empty.
			curPageName = "Recommend";
			LogHelper.e("RecommendActivity", "errMessage" + e.getMessage());
		}
		// The layout is inflated even when reading the intent failed.
		View mContent = getLayoutInflater().inflate(R.layout.app_detail_recommend_apps, null);
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	protected void destroyActivityImpl() {
		// This undoes the add made in createActivityImpl, so the entry is removed from the shared
		// list.
		LeApp.getDetailActivity().remove(this);
	}


	@Override
	protected String getCurPageName() {
		return curPageName; 
	}

	@Override
	protected String getReferer() {
		return referer;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
