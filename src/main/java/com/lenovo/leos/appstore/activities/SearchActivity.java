/*
 * Runs the app-store search screen: a keyword comes from typing, the hint drop-down, the hot-tag
 * grid, a voice recognizer result or the launching intent's URI, and beginSearch starts a
 * LoadContentTask that calls searchApp off the UI thread and then routes to updateUiAfterLoad.
 * That method swaps between the tag grid, the waiting page, the empty background, the retry page
 * and the result list. Paging state (startIndex, pageSize, isFinished, isLoad, isCanLoadMore) is
 * shared between searchApp, the scroll listener and updateHandler, so scrolling to the bottom
 * fetches one further page at a time. onCreate must find every view before createListener and
 * setListener attach handlers to them and create the loading footer.
 */
package com.lenovo.leos.appstore.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.activities.view.LeSearchTagGridView;
import com.lenovo.leos.appstore.adapter.SearchAdapter;
import com.lenovo.leos.appstore.adapter.SearchApplicationSingleListViewAdapter;
import com.lenovo.leos.appstore.adapter.ShowItemApplication;
import com.lenovo.leos.appstore.common.activities.view.DownloadDialog3GView;
import com.lenovo.leos.appstore.common.mode.HotLabel;
import com.lenovo.leos.appstore.datacenter.db.entity.KeyWord5;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.AppListDataResult;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NullViewUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import org.apache.http.HttpStatus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Application 搜索结果界面
 */
public class SearchActivity extends BaseFragmentActivity implements OnTouchListener {
    /** LOG Tag */
    private static final String TAG = "SearchActivity";
    
    /**
     * Built in a field initializer, so it binds to the looper of the thread constructing the
     * activity, the main thread. REMOVE_FOOTER clears isLoad so the scroll listener may request
     * the next page, and drops the footer only once the server reported the last page. RESULT_NULL
     * switches to the empty background.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case REMOVE_FOOTER:
                try {
                    isLoad = false;
                    if (isFinished) {
                        searchList.removeFooterView(loadingView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Sent when a first-page search returned HTTP 200 with an empty list.
            case RESULT_NULL:
                try {
                    searchList.removeFooterView(loadingView);
                    searchList.setVisibility(View.GONE);
                    waitingPage.setVisibility(View.GONE);
                    viewBg.setVisibility(View.VISIBLE);
                    // On an empty first search resultAdapter is still null; the exception is
                    // caught after the visibility changes above have already taken effect.
                    resultAdapter.clearData();
                    resultAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        };
    };
    
    AutoCompleteTextView searchEdit;
    LeSearchTagGridView gridView;
    
    /** 异常点击刷新页面 */
    View errorRefresh;
    TextView searchCancel;
    private TextView searchResultNum;

    /** 结果列表 */
    ListView searchList;
    
    View headerView;
    
    /** 加载中提示页面 */
    View waitingPage;
    TextView loadingView;

    /** 重试搜索按钮 */
    Button refreshButton;
    
    /** 搜索ImageView图标 */
    private ImageButton audioSearch,searchButton;
    /** 语音插件包名 */
    private static final String GOOGLE_VOICE_PLUGIN = "com.google.android.voicesearch";
    private static final String LE_VOICE_PLUGIN = "com.lenovo.lasf_lite";
    private static final String RECOGNIZE_SPEECH_LEAPP = "com.lenovo.lasf.action.RECOGNIZE_SPEECH_APP";
    private static final String SEARCH_APP_RESULTS = "com.lenovo.leos.appstore.ui.SearchAppResults";
    /**
     * 搜索来源
     */
    private static final String FROM_TEXT = "text";
    private static final String FROM_AUDIO = "sound";

    /**
     * First page of the latest successful "search" request; assigned only on an HTTP 200 answer,
     * so it keeps its old value after a failure.
     */
    List<Application> appResult;
    /** 语音输入ResultCode */
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 12345;
    /** 高亮颜色 */
    public static final int highColor = 0xffe86200;
    /**
     * Page returned by the latest successful "more" request, appended by updateUiAfterLoad when
     * success is true.
     */
    private List<Application> apps;

    /**
     * Recreated for every search that returns rows, so results from earlier searches are dropped.
     */
    SearchApplicationSingleListViewAdapter resultAdapter;// result view列表页面Adapter
    Context mContext;
    /** 数据是否加载 */
    boolean isLoad = false; 
    /**
     * Server flag meaning no further pages; stops onScroll from paging and lets the footer be
     * removed.
     */
    boolean isFinished = false;
    
    /** 加载更多数据是否成功 */
    private boolean success;

    // 获得输入法管理对象
    InputMethodManager imm;

    /** 搜索来源：文字或语音 */
    String mFrom = "";
    
