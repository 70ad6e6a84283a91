/*
 * Hosts the ad carousel: a NewFeaturedGallery over a NewFeaturedAdapter, plus a PageIndicatorView
 * marking which ad is selected. The ad list is copied once and that copy feeds the adapter, the
 * item-click handler and the indicator, so all three agree on indices. Auto-scroll runs only while
 * three flags are all true: two set by callers through setAutoScrollForAdpter and
 * setAutoScrollForPage, and one that follows window attachment.
 */
package com.lenovo.leos.appstore.activities.view.newfeatured;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.data.NewAdEnty;
import com.lenovo.leos.appstore.utils.AdBitmapUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

public class NewFeaturedTopAdView extends FrameLayout {
	private NewFeaturedGallery gallery;
	private PageIndicatorView pageIndicatorView;
	private long clickTime = System.currentTimeMillis();
	private boolean autoScrollforAdapter = true;
	private boolean autoScrollforPage = true;
	private boolean autoScrollforFragment = false;
	private static final long clickDuration = 1000;
	List<NewAdEnty> newAdEnties;
	NewFeaturedAdapter adapter;
	private String pageName;
	ApplicationDownloadClickListener mApplicationDownloadClickListener = null;
	
	public NewFeaturedTopAdView(Context context, String pageName, List<NewAdEnty> adEnties, ListView listView) {
		super(context);
		this.pageName = pageName;
		mApplicationDownloadClickListener = new ApplicationDownloadClickListener();
		initUi(context, listView);
		setAdList(adEnties);
	}

	private void initGallery() {
		gallery.setAdapter(adapter);
		// Starts mid-range, rounded down to a multiple of the ad count so the first ad is selected
		// with room to scroll both ways; with 4 ads, 1073741823 becomes 1073741820, and 1073741820
		// % 4 is 0.
		int selection = Integer.MAX_VALUE / 2;
		if (adapter.getRealCount() > 0) {
			selection = selection - selection % adapter.getRealCount();
		}
		gallery.setSelection(selection);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Gallery item clicks use only the target URL, while the adapter's button prefers
				// the button URL; the index after "#" in the referer is the real list index.
				if (newAdEnties.size() > 0) {
					int index = position % newAdEnties.size();
					NewAdEnty entity = newAdEnties.get(index);
					if (entity != null) {
						String current = getCurrPageName();
						String referer = "magicplus://ptn/page.do?param=adv&pageName=" + current + "#" + index;
						LeApp.setReferer(referer);
						String targetUrl = entity.getTargetUrl();
						Uri uri = Uri.parse(targetUrl);
						if (targetUrl.contains("downloadapp.do")) {
							String packageName = uri.getQueryParameter("packagename");
							String versionCode = uri.getQueryParameter("versioncode");
							String appName = uri.getQueryParameter("appname");
							if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(versionCode)) {
								mApplicationDownloadClickListener.setDownloadInfo(packageName, versionCode, appName);
								mApplicationDownloadClickListener.onClick(view);
								return;
							}
						}
						Tracer.clickAd(entity.getTargetUrl(), current, index);
						LeApp.onClickGoTarget(getContext(),entity.getTargetUrl());
					}
				}
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the endless position back to the ad index the indicator uses.
				syncViewLinerLayout(position % adapter.getRealCount());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initLinerLayout() {
		pageIndicatorView.setTotalPageNum(newAdEnties.size());
	}

	private void initUi(final Context context, ListView listView) {
		int adHeight = AdBitmapUtil.getNewFeatureAdBitmapHeight(context);
		FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, adHeight);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.new_featured_top_ad, null);
		addView(layout, vp);
		gallery = (NewFeaturedGallery) layout.findViewById(R.id.top_ad);
		// Auto-scroll stays off until the view is attached and every flag allows it.
		gallery.setAutoScroll(false);
		gallery.setListView(listView);
		// Looked up on this view rather than the inflated layout, which works because that layout
		// was just added as a child.
		pageIndicatorView = (PageIndicatorView) findViewById(R.id.page_indi);
	}
	
	protected String getCurrPageName() {
		return pageName;
	}

	@Override
	protected void onAttachedToWindow() {
		setAutoScrollForFragment(true);
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		setAutoScrollForFragment(false);
		super.onDetachedFromWindow();
	}
	
	public void setAdList(List<NewAdEnty> newAdEnties) {
		// The copy keeps later changes to the caller's list away from the adapter; calling this
		// again rebuilds the adapter, recentres the gallery and resets the indicator to the first
		// page.
		this.newAdEnties = new ArrayList<NewAdEnty>(newAdEnties);
		adapter = new NewFeaturedAdapter(this.newAdEnties, getContext());
		initGallery();
		initLinerLayout();
	}

	public void setAutoScrollForAdpter(boolean isStopScroll) {
		// Passing true allows auto-scroll; re-running setAutoScrollForFragment with the stored
		// value recombines all three flags.
		this.autoScrollforAdapter = isStopScroll;
		setAutoScrollForFragment(autoScrollforFragment);
	}

	public void setAutoScrollForFragment(boolean canShow) {
		this.autoScrollforFragment = canShow;
		if (gallery != null) {
			// Example: page and adapter flags true but the view detached keeps the gallery still;
			// attaching turns scrolling on.
			if (autoScrollforPage && autoScrollforAdapter && canShow) {
				gallery.setAutoScroll(true);
			} else {
				gallery.setAutoScroll(false);
			}
		}
	}

	public void setAutoScrollForPage(boolean isStopScroll) {
		this.autoScrollforPage = isStopScroll;
		setAutoScrollForFragment(autoScrollforFragment);
	}

	public void setRefer(String referer) {
		adapter.setRefer(referer);
	}

	public void syncViewLinerLayout(int selectPage) {
		pageIndicatorView.setCurrentPage(selectPage);
	}
}
