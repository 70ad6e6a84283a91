/*
 * Shows a help screen: it sets the subclass's layout, lets the subclass build the header, then
 * fills a ListView with eleven title and detail pairs from string resources under a fixed header
 * row. onResume and onPause report the page to Tracer under the name Help with a fixed referer.
 * Unlike BaseFragmentActivity, it has no store-enabled check and sends no prevReferer.
 */
package com.lenovo.leos.appstore.activities.base;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseHelpActivity extends Activity {

    /**
     * Layout id for setContentView. The layout must contain a ListView with id listview, which
     * loadContent looks up.
     */
    protected abstract int getResource();

    /**
     * Runs after setContentView and before loadContent, so it can find views in the layout.
     */
    protected abstract void createHead();

    protected void loadContent() {
        //设置帮助内容
        ListView listView = (ListView) findViewById(R.id.listview);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View header = mInflater.inflate(R.layout.help_toptitle, null);
        // The header is added before setAdapter, an order ListView required before Android 4.4.
        listView.addHeaderView(header);
        // Each map's title and detail values fill the R.id.title and R.id.detail views of
        // help_item. The anonymous subclass overrides nothing.
        SimpleAdapter mAdapter = new SimpleAdapter(BaseHelpActivity.this, getList(), R.layout.help_item, new String[]{"title", "detail"}, new int[]{R.id.title, R.id.detail}) {

        };
        listView.setAdapter(mAdapter);
    }

    /**
     * Builds a new list on every call, in display order. Subclasses can override it to change the
     * entries.
     */
    protected List<Map<String, String>> getList() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> item = new HashMap<String, String>();
        item.put("title", getString(R.string.help_how_to_download_title));
        item.put("detail", getString(R.string.help_how_to_download_text));
        list.add(item);

        item = new HashMap<String, String>();
        item.put("title", getString(R.string.help_how_to_download_wlan_title));
        item.put("detail", getString(R.string.help_how_to_download_wlan_text));
        list.add(item);

        item = new HashMap<String, String>();
        item.put("title", getString(R.string.help_how_to_manage_localapp__title));
        item.put("detail", getString(R.string.help_how_to_manage_localapp__text));
        list.add(item);

        item = new HashMap<String, String>();
        item.put("title", getString(R.string.help_how_to_back_title));
        item.put("detail", getString(R.string.help_how_to_back_text));
        list.add(item);

        item = new HashMap<String, String>();
        item.put("title", getString(R.string.help_how_to_register_lenovo_account_title));
        item.put("detail", getString(R.string.help_how_to_register_lenovo_account_text));
        list.add(item);

        item = new HashMap<String, String>();
        item.put("title", getString(R.string.help_why_download_fail_title));
        item.put("detail", getString(R.string.help_why_download_fail_text));
        list.add(item);

        item = new HashMap<String, String>();
        item.put("title", getString(R.string.help_why_app_fail_title));
        item.put("detail", getString(R.string.help_why_app_fail_text));
        list.add(item);

        item = new HashMap<String, String>();
        item.put("title", getString(R.string.help_why_app_logout_fast_title));
        item.put("detail", getString(R.string.help_why_app_logout_fast_text));
        list.add(item);

        item = new HashMap<String, String>();
        item.put("title", getString(R.string.help_the_use_of_lenovo_account_title));
        item.put("detail", getString(R.string.help_the_use_of_lenovo_account_text));
        list.add(item);

        item = new HashMap<String, String>();
        item.put("title", getString(R.string.help_can_not_find_logo_title));
        item.put("detail", getString(R.string.help_can_not_find_logo_text));
        list.add(item);

        item = new HashMap<String, String>();
        item.put("title", getString(R.string.help_game_not_run_title));
        item.put("detail", getString(R.string.help_game_not_run_text));
        list.add(item);
        return list;

    }

    protected String getReferer() {
        return "magicplus://ptn/other.do?param=help";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResource());
        createHead();
        loadContent();
    }

    @Override
    protected void onPause() {
        // Tracer is told before super runs, here and in onResume.
        Tracer.pausePage(getCurPageName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Sets brightness and publishes the fixed referer and page name to LeApp before the resume
        // event is sent.
        LeAppStoreUtil.setBrightness(this);
        LeApp.setReferer(getReferer());
        LeApp.setCurrPageName(getCurPageName());
        ContentValues extra = new ContentValues();
        extra.put("referer", this.getReferer());
        Tracer.resumePage(getCurPageName(), extra);
        super.onResume();
    }

    protected String getCurPageName() {
        return "Help";
    }
}
