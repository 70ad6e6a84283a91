/*
 * Supplies the ad banner's pages as a looping list. Whenever it has any ads it reports
 * Integer.MAX_VALUE items, and it maps each virtual position back to a real ad with position
 * modulo the ad count. Each page shows either the ad image or the ad's description text in the
 * same row; the text is used when images are off or when a 2G load fails. Views are recycled
 * through a holder stored as the view's tag.
 */
package com.lenovo.leos.appstore.activities.view.newtopad;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.lenovo.leos.appstore.image.AsyncImageLoader;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tool;

import java.util.List;

public class NewTopAdAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewAdEnty> mAdEnties;
	Handler mHandler = new Handler();

	public NewTopAdAdapter(List<NewAdEnty> iconList, Context context) {
		super();
		this.mAdEnties = iconList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// Reporting a huge count lets the gallery scroll endlessly in both directions; an empty or
		// null list reports zero so nothing is drawn.
		return getRealCount() > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public Object getItem(int position) {
		// Example with 3 ads: position 7 returns the ad at index 1.
		return getRealCount() > 0 ? mAdEnties.get(position % getRealCount()) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getRealCount() {
		// A null list counts as zero, which getCount, getItem and isEmpty rely on before dividing
		// or indexing.
		return mAdEnties != null ? mAdEnties.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.new_top_ad_item, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = ((ImageView) convertView.findViewById(R.id.imageView));
			holder.contentFor2GMode = ((TextView) convertView.findViewById(R.id.textView2G));
			convertView.setTag(holder);
		}

		// The holder is set only when a row is inflated, so every recycled view still carries it.
		final ViewHolder tag = (ViewHolder) convertView.getTag();
		final NewAdEnty enty = mAdEnties.get(position % getRealCount());//用实际数据来填充这些View!!!!!!!!

		// With image loading off, the image view is hidden and the description text takes its
		// place.
		if (!LeApp.isLoadImage()) {
			tag.imageView.setVisibility(8);
			tag.contentFor2GMode.setVisibility(0);
			tag.contentFor2GMode.setText(enty.getDesc());
		} else if (Tool.is2GFastMode() && Tool.is2GNetWork()) {
			// In 2G fast mode on a 2G network the image goes through the cached loader, and the
			// view update in its callback is posted through this adapter's handler.
			ImageUtil.setCachedImage(tag.imageView, enty.getAdPath(), new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(final Drawable imageDrawable,
						final String imageUrl) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// An empty URL or a null drawable counts as a failed load and falls
							// back to the description text.
							if (TextUtils.isEmpty(imageUrl) || imageDrawable == null) {// 图片加载失败
								tag.imageView.setVisibility(8);
								tag.contentFor2GMode.setVisibility(0);
								tag.contentFor2GMode.setText(enty.getDesc());
							} else {
								tag.contentFor2GMode.setVisibility(8);
								tag.imageView.setVisibility(0);
								tag.imageView.setImageDrawable(imageDrawable);
							}
						}
					});
				}

				public void imageCanceled(String imageUrl) {
				}
			});
		} else {
			// In every other case the image is shown and loaded directly, and the text is hidden.
			tag.imageView.setVisibility(0);
			tag.contentFor2GMode.setVisibility(8);
			ImageUtil.setAdDrawable(tag.imageView, enty.getAdPath());
		}
		if(TextUtils.isEmpty(enty.getButtonUrl())){
			enty.getTargetUrl();
		}
		return convertView;
	}

	/**
	 * Caches the two child views so findViewById runs only once per inflated row.
	 */
	public static class ViewHolder {
		ImageView imageView;
		TextView contentFor2GMode;
	}

	@Override
	public boolean isEmpty() {
		// Overridden because getCount never gives the real size; this reports empty only when
		// there are no ads.
		return getRealCount() == 0;
	}

}
