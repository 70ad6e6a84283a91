/*
 * Binds each row of a download-management list to its app's download status and turns taps into
 * delete, redownload, detail and popup actions. Every row's SingleViewHolder is registered,
 * through an AppObserver, on an AppObservable that DataModel keeps under the key
 * "packageName#versioncode". Status pushes reach updateAppStatus, which checks the key against the
 * row's tagged Application and then calls setStatusChange to choose the action button's text,
 * icon, click listener and progress view. createView must detach a recycled row's old observer
 * before registering the new one, so a reused row stops receiving the previous app's updates.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.listener.SingleListDownloadClickListener;
import com.lenovo.leos.appstore.activities.view.LeDownLoadView;
import com.lenovo.leos.appstore.activities.view.LeImageButton;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.observer.AppObservable;
import com.lenovo.leos.appstore.observer.AppObserver;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.LeAppStatusListener;
import com.lenovo.leos.appstore.observer.StatusManager;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;
import com.lenovo.leos.download.Downloads;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 下载管理界面
 */
public class LocalManage_DownloadManageAdapter extends LeMultiDownloadManageAdapter {
    /**
     * Page name passed to Tracer user actions and to the 3G confirmation dialog.
     */
    private static String curPageName = "DownloadManageAcitivity";
    /**
     * Referer set on the shared download click listener, on LeApp before button actions, and on
     * redownloaded DownloadInfo; the detail action appends "#" plus the row position to it.
     */
    protected static String referer = "magicplus://ptn/appmanager.do?page=download";

    /**
     * Divisor of 1048576 that turns byte counts into megabytes for the "xM/yM" progress text built
     * in setStatusChange.
     */
    private static float bytesPerMegabyte = (float) (1024 * 1024);

    /**
     * Per-row view cache, also the listener that status updates are delivered to. registedOb wraps
     * it in an AppObserver, and unregistOb clears that link when the row is recycled. The adapter
     * back-reference lets updateAppStatus hand the bean to setStatusChange; it is set only on
     * holders built in createView, so updateAppStatus checks it for null.
     */
    static class SingleViewHolder extends HeadHolder implements LeAppStatusListener {
        private ViewGroup popView;
        private ImageView mAppPopview3;
        private TextView mAutoUpdateView;
        private LeImageButton mPopBtnDelete;
        private LeImageButton mPopBtnDetail;
        private LeImageButton mPopBtnRedownload;
        private LocalManage_DownloadManageAdapter adapter;

        public ImageView getAppPopview3() {
            return mAppPopview3;
        }

        public TextView getAutoUpdateView() {
            return mAutoUpdateView;
        }

        public ViewGroup getPopView() {
            return popView;
        }

        public LeImageButton getPopbtnDelete() {
            return mPopBtnDelete;
        }

        public LeImageButton getPopbtnDetail() {
            return mPopBtnDetail;
        }

        public LeImageButton getPopbtnRedownload() {
            return mPopBtnRedownload;
        }

        public void setAdapter(LocalManage_DownloadManageAdapter adapter) {
            this.adapter = adapter;
        }

        public void setAppPopview3(ImageView appPopview3) {
            mAppPopview3 = appPopview3;
        }

        public void setAutoUpdateView(TextView autoupdateview) {
            mAutoUpdateView = autoupdateview;
        }

        public void setPopView(ViewGroup popView) {
            this.popView = popView;
        }

        public void setPopbtnDelete(LeImageButton popbtnDelete) {
            mPopBtnDelete = popbtnDelete;
        }

        public void setPopbtnDetail(LeImageButton popbtnDetail) {
            mPopBtnDetail = popbtnDetail;
        }

        public void setPopbtnRedownload(LeImageButton popbtnRedownload) {
            mPopBtnRedownload = popbtnRedownload;
        }

