/*
 * Shows one app comment and the replies under it, loaded by the comment id passed in as fragment
 * data. onCreateView starts LoadContentTask, which fetches the app header and the comment list in
 * the background into appInfo and appCommentList. On completion, updateData fills the header (or
 * shows the refresh panel), and updateCommentList installs an adapter that renders the first
 * comment as the single row and the others as floors. Each reply button carries its Comment5 as a
 * tag. Clicking it stores that comment in commInfo, runs the login, then opens ReplyActivity for
 * that comment. The refresh button reruns the same task with the saved id.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lenovo.leos.ams.CommInfoRequest5;
import com.lenovo.leos.ams.LatestReplyRequest5;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.AppDetailAcitivity;
import com.lenovo.leos.appstore.activities.ReplyActivity;
import com.lenovo.leos.appstore.activities.base.BaseFragment;
import com.lenovo.leos.appstore.activities.listener.SingleListDownloadClickListener;
import com.lenovo.leos.appstore.activities.view.FloorsView;
import com.lenovo.leos.appstore.activities.view.LeDownLoadButton;
import com.lenovo.leos.appstore.activities.view.LeTagView;
import com.lenovo.leos.appstore.datacenter.db.entity.Comment5;
import com.lenovo.leos.appstore.datacenter.db.entity.CommentAppinfo5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.OfficialReplyUtil;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL.OnAuthenListener;

import java.util.ArrayList;
import java.util.List;

public class New_Reply_Fragment extends BaseFragment {
	private View pageLoading;
	private TextView loadingText;
	private View errorRefresh;
	private Button refreshButton;
	private View appView;
	private View container;
	private LayoutInflater inflater;
	/**
	 * Set in onCreateView; used to start ReplyActivity and to adjust nicknames in the list.
	 */
	Context context;
	/**
	 * Built only in updateData when app info arrives, so it stays null until a load succeeds; the
	 * header click and download button depend on it.
	 */
	Application application;
	/**
	 * The comment whose reply button was clicked last; read by enterReplyActivity once the login
	 * callback fires.
	 */
	Comment5 commInfo;
	private ListView listView = null;
	private CommentExpandableListAdapter commentAdapter;
	private SingleListDownloadClickListener dcl;
	/**
	 * Written on the background thread by loadComment and read on the UI thread in onPostExecute.
	 */
	private List<Comment5> appCommentList;
	private CommentAppinfo5 appInfo;
	private AppViewHolder appViewHolder = null;
	/**
	 * One listener shared by the main row's reply button and every floor's reply button; it reads
	 * the Comment5 from the clicked view's tag.
	 */
	private View.OnClickListener listener;
	/**
	 * Kept so the refresh button can rerun the load for the same comment.
	 */
	private String commentId;
	private View view;

	static class AppViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView company;
		private RatingBar rate;
		private TextView size;
		private TextView isPay;
		private LeDownLoadButton downloadApp;
		private LeTagView tag;
	}

	public class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {

		public LoadContentTask() {
		}

		public LoadContentTask(boolean reinitDataModel) {
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Any failure in loadComment is printed and swallowed, and true is always returned, so
			// onPostExecute still runs; appInfo and appCommentList then keep their previous
			// values, which are null on the first load.
			try {
				loadComment(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// A null appInfo makes updateData show the refresh panel, and a null list gives an
			// empty adapter.
			updateData(appInfo);
			updateCommentList(appCommentList, appInfo);
			super.onPostExecute(result);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {				
		this.inflater = inflater;
		context = this.getContext();
		commentId = getStringData("commentId");
		// Without a comment id no task is started and the fragment has no view.
		if (TextUtils.isEmpty(commentId)) {
	    	return null;
	    }
		new LoadContentTask().execute(commentId);
		view = inflater.inflate(R.layout.new_reply, null);
		initUiElement();
		return view;
		
	}

	private void initUiElement() {
		appView = view.findViewById(R.id.app_top);
		container = view.findViewById(R.id.new_reply_layout);
		errorRefresh = view.findViewById(R.id.refresh_page);
		refreshButton = (Button)errorRefresh.findViewById(R.id.guess);
		// Routed to the fragment's own onClick, which reruns the load.
		refreshButton.setOnClickListener(this);
		pageLoading = view.findViewById(R.id.page_loading);
		loadingText = (TextView)view.findViewById(R.id.loading_text);
		loadingText.setText(R.string.loading);
		
		appViewHolder = new AppViewHolder();
		appViewHolder.icon = (ImageView) view.findViewById(R.id.app_icon);
		appViewHolder.name = (TextView) view.findViewById(R.id.app_name);
		appViewHolder.company = (TextView) view.findViewById(R.id.download_count);
		appViewHolder.rate = (RatingBar) view.findViewById(R.id.app_ratingbar);
		appViewHolder.size = (TextView) view.findViewById(R.id.app_size);
        appViewHolder.downloadApp = (LeDownLoadButton) view.findViewById(R.id.app_download);
        appViewHolder.tag = (LeTagView) view.findViewById(R.id.tag);
        view.setTag(appViewHolder);
        // Opening details needs the Application built by updateData, so clicks before a successful
        // load do nothing.
        appView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	if (application != null && !TextUtils.isEmpty(application.getPackageName())) {
            		LeApp.setReferer(getReferer());
	                Intent detailIntent = new Intent(getContext(), AppDetailAcitivity.class);
	                detailIntent.putExtra(LeApp.Constant.AppDetailData.APPDETAILDATA, application); 
	                startActivity(detailIntent);
	            }				
			}
		});
        
        listView = (ListView)view.findViewById(R.id.comment_list);
        listView.setDivider(null);
        listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the Comment5 set in getView or bindFloor for this row or floor.
				commInfo = (Comment5) v.getTag();
				loginCheckForReply(getContext());
			}
		};
	}
	
	private void loadComment(String comm_id) {
		CategoryDataProvidor5 provider5 = new CategoryDataProvidor5();
		// A null response throws here, which the calling task catches, leaving the fields
		// unchanged.
		LatestReplyRequest5.LatestReplyResponse5 response5 = provider5.getLastestReply(getActivity(), comm_id);
		appInfo = response5.getAppInfo();
		appCommentList = response5.getCommentsList();
	}
	
	final void loginCheckForReply(Context context) {
		
		OnAuthenListener callback = new OnAuthenListener() {

			@Override
			public void onFinished(boolean success, String data) {
				// A failed login goes on to the reply screen as a successful one does.
				enterReplyActivity();
			}

		};
		// The callback calls enterReplyActivity when the login flow finishes.
		AccountManager.getInstance().loginEx(context, "appstore.lps.lenovo.com", callback);
	}
	
	final void enterReplyActivity() {
		// Nothing happens if no reply button has set commInfo.
		if (commInfo != null) {
			LeApp.setReferer(getReferer());
			Intent intent = new Intent(this.context, ReplyActivity.class);
			Bundle bundle = new Bundle();
			// Only the nickname and comment id are passed for the comment, and only the package
			// name and version code for the app.
			CommInfoRequest5.CommInfo commInfo2 = new CommInfoRequest5.CommInfo();
			commInfo2.setUserNick(commInfo.getUserNick());
			commInfo2.setCommentId(commInfo.getCommentId());
			Application app = new Application();
			app.setPackageName(appInfo.getPackageName());
			app.setVersioncode(appInfo.getVersionCode());
			bundle.putSerializable("comminfo", commInfo2);
			bundle.putSerializable("app", app);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	public void updateCommentList(List<Comment5> response, CommentAppinfo5 topinfo) {
		appCommentList = response;
		this.appInfo = topinfo;
		// A new adapter is created on each load rather than refreshing the old one.
		commentAdapter = new CommentExpandableListAdapter(appCommentList);
		listView.setAdapter(commentAdapter);
	}
	
	public void updateData(CommentAppinfo5 info)  {
		// The loading view is hidden in both outcomes.
		pageLoading.setVisibility(View.GONE);
		
		if (info != null) {
			container.setVisibility(View.VISIBLE);
			AppStatusBean appStatusBean;
			if (appViewHolder != null) {
				appViewHolder.name.setText(info.getAppName());
				appViewHolder.company.setText(info.getAppVendor());
				appViewHolder.rate.setRating(transRate(info.getGrade()));
				appViewHolder.size.setText(ToolKit.getAppSize(info.getSize()));
				// Starts with the update-state label, then takes the cached status when DataModel
				// has a bean for the key "packageName#versionCode", for example
				// "com.example.app#42".
				appViewHolder.downloadApp.setText(getResources().getString(R.string.app_detail_button_state_update));
	            appStatusBean = DataModel.getAppStatusBean(info.getPackageName()+"#"+info.getVersionCode());
				if (appStatusBean != null) {
		        	appViewHolder.downloadApp.setText(appStatusBean.getStatus());
		        }
				ImageUtil.setAppIconDrawable(appViewHolder.icon, info.getIconAddr());
				application = new Application();
				application.setName(info.getAppName());
				application.setPackageName(info.getPackageName());
				application.setVersioncode(info.getVersionCode());
				application.setPrice(info.getPrice());
				dcl = new SingleListDownloadClickListener(null);
                dcl.setRefer(getReferer());
				// Clicks on the whole page go to the fragment's onClick, which acts only for the
				// refresh button id.
				view.setOnClickListener(this);
				appViewHolder.downloadApp.setTag(application);
				appViewHolder.downloadApp.setOnClickListener(dcl);
				appViewHolder.downloadApp.registedOb(application);
			}
		} else {
			errorRefresh.setVisibility(View.VISIBLE);
			// Re-enabled here because the refresh click disables it until a load fails again.
			refreshButton.setEnabled(true);
		}
		
	}
	
	/**
	 * Returns what ToolKit.convertFloat gives for the grade, and 0 when the grade is null or empty
	 * or when conversion throws.
	 */
	private float transRate(String str) {
		float star = 0.0f;
		if (!TextUtils.isEmpty(str)) {
			try {
				star = ToolKit.convertFloat(str);
			} catch (Exception e) {}
        }
		return star;
	}
	
	 /**
	  * FloorsView calls back into this adapter through bindFloor, createFloorContentView and
	  * getFloorCount to draw the replies inside the single row.
	  */
	 public class CommentExpandableListAdapter extends BaseAdapter implements View.OnClickListener, FloorsView.FloorBinder {    

	    private List<Comment5> comments;
	    private Comment5 comment;
	    private ViewHolder viewHolder = null;
	    private FloorsView.FloorViewHolder floorViewHolder;
	    private FloorsView.FloorBinder floorBinder;

	    public CommentExpandableListAdapter(List<Comment5> response) {
	    	comments = response;
	    	// A null list becomes empty, so getCount returns 0 and no row is drawn.
	    	if (comments == null) {
	    		comments = new ArrayList<Comment5>();
	    	}
	    	// One FloorViewHolder is shared by the FloorsView of the row.
	    	floorViewHolder = new FloorsView.FloorViewHolder();
		    floorBinder = this;
	    }
	    
	    class ViewHolder {
	    	private RatingBar rate;
	        private TextView username;
	        private TextView phone;
	        private TextView appVersion;
	        private TextView commentDate;
	        private TextView commentContent;
	        private FloorsView replyList;
	        private TextView reply;
	        private View stuff1;
	    }

		// The first comment is the single list row; the rest are shown as its reply floors.
		@Override
		public int getCount() {
			return comments.size()>0? 1:0;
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
			// getCount is at most 1, so position is 0 and this is the first comment in the list.
			comment = comments.get(position);
			if (convertView == null) {	
				convertView = inflater.inflate(R.layout.comment_list_item_new, null);
				viewHolder = new ViewHolder();
				viewHolder.rate = (RatingBar)convertView.findViewById(R.id.comment_app_small_ratingbar);
				viewHolder.username = (TextView)convertView.findViewById(R.id.comment_app_user);
				viewHolder.phone = (TextView)convertView.findViewById(R.id.comment_app_phone);
				viewHolder.appVersion =	(TextView)convertView.findViewById(R.id.comment_app_version);
				viewHolder.commentDate = (TextView)convertView.findViewById(R.id.comment_app_date);
				viewHolder.commentContent = (TextView)convertView.findViewById(R.id.app_comment);
				viewHolder.reply = (TextView)convertView.findViewById(R.id.reply);
				viewHolder.replyList = (FloorsView)convertView.findViewById(R.id.reply_list);
				viewHolder.replyList.setFloorBinder(floorBinder);
				viewHolder.replyList.setFloorViewHolder(floorViewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// The row's stars come from the app info's comment grade, not from the comment itself.
			viewHolder.rate.setRating(ToolKit.convertFloat(appInfo.getCommentGrade()));
			viewHolder.username.setText(comment.getUserNick());
			OfficialReplyUtil.changeNickName(comment, context, viewHolder.username);
			viewHolder.phone.setText(comment.getModel());
			viewHolder.appVersion.setText(comment.getAppVersion());
			viewHolder.commentDate.setText(ToolKit.getDateStringFromLong2(comment.getCommentDate()+""));
			viewHolder.commentContent.setText(comment.getContent());
			
			// Replies are every comment after the first; for 3 comments, count is 2 and two floors
			// are shown.
			int count = comments.size()-1;
			
			Log.i("New_Reply_Fragment", "New_Reply_Fragment count = "+count);
			if (count > 0) {
				viewHolder.replyList.setVisibility(View.VISIBLE);
				// The whole list is handed over; bindFloor skips the first entry itself.
				viewHolder.replyList.setFloorsValue(comments);
			} else {
				viewHolder.replyList.setVisibility(View.GONE);
			}
			viewHolder.reply.setTag(comment);
			viewHolder.reply.setOnClickListener(listener);
			return convertView;			
		}

		@Override
		public void onClick(View v) {			
		}

		@Override
		public void bindFloor(ViewGroup floorView, int floorInst, Object floorValue, int index) {
			// Floor numbers start at the second comment: floorInst 0 reads comments[1], floorInst
			// 1 reads comments[2].
			Comment5 comment = ((List<Comment5>)floorValue).get(floorInst + 1);
			ViewHolder holder;
			// The holder is cached on the floor view's tag; only the fields found here are set, so
			// rate, appVersion and replyList stay null.
			if (floorView.getTag() == null) {
				holder = new ViewHolder();
				holder.username = (TextView)floorView.findViewById(R.id.comment_app_user);
				holder.phone = (TextView)floorView.findViewById(R.id.comment_app_phone);
				holder.commentDate = (TextView)floorView.findViewById(R.id.comment_app_date);
				holder.commentContent = (TextView)floorView.findViewById(R.id.app_comment);
				holder.stuff1 = floorView.findViewById(R.id.stuff1);
				holder.reply = (TextView)floorView.findViewById(R.id.reply);
				floorView.setTag(holder);
			} else {
				holder = (ViewHolder)floorView.getTag();
			}
			// With 3 comments getFloorCount is 2, so floor 1 is the last and its stuff1 view is
			// hidden.
			if(floorInst == (this.getFloorCount(null) - 1))
			{
			    holder.stuff1.setVisibility(View.GONE);
			}
			holder.username.setText(comment.getUserNick());
			OfficialReplyUtil.changeNickName(comment, context, holder.username);
			holder.phone.setText(comment.getModel());
			// A null or empty model leaves the phone text blank.
			if (comment.getModel() == null || comment.getModel().length() <= 0) {
				holder.phone.setText("");
			} else {
				holder.phone.setText(comment.getModel());
			}
			holder.commentDate.setText(ToolKit.getDateStringFromLong2(comment.getCommentDate()+""));
			holder.commentContent.setText(comment.getContent());						
			holder.reply.setTag(comment);
			holder.reply.setOnClickListener(listener);
		}

		@Override
		public View createFloorContentView(Object o, ViewGroup floorView) {
			// Each call inflates a fresh floor layout; bindFloor fills it in.
			return inflater.inflate(R.layout.reply_list_item_new, null);
		}

		@Override
		public int getFloorCount(Object o) {
			// One less than the number of comments, since the first is shown as the main row.
			return comments.size()-1;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the refresh button triggers work; the panel is swapped for the loading view and the
		// same comment id is reloaded.
		if (v.getId() == refreshButton.getId()) {
			refreshButton.setEnabled(false);
        	errorRefresh.setVisibility(View.GONE);
			pageLoading.setVisibility(View.VISIBLE);
			loadingText.setText(R.string.refeshing);
			new LoadContentTask().execute(commentId);
		}
	}

}
