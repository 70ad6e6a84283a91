/*
 * Shows the wallpapers stored on the device as a list inside an inflated category layout,
 * switching between a loading page, the list and an empty page. Loading runs on a LeAsyncTask: the
 * background step asks WallPaperDataCenter for the local list, and the UI step fills in download
 * dates, sorts, hands the result to a single adapter and then calls updateUiAfterLoad. The field
 * localWallPaperList holds the last shown list, and each new load is compared against it.
 * initForLoad must run before refresh does anything.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.wallpaper.R;
import com.lenovo.leos.appstore.wallpaper.WallPaper;
import com.lenovo.leos.appstore.wallpaper.adapter.WallPaperListLocalAdapter;
import com.lenovo.leos.appstore.wallpaper.data.WallPaperDataCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WallPaperListViewLocal extends RelativeLayout implements View.OnClickListener, IViewLazyLoad {
    private Context mContext;
    private ViewGroup catContainer;
    /**
     * Set by initForLoad so that the first load starts only once. Until it is true, refresh
     * ignores calls.
     */
    private volatile boolean isInited = false;
    private Button refreshButton;
    private ListView listView;
    /**
     * Replaced only in the task's onPostExecute. updateUiAfterLoad reads it to choose between the
     * list and the empty page.
     */
    private List<WallPaper> localWallPaperList; // 存放本地壁纸数据
    /**
     * Created on the first completed load. Later loads pass new data through setData, so the
     * ListView keeps this same adapter.
     */
    private WallPaperListLocalAdapter adapter;
    private View loadingPage;
    private View errorRefresh;
    private View nothing;

    public WallPaperListViewLocal(Context context) {
        super(context);
        initUI(context);
    }

    public WallPaperListViewLocal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    public WallPaperListViewLocal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    /**
     * Every constructor ends here. The loading page starts visible and the error page hidden, so
     * loading shows until the first task's result reaches updateUiAfterLoad.
     */
    private void initUI(Context context) {
        mContext = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundResource(R.color.white);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children sit directly inside this RelativeLayout
        // and the findViewById calls below can find them.
        inflater.inflate(R.layout.wallpater_category, this, true);
        catContainer = (ViewGroup) findViewById(R.id.category_container);

        errorRefresh = findViewById(R.id.refresh_page);
        errorRefresh.setVisibility(View.GONE);
        refreshButton = (Button) errorRefresh.findViewById(R.id.guess);
        refreshButton.setOnClickListener(this);

        loadingPage = findViewById(R.id.page_loading);
        loadingPage.setVisibility(View.VISIBLE);

        nothing = findViewById(R.id.nothing);
    }

    @Override
    public void initForLoad() {
        // isInited is set on the calling thread right after execute, so a second call starts
        // nothing.
        if (!isInited) {
            LoadContentTask task = new LoadContentTask(mContext);
            task.execute("");
            isInited = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == refreshButton.getId()) {
            // Disabled while the load runs. It is enabled again in the empty branch of
            // updateUiAfterLoad.
            refreshButton.setEnabled(false);
            LoadContentTask task = new LoadContentTask(mContext);
            task.execute("");
        }
    }

    @Override
    public void pause() {

    }

    /**
     * Reloads only after initForLoad has started the first load.
     */
    public void refresh() {
        if (isInited) {
            LoadContentTask task = new LoadContentTask(mContext);
            task.execute("");
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    protected class LoadContentTask extends LeAsyncTask<String, Void, List<WallPaper>> {
        private Context context;

        public LoadContentTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<WallPaper> doInBackground(String... params) {
            // This local shadows the outer field. Any exception from the data center is printed
            // and null is returned, which later leads to the empty page.
            List<WallPaper> localWallPaperList = null;
            try {
                localWallPaperList = WallPaperDataCenter.getLocalWallPaperList();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return localWallPaperList;
        }

        @Override
        protected void onPostExecute(List<WallPaper> result) {
            try {
                // 保存下载时间
                if (result != null && localWallPaperList != null && !localWallPaperList.isEmpty()) {
                    //尝试取旧值，取不到根据文件时间判断
                    // key为壁纸id，value为旧的壁纸数据
                    HashMap<Object, WallPaper> tempWallpaperLocalPicMap = new HashMap<Object, WallPaper>();
                    // Runs when both the new result and the previously shown list are non-empty;
                    // here the outer field is read, not the task's local. Old entries are indexed
                    // by id so an existing download date survives a reload. For example, old id 7
                    // dated 1000 keeps 1000, while a new id 9 gets its file's last-modified time,
                    // which File reports as 0 if the file is missing.
                    for (WallPaper wallPaper : localWallPaperList) {
                        tempWallpaperLocalPicMap.put(wallPaper.getId(), wallPaper);
                    }

                    for (WallPaper wallPaper : result) {
                        WallPaper temp = tempWallpaperLocalPicMap.get(wallPaper.getId());
                        // A stored date of 0 or less counts as unknown and also falls back to the
                        // file time.
                        if (temp == null || temp.getDownloadDate() <= 0) {
                            wallPaper.setDownloadDate(new File(wallPaper.getLocalUrl()).lastModified());
                        } else {
                            wallPaper.setDownloadDate(temp.getDownloadDate());
                        }
                    }
                } else if (result != null && !result.isEmpty()) {
                    // There is no previous list to borrow from, so every item is dated from its
                    // file on disk.
                    for (WallPaper wallPaper : result) {
                        wallPaper.setDownloadDate(new File(wallPaper.getLocalUrl()).lastModified());
                    }
                }

                // 排序

                if (result != null && !result.isEmpty()) {
                    // The order comes from WallPaperDownloadDateComparable. The sorted items are
                    // written back into the same result list, which is then given to the adapter
                    // and stored in the field.
                    List<WallPaperDownloadDateComparable> sortData = new ArrayList<WallPaperDownloadDateComparable>();
                    for (WallPaper wallPaper : result) {
                        sortData.add(new WallPaperDownloadDateComparable(wallPaper));
                    }
                    Collections.sort(sortData);
                    result.clear();
                    for (WallPaperDownloadDateComparable temp : sortData) {
                        result.add(temp.getWallPaper());
                    }
                }

                // The first load creates the adapter even when result is null or empty;
                // updateUiAfterLoad then shows the empty page.
                if (adapter == null) {
                    adapter = new WallPaperListLocalAdapter(context, result);
                } else {
                    boolean needRefresh = false;
                    // The update is skipped when the sorted new list has the same size and the
                    // same localUrl at each position as the shown one. Old [a,b] against new [a,b]
                    // returns below, while [b,a] or [a] alone go on to setData. A null result with
                    // an existing adapter counts as changed.
                    if (result != null && localWallPaperList != null && localWallPaperList.size() == result.size()) {
                        for (int i = 0; i < localWallPaperList.size(); i++) {
                            if (!localWallPaperList.get(i).getLocalUrl().equals(result.get(i).getLocalUrl())) {
                                needRefresh = true;
                                break;
                            }
                        }
                    } else {
                        needRefresh = true;
                    }
                    // Returning here leaves the field, the adapter and the visible pages
                    // untouched.
                    if (!needRefresh) {
                        // 本地壁纸和之前相同，不再刷新界面
                        return;
                    }
                    adapter.setData(result);
                }

                // Stored only after the adapter has the data, because updateUiAfterLoad decides
                // between the list and the empty page from this field.
                localWallPaperList = result;
                updateUiAfterLoad();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a non-empty list it builds the ListView only on first use, bound to the adapter that
     * onPostExecute has already created, then hides the loading, error and empty pages.
     */
    public void updateUiAfterLoad() {
        if (localWallPaperList != null && localWallPaperList.size() > 0) {
            //创建listView, 展示主界面
            if (listView == null) {
                listView = new ListView(mContext);
                listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listView.setFadingEdgeLength(0);
                // FOCUS_BLOCK_DESCENDANTS together with setItemsCanFocus(false) stops row children
                // from taking focus, so focus and clicks go to whole list items.
                listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                listView.setDivider(null); //消除listview分割线
                listView.setCacheColorHint(0);
                listView.setItemsCanFocus(false);
                listView.setAdapter(adapter);
                catContainer.addView(listView);
            }
            catContainer.setVisibility(VISIBLE);
            errorRefresh.setVisibility(View.GONE);
            loadingPage.setVisibility(View.GONE);
            nothing.setVisibility(View.GONE);
        } else {
            // For an empty or null list it shows the empty page and re-enables the refresh button
            // that onClick disabled.
            loadingPage.setVisibility(View.GONE);
            errorRefresh.setVisibility(View.GONE);
            nothing.setVisibility(View.VISIBLE);
            refreshButton.setEnabled(true);
        }
    }

    /**
     * Redraws rows from the adapter's current data without reloading from disk. Before the first
     * load finishes it does nothing.
     */
    public void updateView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
