/*
 * A layout that shows a grid of apps recommended for the app on a detail page, and opens a
 * recommendation screen when its title row is tapped. Calling refreshUi stores the application and
 * starts a LoadContentTask with "init". Calling runAsyncTask starts one with "load" for the next
 * page. The task's background step runs loadRecommendList, which fetches a page and then builds or
 * extends the adapter. Its post-execute step then attaches or refreshes the grid and shows the
 * view. The startIndex paging position is shared across these calls.
 */
package com.lenovo.leos.appstore.activities.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lenovo.leos.ams.AppGuessRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.RecommendActivity;
import com.lenovo.leos.appstore.adapter.AppRecommendListAdapter;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.datacenter.result.AppListDataResult;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;

public class AppDetailRecommandView extends LinearLayout {

    private LinearLayout view;
    private FourGridView recommendGrid;
    private AppRecommendListAdapter adapter;
    static final int REMOVE_FOOTER = 1025;
    Context mContext;
    Application mApplication;
    /**
     * Paging position sent with each request; it starts at 1 and grows by pageSize after every
     * successful response, so the pages requested start at 1, 5, 9 and so on.
     */
    private int startIndex = 1;
    private int pageSize = 4;

    public AppDetailRecommandView(Context context) {
        super(context);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public AppDetailRecommandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AppDetailRecommandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns the root, so view is this layout itself;
        // hiding it below keeps the widget hidden until the first load finishes.
        view = (LinearLayout) inflater.inflate(R.layout.app_detail_body_recommands, this, true);
        initUiElement();
        view.setVisibility(View.GONE);
    }

    private boolean processData(String command) {
        return loadRecommendList(command);
    }

    private void updateRecommendList(String command, boolean isSuccess) {
        if (isSuccess) {
            // "load" extended the existing adapter in loadRecommendList, so a notify is enough;
            // "init" built a new adapter there, which must be attached to the grid here.
            if (command.equalsIgnoreCase("load")) {
                adapter.notifyDataSetInvalidated();
            } else if (command.equalsIgnoreCase("init")) {
                recommendGrid.setAdapter(adapter);
                recommendGrid.setClickable(true);
            }
        }
    }

    private void updateUiAfterLoad(String command, boolean isSuccess) {
        updateRecommendList(command, isSuccess);
        // Runs whether or not loading succeeded, so a failed init still reveals the title row over
        // an empty grid.
        view.setVisibility(View.VISIBLE);
    }

    protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {

        private String status = "";

        public LoadContentTask() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = true;
            try {
                // Kept so onPostExecute knows which command ran; any exception, such as the
                // RuntimeException for an unknown command, turns into a false result.
                status = params[0];
                ret = AppDetailRecommandView.this.processData(status);
            } catch (Exception e) {
                ret = false;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                AppDetailRecommandView.this.updateUiAfterLoad(status, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    protected void initUiElement() {
        FrameLayout content_layout = (FrameLayout) view.findViewById(R.id.content);

        recommendGrid = new FourGridView(mContext);
        content_layout.addView(recommendGrid);

        LinearLayout recommend_line = (LinearLayout) view.findViewById(R.id.recommend_title_line);
        recommend_line.setVisibility(View.VISIBLE);

        recommend_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecommendActivity.class);
                intent.putExtra("tag", "recommend");
                Bundle bundle = new Bundle();
                // Passes whatever refreshUi last stored.
                bundle.putSerializable("appDetailData", mApplication);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    // 同步执行
    protected boolean loadRecommendList(String command) {
        AppListDataResult appListDataResult = new AppListDataResult();
        AppGuessRequest5.AppGuessResponse5 responese;
        CategoryDataProvidor5 data = new CategoryDataProvidor5();
        // A non-empty package name requests the "re" list for that package and version; otherwise
        // the generic "hw" guess list is requested.
        if (!TextUtils.isEmpty(mApplication.getPackageName())) { // re
            // 根据package查询推荐应用， re
            responese = data.getAppRecommendListFromHttp(mContext, startIndex, pageSize, mApplication.getPackageName(),
                    mApplication.getVersioncode(), "re", "all");
        } else { // hw
            // 查询猜你喜欢
            responese = data.getAppGuessListFromHttp(mContext, startIndex, pageSize, "hw", "all");
        }

        // On a failed response startIndex is not advanced, so the next "load" asks for the same
        // page again.
        if (responese.getIsSuccess()) {
            appListDataResult.setDataList(responese.getApplicationItemList());
            startIndex += pageSize;
        }
        boolean ret = true;
        // An empty or missing list returns false and leaves the adapter untouched; after a failed
        // "init" the adapter stays unset, and updateRecommendList then skips setAdapter.
        if (appListDataResult.getDataList() != null && appListDataResult.getDataList().size() > 0) {
            if (command.equalsIgnoreCase("load")) {
                // "load" depends on the adapter created by an earlier successful "init".
                adapter.addData(appListDataResult.getDataList());
            } else if (command.equalsIgnoreCase("init")) {
                adapter = new AppRecommendListAdapter(mContext, appListDataResult.getDataList());
            } else {
                throw new RuntimeException("AppDetail_Recommend_Fragment: Error cmd:" + command);
            }
            adapter.setRefer(LeApp.getReferer());
            adapter.setExtra(responese.getExtra());
        } else {
            ret = false;
        }

        return ret;
    }

    public void refreshUi(AppDetail5 appDetail, Application app) {
        mApplication = app;
        // Copies the version code from the detail onto the application, because the "re" request
        // sends it.
        mApplication.setVersioncode(appDetail.getVersioncode());
        new LoadContentTask().execute(new String[]{"init"});
    }

    public void runAsyncTask() {
        // Each call fetches the next page from the current startIndex and appends it to the grid.
        new LoadContentTask().execute(new String[]{"load"});
    }

}
