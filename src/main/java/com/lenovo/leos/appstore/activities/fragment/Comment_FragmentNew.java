/*
 * Shows an app's rating summary and a paged list of user comments, each with its replies nested
 * inside it. onCreateView reads the app and an optional grade from the fragment arguments,
 * inflates the layouts and starts a LoadContentTask with the command "init". Each task runs
 * processData in its doInBackground step and then updateUiAfterLoad with the same command string
 * ("init", "load" or "getTotalGrade"), so the two methods share state through fields. Scrolling to
 * the list end triggers "load" pages, gated by isLoad, autoLoad and isFinished. The comment and
 * reply buttons require a login before they open their activities.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lenovo.leos.ams.AppDetailCommentListRequest;
import com.lenovo.leos.ams.AppGradeRequest5;
import com.lenovo.leos.ams.CommInfoRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.CommentDialogActivity;
import com.lenovo.leos.appstore.activities.ReplyActivity;
import com.lenovo.leos.appstore.activities.base.BaseFragment;
import com.lenovo.leos.appstore.activities.view.FloorsView;
import com.lenovo.leos.appstore.activities.view.LeImageButton;
import com.lenovo.leos.appstore.activities.view.StarRatebar;
import com.lenovo.leos.appstore.adapter.TotalGradeAdapter;
import com.lenovo.leos.appstore.datacenter.db.entity.AppGrade5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.DialogTool;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.OfficialReplyUtil;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.List;

public class Comment_FragmentNew extends BaseFragment {

    /** 申明公共变量 */
    private Application application;
    private Context context;
    private View view;

    private LayoutInflater inflater;

    /** 声明公共组件变量 */
    private View container;
    private View gradeView;
    private ListView listView;// 评论列表
    private TextView averageGrade, commentCount;
    private ImageView rating;
    private LinearLayout gradeLine;// 查看评论信息—>整体评分
    private LeImageButton commentButton;
    private View refreshButton;// 请求错误页面—>刷新按钮

    private View errorRefresh;// 请求错误页面
    private View pageLoading;// 实体加载页面
    private TextView loadingText; // 数据加载提示

    /**
     * First page of comments from "init"; the adapter keeps this same list, so pages added later
     * through addData grow it.
     */
    private List<CommInfoRequest5.CommInfo> appCommentList;
    private CommentExpandableListAdapter commentAdapter;
    private View loadingView;
    /**
     * Holds a later page between processData("load") and updateUiAfterLoad("load"), which then
     * clears it.
     */
    private List<CommInfoRequest5.CommInfo> comments;
    /**
     * Grade taken from the arguments, or an empty placeholder when none was passed, in which case
     * updateGrade is set and the grade is fetched later.
     */
    private AppGrade5 grade5;
    /**
     * Read only by onResume, to tell the first resume from later ones.
     */
    private boolean isFirst = true;

    /**
     * One-based start of the next page; it grows by pageSize after each successful fetch, so pages
     * start at 1, 11, 21 and so on.
     */
    private int startIndex = 1;
    private int pageSize = 10;

    /**
     * Set by processData("load") when the page is non-empty; updateUiAfterLoad reads it and then
     * resets it to false.
     */
    private boolean success = false;
    /**
     * isLoad blocks overlapping page loads, autoLoad is set only after a non-empty first page, and
     * isFinished comes from the server response.
     */
    private boolean isLoad = false;// 正在加载
    private boolean autoLoad = false;// 响应滚动事件
    private boolean isFinished = false;// 完成加载
    /**
     * True while the grade shown is the placeholder; it is cleared once a fetched grade has been
     * drawn.
     */
    private boolean updateGrade = false;

    /**
     * Counts are ordered five stars first, down to one star, and setTotalGrade draws its five rows
     * in that order.
     */
    private List<String> caculateGrade(AppGrade5 grade) {
        int[] numData = new int[] { ToolKit.convertInteger(grade.getN5()),
                ToolKit.convertInteger(grade.getN4()),
                ToolKit.convertInteger(grade.getN3()),
                ToolKit.convertInteger(grade.getN2()),
                ToolKit.convertInteger(grade.getN1()) };
        return ToolKit.caculateGrade(numData, numData.length);
    }

    /**
     * Total number of raters across the five star levels. For example, N5=3, N4=2 and the rest 0
     * give 5. This is the number shown in the count text.
     */
    private int caculateSum(AppGrade5 grade) {
        int[] numData = new int[] { ToolKit.convertInteger(grade.getN5()),
                ToolKit.convertInteger(grade.getN4()),
                ToolKit.convertInteger(grade.getN3()),
                ToolKit.convertInteger(grade.getN2()),
                ToolKit.convertInteger(grade.getN1()) };
        int sum = 0;
        for (int i = 0; i < numData.length; i++) {
            sum += numData[i];
        }
        return sum;
    }

    /*
     * enter the CommentDialogActivity
     */
    final void enterCommentActivity() {
        if (!AbstractLocalManager.isDownloaded(application)) {
            Toast.makeText(context, context.getResources().getString(R.string.download_for_comment),
                           Toast.LENGTH_SHORT).show();
        } else {
            LeApp.setReferer(getReferer());
            Intent commmentIntent = new Intent(context, CommentDialogActivity.class);
            Bundle addComment = new Bundle();
            addComment.putSerializable("appDetailData", application);
            commmentIntent.putExtras(addComment);
            startActivity(commmentIntent);
        }
    }

    /*
     * enter the ReplyActivity
     */
    final void enterReplyActivity() {
        if (commentAdapter.commentRight != null) {
            Intent replyListIntent = new Intent(context, ReplyActivity.class);
            Bundle replyList = new Bundle();
            replyList.putSerializable("comminfo", commentAdapter.commentRight);
            replyList.putSerializable("app", application);
            replyListIntent.putExtras(replyList);
            context.startActivity(replyListIntent);
        }
    }

    /**
     * Blocking network call, so it runs only inside LoadContentTask. isFinished is updated even
     * when the call fails. startIndex advances only on success, so a failed page is asked for
     * again with the same index. It returns null on failure, which "init" shows as the error page
     * and "load" treats as no data.
     */
    private List<CommInfoRequest5.CommInfo> getCommentList() {
        LeApp.setReferer(getReferer());
        CategoryDataProvidor5 categoryProvider = new CategoryDataProvidor5();
        AppDetailCommentListRequest.AppDetailCommentListResponse respone = categoryProvider.getCommentByPackageName(context,
                                                                                        application.getPackageName(),
                                                                                        application.getVersioncode(),
                                                                                        startIndex,
                                                                                        pageSize);
        isFinished = respone.isFinished();
        if (respone.getSuccess()) {
            List<CommInfoRequest5.CommInfo> appCommentList = respone.getCommInfosList();
            startIndex += pageSize;
            return appCommentList;
        } else {
            LogHelper.i(getClass().getSimpleName(),
                        "CommentListDataResult error msg  = " + respone.getErrorMsg());
            return null;
        }
    }

    /**
     * init the CommentLoadingView
     */
    private void initLoadingView(Context context) {
        if (loadingView == null) {
            loadingView = ListLoadingView.getLoadingView((Activity) context);
            loadingView.setBackgroundResource(R.drawable.all_comment_item_background);
        }
    }

    /**
     * Needs both view and gradeView inflated first. The grade widgets are looked up in gradeView
     * because it becomes the list header. The refresh and comment buttons both route to this
     * fragment's onClick.
     */
    private void initUiElement() {
        container = view.findViewById(R.id.comment_container);
        errorRefresh = view.findViewById(R.id.refresh_page);
        refreshButton = errorRefresh.findViewById(R.id.guess);
        refreshButton.setOnClickListener(this);

        pageLoading = view.findViewById(R.id.page_loading);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        loadingText.setText(R.string.loading);

        gradeLine = (LinearLayout) gradeView.findViewById(R.id.total_grade_line);
        commentButton = (LeImageButton) view.findViewById(R.id.doComment);
        commentButton.setOnClickListener(this);
        averageGrade = (TextView) gradeView.findViewById(R.id.average_grade);
        commentCount = (TextView) gradeView.findViewById(R.id.comment_count);
        rating = (ImageView) gradeView.findViewById(R.id.average_rating_img);
        listView = (ListView) view.findViewById(R.id.comment_list);

        listView.setDivider(null);
        initLoadingView(context);
    }

    /**
     * Binds each top-level comment row and, as a FloorsView.FloorBinder, each reply row inside it.
     * A single viewHolder field is reused as scratch by both getView and bindFloor.
     */
    public class CommentExpandableListAdapter extends BaseAdapter implements View.OnClickListener,
            FloorsView.FloorBinder {
        private Context context;
        private List<CommInfoRequest5.CommInfo> comments;
        private CommentExpandableListAdapter.ViewHolder viewHolder = null;
        private FloorsView.FloorViewHolder floorViewHolder;
        private FloorsView.FloorBinder floorBinder;

        public CommentExpandableListAdapter(Context context, List<CommInfoRequest5.CommInfo> list) {
            this.context = context;
            this.comments = list;
            this.floorViewHolder = new FloorsView.FloorViewHolder();
            this.floorBinder = this;
        }

        public CommentExpandableListAdapter(Context context) {
            this.context = context;
        }

        public CommInfoRequest5.CommInfo getComment(int i) {
            return this.comments.get(i);
        }

        public int getCount() {
            return this.comments.size();
        }

        /**
         * Returns the position rather than the comment; callers wanting data use getComment.
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * The object is the reply list given to setFloorsValue in getView.
         */
        public int getFloorCount(Object obj) {
            return ((List) obj).size();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows cannot be selected; interaction goes only through each row's reply button.
         */
        public boolean isEnabled(int i) {
            return false;
        }

        class ViewHolder {
            private RatingBar rate;
            private TextView username;
            private TextView phone;
            private TextView commentDate;
            private TextView commentContent;
            private TextView reply;
            private View stuff1;
            private TextView appVersion;
            private FloorsView replyList;
        }

        /**
         * Recycles convertView through the holder kept in its tag, so lookups happen only when a
         * row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            CommInfoRequest5.CommInfo comment = this.comments.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.comment_list_item_new, null);
                viewHolder = new ViewHolder();
                viewHolder.rate = (RatingBar) convertView.findViewById(R.id.comment_app_small_ratingbar);
                viewHolder.username = (TextView) convertView.findViewById(R.id.comment_app_user);
                viewHolder.phone = (TextView) convertView.findViewById(R.id.comment_app_phone);

                viewHolder.appVersion = (TextView) convertView.findViewById(R.id.comment_app_version);
                viewHolder.commentDate = (TextView) convertView.findViewById(R.id.comment_app_date);
                viewHolder.commentContent = (TextView) convertView.findViewById(R.id.app_comment);

                viewHolder.reply = (TextView) convertView.findViewById(R.id.reply);

                viewHolder.replyList = (FloorsView) convertView.findViewById(R.id.reply_list);
                viewHolder.replyList.setFloorBinder(this.floorBinder);
                viewHolder.replyList.setFloorViewHolder(this.floorViewHolder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.rate.setRating(ToolKit.convertFloat(comment.getGrade()));
            viewHolder.username.setText(comment.getUserNick());
            OfficialReplyUtil.changeNickName(comment,  context, viewHolder.username);
            // The device model is HTML; a null model shows as empty text.
            viewHolder.phone.setText(comment.getDeviceModel() != null ? Html.fromHtml(comment.getDeviceModel()) : "");
            viewHolder.appVersion.setText(ToolKit.truncateCommentVersionName(comment.getAppVersion()));
            viewHolder.commentDate.setText(ToolKit.getDateStringFromLong2(comment.getCommentDate()));
            viewHolder.commentContent.setText(Html.fromHtml(comment.getCommentContext()));

            List<CommInfoRequest5.CommInfo> replyList = comment.getChildComments();

            // Replies are shown only when the child list is non-null and non-empty; otherwise the
            // floors view is hidden, so a recycled row never keeps old replies.
            if (replyList != null) {
                if (replyList.isEmpty())
                    viewHolder.replyList.setVisibility(View.GONE);
                else {
                    viewHolder.replyList.setVisibility(View.VISIBLE);
                    viewHolder.replyList.setFloorsValue(replyList);
                }
            } else
                viewHolder.replyList.setVisibility(View.GONE);

            // The comment is tagged on its reply button so onClick knows which comment was tapped.
            viewHolder.reply.setTag(comment);
            viewHolder.reply.setOnClickListener(this);
            return convertView;
        }

        /**
         * Comment whose reply button was tapped last; enterReplyActivity reads it, including after
         * a login finishes.
         */
        private CommInfoRequest5.CommInfo commentRight;

        /**
         * Stores the tapped comment before checking login, so the post-login step opens replies
         * for that same comment.
         */
        public void onClick(View v) {
            commentRight = (CommInfoRequest5.CommInfo) v.getTag();
            if (!PsAuthenServiceL.checkLogin(context)) {
                DialogTool.showDialog(context, 4);
                loginCheckForReply(context);
            } else {
                enterReplyActivity();
            }
        }

        /**
         * Appends to the list backing this adapter. It returns false if addAll throws, for example
         * on a null page, and updateUiAfterLoad then skips the refresh.
         */
        public boolean addData(List<CommInfoRequest5.CommInfo> temp) {
            try {
                this.comments.addAll(temp);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Inflates one empty reply row; bindFloor fills it.
         */
        @Override
        public View createFloorContentView(Object obj, ViewGroup parent) {
            return inflater.inflate(R.layout.reply_list_item_new, null);
        }

        /**
         * The object is the reply list, postion is the index within it and count is its size. A
         * new row gets a holder in its tag, and a reused row reads the holder back from the tag.
         */
        @Override
        public void bindFloor(ViewGroup floorView, int postion, Object obj, int count) {
            CommInfoRequest5.CommInfo comment = ((List<CommInfoRequest5.CommInfo>)obj).get(postion);
            if (floorView.getTag() == null) {
                viewHolder = new ViewHolder();
                viewHolder.username = (TextView) floorView.findViewById(R.id.comment_app_user);
                viewHolder.phone = (TextView) floorView.findViewById(R.id.comment_app_phone);
                viewHolder.commentDate = (TextView) floorView.findViewById(R.id.comment_app_date);
                viewHolder.commentContent = (TextView) floorView.findViewById(R.id.app_comment);
                viewHolder.stuff1 = floorView.findViewById(R.id.stuff1);
                viewHolder.reply = (TextView) floorView.findViewById(R.id.reply);
                floorView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) floorView.getTag();
                viewHolder.username.setText(comment.getUserNick());
                OfficialReplyUtil.changeNickName(comment,  context, viewHolder.username);
                if (comment.getDeviceModel() != null && comment.getDeviceModel().length() > 0) {
                    viewHolder.phone.setText(comment.getDeviceModel());
                } else {
                    viewHolder.phone.setText("");
                }

                // The separator is hidden under the last reply only. With count 3 it shows after
                // replies 0 and 1 but not after reply 2.
                if (postion == (count - 1)) {
                    viewHolder.stuff1.setVisibility(View.GONE);
                } else {
                    viewHolder.stuff1.setVisibility(View.VISIBLE);
                }

                viewHolder.commentDate.setText(ToolKit.getDateStringFromLong2(comment.getCommentDate()));
                viewHolder.commentContent.setText(Html.fromHtml(comment.getCommentContext()));
                // Reply buttons inside replies also lead to onClick, carrying the reply's own
                // CommInfo.
                viewHolder.reply.setTag(comment);
                viewHolder.reply.setOnClickListener(this);
            }
    }

    /**
     * Fetches the grade in the background; updateUiAfterLoad draws it only while updateGrade is
     * still set.
     */
    private void refreshTotalGrade(){
        LoadContentTask task = new LoadContentTask();
        task.execute(new String[] { "getTotalGrade" });
    }

    /**
     * The average must be numeric text because Float.valueOf parses it; it is rounded to choose
     * the star image, so "3.6" gives 4. Rows are removed before five are added, so redrawing does
     * not duplicate them, and the header is made inert.
     */
    private void setTotalGrade(AppGrade5 appGrade){
        averageGrade.setText(appGrade.getAverage());
        commentCount.setText(caculateSum(appGrade) + LeApp.Res.string.ren);
        float rate = Float.valueOf(appGrade.getAverage());
        int nu = Math.round(rate);
        rating.setImageDrawable(StarRatebar.getStarBmpDrawable(nu));

        List<String> tmpList = caculateGrade(appGrade);
        TotalGradeAdapter myadapter = new TotalGradeAdapter(this.context, tmpList);
        gradeLine.removeAllViewsInLayout();
        for (int i = 0; i < 5; i++) {
            View gradeLineChild = myadapter.getView(i, null, gradeLine);
            gradeLine.addView(gradeLineChild);
        }
        gradeView.setEnabled(false);
        gradeView.setFocusable(false);
        gradeView.setClickable(false);
    }

    /**
     * auto loading
     * 
     */
    class ScrollRefreshListener implements AbsListView.OnScrollListener {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            if (!isLoad && autoLoad) {
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    if (!isFinished) {
                        isLoad = true;
                    }
                }
                if (isLoad) {
                    listView.addFooterView(loadingView);
                    LoadContentTask task = new LoadContentTask();
                    task.execute(new String[] { "load" });
                }
            }

        }
    }

    /**
     * Handles three outcomes of "init": a non-empty list, an empty list, or null for a failed
     * request.
     */
    private void updateRecommendList() {
        pageLoading.setVisibility(View.GONE);
        if (appCommentList != null) {
            if (!appCommentList.isEmpty()) {
                container.setVisibility(View.VISIBLE);
                // The header is added as not selectable; the grade is fetched here only if the
                // arguments had no grade.
                listView.addHeaderView(gradeView, null, false);
                listView.setAdapter(commentAdapter);
                listView.setOnScrollListener(new ScrollRefreshListener());

                if(updateGrade){
                    refreshTotalGrade();
                }

                autoLoad = true;
            } else {
                // An empty result shows a no-content footer and a disabled list, and leaves
                // autoLoad false so scrolling never loads a page. setTotalGrade has already run
                // before the placeholder grade values are set here.
                container.setVisibility(View.VISIBLE);
                listView.addHeaderView(gradeView);
                listView.setAdapter(commentAdapter);
                grade5.setAverage("3");
                grade5.setN3("1");
                TextView textView = (TextView) inflater.inflate(R.layout.no_content, null);
                listView.addFooterView(textView);
                listView.setEnabled(false);
                autoLoad = false;
            }
        } else {
            // On failure the error page is shown and its refresh button is enabled again.
            errorRefresh.setVisibility(View.VISIBLE);
            refreshButton.setEnabled(true);
        }
    }

    /**
     * Runs when the task completes, with the command processData handled.
     */
    private void updateUiAfterLoad(String cmd) {

        // "init" draws the grade from the arguments or the placeholder, then fills the list.
        if (cmd.equalsIgnoreCase("init")) {
            setTotalGrade(grade5);
            updateRecommendList();
        } else if (cmd.equalsIgnoreCase("load")) {
            if (this.success) {
                boolean result = commentAdapter.addData(comments);
                if (result)
                    commentAdapter.notifyDataSetChanged();
                comments = null;
                this.success = false;
            }
            // The footer is removed and isLoad cleared whether or not the page arrived, so a later
            // scroll can try again.
            listView.removeFooterView(loadingView);
            isLoad = false;
        }else if (cmd.equalsIgnoreCase("getTotalGrade")){
            // Draws the fetched grade only once, while the placeholder is still marked as pending.
            if(updateGrade){
                setTotalGrade(grade5);
                updateGrade = false;
            }
        }

    }

    /**
     * Background step of LoadContentTask; its results go into fields that updateUiAfterLoad reads.
     */
    private void processData(String cmd) {
        if (cmd.equalsIgnoreCase("init")) {
            appCommentList = getCommentList();
            // The adapter is created only for a non-empty first page.
            if (appCommentList != null && appCommentList.size() > 0) {
                LogHelper.i("comments_fragment","appCommentList size = "+appCommentList.size());
                this.commentAdapter = new CommentExpandableListAdapter(this.context, appCommentList);
            }else{
               LogHelper.i("comments_fragment","net error ,can't get comment list");
            }
        } else if (cmd.equalsIgnoreCase("load")) {
            comments = getCommentList();
            if (comments != null && comments.size() > 0) {
                this.success = true;
            } else {
                this.success = false;
            }
        } else if (cmd.equalsIgnoreCase("getTotalGrade")){
            AppGradeRequest5.AppGradeResponse5 response = new CategoryDataProvidor5().getAppGrade5( context, application);
            // grade5 is replaced only on success; otherwise the placeholder stays and is drawn as
            // it is.
            if(response.getIsSuccess()){
                grade5 = response.getAppGrade();
                LogHelper.i("AppGradeResponse5","AppGradeResponse5 = updateGrade = "+updateGrade);
            }
            LogHelper.i("AppGradeResponse5","AppGradeResponse5 = updateGrade = "+response.getIsSuccess());
        }
    }

    /**
     * Loading starts from onCreateView and the refresh button, not from this hook.
     */
    @Override 
    public void runAsyncTask() {
    }

    /**
     * The command is saved in doInBackground so onPostExecute can pass it on. Exceptions are
     * swallowed and the result is always true, so the UI step always runs and decides from the
     * fields alone.
     */
    public class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
        private String cmd = "";

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                cmd = params[0];
                processData(cmd);
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            updateUiAfterLoad(cmd);
            super.onPostExecute(result);
        }
    }

    /**
     * Refresh resets startIndex to 1 so the first page is requested again; the button stays
     * disabled until the error page appears again. The comment button logs in first if needed and
     * then opens the comment screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == refreshButton.getId()) {
            refreshButton.setEnabled(false);
            errorRefresh.setVisibility(View.GONE);
            pageLoading.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.refeshing);

            startIndex = 1;
            LoadContentTask task = new LoadContentTask();
            task.execute(new String[] { "init" });
        } else if (id == commentButton.getId()) {
            if (!PsAuthenServiceL.checkLogin(context)) {
                DialogTool.showDialog(context, 5);
                login(context, new Callback() {
                    public void onResult(int result) {
                        if (result == 1) {
                            enterCommentActivity();
                        }
                    }
                });
            } else {
                this.enterCommentActivity();
            }
        }
    }

    /**
     * 调用uss对象，进行登录
     * 
     * @param context
     * @param callback
     */
    private void login(final Context context, final Callback callback) {
        PsAuthenServiceL.OnAuthenListener listener = new PsAuthenServiceL.OnAuthenListener() {
            public void onFinished(boolean success, String errorMsg) {
                if (success) {
                	LeHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, context.getResources()
									.getString(R.string.download_toast_login_ok), Toast.LENGTH_SHORT).show();
							if (callback != null) callback.onResult(1);
						}
                    });
                } else {
                    if (!"cancel".equals(errorMsg)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getResources()
                                        .getString(R.string.download_toast_login_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        };
        AccountManager.getInstance().loginEx(context, "store-auth.example", listener);
    }

    /**
     * Same login flow as login, but on success it goes straight to enterReplyActivity with the
     * stored commentRight.
     */
    private void loginCheckForReply(final Context context) {
        PsAuthenServiceL.OnAuthenListener listener = new PsAuthenServiceL.OnAuthenListener() {
            public void onFinished(boolean success, String errorMsg) {
                if (success) {
                	LeHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, context.getResources().getString(R.string.download_toast_login_ok), Toast.LENGTH_SHORT).show();
							enterReplyActivity();
						}
                    });
                } else {
                    if (!"cancel".equals(errorMsg)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getResources().getString(R.string.download_toast_login_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        };
        AccountManager.getInstance().loginEx(context, "store-auth.example", listener);
    }

    /**
     * The only result value passed in this class is 1, meaning the login succeeded.
     */
    interface Callback {
        public void onResult(int result);
    }

    /**
     * Returns null, loading nothing, when the app has no package name. The context is set before
     * initUiElement because initLoadingView uses it, and then the "init" task starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.application = (Application) getSerializable("app");
        if (TextUtils.isEmpty(application.getPackageName())) {
            return null;
        } else {
            this.grade5 = (AppGrade5) getSerializable("appGrade5");
            if(this.grade5  == null){
                this.grade5  = new AppGrade5();
                this.updateGrade = true;
            }
            this.context = getActivity();
            this.inflater = inflater;
            this.view = inflater.inflate(R.layout.all_comments, null);
            this.gradeView = inflater.inflate(R.layout.app_detail_mark, null);
            initUiElement();
            LoadContentTask task = new LoadContentTask();
            task.execute(new String[] { "init" });
        }
        return this.view;
    }

    /**
     * Only logs on resumes after the first one; it loads no data.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isFirst){
            LogHelper.i("comment_fragmentnew","onresume11");
        }
        isFirst = false;
    }

}
