/*
 * Shows feedback chat messages stored as strings, each holding a sender id between marker tags
 * followed by the text. getView splits each string with filterMsg and builds a fresh row: sender
 * id 0 is drawn right-aligned with the sent background, any other id left-aligned with the
 * received one.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.LinkedList;

public class FeedBackAdapter extends BaseAdapter {

    private static final String TAG = "FeedBackAdapter";
    private Context mContext;
    private LinkedList<String> feedBackList;
    /**
     * Sender id that marks a message written by the user.
     */
    private int USER_MSG = 0;

    public FeedBackAdapter(LinkedList<String> feedBackList,Context mContext){
        // The list is kept as given; getAdapterData returns this same list, so changes to it show
        // after notifyDataSetChanged.
        this.feedBackList = feedBackList;
        this.mContext = mContext;
    }
    
    // 过滤fromuid
    private String[] filterMsg(String newMsg){
        String[] msgs;
        try {
            // Example: "<#>0</#>hi" becomes "\"0\"hi " with quotes at 0 and 2, so the id is "0"
            // and the text "hi " keeps the appended space. A string with fewer than two quote
            // marks, or null, throws inside this block and the method returns null.
            newMsg = newMsg.replace("<#>", "\"").replace("</#>", "\"");
            newMsg = newMsg + " ";
            String fompuid;
            int index = newMsg.indexOf("\"");
            int index2 = newMsg.indexOf("\"", index + 1);
            fompuid = newMsg.substring(index, index2);
            newMsg = newMsg.substring(index2 + 1);

            fompuid = fompuid.replace("\"", "");
            msgs = new String[] {fompuid, newMsg};
        } catch (Exception e) {
            LogHelper.d(TAG, e.getMessage());
            msgs = null;
        }
        return msgs;
    }
    
    /**
     * 获取listview 数据
     * @return
     */
    public LinkedList<String> getAdapterData() {
        return feedBackList;
    }

    @Override
    public int getCount() {
        return feedBackList.size();
    }

    @Override
    public Object getItem(int position) {
        return feedBackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call builds a new row and text view.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(lp);
        linearLayout.setBackgroundColor(Color.WHITE);
        
        ViewGroup.LayoutParams margin = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(margin);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                .getDimensionPixelSize(R.dimen.feedback_item_text_size));
        String currentMsg = feedBackList.get(position);
        String[] infos = filterMsg(currentMsg);
        // When the message can't be split the text view stays empty but still gets padding and is
        // added.
        if(infos != null){
            // The sender id is parsed as an integer and compared with USER_MSG.
            int dataType = Integer.valueOf(infos[0]);
            if (USER_MSG == dataType) {
                textView.setBackgroundResource(R.drawable.feedback_send_bg);
                textView.setTextColor(mContext.getResources().getColor(
                        R.color.feedback_user_msg_font_color));
                linearLayout.setGravity(Gravity.RIGHT);
                
            } else {
                textView.setBackgroundResource(R.drawable.feedback_received_bg);
                textView.setTextColor(mContext.getResources().getColor(
                        R.color.feedback_receive_msg_font_color));
                linearLayout.setGravity(Gravity.LEFT);
            }
            textView.setText(infos[1]);
        }

        int paddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.feedback_item_padding_left);
        int paddingTopAndRight = mContext.getResources().getDimensionPixelSize(R.dimen.feedback_item_padding_top_and_right);
        // Left and right padding share one dimension, top and bottom another.
        textView.setPadding(paddingLeft, paddingTopAndRight, paddingLeft, paddingTopAndRight);
        LogHelper.d(TAG, "padding:" + textView.getPaddingLeft() +"," +textView.getPaddingTop()+"," +textView.getPaddingRight()+"," +textView.getPaddingBottom());
        linearLayout.addView(textView);
        return linearLayout;
    }
}
