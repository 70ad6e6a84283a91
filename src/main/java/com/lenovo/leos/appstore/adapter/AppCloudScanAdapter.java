/*
 * Shows cloud-scan results as a list mixing group title rows and rows for flagged apps, each with
 * an action button driven by the app's first suggested function. Tapping a row stores its button
 * in mAppAdvice and posts MSG_DO_UNINSTALL to a main-thread handler, which reads the result back
 * from that button's tag. The handler then either downloads the suggested replacement, uninstalls
 * at once, or asks first through a confirm dialog. uninstallApp reads and then clears mAppAdvice,
 * so the handler and the dialog rely on a tap having set it first. Replacement downloads go
 * through downloadRightApplication, which installs, resumes or queues depending on the download
 * list.
 */
package com.lenovo.leos.appstore.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.LeDownLoadButton;
import com.lenovo.leos.appstore.activities.view.LeImageButton;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerResult;
import com.lenovo.leos.appstore.datacenter.db.entity.CloudDangerResultFunction;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.InstallHelper;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.utils.Util;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppCloudScanAdapter extends BaseAdapter {
    /**
     * Caches the four child views of an app row; it is set as the row's tag so a recycled row
     * skips the findViewById lookups.
     */
    class ViewHolder {
        private TextView appName;
        private LeDownLoadButton appAction;
        private TextView appType;
        private ImageView appIcon;
    }

    /**
     * Action button of the last tapped row, whose tag holds that row's CloudDangerResult; set in
     * onClick, read by the handler and uninstallApp, and cleared by uninstallApp.
     */
    LeImageButton mAppAdvice;
    /**
     * Advice name that marks a row as being uninstalled: its button is disabled and the row gets
     * no click listener.
     */
    private static final String ACTION_UNINSTALLING_NAME = "卸载中";
    /**
     * UninstallCallback sends what=1 by number to ask for a redraw, so this value must stay 1.
     */
    private static final int REFRESH_DATA = 1;
    private static final int DLG_UNINSTALL_ALTER = 2;
    private static final int MSG_DO_UNINSTALL = 3;
    /**
     * Compared with a function's advice, ignoring case, to pick the replace path.
     */
    private static final String ACTION_REPLACE = "replace";
    static String KEY_PACKAGE_NAME = "packageName";
    static String KEY_APP_NAME = "appName";

    String TAG = "CloudScanActivity";
    private LayoutInflater mInflater;
    private List<Item> mItems;
    Context mContext;
    private String curPageName = TAG;
    private Dialog dialog;

    /**
     * Bound to the main looper, so list redraws and dialogs run on the UI thread whichever thread
     * sends the message.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    notifyDataSetChanged();
                    break;
                case MSG_DO_UNINSTALL: {
                    CloudDangerResult danger = (CloudDangerResult) msg.obj;
                    String packageName = danger.getPackageName();
                    // Goes on only when DataModel reports status 0 for the flagged package; any
                    // other status drops the message.
                    if (DataModel.getInstalledAppStatus(packageName) != 0) {
                        return;
                    }
                    // On the tap path msg.obj is this same tag object, since onClick posts the
                    // button's tag.
                    CloudDangerResultFunction function = ((CloudDangerResult) mAppAdvice.getTag())
                            .getFunction().get(0);
                    // When the flagged package is itself the suggested replacement it is never
                    // uninstalled; only replace advice starts a download.
                    if (TextUtils.equals(packageName, function.getReplacePackageName())) {
                        if (ACTION_REPLACE.equalsIgnoreCase(function.getAdvice())) {
                            //下载
                            downloadRightApplication(function);
                        }
                        return;
                    }
                    // On the first run on a non-root device, auto uninstall is turned off, the
                    // mode is marked checked, and the app is uninstalled at once; later runs ask
                    // through the dialog only while auto uninstall is enabled.
                    if (!InstallHelper.isUninstallModeChecked() && !Util.isRootSystem()) {
                        InstallHelper.setAutoUninstallEnable(false);
                        InstallHelper.setUninstallModeChecked(true);
                        uninstallApp(packageName);
                    } else if (InstallHelper.isAutoUninstallEnable()) {
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_PACKAGE_NAME, packageName);
                        bundle.putString(KEY_APP_NAME, danger.getAppName());
                        showDialogInner(DLG_UNINSTALL_ALTER, bundle);
                    } else {
                        uninstallApp(packageName);
                    }
                }
                    break;
            }
        }
    };

    public AppCloudScanAdapter(Context context, List<Item> items) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mItems = items;
    }

    /**
     * Looks for the replacement (same package and version code) in the download manage list; a
     * version code that isn't numeric makes parseInt throw NumberFormatException out of this
     * method.
     */
    final void downloadRightApplication(CloudDangerResultFunction function) {
        List<Application> appTips = AbstractLocalManager.getDownloadManageList();
        Application appTip = null;
        int n = appTips == null ? 0 : appTips.size();
        for (int i = 0; i < n; i++) {
            Application app = appTips.get(i);
            if (function.getReplacePackageName().equals(app.getPackageName()) &&
                    function.getReplaceVersionCode() == Integer.parseInt(app.getVersioncode()) && appTip == null) {
                appTip = app;
            }
        }
        if (appTip != null) {
            AppStatusBean appStatusBean = DataModel.getAppStatusBean(appTip.getPackageName(), appTip.getVersioncode());
            // With no status bean the status is taken as 0.
            int status = appStatusBean != null ? appStatusBean.getIntStatus() : 0;
            DownloadInfo info = DownloadInfo.getInstance(appTip.getPackageName(), appTip.getVersioncode());
            // A finished download is installed from its saved path; a paused or hand-paused one is
            // resumed; any other state only shows a toast, naming the app when a name is known.
            if (status == DownloadInfo.DOWNLOAD_COMPLETE) {
                InstallHelper.install(mContext, info.getInstallPath(), info.getPackageName(), info.getVersionCode(), false);
            } else if (status == DownloadInfo.DOWNLOAD_PAUSE || (info.getDownloadControl() == 1 && info.getHandpause() == 1)) {
                Tracer.userAction("CONTINUE", curPageName);
                DownloadHelpers.resumeDownload(mContext, info);
            } else {
                String appName = function.getReplaceAppName();
                if (TextUtils.isEmpty(appName)) {
                    Toast.makeText(mContext, mContext.getString(R.string.cloud_scan_right_app_downloading),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.cloud_scan_downloading, appName),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Not in the list yet: a new DownloadInfo is filled from the function's name and icon
            // and added as a download.
            DownloadInfo info = DownloadInfo.getInstance(function.getReplacePackageName(), function.getReplaceVersionCode());
            info.setAppName(function.getReplaceAppName());
            info.setDownloadUrl("http://norequest/");
            info.setIconAddr(function.getReplaceIconAddr());
            info.setWifistatus(DownloadHelpers.WIFI_STATUS_DEFAULT);
            DownloadHelpers.addDownload(mContext, info, true);
        }
    }

    /**
     * Closes any open dialog first, so the dialog field never loses track of one still showing.
     */
    final void showDialogInner(int id, Bundle args) {
        dismissDialog();
        showDialog(id, args);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Item; callers must read mItems for the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum id is the view type: Group gives 0, Normal gives 1.
        return mItems == null ? 0 : mItems.get(position).type.value();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Group rows reuse convertView as it is, with no holder.
        if (ItemType.Group == mItems.get(position).type) {
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.app_cloud_scan_group_item, null);
            }
            TextView title = (TextView) view.findViewById(R.id.topic_title);
            title.setVisibility(View.VISIBLE);
            title.setText((String) mItems.get(position).data);
            title.setTextColor(mContext.getResources().getColor(R.color.cloud_scan_text_color));
        } else if (ItemType.Normal == mItems.get(position).type) {
            ViewHolder holder = null;
            // A recycled group row has no tag, so it is replaced by a newly inflated app row
            // rather than reused.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.app_cloud_scan_list_item, null);
                holder.appName = (TextView) convertView.findViewById(R.id.app_name);
                holder.appAction = (LeDownLoadButton) convertView.findViewById(R.id.app_action);
                holder.appType = (TextView) convertView.findViewById(R.id.app_description);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            view = convertView;
            CloudDangerResult appBean = (CloudDangerResult) mItems.get(position).data;
            if (appBean != null) {
                ImageUtil.setAppLocIconDrawable(mContext, holder.appIcon, appBean.getPackageName());
                holder.appName.setText(appBean.getAppName());
                holder.appType.setText(appBean.getDescription());
                List<CloudDangerResultFunction> functions = appBean.getFunction();
                // Clears any listener left by an earlier position on a recycled row; a new one is
                // set only when a first function exists and is not in the uninstalling state.
                view.setOnClickListener(null);
                if (functions != null && !functions.isEmpty()) {
                    CloudDangerResultFunction function = functions.get(0);
                    if (function != null) {
                        // Button look: uninstalling gives a disabled button, replace advice the
                        // replace look, and any other advice the uninstall look.
                        if (ACTION_UNINSTALLING_NAME.equalsIgnoreCase(function.getAdviceName())) {
                            holder.appAction.setButtonView2Uninstaling();
                            holder.appAction.setEnabled(false);
                        } else if (ACTION_REPLACE.equalsIgnoreCase(function.getAdvice())) {
                            holder.appAction.setButtonView2Replace();
                            holder.appAction.setEnabled(true);
                        } else {
                            holder.appAction.setButtonView2Uninstal();
                            holder.appAction.setEnabled(true);
                        }
                        holder.appAction.setText(function.getAdviceName());
                        if (!ACTION_UNINSTALLING_NAME.equalsIgnoreCase(function.getAdviceName())) {
                            view.setOnClickListener(new MyOnClickListener(position));
                        }
                    }
                }
                // The holder is set as the row tag only when the row has a result, so a row with
                // null data is re-inflated next time.
                holder.appAction.invalidate();
                // onClick and the handler read the row's result back from this tag.
                holder.appAction.setTag(appBean);
                view.setTag(holder);
            }
        }
        return view;
    }

    /**
     * The stored position is not used; onClick takes its data from the tapped row's button tag.
     */
    class MyOnClickListener implements View.OnClickListener {
        int position = 0;

        MyOnClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Saves the button so the handler and uninstallApp can reach this row's result after
            // the message is posted.
            mAppAdvice = ((LeImageButton) v.findViewById(R.id.app_action));
            CloudDangerResult danger = (CloudDangerResult) mAppAdvice.getTag();
            CloudDangerResultFunction function = danger.getFunction().get(0);
            // Uninstall and replace advice post the same message, and the handler picks the path;
            // other advice values do nothing.
            if ("uninstall".equalsIgnoreCase(function.getAdvice())) {
                Tracer.userAction("uninstallDangerApp", curPageName);
                Message.obtain(mHandler, MSG_DO_UNINSTALL, danger).sendToTarget();
            } else if (ACTION_REPLACE.equalsIgnoreCase(function.getAdvice())) {
                Tracer.userAction("downloadRightApplication", curPageName);
                Message.obtain(mHandler, MSG_DO_UNINSTALL, danger).sendToTarget();
            }
        }
    }

    /**
     * Counts the distinct item types in the current list, with a floor of 1; for example two group
     * rows and five app rows give 2, and a null or empty list gives 1.
     */
    @Override
    public int getViewTypeCount() {
        if (mItems != null) {
            Set<ItemType> set = new HashSet<ItemType>();
            for (Item item : mItems) {
                if (!set.contains(item.type)) {
                    set.add(item.type);
                }
            }
            return set.size() == 0 ? 1 : set.size();
        } else {
            return 1;
        }
    }

    /**
     * Removes from the shared list without notifying, so the caller must refresh the list itself.
     */
    public void removeItem(Item item) {
        mItems.remove(item);
    }

    public enum ItemType {
        Group(0), Normal(1);
        private int id;

        private ItemType(int id1) {
            id = id1;
        }

        public int value() {
            return id;
        }
    }

    /**
     * For Group rows data is the title String; for Normal rows it is a CloudDangerResult, as
     * getView casts it.
     */
    public static class Item {
        public final ItemType type;
        public final Object data;

        public Item(ItemType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }


    /**
     * Only DLG_UNINSTALL_ALTER is handled; any other id shows nothing.
     */
    public void showDialog(int id) {
        showDialog(id, null);
    }

    public void showDialog(int id, Bundle bundle) {
        switch (id) {
            case DLG_UNINSTALL_ALTER: {
                // Package and app names come from the bundle built by the handler under
                // KEY_PACKAGE_NAME and KEY_APP_NAME.
                final String packageName = bundle.getString(KEY_PACKAGE_NAME);
                final String appName = bundle.getString(KEY_APP_NAME);
                // Non-cancelable: the user must press OK, which uninstalls, or Cancel, which only
                // logs the action.
                dialog = new AlertDialog.Builder(mContext)
                        .setTitle(appName)
                        .setMessage(R.string.uninstall_alter_dlg_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                uninstallApp(packageName);
                            }
                        })
                        .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                //统计用户操作
                                Tracer.userAction("CONTINUE", curPageName);
                            }
                        })
                        .create();
                dialog.show();
                break;
            }
        }
    }

    /**
     * Starts the uninstall, then, if a tapped row is pending with replace advice, starts the
     * replacement download straight away without waiting for the uninstall result.
     */
    public void uninstallApp(final String pkg) {
        InstallHelper.uninstall(mContext, pkg);
        if (mAppAdvice != null) {
            CloudDangerResult uninstall = (CloudDangerResult) mAppAdvice.getTag();
            CloudDangerResultFunction newFunction = uninstall.getFunction().get(0);
            if (ACTION_REPLACE.equalsIgnoreCase(newFunction.getAdvice())) {
                //下载
                downloadRightApplication(newFunction);
            }
            // Clearing the button means a later uninstallApp call does not repeat this row's
            // download.
            mAppAdvice = null;
        }
    }
}
