/*
 * Backs a list of recommended apps, one row per Application showing icon, name, download count,
 * star rating and a label that is either a status text or the price. The constructor looks up each
 * package's status once through DataModel and maps it, via the R.array.status strings, into
 * installStatus, which getView reads when choosing the label. Each row carries its Application
 * under R.id.tag, and the click handler builds a referer from the referer field plus the package's
 * mExtra entry, records the click with Tracer, then opens AppDetailAcitivity with the app as a
 * serializable extra.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.AppDetailAcitivity;
import com.lenovo.leos.appstore.activities.view.StarRatebar;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.ToolKit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRecommendListAdapter extends BaseAdapter {
	private static final String TAG = "AppRecommendListAdapter";
	Context context;
	private List<Application> apps;
	// key包名， value状态
	private HashMap<String, String> installStatus = new HashMap<String, String>();
	private LayoutInflater inflater;
	 /**
	  * Default referer, replaced by setRefer; it is read when a row is clicked, so a change
	  * applies to later clicks.
	  */
	 String referer ="magicplus://ptn/applist.do?type=recommend" ;
	/**
	 * Read as two pairs: a status equal to entry 0 displays entry 1, and a status equal to entry 2
	 * displays entry 3, so the array needs at least four entries.
	 */
	private String[] status;
	/**
	 * Per-package suffix appended to the referer on click; a package with no entry appends the
	 * text "null" through string concatenation.
	 */
	Map<String, String> mExtra = new HashMap<String, String>();

	public AppRecommendListAdapter(Context context, List<Application> apps) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.apps = apps;
		status = context.getResources().getStringArray(R.array.status);
		initInstallStatus();
	}
       
	/**
	 * Runs only from the constructor, so apps added later through addData get no entry and show
	 * their price. The lookup key is package name plus "#" plus version code; null package names
	 * are skipped and a repeated package keeps its first result. A null bean or null status leaves
	 * no entry, and any unmatched status stores "" so getView falls back to the price.
	 */
	private void initInstallStatus() {
		int size = apps.size();
		for (int i = 0; i < size; i++) {
			String pkgName = apps.get(i).getPackageName();
			if (pkgName != null && !installStatus.containsKey(pkgName)) {
				AppStatusBean appStatusBean = DataModel
						.getAppStatusBean(pkgName + "#"
								+ apps.get(i).getVersioncode());
				if (appStatusBean == null || appStatusBean.getStatus() == null) {
					continue;
				}
				if (appStatusBean.getStatus().equals(status[0])) {
					installStatus.put(pkgName, status[1]);
				} else if (appStatusBean.getStatus().equals(status[2])) {
					installStatus.put(pkgName, status[3]);
				} else {
					installStatus.put(pkgName, "");
				}
			}
		}
	}

	/**
	 * Appends to the same list given to the constructor and returns false if addAll throws; it
	 * does not refresh the list view or look up status for the new apps.
	 */
	public boolean addData(List<Application> newApps) {
		boolean f = true;
		try {
			apps.addAll(newApps);
		} catch (Exception e) {
			f = false;
		}
		return f;
	}

	public int getCount() {
		if (apps == null) {
			return 0;
		} else {
			return apps.size();
		}
	}

	public Object getItem(int position) {
		// Returns null when there is no list or the position is at or past the end.
		if (apps == null || !(apps.size() > position)) {
			return null;
		}
		return apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LogHelper.i(TAG, "getView:" + position);
		final Application app = (Application) getItem(position);
		ViewHolder holder = null;
		// A recycled view without a holder tag is inflated again; the app stored later under
		// R.id.tag is a keyed tag and does not replace the holder.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.app_list_line_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.recomm_app_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.recomm_app_name);
			holder.count = (TextView) convertView
					.findViewById(R.id.download_count);
			holder.isPay = (TextView) convertView
					.findViewById(R.id.recomm_app_is_free);
			holder.rate = (ImageView) convertView
					.findViewById(R.id.app_detail_app_recommend_rating_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Alternates row backgrounds: position 0 gives (0+1)%2 = 1 and gets the bottom-and-right
		// line, position 1 gives 0 and gets only the bottom line.
		if((position + 1) % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.app_item_click_style_bottom_line);
		} else {
			convertView.setBackgroundResource(R.drawable.app_item_click_style_bottom_and_right_line);
		}
		 String url = app.getIconAddr();
         // The icon is fetched from its address only when LeApp.isLoadImage() allows it; otherwise
         // the default icon is shown.
         if (LeApp.isLoadImage()) {
             ImageUtil.setAppIconDrawable(holder.icon, url, 1);
         } else {
             ImageUtil.setDefaultAppIcon(holder.icon);
         }
         holder.name.setText(app.getName());
         holder.count.setText(app.getDownloadCount());
         // The average star value is rounded to a whole number of stars, so 3.6 gives 4 and 3.4
         // gives 3.
         int rating = Math.round(ToolKit
   				.convertFloat(app.getAverageStar()));
 		holder.rate.setImageDrawable(StarRatebar.getStarDrawable(rating));
 		// With no status entry, or an empty one, the price is shown: an empty price or one below
 		// 0.01 shows the default price text, otherwise e.g. "2.5" is shown followed by the yuan
 		// string. A non-empty status entry is shown instead of the price.
 		if(installStatus.get(app.getPackageName()) == null){
 		if(TextUtils.isEmpty(app.getPrice()) || Double.valueOf(app.getPrice()) < 0.01){
			holder.isPay.setText(context.getResources().getString( R.string.boutique_default_app_price));
		}else{
			holder.isPay.setText(app.getPrice()+context.getString(R.string.app_price_yuan));
		} 
 	   }else{
 		 	if(!installStatus.get(app.getPackageName()).equalsIgnoreCase("")){
 		 		holder.isPay.setText(installStatus.get(app.getPackageName()));
 		 	}else{
 		 		if(TextUtils.isEmpty(app.getPrice()) || Double.valueOf(app.getPrice()) < 0.01){
			 		holder.isPay.setText(context.getResources().getString( R.string.boutique_default_app_price));
				 		}else{
				holder.isPay.setText(app.getPrice()+context.getString(R.string.app_price_yuan));
							 		}
 		 	}
 	  }
 		// The listener is recreated on every bind, so the tagged app and the captured position
 		// always match the row's current content.
 		convertView.setTag(R.id.tag, app);
         convertView.setOnClickListener(new View.OnClickListener() {

             public void onClick(View v) {
                 Object obj = v.getTag(R.id.tag);
                 if(obj == null){
                     return;
                 }
                 Application app = (Application) obj;
               
                //推荐统计打点
                 String ref=referer+mExtra.get(app.getPackageName());
                 LeApp.setReferer(ref+"#"+position);
                 Tracer.clickItem(referer,position,app.getPackageName(),app.getVersioncode());
                
                 Intent intent = new Intent(context,AppDetailAcitivity.class);
                 Bundle bundle = new Bundle();
                 bundle.putSerializable("appDetailData", app);
                 intent.putExtras(bundle);
                 context.startActivity(intent);
             }
         });

		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private TextView count;
		private TextView isPay;
		private ImageView rate;
		private ImageView icon;
		private TextView name;
	}

	   /**
	    * Merges into the existing map; later calls overwrite matching packages but never remove
	    * entries.
	    */
	   public void setExtra( Map<String, String> mExtra) {
		   this.mExtra.putAll(mExtra);
	   }

	public void setRefer(String referer) {
		this.referer = referer;
	}
}
