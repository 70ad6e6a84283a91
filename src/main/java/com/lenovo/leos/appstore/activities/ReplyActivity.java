/*
 * Lets the user write a reply to one comment and posts it through AppDataProvidor.replyComment.
 * createActivityImpl reads the CommInfo from the "comminfo" extra and pre-fills the editor with a
 * highlighted "@nick " prefix. It also opens the keyboard after a delay and wires the back and
 * send buttons. Sending checks the text, repairs an edited prefix, builds a Comment carrying the
 * answered comment's id and posts it on a background thread with LoadContentTask. Success closes
 * the screen; failure re-enables sending and shows the server's message. A counter above the
 * editor shows how many characters remain out of a limit read from a string resource.
 */
package com.lenovo.leos.appstore.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.leos.ams.AddReviewRequest;
import com.lenovo.leos.ams.CommInfoRequest5;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.datacenter.db.entity.Comment;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.Timer;
import java.util.TimerTask;

public class ReplyActivity extends BaseActivityGroup {

    private TextView headerRoad;

    View headerBack;

    Button send;

    EditText replyEdit;

    TextView textNumber;

    private String toUser;
    
    /**
     * Length of that prefix; a reply no longer than this has no text of its own.
     */
    private int minNumber;

    private View.OnClickListener listener;

    Context context;

    /**
     * Character limit parsed from a string resource; it caps the editor and drives the
     * remaining-characters counter.
     */
    int number;

    private Comment comment;

    private CommInfoRequest5.CommInfo commInfo;
    
    private String referer = "";

    final void sendReplyContent() {
        // Disabled so a second tap cannot post twice; the short-text check below and a failed post
        // enable it again.
        send.setEnabled(false);
        String comment = replyEdit.getText().toString();
        comment = checkToUser(comment);
        // After checkToUser the text starts with the prefix, so length minus minNumber is the
        // user's own text; e.g. "@Bob " alone gives 5 - 5 = 0 and is rejected with a tip.
        if (comment != null && comment.length()-minNumber <= 0) {
            Toast.makeText(context, context.getResources().getString(R.string.comment_detail_reply_input_tip),
                    Toast.LENGTH_SHORT).show();
            send.setEnabled(true);
            return;
        }
        this.comment = new Comment();
        this.comment.setCommentText(comment);
        this.comment.setId(commInfo.getCommentId());
        new LoadContentTask(context).execute(new String[] { "" });
    }

    private String checkToUser(String comment) {
        if (comment != null) {
            String tempUser = toUser;
            int start = tempUser.length();
            if (!comment.startsWith(tempUser)) {
                for (int i = start - 1; i >= 0; i--) {
                    tempUser = tempUser.substring(0, i);
                    if (comment.startsWith(tempUser)) {
                        comment = toUser + comment.substring(i, comment.length());
                        break;
                    }
                }
            }
        }
        return comment;
    }

