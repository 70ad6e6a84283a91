/*
 * Shows one gift bag in one of two modes: its description, event period and remaining count, or,
 * once a key is held, the key with a copy button. setGiftBagItem must run before any click or
 * refresh, because those read mGiftBagItem and the stored server/local time pair. A click either
 * copies an existing key or checks the start time and login and then runs GiftBagTask in the
 * background. Its result goes through updateGiftBagItem, which merges fields into the held item,
 * broadcasts ACTION_GIFTBAG_CHANGED and redraws. If the user is not logged in, the login callback
 * resumes the same fetch.
 */
package com.lenovo.leos.appstore.activities.view;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.ams.GiftBagListRequest.GiftBagItem;
import com.lenovo.leos.ams.GiftBagObtainRequest.GiftBagObtainResponse;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL.OnAuthenListener;
import com.lenovo.leos.uss.PsAuthenServiceL;

import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class GiftBagItemView extends RelativeLayout implements
		OnClickListener {
	
	/** 更新礼包信息广播动作 */
	public static final String ACTION_GIFTBAG_CHANGED = "com.lenovo.leos.appstore.GIFTBAG_CHANGED";
	/**
	 * Extra keys for the ACTION_GIFTBAG_CHANGED broadcast built in sendGiftBagChanged.
	 */
	public static final String EXTRA_GIFTBAG = "giftbag";
	public static final String EXTRA_PACKAGE_NAME = "packagename";

	/**
	 * The period prompt is drawn in COLOR_TIME, and the key-expiry prompt in COLOR_REMINDER.
	 */
	private final int COLOR_TIME = 0xFF999999;
	private final int COLOR_REMINDER = 0xFFF97B00;

	private final String CMD_OBTAIN_GIFTBAG = "obtain_gift_bag";
	private final String TAG = "GiftBag";

	Button mButton;
	private TextView mInfoPrompt;
	private TextView mInfoContent;
	private TextView mCardContent;
	private TextView mInfoReminder;
	
	GiftBagItem mGiftBagItem;
	private Context mContext;
	private String mPackageName;
	/**
	 * mSysStick is a server time and mLocalStick is the local clock reading taken at the same
	 * moment. beforeEvent uses the pair to measure elapsed time against the server clock.
	 */
	private long mSysStick;
	private long mLocalStick;

	public GiftBagItemView(Context context) {
		super(context);
		mContext = context;
		initUi();
	}

	public GiftBagItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUi();
	}

	public GiftBagItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initUi();
	}

	/**
	 * Formats a millisecond time with the device's default time zone as a four-digit year,
	 * two-digit month and two-digit day joined by dots.
	 */
	private static String getDateStr(long time) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(time);
		Formatter formatter = new Formatter(Locale.CHINA);
		String dateStr = formatter.format("%1$tY.%1$tm.%1$td", ca).toString();
		formatter.close();
		return dateStr;
	}

	/**
	 * params[0] selects what to do once login completes. Only CMD_OBTAIN_GIFTBAG has an action.
	 */
	private void login(Context co, final String... params) {
		
		OnAuthenListener loginCallback = new OnAuthenListener() {
			
			@Override
			public void onFinished(boolean loginSuccess, String data) {
				// The loginSuccess flag is not used. The login state is checked again instead, so
				// a cancelled or failed login does nothing.
				if (!PsAuthenServiceL.checkLogin(mContext)) {
					return;
				}
				if (params == null || params.length == 0) {
					return;
				}
				final String cmd = params[0];
				// Repeats the fetch branch of onClick: the button is disabled and marked as
				// obtaining until GiftBagTask posts its result.
				if (CMD_OBTAIN_GIFTBAG.equals(cmd)) {
					mButton.setEnabled(false);
					mButton.setText(R.string.gift_item_obtaining);
					ContentValues values = new ContentValues();
					values.put("cid", mGiftBagItem.getCardId());
					Tracer.userAction("GIFTBAGFETCH",values);
					new GiftBagTask().execute(CMD_OBTAIN_GIFTBAG, mGiftBagItem.getCardId());
				}
			}
		};
		AccountManager.getInstance().loginEx(co, "appstore.lps.example", loginCallback);
	}

	private void refreshInfo() {
		int status = mGiftBagItem.getButtonStatus();
		// Only status 0 leaves the obtain button clickable. Any other status shows the server's
		// button text on a disabled button.
		mButton.setEnabled(status == 0);
		mButton.setText(mGiftBagItem.getButtonText());

		String dateStr1 = getDateStr(mGiftBagItem.getStartDate());
		String dateStr2 = getDateStr(mGiftBagItem.getEndDate());
		mInfoPrompt.setText(mContext.getString(R.string.info_event_period,dateStr1, dateStr2));
		mInfoReminder.setText(mContext.getString(R.string.info_event_reminder,mGiftBagItem.getRemainder()));
		mInfoContent.setText(mGiftBagItem.getInfo());
		mInfoPrompt.setTextColor(COLOR_TIME);
		mInfoContent.setVisibility(View.VISIBLE);
		mCardContent.setVisibility(View.GONE);
		mInfoReminder.setVisibility(View.VISIBLE);
	}

	/**
	 * Key mode: the key replaces the description and the remaining count, and the button turns
	 * into an always-enabled copy button.
	 */
	private void refreshKey() {
		String dateStr = getDateStr(mGiftBagItem.getTendDate());
		mCardContent.setText(mGiftBagItem.getKey());
		mInfoPrompt.setText(mContext.getString(R.string.card_tend_prompt,dateStr));
		mInfoPrompt.setTextColor(COLOR_REMINDER);
		mButton.setText(R.string.gift_item_copy);
		mButton.setEnabled(true);
		mCardContent.setVisibility(View.VISIBLE);
		mInfoContent.setVisibility(View.GONE);
		mInfoReminder.setVisibility(View.GONE);
	}

	/**
	 * Puts the button back to the enabled obtain state after a failed fetch.
	 */
	private void toastObtainFail() {
		mButton.setText(R.string.gift_item_obtain);
		mButton.setEnabled(true);
		Toast.makeText(mContext, R.string.toast_msg_obtain_fail, Toast.LENGTH_LONG).show();
	}

	/** Uses the server time and the matching local time to tell whether the event has not started yet. */
	public boolean beforeEvent(long sysStickValue, long localStickValue) {
		boolean before = false;
		// Worked example: the start is 60000 ms after the server time, and 20000 ms have passed
		// locally since the pair was taken. Since 20000 < 60000, the event has not started. If the
		// start is not after the server time, the result is false at once.
		if (mGiftBagItem.getStartDate() > sysStickValue) {
			long stickValue = mGiftBagItem.getStartDate() - sysStickValue;
			long localDiff = System.currentTimeMillis() - localStickValue;
			before = localDiff < stickValue;
		}
		return before;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void copyToClipboard(String text) {
		// Above API 10 the clip is set through android.content.ClipboardManager, otherwise through
		// the older android.text one. In both branches a failure is only logged, and no toast is
		// shown.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			try {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData.newPlainText(text, text);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(mContext, R.string.toast_msg_copy_completed, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				LogHelper.w("", "", e);
			}
		} else{
			try {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
				Toast.makeText(mContext, R.string.toast_msg_copy_completed, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				LogHelper.w("", "", e);
			} 
		}
	}

	public boolean eventTimeOut() {
		// Returns true while the end date is still later than the current local time.
		return mGiftBagItem.getEndDate() > System.currentTimeMillis();
	}

	public void initUi() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.gift_item, this, true);
		mButton = (Button) findViewById(R.id.btn_obtain_copy);
		mInfoPrompt = (TextView) findViewById(R.id.info_prompt);
		mInfoContent = (TextView) findViewById(R.id.info_content);
		mCardContent = (TextView) findViewById(R.id.card_content);
		mInfoReminder = (TextView) findViewById(R.id.info_reminder);

		mButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A non-empty key means the bag was already obtained, so the click only copies it.
		String key = mGiftBagItem.getKey();
		if (!TextUtils.isEmpty(key)) {
			ContentValues values = new ContentValues();
			values.put("cid", mGiftBagItem.getCardId());
			values.put("key", key);
			Tracer.userAction("GIFTBAGCOPY", values);
			copyToClipboard(key);
		} else {
			// The start time is checked before login, so a user is not asked to log in for an
			// event that has not begun.
			if (beforeEvent(mSysStick, mLocalStick)) {
				Toast.makeText(mContext, R.string.toast_msg_before_obtain_time, Toast.LENGTH_LONG).show();
				return;
			}
			if (!PsAuthenServiceL.checkLogin(mContext)) {
				ContentValues login_values = new ContentValues();
				login_values.put("cid", mGiftBagItem.getCardId());
				Tracer.userAction("GIFTBAGLOGIN",login_values);
				login(mContext, CMD_OBTAIN_GIFTBAG, mGiftBagItem.getCardId());
			}else {
				mButton.setEnabled(false);
				mButton.setText(R.string.gift_item_obtaining);
				ContentValues values = new ContentValues();
				values.put("cid", mGiftBagItem.getCardId());
				Tracer.userAction("GIFTBAGFETCH", values);
				new GiftBagTask().execute(CMD_OBTAIN_GIFTBAG, mGiftBagItem.getCardId());
			}
		}
	}

	public void sendGiftBagChanged() {
		Intent intent = new Intent();
		intent.setAction(ACTION_GIFTBAG_CHANGED);
		intent.putExtra(EXTRA_PACKAGE_NAME, mPackageName);
		intent.putExtra(EXTRA_GIFTBAG, mGiftBagItem);
		mContext.sendBroadcast(intent);
	}

	/**
	 * item must be non-null; its key decides which mode is drawn. The time pair is stored for
	 * later beforeEvent checks.
	 */
	public void setGiftBagItem(GiftBagItem item, String packageName, long sysStickTime, long localStickTime) {
		mGiftBagItem = item;
		mPackageName = packageName;
		mSysStick = sysStickTime;
		mLocalStick = localStickTime;
		if (TextUtils.isEmpty(mGiftBagItem.getKey())) {
			refreshInfo();
		} else {
			refreshKey();
		}
	}

	public void updateGiftBagItem(GiftBagItem newBag) {
		int newRemainder = newBag.getRemainder();
		String newKey = newBag.getKey();
		// A remainder of -1 with no key carries nothing to merge, so the held item stays
		// unchanged.
		if (newRemainder == -1 && TextUtils.isEmpty(newKey)) {
			return;
		} else {
			// The key and the three dates are always overwritten. Button status and text are
			// overwritten only when the new text is non-empty.
			mGiftBagItem.setKey(newBag.getKey());
			if (!TextUtils.isEmpty(newBag.getButtonText())) {
				mGiftBagItem.setButtonStatus(newBag.getButtonStatus());
				mGiftBagItem.setButtonText(newBag.getButtonText());
			}
			mGiftBagItem.setTendDate(newBag.getTendDate());
			mGiftBagItem.setStartDate(newBag.getStartDate());
			mGiftBagItem.setEndDate(newBag.getEndDate());
			if (TextUtils.isEmpty(newKey)) {
				// Without a key, the held item is updated, broadcast and redrawn only when the new
				// bag has info and a changed remainder. Otherwise the view is not redrawn here.
				if (!TextUtils.isEmpty(newBag.getInfo()) && newBag.getRemainder() != mGiftBagItem.getRemainder()) {
					mGiftBagItem.setRemainder(newBag.getRemainder());
					mGiftBagItem.setInfo(newBag.getInfo());
					sendGiftBagChanged();
					refreshInfo();
				}
			} else {
				// With a key, a remainder of -1 keeps the old count, and the view always switches
				// to key mode.
				if (newRemainder != -1){
					mGiftBagItem.setRemainder(newBag.getRemainder());
				}
				sendGiftBagChanged();
				refreshKey();
			}
		}
	}

	/**
	 * Runs the obtain request off the UI thread and applies the answer on it.
	 */
	protected class GiftBagTask extends
			LeAsyncTask<String, Void, GiftBagObtainResponse> {

		private String cmd = "";

		@Override
		protected GiftBagObtainResponse doInBackground(String... params) {
			// Stays null for any other command or when the request throws. onPostExecute treats
			// null as a failed fetch.
			GiftBagObtainResponse obtain = null;
			try {
				cmd = params[0];
				if (CMD_OBTAIN_GIFTBAG.equals(cmd)) {
					AppDataProvidor dp = new AppDataProvidor();
					obtain = dp.obtainGiftBagCard(mContext, params[1]);
				}
			} catch (Exception e) {
				LogHelper.w(TAG, "", e);
			}
			return obtain;
		}

		@Override
		protected void onPostExecute(GiftBagObtainResponse result) {
			try {
				// Every failure path logs GIFTBAGFETCHFAIL and restores the obtain button through
				// toastObtainFail; a returned bag without a key then shows its own button status.
				if (result == null || !result.isSuccess()||result.getGiftBagApp()==null) {
					ContentValues values = new ContentValues();
					values.put("cid", mGiftBagItem.getCardId());
					Tracer.userAction("GIFTBAGFETCHFAIL", values);
					toastObtainFail();
					return;
				}
				List<GiftBagItem> bags = result.getGiftBagApp().getGiftBags();
				if (bags == null || bags.size() == 0) {
					ContentValues values = new ContentValues();
					values.put("cid", mGiftBagItem.getCardId());
					Tracer.userAction("GIFTBAGFETCHFAIL", values);
					toastObtainFail();
					return;
				}
				// Only the first bag in the response is used.
				GiftBagItem bag = bags.get(0);
				if (bag != null) {
					updateGiftBagItem(bag);
				}
				if (bag == null || TextUtils.isEmpty(bag.getKey())) {
					ContentValues values = new ContentValues();
					values.put("cid", mGiftBagItem.getCardId());
					Tracer.userAction("GIFTBAGFETCHFAIL", values);
					toastObtainFail();
					if (bag != null) {
						refreshInfo();
					}
					return;
				}
				ContentValues values = new ContentValues();
				values.put("cid", mGiftBagItem.getCardId());
				Tracer.userAction("GIFTBAGFETCHSUCCESS", values);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after a successful fetch or an exception in the block above. The failure
			// paths return early and never get here.
			mButton.setEnabled(true);
			super.onPostExecute(result);
		}
	}
}
