/*
 * Shows an app's rating summary and a paged list of user comments with nested replies inside a
 * detail tab. initForLoad queues the "getTotalGrade" and "init" commands through runCommand;
 * processData does the fetching for each command and updateUiAfterLoad applies the results to the
 * views. Scrolling to the end of the list queues "load" for the next page, and a "comment.changed"
 * broadcast for the same package and version resets paging and reloads both the grade and the
 * first page. setApplication must be called before initForLoad, because every command reads
 * mApplication. Writing a comment or a reply first requires an account login.
 */
package com.lenovo.leos.appstore.activities.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lenovo.leos.ams.AppGradeRequest5;
import com.lenovo.leos.ams.AppDetailCommentListRequest;
import com.lenovo.leos.ams.CommInfoRequest5;
import com.lenovo.leos.ams.CommInfoRequest5.CommInfo;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.CommentDialogActivity;
import com.lenovo.leos.appstore.activities.ReplyActivity;
import com.lenovo.leos.appstore.adapter.TotalGradeAdapter;
import com.lenovo.leos.appstore.datacenter.db.entity.AppGrade5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.DialogTool;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.ListLoadingView;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.OfficialReplyUtil;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL.OnAuthenListener;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.List;

public class AppDetailCommentView extends AppDetailAbstractTabView implements View.OnClickListener {
  /**
   * Receives 1 from login() when the login succeeded and 0 when it did not.
   */
  interface Callback{
      void onResult(int checkstatus);
  }
  private Context mContext;
  private Application mApplication;
  private LayoutInflater mInflater;
  private View view;
  private TextView averageGrade;
  private TextView commentCount;
  private ImageView rating;
  private LeImageButton commentButton;
  private ListView listView;
  private CommentExpandableListAdapter commentAdapter;
  /**
   * Makes initForLoad start the first grade and comment fetch only once, however often the tab is
   * shown.
   */
  private boolean isFirst = true;
  private List<CommInfo> appCommentList;
  private List<CommInfo> comments;
  /**
   * One-based offset of the next page to request, moved forward by pageSize after each successful
   * fetch. With pageSize 10 the requests go 1, 11, 21. It is reset to 1 by the retry button and by
   * the broadcast receiver.
   */
  private int startIndex = 1;
  private int pageSize = 10;
  /**
   * Set by the "load" branch of processData, then read and cleared by updateUiAfterLoad.
   */
  private boolean success = false;
  /**
   * True while a "load" page fetch is pending, so the scroll listener does not queue a second one.
   */
  private boolean isLoad = false;
  /**
   * Enabled only after an "init" that returned comments, so an empty list never pages on scroll.
   */
  private boolean autoLoad = false;
  private View loadingView;
  /**
   * Copied from every list response, including failed ones. Once the server reports the end,
   * scroll paging stops.
   */
  private boolean isFinished = false;
  private View container;
  private View errorRefresh;
  private Button refreshButton;
  private View pageLoading;
  private TextView loadingText;
  private CommentReceiver commentReceiver = null;
  private View gradeView;
  private LinearLayout gradeLine;
  private AppGrade5 mGrade5;
  private View commentLayout;
  private TextView noContentView;
  
  public AppDetailCommentView(Context context) {
    super(context);
    init(context);
  }

