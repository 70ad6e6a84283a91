/*
 * Starts update checks through the SUS library and reacts to its progress events. checkForUpdate
 * starts a check only on Wi-Fi and only when none is running. startSilentUpdate registers this
 * object as the listener and starts an update that ignores user settings. In onUpdateNotification,
 * failure, user-cancel and silent-install-failure events call SUS.finish, while progress events
 * are only logged.
 */
package com.lenovo.magicplus.util;

import android.content.Context;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;

public class VersionUpdater implements SUSListener {
	private Context context;

	/**
	 * The no-arg constructor is private, so every instance gets a context.
	 */
	@SuppressWarnings("unused")
	private VersionUpdater(){}

	public VersionUpdater(Context context){
		this.context = context;
	}

	public void checkForUpdate(){
		// The isVersionUpdateStarted check keeps a second update from starting while one is in
		// progress.
		if (AppUtil2.isWifiConnected(context) && !SUS.isVersionUpdateStarted()){
			SUS.AsyncStartVersionUpdate(context);
		}
	}

	public void startSilentUpdate(){
		// The listener is set before the update starts, so its events reach onUpdateNotification.
		SUS.setSUSListener(this);
		if (!SUS.isVersionUpdateStarted()){
			SUS.AsyncStartVersionUpdate_IgnoreUserSettings(context);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}


	@Override
	public void onUpdateNotification(EventType event, String versionInfo, Object additionalInfo) {
		Logger.debug("Updater", "onUpdateNotification" + event);
		switch(event){
		case SUS_QUERY_RESP:
			Logger.debug("Updater", "SUS_QUERY_RESP " + versionInfo);
			break;
		case SUS_FAIL_NETWORKUNAVAILABLE:
			Logger.debug("Updater", "SUS_FAIL_NETWORKUNAVAILABLE ");
			SUS.finish();
			break;
		case SUS_FAIL_NOWLANCONNECTED:
			Logger.debug("Updater", "SUS_FAIL_NOWLANCONNECTED ");
			SUS.finish();
			break;
		case SUS_FAIL_INSUFFICIENTSTORAGESPACE:
			Logger.debug("Updater", "SUS_FAIL_INSUFFICIENTSTORAGESPACE ");
			SUS.finish();
			break;
		case SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST:
			Logger.debug("Updater", "SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST ");
			SUS.finish();
			break;
		case SUS_FAIL_DOWNLOAD_EXCEPTION:
			Logger.debug("Updater", "SUS_FAIL_DOWNLOAD_EXCEPTION ");
			SUS.finish();
			break;
		case SUS_WARNING_PENDING:
			Logger.debug("Updater", "SUS_WARNING_PENDING ");
			break;
		case SUS_DOWNLOADSTART:
			Logger.debug("Updater", "SUS_DOWNLOADSTART ");
			break;
		case SUS_DOWNLOADCOMPLETE:
			Logger.debug("Updater", "SUS_DOWNLOADCOMPLETE ");
			break;
		case SUS_TESTSERVER_RESP:
			Logger.debug("Updater", "SUS_TESTSERVER_RESP ");
			break;
		case SUS_UPDATEPROMPT_USER_CONFIRM:
			Logger.debug("Updater", "SUS_UPDATEPROMPT_USER_CONFIRM " + versionInfo);
			// A confirm event whose version text contains "cancel" ends the session like a cancel;
			// any other confirm leaves it running.
			if (versionInfo.contains("cancel")){
				SUS.finish();
			}
			break;
		case SUS_UPDATEPROMPT_USER_CANCEL:
			Logger.debug("Updater", "SUS_UPDATEPROMPT_USER_CANCEL ");
			SUS.finish();
			break;
		case SUS_ABORTDOWNLOAD_BYUSER:
			Logger.debug("Updater", "SUS_ABORTDOWNLOAD_BYUSER ");
			SUS.finish();
			break;
		case SUS_SILENCEINSTALL_FINISH:
			Logger.debug("Updater", "SUS_SILENCEINSTALL_FINISH ");
			break;
		case SUS_SILENCEINSTALL_FAIL:
			Logger.debug("Updater", "SUS_SILENCEINSTALL_FAIL ");
			SUS.finish();
			break;
		// Events not listed above are ignored.
		default:
			break;
		}
	}
}
