/*
 * A scrolling settings panel inflates its layout, routes every entry's tap through one onClick by
 * view id, and opens an activity, sends a broadcast or shows a share chooser. Storage figures are
 * computed on a worker thread and posted as a Bundle to a main-looper Handler, which fills the
 * space labels and progress bars or hides the external-storage rows. A broadcast receiver
 * registered during construction switches between the connected and disconnected prompts, and
 * onDistory or unRegisterReceiver must release it. Taps do nothing until setClickable(true) sets
 * canClick, and refresh re-reads login state, storage figures and the feedback marker.
 */
package com.lenovo.leos.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.anyshare.util.AnyShareUtils;
import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.appstore.activities.AboutMeActivity;
import com.lenovo.leos.appstore.activities.CheckNetworkActivity;
import com.lenovo.leos.appstore.activities.GiftContainer;
import com.lenovo.leos.appstore.activities.LeWebBoonActivity;
import com.lenovo.leos.appstore.activities.SubscribeContainer;
import com.lenovo.leos.appstore.activities.virus.CloudScanActivity;
import com.lenovo.leos.appstore.application.LeApplication;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.data.ShareMessage;
import com.lenovo.leos.appstore.datacenter.provider.FeedBackDataProvider;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.SilentInstallAssistant;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.uss.PsAuthenServiceL;

public final class SettingWindow extends ScrollView implements View.OnClickListener {
    private static final String TAG = "Settings";
    Context mContext;
    /**
     * Gate checked first in onClick; it starts false, so every tap is ignored until
     * setClickable(true) is called.
     */
    private boolean canClick = false;
    /**
     * Set only through setMainActivity and returned by getActivity; it stays null until then.
     */
    private Main mainActivity = null;
    private TextView tvFeedBack;
    /**
     * Created and registered in init by registerMagicplusReceiver; unRegisterReceiver releases it.
     */
    private BroadcastReceiver mMagicplusReceiver;
    /**
     * Broadcast right after the receiver is registered, so the current connection state can arrive
     * as a "changeView" broadcast.
     */
    private static final String MAGICPLUS_ACTION_QUERY_STATE = "com.lenovo.magicplus.device.DeviceService.QUERY_STATE";
    /**
     * The btnConnectPc branch asks the package manager for this package's launch intent to choose
     * which intent to start.
     */
    private static final String HELPER_PACKAGE_NAME = "com.lenovo.magicplus";
    /**
     * Page name passed with most Tracer.userAction calls in onClick.
     */
    private static final String curPageName = "SettingWindow";
    TextView tvMoveApp;
	TextView tvMyBoon;

    private View connectOnlinePrompt;
    private View connectOfflinePrompt;
    private TextView txtLogin;

    TextView internalSpace;
    ProgressBar internalProgress;
    View externalTitle;
    TextView externalSpace;
    ProgressBar externalProgress;

    private TextView btn2dcode;

    /**
     * Both constructors keep the context for intents, broadcasts and resources, then build the
     * view through init.
     */
    public SettingWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SettingWindow(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        mContext = context;
        init();
    }