  public AppDetailCommentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public AppDetailCommentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }
  
  /**
   * Orders the counts from five stars down to one star and passes them to ToolKit.caculateGrade,
   * which returns the strings for the five grade bars in that same order.
   */
  private List<String> caculateGrade(AppGrade5 mAppGrade5) {
    int[] Ns = { ToolKit.convertInteger(mAppGrade5.getN5()), ToolKit.convertInteger(mAppGrade5.getN4()),
        ToolKit.convertInteger(mAppGrade5.getN3()), ToolKit.convertInteger(mAppGrade5.getN2()),
        ToolKit.convertInteger(mAppGrade5.getN1()) };
    return ToolKit.caculateGrade(Ns, Ns.length);
  }

  /**
   * Adds up all five star counts to give the total shown beside the average. Counts 4, 3, 2, 1, 0
   * give 10.
   */
  private int caculateSum(AppGrade5 mAppGrade5) {
    int[] Ns = { ToolKit.convertInteger(mAppGrade5.getN5()), ToolKit.convertInteger(mAppGrade5.getN4()),
        ToolKit.convertInteger(mAppGrade5.getN3()), ToolKit.convertInteger(mAppGrade5.getN2()),
        ToolKit.convertInteger(mAppGrade5.getN1()) };

    int sum = 0;
    for (int i = 0; i < Ns.length; i++) {
      sum += Ns[i];
    }
    return sum;
  }

  /**
   * Only an app that AbstractLocalManager reports as downloaded may be commented on. Otherwise a
   * toast appears and nothing is launched.
   */
  final void enterCommentActivity() {
    if (!AbstractLocalManager.isDownloaded(mApplication)) {
      Resources r = mContext.getResources();
      Toast.makeText(mContext, r.getString(R.string.download_for_comment), Toast.LENGTH_SHORT).show();
    } else {
      // The referer is stored in LeApp before the comment screen starts, so that screen sees the
      // current one.
      LeApp.setReferer(getReferer());
      Intent intent = new Intent(mContext, CommentDialogActivity.class);
      Bundle data = new Bundle();
      data.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA, mApplication);
      data.putBoolean("finish.only", true);
      intent.putExtras(data);
      mContext.startActivity(intent);
    }
  }

  /**
   * commentRight is set by the adapter's reply click. When no comment has been tapped this does
   * nothing.
   */
  final void enterReplyActivity() {
    if (commentAdapter.commentRight != null) {
      Intent i = new Intent(mContext, ReplyActivity.class);
      Bundle data = new Bundle();
      data.putSerializable("comminfo", commentAdapter.commentRight);
      data.putSerializable("app", mApplication);
      i.putExtras(data);
      mContext.startActivity(i);
    }
  }

  /**
   * Requests one page by package name and version code, starting at startIndex. It returns null
   * when the request fails, and that null is what updateRecommendList treats as the error state.
   */
  private List<CommInfo> getCommentList() {
    LeApp.setReferer(getReferer());
    List<CommInfo> list = null;
    CategoryDataProvidor5 provider = new CategoryDataProvidor5();
    AppDetailCommentListRequest.AppDetailCommentListResponse result = provider.getCommentByPackageName(mContext,
        mApplication.getPackageName(),
        mApplication.getVersioncode(), 
        startIndex, pageSize);
    isFinished = result.isFinished();
    if (result.getSuccess()) {
      list = result.getCommInfosList();
      // The offset moves forward only on success, so a failed page is requested again with the
      // same index.
      startIndex += pageSize;
    } else {
      LogHelper.i(getClass().getSimpleName(), "CommentListDataResult error msg  = " + result.getErrorMsg());
    }

    return list;
  }
  private String getReferer(){
      return this.referer;
  }

  private void init(Context context) {
    mContext = context;
    initUiElement();
  }

  /**
   * The context must be an Activity because of the cast. The view is built once and reused as the
   * paging footer.
   */
  private void initLoadingView(Context context) {
    if (loadingView == null) {
      loadingView = ListLoadingView.getLoadingView((Activity) context);
      loadingView.setBackgroundResource(R.drawable.all_comment_item_background);
    }
  }

  private void initUiElement() {
    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    setLayoutParams(params);
    // The tab layout is attached to this view. The grade and comment-button layouts are inflated
    // without a parent because they are later added as list headers.
    view = mInflater.inflate(R.layout.app_detail_comments_tab, this, true);
    gradeView = mInflater.inflate(R.layout.app_detail_mark, null);
    commentLayout = mInflater.inflate(R.layout.app_detail_comments_tab_comment_button, null);
    container = view.findViewById(R.id.comment_container);
    errorRefresh = view.findViewById(R.id.refresh_page);
    refreshButton = (Button) errorRefresh.findViewById(R.id.guess);
    refreshButton.setOnClickListener(this);
    pageLoading = view.findViewById(R.id.page_loading);
    loadingText = (TextView) view.findViewById(R.id.loading_text);
    loadingText.setText(R.string.loading);

    gradeLine = (LinearLayout) gradeView.findViewById(R.id.total_grade_line);
    commentButton = (LeImageButton) commentLayout.findViewById(R.id.doComment);
    commentButton.setOnClickListener(this);
    averageGrade = (TextView) gradeView.findViewById(R.id.average_grade);
    commentCount = (TextView) gradeView.findViewById(R.id.comment_count);
    rating = (ImageView) gradeView.findViewById(R.id.average_rating_img);
    listView = (ListView) view.findViewById(R.id.comment_list);
    listView.setDivider(null);
    initLoadingView(mContext);
    commentReceiver = new CommentReceiver();
    // The receiver stays registered until destroy() unregisters it.
    mContext.registerReceiver(commentReceiver, new IntentFilter("comment.changed"));
  }

  /**
   * Turns the login result into callback status 1 or 0. The caller decides what each status means.
   */
  private void login( Context context,Callback callback ){
      OnAuthenListener listener = new OnAuthenListener() {
          
          @Override
          public void onFinished(boolean logined, String data) {
              if (logined) {
                  callback.onResult(1);
              } else {
                  callback.onResult(0);
              }
          }
      };
      AccountManager amanger = AccountManager.getInstance();
      amanger.loginEx(context, "sso.example", listener);
  }
  /**
   * Opens the reply screen for commentRight only when the login succeeded. A failed login is
   * ignored.
   */
  private void loginCheckForReply(Context context) {
    OnAuthenListener listener = new OnAuthenListener() {
        
        @Override
        public void onFinished(boolean logined, String data) {
            if (logined) {
                enterReplyActivity();
            }
        }
    };
    String accountServer = "sso.example";

    AccountManager amanger = AccountManager.getInstance();
    amanger.loginEx(context, accountServer, listener);
  }

  private void refreshTotalGrade() {
    runCommand("getTotalGrade");
  }

  /**
   * The average must be a numeric string, because it is parsed as a float and rounded to pick the
   * star image. For example, "3.6" becomes 4 stars.
   */
  private void setTotalGrade(AppGrade5 mAppGrade5) {
    averageGrade.setText(mAppGrade5.getAverage());
    commentCount.setText(caculateSum(mAppGrade5) + LeApp.Res.string.ren);
    int ingAverage = Math.round(Float.valueOf(Float.valueOf(mAppGrade5.getAverage())));
    rating.setImageDrawable(StarRatebar.getStarBmpDrawable(ingAverage));
    List<String> listGrades = caculateGrade(mAppGrade5);
    TotalGradeAdapter adpGrade = new TotalGradeAdapter(mContext, listGrades);
    // Old bars are removed first, so a grade refresh does not stack a second set of rows.
    gradeLine.removeAllViewsInLayout();
    // Exactly five rows are drawn, one per star level, matching the five strings built by
    // caculateGrade.
    for (int i = 0; i < 5; i++) {
      gradeLine.addView(adpGrade.getView(i, null, gradeLine));
    }
    // The grade header is display-only and takes no focus or clicks.
    gradeView.setEnabled(false);
    gradeView.setFocusable(false);
    gradeView.setClickable(false);

  }

  /**
   * Handles three outcomes of "init". A null list means the fetch failed, so the error panel with
   * its retry button is shown. An empty list shows the headers with a "no content" footer and
   * turns paging off. A non-empty list shows the headers and enables paging on scroll.
   */
  private void updateRecommendList() {
    pageLoading.setVisibility(View.GONE);
    if (appCommentList != null) {
      if (!appCommentList.isEmpty()) {
        container.setVisibility(View.VISIBLE);
        // headerAdded keeps the two headers from being added again when "init" reruns after a
        // retry or a broadcast. They are added before setAdapter, which older Android versions
        // require.
        if (!headerAdded) {
          listView.addHeaderView(gradeView, null, false);
          listView.addHeaderView(commentLayout, null, false);
          headerAdded = true;
        }
        // A new listener replaces any earlier one each time a non-empty first page arrives.
        listView.setOnScrollListener(new ScrollRefreshListener());
        listView.setEnabled(true);
        // Removes the "no content" footer left by an earlier empty result, now that comments
        // exist.
        if(noContentView!=null){
            listView.removeFooterView(noContentView);
        }

        listView.setAdapter(commentAdapter);
        autoLoad = true;
      } else {
        container.setVisibility(View.VISIBLE);
        if (!headerAdded) {
          listView.addHeaderView(gradeView);
          listView.addHeaderView(commentLayout, null, false);
          headerAdded = true;
        }
        // commentAdapter can still be null here, because processData creates it only from a
        // non-empty page.
        listView.setAdapter(commentAdapter);
        // The grade object is changed to one three-star rating with an average of "3". The header
        // shows this only when setTotalGrade next renders mGrade5.
        mGrade5.setN3("1");
        mGrade5.setAverage("3");
        // The reference is kept so that a later non-empty result can remove this footer.
        noContentView = (TextView)LayoutInflater.from(mContext).inflate(R.layout.no_content, null);
        listView.addFooterView(noContentView);
        listView.setEnabled(false);
        autoLoad = false;
      }
    } else {
      // Re-enables the retry button, which onClick disabled when the reload started.
      errorRefresh.setVisibility(View.VISIBLE);
      refreshButton.setEnabled(true);
    }
  }

  boolean headerAdded = false;

  /**
   * Reacts only to "comment.changed" broadcasts whose "pn" and "vc" extras match this app's
   * package name and version code. It then restarts paging at the first page and refetches both
   * the grade and the list.
   */
  private class CommentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("comment.changed".equals(intent.getAction())) {
        String pn = intent.getStringExtra("pn");
        String vc = intent.getStringExtra("vc");
        if (mApplication.getPackageName().equals(pn) && mApplication.getVersioncode().equals(vc)) {
          startIndex = 1;
          refreshTotalGrade();
          runCommand("init");
        }
      }
    }
  }

  /**
   * 见 {@link com.lenovo.leos.appstore.activities.view.AppDetailAbstractTabView#destroy()}
   */
  @Override
  public void destroy() {
    if (commentReceiver != null) {
      mContext.unregisterReceiver(commentReceiver);
    }
  }

  /**
   * 见 {@link com.lenovo.leos.appstore.activities.view.AppDetailAbstractTabView#initForLoad()}
   */
  @Override
  public void initForLoad() {
    // Later calls do nothing. mApplication must already be set through setApplication.
    if (isFirst) {
      refreshTotalGrade();
      runCommand("init");
      isFirst = false;
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == refreshButton.getId()) {
      refreshButton.setEnabled(false);
      errorRefresh.setVisibility(View.GONE);
      pageLoading.setVisibility(View.VISIBLE);
      loadingText.setText(R.string.refeshing);
      // Paging restarts so that the reload fetches the first page again.
      startIndex = 1;
      runCommand("init");
    } else if (v.getId() == commentButton.getId()) {
      boolean islogin = PsAuthenServiceL.checkLogin(mContext);
      if (!islogin) {
        DialogTool.showDialog(mContext, 5);
        login(mContext,new Callback() {
            
            @Override
            public void onResult(int checkstatus) {
                // Only a positive status, which means a completed login, continues to the comment
                // screen.
                if(checkstatus>0){
                    enterCommentActivity();
                }
               
            }
        });
        
      } else {
        enterCommentActivity();
      }
    }
  }

  @Override
  protected boolean processData(String command) {
    if (command.equalsIgnoreCase("init")) {
      appCommentList = getCommentList();
      if (appCommentList != null && appCommentList.size() > 0) {
        LogHelper.i("comments_fragment", "appCommentList size = " + appCommentList.size());
        // On the first "init" the adapter wraps appCommentList itself. Later "init" runs clear and
        // refill that same adapter, so the ListView keeps one adapter for its whole life.
        if (commentAdapter == null) {
          commentAdapter = new CommentExpandableListAdapter(mContext,
              appCommentList);
        } else {
          commentAdapter.clear();
          commentAdapter.addData(appCommentList);
        }
      } else {
        LogHelper.i("comments_fragment", "net error ,can't get comment list");
      }
    } else if (command.equalsIgnoreCase("load")) {
      // The page is held in the comments field until updateUiAfterLoad appends it to the adapter.
      comments = getCommentList();
      if (comments != null && comments.size() > 0) {
        success = true;
      } else {
        success = false;
      }
    } else if (command.equalsIgnoreCase("getTotalGrade")) {

      CategoryDataProvidor5 provider = new CategoryDataProvidor5();
      AppGradeRequest5.AppGradeResponse5 result = provider.getAppGrade5(mContext, mApplication);
      // When the request fails, mGrade5 keeps its previous value, whether that came from
      // setApplication or an earlier fetch, and setTotalGrade renders that value.
      if (result.getIsSuccess()) {
        this.mGrade5 = result.getAppGrade();
      }
      LogHelper.i("AppGradeResponse5", "AppGradeResponse5 = updateGrade = " + result.getIsSuccess());
    }
    return success;
  }
  
  /**
   * A null grade is replaced with a new AppGrade5, so the later grade rendering always has an
   * object to read.
   */
  public void setApplication(Application mApplication,AppGrade5 mGrade5 ){
      this.mApplication = mApplication;
      if(mGrade5==null){
          this.mGrade5 = new AppGrade5();
      }else{
          this.mGrade5 = mGrade5;
      }
  }
  

  @Override
  protected void updateUiAfterLoad(String command, boolean success) {
    if (command.equalsIgnoreCase("init")) {
      updateRecommendList();
    } else if (command.equalsIgnoreCase("load")) {
      if (this.success) {
        // addData returns false when the append throws. In that case the list is not told to
        // redraw.
        boolean isSuccess = commentAdapter.addData(comments);
        if (isSuccess) {
          commentAdapter.notifyDataSetChanged();
        }
        comments = null;
        this.success = false;
      }
      // The footer is removed and isLoad is cleared whatever the outcome, so further scrolling can
      // try the next page again.
      listView.removeFooterView(loadingView);
      isLoad = false;
    } else if (command.equalsIgnoreCase("getTotalGrade")) {
      setTotalGrade(mGrade5);
    }
  }

  class ScrollRefreshListener implements AbsListView.OnScrollListener {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // totalItemCount includes the headers and footers. For example, first 12 plus visible 10
      // against total 22 means the last row is on screen and a page is requested, unless
      // isFinished is set.
      if (!isLoad && autoLoad) {
        if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && !isFinished) {
          isLoad = true;
        }
        // isLoad is already true before the fetch is queued, so repeated scroll callbacks during
        // the fetch do nothing.
        if (isLoad) {
          listView.addFooterView(loadingView);
          runCommand("load");
        }
      }
    }
  }

  /**
   * Binds the top-level comment rows and, as the FloorBinder, the nested reply floors inside each
   * row. Every reply button in both levels uses this adapter as its click listener. commentRight
   * records which comment was tapped for enterReplyActivity.
   */
  public class CommentExpandableListAdapter extends BaseAdapter implements View.OnClickListener,FloorsView.FloorBinder {
    private CommInfo commentRight;
    private Context context;
    private List<CommInfo> comments;
    /**
     * A single holder field is reassigned on every getView call, so it only refers to the row
     * being bound at that moment.
     */
    private ViewHolder viewHolder = null;

    /**
     * Leaves the comment list and the floor holder and binder null.
     */
    public CommentExpandableListAdapter(Context context) {
      this.context = context;
    }

    /**
     * The given list is used directly, not copied, so later addData and clear calls change the
     * caller's list too.
     */
    public CommentExpandableListAdapter(Context context, List<CommInfo> comments) {
      this.context = context;
      this.comments = comments;
      floorViewHolder = new FloorsView.FloorViewHolder();
      floorBinder = this;
    }

    /**
     * Appends a page of comments. It returns false instead of throwing when addAll fails.
     */
    public boolean addData(List<CommInfo> mood) {
      boolean isSuccess = true;
      try {
        this.comments.addAll(mood);
      } catch (Exception e) {
        isSuccess = false;
      }
      return isSuccess;
    }
    
    private FloorsView.FloorViewHolder floorViewHolder;
    private FloorsView.FloorBinder floorBinder;
    @Override
    public int getCount() {
      return comments.size();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      CommInfo info = comments.get(position);

      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.comment_list_item_new, null);
        viewHolder = new ViewHolder();
        viewHolder.rate = (RatingBar) convertView.findViewById(R.id.comment_app_small_ratingbar);
        viewHolder.username = (TextView) convertView.findViewById(R.id.comment_app_user);
        viewHolder.phone = (TextView) convertView.findViewById(R.id.comment_app_phone);
        viewHolder.appVersion = (TextView) convertView.findViewById(R.id.comment_app_version);
        viewHolder.commentDate = (TextView) convertView.findViewById(R.id.comment_app_date);
        viewHolder.commentContent = (TextView) convertView.findViewById(R.id.app_comment);
        viewHolder.reply = (TextView) convertView.findViewById(R.id.reply);
        viewHolder.replyList = (FloorsView) convertView.findViewById(R.id.reply_list);
        viewHolder.replyList.setFloorBinder(floorBinder);
        viewHolder.replyList.setFloorViewHolder(floorViewHolder);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      viewHolder.rate.setRating(ToolKit.convertFloat(info.getGrade()));
      viewHolder.username.setText(info.getUserNick());
      OfficialReplyUtil.changeNickName(info, context, viewHolder.username);
      viewHolder.phone.setText(Html.fromHtml(info.getDeviceModel()));
      viewHolder.appVersion.setText(ToolKit.truncateCommentVersionName(info.getAppVersion()));
      viewHolder.commentDate.setText(ToolKit.getDateStringFromLong2(info.getCommentDate()));

      viewHolder.commentContent.setText(Html.fromHtml(info.getCommentContext()));
      List<CommInfo> replys = info.getChildComments();
      if (replys != null) {
        if (replys.isEmpty()) {
          viewHolder.replyList.setVisibility(View.GONE);
        } else {
          viewHolder.replyList.setVisibility(View.VISIBLE);
          viewHolder.replyList.setFloorsValue(replys);
        }
      } else {
        viewHolder.replyList.setVisibility(View.GONE);
      }
      // The tag carries the comment so that onClick knows which comment a reply belongs to.
      viewHolder.reply.setTag(info);
      viewHolder.reply.setOnClickListener(this);
      return convertView;
    }

    public void clear() {
      comments.clear();
    }

    @Override
    public boolean isEnabled(int position) {
      // No row is selectable. Interaction happens only through the reply buttons.
      return false;
    }

    public CommInfo getComment(int position) {
      return comments.get(position);
    }

    @Override
    public void onClick(View v) {
      commentRight = (CommInfo) v.getTag();
      boolean islogin = PsAuthenServiceL.checkLogin(context);
      if (!islogin) {
        DialogTool.showDialog(context, 4);
        loginCheckForReply(context);
      } else {
        enterReplyActivity();
      }

    }

    /**
     * Shared by top-level rows and reply floors. Floors fill only some of the fields, plus stuff1.
     */
    class ViewHolder {
      private RatingBar rate;
      private TextView username;
      private TextView phone;
      private TextView appVersion;
      private TextView commentDate;
      private TextView commentContent;
      private TextView reply;
      private FloorsView replyList;
      private View stuff1;
    }
    @Override
    public View createFloorContentView(Object data, ViewGroup parent) {
        return mInflater.inflate(R.layout.reply_list_item_new, null);
    }
    @Override
    public void bindFloor(ViewGroup parent, int position, Object data, int floors) {
        List<CommInfo> list = (List<CommInfo>) data;
        CommInfo info = list.get(position);
        ViewHolder holder = null;
        if (parent.getTag() == null) {
            holder = new ViewHolder();
            holder.username = (TextView) parent.findViewById(R.id.comment_app_user);
            holder.phone = (TextView) parent.findViewById(R.id.comment_app_phone);
            holder.commentDate = (TextView) parent.findViewById(R.id.comment_app_date);
            holder.commentContent = (TextView) parent.findViewById(R.id.app_comment);
            holder.stuff1 = parent.findViewById(R.id.stuff1);
            holder.reply = (TextView) parent.findViewById(R.id.reply);
            parent.setTag(holder);
        } else {
            holder = (ViewHolder) parent.getTag();
        }
        holder.username.setText(info.getUserNick());
        OfficialReplyUtil.changeNickName(info, context, holder.username);
        // comment_app_phone
        if (info.getDeviceModel() != null && info.getDeviceModel().length() > 0) {
            holder.phone.setText(info.getDeviceModel());
        } else {
            holder.phone.setText("");
        }
        if (position == (floors - 1)) {
            holder.stuff1.setVisibility(View.GONE);
        }
        holder.commentDate.setText(ToolKit.getDateStringFromLong2(info.getCommentDate()));
        holder.commentContent.setText(Html.fromHtml(info.getCommentContext()));
        // Tags the reply button with this reply, so a tap starts a reply to it through onClick.
        holder.reply.setTag(info);
        holder.reply.setOnClickListener(this);
    }

    
    @Override
    public int getFloorCount(Object data) {
        return ((List<CommInfo>) data).size();
    }

  }

}
