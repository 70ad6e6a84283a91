/*
 * Shows an app's rating summary and its first few comments in a detail screen, and sends the user
 * on to a full comment list or a comment dialog. Each load runs through LoadContentTask:
 * doInBackground calls processData, which fetches the comment list and then the grade.
 * onPostExecute then passes the outcome to updateUiAfterLoad, which fills the grade bars, star
 * image and comment rows and shows the root view. onCreateView must run first, because it reads
 * the "app" argument and binds the views that later steps write to. refreshUi starts the first
 * load and sets commentKey, which onResume later checks in Setting to decide whether to reload.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.AppGradeRequest5;
import com.lenovo.leos.ams.AppDetailCommentListRequest;
import com.lenovo.leos.ams.CommInfoRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.CommentActivityNew;
import com.lenovo.leos.appstore.activities.CommentDialogActivity;
import com.lenovo.leos.appstore.activities.base.BaseFragment;
import com.lenovo.leos.appstore.activities.view.StarRatebar;
import com.lenovo.leos.appstore.adapter.AppCommentListAdapter;
import com.lenovo.leos.appstore.adapter.TotalGradeAdapter;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.datacenter.db.entity.AppGrade5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.utils.DialogTool;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.List;

public class AppDetail_Comment_Fragment extends BaseFragment{
    private Application mApplication;
    
    /**
     * Root layout; it stays GONE until a load succeeds.
     */
    private LinearLayout view;
    
    private TextView averageGrade;
    private TextView commentCount;    
    private ImageView rating;
    private LinearLayout commentLayout;
    private LinearLayout commentButton;
    private LinearLayout gradeLine;

    /**
     * Set only when the grade request succeeds, so it may be null or left over from an earlier
     * load; both activities and showMenu receive it as is.
     */
    private AppGrade5 appGrade5;
    private AppCommentListAdapter commentAdapter;
    private View commentTitleLine;
    private View enterComments;
    private AppDetail_Fragment detailFragment;
    
    /**
     * Read from the launching intent's "fromappdetail" extra; when false, the comment title line
     * and the link to all comments are shown.
     */
    private boolean fromAppDetail = false;
    /**
     * Empty until refreshUi builds it, e.g. package "a.b" with version code "12" gives
     * "a.b_12comment_change".
     */
    private String commentKey = "";
    /**
     * Lets onResume skip the refresh check on the first resume.
     */
    private boolean isFirst = true;
    Context mContext;
    
    /**
     * Inflates each adapter row directly into commentLayout instead of using a list view; clearing
     * the children first keeps a reload from duplicating rows. Without a loaded adapter, one is
     * built with a null list.
     */
    private void addCommentInLayout() {
        if(commentAdapter == null){
            commentAdapter = new AppCommentListAdapter(mContext,null);
        }
        int count = commentAdapter.getCount();
        commentLayout.removeAllViewsInLayout();
        for(int i=0;i<count;i++){
            View v = commentAdapter.getView(i, null, commentLayout);
            commentLayout.addView(v);
        }
    }

    /**
     * Orders the counts from five stars down to one star, so ToolKit.caculateGrade returns one
     * string per bar in that order for TotalGradeAdapter.
     */
    private List<String> caculateGrade(AppGrade5 grade) {
        int[] data = new int[]{ToolKit.convertInteger(grade.getN5()),
                ToolKit.convertInteger(grade.getN4()),
                ToolKit.convertInteger(grade.getN3()),
                ToolKit.convertInteger(grade.getN2()),
                ToolKit.convertInteger(grade.getN1())};
        return ToolKit.caculateGrade(data, data.length);
    }
    /**
     * Adds the five star counts, e.g. 10, 5, 3, 1 and 1 give 20, which is shown followed by the
     * "person" string.
     */
    private int caculateSum(AppGrade5 grade){
        int[] data = new int[]{ToolKit.convertInteger(grade.getN5()),
                ToolKit.convertInteger(grade.getN4()),
                ToolKit.convertInteger(grade.getN3()),
                ToolKit.convertInteger(grade.getN2()),
                ToolKit.convertInteger(grade.getN1())};
        int sum = 0;
        for(int i=0;i<5;i++){
            sum+=data[i];
        }
        return sum;
    }

    /**
     * Opens the full comment list, passing the app and its grade as serializable extras under the
     * tag "comments".
     */
    private void enterCommentActivityNew(){
        Intent intent = new Intent(mContext, CommentActivityNew.class);
        intent.putExtra("tag", "comments");
        Bundle bundle = new Bundle();
        bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA, mApplication);
        bundle.putSerializable(LeApp.Constant.AppDetailData.APPGRADE5, appGrade5);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    
    /**
     * Opens the comment dialog only if the app has a package name and version code and
     * AbstractLocalManager reports it as downloaded; otherwise it posts a toast through LeHandler
     * and returns.
     */
    final void enterCommentDialogActivity() {
        if (null == mApplication || TextUtils.isEmpty(mApplication.getPackageName())
                || TextUtils.isEmpty(mApplication.getVersioncode())) {
            LogHelper.e("BaseFragment", "Data error(packageName or versionCode is empty), will not comments.");
            LeHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ToolKit.showToast(mContext, R.string.comment_version_error);
                }
            });
            return;
        }
        
        if (!AbstractLocalManager.isDownloaded(mApplication)) {
            LeHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ToolKit.showToast(mContext, R.string.comment_app_uninstall);
                }
            });
            return;
        }
        Intent intent = new Intent(mContext, CommentDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA, mApplication);
        bundle.putSerializable(LeApp.Constant.AppDetailData.APPGRADE5, appGrade5);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    
    /**
     * An average of "3.6" rounds to 4 stars; an empty average leaves the star image as it was.
     * Exactly five bar rows are rebuilt each time.
     */
    private void initTotalGrade(AppGrade5 grade) {
        averageGrade.setText(grade.getAverage());
        commentCount.setText(caculateSum(grade)+mContext.getString(R.string.person));
        if(!TextUtils.isEmpty(grade.getAverage())){
            int avg = Math.round(Float.valueOf(grade.getAverage()));
            rating.setImageDrawable(StarRatebar.getStarDrawable(avg));
        }
        gradeLine.setClickable(false);
        List<String> totalGrade = caculateGrade(grade);
        TotalGradeAdapter adapter = new TotalGradeAdapter(mContext,totalGrade);
        gradeLine.removeAllViewsInLayout();
        for(int i =0;i< 5;i++){
            View v = adapter.getView(i, null, gradeLine);
            gradeLine.addView(v);
        }
    }
    
    private void initUiElement(LinearLayout view) {
        // May be null if no fragment has the tag "app_detail"; updateAppComment5List checks for
        // that.
        detailFragment = (AppDetail_Fragment) findOtherFragmentByTag("app_detail");
        commentTitleLine = view.findViewById(R.id.comment_list);
        enterComments = view.findViewById(R.id.enter_comments);
        if (!fromAppDetail) {
            commentTitleLine.setVisibility(View.VISIBLE);
            commentTitleLine.setClickable(false);
            enterComments.setVisibility(View.VISIBLE);
            enterComments.setOnClickListener(this);
        }
        
        averageGrade = (TextView) view.findViewById(R.id.average_grade);
        commentCount = (TextView) view.findViewById(R.id.comment_count);
        rating = (ImageView) view.findViewById(R.id.average_rating_img);
        commentLayout = (LinearLayout) view.findViewById(R.id.app_detail_comment_list);
        commentButton = (LinearLayout) view.findViewById(R.id.doComment);
        gradeLine = (LinearLayout) view.findViewById(R.id.total_grade_line);
        // The fragment handles clicks itself; enterComments is only wired when the page was not
        // opened from an app detail.
        commentButton.setOnClickListener(this);
    }
    
    /**
     * Runs on the background thread. The comment list is requested with the arguments 1 and 5,
     * then the grade. It returns true only if both succeed; a failed grade returns false without a
     * log, but commentAdapter has already been replaced by then.
     */
    private boolean loadAppComment5List() {
        if(TextUtils.isEmpty(mApplication.getPackageName())){
            return false;
        }
        boolean result = false;
        CategoryDataProvidor5 cdp5 = new CategoryDataProvidor5();
        // 查询 评论列表
        AppDetailCommentListRequest.AppDetailCommentListResponse commentResult = cdp5.getCommentByPackageName(mContext, mApplication.getPackageName(),
                mApplication.getVersioncode(),1,5);
        if(commentResult.getSuccess()){
            commentAdapter = new AppCommentListAdapter(mContext,commentResult.getCommInfosList());
           
            AppGradeRequest5.AppGradeResponse5 resulttotal = cdp5.getAppGrade5(mContext, mApplication);
            if(resulttotal.getIsSuccess()){
                appGrade5 = resulttotal.getAppGrade();
            }else{
                return false;
            }
            result = true;
        }else{
            LogHelper.i(getClass().getSimpleName(), "CommentListDataResult error msg  = "+commentResult.getErrorMsg());
        }
        
        return result;
    }

    /**
     * On success it shows a toast and goes straight to enterCommentDialogActivity, which still
     * checks the app data. A "cancel" message is only logged; any other failure shows a toast.
     */
    private void loginAndComments(Context context) {
        AccountManager.getInstance().loginEx(context, "appstore.lps.example",
                new PsAuthenServiceL.OnAuthenListener() {
            @Override
            public void onFinished(boolean bSuccess, String msg) 
                {
                if (bSuccess) {
                    LeHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            ToolKit.showToast(mContext, R.string.login_succ);
                        }
                    });
                    enterCommentDialogActivity();
                } else {
                    if ("cancel".equals(msg)) {
                        LogHelper.i("BaseFragment", "User cancel login, will not comments.");
                    } else {
                        LeHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                ToolKit.showToast(mContext, R.string.login_failed);
                            }
                        });
                    }
                }
                }
            });
    }
    
    /**
     * "init" and "refresh" do the same load, compared without case; any other value returns false
     * without loading.
     */
    private boolean processData(String from) {
        boolean result = false;
        if (from.equalsIgnoreCase("init")) {
            result = loadAppComment5List();
        } else if (from.equalsIgnoreCase("refresh")){
            result = loadAppComment5List();
        }
        return result;
    }
    
    /**
     * The UI is filled only on success, but showMenu is called either way with whatever appGrade5
     * holds at that point.
     */
    private void updateAppComment5List(final boolean result) {
        if (result) {
            // UI数据处理
            initTotalGrade(appGrade5);
            addCommentInLayout();
            view.setVisibility(View.VISIBLE);
        }
        if(detailFragment != null){
            detailFragment.showMenu(appGrade5);
        }
    }
    
    /**
     * Uses the same dispatch as processData; any other value does nothing.
     */
    private void updateUiAfterLoad(String from,boolean result) {
        if (from.equalsIgnoreCase("init")) {
            updateAppComment5List(result);
        } else if (from.equalsIgnoreCase("refresh")){
            updateAppComment5List(result);
        }
    }

    @Override
    public void onClick(View v) {
        // When the user is not logged in, dialog 5 is shown and login starts; the comment dialog
        // opens from the login callback instead of here.
        int id = v.getId();
        if(id == enterComments.getId()){
            enterCommentActivityNew();
        }else if(id == commentButton.getId()){
            if (!PsAuthenServiceL.checkLogin(mContext)) {
                DialogTool.showDialog(mContext, 5);
                loginAndComments(mContext);
            } else {
                enterCommentDialogActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        mApplication = (Application) this
                .getSerializable("app");
        // Returning null here leaves every view field unset, so nothing later in the fragment has
        // a view to fill.
        if(TextUtils.isEmpty(mApplication.getPackageName())){
            return null;
        }
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            fromAppDetail = bundle.getBoolean("fromappdetail", false);
        }
        view = (LinearLayout) inflater.inflate(R.layout.app_detail_block5, container, false);
        
        // Hidden until updateAppComment5List shows it after a successful load.
        view.setVisibility(View.GONE);

        initUiElement(view);
        return view;
    }
    
    @Override
    public void onResume() {
        // On later resumes, once refreshUi has set the key, a true flag in Setting triggers a
        // reload. The key is removed and committed either way, so each flag causes at most one
        // reload.
        if (!isFirst && !TextUtils.isEmpty(commentKey)) {
            if (Setting.getBoolean(commentKey, false)) {
                LoadContentTask task = new LoadContentTask();
                task.execute(new String[]{"refresh"});
            }
    
            Setting.remove(commentKey);
            Setting.commit();
        }
        isFirst = false;
        super.onResume();
    }
    public void refreshUi(AppDetail5 appDetailBlock) {
        // The version code is set before the key is built, so the key matches the version just
        // shown.
        mApplication.setVersioncode(appDetailBlock.getVersioncode());
        commentKey = mApplication.getPackageName() + "_" + mApplication.getVersioncode() + "comment_change";
        LoadContentTask task = new LoadContentTask();
        task.execute(new String[]{"init"});
    }
    @Override
    public void runAsyncTask(){
        LoadContentTask task = new LoadContentTask();
        task.execute(new String[]{"refresh"});
    }

    /**
     * status carries the request string from doInBackground to onPostExecute, where it picks the
     * UI update. An exception is logged and yields false, and the UI step still runs with that
     * false.
     */
    public class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {

        private String status = "";
        
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            try {
                status = params[0];
                result = processData(status);
            } catch (Exception ex) {
                LogHelper.e("AppDetail_Comment_Fragment", "Load comment data error: " + ex);
            }
            return result;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            updateUiAfterLoad(status, result);
            super.onPostExecute(result);
        }
    }
}