    /**
     * Kept equal to the trimmed input text by the TextWatcher, and also set by doIntent and
     * beginSearch.
     */
    String currSearchInput = "";
    /**
     * One-based offset of the next page to request. A new search resets it to 1 and each non-empty
     * page adds pageSize, so after two full pages of 10 it is 21.
     */
    private int startIndex = 1;
    private final int pageSize = 10; 
    private int searchAllCount = 0;

    /**
     * Message codes handled by updateHandler.
     */
    private final static int REMOVE_FOOTER = 1027;
    private final static int RESULT_NULL = 1026;
    /**
     * Commands passed to LoadContentTask; the same string comes back as the status routed in
     * onPostExecute and updateUiAfterLoad.
     */
    private final String CMD_LOAD_DATA_SEARCH = "search";
    private final String CMD_LOAD_DATA_MORE = "more";
    private final String CMD_LOAD_IMAGE = "loadimage";
    /**
     * Sent to the server, the adapter and the referer; doIntent replaces it from a "mode" or
     * "inputmode" URI parameter.
     */
    String inputMode = "input";

    private ScrollRefreshListener scrollRefreshListener;

    private OnClickListener buttonListener;
    
    private OnClickListener cancelListener;
    
    private OnItemClickListener listItemClickListener;
    
    private OnEditorActionListener editTextKeyListener;
    
    private SearchAdapter hintAdapter;
    /**
     * Written from the UI thread and read in onScroll; true only after a first page has been
     * shown, and reset by any text edit.
     */
    private volatile boolean isCanLoadMore = false;
    
    /**
     * Replaced by doIntent and by every searchApp call, and returned by getReferer.
     */
    String referer = "magicplus://ptn/appsearch.do";
    /**
     * True when the activity was opened with a keyword, which makes back leave the screen instead
     * of returning to the grid.
     */
    boolean anySearchKeyWorldInputInit = false;


    /**
     * Network call, so it is only made from LoadHotTagTask's background step.
     */
    private List<HotLabel> getHotTagFromServer(){
        return new CategoryDataProvidor5().queryHotKeyword5(this, "1", 0,100).getItemList();
    }

    private List<KeyWord5> getKeyWordsFromServer(){
        return new CategoryDataProvidor5().getKeyWordList5(this).getmKeyWords();
    }
    
    /**
     * Builds the hint drop-down from the hint lists cached in AbstractLocalManager. onCreate calls
     * it directly when the cache is filled; otherwise LoadKeyWordsTask calls it after filling the
     * cache.
     */
    private void SearchAdapterInit(Context context) {
        SearchItemOnClickListener itemOnclickListener = new SearchItemOnClickListener();
        hintAdapter = new SearchAdapter(context, R.layout.search_dropdown_item, R.id.hint, AbstractLocalManager.getHintList(), AbstractLocalManager.getHintLowcaseList(), itemOnclickListener);
        searchEdit.setAdapter(hintAdapter);
    }

