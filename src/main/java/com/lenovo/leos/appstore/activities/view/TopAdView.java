/*
 * Shows a top advertisement strip: an OneGallery of ad images with a row of indicator dots. An ad
 * list given to the constructor or setAdList is split by a background LoadContentTask into
 * parallel id, image and target URL arrays. The task's UI step then builds the adapter, gallery
 * listeners and dots, or hides the whole view when the list is empty. Auto-scroll follows attach
 * and detach and the setter methods, two of which combine the page and adapter flags. Clicks are
 * throttled to one per second and open the target through a view intent or a web-page broadcast.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.AdImageAdapter;
import com.lenovo.leos.appstore.data.AdEnty;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.AdBitmapUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;

/*
 * 顶部广告位
 */
public class TopAdView extends RelativeLayout {
	private OneGallery gallery;
	AdImageAdapter adapter = null;
	/**
	 * ads, ids and targetURL are parallel arrays indexed by ad position; they are replaced
	 * together under the object lock.
	 */
	private String[] ads;
	String[] ids;
	String[] targetURL;
	/**
	 * Starts at construction time, so clicks within the first second after construction are
	 * ignored too.
	 */
	long clickTime = System.currentTimeMillis();
	private static final long clickDuration = 1000;

	private boolean autoScrollforAdapter = true;
	/**
	 * setAutoScrollForPage and setAutoScrollForAdpter turn scrolling on only when both flags are
	 * true.
	 */
	private boolean autoScrollforPage = true; //autoScrollforPage=true and autoScrollforAdapter=true, gallery scroll.
	
	
	public TopAdView(Context context) {
		super(context);
		int topAdHeight = AdBitmapUtil.getOtherAdBitmapHeight(context);
		// inflate with attach returns this view, so initUi applies these list-item params to this
		// view itself, fitting it for use inside a list.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,topAdHeight);
		setGravity(Gravity.CENTER);
		initUi(context, params);
	}

	public TopAdView(Context context, List<AdEnty> ads) {
		this(context);
		new LoadContentTask().execute(ads);
	}
	
	
	/**
	 * Runs on the background thread. It builds new arrays first and swaps all three under the
	 * lock, so the click handler reads a matching set. It returns false for an empty list, which
	 * hides the view. The first image is kept in the uncleared cache.
	 */
	private boolean parseAdEnty(List<AdEnty> objs) {
		int count = objs.size();
		String[] newIds = new String[count];
		String[] newAds = new String[count];
		String[] newUrls = new String[count];
		AdEnty ade;
		for ( int i = 0; i < count; i++) {
			ade = objs.get(i);
			newIds[i] = ade.getId();
			newAds[i] = ade.getIconPath();
			newUrls[i] = ade.getTargetUrl();
		}
		synchronized (this) {
			ids = newIds;
			ads = newAds;
			targetURL = newUrls;
		}
		if (newAds.length > 0) {
			//添加 第一个引导页大图到不清除缓存集合中
			ImageUtil.addUnCleanCachedDrawable(newAds[0]);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		if (gallery != null) {
			gallery.setAutoScroll(true);
		}
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (gallery != null) {
			gallery.setAutoScroll(false);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		if (gallery != null && gallery.getChildCount() > 0) {
			gallery.setAutoScroll(true);
		}
		super.onFinishInflate();
	}
	
	private void initUi(Context context, ViewGroup.LayoutParams params) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.top_ad_layout, this, true);
		view.setLayoutParams(params);
		view.requestLayout();
		
		gallery = (OneGallery)view.findViewById(R.id.top_ad);
		hintLayout=(LinearLayout) findViewById(R.id.ad_hint);
	}
	
