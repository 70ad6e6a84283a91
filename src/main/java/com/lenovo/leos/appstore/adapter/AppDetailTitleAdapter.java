/*
 * Fills an app-detail header (icon, HTML-rendered name, star image, size text and badge icons)
 * from an AppDetail5 record and drives the subscribe button. The constructor binds the views, then
 * populates them. If the app is subscribable, population starts a LoadContentTask that fetches the
 * subscription status in the background. That status is kept in appSubscribeStatus, which
 * onPostExecute and onClick share: the click either subscribes at once or asks for confirmation
 * and then unsubscribes, and each successful result restyles the button. displayAppSize swaps the
 * single size for full and patch sizes when a same-version smart update is known.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.LeAppTextView;
import com.lenovo.leos.appstore.activities.view.LeTagView;
import com.lenovo.leos.appstore.activities.view.StarRatebar;
import com.lenovo.leos.appstore.common.activities.view.BaseCustomDialogView;
import com.lenovo.leos.appstore.common.mode.IAppDetailSynopsisAdapter;
import com.lenovo.leos.appstore.datacenter.db.entity.AppDetail5;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;

public class AppDetailTitleAdapter implements View.OnClickListener,IAppDetailSynopsisAdapter{

	/**
	 * The three status codes choose what a LoadContentTask does; DO_SUBSCRIBE and DO_UNSUBSCRIBE
	 * are also reused in changeDisplaySubscribeBtn as the state the button should show.
	 */
	private Button subscribeBtn;
	private static final int GET_APP_STATUS = 0;
	private static final int GET_APP_STATUS_DO_SUBSCRIBE = 1;
	private static final int GET_APP_STATUS_DO_UNSUBSCRIBE = 2;
	private RelativeLayout layout_2;
	Context mContext;
	private ImageView icon;
	private TextView name;
	private TextView appSize;
	private LeAppTextView appSizeNomal;
	private TextView appSizeLess;
	private ImageView rating;
	private LeTagView mTagView;
	private String imageUrl;
	/**
	 * Passed unchanged to mTagView.setTag on every population; -1 unless the constructor supplies
	 * a flag.
	 */
	private int tagFlag = -1;
	private AppDetail5 app5;
	private ImageView tagGood;
	private ImageView isChinesizeView;
	private ImageView isBreakView;
	private TextView gameNetwork;
	/**
	 * Stays null until a status query succeeds; onClick treats null or any value other than
	 * "unsubscribed" as subscribed.
	 */
	private String appSubscribeStatus;
	
	/**
	 * initUi must run before setUiContent5, because population writes into the views that initUi
	 * looks up from layout_2.
	 */
	public AppDetailTitleAdapter(Context mContext,RelativeLayout layout_2, AppDetail5 app5, int flag) {
		this.app5 = app5;
		this.tagFlag = flag;
		this.layout_2 = layout_2;
		this.mContext = mContext;
		initUi();
		setUiContent5();
		Log.i("AppDetailTitleAdapter", "appdetail 5");
	}
	
	private void initUi(){
		icon = (ImageView) layout_2.findViewById(R.id.appImage);
		name = (TextView) layout_2.findViewById(R.id.ratingLabel);
		rating = (ImageView) layout_2.findViewById(R.id.small_ratingbar);
		mTagView = (LeTagView) layout_2.findViewById(R.id.tag2);
		subscribeBtn = (Button)layout_2.findViewById(R.id.app_subscribe_btn);
		appSize = (TextView) layout_2.findViewById(R.id.appSize);
		appSizeNomal = (LeAppTextView) layout_2.findViewById(R.id.appSizeNomal);
		appSizeLess = (TextView) layout_2.findViewById(R.id.appSizeLess);
		tagGood = (ImageView)layout_2.findViewById(R.id.search_tag_app_good);
		isChinesizeView = (ImageView) layout_2.findViewById(R.id.search_tag_app_chinese);
		isBreakView = (ImageView) layout_2.findViewById(R.id.search_tag_app_break);
		gameNetwork = (TextView) layout_2.findViewById(R.id.search_tag_game_network);
	}
	/**
	 *  根据AppDetail5设置UI的值
	 */
	@SuppressWarnings("deprecation")
	private void setUiContent5(){
		// With no record the views keep their layout defaults and the subscribe button gets no
		// click listener.
		if(null == app5) {
			return;
		}
		appSize.setText(ToolKit.getAppSize(app5.getSize()));
		
		imageUrl = app5.getIconAddr();
		Log.i("AppDetailTitleAdapter", "imageUrl = " + imageUrl);
		// 星级
		int rateInt = Math.round(Float.valueOf(ToolKit.convertFloat(app5.getAverageStar())));
		rating.setImageDrawable(StarRatebar.getStarDrawable(rateInt));
		
		// 图标
		if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals(icon.getTag())) {
			ImageUtil.setAppIconDrawable(icon, imageUrl, 0);
		}
		String appName = app5.getName();
		// Names holding "<em>" search markers go through Tool.replceHighLight first; either way
		// the name is parsed as HTML, not set as plain text.
		if (appName.contains("<em>")) {
			String highLight = Tool.replceHighLight(appName);
			name.setText(Html.fromHtml(highLight));
		} else {
			name.setText(Html.fromHtml(appName));
		}
		
		mTagView.setTag(tagFlag);
		if(app5.getHighQualityTag() == 1){
			tagGood.setVisibility(View.VISIBLE);
		}else{
			tagGood.setVisibility(View.GONE);
		}
		String isChinesize = app5.getChinesize();
		// The Chinese badge shows only for a non-empty value that is neither "0" nor the literal
		// text "null".
		if(!TextUtils.isEmpty(isChinesize)&&!"0".equals(isChinesize)&&!"null".equals(isChinesize)){
			isChinesizeView.setVisibility(View.VISIBLE);
		}else{
			isChinesizeView.setVisibility(View.GONE);
		}
		if(app5.getCrack() == 1){
			isBreakView.setVisibility(View.VISIBLE);
		}else{
			isBreakView.setVisibility(View.GONE);
		}
		
		String gameNetworkStr = app5.getNetworkIdentity();
		if(TextUtils.isEmpty(gameNetworkStr)){
			gameNetwork.setVisibility(View.GONE);
		}else{
			gameNetwork.setText(gameNetworkStr);
			gameNetwork.setVisibility(View.VISIBLE);
		}
		subscribeBtn.setOnClickListener(this);
		// Status is queried only when getCanBeSubscribe is 1; otherwise the button keeps its
		// layout visibility, since only changeDisplaySubscribeBtn makes it visible.
		if(1==app5.getCanBeSubscribe())new LoadContentTask(mContext, GET_APP_STATUS).execute("");
	}
	
	@Override
	public void displayAppSize() {
		if(null == app5) {
			return;
		}
		// The update entry is looked up by package name; the split display needs a smart update
		// whose version code equals this detail's version code.
		Application appUpdate = AbstractLocalManager.getCanBestUpdateApp().get(app5.getPackageName());
		if(appUpdate != null && 1 == appUpdate.getIsSmart() && appUpdate.getVersioncode().equals(app5.getVersioncode())){
			// The patch size is turned into a String before ToolKit.getAppSize formats it: the
			// full size goes to appSizeNomal and the patch size to appSizeLess, while the plain
			// appSize view is hidden.
			String appPatchSize = String.valueOf(appUpdate.getPatchSize());
			appSize.setVisibility(View.GONE);
			appSizeNomal.setVisibility(View.VISIBLE);
			appSizeNomal.setText(ToolKit.getAppSize(appUpdate.getSize()));
			appSizeNomal.invalidate();
			appSizeLess.setText(ToolKit.getAppSize(appPatchSize));
			appSizeLess.setVisibility(View.VISIBLE);
			appSizeLess.invalidate();
		}else{
			appSize.setVisibility(View.VISIBLE);
			appSizeNomal.setVisibility(View.GONE);
			appSizeLess.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Without a connection the fail toast is shown and neither a request nor a dialog is
		// started.
		if(!Tool.isConnection(mContext)){
			Toast.makeText(mContext, mContext.getString(R.string.app_detail_subscribe_fail), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.app_subscribe_btn:
			// Only the exact value "unsubscribed" subscribes directly; every other state opens the
			// confirmation dialog.
			if("unsubscribed".equals(appSubscribeStatus)){
				new LoadContentTask(v.getContext(), GET_APP_STATUS_DO_SUBSCRIBE).execute("");
			}else{
				BaseCustomDialogView.Builder builder = new BaseCustomDialogView.Builder(v.getContext(),R.layout.app_detail_subscribe_dialog);
				builder.setcancelButton(new DialogInterface.OnDismissListener(){

					@Override
					public void onDismiss(DialogInterface dialog) {
						dialog.dismiss();
					}
					
				});
				builder.setconfirmButton(new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The unsubscribe request starts only from the dialog's confirm button,
						// after the dialog is dismissed.
						new LoadContentTask(mContext, GET_APP_STATUS_DO_UNSUBSCRIBE).execute("");
					}
					
				});
				builder.create().show();
			}
			break;
		default:
			break;
		}
		
	}	
	
	/**
	 * Runs one subscription operation chosen by status: doInBackground returns whether it
	 * succeeded, and onPostExecute applies the result to the button on the UI thread.
	 */
	public class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
		private int status;
		private Context context;
		
		public LoadContentTask(Context context, int status) {
			this.context = context;
			this.status = status;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			AppDataProvidor provider = new AppDataProvidor();
			switch (status) {
			case GET_APP_STATUS:
				// An empty answer counts as failure and leaves appSubscribeStatus unchanged; any
				// non-empty answer is stored as is.
				String result = provider.getSubcribeAppStatus(context, app5.getPackageName(), "app", 0);
				if(TextUtils.isEmpty(result)){
					success = false;
				}else{
					appSubscribeStatus = result;
					success = true;
				}
				break;
			case GET_APP_STATUS_DO_SUBSCRIBE:
				ContentValues valuesSubscribe = new ContentValues();
				valuesSubscribe.put("UID", app5.getPackageName());
				valuesSubscribe.put("type", "app");
				// The user-action event is recorded before the request, so it is logged even when
				// the request then fails.
				Tracer.userAction("subscribe", valuesSubscribe);
				// The last argument selects the provider operation: 1 subscribes here and 2
				// unsubscribes below.
				success = provider.subcribeOrUnsubcribeApp(context, app5.getPackageName(), "app", 1);
				break;
			case GET_APP_STATUS_DO_UNSUBSCRIBE:
				ContentValues valuesUnSubscribe = new ContentValues();
				valuesUnSubscribe.put("UID", app5.getPackageName());
				valuesUnSubscribe.put("type", "app");
				Tracer.userAction("cancelSubscribe", valuesUnSubscribe);
				success = provider.subcribeOrUnsubcribeApp(context, app5.getPackageName(), "app", 2);
				break;
			default:
				break;
			}
			return success;
		}

		/**
		 * DO_SUBSCRIBE means show the subscribed look (grey text, "unsubscribe" label), and
		 * DO_UNSUBSCRIBE means show the not-subscribed look (white text, "subscribe" label); any
		 * other value only makes the button visible.
		 */
		private void changeDisplaySubscribeBtn(int status){
			if(GET_APP_STATUS_DO_SUBSCRIBE == status){
				subscribeBtn.setTextColor(0xff5e5e5e);
				subscribeBtn.setBackgroundResource(R.drawable.btn_clickstyle);
				subscribeBtn.setText(R.string.app_detail_unsubscribe);
			}else if(GET_APP_STATUS_DO_UNSUBSCRIBE == status){
				subscribeBtn.setTextColor(Color.WHITE);
				subscribeBtn.setBackgroundResource(R.drawable.app_detail_subscribe_click_style);
				subscribeBtn.setText(R.string.app_detail_subscribe);
			}
			subscribeBtn.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				switch (status) {
				case GET_APP_STATUS:
					// Any status string other than "unsubscribed" is shown as subscribed.
					if("unsubscribed".equals(appSubscribeStatus)){
						changeDisplaySubscribeBtn(GET_APP_STATUS_DO_UNSUBSCRIBE);
					}else{
						changeDisplaySubscribeBtn(GET_APP_STATUS_DO_SUBSCRIBE);
					}
					break;
				case GET_APP_STATUS_DO_SUBSCRIBE:
					Toast.makeText(context, R.string.app_detail_subscribe_success, Toast.LENGTH_SHORT).show();
					// The local state is updated here, so the next click takes the opposite branch
					// without another status query.
					appSubscribeStatus = "subscribed";
					changeDisplaySubscribeBtn(GET_APP_STATUS_DO_SUBSCRIBE);
					break;

				case GET_APP_STATUS_DO_UNSUBSCRIBE:
					Toast.makeText(context, R.string.unsubscribe_success, Toast.LENGTH_SHORT).show();
					appSubscribeStatus = "unsubscribed";
					changeDisplaySubscribeBtn(GET_APP_STATUS_DO_UNSUBSCRIBE);
					break;
				default:
					break;
				}
			} else {
				// Every failure, including a failed initial status query, shows the same
				// subscribe-fail toast.
				Toast.makeText(context, R.string.app_detail_subscribe_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	/*
	 * 重绘图标
	 */
	public void refreshIcon() {
		// Unlike setUiContent5, this reloads even when the icon's tag already matches the URL.
		if (imageUrl != null) {
			ImageUtil.setAppIconDrawable(icon, imageUrl, 0);
		}
	}
	
	/**
	 * 刷新评分
	 */
	public void refreshRate(String rate) {
		int rateInt = Math.round(Float.valueOf(ToolKit.convertFloat(rate)));
		rating.setImageDrawable(StarRatebar.getStarDrawable(rateInt));
		
	}

	/**
	 * A null record is ignored. Otherwise the whole header is repopulated, which also starts
	 * another status query when the app is subscribable.
	 */
	public void refreshUiValue(AppDetail5 app5) {
		if(app5 != null){
			this.app5 = app5;
			setUiContent5();
		}	
	}
	
	public void resetIconView(){
		// postInvalidate only schedules a redraw, so it can be called from a non-UI thread.
		icon.postInvalidate();
	}

}
