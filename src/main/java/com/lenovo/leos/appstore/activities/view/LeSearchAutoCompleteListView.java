/*
 * Shows search autocomplete suggestions built from a list of KeyWord5 entries. Type 0 entries get
 * a plain row, while every other type gets the app layout, and type 1 rows are also bound with an
 * icon, size, quality tag and download-status button. Each time getView binds a row, it stores a
 * referer URI string on the row. For a type 1 row it also links the status button to an
 * AppObserver registered with the AppObservable that DataModel keeps under the key
 * "package#versioncode". positionMap is shared by getView and findApp, so the download listener
 * can append a row's position to the URI it launches.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.listener.ApplicationListManager;
import com.lenovo.leos.appstore.activities.listener.SingleListDownloadClickListener;
import com.lenovo.leos.appstore.common.CommonRes;
import com.lenovo.leos.appstore.datacenter.db.entity.KeyWord5;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppObserver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class LeSearchAutoCompleteListView extends ListView{
    /**
     * Maps each package name to the position where getView last bound it, so if one package
     * appears at two positions the later binding wins.
     */
    private HashMap<String, Integer> positionMap = new HashMap<String, Integer>();
    private Context mContext;
    private LayoutInflater inflater;

    public LeSearchAutoCompleteListView(Context context) {
        super(context);
        getUI(context);
    }

    public LeSearchAutoCompleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getUI(context);
    }

    public LeSearchAutoCompleteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getUI(context);
    }
    
    /**
     * All three constructors call this, so the inflater that getView relies on is ready, and so is
     * the context that DownloadListener uses to start activities.
     */
    private void getUI(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Each call installs a new adapter. Clicks reach itemListener through each row view, so the
     * list-level item listener is cleared.
     */
    public void setData(List<KeyWord5> keywords, OnClickListener itemListener) {
        setAdapter(new AutoCompleteAdapter(keywords, itemListener));
        setOnItemClickListener(null);
    }
   
    public class AutoCompleteAdapter extends BaseAdapter implements ApplicationListManager{
        private List<KeyWord5> dataList;
        private OnClickListener itemListener;
        private SingleListDownloadClickListener sdl;
        
        public AutoCompleteAdapter(List<KeyWord5> dataList, OnClickListener itemListener) {
            super();
            this.dataList = dataList;
            this.itemListener = itemListener;
            sdl = new SingleListDownloadClickListener(this);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make recycled convertViews come back with the matching layout: type 0
            // uses the simple layout and all other types use the full one.
            return 2;
        }
        
        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).getType() == 0 ? 0 : 1;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        /**
         * The adapter exposes no item objects or ids. The row's KeyWord5 is available instead
         * through the view tag that getView sets.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final KeyWord5 item = dataList.get(position);
            // A recycled view is reused as is; getItemViewType guarantees its layout matches this
            // item's type.
            if(convertView == null) {
                if(item.getType() == 0) {
                    convertView = LeSearchAutoCompleteListView.this.inflater.inflate(R.layout.app_search_auto_complete_list_item_simple, null);
                }else {
                    convertView = LeSearchAutoCompleteListView.this.inflater.inflate(R.layout.app_search_auto_complete_list_item, null);
                }
            }
            final TextView appName = (TextView) convertView.findViewById(R.id.app_name);
            // The keyword goes through Tool.replceHighLightColor with the green colour and is then
            // parsed as HTML. The encoded search word below is therefore the displayed plain text,
            // not the raw keyword.
            Spanned replaceText = Html.fromHtml(Tool.replceHighLightColor(item.getKeyword(), "#46b34e"));
            appName.setText(replaceText);
            convertView.setTag(item);
            String word = "";
            try {
                // If encoding fails, word stays empty and the referer carries no keywords.
                word = URLEncoder.encode(replaceText.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            // This is the list-jump referer, with the row position after '#'; for example, keyword
            // "map" at position 3 gives "...keywords=map&...jumpMode=list&subInfo=#3". Type 1 rows
            // replace it with a direct-jump referer that uses subInfo=other.
            String inputreferer = "magicplus://ptn/appsearch.do?keywords="+word+"&inputMode=associate&subMode=&jumpMode=list&subInfo=#"+position;
            convertView.setOnClickListener(itemListener);
            TextViewForStatus appStatus = (TextViewForStatus) convertView.findViewById(R.id.app_download);
            if(item.getType() == 1) {
                inputreferer = "magicplus://ptn/appsearch.do?keywords="+word+"&inputMode=associate&subMode="
                        + "&jumpMode=direct&subInfo=other#"+ position;
                // A recycled status button may still hold the observer from its previous binding.
                // That observer is detached from the view and removed from the previous app's
                // observable, and both tags are cleared, so the old app's status updates stop
                // reaching this button.
                Object objectTag = appStatus.getTag(R.id.tag);
                if(objectTag != null){
                    AppObserver appObserver = (AppObserver)objectTag;
                    appObserver.setView(null);
                    objectTag = appStatus.getTag();
                    if(objectTag != null){
                        Application iAppTag = (Application)objectTag;
                        String tag = iAppTag.getPackageName()+"#"+iAppTag.getVersioncode();
                        AppObservable appObservable = DataModel.getAppObservable(tag);
                        if(appObservable != null){
                            appObservable.deleteObserver(appObserver);
                        }
                        appStatus.setTag(null);
                    }
                    appStatus.setTag(R.id.tag,null);
                }
                positionMap.put(item.getPackageName(), position);
                // This Application is built only from the suggestion's fields, and its name has
                // the <em> highlight tags stripped, because DownloadListener reads the app back
                // from the button's tag.
                Application tmpApp = new Application();
                tmpApp.setPackageName(item.getPackageName());
                tmpApp.setVersioncode(item.getVersionCode());
                tmpApp.setPrice(item.getPrice());
                tmpApp.setName(item.getKeyword().replace("<em>", "").replace("</em>", "").trim());
                tmpApp.setIconAddr(item.getIconUrl());
                tmpApp.setTotalBytes(item.getApkSize());
                appStatus.setTag(tmpApp);
                appStatus.setOnClickListener(new DownloadListener());
                
                // The key has the form "package#versioncode", for example "p#5". The same format
                // is used when looking up both the status bean and the observable.
                String key = tmpApp.getPackageName() + "#" + tmpApp.getVersioncode();
                AppStatusBean statusBean = DataModel.getAppStatusBean(key);
                AppObserver appObserver = new AppObserver();
                appObserver.setView(appStatus);
                appStatus.setTag(R.id.tag, appObserver);        
                appStatus.setTag(CommonRes.id.down_info, "best");
                // If no observable exists yet for this key, one is created and stored in
                // DataModel, so later status changes for this app reach the new observer.
                AppObservable appObservable = DataModel.getAppObservable(key);
                if (appObservable == null) {
                    appObservable = new AppObservable(key);
                    DataModel.putAppObservable(key, appObservable);
                }
                appObservable.addObserver(appObserver);
                // Paints the current status straight away from whatever bean DataModel holds for
                // the key, without waiting for the next notification.
                appStatus.updateAppStatus(key, statusBean);
                
                final ImageView appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                final TextView appSize = (TextView) convertView.findViewById(R.id.app_size);
                final TextView hqtview=(TextView) convertView.findViewById(R.id.download_count);
                // When image loading is off, the default icon is always shown. When it is on, a
                // drawable returned by ImageUtil.getDrawable is used directly; otherwise the
                // default icon is set first and then loading from the URL is requested.
                boolean isLoadImg = LeApp.isLoadImage();
                String imgurl=item.getIconUrl();
                appIcon.setTag(imgurl);
                Drawable drawable = null;
                if (isLoadImg) {
                    drawable = ImageUtil.getDrawable(imgurl, false);
                }
                if (drawable != null) {
                    appIcon.setImageDrawable(drawable);
                } else {
                    ImageUtil.setDefaultAppIcon(appIcon);
                    if (isLoadImg) {
                        ImageUtil.setAppIconDrawable(appIcon, item.getIconUrl());
                    }
                }
                // Size text is shown only for positive sizes.
                if (item.getApkSize() > 0) {
                    appSize.setText(ToolKit.getAppSize(item.getApkSize() + ""));
                } else {
                    appSize.setText("");
                }
                // The text is cleared first because a recycled view may carry the previous row's
                // download count. Text is shown only when the quality tag is 1 and the download
                // string is non-empty.
                hqtview.setText("");
                if (item.getHighQualityTag() == 1){
                    Drawable dw=LeSearchAutoCompleteListView.this.getResources().getDrawable(R.drawable.hqt);
                    hqtview.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);
                    if(!TextUtils.isEmpty(item.getDownload())){
                        hqtview.setText(item.getDownload());
                    }
                }else{
                    hqtview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }     
            // The referer goes under R.id.tag, while the row's plain tag holds the KeyWord5, so
            // itemListener can read either one.
            convertView.setTag(R.id.tag, inputreferer);
            return convertView;
        }
        /**
         * Handles clicks on the status button of a type 1 row.
         */
        class DownloadListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                // The tag is the Application that getView built for this row.
                final Application app = (Application)v.getTag();
                if(app != null && !TextUtils.isEmpty(app.getPackageName())){
                    Tracer.userAction("HintWordsClick");
                    String word = "";
                    try {
                        word = URLEncoder.encode(app.getName().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e1) {

                    }
                    // The single-list download listener receives a referer without the packagename
                    // and position and handles the click itself. After that, a fuller referer is
                    // built, recorded through LeApp.setReferer and launched as an Intent that
                    // carries only a data URI.
                    sdl.setRefer("magicplus://ptn/appsearch.do?keywords="+word+
                            "&inputMode=associate&subMode=&jumpMode=direct&subInfo=");
                    sdl.onClick(v);
                    String encodedName;
                    try {
                        // Unlike the encoding above, a failure here falls back to the unencoded
                        // name instead of an empty string.
                        encodedName = URLEncoder.encode(app.getName(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        encodedName = app.getName();
                    }
                    String refer="magicplus://ptn/appsearch.do?keywords="+encodedName+"&inputMode=associate&subMode="
                            + "&jumpMode=direct&subInfo=&mode=input&packagename="+app.getPackageName()+"#"+findApp(app);
                    Uri uri = Uri.parse(refer);
                    Intent intent = new Intent();
                    intent.setData(uri);
                    LeApp.setReferer(refer);
                    mContext.startActivity(intent);
                }
            }
        }
        
        @Override
        public int findApp(Application app) {
            // The package must already have been bound by getView. Otherwise the map lookup
            // returns null, and unboxing it to int throws a NullPointerException.
            return positionMap.get(app.getPackageName());
        }
    }
}