	private void initGallery(){
		gallery.setAdapter(adapter);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Ignores clicks less than clickDuration (1000 ms) after the previous accepted
				// one.
				if (System.currentTimeMillis()-clickTime < clickDuration) {
					return;
				}
				clickTime = System.currentTimeMillis();
				String[] curIds;
				String[] curUrls;
				synchronized (TopAdView.this) {
					curIds = ids;
					curUrls = targetURL;
				}
				if (curIds != null && curIds.length != 0) {
					// The item id is taken modulo the ad count to index the arrays, e.g. id 7 with
					// 3 ads selects index 1.
					int nSelectIndex = (int)adapter.getItemId(position) % curIds.length;
					String nextId = curIds[nSelectIndex];
					String targetUrl = curUrls[nSelectIndex];
					String pageName = LeApp.getCurrPageName();
					LeApp.setReferer("magicplus://ptn/page.do?param=adv&pageName=" + pageName + "#" + nSelectIndex);
					Tracer.clickAd(targetUrl, pageName, nSelectIndex);

					Intent intent = new Intent();
					// URLs with the magicplus scheme open through ACTION_VIEW; any other target,
					// null included, is sent as a broadcast carrying the URL, with Target "1"
					// added for letaope URLs.
					if (targetUrl != null && targetUrl.contains("magicplus://ptn")) {
						
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(targetUrl));
						getContext().startActivity(intent);
				
					} else {

						intent.setAction("com.lenovo.leos.appstore.Goto_Web_Page");
						intent.putExtra("Url", targetUrl);

						if (targetUrl!=null && targetUrl.contains("letaope")) {
							intent.putExtra("Target", "1");
						}
						getContext().sendBroadcast(intent);
					}
				}
			}
		});
		// Selects the first item only when the adapter has images.
		if (adapter.getDrawableCount() > 0) {
			gallery.setSelection(0);
		}
		gallery.setAutoScroll(true);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions past the dot count are wrapped into it, e.g. position 5 with 3 dots
				// highlights dot 2.
				if(position>=0){
					if(position<hintLayout.getChildCount()){
					}else{
						position=position%hintLayout.getChildCount();
					}
					syncViewLinerLayout(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		
		});
	}

	/**
	 * Both flag setters recompute the combined condition, so the gallery scrolls only when the
	 * page and the adapter both allow it.
	 */
	public void setAutoScrollForPage(boolean able) {
		autoScrollforPage = able;
		if(gallery != null) {
			if( autoScrollforAdapter && autoScrollforPage ) {
				gallery.setAutoScroll(true);
			}else {
				gallery.setAutoScroll(false);
			}
		}
	}
	public void setAutoScrollForAdpter(boolean able) {
		autoScrollforAdapter = able;
		if(gallery != null) {
			if( autoScrollforPage && autoScrollforAdapter ) {
				gallery.setAutoScroll(true);
			}else {
				gallery.setAutoScroll(false);
			}
		}
	}
	/**
	 * Sets the gallery directly, without the page and adapter flags.
	 */
	public void setAutoScroll(boolean able) {
		if(gallery != null) {
			gallery.setAutoScroll(able);
		}
	}
	public void setAutoScrollForFragment(boolean able) {
		if(gallery != null) {
			// The fragment flag is not stored; it only gates this one call.
			if( autoScrollforPage && autoScrollforAdapter && able) {
				gallery.setAutoScroll(true);
			}else {
				gallery.setAutoScroll(false);
			}
		}
	}
	protected class LoadContentTask extends
	LeAsyncTask<Object, Void, Boolean> {
		public LoadContentTask() {
		}

		@Override
		protected Boolean doInBackground(Object... params) { 
			Boolean result = null;
			try {
				// An exception, such as from a null list, leaves result null, and onPostExecute
				// then skips the UI update.
				if (params != null && params.length > 0) {
					result = parseAdEnty((List<AdEnty>) params[0]);
				}
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null) {
				try {
					updateAdUi(result);
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}
	}
	
	public void setAdList(List<AdEnty> ads) {
		new LoadContentTask().execute(ads);
	}
	
	private LinearLayout hintLayout;
	/**
	 * The first dot is drawn opaque and the rest at alpha 102; with no ads, the one dot added is
	 * removed again, leaving the row empty.
	 */
	private void initLinerLayout() {
		int nAdCount=adapter.getDrawableCount();
		ImageView imageView=null;
		
		imageView=new ImageView(this.getContext());
		imageView.setImageResource(R.drawable.toggle_on);
		imageView.setPadding(0, 0, 16, 0);
		imageView.setAlpha(255);
		hintLayout.addView(imageView);

		for (int i = 1; i < nAdCount; i++) {
			imageView=new ImageView(this.getContext());
			imageView.setImageResource(R.drawable.toggle_on);
			imageView.setPadding(0, 0, 16, 0);
			imageView.setAlpha(102);
			hintLayout.addView(imageView);
		}
		if (nAdCount==0) {
			hintLayout.removeView(imageView);
		}
		
	}
	/**
	 * Highlights dot num and dims the others; num above the child count falls back to 0.
	 */
	public void syncViewLinerLayout(int num){
		int childCount=hintLayout.getChildCount();//单层循环，容器数量少，性能消耗不明显。
		if (num>childCount) {
			num=0;
		}
		((ImageView)hintLayout.getChildAt(num)).setAlpha(255);
		for (int i = 0; i < childCount; i++) {
			if (i!=num) {
				((ImageView)hintLayout.getChildAt(i)).setAlpha(102);
			}
		}
	}

	/**
	 * Old dots are removed before new ones are built, so repeated setAdList calls do not pile them
	 * up; false hides the whole strip.
	 */
	private void updateAdUi(boolean showAd) {
	
		if (showAd) {
			adapter = new AdImageAdapter(getContext(), ads);
			initGallery();
			hintLayout.removeAllViews();
			initLinerLayout();
		} else {
			this.setVisibility(View.GONE);
		}
		LogHelper.i("Main", "Top AD finish! @" + Tracer.getTick());
	}



}
