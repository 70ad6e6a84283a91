/*
 * Starts update checks through the SUS library and reacts to the events it reports. checkUpdate
 * starts a check only when Wi-Fi is connected and no update is already running. startVersionUpdate
 * first registers this object as the listener and then starts an update that ignores the user's
 * settings. onUpdateNotification logs every event. It calls SUS.finish for failures, for user
 * cancels and for a failed silent install. Query, download and install progress events are only
 * logged.
 */
package com.lenovo.magicplus.helper;

import com.lenovo.magicplus.util.Logger;
import android.content.Context;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;

public class VersionUpdater implements SUSListener {
    private Context context;
    /**
     * Private so that a VersionUpdater is always built with a Context.
     */
    private VersionUpdater() {
    }

    public VersionUpdater(Context context) {
        this.context = context;
    }

    /**
     * Does not register a listener, so the events of a check started here reach
     * onUpdateNotification only if setSUSListener was called earlier.
     */
    public void checkUpdate() {
        if (MagicAppUtil.isWifiConnected(context) && !SUS.isVersionUpdateStarted())
            SUS.AsyncStartVersionUpdate(this.context); // 升级检查
    }

    public void startVersionUpdate() {
        // The listener is registered before the start call so that the first events of this
        // session are delivered here.
        SUS.setSUSListener(this);
        if (!SUS.isVersionUpdateStarted())
            SUS.AsyncStartVersionUpdate_IgnoreUserSettings(context);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onUpdateNotification(EventType eventTypeId, String versionInfo,
                                     Object additionalInfo) {
        Logger.info("Updater", "onUpdateNotification" + eventTypeId);
        // Each failure or cancel branch ends the session with SUS.finish, so later calls see
        // isVersionUpdateStarted as false and can start again.
        switch (eventTypeId) {
            case SUS_QUERY_RESP:
                Logger.info("Updater", "SUS_QUERY_RESP " + versionInfo);
                break;
            case SUS_FAIL_NETWORKUNAVAILABLE:
                Logger.info("Updater", "SUS_FAIL_NETWORKUNAVAILABLE ");
                SUS.finish();
                break;
            case SUS_FAIL_NOWLANCONNECTED:
                Logger.info("Updater", "SUS_FAIL_NOWLANCONNECTED ");
                SUS.finish();
                break;
            case SUS_FAIL_INSUFFICIENTSTORAGESPACE:
                Logger.info("Updater", "SUS_FAIL_INSUFFICIENTSTORAGESPACE ");
                SUS.finish();
                break;
            case SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST:
                Logger.info("Updater",
                        "SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST ");
                SUS.finish();
                break;
            case SUS_FAIL_DOWNLOAD_EXCEPTION:
                // 下载失败
                Logger.info("Updater", "SUS_FAIL_DOWNLOAD_EXCEPTION ");
                SUS.finish();
                break;
            case SUS_WARNING_PENDING:
                Logger.info("Updater", "SUS_WARNING_PENDING ");
                break;
            case SUS_DOWNLOADSTART:
                Logger.info("Updater", "SUS_DOWNLOADSTART ");
                break;
            case SUS_DOWNLOADCOMPLETE:
                Logger.info("Updater", "SUS_DOWNLOADCOMPLETE ");
                break;
            case SUS_TESTSERVER_RESP:
                Logger.info("Updater", "SUS_TESTSERVER_RESP ");
                break;
            case SUS_UPDATEPROMPT_USER_CONFIRM:
                Logger.info("Updater", "SUS_UPDATEPROMPT_USER_CONFIRM " + versionInfo);
                // versionInfo must be non-null here. If it contains "cancel", the session is
                // closed the same way as a user cancel.
                if (versionInfo.contains("cancel")) {
                    SUS.finish();
                }
                break;
            case SUS_UPDATEPROMPT_USER_CANCEL:
                Logger.info("Updater", "SUS_UPDATEPROMPT_USER_CANCEL ");
                SUS.finish();
                break;
            case SUS_ABORTDOWNLOAD_BYUSER:
                Logger.info("Updater", "SUS_ABORTDOWNLOAD_BYUSER ");
                SUS.finish();
                break;
            case SUS_SILENCEINSTALL_FINISH:
                Logger.info("Updater", "SUS_SILENCEINSTALL_FINISH ");
                break;
            case SUS_SILENCEINSTALL_FAIL:
                Logger.info("Updater", "SUS_SILENCEINSTALL_FAIL ");
                SUS.finish();
                break;
            default:
                break;
        }
    }
}