        /**
         * Applies a status push only when appKey equals the "packageName#versioncode" of the
         * Application tagged on the download view, so updates meant for another app are ignored.
         * After updating the button, it sets the label: shown with its current text when wifi
         * status is 3, filled with the saved size for a smart update that shrank the download,
         * otherwise hidden. postInvalidate runs for any non-null tag, matching or not.
         */
        @Override
        public void updateAppStatus(String appKey, AppStatusBean statusBean) {
            LeDownLoadView downloadView = getLeDownloadView();
            Context context = downloadView.getContext();
            Application tag = (Application) downloadView.getTag();
            if (null != tag) {
                StringBuilder sb = new StringBuilder();
                sb.append(tag.getPackageName()).append("#").append(tag.getVersioncode());
                if (TextUtils.equals(sb.toString(), appKey)) {
                    StatusManager.setStatus(statusBean, this.getAppBtn(), tag, 1);
                    TextView mAutoUpdateView = getAutoUpdateView();
                    if (null != mAutoUpdateView) {
                        if (3 == statusBean.getWifiStatus()) {
                            mAutoUpdateView.setVisibility(View.VISIBLE);
                        } else if (statusBean.getSmart() == 1
                                && statusBean.getOldTotalBytes() > statusBean.getTotalBytes()) {
                            DecimalFormat df = new DecimalFormat("###.##");
                            long saveBytes = statusBean.getOldTotalBytes() - statusBean.getTotalBytes();
                            // Shifting by 10 and then dividing by 1024f gives megabytes, for
                            // example 5242880 - 3145728 = 2097152 bytes, then 2048, then 2.0,
                            // shown as "2" by the "###.##" pattern.
                            saveBytes = saveBytes >> 10;
                            mAutoUpdateView.setText(context.getResources().getString(R.string.increment_updating,
                                    df.format(saveBytes / 1024f)));
                            mAutoUpdateView.setVisibility(View.VISIBLE);
                        } else {
                            mAutoUpdateView.setVisibility(View.INVISIBLE);
                        }
                    }
                    // setStatusChange runs after StatusManager.setStatus, so its button text, icon
                    // and listener are the ones that stay on the button.
                    if (null != adapter) {
                        adapter.setStatusChange(context, statusBean, downloadView);
                    }
                }
                downloadView.postInvalidate();
            }
        }
    }

    /**
     * These labels are read once, when the class initializes, so LeApp's context must already be
     * available by then, and the cached text does not follow later resource changes.
     */
    private static final String BUTTON_STRING_PAUSE = LeApp.getContext().getResources()
            .getString(R.string.app5_pause);
    private static final String BUTTON_STRING_INSTALL = LeApp.getContext().getResources()
            .getString(R.string.app5_install);
    private static final String BUTTON_STRING_DELETE = LeApp.getContext().getResources()
            .getString(R.string.app5_delete);
    private static final String BUTTON_STRING_CONTINUE = LeApp.getContext().getResources()
            .getString(R.string.app5_continue);
    private static final String BUTTON_STRING_PREPAREING = LeApp.getContext().getResources()
            .getString(R.string.app5_prepareing);
    private static final String BUTTON_STRING_INSTALLING = LeApp.getContext().getResources()
            .getString(R.string.app5_installing);

    /**
     * One listener shared by all rows. setStatusChange puts it back on the app button at each
     * update and replaces it only for the off, signature-error and failed branches.
     */
    private SingleListDownloadClickListener downloadClickListener = new SingleListDownloadClickListener(this);

    public LocalManage_DownloadManageAdapter(Context context, List<Application> list, int type) {
        super(context, list, type);
        // The referer is fixed for this listener when the adapter is built.
        downloadClickListener.setRefer(referer);
    }

