/*
 * Builds the About screen as a list of rows. Each row is a map from view keys (tvBlack, tvBlue,
 * btnGreen, tvDesc) and link keys (web_url, mail_to, weibo_url) to text. onCreateView adds the
 * version and build rows. LoadContentTask then fetches about data in the background and appends
 * the contact and thanks rows: from the response when it reports success, from resources
 * otherwise. onPostExecute binds listData to MyBaseAdapter. Seven quick taps on the version row
 * open a dialog whose OK button turns on network traffic logging.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.leos.ams.AboutRequest5.AboutResponse5;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseListFragment;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.net.NetworkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于界面
 */

public class AboutMeFragment extends BaseListFragment {

    protected static final String TAG = "AboutMe"; // 日志标记
    /**
     * Hosting activity, set in onCreateView; the adapter, the dialog and
     * EnableNetworkTrafficLogListener all read it, so none of them may run before the view is
     * created.
     */
    Context mContext;
    /**
     * Rows in display order; the adapter keeps this same list object rather than a copy, so rows
     * appended here show up once the adapter is set.
     */
    private List<Map<String, CharSequence>> listData = new ArrayList<Map<String, CharSequence>>();
    private Resources res = null;
    /**
     * Holds the exact string object shown in the version row; getView compares row text against it
     * by reference to find that row.
     */
    String versionCodeInfo = "";
    
    /**
     * 构造显示的改造数据模型
     */
    private Map<String, CharSequence> getPackageInfo(Context mContext) {
        // A null value for tvBlue or btnGreen makes TextUtils.isEmpty true in getView, which hides
        // that view for the row.
        Map<String, CharSequence> map = new HashMap<String, CharSequence>();
        // Stored in the field before being put in the map, so the map value and versionCodeInfo
        // are the same object and the identity check in getView matches this row.
        versionCodeInfo = res.getString(R.string.about_version) +Tool.getAppStoreVersion(mContext);
        map.put("tvBlack", versionCodeInfo);
        map.put("tvBlue", null); // 表示空
        map.put("btnGreen", null);
        return map;
    }

    /**
     * Same shape as the version row: only the black label is shown, with the build code appended
     * to its resource prefix.
     */
    private Map<String, CharSequence> getBuildInfo(Context mContext) {
        Map<String, CharSequence> map = new HashMap<String, CharSequence>();
        map.put("tvBlack", res.getString(R.string.build_version)+ Tool.getAppStoreVersionCode(mContext));
        map.put("tvBlue", null); // 表示空
        map.put("btnGreen", null);
        return map;
    }

    private Map<String, CharSequence> getNetworkInfo() {
        Map<String, CharSequence> map = new HashMap<String, CharSequence>();
        map.put("tvBlack", "网络流量：");
        long size = NetworkHttpRequest.getTotalBytes();
        long durationSize = DownloadHelpers.getTotalBytes();
        map.put("tvBlue", (size/1024)+" K"+ " + "+(durationSize/1024)+" K");
        map.put("btnGreen", null); // 表示空
        return map;
    }

    /**
     * Confirmation step of the hidden traffic-log switch; OK is handled by
     * EnableNetworkTrafficLogListener, and Cancel only dismisses.
     */
    final void showOpenLogNetworkTrafficOptionConfirmDialog() {
        String confirm = getString(R.string.open_logNetworkTraffic_option_confirm_msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(confirm).setPositiveButton(R.string.btn_ok, new EnableNetworkTrafficLogListener(this));
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // Outside touches cannot close it, so the user has to answer with a button.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Taps counted in the current burst; lastTickStamp is the time of the burst's first tap, not
     * of the latest tap.
     */
    int tick;
    long lastTickStamp = 0l;
    /**
     * Seven taps must all land within 500 ms of the burst's first tap. Taps at 0, 80, 160, 240,
     * 320, 400 and 480 ms reach tick 7 and open the dialog; a tap at 501 ms starts a new burst at
     * tick 1.
     */
    OnClickListener logNetworkTrafficOptionOpenListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            long currTickStamp = System.currentTimeMillis();
            long intervalTime = currTickStamp - lastTickStamp;
            if (intervalTime > 500) {
                tick = 0;
                lastTickStamp = currTickStamp;
            }
            tick++;
            if (tick == 7) {
                tick = 0;
                showOpenLogNetworkTrafficOptionConfirmDialog();
            }
        }
    };

