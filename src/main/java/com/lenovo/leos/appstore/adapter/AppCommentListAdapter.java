/*
 * Fills a list of comments, each row showing rating, nickname, device, app version, date and
 * HTML-rendered text, plus a nested reply thread drawn by a FloorsView. The adapter is also that
 * FloorsView's binder, so reply rows are inflated and bound here through createFloorContentView,
 * bindFloor and getFloorCount. Reply buttons in top-level rows and in reply floors all route to
 * onClick, which stores the tapped comment in commInfo5Right. If no user is logged in, onClick
 * shows a dialog and starts a login whose success callback opens ReplyActivity for that stored
 * comment; otherwise ReplyActivity opens at once.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lenovo.leos.ams.CommInfoRequest5.CommInfo;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.ReplyActivity;
import com.lenovo.leos.appstore.activities.view.FloorsView;
import com.lenovo.leos.appstore.activities.view.FloorsView.FloorBinder;
import com.lenovo.leos.appstore.activities.view.FloorsView.FloorViewHolder;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.DialogTool;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.OfficialReplyUtil;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.ArrayList;
import java.util.List;

public class AppCommentListAdapter extends BaseAdapter implements OnClickListener,FloorBinder{

    private LayoutInflater inflater;
    /**
     * Never null after construction: a null argument becomes an empty list, so getCount returns 0.
     * The caller's list is held by reference, so later changes to it appear after
     * notifyDataSetChanged.
     */
    private List<CommInfo> comments55;
    private Context context;
    /**
     * Comment of the row currently being bound; getView overwrites it on every call, so it only
     * means something during that call.
     */
    private CommInfo commInfo5;
    /**
     * Comment whose reply button was last tapped. onClick sets it, and enterReplyActivity reads it
     * later, possibly after an asynchronous login, so a second tap before then changes the target.
     */
    private CommInfo commInfo5Right;
    /**
     * One holder and one binder are shared by every row's FloorsView, and the binder is this
     * adapter itself.
     */
    private FloorViewHolder floorViewHolder;
    private FloorBinder floorBinder;

    public AppCommentListAdapter(Context context, List<CommInfo> comments55) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (comments55 != null) {
            this.comments55 = comments55;
        } else {
            this.comments55 = new ArrayList<CommInfo>();
        }
        this.floorViewHolder = new FloorViewHolder();
        this.floorBinder = this;
    }

    @Override
    public int getCount() {
        return comments55.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes whole rows non-selectable; taps reach the code
        // only through the reply views' own listeners.
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        commInfo5 = comments55.get(position);
        // Inflation, the child lookups and the FloorsView setup run only when there is no view to
        // recycle; a recycled view brings its cached ViewHolder as its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.comment_list_item2, null);
            holder.rate = (RatingBar) convertView.findViewById(R.id.app_detail_comment_ratingbar1);
            holder.username = (TextView) convertView.findViewById(R.id.app_detail_comment_app_user);
            holder.phone = (TextView) convertView.findViewById(R.id.app_detail_comment_app_phone);
            holder.appVersion = (TextView) convertView.findViewById(R.id.app_detail_comment_app_version);
            holder.commentDate = (TextView) convertView.findViewById(R.id.app_detail_comment_app_date);
            holder.commentContent = (TextView) convertView.findViewById(R.id.app_detail_app_comment);
            holder.stuff1 = convertView.findViewById(R.id.stuff1);
            holder.reply = convertView.findViewById(R.id.app_detail_comment_reply);
            holder.replyList = (FloorsView)convertView.findViewById(R.id.reply_list);
            holder.replyList.setFloorBinder(floorBinder);
            holder.replyList.setFloorViewHolder(floorViewHolder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (commInfo5 != null) {
            if(null!=commInfo5.getGrade()){
                // The grade is converted by ToolKit.convertFloat and is only applied when present.
                holder.rate.setRating(ToolKit.convertFloat(commInfo5.getGrade()));
            }
            if (null != commInfo5.getUserNick()) {
                holder.username.setText(commInfo5.getUserNick());
                // OfficialReplyUtil receives the comment and the view after the plain nickname is
                // set, so anything it applies to the view comes last.
                OfficialReplyUtil.changeNickName(commInfo5, context, holder.username);
            }
            holder.phone.setText(commInfo5.getDeviceModel());
            if(null!=commInfo5.getAppVersion()){
                holder.appVersion.setText(ToolKit.truncateCommentVersionName(commInfo5.getAppVersion()));
            }
            if(null!=commInfo5.getCommentDate()){
                holder.commentDate.setText(ToolKit.getDateStringFromLong2(commInfo5.getCommentDate()));
            }
            if(null!=commInfo5.getCommentContext()){
                // Comment text is parsed as HTML, so markup in it is rendered instead of shown
                // literally.
                holder.commentContent.setText(Html.fromHtml(commInfo5.getCommentContext()));
            }
            
            List<CommInfo> childList = commInfo5.getChildComments();
            
            Log.i("childList", "comment text = " + commInfo5.getCommentContext());
            
            // The thread shows only when the comment has at least one child; a null or empty list
            // hides it, which also hides a thread left on a recycled row.
            if (childList != null&&childList.size()>0) {
                if (childList.isEmpty()) {
                    holder.replyList.setVisibility(View.GONE);
                } else {
                    holder.replyList.setVisibility(View.VISIBLE);
                    holder.replyList.setFloorsValue(childList);
                }
            }else{
                holder.replyList.setVisibility(View.GONE);
            }
            
            // The reply view carries its comment as a tag so the shared onClick knows which
            // comment was tapped.
            holder.reply.setTag(commInfo5);
            holder.reply.setOnClickListener(this);

            // stuff1 shows only on the last row: with 4 comments, only position 3 shows it. Reply
            // floors do the opposite and hide it on their last floor.
            if(position == getCount()-1){
                holder.stuff1.setVisibility(View.VISIBLE);
            } else {
                holder.stuff1.setVisibility(View.GONE);
            }
        } else {
            convertView = null;
        }
        
        return convertView;
    }

    /**
     * Does nothing until a reply button has been tapped. The stored comment goes to ReplyActivity
     * as a Serializable under the "comminfo" key.
     */
    final void enterReplyActivity() {
    	if(commInfo5Right != null) {
	        Intent transferActivity = new Intent(context, ReplyActivity.class);
	        Bundle bundle = new Bundle();
	        bundle.putSerializable("comminfo", commInfo5Right);
	        transferActivity.putExtras(bundle);
	        context.startActivity(transferActivity); 
    	}
    }
    
    /**
     * Login finishes through a callback rather than returning a result, so the reply screen can
     * only open from inside that callback.
     */
    private void login(Context context){
    	AccountManager accountManager = AccountManager.getInstance();
    	accountManager.loginEx(context, "appstore.lps.example", new PsAuthenServiceL.OnAuthenListener(){
		        public void onFinished(boolean isSuccess, String accessToken) {
		                if (isSuccess) {
		                    // Success work is posted through LeHandler instead of running directly
		                    // in the callback; the toast and enterReplyActivity then run from that
		                    // handler's queue.
		                    LeHandler.getInstance().post(new Runnable() {
		                        public void run() {
		                        	Toast.makeText(context, context.getResources().getString(R.string.download_toast_login_ok), Toast.LENGTH_SHORT).show();
		                        	Log.i("enterReplyActivity","LOG SUCESS");
		                        	enterReplyActivity();
		                        }
		                    });   
		                } else {
		                    // 登录失败；用户取消时不提示
		                    if (!"cancel".equals(accessToken)) {
		                        // The failure toast is posted explicitly to the main looper, so it
		                        // runs on the UI thread whatever thread delivered the callback.
		                        new Handler(Looper.getMainLooper()).post(new Runnable() {
		                            public void run() {
		                            	Toast.makeText(context, context.getResources().getString(R.string.download_toast_login_error), Toast.LENGTH_SHORT).show();
		                            }
		                        });
		                    }
		                }
		        }
    	});
    }
    
    
    @Override
    public void onClick(View v) {
      // Top-level rows and reply floors both tag their reply view with a comment, so either kind
      // can become the reply target.
      commInfo5Right = (CommInfo)v.getTag();
      //判断用户是否已经登录
      if(!PsAuthenServiceL.checkLogin(context)){
    	// When logged out, the dialog is shown and login starts; ReplyActivity opens only if login
    	// succeeds.
    	DialogTool.showDialog(context, 4);
    	login(context);
      }else{
	      enterReplyActivity();
	  }
    }
    
    /**
     * Shared by list rows and reply floors. Floors fill only username, phone, commentDate,
     * commentContent, stuff1 and reply, and leave rate, appVersion and replyList null.
     */
    static class ViewHolder {
        private RatingBar rate;
        private TextView username;
        private TextView phone;
        private TextView appVersion;
        private TextView commentDate;
        private TextView commentContent;
        private View stuff1;
        private View reply;
        private FloorsView replyList;

    }

    @Override
    public View createFloorContentView(Object entity,ViewGroup parent) {
        // Every floor uses the same layout whatever the entity is; the data is filled in
        // separately by bindFloor.
        return inflater
                .inflate(R.layout.reply_list_item_new, null);
    }

    @Override
    public void bindFloor(ViewGroup floorContentView, int position,Object entity,int count) {
        // entity is the parent comment and position indexes its child list, so position must be
        // below getFloorCount for the same entity.
        List<CommInfo> list = ((CommInfo)entity).getChildComments();
        CommInfo commInfo = list.get(position);
        ViewHolder holder = null;
        // The first bind of a floor view caches its child lookups in a tag, and later binds reuse
        // them.
        if(floorContentView.getTag() == null){
            holder = new ViewHolder();
            holder.username = (TextView) floorContentView.findViewById(R.id.comment_app_user);
            holder.phone = (TextView) floorContentView.findViewById(R.id.comment_app_phone);
            holder.commentDate = (TextView) floorContentView.findViewById(R.id.comment_app_date);
            holder.commentContent = (TextView) floorContentView.findViewById(R.id.app_comment);
            holder.stuff1 = floorContentView.findViewById(R.id.stuff1);
            holder.reply = floorContentView.findViewById(R.id.reply);
            floorContentView.setTag(holder);
        }else{
            holder = (ViewHolder) floorContentView.getTag();
        }

        holder.username.setText(commInfo.getUserNick());
        OfficialReplyUtil.changeNickName(commInfo, context, holder.username);
        // A null or empty device model clears the field, so a reused floor does not keep the
        // previous floor's model.
        if (null != commInfo.getDeviceModel()
                && commInfo.getDeviceModel().length() > 0) {
            holder.phone.setText(commInfo.getDeviceModel());
        } else {
            holder.phone.setText("");
        }
        // With count 3, floors 0 and 1 show stuff1 and floor 2 hides it.
        if(position == count-1){
            holder.stuff1.setVisibility(View.GONE);
        } else {
            holder.stuff1.setVisibility(View.VISIBLE);
        }
        holder.commentDate.setText(ToolKit
                .getDateStringFromLong2(commInfo.getCommentDate()));
        holder.commentContent.setText(Html.fromHtml(commInfo
                .getCommentContext()));
        holder.reply.setTag(commInfo);
        holder.reply.setOnClickListener(this);
    }

    @Override
    public int getFloorCount(Object entity) {
        // Reads the child list without a null check; getView only hands a comment to the
        // FloorsView when that list has at least one entry.
        return ((CommInfo)entity).getChildComments().size();
    }
}
