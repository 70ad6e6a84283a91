/*
 * Click listener for the download button of a list row. onClick reads the Application from the
 * view tag, finds its position through ApplicationListManager, builds the referer and a
 * DownloadInfo, and stores the updated AppStatusBean in DataModel, with patch data when a smart
 * update exists. It then hands everything to SingleListDownloadClickListener$2 on a new thread.
 * That runnable calls back into doDownloadAction and showDownOn3GDialog, and the dialog answer is
 * handled by SingleListDownloadClickListener$3.
 */
package com.lenovo.leos.appstore.activities.listener;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.leos.ams.RequestListener;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.LeDownloadHandler;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.download.DownloadInfo;

public class SingleListDownloadClickListener implements View.OnClickListener {
    private ApplicationListManager adapter = null;
    private String referer = "";
    private ISearchDownloadTracer downloadTracer = null;
    /**
     * Passed to the pay-download flow started from SingleListDownloadClickListener$2; it only logs
     * the result code.
     */
    RequestListener onPayAppListener = new RequestListener() {
        @Override
        public void onResult(int resultCode, Object result) {
            LogHelper.i("SingleListDownloadClickListener", "PayApp is " + resultCode);
        }
    };

    /**
     * Optional hook notified of each click on a tagged view before the download is handled.
     */
    public interface ISearchDownloadTracer {
        public void onClick(Application app);
    }

    public SingleListDownloadClickListener(ApplicationListManager adapter) {
        this.adapter = adapter;
    }

    public SingleListDownloadClickListener(ApplicationListManager adapter, ISearchDownloadTracer downloadTracer) {
        this.downloadTracer = downloadTracer;
        this.adapter = adapter;
    }

    /**
     * The network value is stored as the info's wifistatus: 0 when no mobile-data prompt is
     * needed, 2 otherwise. The message bundle has the same spKey and info shape the worker thread
     * builds.
     */
    final void doDownloadAction(DownloadInfo info, String spKey, LeDownloadHandler handler, int network) {
        info.setWifistatus(network);
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putString("spKey", spKey);
        data.putParcelable("info", info);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    final void showDownOn3GDialog(Context context, DownloadInfo info) {
        DownloadUtil.showDownOn3GDialog(context, info, new SingleListDownloadClickListener$3(this, info, context), null);
    }

    @Override
    public void onClick(View view) {

        // Only views tagged with an Application react; any other click is ignored.
        Application app = (Application) view.getTag();
        if (app == null) {
            return;
        }
        int pos = -1;
        if (adapter != null) {
            // The position stays -1 when no list manager was given.
            pos = adapter.findApp(app);
        }

        if (downloadTracer != null) {
            downloadTracer.onClick(app);
        }

        String exRefer = referer;
        // For example, referer "list" with row 3 gives "list#3".
        if (pos >= 0) {
            exRefer = referer + "#" + pos;
        }
        final DownloadInfo info = DownloadInfo.getInstance(app.getPackageName(), app.getVersioncode());
        info.setAppName(app.getName());
        info.setVersionCode(app.getVersioncode());
        info.setIconAddr(app.getIconAddr());
        // The size from the app listing is used only when the download info has no total yet.
        if (info.getTotalBytes() == 0 && !TextUtils.isEmpty(app.getSize())) {
            info.setTotalBytes(ToolKit.convertLong(app.getSize()));
        }
        info.setReferer(exRefer);

        String spKey = info.getPackageName() + "#" + info.getVersionCode();

        final AppStatusBean bean = DataModel.getAppStatusBean(spKey);
        bean.setTotalBytes(info.getTotalBytes());

        // When a smart update is known for this package, the bean gets the old size and the smart
        // flag, and the info gets the patch size, which the worker uses to size the mobile-data
        // check.
        Application updateApp = AbstractLocalManager.getCanBestUpdateApp().get(app.getPackageName());
        if (updateApp != null && updateApp.getSize() != null) {
            bean.setOldTotalBytes(ToolKit.convertLong(updateApp.getSize()));
            bean.setSmart(1);
            info.setPatchBytes(updateApp.getPatchSize());
        }
        // The bean is stored before the worker starts, because the worker and the dialog callback
        // read its status.
        DataModel.put(spKey, bean);

        new Thread(new SingleListDownloadClickListener$2(this, view, info, pos, bean, app, spKey, exRefer)).start();

    }

    /**
     * The referer is combined with the row position on each later click; left at its default "",
     * row 3 gives "#3".
     */
    public void setRefer(String referer) {
        this.referer = referer;
    }

}
