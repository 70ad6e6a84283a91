/*
 * Extends the single-column app list for search results. A row may show an extra block with the
 * app's abstract, ad, in-app payment and compatibility labels, and a snapshot that opens a
 * full-screen viewer. The adapter keeps the Application list beside the ShowItemApplication data
 * held by the parent. getView reads appList by row position, so addApps grows both lists together.
 * SearchShowApplicationImpl hides a row's action button for items tagged Constant.ROM_TAG_HIDE.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.SnapShotFullScreenActivity;
import com.lenovo.leos.appstore.image.ImageUtil;

import java.util.List;

public class SearchApplicationSingleListViewAdapter   extends ApplicationSingleListViewAdapter {
	private final String TAG = SearchApplicationSingleListViewAdapter.class.getSimpleName();
	private List<Application> appList;
	private Context mContext;
	public SearchApplicationSingleListViewAdapter(Context mContext,
			List<Application> apps, String position, String pageNum) {
		 super(mContext, apps,
	                new SearchShowApplicationImpl(position,  pageNum));
		 this.mContext = mContext;
		 this.appList = apps;
	}
	
    /**
     * Appends only when apps is non-null, and then passes siApps to the parent as it is. Both
     * additions need the same length, or row positions stop matching between the two lists.
     */
    public void addApps(List<Application> apps,
    		List<ShowItemApplication> siApps) {
        if (apps != null) {
            appList.addAll(apps);
            super.addSiAppData(siApps);
        }
    }
	 /**
     * 不需要对ostate进行判断
     */
   
    protected boolean checkOstate() {
         return true;
    }

    static class SearchShowApplicationImpl extends
            ShowApplicationImpl {
    	SearchShowApplicationImpl(String position, String pageNum) {
            super(position, pageNum);
        }

        @Override
        public void onCreateViewFinish(ViewTag viewTag, ShowItemApplication item) {
            super.onCreateViewFinish(viewTag, item);
            // Runs after the parent has built the row. The button becomes GONE for ROM_TAG_HIDE
            // and VISIBLE otherwise, so a recycled row also gets its button back.
            boolean ifhide = item.getTag() == Constant.ROM_TAG_HIDE;
            viewTag.getButtonView().setVisibility(ifhide?View.GONE:View.VISIBLE);
        }
   }
    /**
	 * 显示广告、内嵌收费及兼容性信息
	 */
	public void displayAppInternalInfo(TextView adTextView,TextView payTextView,TextView compatibleTextView,Application application){
		// A value of 0 means the label color has not been fetched yet. Each branch loads it only
		// when needed, and the three labels share it.
		int fontColor = 0;
		// Each label first goes back to its baseline look, so a recycled row does not keep marks
		// from the previous app.
		resetLabel(adTextView);
		resetLabel(payTextView);
		resetLabel(compatibleTextView);
		// Any value other than "0", null included, counts as having ads. A non-empty ad
		// description then replaces the text, even when the app has no ads.
		if(!"0".equals(application.getHasAd())){
			adTextView.setText(R.string.app_has_ad);
			adTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.has_ad), null, null, null);
			fontColor = mContext.getResources().getColor(R.color.app_detail_block2_new_label_font_color);
			adTextView.setTextColor(fontColor);
		} 
		if(!TextUtils.isEmpty(application.getAdvertiseDesc())){
			adTextView.setText(application.getAdvertiseDesc());
		}
		// In-app payment changes only the icon and the color. The text changes only when a payment
		// description exists.
		if(!"0".equals(application.getHasInnerPay())){
			payTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.has_charge), null, null, null);
			if(fontColor == 0){
				fontColor = mContext.getResources().getColor(R.color.app_detail_block2_new_label_font_color);
			}
			payTextView.setTextColor(fontColor);
		} 
		if(!TextUtils.isEmpty(application.getPaymentDesc())){
			payTextView.setText(application.getPaymentDesc());
		}
		// Here the test is reversed: a compatible value of exactly "0" marks the label, and the
		// has_ad icon is used for it.
		if("0".equals(application.getCompatible())){
			compatibleTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.has_ad), null, null, null);
			if(fontColor == 0){
				fontColor = mContext.getResources().getColor(R.color.app_detail_block2_new_label_font_color);
			}
			compatibleTextView.setTextColor(fontColor);
		}
		if(!TextUtils.isEmpty(application.getCompatibleDesc())){
			compatibleTextView.setText(application.getCompatibleDesc());
		}
	}

	/**
	 * The first call on a label stores its current text, compound drawables and text colors in its
	 * tag as an Object[], and changes nothing else. Later calls restore that stored state, so the
	 * tag of these three labels must not be used for anything else.
	 */
	private void resetLabel(TextView label) {
		Object tag = label.getTag();
		if (!(tag instanceof Object[])) {
			label.setTag(new Object[]{label.getText(), label.getCompoundDrawables(), label.getTextColors()});
			return;
		}
		Object[] state = (Object[]) tag;
		Drawable[] drawables = (Drawable[]) state[1];
		label.setText((CharSequence) state[0]);
		label.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		label.setTextColor((ColorStateList) state[2]);
	}
    /**
     * Layout for search rows. getView looks up appHasAd, app_snapImage, app_extend_view and the
     * other ids in the view that super.getView returns.
     */
    protected int getResourceId() {
        return R.layout.app_search_single_column_list_item_new;
    }

    
    /**
     * An extend value of 1 shows the extra block and binds its content; any other value hides it
     * with GONE. appList is read at the same position the parent used.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = super.getView(position, convertView, parent);
    	TextView adTextView = (TextView)view.findViewById(R.id.appHasAd);
		TextView payTextView = (TextView)view.findViewById(R.id.appHasInnerPay);
		TextView compatibleTextView = (TextView)view.findViewById(R.id.appIsCompatible);
		ImageView snapImageView = (ImageView)view.findViewById(R.id.app_snapImage);
    	TextView appSearchDescTextView = (TextView)view.findViewById(R.id.app_searchDesc);
    	View app_extend_view = view.findViewById(R.id.app_extend_view);
    	view.findViewById(R.id.rlayout_top);
    	final Application application = appList.get(position);
        if (1 == application.getExtend()){
        	app_extend_view.setVisibility(View.VISIBLE);
        	appSearchDescTextView.setText(application.getAppabstract());
        	displayAppInternalInfo(adTextView, payTextView, compatibleTextView, application);
			 
			ImageUtil.setSnapShotDrawable(snapImageView,application.getSnapAddress());
			// A new listener is set on each bind. It captures this row's Application and passes it
			// as the "applicationBase" extra.
			snapImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 点击截图进入截图浏览页
					Intent intent = new Intent(mContext, SnapShotFullScreenActivity.class);
					intent.putExtra("applicationBase", application);
					mContext.startActivity(intent);
					
				}
			});
        }else {
        	app_extend_view.setVisibility(View.GONE);
        }
        return view;
    }
}
