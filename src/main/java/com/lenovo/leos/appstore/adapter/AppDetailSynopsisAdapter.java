/*
 * Fills an app detail panel from an AppDetail5. The constructor looks up the version, publish
 * date, developer, ad, in-app payment and compatibility views, and fills only the first three.
 * refreshUiValue(AppDetail5) swaps in new data, refills those three fields and then shows the
 * internal-info block. In that block, ad, in-app payment and compatibility each get an icon and
 * highlight color only when flagged, and any non-empty description replaces the label text.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.utils.ToolKit;

public class AppDetailSynopsisAdapter {

    private LinearLayout mLayout= null;
    private Context mContext;
    private AppDetail5 app5 ;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView hasAd;
    private TextView hasInnerPay;
    private TextView appIsCompatible;
    private View appInternalInfo;
    public AppDetailSynopsisAdapter(Context Context,LinearLayout l,AppDetail5 ap){
        mContext = Context;
        mLayout = l;
        app5 = ap;
        text2 = (TextView)mLayout.findViewById(R.id.version);
        text3 = (TextView)mLayout.findViewById(R.id.marketTime);
        text4 = (TextView)mLayout.findViewById(R.id.appAuthor);
        hasAd = (TextView)mLayout.findViewById(R.id.appHasAd);
        hasInnerPay = (TextView)mLayout.findViewById(R.id.appHasInnerPay);
        appIsCompatible = (TextView)mLayout.findViewById(R.id.appIsCompatible);
        appInternalInfo = mLayout.findViewById(R.id.appInternalInfo);
        setUiContent5();
    }
    private void setUiContent5() {
        // Exceptions from the first fill are swallowed, so bad data at construction leaves the
        // fields unset instead of failing; calls to refreshUiValue(AppDetail5) have no such guard.
        try {
            refreshUiValue();
        } catch (Exception e) {}
    }
    
    public void displayAppInternalInfo(){
        Drawable d;
        // 0 means no highlight color has been fetched yet. Once the ad branch loads it, the
        // payment and compatibility branches reuse it instead of fetching it again.
        int hasAdFontColor = 0;
        // Only a hasAd of exactly 1 sets the ad label, icon and color; any other value keeps what
        // the layout already shows.
        if(1==app5.getHasAd()){
            hasAd.setText(R.string.app_has_ad);
            d= mContext.getResources().getDrawable(R.drawable.has_ad);
            hasAd.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            
            hasAdFontColor = mContext.getResources().getColor(R.color.app_detail_block2_new_label_font_color);
            hasAd.setTextColor(hasAdFontColor);
        }
        
        if(!TextUtils.isEmpty(app5.getHasAdDesc())){
            hasAd.setText(app5.getHasAdDesc());
        }
        
        // Any nonzero payment flag counts, unlike the ad check, which needs exactly 1.
        if(0!=app5.getHasInnerPay()){
            d= mContext.getResources().getDrawable(R.drawable.has_charge);
            hasInnerPay.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            
            if(0==hasAdFontColor){
                hasAdFontColor = mContext.getResources().getColor(R.color.app_detail_block2_new_label_font_color);
            }
            hasInnerPay.setTextColor(hasAdFontColor);
        }
        
        if(!TextUtils.isEmpty(app5.getHasInnerPayDesc())){
            hasInnerPay.setText(app5.getHasInnerPayDesc());
        }

        // The compatibility flag is a string. Only "0" gets the icon and color, so null or any
        // other value leaves the view as laid out.
        if ("0".equals(app5.getCompatible())) {
            d = mContext.getResources().getDrawable(R.drawable.has_ad);
            appIsCompatible.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

            int appIsCompatibleFontColor = 0;
            if (0 == hasAdFontColor) {
                appIsCompatibleFontColor = mContext.getResources().getColor(
                        R.color.app_detail_block2_new_label_font_color);
            } else {
                appIsCompatibleFontColor = hasAdFontColor;
            }
            appIsCompatible.setTextColor(appIsCompatibleFontColor);
        }
        
        if(!TextUtils.isEmpty(app5.getCompatibleDesc())){
            appIsCompatible.setText(app5.getCompatibleDesc());
        }
        
        // The block becomes visible on every call, even when no flag is set.
        appInternalInfo.setVisibility(View.VISIBLE);
    }
    
    public void refreshUiValue(){
        text2.setText(app5.getVersion());
        text3.setText(ToolKit.getDateStringFromLong(app5.getPublishDate()));
        // The developer name is rendered as HTML.
        text4.setText(Html.fromHtml(app5.getDeveloperName()));
    }
    
    public void refreshUiValue(AppDetail5 ap){
        // app5 is replaced first because both refresh steps read the field, not the argument.
        app5 = ap;
        refreshUiValue();
        displayAppInternalInfo();
    }
}
