/*
 * Lets the user rate and review the app passed in the intent extras, then posts the review to the
 * store. createActivityImpl must run first: it loads the app, the hint and the per-rating
 * suggestion arrays, and caps the text field; initHeader then wires the send and back buttons, and
 * popUpKeyboard opens the keyboard. Tapping send runs commentApp, which checks the rating and text
 * and hands the text to LoadContentTask. The task builds a Comment and calls the provider in the
 * background. On success, enterCommentListActivity either opens the comment list or broadcasts
 * ACTION_COMMENT_CHANGED, then finishes. The send button stays disabled for the whole round trip.
 */
package com.lenovo.leos.appstore.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lenovo.leos.ams.AddReviewRequest;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.Main;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.datacenter.db.entity.Comment;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;
import java.util.Random;

public class CommentDialogActivity extends BaseActivityGroup {
    /**
     * Intent extra key. When true, a successful review only broadcasts the change and finishes,
     * instead of opening the comment list.
     */
    public static final String EXTRAS_FINISH_ONLY = "finish.only";

    private boolean mFinishOnly = false;
    /**
     * Action broadcast on success in finish-only mode; the broadcast carries the package name
     * under "pn" and the version code under "vc".
     */
    public static final String ACTION_COMMENT_CHANGED = "comment.changed";
    private Application app;
    /**
     * Loaded from comment_hint1 and set as the edit field's hint; commentApp compares the hint
     * against it to tell that nothing was typed.
     */
    String hintText;
    EditText comment;
    RatingComments ratingChoice=new RatingComments();
    
    private RatingBar ratingBar;
    Button commentSend;
    private Random random;

    /**
     * Holds one suggestion array per star count, filled from resources in createActivityImpl.
     */
    class RatingComments {
    	String[] rating1,rating2,rating3,rating4,rating5;
    	/**
    	 * Maps a zero-based index to its array: 0 gives rating1 (one star) and 4 gives rating5;
    	 * any other value gives null.
    	 */
    	String[] getRatingArray(int rating){
    		String[] temp = null;
    		 switch(rating){
			 case 0:temp = rating1;break;
			 case 1:temp = rating2;break;
			 case 2:temp = rating3;break;
			 case 3:temp = rating4;break;
			 case 4:temp = rating5;break;
			 default:temp=null;
    		 }
    		 return temp;
    	}
    }

    /**
     * Sends the review in the background and reports the outcome with a toast; resCode and errMsg
     * carry the server result from doInBackground to onPostExecute.
     */
    public class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
        private Context context;
        /**
         * Stays -1 if the request throws, and onPostExecute then shows the generic failure text.
         */
        private int resCode = -1;
        private String errMsg = "";
        public LoadContentTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String commentStr = params[0];

                AppDataProvidor provider = new AppDataProvidor();
                Comment comment = new Comment();
                comment.setPkgName(app.getPackageName());
                // Version code of the installed copy, recorded only when non-empty.
                String verCode = AbstractLocalManager.getLocalAppVersionCode(
                		app.getPackageName());
                if (!TextUtils.isEmpty(verCode)) {
                    comment.setInstalledAppVC(verCode);
                }

                List<Application> dlist = DownloadUtil
                        .getDownloadingAppList(context);
                // Each in-progress download of the same package adds its version code, so several
                // may be attached.
                for (Application app2 : dlist) {
                    if (app.getPackageName().equals(app2.getPackageName())) {
                        comment.addDownloadingAppVC(app2.getVersioncode());
                    }
                }

                comment.setDetailAppVC(app.getVersioncode());
                comment.setCommentText(commentStr);
                comment.setRate(ratingBar.getRating());