    /**
     * Bundle keys shared by the worker thread in calculateInterAndExterSpace and the Handler
     * below.
     */
    private static final String HAS_EXTERNAL_SPACE = "has_external_space";
    private static final String INTERNAL_SPACE_AVAILABLE = "internal_space_available";
    private static final String INTERNAL_SPACE_AVAILABLE_PERCENT = "internal_space_available_percent";
    private static final String EXTERNAL_SPACE_AVAILABLE = "external_space_available";
    private static final String EXTERNAL_SPACE_AVAILABLE_PERCENT = "external_space_available_percent";
    /**
     * Bound to the main looper, so the worker thread's message is handled on the UI thread, where
     * views may be touched.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            boolean hasExternalSpace = data.getBoolean(HAS_EXTERNAL_SPACE);
            String internal_space_available_String = data.getString(INTERNAL_SPACE_AVAILABLE);
            internalSpace.setText(getContext().getString(R.string.setting_windown_size_detail, internal_space_available_String));
            int internal_space_percent = data.getInt(INTERNAL_SPACE_AVAILABLE_PERCENT);
            // The bar shows the used share: 30 percent free gives a progress of 70.
            internalProgress.setProgress(100 - internal_space_percent);
            if (hasExternalSpace) {
                String external_space_available_String = data.getString(EXTERNAL_SPACE_AVAILABLE);
                int external_space_percent = data.getInt(EXTERNAL_SPACE_AVAILABLE_PERCENT);
                externalSpace.setText(getContext().getString(R.string.setting_windown_size_detail, external_space_available_String));
                externalProgress.setProgress(100 - external_space_percent);
            } else {
                // With no separate external storage, the external title, text and bar are hidden,
                // and so is the move-app entry.
                externalTitle.setVisibility(View.GONE);
                externalSpace.setVisibility(View.GONE);
                externalProgress.setVisibility(View.GONE);
                tvMoveApp.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Each call starts a new thread; sizes are shown in GiB rounded to two decimals, and
     * percentages are truncated to whole numbers.
     */
    private void calculateInterAndExterSpace() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long interalAvailable = AppUtil.getInternalStorageAvailableSpace();
                long interalTotal = AppUtil.getInternalStorageTotalSpace();
                Bundle bundle = new Bundle();
                // Bytes to GiB by dividing by 1024 three times: 5,368,709,120 bytes gives 5.0.
                float availableSize = interalAvailable / 1024.f / 1024 / 1024;
                // Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, then 3.14.
                availableSize = (float) Math.round(availableSize * 100) / 100;
                String internal_space_available_String = String.valueOf(availableSize);
                bundle.putString(INTERNAL_SPACE_AVAILABLE, internal_space_available_String);
                // The int cast truncates: 3 GiB free of 16 GiB is 18.75, stored as 18.
                int percent = (int) (((float) interalAvailable / interalTotal) * 100);
                bundle.putInt(INTERNAL_SPACE_AVAILABLE_PERCENT, percent);
                // The code reads index 0 as available bytes and index 1 as total bytes.
                long[] sizes = AppUtil.getAllExternalStorageSpace();
                long externalAvailable = sizes[0];
                long externalTotal = sizes[1];
                // External storage is reported only when its total is non-zero and differs from
                // the internal total by more than 50 MiB (52,428,800 bytes); otherwise
                // HAS_EXTERNAL_SPACE is false and the handler hides those rows.
                if (0 != externalTotal && Math.abs(interalTotal - externalTotal) > 50 * 1024 * 1024) {
                    float esize = externalAvailable / 1024f / 1024 / 1024;
                    esize = (float) Math.round(esize * 100) / 100;
                    String external_space_available_string = String.valueOf(esize);
                    bundle.putString(EXTERNAL_SPACE_AVAILABLE, external_space_available_string);
                    int p = (int) (((float) externalAvailable / externalTotal) * 100);
                    bundle.putInt(EXTERNAL_SPACE_AVAILABLE_PERCENT, p);
                    bundle.putBoolean(HAS_EXTERNAL_SPACE, true);
                } else {
                    bundle.putBoolean(HAS_EXTERNAL_SPACE, false);
                }
                // Obtaining the message with mHandler as its target lets sendToTarget deliver it
                // to handleMessage on the main thread.
                Message msg = Message.obtain(mHandler);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Only sends the broadcast; nothing here waits for or handles a result.
     */
    private void doCheckUpdate() {
        mContext.sendBroadcast(new Intent("com.lenovo.magicplus.update"));
    }

    /**
     * The feedback activity class comes from LeApp rather than being named here.
     */
    private void enterAppStoreFeedback() {
        Intent intent = new Intent();
        intent.setClass(mContext, LeApp.getAppStoreFeedBackClass());
        mContext.startActivity(intent);
    }

