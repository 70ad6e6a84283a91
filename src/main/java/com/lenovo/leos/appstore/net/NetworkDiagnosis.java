/*
 * Runs network diagnostics as a singleton: IP-to-provider matching and speed checks against AMS,
 * CDN, backup CDN and IDC endpoints, plus building and posting a JSON report. Each public check
 * wraps its listener in a task. While ServerConfig is still loading, that task waits in mTasks.
 * Once the config is loaded, the task runs on a new thread. If loading failed, the listener gets
 * an error status at once. onServerConfigInited either fails every queued task or starts the
 * queue, and each finished task calls taskFinished to run the next one. Results land in fields
 * that createReport reads later.
 */
package com.lenovo.leos.appstore.net;

import android.content.Context;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkDiagnosis implements
		ServerConfig.OnServerConfigInitListener {

	public static interface OnMatchStatusListener {

		public void onMatchResult(ServerStatus serverStatus);
	}

	public interface OnReachableCheckListener {

		public void onReachableChecked(int status);
	}

	public interface OnReportListener {

		public void onReported(int status);
	}

	public interface OnSpeedCheckedListener {

		public void onSpeedChecked(NetworkStatus networkStatus);
	}

	/**
	 * Holds no state. It is the element type of mTasks, and its enums pick which endpoint a
	 * subtype targets.
	 */
	public static class DiagnosisTask {

		enum MatchCheckType {
			MATCH_AMS, MATCH_CDN, MATCH_CDN_BACKUP
		}

		enum ReachableCheckType {
			REACHABLE_AMS, REACHABLE_CDN, REACHABLE_CDN_BACKUP
		}

		enum SpeedCheckType {
			SPEED_IDC, SPEED_AMS, SPEED_CDN, SPEED_CDN_BACKUP
		}
	}

	/**
	 * An inner class, so instances are tied to the NetworkDiagnosis singleton. It pairs a match
	 * listener with the server to match.
	 */
	public class MatchTask extends DiagnosisTask {

		private NetworkDiagnosis.DiagnosisTask.MatchCheckType mCheckType;
		private OnMatchStatusListener mMatchListener;

		public MatchTask(OnMatchStatusListener onmatchListener,
				DiagnosisTask.MatchCheckType checkType) {
			mMatchListener = onmatchListener;
			mCheckType = checkType;
		}

		public DiagnosisTask.MatchCheckType getCheckType() {
			return mCheckType;
		}

		public OnMatchStatusListener getOnMatchStatusListener() {
			return mMatchListener;
		}
	}

	/**
	 * When config loading fails, onServerConfigInited answers this task's listener with -2.
	 */
	public class ReachableCheckTask extends DiagnosisTask {

		private NetworkDiagnosis.DiagnosisTask.ReachableCheckType mCheckType;
		private OnReachableCheckListener mReachableListener;

		public ReachableCheckTask(
				OnReachableCheckListener onreachableCheckListener,
				DiagnosisTask.ReachableCheckType checkType) {
			mReachableListener = onreachableCheckListener;
			mCheckType = checkType;
		}

		public DiagnosisTask.ReachableCheckType getCheckType() {
			return mCheckType;
		}

		public OnReachableCheckListener getOnReachableCheckListener() {
			return mReachableListener;
		}
	}

	public class SpeedCheckTask extends DiagnosisTask {

		private NetworkDiagnosis.DiagnosisTask.SpeedCheckType mCheckType;
		private OnSpeedCheckedListener mSpeedListener;

		public SpeedCheckTask(OnSpeedCheckedListener onspeedCheckedlistener,
				DiagnosisTask.SpeedCheckType checkType) {
			mSpeedListener = onspeedCheckedlistener;
			mCheckType = checkType;
		}

		public DiagnosisTask.SpeedCheckType getCheckType() {
			return mCheckType;
		}

		public OnSpeedCheckedListener getOnSpeedCheckedListener() {
			return mSpeedListener;
		}
	}

	private static final String TAG = "NetworkDiagnosis";
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static NetworkDiagnosis instance = null;
	ConfigMatch mConfigMather;
	/**
	 * Match results written by worker threads in doMatchTask. Each stays null until its match has
	 * run, and createReport substitutes defaults for null.
	 */
	ServerStatus amsServerMatch;
	ServerStatus cdnServerMatch;
	ServerStatus cdnBackupServerMatch;
	ServerConfig mServerConfig;
	/**
	 * Speed results written by saveNetworkStatus from worker threads and read by createReport.
	 */
	private NetworkStatus amsStatus;
	private NetworkStatus cdnBackupStatus;
	private NetworkStatus cdnStatus;
	private NetworkStatus idcStatus;
	/**
	 * Tasks waiting for the server config. taskFinished also locks the list so that its empty
	 * check and remove happen together.
	 */
	private List<DiagnosisTask> mTasks = Collections.synchronizedList(new LinkedList<DiagnosisTask>());

	private NetworkDiagnosis(Context context) {
		// Passing this registers the instance as the config-init listener, so onServerConfigInited
		// is what drains or starts the queue.
		mServerConfig = new ServerConfig(context, this);
		mConfigMather = new ConfigMatch();
	}

	private void doCheckNetworkSpeed(final SpeedCheckTask task) {
		// A null task still advances the queue, so later tasks are not stranded.
		if (task == null) {
			taskFinished();
			return;
		}
		final OnSpeedCheckedListener onSpeedCheckedListener = task
				.getOnSpeedCheckedListener();
		// init status 3: server config could not be loaded
		if (mServerConfig.getInitStatus() == ServerConfig.STATUS_INITED_FAIL) {
			if (onSpeedCheckedListener != null)
				onSpeedCheckedListener.onSpeedChecked(null);
			taskFinished();
		}
		new Thread(new Runnable() {

			public void run() {
				NetworkStatus status = NetworkTool.checkSpeed(getSpeedUrl(task),
						10000L, 0x100000L);
				// The result is saved before the listener runs, so a listener that calls
				// createReport sees the new values. taskFinished then starts the next queued task.
				saveNetworkStatus(task, status);
				if (onSpeedCheckedListener != null)
					onSpeedCheckedListener.onSpeedChecked(status);
				taskFinished();
			}
		}).start();
	}

	private void doMatchTask(final MatchTask task) {
		if (task != null) {
			final OnMatchStatusListener onMatchStatusListener = task
					.getOnMatchStatusListener();
			new Thread(new Runnable() {

				public void run() {
					ServerStatus status = null;
					// The check type selects both the ConfigMatch method and the field that keeps
					// its result for createReport.
					if (task.getCheckType() == DiagnosisTask.MatchCheckType.MATCH_AMS) {
						status = mConfigMather.checkAmsIpConfig(mServerConfig);
						amsServerMatch = status;
					} else if (task.getCheckType() == DiagnosisTask.MatchCheckType.MATCH_CDN) {
						status = mConfigMather.checkCdnConfig(mServerConfig);
						cdnServerMatch = status;
					} else if (task.getCheckType() == DiagnosisTask.MatchCheckType.MATCH_CDN_BACKUP) {
						status = mConfigMather.checkCdnBackupConfig(mServerConfig);
						cdnBackupServerMatch = status;
					}
					if (onMatchStatusListener != null) {
						onMatchStatusListener.onMatchResult(status);
					}
					// Called after the listener on this worker thread, which chains the next
					// queued task.
					taskFinished();
				}
			}).start();
		}
	}

	/**
	 * Dispatches a dequeued task by its runtime type to the speed or match runner.
	 */
	private void doTask(DiagnosisTask task) {
		if (task instanceof SpeedCheckTask)
			doCheckNetworkSpeed((SpeedCheckTask) task);
		else if (!(task instanceof MatchTask)) {
			if (task instanceof ReachableCheckTask);
		} else {
			doMatchTask((MatchTask) task);
		}
	}

	/**
	 * Only the first call's context reaches ServerConfig; later arguments are ignored.
	 */
	public static NetworkDiagnosis getInstance(Context paramContext) {
		if (instance == null) {
			instance = new NetworkDiagnosis(paramContext);
		}
		return instance;
	}

	/**
	 * Maps the speed type to its URL from the loaded server config.
	 */
	final String getSpeedUrl(SpeedCheckTask speedCheckTask) {
		String url = null;
		if (speedCheckTask.getCheckType() == DiagnosisTask.SpeedCheckType.SPEED_CDN) {
			url = mServerConfig.getCdnSpeedUrl();
		} else if (speedCheckTask.getCheckType() == DiagnosisTask.SpeedCheckType.SPEED_CDN_BACKUP) {
			url = mServerConfig.getCdnBackupSpeedUrl();
		} else if (speedCheckTask.getCheckType() == DiagnosisTask.SpeedCheckType.SPEED_AMS) {
			url = mServerConfig.getAmsSpeedUrl();
		} else if (speedCheckTask.getCheckType() == DiagnosisTask.SpeedCheckType.SPEED_IDC) {
			url = mServerConfig.getIdcSpeedUrl();
		}
		return url;
	}

	/**
	 * Returns the init status so callers can tell whether the result is pending (queued), running,
	 * or already delivered as an error.
	 */
	private int matchConfig(MatchTask matchTask) {
		int initStatus = mServerConfig.getInitStatus();
		// 1: config still loading, queue the task; 2: config ready
		if (initStatus == ServerConfig.STATUS_INITING) {
			mTasks.add(matchTask);
		} else if (initStatus == ServerConfig.STATUS_INITED_SUCCESS) {
			doMatchTask(matchTask);
		} else {
			OnMatchStatusListener onMatchStatusListener = matchTask
					.getOnMatchStatusListener();
			if (onMatchStatusListener != null) {
				// On failure the listener gets an empty-host ServerStatus with STATUS_ERROR_INIT,
				// synchronously on the caller's thread.
				ServerStatus serverStatus = new ServerStatus("");
				serverStatus.setStatusCode(ServerStatus.STATUS_ERROR_INIT);
				onMatchStatusListener.onMatchResult(serverStatus);
			}
		}
		return initStatus;
	}

	/**
	 * Runs on the speed worker thread. The type picks which field createReport will read.
	 */
	final void saveNetworkStatus(SpeedCheckTask speedCheckTask,
			NetworkStatus networkStatus) {
		if (speedCheckTask.getCheckType() == DiagnosisTask.SpeedCheckType.SPEED_CDN) {
			cdnStatus = networkStatus;
		} else if (speedCheckTask.getCheckType() == DiagnosisTask.SpeedCheckType.SPEED_CDN_BACKUP) {
			cdnBackupStatus = networkStatus;
		} else if (speedCheckTask.getCheckType() == DiagnosisTask.SpeedCheckType.SPEED_AMS) {
			amsStatus = networkStatus;
		} else if (speedCheckTask.getCheckType() == DiagnosisTask.SpeedCheckType.SPEED_IDC) {
			idcStatus = networkStatus;
		}
	}

	/**
	 * Mirrors matchConfig, but the failure result is a NetworkStatus marked STATUS_ERROR_NOTINIT.
	 */
	private int speedCheck(SpeedCheckTask speedCheckTask) {
		int status = mServerConfig.getInitStatus();
		// 1: config still loading, queue the task; 2: config ready
		if (status == ServerConfig.STATUS_INITING) {
			mTasks.add(speedCheckTask);
		} else if (status == ServerConfig.STATUS_INITED_SUCCESS) {
			doCheckNetworkSpeed(speedCheckTask);
		} else {
			NetworkStatus networkStatus = new NetworkStatus();
			networkStatus.setStatus(NetworkStatus.STATUS_ERROR_NOTINIT);
			OnSpeedCheckedListener onSpeedCheckedListener = speedCheckTask
					.getOnSpeedCheckedListener();
			if (onSpeedCheckedListener != null) {
				onSpeedCheckedListener.onSpeedChecked(networkStatus);
			}
		}
		return status;
	}

	/**
	 * Like the other public wrappers, this returns the config init status rather than a speed
	 * result.
	 */
	public int checkAmsSpeed(OnSpeedCheckedListener onSpeedCheckedListener) {
		return speedCheck(new SpeedCheckTask(onSpeedCheckedListener,
				DiagnosisTask.SpeedCheckType.SPEED_AMS));
	}

	public int checkCdnBackupSpeed(
			OnSpeedCheckedListener onSpeedCheckedListener) {
		return speedCheck(new SpeedCheckTask(onSpeedCheckedListener,
				DiagnosisTask.SpeedCheckType.SPEED_CDN_BACKUP));
	}

	public int checkCdnSpeed(OnSpeedCheckedListener onSpeedCheckedListener) {
		return speedCheck(new SpeedCheckTask(onSpeedCheckedListener,
				DiagnosisTask.SpeedCheckType.SPEED_CDN));
	}

	public int checkIdcSpeed(OnSpeedCheckedListener onSpeedCheckedListener) {
		return speedCheck(new SpeedCheckTask(onSpeedCheckedListener,
				DiagnosisTask.SpeedCheckType.SPEED_IDC));
	}

	/**
	 * Builds a JSON report from the latest stored results, each slot defaulting when its check
	 * never ran: -1 for codes, -1L for connect times, 0.0 for speeds, "" for IPs and messages. For
	 * example, if only matchAmsServer has run, "amsServer" holds its status code while
	 * "apkService" is -1. Returns "" if a JSONException is thrown.
	 */
	public String createReport(Context context, String event_date,
			String phone, String content) {
		JSONObject reportJson = new JSONObject();
		String reportString = "";
		try {
			reportJson.put("event_date", event_date);
			reportJson.put("ni", Tool.getNetworkType(context));
			reportJson.put("ams.lenovo.com",
					amsServerMatch == null ? "" : amsServerMatch.getIp());
			reportJson.put("apk.lenovo.com",
					cdnServerMatch == null ? "" : cdnServerMatch.getIp());
			reportJson
					.put("apk1.lenovo.com",
							cdnBackupServerMatch == null ? ""
									: cdnBackupServerMatch.getIp());
			reportJson
					.put("amsServer",
							amsServerMatch == null ? -1: amsServerMatch.getStatusCode());
			reportJson
					.put("apkService",
							cdnServerMatch == null ? -1 : cdnServerMatch.getStatusCode());
			reportJson
					.put("apk1Service",
							cdnBackupServerMatch == null ? -1 : cdnBackupServerMatch.getStatusCode());
			reportJson
					.put("amsServerMessage",
							amsServerMatch == null ? "" : amsServerMatch.getMatchErrorMessage());
			reportJson
					.put("apkServiceMessage",
							cdnServerMatch == null ? "" : cdnServerMatch.getMatchErrorMessage());
			reportJson
					.put("apk1ServiceMessage",
							cdnBackupServerMatch == null ? "" : cdnBackupServerMatch.getMatchErrorMessage());
			reportJson
					.put("amsServerReachable",
							amsServerMatch == null ? -1  : amsServerMatch.getReachCode());
			reportJson
					.put("apkServiceReachable",
							cdnServerMatch == null ? -1 : cdnServerMatch.getReachCode());
			reportJson
					.put("apk1ServiceReachable",
							cdnBackupServerMatch == null ? -1 : cdnBackupServerMatch.getReachCode());
			reportJson
					.put("amsServerReachableMessage",
							amsServerMatch == null ? "" : amsServerMatch.getReachableErrorMessage());
			reportJson
					.put("apkServiceReachableMessage",
							cdnServerMatch == null ? "" : cdnServerMatch.getReachableErrorMessage());
			reportJson
					.put("apk1ServiceReachableMessage",
							cdnBackupServerMatch == null ? ""
									: cdnBackupServerMatch.getReachableErrorMessage());
			reportJson.put("idcConnectTime",
					idcStatus == null ? -1L : idcStatus.getConnectTime());
			reportJson.put("amsConnectTime",
					amsStatus == null ? -1L : amsStatus.getConnectTime());
			reportJson.put("apkConnectTime",
					cdnStatus == null ? -1L : cdnStatus.getConnectTime());
			reportJson
					.put("apk1ConnectTime",
							cdnBackupStatus == null ? -1L : cdnBackupStatus.getConnectTime());
			reportJson.put("idcSpeed",
					idcStatus == null ? 0.0D : idcStatus.getSpeedKbps());
			reportJson.put("amsSpeed",
					amsStatus == null ? 0.0D : amsStatus.getSpeedKbps());
			reportJson.put("apkSpeed",
					cdnStatus == null ? 0.0D : cdnStatus.getSpeedKbps());
			reportJson.put("apk1Speed",
					cdnBackupStatus == null ? 0.0D : cdnBackupStatus.getSpeedKbps());
			reportJson.put("idcSpeedMessage",
					idcStatus == null ? "" : idcStatus.getErrorMessage());
			reportJson.put("amsSpeedMessage",
					amsStatus == null ? "" : amsStatus.getErrorMessage());
			reportJson.put("apkSpeedMessage",
					cdnStatus == null ? "" : cdnStatus.getErrorMessage());
			reportJson
					.put("apk1SpeedMessage",
							cdnBackupStatus == null ? "" : cdnBackupStatus.getErrorMessage());
			
			// Device identifiers are added alongside the caller-supplied phone and content.
			String mac = PsDeviceInfo.getMacAddr(context);
			String imei = PsDeviceInfo.getImeiAddr(context);
			reportJson.put("mac", mac);
			reportJson.put("imei", imei);
			reportJson.put("phone", phone);
			
			reportJson.put("content", content);
			
			// The string is built and logged only when every put succeeded.
			reportString = reportJson.toString();
			LogHelper.dLstr(TAG, reportString);
		} catch (JSONException e) {
			LogHelper.w(TAG, "", e);
		}
		return reportString;
	}

	/**
	 * Results arrive through the listener. The return value only says how the request was handled.
	 */
	public int matchAmsServer(OnMatchStatusListener onMatchStatusListener) {
		return matchConfig(new MatchTask(onMatchStatusListener,
				DiagnosisTask.MatchCheckType.MATCH_AMS));
	}

	public int matchCdnBackupServer(
			OnMatchStatusListener onMatchStatusListener) {
		return matchConfig(new MatchTask(onMatchStatusListener,
				DiagnosisTask.MatchCheckType.MATCH_CDN_BACKUP));
	}

	public int matchCdnServer(OnMatchStatusListener onMatchStatusListener) {
		return matchConfig(new MatchTask(onMatchStatusListener,
				DiagnosisTask.MatchCheckType.MATCH_CDN));
	}

	@Override
	public void onServerConfigInited(int status) {
		// 3: config could not be loaded, fail every queued task
		if (status == ServerConfig.STATUS_INITED_FAIL) {
			if (!mTasks.isEmpty()) {
				while (!mTasks.isEmpty()) {
					DiagnosisTask diagnosisTask = mTasks
							.remove(0);
					if (diagnosisTask instanceof MatchTask) {
						OnMatchStatusListener onMatchStatusListener = ((MatchTask) diagnosisTask)
								.getOnMatchStatusListener();
						ServerStatus serverStatus = new ServerStatus("");
						serverStatus.setStatusCode(ServerStatus.STATUS_ERROR_INIT);
						if (onMatchStatusListener != null)
							onMatchStatusListener.onMatchResult(serverStatus);
						continue;
					}
					if (diagnosisTask instanceof SpeedCheckTask) {
						OnSpeedCheckedListener onSpeedCheckedListener = ((SpeedCheckTask) diagnosisTask)
								.getOnSpeedCheckedListener();
						NetworkStatus networkStatus = new NetworkStatus();
						networkStatus.setStatus(NetworkStatus.STATUS_ERROR_NOTINIT);
						if (onSpeedCheckedListener != null)
							onSpeedCheckedListener
									.onSpeedChecked(networkStatus);
						continue;
					}
					if (diagnosisTask instanceof ReachableCheckTask) {
						OnReachableCheckListener onReachableCheckListener = ((ReachableCheckTask) diagnosisTask)
								.getOnReachableCheckListener();
						if (onReachableCheckListener != null)
							onReachableCheckListener.onReachableChecked(-2);
					}
				}
			}
		} else {
			// Any other status starts the first queued task. Each task's completion calls
			// taskFinished, which chains the rest one by one.
			taskFinished();
		}
	}

	/**
	 * Posts stored unsent reports on a worker thread, oldest first. A record is deleted only after
	 * an HTTP 200; a failed post retries the same record.
	 */
	public void sendLocalReport(Context context) {
		final List<StatusReport> unsendRecords = StatusReport.getUnsendRecords();

		if (unsendRecords == null || unsendRecords.isEmpty()) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlStr = AmsSession.getAmsRequestHost()
						+ "ams/api/networkinfo";
				// The attempt budget is the record count plus three. With 2 records there are 5
				// attempts, which allows 3 failed posts in total before the thread gives up.
				int count = 3 + unsendRecords.size();
				int attempt = 0;
				while (attempt++ < count) {
					if (unsendRecords.isEmpty()) {
						return;
					}
					LogHelper.d("edison", "sendLocalReport:" + count);
					final StatusReport record = unsendRecords.get(0);
					if (200 == NetworkTool.postData(urlStr, record.getData())) {
						LogHelper.d("edison", "sendLocalReport:success");
						unsendRecords.remove(0);
						StatusReport.deleteRecord(record.getId());
					}
				}
			}
		}).start();
	}

	/**
	 * Posts msg on a worker thread, retrying on new threads until HTTP 200 or the retry budget
	 * runs out. The listener gets the last response code on that worker thread.
	 */
	public void sendReport(Context context,
			final OnReportListener onReportListerner, final String msg) {
		new Thread(new Runnable() {
			// Every retry reuses this same Runnable, so num counts down across retries. It is
			// checked after decrementing, so 3, 2 and 1 retry and 0 stops, giving up to 4 posts in
			// all. On a 200 the short-circuit skips the decrement.
			int num = 3;
			public void run() {
				LogHelper.d("edison", "sendReport:" + num);
				String urlStr = AmsSession.getAmsRequestHost()
						+ "ams/api/networkinfo";
				int input = NetworkTool.postData(urlStr, msg);
				if (200 == input || num-- <= 0) {
					if (onReportListerner != null)
						onReportListerner.onReported(input);
				} else {
					new Thread(this).start();
				}
			}
		}).start();
	}

	/**
	 * Pops the next task under the list lock, then runs it outside the lock so thread start-up
	 * never holds mTasks. With an empty queue it does nothing.
	 */
	public void taskFinished() {
		DiagnosisTask task = null;
		synchronized (mTasks) {
			if (!mTasks.isEmpty())
				task = mTasks.remove(0);
		}
		if (task != null)
			doTask(task);
	}
}
