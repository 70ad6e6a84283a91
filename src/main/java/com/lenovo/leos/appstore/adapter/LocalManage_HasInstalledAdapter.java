/*
 * Shows the list of installed apps, each row with an uninstall button and a pop-up of actions, and
 * routes each uninstall tap through a main-thread handler. The handler chooses between the system
 * uninstaller, a confirmation dialog for silent uninstall, or a feedback screen. A tap stores the
 * row's button in mCurrAppBtn and posts MSG_DO_UNINSTALL; the handler then reads cached feedback
 * options from shared preferences and the uninstall-mode flags in InstallHelper. The feedback
 * screen answers by broadcast, which the receiver registered in the constructor matches against
 * mPendingUninstallPackage before calling doUninstallApp. The root check runs on a worker thread
 * and returns as MSG_CHECK_ROOT, and the dialog field holds the last dialog built by showDialog.
 */
package com.lenovo.leos.appstore.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.ams.LocalManageUninstallFeedbackItemlistRequest;
import com.lenovo.leos.ams.LocalManageUninstallFeedbackItemlistRequest.UninstallFeedbackItem;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.localmanage.UninstallFeedbackDialog;
import com.lenovo.leos.appstore.activities.view.LeImageButton;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.DownloadInstallUtil;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.SilentInstallAssistant;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;

import java.util.List;
import java.util.TreeSet;

/**
 * Methods called here without a definition, such as getItem, getContext, findApp,
 * getPopViewFlagMap, changePopViewFlag and setLastClickPosition, are inherited rather than defined
 * in this class.
 */
public class LocalManage_HasInstalledAdapter extends LeMultiHasInstalledAppAdapter {
    /**
     * These keys name the Bundle entries passed to the dialogs and, as intent extras, to
     * UninstallFeedbackDialog; the receiver reads the same "packageName" and "appName" literals
     * back from its broadcast.
     */
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_APP_NAME = "appName";
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_VERSION_NAME = "versionName";
    /**
     * Key for the UninstallFeedbackItem array that is handed to the feedback screen.
     */
    public static final String FEEDBACK_ITEMS = "FeedbackItems";
    protected static final String TAG = "LocalManage_HasInstalledAdapter";
    static final int ICON_MAX_WIDTH = 200;
    static final int ICON_MAX_HEIGHT = 200;

    /**
     * Message codes handled by mHandler; MSG_CHECK_ROOT carries SUCCEEDED or FAILED in arg1.
     */
    private static final int MSG_CHECK_ROOT = 1;
    private static final int MSG_DO_UNINSTALL = 3;
    /**
     * Ids understood by showDialog; DLG_UNINSTALL_FEEDBACK starts an activity instead of building
     * a Dialog, so it leaves the dialog field untouched.
     */
    private static final int DLG_CHECK_UNINSTALL_MODE = 0;
    private static final int DLG_CHECKING_ROOT = 1;
    private static final int DLG_UNINSTALL_ALTER = 2;
    private static final int DLG_UNINSTALL_FEEDBACK = 3;
    private static final int SUCCEEDED = 0;
    private static final int FAILED = -1;
    /**
     * Dialog last created by showDialog for the other ids; dismissDialog closes it and sets it
     * back to null.
     */
    private Dialog dialog;
    /**
     * Page name reported with every Tracer.userAction call from this adapter.
     */
    private String curPageName = "HasInstalledAcitivity";
    /**
     * Static, so each new adapter overwrites it with the receiver that its own constructor just
     * registered.
     */
    public static UninstallBroadcastReceiver uninstallBroadcastReceiver;
    /**
     * Base referer; the detail button appends "#" and the row position before it is handed to
     * LeApp.
     */
    protected String referer = "magicplus://ptn/appmanager.do?page=installed";

    /**
     * Button of the row whose uninstall was last tapped; doUninstallApp redraws only this button
     * when its tag still matches, then clears it.
     */
    private LeImageButton mCurrAppBtn;

    // 已弹出卸载反馈对话框、等待确认卸载的应用包名
    private String mPendingUninstallPackage;