    /**
     * Inflates the layout into this view and caches the views it needs. It sets the offline prompt
     * and registers the receiver, then sets the login label, click listeners and badges. The
     * prompts must be found before setConnectButtonView and registration, because the receiver's
     * callback uses them.
     */
    private void init() {
        try {
            View mainView = LayoutInflater.from(mContext).inflate(R.layout.setting_window, this, true);
            txtLogin = (TextView) mainView.findViewById(R.id.btnLogin);
            internalSpace = (TextView) mainView.findViewById(R.id.manage_app_internal_title_two);
            internalProgress = (ProgressBar) mainView.findViewById(R.id.manager_size_internal);
            externalTitle = mainView.findViewById(R.id.manage_app_external_title_one);
            externalSpace = (TextView) mainView.findViewById(R.id.manage_app_external_title_two);
            externalProgress = (ProgressBar) mainView.findViewById(R.id.manager_size_external);

            connectOnlinePrompt = findViewById(R.id.connect_online_prompt);
            connectOfflinePrompt = findViewById(R.id.connect_offline_prompt);
            tvFeedBack = (TextView) findViewById(R.id.btnResponse);

            // Shows the offline prompt until the receiver reports a connection.
            setConnectButtonView(false);
            registerMagicplusReceiver();
            TextView btnScan = (TextView) mainView.findViewById(R.id.btnScan);
            TextView btnBestShare = (TextView) mainView.findViewById(R.id.btnBestShare);
            tvMoveApp = (TextView) mainView.findViewById(R.id.btnMoveApp);
			tvMyBoon = (TextView) mainView.findViewById(R.id.btnMyBoon);

            btn2dcode = (TextView) mainView.findViewById(R.id.btn2dcode);
            // The 2D-code entry gets its listener here because setClickListener does not cover it,
            // and it starts hidden.
            btn2dcode.setOnClickListener(this);
            btn2dcode.setVisibility(View.GONE);
            boolean islogin = PsAuthenServiceL.checkLogin(mContext);
            setPopupDialogView(islogin);
            setClickListener();

            // Once cloud scan has been opened, only the left compound drawable is kept, which
            // drops the marker drawables; onClick records the first tap.
            if (Setting.isClickedCloudScan()) {
                btnScan.setCompoundDrawables(btnScan.getCompoundDrawables()[0], null, null, null);
            }

            // Same marker removal for the AnyShare entry, recorded by its first tap in onClick.
            if (Setting.isClickedAnyShare()) {
                btnBestShare.setCompoundDrawables(btnBestShare.getCompoundDrawables()[0], null, null, null);
            }

            // Posted to the main handler, so the storage calculation, the move-permission check
            // and the privilege lookup run after the constructor returns.
            LeApp.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Tracer.receiveMessage(new Tracer.Command() {
                        @Override
                        public void run() {
                            // Runs the storage calculation as a command handed to
                            // Tracer.receiveMessage.
                            calculateInterAndExterSpace();
                        }
                    });
                    SilentInstallAssistant mInstallAssistant = SilentInstallAssistant.getInstance(mContext);
                    // Hides the move entry when the permission check fails; the Handler may also
                    // hide it when there is no external storage.
                    if (!mInstallAssistant.checkNormalMovePermission()) {
                        tvMoveApp.setVisibility(View.GONE);
                    }
					// A null privilege_page parameter hides the entry; onClick also skips an empty
					// URL.
					String url = AmsNetworkHandler.getSystemParamMap().get("privilege_page");
					if (url == null) {
						tvMyBoon.setVisibility(View.GONE);
					}
                }
            });
        } catch (Exception e) {
            // Any setup exception is logged and swallowed, so construction completes even if some
            // views stay unset.
            LogHelper.e(TAG, "init", e);
        }
    }

    /**
     * The receiver reads the isMEPlusConnected extra, defaulting to false, and updates the
     * prompts.
     */
    private void registerMagicplusReceiver() {
        mMagicplusReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                boolean isMEPlusConnected = intent.getBooleanExtra("isMEPlusConnected", false);
                setConnectButtonView(isMEPlusConnected);
            }

        };
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("changeView");
        // Registered before the query broadcast goes out, so a prompt reply is not missed.
        mContext.registerReceiver(mMagicplusReceiver, mIntentFilter);
        mContext.sendBroadcast(new Intent(MAGICPLUS_ACTION_QUERY_STATE));
    }

    /**
     * Looks up each entry in the inflated layout and sends all their taps to onClick.
     */
    private void setClickListener() {
        View btnLogin = findViewById(R.id.btnLogin);
        View btnMyGifts = findViewById(R.id.btnMyGifts);
        View btnMySubscribe = findViewById(R.id.btnMySubscribe);
        // The subscribe entry is hidden but still gets a listener below.
        btnMySubscribe.setVisibility(GONE);
        View btnMyBoon = findViewById(R.id.btnMyBoon);
        View btnSetting = findViewById(R.id.btnSetting);
        View btnCheckUpdate = findViewById(R.id.btnCheckUpdate);
        View btnShareSelf = findViewById(R.id.btnShareSelf);
        View btnHelp = findViewById(R.id.btnHelp);
        View btnConnectPc = findViewById(R.id.btnConnectPc);
        View btnRecFile = findViewById(R.id.btnRecFile);
        View btnAbout = findViewById(R.id.btnAbout);
        View btnResponse = findViewById(R.id.btnResponse);
        View btnManageImage = findViewById(R.id.btnManageImage);
        View btnClean = findViewById(R.id.btnClean);
        View btnManageApp = findViewById(R.id.btnManageApp);
        View btnScan = findViewById(R.id.btnScan);
        View btnMoveApp = findViewById(R.id.btnMoveApp);
        View btnBestShare = findViewById(R.id.btnBestShare);
        View btnNetworkCheck = findViewById(R.id.btnNetworkCheck);

        btnLogin.setOnClickListener(this);
        btnMyGifts.setOnClickListener(this);
        btnMySubscribe.setOnClickListener(this);
        btnMyBoon.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnCheckUpdate.setOnClickListener(this);
        btnShareSelf.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnConnectPc.setOnClickListener(this);
        btnRecFile.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnResponse.setOnClickListener(this);
        btnManageImage.setOnClickListener(this);
        btnClean.setOnClickListener(this);
        btnManageApp.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        btnMoveApp.setOnClickListener(this);
        btnBestShare.setOnClickListener(this);
        btnNetworkCheck.setOnClickListener(this);
    }

    /**
     * Exactly one of the two prompts is visible after each call.
     */
    final void setConnectButtonView(boolean online) {
        if (online) {
            connectOnlinePrompt.setVisibility(View.VISIBLE);
            connectOfflinePrompt.setVisibility(View.GONE);
        } else {
            connectOnlinePrompt.setVisibility(View.GONE);
            connectOfflinePrompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only changes the label; onClick checks login state again on each tap.
     */
    private void setPopupDialogView(boolean isLogin) {
        if (isLogin) {
            txtLogin.setText(R.string.account_manage);
        } else {
            txtLogin.setText(R.string.menu_login);
        }
    }

    /**
     * Builds the share text in the background and opens a chooser on the main thread. The text is
     * the share_lestore_content string followed by the app's package name.
     */
    private void shareSelf() {
        new LeAsyncTask<String, Void, ShareMessage>() {

            @Override
            protected ShareMessage doInBackground(String... params) {
                ShareMessage shareMessage = null;
                try {
                    shareMessage = new ShareMessage();
                    String pkgName = mContext.getPackageName();
                    StringBuffer shareTextTemp = new StringBuffer(mContext.getString(R.string.share_lestore_content));
                    shareTextTemp.append(pkgName);
                    String shareText = shareTextTemp.toString();
                    String shareTitle = mContext.getString(R.string.share_le_app);
                    shareMessage.setText(shareText);
                    shareMessage.setTitle(shareTitle);
                    shareMessage.setMimeType("text/plain");
                    // The URL is empty, so onPostExecute never adds EXTRA_STREAM for this message.
                    shareMessage.setUrl("");
                } catch (Exception e) {
                    // Any failure returns null, and onPostExecute then shows get_self_share_fail.
                    shareMessage = null;
                }
                return shareMessage;
            }

            protected void onPostExecute(ShareMessage result) {
                if (result != null) {
                    LogHelper.i(TAG, "shareMessage(self share text = " + result.getText());
                    try {
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType(result.getMimeType());
                        send.putExtra(Intent.EXTRA_SUBJECT, result.getTitle());
                        send.putExtra(Intent.EXTRA_TEXT, result.getText());
                        // Adds a stream extra only for a non-empty URL.
                        if (!TextUtils.isEmpty(result.getUrl())) {
                            send.putExtra(Intent.EXTRA_STREAM, result.getUrl());
                        }
                        String title = mContext.getString(R.string.share_le_app);
                        mContext.startActivity(Intent.createChooser(send, title));
                    } catch (Exception e) {
                        // If the chooser cannot be started, the user sees self_share_fail instead
                        // of a crash.
                        Toast.makeText(mContext, R.string.self_share_fail, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, R.string.get_self_share_fail, Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(result);
            }

        }.execute("");
    }

    /**
     * Used by btnConnectPc when the helper package has no launch intent; the intent has no action
     * and carries the data URI and a "tag" extra.
     */
    private Intent startLeMigic() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("magicplus://ptn/connectpc.do"));
        intent.putExtra("tag", "connect_pc");
        return intent;
    }

    /**
     * Returns the Main given to setMainActivity, typed as Context; null if it was never set.
     */
    public Context getActivity() {
        return mainActivity;
    }

    /**
     * Reports isClickable, which setClickable keeps equal to canClick.
     */
    boolean isShowing() {
        return isClickable();
    }

    /**
     * Dispatches on the view id after the canClick check; ids not listed here do nothing.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (!canClick)
            return;
        if (id == R.id.btnLogin) {
            // A logged-in user gets the account page; otherwise the login flow starts from this
            // view.
            boolean login = PsAuthenServiceL.checkLogin(mContext);
            if (login) {
                PsAuthenServiceL.showAccountPage(mContext, "account-realm.example");
            } else {
                LeApplication.loginSettingWindow(view.getContext(), view);
            }
        } else if (id == R.id.btnMyGifts) {
            Tracer.userAction("btnMyGifts", curPageName);
            Intent intent = new Intent();
            intent.setClass(mContext, GiftContainer.class);
            mContext.startActivity(intent);
        } else if (id == R.id.btnMySubscribe) {
            Tracer.userAction("btnMySubscribe", curPageName);
            Intent intent = new Intent();
            intent.setClass(mContext, SubscribeContainer.class);
            mContext.startActivity(intent);
        } else if (id == R.id.btnMyBoon) {
            Tracer.userAction("clickMyPrize", curPageName);
            String url = AmsNetworkHandler.getSystemParamMap().get("privilege_page");
            // Opens only for a non-empty URL, which is passed under "web.uri.key".
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(mContext, LeWebBoonActivity.class);
                intent.putExtra("web.uri.key", url);
                mContext.startActivity(intent);
            }
        } else if (id == R.id.btnSetting) {
            Intent intent = new Intent();
            intent.setClass(mContext, LeApp.getSettingActivityClass());
            mContext.startActivity(intent);
        } else if (id == R.id.btnCheckUpdate) {
            Tracer.userAction("btnCheckUpdate", curPageName);
            doCheckUpdate();
        } else if (id == R.id.btnShareSelf) {
            Tracer.userAction("btnShareSelf", curPageName);
            shareSelf();
        } else if (id == R.id.btnConnectPc) {
            Tracer.userAction("btnConnectPc", curPageName);
            // A launchable helper package gets a VIEW intent for its connection URI; otherwise the
            // intent from startLeMigic is started.
            if (mContext.getPackageManager().getLaunchIntentForPackage(HELPER_PACKAGE_NAME) != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("magicplus://pc-link.example/connection.do"));
                mContext.startActivity(intent);
            } else {
                Intent intent = startLeMigic();
                mContext.startActivity(intent);
            }
        } else if (id == R.id.btnRecFile) {
            Tracer.userAction("btnRecFile", curPageName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("magicplus://pc-link.example/file.do"));
            mContext.startActivity(intent);
        } else if (id == R.id.btnHelp) {
            Intent intent = new Intent();
            intent.setClass(mContext, LeApp.getHelpActivityClass());
            mContext.startActivity(intent);
        } else if (id == R.id.btnAbout) {
            Intent intent = new Intent(view.getContext(), AboutMeActivity.class);
            Bundle b = new Bundle();
            b.putString("tag", "about");
            intent.putExtras(b);
            view.getContext().startActivity(intent);
        } else if (id == R.id.btnResponse) {
            // Clears the new-response marker by keeping only the left drawable, and resets the
            // flag so refresh does not add it back.
            if (FeedBackDataProvider.getInstance(mContext).getHasNewResponse()) { // hide red highlight
                TextView mFeedBackTxt = (TextView) view;
                Drawable[] compoundDrawables = mFeedBackTxt.getCompoundDrawables();
                mFeedBackTxt.setCompoundDrawables(compoundDrawables[0], null, null, null);
                FeedBackDataProvider.getInstance(mContext).setHasNewResponse(false);
            }
            enterAppStoreFeedback();
        } else if (id == R.id.btnManageImage) {
            Intent intent = new Intent();
            // Started by class name, so no compile-time class reference is needed here.
            intent.setClassName(mContext, "com.lenovo.leos.appstore.gallery.GalleryActivity");
            mContext.startActivity(intent);
        } else if (id == R.id.btnClean) {
            Intent intent = new Intent();
            intent.setClassName(mContext, "com.lenovo.cleanmanager.CleanMainActivity");
            mContext.startActivity(intent);
        } else if (id == R.id.btnManageApp) {
            Intent intent = new Intent(mContext, LocalManageContainer.class);
            // The "LocalManage" extra is set to 1 for the local management screen.
            intent.putExtra("LocalManage", 1);
            mContext.startActivity(intent);
        } else if (id == R.id.btnMoveApp) {
            Intent intent = new Intent(mContext, AppMoveManageContainer.class);
            mContext.startActivity(intent);
        } else if (id == R.id.btnScan) {
            // The first tap removes the marker and records it, so init removes it again on later
            // constructions.
            if (!Setting.isClickedCloudScan()) {
                TextView textView = (TextView) view;
                Drawable[] compoundDrawables = textView.getCompoundDrawables();
                textView.setCompoundDrawables(compoundDrawables[0], null, null, null);
                Setting.setClickedCloudScan(true);
            }
            // 跳转到安全扫描页
            Tracer.userAction("CloudScanActivity");
            // Cancels the pending cloud-scan notification before opening the scan screen.
            NotificationUtil.getInstance(mContext).cancelNotify(NotificationUtil.NOTIFY_CLOUD_SCAN);
            Intent intent = new Intent(mContext, CloudScanActivity.class);
            intent.putExtra("tag", "cloud_scan");
            mContext.startActivity(intent);
        } else if (id == R.id.btnNetworkCheck) {
            Tracer.userAction("btn_networkCheck");
            Intent intent = new Intent(mContext, CheckNetworkActivity.class);
            intent.putExtra("tag", "network_check");
            mContext.startActivity(intent);
        } else if (id == R.id.btn2dcode) {
            Intent intent = new Intent();
            intent.setAction("com.lenovo.magicplus.action.CAPTURE");
            mContext.startActivity(intent);
        } else if (id == R.id.btnBestShare) {
            // Same one-time marker removal as the scan entry, recorded under the AnyShare setting.
            if (!Setting.isClickedAnyShare()) {
                TextView textView = (TextView) view;
                Drawable[] compoundDrawables = textView.getCompoundDrawables();
                textView.setCompoundDrawables(compoundDrawables[0], null, null, null);
                Setting.setClickedAnyShare(true);
            }
            Tracer.userAction("btn_anyshare");
            AnyShareUtils.startMain(mContext);
        }
    }

    /**
     * Only unregisters the receiver; the host should call it when the panel goes away, to balance
     * the registration made in init.
     */
    public void onDistory() {
        unRegisterReceiver();
    }

    /**
     * Re-reads login state and starts a new storage calculation thread. It only adds the feedback
     * marker; removal happens in onClick.
     */
    public void refresh() {
        boolean islogin = PsAuthenServiceL.checkLogin(mContext);
        setPopupDialogView(islogin);

        calculateInterAndExterSpace();

        if (FeedBackDataProvider.getInstance(mContext).getHasNewResponse()) {
            setFeedBackImgVisible();
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Updates canClick before the superclass call, so onClick and isShowing follow the same
        // flag.
        canClick = clickable;
        super.setClickable(clickable);
    }

    /**
     * Keeps the left drawable and puts the new_function drawable on the right, sized by its
     * intrinsic bounds. The null check covers an init that failed before tvFeedBack was set.
     */
    public void setFeedBackImgVisible() {
        if (tvFeedBack != null) {
            Drawable newDrawable = mContext.getResources()
                    .getDrawable(R.drawable.new_function);
            Drawable[] compoundDrawables = tvFeedBack.getCompoundDrawables();
            tvFeedBack.setCompoundDrawablesWithIntrinsicBounds(
                    compoundDrawables[0], null, newDrawable, null);
        }
    }

    /**
     * Supplies the object returned by getActivity.
     */
    public void setMainActivity(Main activity) {
        this.mainActivity = activity;
    }

    public void unRegisterReceiver() {
        // The null check covers an init that failed before the receiver was created.
        if (mMagicplusReceiver != null) {
            mContext.unregisterReceiver(mMagicplusReceiver);
        }
    }
}