    private void popUpKeyboard() {
        // The task runs once on the Timer's own thread after 500 ms, and cancelling inside the
        // task ends that thread.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // 动态弹出输入法
                InputMethodManager imm = (InputMethodManager) replyEdit.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        };
        // 延迟打开软键盘
        timer.schedule(timerTask, 500);
    }

    private void initHeader() {
        headerBack = findViewById(R.id.header_back);
        headerBack.setVisibility(View.VISIBLE);

        headerRoad = (TextView) this.findViewById(R.id.header_road);

        send = (Button) this.findViewById(R.id.comment_send);
        send.setVisibility(View.VISIBLE);
        headerRoad.setText(R.string.reply_title);
        // listener is still null here because createListener runs after initHeader; createListener
        // then sets it on headerBack again.
        headerBack.setOnClickListener(listener);
    }

    private void hightLightText(String text) {
        toUser = text;
        SpannableStringBuilder builder = new SpannableStringBuilder(replyEdit.getText().toString());
        // The span runs from index 0 to length - 1, so for "@Bob " the "@Bob" part is colored and
        // the trailing space is not.
        builder.setSpan(new ForegroundColorSpan(0xffe86200), 0, text.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        replyEdit.setText(builder);
        replyEdit.setSelection(text.length());
        minNumber = text.length();
        builder.setFilters(new InputFilter[] { new InputFilter.LengthFilter(minNumber) });
        textNumber.setTextColor(ColorStateList.valueOf(Color.BLACK));
        // The counter starts at the limit minus the prefix length, e.g. a limit of 140 with "@Bob
        // " shows 135.
        textNumber.setText(number - text.length() + "");

    }

    private void createListener() {
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The header back button opens the main screen, whereas the system back key only
                // closes this one.
                if (id == headerBack.getId()) {
                    // 返回到首页
                    Intent intent = new Intent(ReplyActivity.this.context, Main.class);
                    ReplyActivity.this.context.startActivity(intent);
                    ReplyActivity.this.finish();
                }else if(id == send.getId()){
                    sendReplyContent();
                }
            }

        };
        headerBack.setOnClickListener(listener);
        send.setOnClickListener(listener);
        setTextChangeListener();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Posts the Comment held in ReplyActivity.this.comment off the main thread and reports the
     * outcome back on it.
     */
    public class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
        private String errMsg = "";

        private Context context;

        public LoadContentTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isResultSuc = false;
            try {
                AppDataProvidor dataHelper = new AppDataProvidor();
                AddReviewRequest.AddReviewResponse replyResult = dataHelper.replyComment(context,
                        ReplyActivity.this.comment);
                // 服务器端有结果反馈
                if (replyResult.getResultCode().equalsIgnoreCase("1")) {
                    isResultSuc = true;
                } else {
                    errMsg = replyResult.getErrorMsg();
                }
            } catch (Exception e) {
                isResultSuc = false;
            }
            return isResultSuc;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(context,
                                context.getResources().getString(R.string.reply_success),
                                Toast.LENGTH_SHORT).show();
                ReplyActivity.this.finish();
            } else {
                ReplyActivity.this.send.setEnabled(true);
                if (TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(context, context.getString(R.string.reply_failed),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT)
                            .show();
                }
            }
            super.onPostExecute(result);
        }

        public LoadContentTask(Context context, boolean isTipSuc) {
            this.context = context;
        }
    }

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.app_detail_reply_dialog);

        context = this;
        // Must be set before hightLightText and setTextChangeListener, which both use it.
        number = ToolKit.convertInteger(context.getString(R.string.app_detail_comment_hint));
        textNumber = (TextView) findViewById(R.id.feedback_text_number);
        // 从上层页面得到评论信息
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();

        // The extras must hold a CommInfo under "comminfo"; its nick and comment id are used
        // below.
        commInfo = (CommInfoRequest5.CommInfo) bundle.getSerializable("comminfo");

        // 用户准备给谁回复
        replyEdit = (EditText) findViewById(R.id.reply_edit);

        String toUser = commInfo.getUserNick();
        replyEdit.setText("@" + toUser + " ");
        hightLightText("@" + toUser + " ");

        // initHeader must run first: it finds headerBack and send, which createListener then
        // attaches the listener to.
        initHeader();
        // 弹出键盘
        popUpKeyboard();
        // 监听
        createListener();
        
        referer = "magicplus://ptn/reply.do?commid=" + commInfo.getCommentId();
    }

    @Override
    protected void destroyActivityImpl() {

    }

    protected String getCurPageName() {
        return "Reply";
    }

    protected String getReferer() {
        return referer;
    }
    
    /**
     * 设置输入框上面的textView的显示信息
     */
    private void setTextChangeListener() {
        // The length filter stops input at number characters, so the counter's red branch is
        // reached exactly at the limit.
        replyEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(number) });
        replyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At or above the limit the counter turns red and shows 0 instead of a negative
                // count.
                if (s.length() >= number) {
                    textNumber.setTextColor(ColorStateList.valueOf(Color.RED));
                    textNumber.setText("0");
                } else {
                    textNumber.setTextColor(ColorStateList.valueOf(Color.BLACK));
                    textNumber.setText(number - s.length() + "");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }


    @Override
    protected void onPause() {
        Tracer.pausePage(getCurPageName());
        super.onPause();
    }

    @Override
    protected void onResume() { 
        LeAppStoreUtil.setBrightness(this);
        LeApp.setReferer(getReferer());
        LeApp.setCurrPageName(getCurPageName());
        ContentValues contentValues = new ContentValues();
        contentValues.put("referer", getReferer());
        Tracer.resumePage(getCurPageName(),contentValues);
        
        super.onResume();
    }
}