    /**
     * One listener is shared by every row; it tells rows apart only by the package name stored in
     * each view's tag.
     */
    private MyItemClickListener myItemClickListener = new MyItemClickListener();

    /**
     * Bound to the main looper so that results from the root-check thread and the uninstall
     * callback update views, toasts and dialogs on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            Context context = getContext();
            switch (msg.what) {
                case MSG_DO_UNINSTALL:
                    // obj is the Application that MyItemClickListener found for the tapped button.
                    Application app = (Application)msg.obj;
                    String packageName = app.getPackageName();
            
                    int val = DataModel.getInstalledAppStatus(packageName);
                    // Only status 0 continues; any other status, such as 1, which createView shows
                    // as uninstalling, makes the tap do nothing.
                    if (val == 0) {
                        
                        // Reads the cached feedback-option response, with an empty string when
                        // nothing was saved; its parsed success flag picks the feedback or the
                        // plain confirmation path below.
                        SharedPreferences preferences=context.getSharedPreferences("feedbackItemlist", Context.MODE_PRIVATE);
                        String strAppinfo = preferences.getString("feedbackItemlist", "");
                        
                        LocalManageUninstallFeedbackItemlistRequest.LocalManageUninstallFeedbackItemlistResponse response = new LocalManageUninstallFeedbackItemlistRequest.LocalManageUninstallFeedbackItemlistResponse();

                        LogHelper.i(TAG, "缓存版的反馈问题选项:" + strAppinfo);
                        response.parseFrom(strAppinfo.getBytes());

                        // 首次卸载应用且非root系统，关闭静默卸载后直接卸载
                        if (!InstallHelper.isUninstallModeChecked() && !Util.isRootSystem()) {
                            InstallHelper.setAutoUninstallEnable(false);
                            InstallHelper.setUninstallModeChecked(true);
                            uninstallApp(context, packageName);
                        } else {
                            // Reached once the mode has been checked, or on the first tap of a
                            // rooted device, where the stored auto-uninstall flag is used as it
                            // stands.
                            boolean autoUninstall = InstallHelper.isAutoUninstallEnable();
        
                            if (autoUninstall) { // 静默卸载
                                // The bundle carries the name and version so the confirmation
                                // dialog or the feedback screen can show and report them.
                                Bundle data = new Bundle();
                                data.putString(KEY_PACKAGE_NAME, packageName);
                                data.putString(KEY_APP_NAME, app.getName());
                                data.putString(KEY_VERSION_CODE, app.getVersioncode());
                                data.putString(KEY_VERSION_NAME, app.getVersion());
                                                
                                if (response.mIsSuccess) {
                                    TreeSet<UninstallFeedbackItem> uninstallFeedbackItems = response.uninstallFeedbackItemSet;
                                    // The sorted TreeSet is copied into an array in its iteration
                                    // order, because a Bundle holds parcelable arrays rather than
                                    // sets.
                                    UninstallFeedbackItem[] array = new UninstallFeedbackItem[uninstallFeedbackItems.size()];
                                    uninstallFeedbackItems.toArray(array);
                                    data.putParcelableArray(FEEDBACK_ITEMS, array);
                                    // Remembered so that the later broadcast from the feedback
                                    // screen can be matched; a second tap before that broadcast
                                    // overwrites it.
                                    mPendingUninstallPackage = packageName;
                                    LogHelper.i(TAG, "弹出反馈对话框");
                                    showDialogInner(DLG_UNINSTALL_FEEDBACK, data);
                                } else {
                                    LogHelper.i(TAG, "弹出静默卸载确认对话框");
                                    // Used when no cached feedback options parsed successfully.
                                    showDialogInner(DLG_UNINSTALL_ALTER, data);
                                }
                            } else {
                                // With silent uninstall off, this goes to the system uninstaller
                                // without an app name and leaves mCurrAppBtn unchanged.
                                uninstallApp(context, packageName);
                            }
                        }


                    }
                    break;
                case MSG_CHECK_ROOT :
                    // Closes the non-cancelable progress dialog that was shown while the root
                    // check ran.
                    dismissDialog();
                    // The mode is marked as checked whatever the outcome, so later taps go
                    // straight to the auto-uninstall flag.
                    InstallHelper.setUninstallModeChecked(true);
                    // obj holds the package name that the confirmation dialog supplied, and arg1
                    // holds the check result.
                    String uri = (String)msg.obj;
                    int statusCode = msg.arg1;
                    if (statusCode == SUCCEEDED) { // 有root权限
                        LogHelper.d("SilentInstall", "have root permission");
                        Toast.makeText(context, R.string.store_setting_toast_check_success_permission,
                                Toast.LENGTH_SHORT).show();
                        // 静默卸载功能默认打开
                        InstallHelper.setAutoUninstallEnable(true);
                        // Only the package name goes in, unlike the MSG_DO_UNINSTALL path, so
                        // KEY_APP_NAME reads back as null in the dialog.
                        Bundle data = new Bundle();
                        data.putString(KEY_PACKAGE_NAME, uri);
                        showDialogInner(DLG_UNINSTALL_ALTER, data);
                    } else {
                        LogHelper.d("SilentInstall", "no root permission");
                        Toast.makeText(context, R.string.store_setting_toast_check_fail_permission,
                                Toast.LENGTH_SHORT).show();
                        InstallHelper.setAutoUninstallEnable(false);
                        // Without root permission it falls back to the system uninstaller.
                        uninstallApp(context, uri);
                    }
                    LogHelper.d("SilentInstall", "positive uri:" + uri);
                    break;
            }
        }
    };

    /**
     * Registers the receiver on the given context for the uninstall action, so broadcasts carrying
     * packageName and appName extras reach UninstallBroadcastReceiver.
     */
    public LocalManage_HasInstalledAdapter(Context context, List<Application> list, int abtTestType) {
        super(context, list, abtTestType);        
        uninstallBroadcastReceiver = new UninstallBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lenovo.leos.appstore.intent.UNINSTALL_APPLICATION");
        context.registerReceiver(uninstallBroadcastReceiver, intentFilter);        
    }
    
