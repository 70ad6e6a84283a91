/*
 * Backs a looping ad carousel: it reports an effectively endless item count and maps each position
 * back onto the ad list by modulo, binding an image or a text fallback, a description and an
 * action button. When an ad's link is a downloadapp.do URL with packagename and versioncode, the
 * row's holder subscribes to that app's shared observable under the key packagename#versioncode,
 * so status updates repaint the button. Button clicks record a referer with the ad's index, then
 * either start a download or open the target URL.
 */
package com.lenovo.leos.appstore.activities.view.newfeatured;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.data.NewAdEnty;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.AsyncImageLoader;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppObserver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.LeAppStatusListener;
import com.lenovo.leos.appstore.observer.StatusManager;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;

public class NewFeaturedAdapter extends BaseAdapter {
	List<NewAdEnty> mAdEnties;
	ApplicationDownloadClickListener mApplicationDownloadClickListener = null;
	Context mContext;
	/**
	 * Row holder that is also the status listener; its observer sits in the button's R.id.tag slot
	 * while the button's plain tag holds the bound ad, so the two never overwrite each other.
	 */
	public static class ViewHolder implements LeAppStatusListener {
		ImageView imageView;
		TextView contentFor2GMode;
		TextView content;
		TextView download;
		String spKey;

		/**
		 * Reuses the observable already stored in DataModel for this key or creates and stores
		 * one, so holders showing the same app share it; the observer is kept on the button for
		 * unregistOb to find.
		 */
		public void registOb(String key) {
			this.spKey = key;
			AppObservable appObservable = DataModel.getAppObservable(key);
			if (appObservable == null) {
				appObservable = new AppObservable(key);
				DataModel.putAppObservable(key, appObservable);
			}
			// 注册UI
			AppObserver appObserver = new AppObserver();
			appObserver.setView(this);
			download.setTag(R.id.tag, appObserver);
			appObservable.addObserver(appObserver);
		}

		/**
		 * The observer's view is cleared and it is removed from the shared observable if one is
		 * still stored under spKey; nothing happens when no observer was registered.
		 */
		public void unregistOb() {
			Object old = download.getTag(R.id.tag);
			if (old != null) {
				AppObserver appObserver = (AppObserver)old;
				appObserver.setView(null);
				download.setTag(R.id.tag, null);
				AppObservable tempAppObservable = DataModel.getAppObservable(spKey);
				if (tempAppObservable != null) {// 有可能找不到
					tempAppObservable.deleteObserver(appObserver);
				}
			}
		}

		public void updateAppStatus(String key, AppStatusBean appStatus) {
			// A different key is a late notification for the item this holder showed before, so
			// it is ignored instead of overwriting the button.
			if (!TextUtils.equals(key,this.spKey)) {
				return;
			} else {
				StatusManager.setStatus(appStatus, download, null);
			}
		}
	}
	
	Handler mHandler = new Handler();

	public NewFeaturedAdapter(List<NewAdEnty> adEnties, Context context) {
		mAdEnties = adEnties;
		mContext = context;
		mApplicationDownloadClickListener = new ApplicationDownloadClickListener();
	}

	/**
	 * Cuts text longer than limitedNum characters and appends an ellipsis, e.g. "Install app" with
	 * limit 5 becomes "Insta..."; null stays null and a limit of zero or less returns the text
	 * unchanged.
	 */
	private String getLimitedText(String fullText, int limitedNum) {
		String vs = null;
		if (fullText == null)
			vs = null;
		else if (limitedNum <= 0 || fullText.length() <= limitedNum)
			vs = fullText;
		else
			try {
				vs = fullText.substring(0, limitedNum) + "...";
			} catch (Exception e) {
				vs = fullText;
			}
		return vs;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the gallery scroll practically forever; every lookup maps back
		// with position % getRealCount(), e.g. position 7 over 3 ads is ad 1.
		return getRealCount() > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public Object getItem(int position) {
		return getRealCount() > 0 ? mAdEnties.get(position % getRealCount()) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getRealCount() {
		int count = mAdEnties != null ? mAdEnties.size() : 0;
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.new_featured_ad_new, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.contentFor2GMode = (TextView) convertView.findViewById(R.id.textView2G);
			holder.content = (TextView) convertView.findViewById(R.id.contentDes);
			holder.download = (TextView) convertView.findViewById(R.id.download);
			holder.download.setText(LeApp.getContext().getResources().getString(R.string.app5_download));
			convertView.setTag(holder);
		}
		final ViewHolder tag = (ViewHolder) convertView.getTag();
		final NewAdEnty enty = mAdEnties.get(position % getRealCount());
		// Three image modes: with image loading off only the text title shows; on a 2G network in
		// 2G fast mode only a cached image is used and the callback picks image or title;
		// otherwise the ad image loads normally.
		if (!LeApp.isLoadImage()) {
			tag.imageView.setVisibility(View.GONE);
			tag.contentFor2GMode.setVisibility(View.VISIBLE);
			tag.contentFor2GMode.setText(enty.getDescTitle());
		} else if (Tool.is2GFastMode() && Tool.is2GNetWork()) {
			ImageUtil.setCachedImage(tag.imageView, enty.getAdPath(), new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(final Drawable imageDrawable, final String imageUrl) {
					// View changes are posted through mHandler, which runs them on the thread that
					// created the adapter.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (!TextUtils.isEmpty(imageUrl) && imageDrawable != null) {
								tag.contentFor2GMode.setVisibility(View.GONE);
								tag.imageView.setVisibility(View.VISIBLE);
								tag.imageView.setImageDrawable(imageDrawable);
							} else {
								tag.imageView.setVisibility(View.GONE);
								tag.contentFor2GMode.setVisibility(View.VISIBLE);
								tag.contentFor2GMode.setText(enty.getDescTitle());
							}
						}
					});
				}
				