    /**
     * Starts a text search with the trimmed hint of the tapped row; grid clicks stay disabled
     * until updateUiAfterLoad enables them again.
     */
    class SearchItemOnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            Tracer.userAction("HintWordsClick", getCurPageName());
            gridView.setClickable(false);
            TextView hintTV = (TextView) v.findViewById(R.id.hint);
            if (hintTV != null && hintTV.getText() != null) {
                String searchKey = hintTV.getText().toString().trim();
                beginSearch(searchKey,FROM_TEXT);
            }
        }
    }
    
    /**
     * Fetches the keyword list in the background, caches it statically, then attaches the
     * drop-down adapter on the UI thread.
     */
    class LoadKeyWordsTask extends LeAsyncTask<String, Void, Boolean> {

        private Context context;
        
        public LoadKeyWordsTask(Context context){
            this.context = context;
        }
        
        @Override
        protected Boolean doInBackground(String... params) {
            // 加载数据
            try {
                List<String> hintList =  new ArrayList<String>();
                List<String> lowCaseHintList =  new ArrayList<String>();
                List<KeyWord5> keyWords = getKeyWordsFromServer();
                // An empty server list stores two empty lists. An exception skips both setters,
                // leaving the cache as it was.
                if(!keyWords.isEmpty()){
                    for(KeyWord5 keyWord : keyWords){
                        String key = keyWord.getK();
                        hintList.add(key);
                        lowCaseHintList.add(key.toLowerCase());
                    }
                }
                // Both lists are filled in the same loop, so index i of the lowercase list always
                // holds the lowercase form of hint i.
                AbstractLocalManager.setHintLowcaseList(lowCaseHintList);
                AbstractLocalManager.setHintList(hintList);
            } catch (Exception e) {
            }
            // Always true, even after a failure, so onPostExecute attaches the adapter in every
            // case.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            try {
                SearchAdapterInit(context);
            } catch (Exception e) {
            }
            super.onPostExecute(b);
        }
    }
    
    /**
     * Only started by onCreate when the static hot-label list is empty; it refills that list and
     * lets the grid rebuild its tags if the grid asks for it.
     */
    class LoadHotTagTask extends LeAsyncTask<String, Void, Boolean> {
        
        @Override
        protected Boolean doInBackground(String... params) {
            // 加载数据
            try {
                // On failure the static list keeps its previous contents.
                HotLabel.setHotLabelList(getHotTagFromServer());
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            try {
                if(gridView.isNeedReInit()){
                    LogHelper.d("edison", "reInit");
                    List<HotLabel> list = HotLabel.getHotLabelList();
                    gridView.changeHotTagText(list,true);
                }
            } catch (Exception e) {
            }
            super.onPostExecute(b);
        }
    }

    // 加载数据
    class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
        private String status = "";

        public LoadContentTask() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = false;
            try {
                // Assigned before the network check, so a request made while offline still reports
                // its command to onPostExecute.
                status = params[0];
                // With no network the result is false, which shows the retry page for a search.
                if (!Tool.isNetworkAvailable(mContext))
                    return ret;
                // The image command does no network work; returning true only defers loadIconImg
                // until after this background step.
                if (CMD_LOAD_IMAGE.equals(status)) {
                    ret = true;
                } else {
                    // 加载数据
                    ret = searchApp(status, currSearchInput);
                }
            } catch (Exception e) {
            }
            // Any exception leaves the result false, which is handled like a failed request.
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // A true result updates the UI. A failed "more" only posts REMOVE_FOOTER, which
                // clears isLoad so a later scroll retries the same startIndex. A failed search
                // shows the retry page. A failed image request does nothing.
                if (result) {
                    updateUiAfterLoad(status);
                } else if (CMD_LOAD_DATA_MORE.equals(status)) {
                    updateHandler.obtainMessage(REMOVE_FOOTER).sendToTarget();
                } else if (!CMD_LOAD_IMAGE.equals(status)) {
                    errorRefresh.setVisibility(View.VISIBLE);
                    searchEdit.setThreshold(1);
                    searchButton.setClickable(true);
                }
                // The retry button disables itself on click, so it is enabled again after every
                // outcome.
                refreshButton.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
            // Closes any hint drop-down that opened while the request was running.
            searchEdit.dismissDropDown();
        }
    }
    /**
     * 加载完成后更新界面并释放锁定资源
     * 
     * @param status
     */
    private void updateUiAfterLoad(String status) {
        LogHelper.d("edison" , "search status:"+status);
        if (!status.equalsIgnoreCase("ignore")) {
            if (CMD_LOAD_DATA_MORE.equals(status)) { // 加载更多数据
                // Posted rather than run directly, so isLoad is cleared only after this page has
                // been appended.
                updateHandler.obtainMessage(REMOVE_FOOTER).sendToTarget();
                
                // When success is false (non-200), nothing is appended and startIndex stays put,
                // so the next scroll asks for the same offset again.
                if (success && apps != null && resultAdapter != null) {
                    addResultNumHeader();
                    
                    if (resultAdapter != null) {
                        List<ShowItemApplication> showItems = ShowItemApplication.convertToShowApps(mContext, apps, true);
                        resultAdapter.addApps(apps, showItems);
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            } else if (CMD_LOAD_IMAGE.equals(status)) {
                loadIconImg();
            } else if (CMD_LOAD_DATA_SEARCH.equals(status)) {
                // Null here means the server returned no list. A text search only re-enables the
                // button and returns before the common tail below; a voice search shows a toast
                // and falls through to it.
                if (appResult == null) {
                    if (!mFrom.equals(FROM_AUDIO)){
                        searchButton.setClickable(true);
                        return;
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.audio_search_no_response),
                            Toast.LENGTH_SHORT).show();
                }  else if (!appResult.isEmpty()) {
                    // 搜索结果列表填充数据

                    resultAdapter = new SearchApplicationSingleListViewAdapter(this, 
                            appResult, currSearchInput, inputMode);
                    resultAdapter.setRefer(referer);

                    // 特殊应用结果头
                    if (1 == appResult.get(0).getExtend() 
                            && searchList.getHeaderViewsCount() == 0) {
                        View headView = new View(mContext);
                        int height = mContext.getResources().getDimensionPixelSize(
                                R.dimen.search_spec_header_height);
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.FILL_PARENT, height);
                        headView.setLayoutParams(params);
                        headView.setBackgroundColor(Color.parseColor("#eceaeb"));
                        searchList.addHeaderView(headView);
                    }

                    // Headers are added before setAdapter, which older ListView versions require.
                    searchList.setAdapter(resultAdapter);
                    addResultNumHeader();
                    
                    gridView.setVisibility(View.GONE);
                    searchList.setVisibility(View.VISIBLE);
                    waitingPage.setVisibility(View.GONE);
                    viewBg.setVisibility(View.GONE);
                    
                    // The footer was added once in setListener, so a result set that already fits
                    // in one page removes it right away.
                    if(isFinished) {
                        searchList.removeFooterView(loadingView);
                    }
                    // Enables scroll paging, then queues the image command so icons for the first
                    // rows load after the list is laid out.
                    isCanLoadMore = true;
                    new LoadContentTask().execute(CMD_LOAD_IMAGE);
                } else {
                    // HTTP 200 with no rows shows the empty background.
                    updateHandler.obtainMessage(RESULT_NULL).sendToTarget();
                }
            }
            // Common tail: re-enables the controls that checkSearch and the hint and tag clicks
            // disabled, and sets the drop-down threshold back to 1 after beginSearch raised it to
            // 20.
            searchButton.setClickable(true);
            gridView.setClickable(true);
            searchEdit.setThreshold(1);
            // The keyboard is hidden only when there are rows to look at.
            if(resultAdapter != null && resultAdapter.getCount() > 0){
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                searchEdit.clearFocus();
            }
        }
    }
    
    /**
     * Creates loadingView once per activity. It is the view that updateHandler and
     * updateUiAfterLoad remove later.
     */
    private void addListFooter() {
        loadingView = new TextView(mContext);
        loadingView.setClickable(false);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setText(R.string.loading);
        loadingView.setHeight(80);
        loadingView.setBackgroundResource(R.drawable.free_app_item_background);
        searchList.addFooterView(loadingView);
    }
    
    /**
     * Leaves only the loading page visible while a first-page search runs.
     */
    private void addWaitingPage() {
        gridView.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        waitingPage.setVisibility(View.VISIBLE);
        viewBg.setVisibility(View.GONE);
    }
    
    View viewBg;
    
    /**
     * A count of zero or less leaves the previous number on screen, but the header is still shown.
     */
    private void addResultNumHeader() {
        if (searchAllCount > 0) {
            searchResultNum.setText(String.valueOf(searchAllCount));
        }
       
        headerView.setVisibility(View.VISIBLE);
    }

    /**
     * Empty keys show a toast and restore grid clicks. Keys longer than 50 characters are cut, so
     * a 60-character key searches its first 50. The threshold of 20 keeps setText from popping the
     * hint list for short keys. setText also fires the TextWatcher, which stores the trimmed text
     * in currSearchInput, clears isCanLoadMore and resets the threshold to 1 when the old and new
     * lengths differ.
     */
    final void beginSearch(String key, String from) {
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(mContext, mContext.getString(R.string.search_null),Toast.LENGTH_SHORT).show();
            gridView.setClickable(true);
            return;
        } else if (key.length() > 50) {
            key = key.substring(0, 50);
        }
        
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        searchEdit.clearFocus();
        searchEdit.setThreshold(20);
        
        this.currSearchInput = key;
        searchEdit.setText(currSearchInput);
        this.mFrom = from;
        
        addWaitingPage();
        new LoadContentTask().execute(CMD_LOAD_DATA_SEARCH);
        // Puts the cursor after the text that setText just replaced.
        searchEdit.setSelection(currSearchInput.length());
        searchEdit.dismissDropDown();
    }
    
    /**
     * Whitespace-only input shows a toast. Input that Tool.isStringFilter flags is filtered and
     * trimmed first, and a toast is shown if nothing is left. The search button stays disabled
     * until updateUiAfterLoad enables it.
     */
    final void checkSearch() {
        if (currSearchInput.trim().equals("")) {
            Toast.makeText(mContext, mContext.getString(R.string.search_null), Toast.LENGTH_SHORT).show();
        } else {
            String tmp = currSearchInput;
            if (Tool.isStringFilter(currSearchInput)) {
                tmp = Tool.filterString(currSearchInput).trim();
            }

            if (tmp.length() == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.search_special), Toast.LENGTH_SHORT).show();
            } else {
                searchButton.setClickable(false);
                beginSearch(tmp, FROM_TEXT);
            }
        }
    }

    /**
     * 添加事件监听
     */
    private void createListener() {

        // 点击更新图标处理
        refreshButton.setOnClickListener(new OnClickListener() {
            // Retries with the current currSearchInput and keeps the button disabled until the
            // task's onPostExecute.
            public void onClick(View v) {
                errorRefresh.setVisibility(View.GONE);
                refreshButton.setEnabled(false);
                addWaitingPage();
                searchList.setVisibility(View.GONE);
                new LoadContentTask().execute(CMD_LOAD_DATA_SEARCH);
            }
        });

        // Prefers GOOGLE_VOICE_PLUGIN, then LE_VOICE_PLUGIN, and otherwise offers to download a
        // plugin. The two launch paths use request codes base+2 and base+1, which onActivityResult
        // tells apart by subtracting VOICE_RECOGNITION_REQUEST_CODE.
        audioSearch.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isAppInstalled(GOOGLE_VOICE_PLUGIN)){
                    SearchRecognizerIntent("search.text");
                }else {
                    if(isAppInstalled(LE_VOICE_PLUGIN)){
                        SearchRecognizerIntent(RECOGNIZE_SPEECH_LEAPP);
                    }else {
                        // Final so the dialog's positive-button listener can pass it to
                        // downloadVoicePlugin; the negative button only closes the dialog.
                        final DownloadInfo info = Tool.getDownloadInfo(mContext,"3020000000", R.drawable.voice_image, "3020000000");

                        Dialog voiceDialog = new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getString(R.string.voice_plugin_name)).setIcon(R.drawable.app_icon)
                        .setMessage(mContext.getString(R.string.voice_plugin_msg))
                        .setPositiveButton(R.string.voice_plugin_ok,new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadVoicePlugin(info);
                            }

                        }).setNegativeButton(R.string.voice_plugin_cancel,new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                        voiceDialog.show();
                    }
                }
            }

            /**
             * 开启语音服务识别 -- Intent方式
             * 
             * @param action
             */
            private void SearchRecognizerIntent(String action) {
                Intent intent = null;
                if ("search.text".equalsIgnoreCase(action)) {
                    intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                    intent.putExtra("calling_package", mContext.getPackageName());
                    String recognitionProviderClass = "com.google.android.voicesearch.tts.EspeakTtsService";
                    intent.putExtra("android.speech.extra.RECOGNITION_PROVIDER_CLASS", recognitionProviderClass);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
                    startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE + 2);
                } else {
                    intent = new Intent(action);
                    intent.putExtra("loadonly", true);
                    PackageInfo pi;
                    try {
                        // The installed plugin's version code and name are sent as extras. If the
                        // lookup fails, a toast is shown and onBackPressed runs instead of the
                        // launch.
                        pi = getPackageManager().getPackageInfo(LE_VOICE_PLUGIN, 0);
                        if (pi != null) {
                            intent.putExtra("packagevcode", String.valueOf(pi.versionCode));
                            intent.putExtra("packagever", pi.versionName);
                        } else {
                            Toast.makeText(mContext, R.string.no_find_app, Toast.LENGTH_SHORT).show();
                            onBackPressed();
                            return;
                        }
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.cannot_open, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                        return;
                    }
                    startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE + 1);
                }
            }

            /**
             * 检测应用是否已安装
             * 
             * @param id
             *            包名
             * @return true 已安装
             */
            private boolean isAppInstalled(String id) {
                Intent intent = new Intent();

                intent.setPackage(id);
                if (mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
                    return false;
                }
                return true;
            }
        });

        buttonListener = new OnClickListener() {
            public void onClick(View v) {
                checkSearch();
            }
        };

        cancelListener = new OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher, which brings back the grid and the
                // voice button.
                searchEdit.setText("");
            }
        };

        listItemClickListener = new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row clicks here only hide the keyboard.
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        };

        // 输入框按回车时执行搜索
        editTextKeyListener = new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only the IME search action; other actions fall through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    checkSearch();
                    return true;
                }
                return false;
            }
        };

        scrollRefreshListener = new ScrollRefreshListener();

        // Attaches the listener fields built above, so it must come after them.
        setListener();
    }
    
    /**
     * Online, a download large enough to need the 3G check is queued at once on Wi-Fi with the
     * default status, and otherwise the 3G dialog is shown. Online with no check needed, it is
     * queued with the download-now status. Offline, it is queued with the default status.
     */
    final void downloadVoicePlugin(DownloadInfo info) {
        if(Tool.isNetworkAvailable(this)) {
            if (DownloadUtil.isNeedShow3GDialog(info.getTotalBytes())){
                if (Tool.isWifi(mContext)) {
                    // wifi状态，直接下载
                    info.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
                    DownloadHelpers.addDownload(mContext, info, true);
                } else {
                    // 3G状态，提示用户下载
                    DownloadUtil.showDownOn3GDialog(mContext, info, getCurPageName());
                }
            } else {
                info.setWifistatus(DownloadHelpers.WIFI_STATUS_DOWNLOAD_NOW);
                DownloadHelpers.addDownload(mContext, info, true);
            }
        }else {
            info.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
            DownloadHelpers.addDownload(mContext, info, true);
        }
    }
    
    /**
     * Reads the keyword, input mode and referer from the intent URI. Without a URI the referer is
     * built from the isShortCut extra of getIntent(), which defaults to 0. currSearchInput is only
     * overwritten when a keyword is found, so otherwise the previous value stays.
     */
    private void doIntent(Intent intent) {
        Uri uri  = intent.getData();
        if (uri != null && uri.toString().length() > 0) {
            referer = uri.toString();
            // An opaque URI such as "market:foo" has no query, so its scheme-specific part ("foo")
            // is taken as the keyword.
            if (!uri.isHierarchical()) {
                currSearchInput = uri.getSchemeSpecificPart();
            } else {
                String scheme = uri.getScheme();
                // Tries "keywords" first, then "keyname"; the mode is read from "mode" first, then
                // "inputmode".
                if (scheme.equals("magicplus") || scheme.equals("magicplusall")) {
                    String keyword = uri.getQueryParameter("keywords");
                    if (TextUtils.isEmpty(keyword)) {
                        keyword = uri.getQueryParameter("keyname");
                    }
                    if (!TextUtils.isEmpty(keyword)) {
                        currSearchInput = keyword;
                    }
                    String mode = uri.getQueryParameter("mode");
                    if (TextUtils.isEmpty(mode)) {
                        mode = uri.getQueryParameter("inputmode");
                    }
                    if (!TextUtils.isEmpty(mode)) {
                        inputMode = mode;
                    }
                } else if (scheme.equals("market") || scheme.equals("lestore") || scheme.equals("http")) {
                    String keyword = uri.getQueryParameter("q");
                    if (TextUtils.isEmpty(keyword)) {
                        keyword = uri.getQueryParameter("query");
                    }
                    if (!TextUtils.isEmpty(keyword)) {
                        String packageName = "";
                        // A package prefix turns the query into a detail-page jump. For example,
                        // q=pn:com.example.app opens the appinfo URI for com.example.app and
                        // finishes this activity without searching.
                        if (keyword.startsWith("pn:")) {
                            packageName = keyword.substring("pn:".length());
                        } else if (keyword.startsWith("pname:")) {
                            packageName = keyword.substring("pname:".length());
                        } else if (keyword.startsWith("packagename:")) {
                            packageName = keyword.substring("packagename:".length());
                        }
                        if (!TextUtils.isEmpty(packageName)) {
                            Intent appinfo = new Intent("android.intent.action.VIEW");
                            appinfo.setData(Uri.parse("magicplus://ptn/appinfo.do?packagename=" + packageName + "&versioncode=0"));
                            startActivity(appinfo);
                            finish();
                            return;
                        } else {
                            currSearchInput = keyword;
                        }
                    }
                }
            }
        } else {
            int isShortCut = getIntent().getIntExtra("isShortCut", 0);
            referer = "magicplus://ptn/appsearch.do?isShortCut=" + isShortCut;
        }
    }
    
    /**
     * Runs on LoadContentTask's background thread. The referer is rebuilt from the URL-encoded
     * currSearchInput and inputMode before each request. A "search" resets paging and returns true
     * only on HTTP 200. A "more" always returns true and reports its outcome through success
     * instead. Any other action returns false.
     */
    private boolean searchApp(String action, String searchInput){
        referer = "magicplus://ptn/appsearch.do?keywords=" + URLEncoder.encode(currSearchInput != null ? currSearchInput : "") + "&inputMode=" + inputMode;
        LeApp.setReferer(referer);
        boolean ret = false;
        AppDataProvidor providor = new AppDataProvidor();
        if(action.equalsIgnoreCase(CMD_LOAD_DATA_SEARCH)){
            startIndex = 1;
            AppListDataResult result = providor.searchApp(this, startIndex, pageSize, searchInput, null, inputMode);
            if (result.getCode() == HttpStatus.SC_OK) {
                appResult = result.getDataList();
                searchAllCount = result.getAllCount();
                isFinished = result.isFinished();
                if(appResult.size() > 0) {
                    startIndex += pageSize;
                }
                ret = true;
            } else {
                searchButton.setClickable(true);
            }
            
            // The search is traced whether or not the request succeeded.
            ContentValues values = new ContentValues();
            values.put("referer", referer + ";" + LeApp.getSavedReferer() );
            Tracer.userAction("Search", values);
            
        } else if(action.equalsIgnoreCase(CMD_LOAD_DATA_MORE)){
            success = false;
            AppListDataResult result = providor.searchApp(this, startIndex, pageSize,searchInput, null, inputMode);
            if (result.getCode() == HttpStatus.SC_OK) {
                apps = result.getDataList();
                isFinished = result.isFinished();
                if (apps.size() > 0) {
                    startIndex += pageSize;
                }
                success = true;
            } else {
                searchButton.setClickable(true);
            }
            
            ContentValues values = new ContentValues();
            // Integer division, so with startIndex 21 after two pages the traced page is 2.
            values.put("page", startIndex/pageSize);
            values.put("referer", referer + ";" + LeApp.getSavedReferer() );
            Tracer.userAction("LoadMore", getCurPageName(), values);
            ret = true;
        }
        
        return ret;
    }

    /**
     * 显示searchbar和searchbutton的监听 
     */
    private void setListener() {

        searchButton.setOnClickListener(buttonListener);

        searchCancel.setOnClickListener(cancelListener);

        searchList.setOnItemClickListener(listItemClickListener);
        
        addListFooter();

        searchList.setOnScrollListener(scrollRefreshListener);

        searchEdit.setOnEditorActionListener(editTextKeyListener);
        
        // When the grid gets shorter, for example as the keyboard opens, showGridView fills in the
        // hot tags if they are not set yet; growth is only logged.
        gridView.setOnResizeListener(new LeSearchTagGridView.OnResizeListener(){

            @Override
            public void OnResize(int oldw, int oldh, int w, int h) {
                if(h < oldh){
                    showGridView();
                }else {
                    LogHelper.d("edison", "change:"+oldw + ":"+oldh +":"+ w +":"+ h);
                }
            }
        });
    }

    // 头尾滚动监听器
    class ScrollRefreshListener implements OnScrollListener{

        private int endVisible = 10;

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) { //滚动状态停止
                loadIconImg();
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, 
                int visibleItemCount, int totalItemCount) {
           
            // Does nothing while a page is loading or before a first page has been shown.
            if ( isLoad || !isCanLoadMore) {
                return;
            }
            endVisible = firstVisibleItem + visibleItemCount;
            if(endVisible > totalItemCount){
                endVisible = totalItemCount;
            }
			
            // totalItemCount includes header and footer views. With first=5, visible=6 and
            // total=11, endVisible is 11, so a page is requested unless isFinished is set.
            if (endVisible >= totalItemCount && !isFinished) {
                isLoad = true;
            }
			
            // isLoad can only be true here if it was just set, because of the early return above,
            // so each trigger starts exactly one task until REMOVE_FOOTER clears the flag.
            if (isLoad) {
                new LoadContentTask().execute(CMD_LOAD_DATA_MORE);
            }
            // At the top of the list the icons are loaded now, without waiting for the scroll to
            // stop.
            if (firstVisibleItem == 0) {//listview滚动到第一项时仍没有加载图标
                loadIconImg();
            } 
        }
    }

	/**
	 * 下载listview中显示图标
	 */
    private void loadIconImg() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                int endVisible = scrollRefreshListener.endVisible;
                int firstVisible = searchList.getFirstVisiblePosition();
                int lastVisible = searchList.getLastVisiblePosition();

                if(firstVisible < 0 || lastVisible < -0){
                    return;
                }
                View child = searchList.getChildAt(0);
                // Nothing is laid out yet, so there is nothing to load.
                if (child == null){
                    return;
                }

                int displayedCount = lastVisible - firstVisible + 1;
                if (displayedCount > 10 ) {
                    displayedCount = 10;
                }
                
                // An endVisible of exactly 10, including its starting value, means the first page,
                // so loading starts from 0.
                if (endVisible == 10) {
                    firstVisible = 0;
                } else {
                    firstVisible = endVisible - displayedCount;
                    if (firstVisible < 0) {
                        firstVisible = 0;
                    }
                }

                if (resultAdapter != null) {
                    resultAdapter.pageImageLoad(firstVisible, firstVisible + displayedCount);
                }
            }
        });
    }

    @Override
    protected void destroyActivityImpl() {
    }

    @Override
    protected void createActivityImpl() {
    }
    
    /**
     * Returns early when there are no hot labels or the grid is already filled. Otherwise it reads
     * the grid's height when the runnable runs, 200 ms later, on the main handler.
     */
    final void showGridView() {
        if (HotLabel.getHotLabelList() == null || gridView.isInitedData()) {
            return;
        }
        
        // 延迟初始化热词标签
        LeApp.getMainHandler().postDelayed(new Runnable() {
            public void run() {
                gridView.initHotTag(HotLabel.getHotLabelList(), gridView.getHeight());
            }
        }, 200);
    }

    /**
     * From the grid, or when opened with a keyword, back leaves the screen, first starting Main if
     * online and this is the last activity. From results, it returns to the grid but keeps the
     * typed text.
     */
    public void onBackPressed() {
        // 标签页面或由外部带关键字进入时，直接退出当前页面
        if (gridView.getVisibility() == View.VISIBLE || anySearchKeyWorldInputInit) {
            if (Tool.isNetworkAvailable(SearchActivity.this) 
            		&& (this.isTaskRoot() || LeApp.getActivityNum() <= 1)) {
            	Intent main = new Intent(this, Main.class);
        		startActivity(main);
            	
            }
            super.onBackPressed(); // 结束当前activity
        } else {// 搜索结果页面，返回主要页面
            isLoad = false;

			searchList.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            waitingPage.setVisibility(View.GONE);
            viewBg.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes any open 3G download dialog before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        mContext = null;
        DownloadDialog3GView.dismissCurrentDialog();
        super.onDestroy();
    }

    /**
     * Routes the back key through the custom onBackPressed and consumes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses the new intent and searches its keyword; anySearchKeyWorldInputInit keeps the value
     * computed in onCreate.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        doIntent(newIntent);
        checkStartSearch();
    }

    @Override
    protected String getCurPageName() {
        return "Search";
    }

    @Override
    protected String getReferer() {
        return referer;
    }

    public String getSearchKey() {
        return currSearchInput;
    }

    /**
     * doIntent runs before the views are found, so anySearchKeyWorldInputInit reflects the launch
     * keyword. The TextWatcher is added before checkStartSearch, so the search's setText already
     * goes through it. Hints and hot labels are reused from their static caches when those are
     * filled, and loaded otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_search);

        mContext = this;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        doIntent(getIntent());
        
        anySearchKeyWorldInputInit = !TextUtils.isEmpty(currSearchInput);
        
        gridView = (LeSearchTagGridView)findViewById(R.id.grid_view);
        gridView.setCurPageName(getCurPageName());
        
        errorRefresh = findViewById(R.id.refresh_page);
        refreshButton = (Button) errorRefresh.findViewById(R.id.guess);

        searchList = (ListView)findViewById(R.id.search_list);
        searchList.setDivider(null);
        
        waitingPage = findViewById(R.id.page_loading);
        
        searchEdit = (AutoCompleteTextView)findViewById(R.id.search_input);
        searchCancel = (TextView)findViewById(R.id.search_cancel);
        searchButton = (ImageButton)findViewById(R.id.search);
        audioSearch = (ImageButton)findViewById(R.id.audio_search);
        headerView = findViewById(R.id.search_result_num);
        searchResultNum = (TextView)findViewById(R.id.searchNum);
        
        // The empty-result view is appended to the root layout and hidden until RESULT_NULL shows
        // it.
        viewBg = NullViewUtil.getView(this, LeApp.Constant.NullViewCode.SEARCH_ACTIVITY);
        LinearLayout parent = (LinearLayout)findViewById(R.id.search_linearLayout);
        parent.addView(viewBg, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT) );
        viewBg.setVisibility(View.GONE);

        createListener();

        // before != count filters out edits that keep the length, such as replacing "abc" with
        // "xyz" in one step. Any other edit stops paging, and an empty field restores the grid and
        // the voice button and clears the list rows.
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (before != count) {
                    searchButton.setVisibility(View.VISIBLE);
                    audioSearch.setVisibility(View.GONE);
                    
                    currSearchInput = searchEdit.getText().toString();
                    currSearchInput = currSearchInput.trim();

                    searchEdit.setThreshold(1);
                    isCanLoadMore = false;
                    if (currSearchInput.length() == 0) {
                        searchButton.setVisibility(View.GONE);
                        audioSearch.setVisibility(View.VISIBLE);

                        searchList.setVisibility(View.GONE);
                        headerView.setVisibility(View.GONE);
                        viewBg.setVisibility(View.GONE);
                        if(resultAdapter!=null){
                            resultAdapter.getApps().clear();
                            resultAdapter.notifyDataSetChanged();
                        }
                        gridView.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        checkStartSearch();
        if(AbstractLocalManager.getHintList().isEmpty()){
            new LoadKeyWordsTask(mContext).execute("");
        }else {
            SearchAdapterInit(mContext);
        }
        if(HotLabel.getHotLabelList().isEmpty()){
            new LoadHotTagTask().execute("");
        }
    }



    /**
     * With a keyword it searches at once. Otherwise, after one second on LeHandler, it shows and
     * fills the grid, focuses the input and asks for the keyboard, unless the grid is already
     * visible.
     */
    private void checkStartSearch() {
        if(!TextUtils.isEmpty(currSearchInput)) {
            searchButton.setClickable(false);
            beginSearch(currSearchInput, FROM_TEXT);
        }else {
            LeHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(gridView.getVisibility() != View.VISIBLE) {
                        showGridView();
                        gridView.setVisibility(View.VISIBLE);
                        searchEdit.requestFocus();
                        imm.showSoftInputFromInputMethod(searchEdit.getWindowToken(), InputMethodManager.RESULT_SHOWN);
                    }
                }
            },1000);
        }
    }

    /**
     * The request code minus VOICE_RECOGNITION_REQUEST_CODE picks how the result is parsed. Index
     * 0 takes the fifth space-separated token of the "result" extra and the text after its first
     * "="; indexes 1 and 2 take the first recognized phrase. Canceled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int voiceResultIndex = requestCode - VOICE_RECOGNITION_REQUEST_CODE;
        if (resultCode == Activity.RESULT_OK) {
            if (voiceResultIndex == 0) {
                String result = data.getStringExtra("result");
                String tempStr = null;
                String str = null;
                String[] splitedResult = result.split(" ");
                tempStr = splitedResult[4];
                str = tempStr.split("=")[1];
                beginSearch(str, FROM_AUDIO);
            } else if (voiceResultIndex == 1) {
                String tempStr = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
                beginSearch(tempStr, FROM_AUDIO);
            } else if (voiceResultIndex == 2) {
                String tempStr = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
                beginSearch(tempStr, FROM_AUDIO);
            }
        }
    }

    /**
     * 点击事件监听器
     * 
     * @param v
     * @param event
     */
    public boolean onTouch(View v, MotionEvent event) {
        searchEdit.dismissDropDown();
        return super.onTouchEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // A local lookup that shadows the imm field; it hides the keyboard whenever the screen is
        // paused.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                0);
        super.onPause();
    }

}