    /**
     * 更新列表
     */
    private void updateAdapter() {
        // 更新UI，必须在主线程中执行
        getListView().setDivider(null);
        getListView().setVerticalFadingEdgeEnabled(false);
        // A fresh adapter is built over the shared listData on each call.
        MyBaseAdapter mbAdapter = new MyBaseAdapter(listData);
        setListAdapter(mbAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        res = getResources();
        // listData outlives the view, so clearing it stops a recreated view from showing the rows
        // twice.
        listData.clear();
        Map<String, CharSequence> map = getPackageInfo(mContext);
        
        listData.add(map);
        map = getBuildInfo(mContext);
        listData.add(map);
        
        // The string argument is not read by doInBackground.
        new LoadContentTask().execute("");
        return view;
    }

    /**
     * Fallback rows used when the server response is not successful; the text comes from resources
     * and fixed strings.
     */
    public void getLocalList() {
        Map<String, CharSequence> map2 = new HashMap<String, CharSequence>();
        map2.put("tvBlack", res.getString(R.string.about_website));
        map2.put("tvBlue", "store.example");
        map2.put("btnGreen", null);
        // Any non-empty web_url makes getView autolink tvBlue as a web address.
        map2.put("web_url", "http://store.example");
        listData.add(map2);
        
        Map<String, CharSequence> map3 = new HashMap<String, CharSequence>();
        map3.put("tvBlack", res.getString(R.string.about_email));
        map3.put("tvBlue", "service@store.example");
        map3.put("btnGreen", null);
        // Any non-empty mail_to makes tvBlue open this URI, but only when some app can handle it.
        map3.put("mail_to", "mailto:service@store.example");
        listData.add(map3);

        Map<String, CharSequence> map5 = new HashMap<String, CharSequence>();
        map5.put("tvBlack", res.getString(R.string.about_QQ_Customer_service) + "1000000000");
        map5.put("tvBlue", null);
        map5.put("btnGreen", null);
        listData.add(map5);
        
        Map<String, CharSequence> map4 = new HashMap<String, CharSequence>();
        map4.put("tvBlack", res.getString(R.string.about_thanks_title));
        map4.put("tvBlue", null);
        map4.put("btnGreen", null);
        // Names come from one resource string, with each name underlined separately.
        String thanks = res.getString(R.string.about_thanks_name);
        // Splits on single spaces, so doubled spaces give empty underlined entries. "A B" becomes
        // "<u>A</u>&nbsp;&nbsp;<u>B</u>".
        String[] auther = thanks.split(" ");
        StringBuffer spn = new StringBuffer();
        for (int i = 0; i < auther.length; i++) {
            String name = auther[i];
            if(i != 0) {
                spn.append("&nbsp;&nbsp;");
            }
            spn.append("<u>").append(name).append("</u>");
        }
        // Html.fromHtml turns the underline tags and non-breaking spaces into a styled
        // CharSequence that tvDesc can show directly.
        map4.put("tvDesc", (CharSequence) Html.fromHtml(spn.toString()));
        listData.add(map4);
    }

    /**
     * Same four rows as getLocalList, but the email and group number come from the response; a
     * null response adds no rows.
     */
    public void getRemoteList(final AboutResponse5 aboutResp) {
        if(aboutResp != null){
            Map<String, CharSequence> map2 = new HashMap<String, CharSequence>();
            map2.put("tvBlack", res.getString(R.string.about_website));
            map2.put("tvBlue", "store.example");
            map2.put("btnGreen", null);
            map2.put("web_url", "http://store.example");
            listData.add(map2);
            
            Map<String, CharSequence> map3 = new HashMap<String, CharSequence>();
            map3.put("tvBlack", res.getString(R.string.about_email));
            map3.put("tvBlue", aboutResp.getEmail());
            map3.put("btnGreen", null);
            map3.put("mail_to", "mailto:"+aboutResp.getEmail());
            listData.add(map3);

            Map<String, CharSequence> map5 = new HashMap<String, CharSequence>();
            map5.put("tvBlack", res.getString(R.string.about_QQ_group) + aboutResp.getFansQqGroup());
            map5.put("tvBlue", null);
            map5.put("btnGreen", null);
            listData.add(map5);
            
            Map<String, CharSequence> map4 = new HashMap<String, CharSequence>();
            map4.put("tvBlack", res.getString(R.string.about_thanks_title));
            map4.put("tvBlue", null);
            map4.put("btnGreen", null);
            String thanks = res.getString(R.string.about_thanks_name);
            // Split and underlined the same way as in getLocalList.
            String[] auther = thanks.split(" ");
            StringBuffer spn = new StringBuffer();
            for (int i = 0; i < auther.length; i++) {
                String name = auther[i];
                if(i != 0) {
                    spn.append("&nbsp;&nbsp;");
                }
                spn.append("<u>").append(name).append("</u>");
            }
            map4.put("tvDesc", (CharSequence) Html.fromHtml(spn.toString()));
            listData.add(map4);
        }
        
        
    }

    // 适配器
    class MyBaseAdapter extends BaseAdapter {
        /**
         * The same list object as listData, so reads here see rows added by the background task.
         */
        private List<Map<String, CharSequence>> mList;

        public MyBaseAdapter(List<Map<String, CharSequence>> myList) {
            this.mList = myList;
        }

        public void addItem(Map<String, CharSequence> map) {
            mList.add(map);
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * Row ids are just positions; the rows have no stable key.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given, so each branch below has to set visibility explicitly, or
         * a recycled row could keep a state from another row.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.aboutme_item, null);
            }
            TextView tvBlack = (TextView) convertView.findViewById(R.id.tvBlack);
            TextView tvBlue = (TextView) convertView.findViewById(R.id.tvBlue);
            Button btnGreen = (Button) convertView.findViewById(R.id.btnGreen);

            TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            Map<String, CharSequence> map = mList.get(position);
            // A null or empty row map hides the black, blue and green views.
            if (map != null && !map.isEmpty()) {
                CharSequence black = map.get("tvBlack");
                if (TextUtils.isEmpty(black)) {
                    tvBlack.setVisibility(View.GONE);
                } else {
                    tvBlack.setVisibility(View.VISIBLE);
                    tvBlack.setText(black);
                    
                    // Compares references, not text: it matches only the row built by
                    // getPackageInfo, whose value is the very object in versionCodeInfo.
                    if(black == versionCodeInfo)
                        tvBlack.setOnClickListener(logNetworkTrafficOptionOpenListener);
                        
                    Map<String, CharSequence> map4 = mList.get(position);
                    CharSequence weibo_url = map4.get("weibo_url");
                    // A weibo_url entry makes the green button open that URI in a new task.
                    if (!TextUtils.isEmpty(weibo_url)) {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri content_url = Uri.parse(weibo_url.toString());
                        intent.setData(content_url);
                        btnGreen.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mContext.startActivity(intent);
                            }
                        });
                    }
                    CharSequence mail_to = map4.get("mail_to");
                    if (!TextUtils.isEmpty(mail_to)) {
                        final Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_VIEW);
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri content_url = Uri.parse(mail_to.toString());
                        sendIntent.setData(content_url);
                        // MATCH_DEFAULT_ONLY limits the lookup to activities that accept the
                        // default category, which is what startActivity needs for an implicit
                        // intent.
                        ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        if (resolveInfo != null) {
                            // 有可处理的应用时才响应点击，否则点击不触发事件
                            tvBlue.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
                            tvBlue.setLinksClickable(false);
                            tvBlue.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mContext.startActivity(sendIntent);
                                }
                            });
                        }
                    }
                    CharSequence webUrl = map4.get("web_url");
                    if (!TextUtils.isEmpty(webUrl)) {
                        // As with email, this mask takes effect on the setText below, and
                        // clickable links let the URL open directly.
                        tvBlue.setAutoLinkMask(Linkify.WEB_URLS);
                        tvBlue.setLinksClickable(true);
                    }
                }

                CharSequence blue = map.get("tvBlue");
                if (TextUtils.isEmpty(blue)) {
                    tvBlue.setVisibility(View.GONE);
                } else {
                    tvBlue.setVisibility(View.VISIBLE);
                    tvBlue.setText(blue);
                }
                CharSequence green = map.get("btnGreen");
                // Every row built here puts null, so the green button stays hidden unless a row
                // supplies text.
                if (TextUtils.isEmpty(green)) {
                    btnGreen.setVisibility(View.GONE);
                } else {
                    btnGreen.setText(green);
                    btnGreen.setVisibility(View.VISIBLE);
                }
                // The stuff view shows on rows without a description. On a description row it is
                // hidden only for the last row: with six rows, the thanks row at position 5 equals
                // size - 1, so it is hidden there.
                View stuff = convertView.findViewById(R.id.stuff);
                CharSequence desc = map.get("tvDesc");
                if (TextUtils.isEmpty(desc)) {
                    tvDesc.setVisibility(View.GONE);
                    stuff.setVisibility(View.VISIBLE);
                } else {
                    tvDesc.setText(desc);
                    if(position == mList.size()-1)
                    stuff.setVisibility(View.GONE);
                }
            } else {
                tvBlack.setVisibility(View.GONE);
                tvBlue.setVisibility(View.GONE);
                btnGreen.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Loads the about data off the main thread and appends rows to listData; the Boolean result
     * reports success but is not read.
     */
    protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                CategoryDataProvidor5 provider = new CategoryDataProvidor5();
                // If this throws, or returns null so that getIsSuccess throws, the catch returns
                // false and only the version and build rows remain.
                AboutResponse5 aboutResp = provider.getAboutRequest5(mContext);
                if (aboutResp.getIsSuccess()) {
                    getRemoteList(aboutResp);
                } else {
                    getLocalList();
                }

            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // listData is set when the field is declared and never reassigned, so the adapter is
            // set whenever the view still exists, whatever the result.
            if (listData != null && getView() != null) {
                updateAdapter();
            }
        }
    }
}