                AddReviewRequest.AddReviewResponse response = provider.addReview(context, comment);
                // Any result code other than "1" or "2", including "0", becomes 0 and is shown as
                // a failure.
                String ResultCode = response.getResultCode();
                if (ResultCode.equals("1"))
                    resCode = 1;
                else if (ResultCode.equals("0"))
                    resCode = 0;
                else if (ResultCode.equals("2"))
                    resCode = 2;
                else
                    resCode = 0;
                errMsg = response.getErrorMsg();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns true even after an exception; the outcome lives in resCode, not in this
            // value.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // 1 is success and 2 a duplicate review. Anything else shows the server message, or
            // the generic failure text when that message is null or empty.
            if (resCode == 1) {
            	Toast.makeText(context, context
                        .getString(R.string.comment_send_success), Toast.LENGTH_SHORT)
                        .show();
                enterCommentListActivity();
            }
            else if(resCode == 2){
	    		Toast.makeText(context, context.getString(R.string.comment_duplicate),
	    				Toast.LENGTH_SHORT).show();
            }	
            else {
                if (TextUtils.isEmpty(errMsg)) {
                	Toast.makeText(context, context.getString(R.string.comment_send_fail),
                            Toast.LENGTH_SHORT).show();
                } else {
                	Toast.makeText(context, errMsg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Re-enables the button that commentApp disabled, so the user can retry after any
            // outcome.
            commentSend.setEnabled(true);
            super.onPostExecute(success);
        }
    }

    /**
     * Validates the input and starts the upload. The send button is disabled first and re-enabled
     * on every early return, so a second tap cannot start a second upload.
     */
    final void commentApp() {
    	commentSend.setEnabled(false);
    	// With step size 1 the rating is a whole number of stars. For example, 0 stars gives -1
    	// and is refused, while 3 stars gives index 2.
    	int rating=(int) ratingBar.getRating()-1;
        if ( rating<0 ) {
        	String rulerHint=getString(R.string.comment_rating_hint);
            Toast.makeText(getApplicationContext(),
                    rulerHint, Toast.LENGTH_SHORT).show();
            commentSend.setEnabled(true);
            return;
        }
        String commentStr = comment.getText().toString();
        // An empty field falls back to the hint. Because initHeader sets the hint to hintText, an
        // empty field is refused unless the hint has been changed.
        if (commentStr.length() == 0) {
            commentStr = comment.getHint().toString();
            if (commentStr.equalsIgnoreCase(hintText)) {

            	String commentHint=getString(R.string.comment_input_hint);
                Toast.makeText(getApplicationContext(),
                        commentHint, Toast.LENGTH_SHORT).show();
                commentSend.setEnabled(true);
                return;
            }
        }

        // 上报评论内容
        new LoadContentTask(this).execute(commentStr);
        String commentHint=getString(R.string.comment_submitting_hint);
        Toast.makeText(getApplicationContext(),commentHint , Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs only after a successful upload. It marks the review as changed in Setting, then either
     * opens the comment list or broadcasts, and finishes this activity in both cases.
     */
    private void enterCommentListActivity() {
        // The key is the package, an underscore, the version code and "comment_change", e.g.
        // "com.example_12comment_change"; commit writes it out.
        Setting.putBoolean(app.getPackageName() + "_" + app.getVersioncode()
                + "comment_change", true);
        Setting.commit();

        if (!mFinishOnly) {
            Intent intent = new Intent(this, CommentActivityNew.class);
            // If a comment list is already in the task, CLEAR_TOP closes the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tag", "comments");
            Bundle bundle = new Bundle();
            bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA,
                    app);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Intent b = new Intent(ACTION_COMMENT_CHANGED);
            Bundle bundle = new Bundle();
            bundle.putString("pn", app.getPackageName());
            bundle.putString("vc", app.getVersioncode());
            b.putExtras(bundle);
            sendBroadcast(b);
        }
        finish();
    }

    /**
     * Shows the back button and title, finds the send button and rating bar, and routes both
     * buttons through one click listener. It sets the hint on the comment field, so it must run
     * after createActivityImpl assigns that field.
     */
    private void initHeader() {
        final View header_back = findViewById(R.id.header_back);
        header_back.setVisibility(View.VISIBLE);
    	TextView header_road = (TextView) findViewById(R.id.header_road);
    	header_road.setText(R.string.app_detail_comment);
    	
        commentSend =(Button) findViewById(R.id.comment_send);
        commentSend.setVisibility(View.VISIBLE);
        
        ratingBar = (RatingBar) findViewById(R.id.comment_ratingbar);
        
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int id = v.getId();
                if (id == commentSend.getId()) {
                	commentApp();

                } else if(id == header_back.getId()){
            		Intent intent = new Intent(v.getContext(), Main.class);
         			v.getContext().startActivity(intent);
        			finish();
        		}
            }
        };

        RatingBar.OnRatingBarChangeListener ll=new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
			}
		};
		// Whole stars only, so the integer cast in commentApp loses nothing.
		ratingBar.setStepSize(1);
		ratingBar.setOnRatingBarChangeListener(ll);
		header_back.setOnClickListener(l);
        commentSend.setOnClickListener(l);
        comment.setHint(hintText);
        
    }
    
    /**
     * Toggles the soft keyboard 500 ms later, on the main handler.
     */
    private void  popUpKeyboard() {
    	LeApp.getMainHandler().postDelayed(new Runnable() {		
			@Override
			public void run() {
			    InputMethodManager imm = (InputMethodManager) comment.getContext().getSystemService(
		                Context.INPUT_METHOD_SERVICE);
		        
		        imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,        
		               InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		}, 500);    
    }
    
    
    @Override
    protected void createActivityImpl() {

        setContentView(R.layout.app_detail_comment_dialog);

        // Expects the intent to carry extras. Without the app object there is nothing to review,
        // so the activity closes.
        app = (Application) this.getIntent().getExtras()
                .get(LeApp.Constant.AppDetailData.APPDETAILDATA);
        if(app==null){
        	finish();
        	return;
        }

        mFinishOnly = getIntent().getExtras().getBoolean(EXTRAS_FINISH_ONLY,
                false);

        int maxCount = ToolKit.convertInteger(getString(R.string.app_detail_comment_hint));
        hintText= getString(R.string.comment_hint1);
        
        // comment suggestions for each rating
        Resources res = getResources();
        this.ratingChoice.rating1 = res.getStringArray(R.array.comment_array1);
        this.ratingChoice.rating2 = res.getStringArray(R.array.comment_array2);
        this.ratingChoice.rating3 = res.getStringArray(R.array.comment_array3);
        this.ratingChoice.rating4 = res.getStringArray(R.array.comment_array4);
        this.ratingChoice.rating5 = res.getStringArray(R.array.comment_array5);
        
        final TextView commentTextNumber = (TextView) findViewById(R.id.commentTextNumber);
        
        comment = (EditText) findViewById(R.id.edit_comment);
        // The length filter stops input beyond maxCount; afterTextChanged also trims longer text
        // and updates the character counter.
        comment.setFilters(new InputFilter[] {
                 new InputFilter.LengthFilter(maxCount), });
        comment.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                temp = s;
                commentTextNumber.setText(String.valueOf(temp.length()));

                if (temp.length() > maxCount) {
                    comment.setText(s.toString().substring(0,maxCount));
                }
            }
        });
        initHeader();
        popUpKeyboard();
    }

    @Override
    protected void destroyActivityImpl() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected String getCurPageName() {
        return "CommentDialog";
    }

    protected String getReferer() {
        return "magicplus://ptn/newcomment.do?pn=" + this.app.getPackageName()
                + "&vc=" + this.app.getVersioncode();
    }

    @Override
    protected void onPause() {
        Tracer.pausePage(getCurPageName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Records the current page and referer with LeApp and Tracer before the base class
        // resumes.
        LeAppStoreUtil.setBrightness(this);
        LeApp.setCurrPageName(getCurPageName());
        LeApp.setReferer(getReferer());
        ContentValues cv = new ContentValues();
        cv.put("referer", getReferer());
        Tracer.resumePage(getCurPageName(), cv);
        super.onResume();
    }
}