    /**
     * Removes an app from the download list unless its status bean shows one of the two busy
     * states in the comment below, in which case it shows a toast and stops. If no bean exists,
     * getStatus throws inside the try and the exception is caught, so nothing is removed.
     */
    private static void deleteDownloadItem(View v, Application appInfo) {
        final Context context = v.getContext();
        final String packageName = appInfo.getPackageName();
        final String versioncode = appInfo.getVersioncode();
        String appKey = packageName + "#" + versioncode;
        try {
            AppStatusBean bean = DataModel.getAppStatusBean(appKey);
            // 安装中 / 准备中
            if ("\u5b89\u88c5\u4e2d".equals(bean.getStatus())
                    || "\u51c6\u5907\u4e2d".equals(bean.getStatus())) {
                Toast.makeText(context, R.string.application_is_busy, Toast.LENGTH_SHORT).show();
                return;
            }
            // The list entry is removed on the calling thread. The download record is deleted
            // later on the business handler. The status bean is dropped right away, usually before
            // that background deletion has run.
            LocalManageTools.removeFromDownloadManage(context, appInfo);
            LeApp.getBusiness3Handler().post(new Runnable() {
                @Override
                public void run() {
                    final DownloadInfo downloadInfo = DownloadInfo.getInstance(packageName, versioncode);
                    downloadInfo.setVersionCode(versioncode);
                    DownloadUtil.deleteDownload(context, downloadInfo);
                }
            });
            DataModel.removeAppStatusBean(appKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getReferer() {
        return referer;
    }

    /**
     * Restarts a download with the given wifi status and disables the tapped view for 1000 ms so a
     * quick second tap cannot queue the download twice.
     */
    static void reDownloadAction(final Context context, final View view, final DownloadInfo downloadInfo, int wifistatus) {
        view.setEnabled(false);
        downloadInfo.setWifistatus(wifistatus);
        DownloadHelpers.addDownloadForNew(context, downloadInfo, true);
        LocalManageTools.updateDownloadManageData(context);
        LeHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
        view.invalidate();
    }

    /**
     * Builds a fresh DownloadInfo from the row's Application and its status bean, then chooses a
     * wifi status before calling reDownloadAction. If there is no bean, or the app is in one of
     * the busy states, it only returns or shows a toast.
     */
    private static void reDownloadItem(final View view, Application appInfo) {
        final Context context = view.getContext();
        final String packageName = appInfo.getPackageName();
        final String versioncode = appInfo.getVersioncode();
        String appName = appInfo.getName();
        String appKey = packageName + "#" + versioncode;
        AppStatusBean bean = DataModel.getAppStatusBean(appKey);
        if (null == bean) {
            return;
        }
        // 安装中 / 准备中
        if ("\u5b89\u88c5\u4e2d".equals(bean.getStatus())
                || "\u51c6\u5907\u4e2d".equals(bean.getStatus())) {
            Toast.makeText(context, R.string.application_is_busy, Toast.LENGTH_SHORT).show();
            return;
        }
        final DownloadInfo downloadInfo = DownloadInfo.getInstance(packageName, versioncode);
        downloadInfo.setAppName(appName);
        downloadInfo.setVersionCode(versioncode);
        downloadInfo.setReferer(getReferer());
        // The previous full size becomes the total bytes, and isNeedShow3GDialog uses that total
        // to decide whether to ask for confirmation.
        downloadInfo.setTotalBytes(bean.getOldTotalBytes());
        downloadInfo.setDownloadUrl("http://norequest/");
        downloadInfo.setInstallPath("");
        // The status bean is removed before the network checks, so it is gone even when the user
        // later declines the 3G dialog and no download starts.
        DataModel.removeAppStatusBean(appInfo.getPackageName() + "#"
                + appInfo.getVersioncode());

        downloadInfo.setSmart(0);
        // With a network and a size that needs the dialog, a non-wifi connection asks first and,
        // if the user continues, uses the 3G waiting status. On wifi the status is 2. When no
        // dialog is needed it is 0. Without a network it is also 2.
        if (Tool.isNetworkAvailable(context)) {
            if (DownloadUtil.isNeedShow3GDialog(downloadInfo.getTotalBytes())) {
                if (!Tool.isWifi(context)) {
                    DownloadUtil.showDownOn3GDialog(context, downloadInfo, new DownloadUtil.OnDownOn3GCallback() {
                        @Override
                        public void onResult(boolean isContinue) {
                            if (isContinue) {
                                reDownloadAction(context, view, downloadInfo, Downloads.STATUS_WAITTING_TO_DOWNLOAD_3G);
                            }
                        }
                    }, curPageName);
                } else {
                    reDownloadAction(context, view, downloadInfo, 2);
                }
            } else {
                reDownloadAction(context, view, downloadInfo, 0);
            }
        } else {
            reDownloadAction(context, view, downloadInfo, 2);
        }
    }

    /**
     * Fills a supplied row view and returns null when convertView is null, so holders are only
     * built on views passed in. A recycled row keeps its holder and download view, but its
     * observer is detached first. The row is then bound again to the item at currentPosition.
     */
    @Override
    protected View createView(int currentPosition, View convertView) {
        Application o = (Application) getItem(currentPosition);
        if (o != null) {
            if (convertView == null) {
                return null;
            } else {
                Context context = convertView.getContext();
                final SingleViewHolder holder;
                if (convertView.getTag() != null) {
                    holder = (SingleViewHolder) convertView.getTag();
                    // Detaching here matters because registedOb adds a new observer below. Without
                    // this step, the old app's observable would keep pushing updates into this
                    // reused row.
                    unregistOb(holder.getLeDownloadView());
                } else {
                    holder = new SingleViewHolder();
                    holder.setAdapter(this);
                    holder.setRlayoutTop((RelativeLayout) convertView.findViewById(R.id.rlayout_top));
                    holder.setIcon(((ImageView) convertView.findViewById(R.id.app_icon)));
                    holder.setName(((TextView) convertView.findViewById(R.id.app_name)));
                    holder.setpBar(((ProgressBar) convertView.findViewById(R.id.pBar)));
                    holder.setBtnDownloadSuccess(((ImageView) convertView.findViewById(R.id.btn_download_success)));
                    holder.setDownloadState((TextView) convertView.findViewById(R.id.download_state));
                    holder.setAppPercent((TextView) convertView.findViewById(R.id.app_percent));
                    holder.setAppBtn(((LeImageButton) convertView.findViewById(R.id.app_btn)));
                    holder.setAutoUpdateView(((TextView) convertView.findViewById(R.id.auto_update_label)));

                    holder.setAppPopview3(((ImageView) convertView.findViewById(R.id.app_popview3)));

                    holder.setPopView((ViewGroup) convertView.findViewById(R.id.popView));
                    holder.setPopbtnDelete((LeImageButton) convertView.findViewById(R.id.popbtn_delete));
                    holder.setPopbtnDetail((LeImageButton) convertView.findViewById(R.id.popbtn_detail));
                    holder.setPopbtnRedownload((LeImageButton) convertView.findViewById(R.id.popbtn_redownload));
                    LeDownLoadView downLoadView = new LeDownLoadView(context,
                    holder.getAppBtn(), holder.getpBar(), holder.getBtnDownloadSuccess(), holder.getDownloadState(),
                            holder.getAppPercent(), holder.getAutoUpdateView());
                    holder.setLeDownloadView(downLoadView);
                    convertView.setTag(holder);
                    // setStatusChange puts this listener back on every status and replaces it
                    // for off, signature-error and failed items.
                    holder.getAppBtn().setOnClickListener(downloadClickListener);
                    holder.getPopView().setOnClickListener(null);
                }

                // A new listener is made on each bind because it captures currentPosition, and a
                // recycled row usually shows a different position than before.
                OnItemClickListener listener = new OnItemClickListener(currentPosition);
                holder.getRlayoutTop().setOnClickListener(listener);
                holder.getPopbtnDetail().setOnClickListener(listener);
                holder.getPopbtnDelete().setOnClickListener(listener);
                holder.getPopbtnRedownload().setOnClickListener(listener);

                if (!TextUtils.isEmpty(o.getName())) {
                    holder.getName().setText(Html.fromHtml(o.getName()));
                }

                StringBuilder sb = new StringBuilder();
                sb.append(o.getPackageName()).append("#").append(o.getVersioncode());
                String key = sb.toString();
                // The popup row and its arrow are shown only when the flag map holds true for this
                // key. A missing key is treated like false.
                if (getPopViewFlagMap().containsKey(key)) {
                    if (getPopViewFlagMap().get(key)) {
                        holder.getAppPopview3().setVisibility(View.VISIBLE);
                        holder.getPopView().setVisibility(View.VISIBLE);
                    } else {
                        holder.getAppPopview3().setVisibility(View.GONE);
                        holder.getPopView().setVisibility(View.GONE);
                    }
                } else {
                    holder.getAppPopview3().setVisibility(View.GONE);
                    holder.getPopView().setVisibility(View.GONE);
                }

                // The URL is stored as the icon's tag before any drawable is set. When image
                // loading is off or no cached drawable is found, the default icon is applied.
                String url = o.getIconAddr();
                holder.getIcon().setTag(url);
                Drawable d = null;
                if (LeApp.isLoadImage()) {
                    d = ImageUtil.getDrawable(url);
                }

                if (d == null) {
                    // 默认图片
                    ImageUtil.setAppIconDrawable(holder.getIcon(), url);
                    ImageUtil.setDefaultAppIcon(holder.getIcon());
                } else {
                    holder.getIcon().setImageDrawable(d);
                }

                // Before display, the cached status bean is refreshed. An entry in the best-update
                // map that has a size marks the bean as smart and uses that size as the old total.
                // Otherwise the bean copies progress and sizes from the DownloadInfo, and the
                // result is written back to DataModel.
                AppStatusBean appStatusBean = DataModel.getAppStatusBean(key);
                if (null != appStatusBean) {
                    Application updateInfo = AbstractLocalManager.getCanBestUpdateApp().get(o.getPackageName());
                    if ((null != updateInfo) && (null != updateInfo.getSize())) {
                        appStatusBean.setOldTotalBytes(Long.valueOf(updateInfo.getSize()));
                        appStatusBean.setSmart(1);
                    } else {
                        DownloadInfo info = DownloadInfo.getInstance(o.getPackageName(), o.getVersioncode());
                        // A missing cached DownloadInfo, or one without an app size, is looked up
                        // again through DownloadHelpers. If that also yields null, the bean is
                        // stored unchanged.
                        if (info == null || TextUtils.isEmpty(info.getAppSize())) {
                            info = DownloadHelpers.getDownloadInfo(context, o.getPackageName(), o.getVersioncode());
                        }
                        if (info != null) {
                            appStatusBean.setSmart(info.getSmart());
                            appStatusBean.setOldTotalBytes(ToolKit.convertLong(info.getAppSize()));
                            appStatusBean.setCurrentBytes(info.getCurrentBytes());
                            appStatusBean.setTotalBytes(info.getTotalBytes());
                            appStatusBean.setProgress(info.getProgress());
                        }
                    }
                    DataModel.put(key, appStatusBean);
                }
                // The label is chosen in this order: no bean hides it. Auto-update shows the
                // auto-updating text until the download is complete. A smart update that shrank
                // the download shows the saved megabytes. Anything else hides it.
                if (null == appStatusBean) {
                    holder.getAutoUpdateView().setVisibility(View.INVISIBLE);
                } else if (DownloadHelpers.WIFI_STATUS_AUTO_UPDATE == appStatusBean.getWifiStatus()) {
                    if (appStatusBean.getIntStatus() != DownloadInfo.DOWNLOAD_COMPLETE) {
                        holder.getAutoUpdateView().setText(R.string.auto_updating);
                        holder.getAutoUpdateView().setVisibility(View.VISIBLE);
                    } else {
                        holder.getAutoUpdateView().setText("");
                        holder.getAutoUpdateView().setVisibility(View.INVISIBLE);
                    }
                } else if (appStatusBean.getSmart() == 1
                        && appStatusBean.getOldTotalBytes() > appStatusBean.getTotalBytes()) {
                    DecimalFormat df = new DecimalFormat("###.##");
                    long saveBytes = appStatusBean.getOldTotalBytes() - appStatusBean.getTotalBytes();
                    // For example, an old size of 4194304 and a new total of 2621440 save 1572864
                    // bytes, which becomes 1536 and then 1.5 in the formatted text.
                    saveBytes = saveBytes >> 10;
                    String string = context.getResources().getString(R.string.increment_updating, df.format(saveBytes / 1024f));
                    holder.getAutoUpdateView().setText(string);
                    holder.getAutoUpdateView().setVisibility(View.VISIBLE);
                } else {
                    holder.getAutoUpdateView().setVisibility(View.INVISIBLE);
                }
                // The observer is registered before the direct updateAppStatus call, and that call
                // applies the current bean at once instead of waiting for the next push.
                registedOb(holder.getLeDownloadView(), o, holder);
                if (null != appStatusBean) {
                    LogHelper.i("DownloadManageAdapter", "initView:" + o.getPackageName() + "," + appStatusBean.getStatus());
                    holder.updateAppStatus(key, appStatusBean);
                }
            }
        }
        return convertView;
    }

    /**
     * Attaches a row to its app's observable. It skips apps with an empty package name and creates
     * the observable in DataModel on first use. Each call adds a new observer, so callers must
     * pair it with unregistOb when the row is rebound.
     */
    public void registedOb(LeDownLoadView downLoadView, Application o, SingleViewHolder holder) {
        if (o != null) {
            if (TextUtils.isEmpty(o.getPackageName())) {
                return;
            }
            // These tags are what updateAppStatus, unregistOb and the button click listeners read
            // the Application back from.
            downLoadView.setTag(o);
            downLoadView.getAppBtn().setTag(o);
            String key = o.getPackageName() + "#" + o.getVersioncode();
            AppObservable ob = DataModel.getAppObservable(key);
            if (ob == null) {
                ob = new AppObservable(key);
                DataModel.putAppObservable(key, ob);
            }
            AppObserver observer = new AppObserver();
            observer.setView(holder);
            ob.addObserver(observer);
            // The observer is kept on the view under R.id.tag so unregistOb can find and remove
            // exactly this instance.
            downLoadView.setTag(R.id.tag, observer);
        }
    }

    /**
     * Click handler that setStatusChange puts on the app button for delete or redownload. The
     * Application comes from the button's tag, which registedOb sets.
     */
    class OnButtonClickListener implements View.OnClickListener {
        int actionId = 0;

        public OnButtonClickListener(int aid) {
            actionId = aid;
        }

        @Override
        public void onClick(View v) {
            LeApp.setReferer(referer);
            Application appInfo = (Application) v.getTag();
            if (actionId == R.id.popbtn_delete) {
                Tracer.userAction("Btn_delete", curPageName);
                deleteDownloadItem(v, appInfo);
            } else if (actionId == R.id.popbtn_redownload) {
                Tracer.userAction("Btn_redownload", curPageName);
                reDownloadItem(v, appInfo);
            }
        }
    }

    /**
     * Handles the row body and the three popup buttons for the position captured at bind time. The
     * three popup actions remove the row's popup flag so the popup is hidden on the next bind.
     */
    class OnItemClickListener implements View.OnClickListener {
        int mPosition = 0;

        public OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The position is recorded before any action, even when getItem returns null.
            setLastClickPosition(mPosition);
            Application appInfo = (Application) getItem(mPosition);
            if (appInfo != null) {
                String packageName = appInfo.getPackageName();
                String versionCode = appInfo.getVersioncode();
                StringBuilder sb = new StringBuilder();
                sb.append(packageName).append("#").append(versionCode);
                String appKey = sb.toString();

                if (v.getId() == R.id.popbtn_delete) {
                    Tracer.userAction("Popbtn_delete", curPageName);
                    deleteDownloadItem(v, appInfo);
                    if (null != getPopViewFlagMap()) {
                        getPopViewFlagMap().remove(appKey);
                    }
                } else if (v.getId() == R.id.popbtn_detail) {
                    Tracer.userAction("Popbtn_detail", curPageName);
                    LeApp.setReferer(referer + "#" + mPosition);
                    LocalManageTools.showAppDetail(appInfo, v.getContext());
                    if (null != getPopViewFlagMap()) {
                        getPopViewFlagMap().remove(appKey);
                    }
                } else if (v.getId() == R.id.popbtn_redownload) {
                    Tracer.userAction("Popbtn_redownload", curPageName);
                    reDownloadItem(v, appInfo);
                    if (null != getPopViewFlagMap()) {
                        getPopViewFlagMap().remove(appKey);
                    }
                } else if (v.getId() == R.id.rlayout_top) {
                    try {
                        boolean bnormal = false;
                        // The popup toggles only for apps that are neither off nor in signature
                        // error. Any exception thrown by these checks is swallowed, and the popup
                        // stays as it was.
                        if (!isAppOff(packageName, versionCode)
                                && !isAppSignatureError(packageName, versionCode))
                            bnormal = true;
                        if (bnormal) {
                            changePopViewFlag(appKey);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Maps the status string to the action button's text, icon and click listener and to one of
     * the progress views. The listener is reset to the shared download listener first, so each
     * branch starts from that default and replaces it only where delete or redownload applies. The
     * percent comes from getCurrentPoint and is not derived from the byte counts.
     */
    public void setStatusChange(Context context, AppStatusBean appStatusBean, LeDownLoadView downLoadView) {
        if (appStatusBean.getOldTotalBytes() == 1) {
        }

        int patchPoint = appStatusBean.getPatchPoint();
        int percent = appStatusBean.getCurrentPoint();
        long currentBytes = appStatusBean.getCurrentBytes();
        long totalBytes = appStatusBean.getTotalBytes();

        // For example, 3670016 of 10485760 bytes gives quotients 3.5 and 10.0, each passed to
        // round with one digit and half-up rounding, followed by "(percent%)".
        String fileBytesCountStr = String.valueOf(round(currentBytes / bytesPerMegabyte, 1, BigDecimal.ROUND_HALF_UP)) + "M" + "/"
                + String.valueOf(round(totalBytes / bytesPerMegabyte, 1, BigDecimal.ROUND_HALF_UP)) + "M"
                + "(" + percent + "%)";

        String status = appStatusBean.getStatus();
        downLoadView.getAppBtn().setOnClickListener(downloadClickListener);
        // Paused state: at 100 percent the button switches to install and the finished view. At 0
        // it uses the wait view, and otherwise the loading view.
        if (status.equals("\u6682\u505c")) {// 暂停
            downLoadView.getTvPercent().setVisibility(View.VISIBLE);
            downLoadView.getAppBtn().setText(BUTTON_STRING_PAUSE);
            downLoadView.getAppBtn().setImageDrawable(R.drawable.list_pause);

            if (100 == percent) {
                downLoadView.getAppBtn().setText(BUTTON_STRING_INSTALL);
                downLoadView.getAppBtn().setImageDrawable(R.drawable.list_install);
                setFinishView(downLoadView);
            } else if (percent == 0) {
                setWaitView(patchPoint, percent, fileBytesCountStr, downLoadView);
                downLoadView.getAppBtn().setImageDrawable(R.drawable.list_pause);
            } else {
                setLoadingView(patchPoint, percent, fileBytesCountStr, downLoadView);
            }
        } else if (status.equals("\u7b49\u5f85")) {// 等待
            // A waiting item whose signature check fails gets a delete button and the
            // signature-error view instead of the pause button.
            Application tag = (Application) downLoadView.getTag();
            if (tag != null && isAppSignatureError(tag.getPackageName(), tag.getVersioncode())) {
                downLoadView.getTvPercent().setVisibility(View.VISIBLE);
                downLoadView.getAppBtn().setText(BUTTON_STRING_DELETE);
                downLoadView.getAppBtn().setImageDrawable(R.drawable.list_delete);
                downLoadView.getAppBtn().setOnClickListener(new OnButtonClickListener(R.id.popbtn_delete));

                setSignatureErrorView(patchPoint, percent, fileBytesCountStr, downLoadView);
            } else {
                downLoadView.getTvPercent().setVisibility(View.VISIBLE);
                downLoadView.getAppBtn().setText(BUTTON_STRING_PAUSE);
                downLoadView.getAppBtn().setImageDrawable(R.drawable.list_pause);
                setWaitView(patchPoint, percent, fileBytesCountStr, downLoadView);
            }
        } else if (status.equals("\u5b89\u88c5")) {// 安装
            // The install branch passes 100 as the percent whatever the bean holds, and hides the
            // percent text.
            setWaitView(patchPoint, 100, fileBytesCountStr, downLoadView);
            downLoadView.getTvPercent().setVisibility(View.INVISIBLE);
            downLoadView.getAppBtn().setText(BUTTON_STRING_INSTALL);
            downLoadView.getAppBtn().setImageDrawable(R.drawable.list_install);
            setFinishView(downLoadView);
        } else if (status.equals("\u7ee7\u7eed")) {// 继续
            // The off check comes before the signature check, so an item that is both off and in
            // signature error shows the off view. Both cases get a delete button.
            Application tag = (Application) downLoadView.getTag();
            if (tag != null && isAppOff(tag.getPackageName(), tag.getVersioncode())) {
                downLoadView.getTvPercent().setVisibility(View.VISIBLE);
                downLoadView.getAppBtn().setText(BUTTON_STRING_DELETE);
                downLoadView.getAppBtn().setImageDrawable(R.drawable.list_delete);
                downLoadView.getAppBtn().setOnClickListener(new OnButtonClickListener(R.id.popbtn_delete));

                setOffView(patchPoint, percent, fileBytesCountStr, downLoadView);
            } else if (tag != null && isAppSignatureError(tag.getPackageName(), tag.getVersioncode())) {
                downLoadView.getTvPercent().setVisibility(View.VISIBLE);
                downLoadView.getAppBtn().setText(BUTTON_STRING_DELETE);
                downLoadView.getAppBtn().setImageDrawable(R.drawable.list_delete);
                downLoadView.getAppBtn().setOnClickListener(new OnButtonClickListener(R.id.popbtn_delete));

                setSignatureErrorView(patchPoint, percent, fileBytesCountStr, downLoadView);
            } else {
                downLoadView.getTvPercent().setVisibility(View.VISIBLE);
                downLoadView.getAppBtn().setText(BUTTON_STRING_CONTINUE);
                downLoadView.getAppBtn().setImageDrawable(R.drawable.list_continue);
                downLoadView.getAppBtn().setOnClickListener(downloadClickListener);
                setPauseView(patchPoint, percent, fileBytesCountStr, downLoadView);
            }
        } else if (status.equals("\u5b89\u88c5\u4e2d")) {// 安装中
            downLoadView.getTvPercent().setVisibility(View.INVISIBLE);
            downLoadView.getAppBtn().setText(BUTTON_STRING_INSTALLING);
            downLoadView.getAppBtn().setImageDrawable(R.drawable.list_install);

            setInstallView(downLoadView);
        } else if (status.equals("\u51c6\u5907\u4e2d")) {// 准备中
            downLoadView.getTvPercent().setVisibility(View.INVISIBLE);
            downLoadView.getAppBtn().setText(BUTTON_STRING_PREPAREING);
            downLoadView.getAppBtn().setImageDrawable(R.drawable.list_install);
            setPreparinglView(downLoadView);
        } else if (status.equals("\u4e0b\u8f7d") && appStatusBean.getIntStatus() != 0) {// 下载
            // This branch requires a non-zero int status. Items that are not off get a redownload
            // button, the pause view and the download error text in place of the state.
            Application tag = (Application) downLoadView.getTag();
            if (tag != null && isAppOff(tag.getPackageName(), tag.getVersioncode())) {
                downLoadView.getTvPercent().setVisibility(View.VISIBLE);
                downLoadView.getAppBtn().setText(BUTTON_STRING_DELETE);
                downLoadView.getAppBtn().setImageDrawable(R.drawable.list_delete);
                downLoadView.getAppBtn().setOnClickListener(new OnButtonClickListener(R.id.popbtn_delete));

                setOffView(patchPoint, percent, fileBytesCountStr, downLoadView);
            } else {
                downLoadView.getTvPercent().setVisibility(View.VISIBLE);
                String reDownload = context.getString(R.string.localmanage_downloadmanage_item_popbtn_redownload);
                downLoadView.getAppBtn().setText(reDownload);
                downLoadView.getAppBtn().setImageDrawable(R.drawable.list_continue);
                downLoadView.getAppBtn().setOnClickListener(new OnButtonClickListener(R.id.popbtn_redownload));

                setPauseView(patchPoint, percent, fileBytesCountStr, downLoadView);
                downLoadView.getTvState().setText(context.getString(R.string.download_erro));
            }
        } else if (status.equals("\u6253\u5f00")) {// 打开

        } else {
            // In the fallback branch, the percent text is hidden. At 0 percent, the wait view
            // appears only when the total is above 61440 bytes (60 KiB); smaller totals keep
            // whatever view was there.
            downLoadView.getTvPercent().setVisibility(View.INVISIBLE);
            downLoadView.getAppBtn().setText(BUTTON_STRING_PAUSE);
            downLoadView.getAppBtn().setImageDrawable(R.drawable.list_pause);

            if (100 == percent) {
                downLoadView.getAppBtn().setText(BUTTON_STRING_INSTALL);
                downLoadView.getAppBtn().setImageDrawable(R.drawable.list_install);
                setFinishView(downLoadView);
            } else if (percent == 0) {
                downLoadView.getAppBtn().setImageDrawable(R.drawable.list_pause);
                if (totalBytes > 61440L) {
                    setWaitView(patchPoint, percent, fileBytesCountStr, downLoadView);
                }
            } else {
                setLoadingView(patchPoint, percent, fileBytesCountStr, downLoadView);
            }
        }

    }

    /**
     * Detaches the observer that registedOb stored on this view. It acts only when both the
     * Application tag and the observer tag are present. Any exception, such as one thrown when the
     * observable is missing from DataModel, is swallowed.
     */
    public void unregistOb(LeDownLoadView downLoadView) {
        try {
            if (downLoadView.getTag() != null) {
                if(downLoadView.getTag(R.id.tag)!=null){
                    Application o = (Application) downLoadView.getTag();
                    String key = o.getPackageName() + "#" + o.getVersioncode();
                    AppObservable ob = DataModel.getAppObservable(key);
                    AppObserver observer = (AppObserver) downLoadView.getTag(R.id.tag);
                    // The observer's view link is cleared before it is removed from the
                    // observable.
                    observer.setView(null);
                    ob.deleteObserver(observer);
                }
            }
        } catch (Exception e) {
        }
    }
}
