/*
 * Shows app rows with a gift-bag panel under each, and refreshes one row's panel in place when a
 * single gift changes. getView wraps the parent adapter's app row in a gift_bag_list_item
 * LinearLayout, fills the panel from the item's gift list, switches the download area by
 * isExistDetail, and tags the row with its package name. updateGiftBagStatus finds the app by
 * package, and updateGift copies the new gift fields onto the stored item with the same card id.
 * invalidateGiftItem then finds the tagged row in mLayoutViews and rebinds only its panel, with no
 * notifyDataSetChanged.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lenovo.leos.ams.GiftBagListRequest.GiftBagApp;
import com.lenovo.leos.ams.GiftBagListRequest.GiftBagItem;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.GiftBagPannelView;

import java.util.ArrayList;
import java.util.List;

public class GiftBagListAdapter extends ApplicationSingleListViewAdapter {
    /**
     * Every row root that getView inflates, kept so invalidateGiftItem can search them by
     * package-name tag; one entry is added per fresh inflation and none is removed, so recycled
     * roots carry whichever package they were last bound to.
     */
    List<LinearLayout> mLayoutViews = new ArrayList<LinearLayout>();
    public GiftBagListAdapter(Context context, List<Application> apps, List<GiftBagApp> appInfos) {
        super(context, apps);
    }
    
    public GiftBagListAdapter(Context context, List<Application> apps){
        super(context, apps);
    }

    @Override
    protected int getResourceId() {
        return R.layout.app_single_column_list_item_gift;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftBagPannelView gift = null;
        View view = null;
        View applistitem = null;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.gift_bag_list_item, null);
            LinearLayout layouit = (LinearLayout) view;
            
            // The parent's app row is inserted at index 0, ahead of the gift panel, which the
            // recycled branch and invalidateGiftItem then read as child 1.
            applistitem = super.getView(position, null, layouit);
            layouit.addView(applistitem, 0);
            gift = (GiftBagPannelView) layouit.findViewById(R.id.gift_bag_pannel);
            mLayoutViews.add(layouit);
        } else {
            view = convertView;
            LinearLayout layouit = (LinearLayout) view;
            
            applistitem =  super.getView(position, layouit.getChildAt(0), layouit);
            gift = (GiftBagPannelView) layouit.getChildAt(1);
        }
        
        Application app = (Application) getItem(position);
        String pkgName = app.getPackageName();
        if (app instanceof GiftBagApp) {
            GiftBagApp giftApp = (GiftBagApp)app;
            
            List<GiftBagItem> giftBags = giftApp.getGiftBags();
            // A null or empty gift list hides the panel with GONE; recycled rows need this because
            // they may still show an earlier app's gifts.
            if(giftBags != null && giftBags.size() > 0){
              gift.setGiftBags(giftBags, pkgName, giftApp.getSysCurTime(), giftApp.getObatinTime());
              gift.setVisibility(View.VISIBLE);
            }else{
                gift.setVisibility(View.GONE);              
            }
            //设置appDow区域
            setExist(applistitem,giftApp);
   
        }
        // This tag is what invalidateGiftItem matches; it is set on every bind, so a recycled root
        // carries the package it currently shows.
        view.setTag(pkgName);
        return view;
    }
    
    /**
     * 根据app是否存在  选择展示appDow区域
     */
    private void setExist(View view,GiftBagApp app){
        // Both download views are required, and the method returns without either; the rating
        // line, description and missing-in-store marker are optional and null-checked one by one.
        if(view == null || app == null) return;
        View txtView = view.findViewById(R.id.app_download_txt);
        View downView = view.findViewById(R.id.app_download);
        if(txtView == null  ||  downView == null) return;
        View ratingLinerView = view.findViewById(R.id.app_ratingbar_line);
        View descriptionView = view.findViewById(R.id.app_description);
        View missInStore =  view.findViewById(R.id.miss_app_instore);
        
        // With detail the row is clickable through the inherited detailListener; without it the
        // click is removed and the button turns INVISIBLE rather than GONE, so it keeps its space
        // while the text view shows.
        if(app.isExistDetail()){
            txtView.setVisibility(View.GONE);
            downView.setVisibility(View.VISIBLE);
            view.setOnClickListener(detailListener);
            if(ratingLinerView!=null)
                ratingLinerView.setVisibility(View.VISIBLE);
            if(descriptionView!=null)
                descriptionView.setVisibility(View.VISIBLE);

            if(missInStore!=null)
                missInStore.setVisibility(View.GONE);
        }else{
            txtView.setVisibility(View.VISIBLE);
            downView.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
            if(ratingLinerView!=null)
                ratingLinerView.setVisibility(View.GONE);
            if(descriptionView!=null)
                descriptionView.setVisibility(View.GONE);
            
            if(missInStore!=null)
                missInStore.setVisibility(View.VISIBLE);
        }
    }
    
    public void invalidateGiftItem(String pkgName, GiftBagApp app){
        // This is a linear search over every root ever inflated; only the first root tagged
        // pkgName is rebound, and roots with a null tag are skipped.
        int size = mLayoutViews.size();
        LinearLayout child = null;
        for(int i=0; i<size; i++){
            Object o = mLayoutViews.get(i).getTag();
            if(o != null && ((String)o).equals(pkgName)){
                child = mLayoutViews.get(i);
                GiftBagPannelView gift = (GiftBagPannelView) child.getChildAt(1);
                gift.setGiftBags(app.getGiftBags(), pkgName, app.getSysCurTime(), app.getObatinTime());
                break;
            }
        }
    }
    
    /**
     * Copies the incoming gift's fields onto the stored gift with the same card id, so the app's
     * own list changes and later binds show it; returns true only on a match, false for a null
     * gift. application must be a GiftBagApp, which updateGiftBagStatus checks first.
     */
    public boolean updateGift(Application application, GiftBagItem gift){
        boolean result = false;
        if(gift != null){
            List<GiftBagItem> gifts = ((GiftBagApp)application).getGiftBags();
            int siz = gifts.size();
            for(int i=0; i<siz; i++){
                GiftBagItem giftT = gifts.get(i);
                if(gift.getCardId().equals(giftT.getCardId())){
                    giftT.setAvailable(gift.isAvailable());
                    giftT.setButtonStatus(gift.getButtonStatus());
                    giftT.setButtonText(gift.getButtonText());
                    giftT.setEndDate(gift.getEndDate());
                    giftT.setStartDate(gift.getStartDate());
                    giftT.setInfo(gift.getInfo());
                    giftT.setKey(gift.getKey());
                    giftT.setRemainder(gift.getRemainder());
                    giftT.setTendDate(gift.getTendDate());
                    result = true;
                    break;
                }
            }
        }
        return result;
     }
    
    public void updateGiftBagStatus(String pkgName, GiftBagItem gift){
        // Example: pkgName "a" and gift card "c1" find the first app with package "a", copy c1's
        // fields onto its stored item and rebind only that row's panel; an empty pkgName or an
        // unknown package changes nothing.
        if(TextUtils.isEmpty(pkgName)) return;
        Application appicationT = null ;
        List<Application> applications = getApps();
        int size = applications.size();
        for(int i=0; i<size; i++){
            Application application = applications.get(i);
            if(pkgName.equals(application.getPackageName())){
                appicationT = application;
                break;
            }
        }
        
        if(appicationT != null && appicationT instanceof GiftBagApp){
            String packNameSure = appicationT.getPackageName();
            boolean result = updateGift(appicationT, gift);
            if(result){
                invalidateGiftItem(packNameSure, (GiftBagApp) appicationT);
            }
        }
    }
}