				@Override
				public void imageCanceled(String url) {
					
				}
			});

		} else {
			tag.imageView.setVisibility(View.VISIBLE);
			tag.contentFor2GMode.setVisibility(View.GONE);
			ImageUtil.setAdDrawable(tag.imageView, enty.getAdPath());
		}

		tag.content.setText(enty.getDesc());
		tag.content.setEllipsize(TextUtils.TruncateAt.END);
		tag.download.setTag(enty);
		tag.download.setOnClickListener(mButtonClickListener);
		tag.download.setText(getLimitedText(enty.getButtonDesc(), 5));
		// Must run before any new registration: a recycled row still holds the observer for the
		// app it showed before, which would otherwise keep repainting this row.
		tag.unregistOb();
		String realUrl = enty.getButtonUrl();
		if (TextUtils.isEmpty(realUrl)) {
			realUrl = enty.getTargetUrl();
		}
		Uri uri = Uri.parse(realUrl);
		if (realUrl.contains("downloadapp.do")) {
			String packageName = uri.getQueryParameter("packagename");
			String versionCode = uri.getQueryParameter("versioncode");
			if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(versionCode)) {
				String key = packageName + "#" + versionCode;
				// 注册UI
				tag.registOb(key);
				AppStatusBean appStatus = DataModel.getAppStatusBean(key);
				if (appStatus != null) {
					int offLine = appStatus.getIntStatus();
					// The stored status replaces the button label set above only when its code is
					// not 0, -1 or -2.
					if (offLine != 0 && offLine != -2 && offLine != -1) {
						tag.updateAppStatus(key, appStatus);
					}
				}
			}
		}
		return convertView;
	}
	
	@Override
	public boolean isEmpty() {
		boolean isEmpty = getRealCount() == 0;
		return isEmpty;
	}

	public void setRefer(String refer) {
		mApplicationDownloadClickListener.setRefer(refer);
	}
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			NewAdEnty entity = (NewAdEnty) v.getTag();
			if (entity != null) {
				// Index found by identity, not equals, and -1 if the ad is no longer in the list;
				// it goes after the "#" in the referer.
				int pos = -1;
				if (mAdEnties != null) {
					int i = 0;
					for (NewAdEnty ent : mAdEnties) {
						if (ent == entity) {
							pos = i;
							break;
						}
						i++;
					}
				}
				String current = LeApp.getCurrPageName();
				String referer = "magicplus://ptn/page.do?param=adv&pageName=" + current + "#" + pos;
				LeApp.setReferer(referer);
				// 以下是手机助手应用后台下载代码
				String realUrl = entity.getButtonUrl();
				if (TextUtils.isEmpty(realUrl)) {
					realUrl = entity.getTargetUrl();
				}
				Uri uri = Uri.parse(realUrl);
				if (realUrl.contains("downloadapp.do")) {
					String packageName = uri.getQueryParameter("packagename");
					String versionCode = uri.getQueryParameter("versioncode");
					String appName = uri.getQueryParameter("appname");
					// Only links with both packagename and versioncode go to the download
					// listener; everything else is tracked as an ad click and opened as a target.
					if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(versionCode)) {
						mApplicationDownloadClickListener.setDownloadInfo(packageName, versionCode, appName);
						mApplicationDownloadClickListener.onClick(v);
						return;
					}
				}
				Tracer.clickAd(realUrl, current, pos);
				LeApp.onClickGoTarget(mContext, realUrl);
			}
		}
	};
}
