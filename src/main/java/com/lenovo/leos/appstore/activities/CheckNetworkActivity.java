/*
 * Runs a step-by-step network diagnosis screen. Pressing the begin button while a connection
 * exists switches to the checking state. That rebuilds the header, fills the list with one row per
 * title from resource arrays and starts the first probe on a worker thread. Each NetworkDiagnosis
 * callback posts a Message to requestHandler. The handler writes the result into the next rows of
 * checkList, refreshes the adapter and starts the following step, so the seven steps run strictly
 * one after another. The last step posts REQUEST_OVER, which fills the final row and switches the
 * header to its finished look.
 */
package com.lenovo.leos.appstore.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.activities.view.LeNetworkErrorDialog;
import com.lenovo.leos.appstore.activities.view.NetworkFeedbackView;
import com.lenovo.leos.appstore.net.NetworkDiagnosis;
import com.lenovo.leos.appstore.net.NetworkStatus;
import com.lenovo.leos.appstore.net.ServerStatus;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckNetworkActivity extends BaseFragmentActivity {
	private static final String TAG = "CheckNetworkActivity";

	Context mContext;
	/**
	 * Screen states used by switchStatus. A request for the current state is ignored, so each
	 * transition runs at most once per change.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_CHECKING = 1;
	private static final int STATE_CHECK_OVER = 2;

	/**
	 * Step numbers passed to switchStep and carried back in Message.arg1. The handler runs step
	 * arg1 + 1 after each result, so their order is the order of the checks.
	 */
	private static final int REQUEST_1 = 0;
	private static final int REQUEST_2 = 1;
	private static final int REQUEST_3 = 2;
	private static final int REQUEST_4 = 3;
	private static final int REQUEST_5 = 4;
	private static final int REQUEST_6 = 5;
	private static final int REQUEST_7 = 6;
	/**
	 * Values for Message.what: REQUEST_CONTINUE moves on to the next step and REQUEST_OVER ends
	 * the check. The listeners of the first three steps pass a literal 0, which equals
	 * REQUEST_CONTINUE.
	 */
	private static final int REQUEST_CONTINUE = 0;
	private static final int REQUEST_OVER = 1;

	private ImageView network_check_rotate;
	private ImageView network_check_img;
	private TextView network_check_top_text;
	private ViewGroup network_check_top;
	private View network_check_title;
	private TextView network_check_imei;
	private TextView network_check_middle;
	private LinearLayout network_check_bottom_init_part;
	private Button network_check_begin_btn;
	private Button network_check_feedback_btn;
	ProgressBar network_check_bar;
	private Animation animation;

	private int state = STATE_INIT;

	private ListView listView;
	CheckItemAdapter checkAdapter;
	/**
	 * Rows shown by the list. The adapter holds this same list, and requestHandler updates its
	 * entries in place. It is filled in initItemData.
	 */
	List<CheckStatus> checkList = new ArrayList<CheckStatus>();
	NetworkDiagnosis diagnosis;
	/**
	 * Set on destroy and read by requestHandler, so that results arriving after the screen is gone
	 * are dropped.
	 */
	private volatile boolean destroyed = false;

	@Override
	protected void createActivityImpl() {
		mContext = this;
		setContentView(R.layout.appstore_network_check);
		initUI();
	}

	@Override
	protected void destroyActivityImpl() {
		destroyed = true;
		// Pending results are removed, and later ones are ignored through the flag, so no step
		// writes to views of a destroyed screen.
		requestHandler.removeCallbacksAndMessages(null);
	}

	private void initUI() {
		listView = (ListView) findViewById(R.id.list);
		network_check_top = (ViewGroup) findViewById(R.id.network_check_top);
		network_check_title = findViewById(R.id.network_check_title);
		network_check_middle = (TextView) findViewById(R.id.network_check_middle);
		network_check_bar = (ProgressBar) findViewById(R.id.network_check_bar);
		network_check_top_text = (TextView) findViewById(R.id.network_check_top_text);
		network_check_rotate = (ImageView) findViewById(R.id.network_check_rotate);
		network_check_img = (ImageView) findViewById(R.id.network_check_img);
		network_check_imei = (TextView) findViewById(R.id.network_check_imei);
		network_check_begin_btn = (Button) findViewById(R.id.network_check_begin_btn);
		network_check_feedback_btn = (Button) findViewById(R.id.network_check_feedback_btn);
		network_check_bottom_init_part = (LinearLayout) findViewById(R.id.network_check_bottom_init_part);
		network_check_begin_btn.setOnClickListener(this);
		network_check_feedback_btn.setOnClickListener(this);
		initAnimation();
	}

	private void initAnimation() {
		animation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
		LinearInterpolator lir = new LinearInterpolator();
		// 设定插入器，LinearInterpolator为匀速效果，Accelerateinterpolator为加速效果,DecelerateInterpolator为减速效果
		animation.setInterpolator(lir);
	}

	/**
	 * Shows the no-network dialog: its confirm button opens the system wireless settings, and
	 * dismissing it finishes this screen.
	 */
	private void displayNetworDialog() {
        LeNetworkErrorDialog.Builder customBuilder = new LeNetworkErrorDialog.Builder(mContext);
        customBuilder.setconfirmButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                dialog.dismiss();
            }
        });
        customBuilder.setcancelButton(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                finish();
                dialog.cancel();
            }
        });
        customBuilder.create().show();
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.network_check_begin_btn) {
			// Diagnosis only starts with a connection. Otherwise the settings dialog is shown, and
			// a failure to show it is logged instead of thrown.
			if (Tool.isConnection(mContext)) {
				Tracer.userAction("networkCheckBtn");
				switchStatus(mContext, STATE_CHECKING);
			} else {
				try {
					displayNetworDialog();
				} catch (Exception e) {
					LogHelper.e(TAG, "showNetworkTipDialog", e);
				}
			}
		} else if (v.getId() == R.id.network_check_feedback_btn) {
			if (!Tool.isConnection(mContext)) {
				displayNetworDialog();
			} else {
				// At least one feedback type must be checked, and the dialog closes only when
				// Tool.isMailAdress returns 1 for the entered address. In every other case a
				// centered toast is shown and the dialog stays open.
				final NetworkFeedbackView.Builder builder = new NetworkFeedbackView.Builder(mContext);
				builder.setConfirmButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String mailAdress = builder.getEdtMailAdress().getText().toString();
						int length = Tool.isMailAdress(mailAdress);
						CheckBox advice = builder.getChkAdvice();
						CheckBox question = builder.getChkQuestion();
						CheckBox compliment = builder.getChkCompliment();
						if (!advice.isChecked() && !question.isChecked() && !compliment.isChecked()) {
							Toast toast = Toast.makeText(mContext, "请选择反馈类型", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						} else if (length == 1) {
							dialog.dismiss();
						} else {
							Toast toast = Toast.makeText(mContext, "请输入正确的邮箱地址", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						}
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				builder.create().show();

			}
		}
	}

	/**
	 * Reshapes the header for either phase. With false it hides the title, shows the progress bar
	 * and the IMEI tail, applies the checking height and paddings and sets the middle title. With
	 * true it applies the finished height, stops the rotation, shows the finished image and the
	 * feedback button, and scrolls the list.
	 */
	private void changeTopView(boolean checkOver) {
		if (checkOver) {
			int height = mContext.getResources().getDimensionPixelSize(
					R.dimen.appstore_network_check_top_checkover_height);
			ViewGroup.LayoutParams p = network_check_top.getLayoutParams();
			p.height = height;
			network_check_top.setLayoutParams(p);

			network_check_rotate.clearAnimation();
			network_check_img.setImageResource(R.drawable.network_check_top_img_over);
			network_check_rotate.setVisibility(View.GONE);
			network_check_bar.setVisibility(View.GONE);
			network_check_feedback_btn.setVisibility(View.VISIBLE);

			int paddingTop = mContext.getResources().getDimensionPixelSize(
					R.dimen.appstore_network_check_top_checking_content_padding_top);
			int paddingBottom = mContext.getResources().getDimensionPixelSize(
					R.dimen.appstore_network_check_top_checking_content_padding_bottom);
			network_check_top_text.setPadding(0, paddingTop, 0, paddingBottom);
			network_check_top_text.setTextColor(0xFF5DB93E);
			network_check_top_text
					.setText(R.string.appstore_network_check_top_checkover_text);
			// Scrolls to the final row so the result written by REQUEST_OVER is visible.
			listView.setSelection(checkList.size() - 1);
		} else {
			network_check_title.setVisibility(View.GONE);
			network_check_bar.setVisibility(View.VISIBLE);
			String imei = PsDeviceInfo.getImeiAddr(mContext);
			if (!TextUtils.isEmpty(imei)) {
				// Keeps the last eight characters; for example, a 15-character IMEI keeps the
				// characters at indices 7 to 14.
				imei = imei.substring(imei.length() - 8);
				network_check_imei.setText(imei);
			}
			int height = mContext.getResources().getDimensionPixelSize(
					R.dimen.appstore_network_check_top_checking_height);
			ViewGroup.LayoutParams p = network_check_top.getLayoutParams();
			p.height = height;
			network_check_top.setLayoutParams(p);

			int paddingTop = mContext.getResources().getDimensionPixelSize(
					R.dimen.appstore_network_check_top_checking_padding_top);
			network_check_top.setPadding(0, paddingTop, 0, 0);

			paddingTop = mContext.getResources().getDimensionPixelSize(
					R.dimen.appstore_network_check_top_checking_content_padding_top);
			int paddingBottom = mContext.getResources().getDimensionPixelSize(
					R.dimen.appstore_network_check_top_checking_content_padding_bottom);
			network_check_top_text.setPadding(0, paddingTop, 0, paddingBottom);
			network_check_top_text.setText(R.string.appstore_network_check_top_checking_text);
			changeMiddleTitle();
		}
	}

	private void changeMiddleTitle() {
		int height = mContext.getResources().getDimensionPixelSize(
				R.dimen.appstore_network_check_middle_height);
		ViewGroup.LayoutParams p = network_check_middle.getLayoutParams();
		p.height = height;
		network_check_middle.setLayoutParams(p);
		network_check_middle.setTextColor(0xFFF5F5F5);
		network_check_middle.setBackgroundColor(0xFF949494);
		network_check_middle.setText(R.string.appstore_network_check_middle_text);
	}

	/**
	 * Builds the rows before creating the adapter, so the list first appears with every check
	 * already in its checking state.
	 */
	private void changeBottomViews() {
		initItemData();
		network_check_bottom_init_part.setVisibility(View.GONE);
		checkAdapter = new CheckItemAdapter(checkList);
		listView.setAdapter(checkAdapter);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Restarts the rotation with a one-second period. The animation is loaded in initAnimation, so
	 * initUI must have run first. Both branches end by starting the same animation on the rotating
	 * image.
	 */
	private void changeAnimationToFast() {
		network_check_rotate.setImageResource(R.drawable.network_check_top_img_rotate);
		animation.setDuration(1000);
		animation.reset();
		Animation a = network_check_rotate.getAnimation();
		if (a != null) {
			network_check_rotate.startAnimation(animation);
		} else {
			network_check_rotate.clearAnimation();
			network_check_rotate.startAnimation(animation);
		}
	}

	/**
	 * Pairs each title with the description at the same index and marks it as checking. descs must
	 * have at least as many entries as titles, and the handler's steps need ten rows.
	 */
	private void initItemData() {
		String[] titles = mContext.getResources().getStringArray(R.array.network_check_title_array);
		String[] descs = mContext.getResources().getStringArray(R.array.network_check_desc_array);
		for (int i = 0; i < titles.length; i++) {
			CheckStatus s = new CheckStatus();
			s.titleS = titles[i];
			s.descS = descs[i];
			s.statusS = mContext.getString(R.string.appstore_network_check_item_checking);
			checkList.add(s);
		}
	}

	/**
	 * Binds CheckStatus rows to list items. Colors are chosen by comparing the status text with
	 * three fixed strings. A speed text such as 12.50KB/s matches none of them and falls to the
	 * last branch, so it is shown green like the no-problem text.
	 */
	class CheckItemAdapter extends BaseAdapter {
		private List<CheckStatus> statusList;
		private LayoutInflater inflater;
		private String no_problem = getString(R.string.appstore_network_check_item_no_problem);
		private String trouble = getString(R.string.appstore_network_check_item_trouble);
		private String checking = getString(R.string.appstore_network_check_item_checking);

		public CheckItemAdapter(List<CheckStatus> statusList) {
			this.statusList = statusList;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return statusList.size();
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
			CheckStatus status = statusList.get(position);

			HolderView holder = null;
			// Item views are recycled: a new one is inflated, with its HolderView stored as the
			// tag, only when no convertView is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.appstore_network_check_item, null);
				holder = new HolderView();
				holder.titleV = (TextView) convertView
						.findViewById(R.id.appstore_network_check_item_title);
				holder.descV = (TextView) convertView
						.findViewById(R.id.appstore_network_check_item_desc);
				holder.statusV = (TextView) convertView
						.findViewById(R.id.appstore_network_check_item_status);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			holder.titleV.setText(status.titleS);
			holder.descV.setText(status.descS);
			
			if (no_problem.equals(status.statusS)) {
				holder.statusV.setTextColor(0xFF5DB93E);
			} else if (trouble.equals(status.statusS)) {
				holder.statusV.setTextColor(0xFFFE4300);
			} else if (checking.equals(status.statusS)) {
				holder.statusV.setTextColor(0xFF1E8BF0);
			} else {
				holder.statusV.setTextColor(0xFF5DB93E);
			}
			holder.statusV.setText(status.statusS);

			return convertView;
		}

	}

	class HolderView {
		public TextView titleV, descV, statusV;

	}

	/**
	 * Mutable row model. statusS starts as the checking text, and requestHandler overwrites it
	 * with a verdict or a speed text.
	 */
	class CheckStatus {
		public String titleS;
		public String descS;
		public String statusS;
	}

	/**
	 * Moves between screen states. CHECKING sets up the views and then starts the first step on a
	 * worker thread; CHECK_OVER switches the header to its finished look.
	 */
	final void switchStatus(final Context context, int s) {
		if (s == state)
			return;
		state = s;
		switch (state) {
		case STATE_INIT:
			break;

		case STATE_CHECKING:
			changeTopView(false);
			changeBottomViews();
			changeAnimationToFast();
			doCheckingAction();
			break;

		case STATE_CHECK_OVER:
			changeTopView(true);
			new Thread(new Runnable() {
				public void run() {
				}
			}).start();
			break;

		}
	}

	/**
	 * Created as a field during activity setup on the UI thread, so it runs on the main looper.
	 * Every result is applied on the UI thread, and each step after the first is started from
	 * there.
	 */
	Handler requestHandler = new Handler() {
		// Index of the next row to fill; it only grows. Steps 1 to 3 fill two rows each and steps
		// 4 to 6 one each, so rows 0 to 8 are written before REQUEST_OVER writes row 9. checkList
		// therefore needs at least ten rows.
		private int position = 0;

		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}

			switch (msg.what) {
			case REQUEST_CONTINUE: {
				LogHelper.d(TAG, "msg.arg1:" + msg.arg1);
				// Server steps send a StatusResult. Its configuration verdict and IP go into one
				// row and its reachability verdict into the next. Speed steps send a plain string.
				if (msg.arg1 < REQUEST_4) {
					StatusResult result = (StatusResult) msg.obj;
					CheckStatus status = checkList.get(position);
					status.statusS = result.statusConfig;
					status.descS = getString(R.string.appstore_network_check_ip, result.ip);
					LogHelper.d(TAG, position + " statusCon1:" + status.titleS);
					// Secondary progress grows by one per filled row, so after the three server
					// steps it has gone up by six.
					network_check_bar.setSecondaryProgress(network_check_bar.getSecondaryProgress() + 1);
					position++;
					status = checkList.get(position);
					status.statusS = result.statusReach;
					LogHelper.d(TAG, position + " statusCon2:" + status.titleS);
					network_check_bar.setSecondaryProgress(network_check_bar.getSecondaryProgress() + 1);
					position++;
				} else {
					CheckStatus status = checkList.get(position);
					status.statusS = msg.obj.toString();
					LogHelper.d(TAG, position + " statusCon:" + status.titleS);
					network_check_bar.setSecondaryProgress(network_check_bar.getSecondaryProgress() + 1);
					position++;
				}

				checkAdapter.notifyDataSetChanged();
				// Chains the next check. The chain ends because the last step posts REQUEST_OVER
				// instead of REQUEST_CONTINUE.
				switchStep(msg.arg1 + 1);
			}
				break;
			case REQUEST_OVER: {
				CheckStatus status = checkList.get(position);
				LogHelper.d(TAG, position + " statusOver:" + status.titleS);
				status.statusS = msg.obj.toString();
				checkAdapter.notifyDataSetChanged();
				switchStatus(mContext, STATE_CHECK_OVER);
			}
				break;
			}
		}
	};

	/**
	 * Starts one asynchronous check, whose listener posts the outcome to requestHandler with the
	 * step number in arg1. The NetworkDiagnosis instance is fetched on the first call. Step
	 * numbers outside 0 to 6 do nothing.
	 */
	final void switchStep(int s) {
		if (diagnosis == null) {
			diagnosis = NetworkDiagnosis.getInstance(mContext);
		}
		switch (s) {
		case REQUEST_1:
			diagnosis.matchAmsServer(new NetworkDiagnosis.OnMatchStatusListener() {
				@Override
				public void onMatchResult(ServerStatus status) {
					StatusResult result = new StatusResult();
					result.statusConfig = getMatchString("Ams", status.getStatusCode());
					result.statusReach = getMatchString("Ams", status.getReachCode());
					result.ip = status.getIp();
					LogHelper.d(TAG, "AmsConfig:" + result.statusConfig
							+ ",AmsReach:" + result.statusReach);
					Message.obtain(requestHandler, 0, REQUEST_1, 0, result).sendToTarget();
				}
			});
			break;
		case REQUEST_2:
			diagnosis.matchCdnServer(new NetworkDiagnosis.OnMatchStatusListener() {
				@Override
				public void onMatchResult(ServerStatus status) {
					StatusResult result = new StatusResult();
					result.statusConfig = getMatchString("Cdn", status.getStatusCode());
					result.statusReach = getMatchString("Cdn", status.getReachCode());
					result.ip = status.getIp();
					LogHelper.d(TAG, "CdnConfig:" + result.statusConfig
							+ ",CdnReach:" + result.statusReach);
					Message.obtain(requestHandler, 0, REQUEST_2, 0, result).sendToTarget();
				}
			});
			break;
		case REQUEST_3:
			diagnosis.matchCdnBackupServer(new NetworkDiagnosis.OnMatchStatusListener() {
				@Override
				public void onMatchResult(ServerStatus status) {
					StatusResult result = new StatusResult();
					result.statusConfig = getMatchString("CdnBackup", status.getStatusCode());
					result.statusReach = getMatchString("CdnBackup", status.getReachCode());
					result.ip = status.getIp();
					LogHelper.d(TAG, "CdnBackupConfig:" + result.statusConfig 
							+ ",CdnBackupReach:" + result.statusReach);
					Message.obtain(requestHandler, 0, REQUEST_3, 0
							, result).sendToTarget();
				}
			});
			break;
		// From this step on, results are speed texts built by getStatusReport, one row each.
		case REQUEST_4:
			diagnosis.checkAmsSpeed(new NetworkDiagnosis.OnSpeedCheckedListener() {
				@Override
				public void onSpeedChecked(NetworkStatus status) {
					Message.obtain(requestHandler, REQUEST_CONTINUE, REQUEST_4, 0,
							getStatusReport("Ams", status)).sendToTarget();
				}
			});

			break;
		case REQUEST_5:
			diagnosis.checkCdnSpeed(new NetworkDiagnosis.OnSpeedCheckedListener() {
				@Override
				public void onSpeedChecked(NetworkStatus status) {
					Message.obtain(requestHandler, REQUEST_CONTINUE, REQUEST_5, 0,
							getStatusReport("Cdn", status)).sendToTarget();
				}
			});
			
			break;
		case REQUEST_6:
			diagnosis.checkCdnBackupSpeed(new NetworkDiagnosis.OnSpeedCheckedListener() {
				@Override
				public void onSpeedChecked(NetworkStatus status) {
					Message.obtain(requestHandler, REQUEST_CONTINUE, REQUEST_6, 0,
							getStatusReport("CdnBackup", status)).sendToTarget();
				}
			});
			break;
		case REQUEST_7:
			diagnosis.checkIdcSpeed(new NetworkDiagnosis.OnSpeedCheckedListener() {
				@Override
				public void onSpeedChecked(NetworkStatus status) {
					// The final step posts REQUEST_OVER, so the handler ends the screen's check
					// instead of calling switchStep again.
					Message.obtain(requestHandler, REQUEST_OVER, REQUEST_7, 0,
							getStatusReport("Idc", status)).sendToTarget();
				}
			});
			break;
		default:
		}
	}

	/**
	 * Turns a status code into a row verdict: 200 gives the no-problem text and any other code
	 * gives the trouble text. key does not affect the result.
	 */
	public String getMatchString(String key, int statusCode) {
		String noTrouble = getString(R.string.appstore_network_check_item_no_problem);
		if(statusCode!=200) {
			noTrouble = getString(R.string.appstore_network_check_item_trouble);
		}
		return noTrouble;
	}

    /**
     * Returns the trouble text for a null report or for a status other than 200. On 200 it returns
     * the speed with two decimals; for example, a speed of 12.5 becomes 12.50KB/s.
     */
    public String getStatusReport(String key, NetworkStatus ns) {
    	String noTrouble = getString(R.string.appstore_network_check_item_no_problem);
        if (ns == null) {
        	noTrouble = getString(R.string.appstore_network_check_item_trouble);
		} else if (ns.getStatus() == 200) {
            String report = new DecimalFormat("0.00").format(ns.getSpeedKbps()) + "KB/s";
            noTrouble = report;
        } else {
        	noTrouble = getString(R.string.appstore_network_check_item_trouble);
        }
        return noTrouble;
    }

	/**
	 * Carries one server check's two verdicts and IP from its listener thread to requestHandler.
	 */
	class StatusResult {
		public String statusConfig;
		public String statusReach;
		public String customStatus;
		public String ip;
	}

	/*
	 * 检测网络状态
	 */
	private void doCheckingAction() {
		// Only the first step is started off the UI thread; requestHandler starts the later ones
		// on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				switchStep(REQUEST_1);
			}

		}).start();
	}

	/**
	 * Formats the current time with the pattern yyyy-MM-dd hh:mm:ss, where hh is the hour on a
	 * 12-hour clock.
	 */
	public String getEventDate() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		return format.format(date);
	}

	@Override
	protected String getCurPageName() {
		return "CheckNetworkActivity";
	}

	@Override
	protected String getReferer() {
		// Fixed referer identifying this screen to the base activity.
		return "magicplus://ptn/checknetwork.do";
	}
}