    // 执行卸载，并将当前点击的卸载按钮置为卸载中
    final void doUninstallApp(final Context context, final String packageName,final String appName){
        // Starts the uninstall with a callback whose packageInstalled receives the return code.
        // Success is traced; storage, invalid apk or uri, internal error, refused and aborted
        // codes each show a toast; INSTALL_FAILED_OTHER and any code not listed show nothing.
        InstallHelper.uninstall(context, packageName, appName, new IInstallerCallbackHandler.IntegerStub(){
            @Override
            public void packageInstalled(String packageName, final int returnCode) throws RemoteException {
                // The result is posted to the main-thread handler before any toast is shown or
                // traced.
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {                
                        switch(returnCode) {
                        case IUninstallerCallBackHandler.INSTALL_SUCCEEDED :
                            Tracer.uninstallSuccess(packageName);
                            break;
                        case IUninstallerCallBackHandler.INSTALL_FAILED_INSUFFICIENT_STORAGE :
                            Toast.makeText(context.getApplicationContext(), R.string.toast_uninstall_auto_failed_storage, Toast.LENGTH_SHORT).show();
                            break; 
                        case IUninstallerCallBackHandler.INSTALL_FAILED_INVALID_APK :
                        case IUninstallerCallBackHandler.INSTALL_FAILED_INVALID_URI:
                            Toast.makeText(context.getApplicationContext(), R.string.toast_uninstall_auto_failed_read, Toast.LENGTH_SHORT).show();
                            break;                  
                        case IUninstallerCallBackHandler.INSTALL_FAILED_INTERNAL_ERROR :
                            Util.showToast(R.string.toast_uninstall_auto_failed_data, context);
                            break;
                        // This code is left silent on purpose, the same as codes that match no
                        // case.
                        case IUninstallerCallBackHandler.INSTALL_FAILED_OTHER :
                            break;
                            
                        case IUninstallerCallBackHandler.INSTALL_FAILED_REFUSED : 
                        case IUninstallerCallBackHandler.INSTALL_FAILED_ABORTED :
                             Toast.makeText(context.getApplicationContext(), R.string.toast_uninstall_auto_failed_cancel, Toast.LENGTH_SHORT).show();
                             break;
                        }      
                    }
                });
            }
        });              
        
        // Runs as soon as the uninstall is requested, not when it finishes. Rows are recycled, so
        // the stored button is changed only if its tag still equals this package; for example, tap
        // app A, scroll so the button is reused for B, and the tag B does not match, so the whole
        // list is redrawn instead and createView reads the status again.
        if(mCurrAppBtn != null && packageName.equals(mCurrAppBtn.getTag())) {
            mCurrAppBtn.setButtonView2Uninstaling();      
            mCurrAppBtn.setEnabled(false);
            // Cleared so a later uninstall of another package cannot change this button.
            mCurrAppBtn = null;
        } else {
            notifyDataSetChanged();
        }
    }
    
    // 刷新popupwindow的按钮
    private void refreshPopupView(Context context, SingleViewHolder holder, String packagename) {

        // 无网络或已不存在的应用隐藏查看详情按钮
        if (Tool.isConnection(context)){
            // The detail button appears only when online and the package is not in the map of apps
            // that no longer exist.
            if (AbstractLocalManager.getUnExistAppMap().containsKey(packagename)) {
                holder.mPopBtnDetail.setVisibility(View.GONE);
            }else{
                holder.mPopBtnDetail.setVisibility(View.VISIBLE);
            }
            
        } else {
            holder.mPopBtnDetail.setVisibility(View.GONE);
        }            

        // 不能运行的应用隐藏打开按钮
        if (!AppUtil.canRunApp(context, packagename)) {
            holder.mPopBtnRun.setVisibility(View.GONE);
        } else {
            holder.mPopBtnRun.setVisibility(View.VISIBLE);
        }

    }
    
    /**
     * Closes the current dialog first so that the field never drops a reference to a dialog that
     * is still showing.
     */
    final void showDialogInner(int id, Bundle args) {
        dismissDialog();
        showDialog(id, args);
    }

    @Override
    protected View createView(int position, View convertView) {
        // Returns convertView unchanged when the item or convertView is null; this method never
        // inflates a row itself and only fills one it is given.
        final Application item = (Application) getItem(position);
        if (item == null) {
            return convertView;
        } else if (convertView == null) {
            return convertView;
        }

        Context context = convertView.getContext();

        SingleViewHolder holder = null;
        // The holder is cached in the view tag; the shared listeners are attached only once, when
        // it is built, because they read the package from the tags set on every bind.
        if (convertView.getTag() != null) {
            holder = (SingleViewHolder) convertView.getTag();
        } else {
            holder = new SingleViewHolder();
            holder.mLayoutTopSortItem = (RelativeLayout) convertView.findViewById(R.id.rlayout_top_sortitem);
            holder.tvSortTitle = (TextView) convertView.findViewById(R.id.tvSortTitle);
            holder.mLayoutTop = (RelativeLayout) convertView.findViewById(R.id.rlayout_top);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.loc = (TextView) convertView.findViewById(R.id.app_loc);
            holder.ver = (TextView) convertView.findViewById(R.id.app_ver);
            holder.date = (TextView) convertView.findViewById(R.id.app_date);
            holder.size = (TextView) convertView.findViewById(R.id.app_size);

            holder.mAppBtn = (LeImageButton) convertView.findViewById(R.id.app_btn);
            holder.mAppPopview3 = (ImageView) convertView.findViewById(R.id.app_popview3);
            holder.popView = (RelativeLayout) convertView.findViewById(R.id.popView);
            holder.mPopBtnManage = (LeImageButton) convertView.findViewById(R.id.popbtn_manage);
            holder.mPopBtnDetail = (LeImageButton) convertView.findViewById(R.id.popbtn_detail);
            holder.mPopBtnRun = (LeImageButton) convertView.findViewById(R.id.popbtn_run);

            convertView.setTag(holder);

            holder.mLayoutTop.setOnClickListener(myItemClickListener);
            holder.mAppBtn.setOnClickListener(myItemClickListener);
            holder.popView.setOnClickListener(null);
        }        
                        
        // A new listener is created on every bind because it captures the position, which changes
        // when the view is recycled.
        OnClickListener popViewItemClickListener = new MyOnClickListener(position);
        holder.mPopBtnManage.setOnClickListener(popViewItemClickListener);
        holder.mPopBtnDetail.setOnClickListener(popViewItemClickListener);
        holder.mPopBtnRun.setOnClickListener(popViewItemClickListener);

        // 设置popuwindow是否显示
        if (getPopViewFlagMap().containsKey(item.getPackageName())) {
            // A missing entry and a false entry both hide the pop-up; only true shows it and
            // refreshes its buttons.
            Boolean bo = getPopViewFlagMap().get(item.getPackageName());
            if (bo) {
                holder.mAppPopview3.setVisibility(View.VISIBLE);
                holder.popView.setVisibility(View.VISIBLE);

                // 刷新Popup的显示
                refreshPopupView(context, holder, item.getPackageName());
            } else {
                holder.mAppPopview3.setVisibility(View.GONE);
                holder.popView.setVisibility(View.GONE);
            }
        } else {
            holder.mAppPopview3.setVisibility(View.GONE);
            holder.popView.setVisibility(View.GONE);
        }
        
        // Status 1 shows the uninstalling state with a disabled button; any other value restores
        // an enabled uninstall button, so recycled rows never keep a stale state.
        int val = DataModel.getInstalledAppStatus(item.getPackageName());
        if(val == 1) {
            holder.mAppBtn.setButtonView2Uninstaling();
            holder.mAppBtn.setEnabled(false);
        } else {
            holder.mAppBtn.setButtonView2Uninstal();            
            holder.mAppBtn.setEnabled(true);            
        }
        // These tags carry the package name that MyItemClickListener and doUninstallApp read back.
        holder.mAppBtn.setTag(item.getPackageName());
        holder.mLayoutTop.setTag(item.getPackageName());

        // The key is package and version code joined by "#", for example "com.example.app#12"; a
        // row shows a section header only when that key has a title in the sort-name map.
        String tag = item.getPackageName() + "#" + item.getVersioncode();
        if (AbstractLocalManager.getHasInstallSortNameMap().containsKey(tag)) {
            holder.mLayoutTopSortItem.setVisibility(View.VISIBLE);
            holder.tvSortTitle.setText(AbstractLocalManager.getHasInstallSortNameMap().get(tag));
        } else {
            holder.mLayoutTopSortItem.setVisibility(View.GONE);
        }

        ImageUtil.setAppLocIconDrawable(context, holder.icon, item.getPackageName());
        // The app name is parsed as HTML before it is displayed.
        holder.name.setText(Html.fromHtml(item.getName()));
        
        // 按大小排序时高亮显示大小
        if(2 == AbstractLocalManager.getHasInastallSortType()) {
            // The size text is the same in both branches; only the colour changes with the sort
            // type.
            holder.size.setText(item.getSize());
            holder.size.setTextColor(ColorStateList.valueOf(0xffe86200));
            
        }else{
            holder.size.setText(item.getSize());
            holder.size.setTextColor(ColorStateList.valueOf(0xffadadad));
        }        
        // The map doubles as a switch: its "date" entry equal to "true" turns the date line on,
        // and its per-package entries supply the text.
        if("true".equals(AbstractLocalManager.getInstalledTimeMap().get("date"))) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(AbstractLocalManager.getInstalledTimeMap().get(item.getPackageName()));            
        } else {
            holder.date.setVisibility(View.GONE);
        }
        holder.ver.setText(context.getString(R.string.about_version) + item.getVersion());
        // isAppLocation true labels the app as stored on the SD card, otherwise as stored on the
        // phone.
        if (item.isAppLocation()) {
            holder.loc.setText(context.getString(R.string.about_location)
                    + context.getString(R.string.sdcard));
        } else {
            holder.loc.setText(context.getString(R.string.about_location)
                    + context.getString(R.string.phone));
        }

        return convertView;
    }

    /**
     * Does nothing when no dialog is held, so it can be called repeatedly.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public String getReferer() {
        return referer;
    }
    /**
     * For ids that read nothing from the bundle, such as DLG_CHECKING_ROOT.
     */
    public void showDialog(int id) {
        showDialog(id, null);
    }

    /**
     * An id that matches no case shows nothing and leaves the dialog field as it was.
     */
    public void showDialog(int id, Bundle args) {
        final Context context = getContext();
        switch (id) {
            case DLG_CHECKING_ROOT :
                ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(R.string.dialog_title);
                progressDialog
                        .setMessage(context.getString(R.string.check_install_model_waiting_dlg_text));
                progressDialog.setIndeterminate(true);
                // Not cancelable, so only the dismissDialog call for MSG_CHECK_ROOT closes it.
                progressDialog.setCancelable(false);
                dialog = progressDialog;
                dialog.show();
                break;

            case DLG_CHECK_UNINSTALL_MODE :
                // Requires args to hold the package name, which both buttons below use.
                final String packageName = args.getString(KEY_PACKAGE_NAME);
                dialog = new AlertDialog.Builder(context)
                .setIcon(null)
                .setTitle(R.string.check_uninstall_model_dlg_title)
                .setMessage(R.string.check_uninstall_model_dlg_text)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_check_model_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Called directly rather than through showDialogInner; the alert
                                // is already closed by its button, and the field now points to the
                                // progress dialog.
                                showDialog(DLG_CHECKING_ROOT);

                                // The permission check runs off the main thread, and both outcomes
                                // return through mHandler as MSG_CHECK_ROOT with the package name.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SilentInstallAssistant checker = SilentInstallAssistant
                                                .getInstance(context);

                                        boolean rootPermission = checker.checkUninstallPermission();
                                        if (rootPermission) { // 有root权限
                                            Message msg = mHandler.obtainMessage(MSG_CHECK_ROOT);
                                            msg.arg1 = SUCCEEDED;
                                            msg.obj = packageName;
                                            mHandler.sendMessage(msg);
                                        } else { // 非root权限
                                            Message msg =mHandler.obtainMessage(MSG_CHECK_ROOT);
                                            msg.arg1 = FAILED;
                                            msg.obj = packageName;
                                            mHandler.sendMessage(msg);
                                        }
                                    }
                                }).start();
                            }
                        }).setNegativeButton(R.string.dialog_btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel records the time and goes straight to the system
                                // uninstaller without checking root.
                                InstallHelper.setCheckUninstallModeTime(System.currentTimeMillis());
                                InstallHelper.setInstallModeChecked(false);
                                uninstallApp(context, packageName);
                            }
                        }).create();
                dialog.show();
                break;
                
            case DLG_UNINSTALL_ALTER :
                final String appPackageName = args.getString(KEY_PACKAGE_NAME);
                final String appName = args.getString(KEY_APP_NAME);
                dialog = new AlertDialog.Builder(context)
                .setIcon(null)
                .setTitle(appName)
                .setMessage(R.string.uninstall_alter_dlg_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Closes the dialog passed to this callback, then starts the uninstall
                        // with its result callback.
                        dialog.dismiss();
                        doUninstallApp(context, appPackageName, appName);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling only logs; nothing is uninstalled and mCurrAppBtn stays set
                        // from the tap.
                        LogHelper.i(TAG, "用户取消对话框");
                    }
                })  
                .create();    
                dialog.show();
                break;
            
            case DLG_UNINSTALL_FEEDBACK:
                // Feedback is its own activity, getting the whole bundle, including
                // FEEDBACK_ITEMS, as extras; the uninstall itself waits for the broadcast handled
                // by UninstallBroadcastReceiver.
                Intent intent = new Intent();
                intent.setClass(context, UninstallFeedbackDialog.class);
                intent.putExtras(args);
                
                context.startActivity(intent);
                break;                                   
        }
    }
    
    /**
     * System uninstall path: it records the user action and calls InstallHelper.uninstall with no
     * result callback, and it does not update the row's button.
     */
    public void uninstallApp(Context context, String packageName) {
        Tracer.userAction("UNINSTALL", curPageName);
        InstallHelper.uninstall(context, packageName);
    }
    
    /**
     * An inner class, so it can read and clear the adapter's pending package.
     */
    public class UninstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra("packageName");
            String appName = intent.getStringExtra("appName");
            
            LogHelper.i(TAG, "卸载应用，packageName:" + packageName + ", appName:" + appName);
            
            // Broadcasts for another package, or with nothing pending, are ignored. Clearing the
            // pending name first means a repeated broadcast cannot uninstall twice: pending "A",
            // the first "A" uninstalls, and a second "A" no longer matches.
            if(packageName != null && packageName.equals(mPendingUninstallPackage)){
                mPendingUninstallPackage = null;
                doUninstallApp(context, packageName, appName);
                return;
            }
       }
    } 

    class MyOnClickListener implements OnClickListener {
        /**
         * Position captured at bind time; the item is looked up again on click.
         */
        int mPosition = -1;

        public MyOnClickListener(int pos) {
            mPosition = pos;
        }

        @Override
        public void onClick(View v) {
            // The click position is recorded before the item lookup, even if the lookup then
            // returns null.
            setLastClickPosition(mPosition);
            Application item = (Application) getItem(mPosition);
            if (item == null) {
                return;
            }

            Context context = v.getContext();
            if (v.getId() == R.id.popbtn_manage) {
                // 系统程序管理
                Tracer.userAction("Popbtn_manage", curPageName);
                LocalManageTools.openSystemAppManage(context, item.getPackageName());

            } else if (v.getId() == R.id.popbtn_detail) {
                // 详情
                Tracer.userAction("Popbtn_detail", curPageName);
                
                // For example, at position 3 the referer becomes the base string followed by "#3".
                LeApp.setReferer(referer + "#" + mPosition);

                // When offline, a toast is shown and the detail screen still opens; when online,
                // apps in the map of apps that no longer exist only get a toast.
                if (!Tool.isNetworkAvailable(v.getContext())) {
                    Toast.makeText(context, R.string.toast_sorry_is_leave_model, Toast.LENGTH_SHORT)
                            .show();
                    LocalManageTools.showAppDetail(context, item, "");
                    return;
                }

                if (AbstractLocalManager.getUnExistAppMap().containsKey(item.getPackageName())) {
                    Toast.makeText(context, R.string.toast_sorry_app_not_exist,
                            Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    LocalManageTools.showAppDetail(context, item, "");
                }
            } else if (v.getId() == R.id.popbtn_run) {
                // 打开应用
                Tracer.userAction("Popbtn_run", curPageName);

                DownloadInstallUtil.runApp(context, item.getPackageName());
            }
        }
    };

    /**
     * Handles the row body, which toggles the pop-up, and the uninstall button; any exception in
     * either branch, such as a tag that is not a String, is swallowed.
     */
    class MyItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.rlayout_top) {
                // 点击Item时切换popview的显示状态

                try {
                    String viewItemPakageName = (String) v
                            .getTag();
                    changePopViewFlag(viewItemPakageName);
                } catch (Exception e) {
                }
            } else if (v.getId() == R.id.app_btn) {
                // 点击卸载按钮时发起卸载
                try {
                    String packagename = (String) v.getTag();
                    // findApp looks the app up by package name, and a null result makes the tap do
                    // nothing.
                    Application app = findApp(packagename);
                    if(app!= null) {
                        Message msg = mHandler.obtainMessage(MSG_DO_UNINSTALL);
                        msg.obj = app;
                        // Stored before the message is sent so that doUninstallApp can later find
                        // and redraw this exact button.
                        mCurrAppBtn = (LeImageButton)v;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }

            }

        }
    };
}
