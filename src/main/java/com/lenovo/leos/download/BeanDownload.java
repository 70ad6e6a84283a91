/*
 * Holds the state of one download task and answers questions about it. It decides whether the task
 * may use the current network and whether it is ready to start or restart. It also works out when
 * the next retry is due and whether a worker thread or a download-address request is already in
 * progress. Status, control, URI and failure count are read and written under the object's own
 * monitor. The worker thread and its start time share mStartDownloadLock, the address-request time
 * uses mLastGetDownloadAddressLock, and the other fields have no locking.
 */
package com.lenovo.leos.download;

import android.os.SystemClock;

import com.lenovo.leos.appstore.utils.LogHelper;

// 每个download任务对应一个本类
public class BeanDownload {
    /**
     * Base factor that restartTime multiplies by (mFuzz + 1000) and by a doubling per failure.
     */
    private static final int RETRY_FIRST_DELAY = 30; // sec

    private int mId;
    private String mUri;
    protected boolean mNoIntegrity;
    protected String mFileName;
    protected String mMimeType;
    protected int mDestination;
    private int mControl;
    private int mStatus;
    private int mWifiStatus;
    protected int mNumFailed;
    protected int mRetryAfter;
    protected int mRedirectCount;
    protected long mLastMod;
    protected String mUserAgent;
    protected String mReferer;
    protected int mTotalBytes;
    protected int mCurrentBytes;
    protected String mETag;
    /**
     * Drawn once per instance from 0 to 1000 inclusive, which spreads the retry times of different
     * downloads.
     */
    protected int mFuzz; // 当前这个download的随机值
    protected String mPackageName;

    protected int mVersionCode;

    /**
     * Counted separately through incFailNo and setFailNo. restartTime uses mNumFailed, not this.
     */
    private int failNo = 0;//失败的次数
    private long createTime = 0;
    private Long mLastGetDownloadAddress = 0L;
    private Object mLastGetDownloadAddressLock = new Object();
    protected String mTitle;
    /**
     * -1 means never started and 0 means cleared by the watchdog. Only positive values, set by
     * resetDownloadTime on the elapsedRealtime clock, can trigger the timeout in isDownloadGoing.
     */
    private Long mStartDownload = -1L;
    private Object mStartDownloadLock = new Object();
    private Thread mDownloadThread = null;
    protected int mIsSmart;

    protected String mLmd5;
    protected String mTmd5;
    protected int mActivityId;
    protected int mForceFreeDownFlag;
    protected int mSourceFrom;

    public BeanDownload(int id, String uri, boolean noIntegrity, String fileName, String mimeType,
                        int destination, int control, int status, int wifiStatus, int numFailed,
                        int retryAfterTime, int redirectCount, long lastMod, String userAgent,
                        String referer, int totalBytes, int currentBytes, String eTag, String pkgName,
                        int versionCode, int isSmart, String lmd5, String tmd5, int activityId,
                        int forceFreeDownFlag, int sourceFrom) {
        mId = id;
        mUri = uri;
        mNoIntegrity = noIntegrity;
        mFileName = fileName;
        mMimeType = mimeType;
        mDestination = destination;
        mControl = control;
        mStatus = status;
        mWifiStatus = wifiStatus;
        mNumFailed = numFailed;
        mRetryAfter = retryAfterTime;
        mRedirectCount = redirectCount;
        mLastMod = lastMod;
        mUserAgent = userAgent;
        mReferer = referer;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mETag = eTag;
        mFuzz = Helpers.getRandom().nextInt(1001);
        mPackageName = pkgName;
        mVersionCode = versionCode;
        mIsSmart = isSmart;
        mLmd5 = lmd5;
        mTmd5 = tmd5;
        mActivityId = activityId;
        mForceFreeDownFlag = forceFreeDownFlag;
        mSourceFrom = sourceFrom;
        // Wall-clock time, unlike the SystemClock values used by the timeouts.
        createTime = System.currentTimeMillis();
    }

    public boolean canUseNetwork(boolean recommendedMaxBytesOverMobile,
                                 boolean checkRoaming, boolean isWifi) {
        // Fails at once when recommendedMaxBytesOverMobile is false. Otherwise the task's wifi
        // setting must pass DownloadHelpers.checkWifiStatus, and destination 3 is then refused
        // only while checkRoaming is true.
        boolean retVal = false;
        if (!recommendedMaxBytesOverMobile) {
            return retVal;
        }
        if (DownloadHelpers.checkWifiStatus(isWifi, mWifiStatus)) {
            if ((mDestination != 3)
                    || !checkRoaming) {
                retVal = true;
            }
        } else {
            LogHelper.e("wifi", "can not Use Network(wifiStatus:" + mWifiStatus + ", isWifi:" + isWifi);
        }
        return retVal;
    }


    public boolean canUseNetwork(boolean recommendedMaxBytesOverMobile,
                                 boolean checkRoaming) {
        // Same rules as the three-argument version, without the wifi check.
        boolean retVal = true;
        if (!recommendedMaxBytesOverMobile) {
            return false;
        }
        if (mDestination == 3 && checkRoaming) {
            retVal = false;
        }

        return retVal;
    }

    /**
     * Claims the worker slot under the lock. It returns true and leaves the slot alone when a live
     * thread already holds it; otherwise it stores the given thread and returns false, so the
     * caller should proceed only on false.
     */
    public boolean checkHasActiveThread(Thread thread) {
        synchronized (mStartDownloadLock) {
            if (mDownloadThread == null) {
                mDownloadThread = thread;
                return false;
            } else {
                if (mDownloadThread.isAlive()) {
                    return true;
                } else {
                    mDownloadThread = thread;
                    return false;
                }
            }
        }
    }

    public synchronized int getControl() {
        return mControl;
    }


    public long getCreateTime() {
        return createTime;
    }

    public synchronized int getFailNo() {
        return failNo;
    }

    public int getId() {
        return mId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public synchronized int getStatus() {
        return mStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    public synchronized String getUri() {
        return mUri;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public int getWifiStatus() {
        return mWifiStatus;
    }

    public boolean hasActiveThread() {
        synchronized (mStartDownloadLock) {
            if (mDownloadThread == null) {
                return false;
            } else {
                return mDownloadThread.isAlive();
            }
        }
    }

    public synchronized void incFailNo() {
        failNo += 1;
    }

    public synchronized boolean isControlPaused() {
        return mControl == 1;
    }

    /**
     * Watchdog for stalled downloads. Once 300000 ms have passed on the elapsedRealtime clock
     * since resetDownloadTime, it interrupts the worker if it is alive, clears the slot and the
     * start time, and returns false. For example, a start at 1,000,000 checked at 1,300,000 gives
     * false. Every other case returns true, including never started.
     */
    public boolean isDownloadGoing() {
        synchronized (mStartDownloadLock) {
            if ((mStartDownload > 0)
                    && (SystemClock.elapsedRealtime() - mStartDownload >= 300000L)) {
                LogHelper.w("Downloads",
                        "Download is blocked for:" + mUri);
                try {
                    if (mDownloadThread != null) {
                        if (mDownloadThread.isAlive()) {
                            mDownloadThread.interrupt();
                        }
                        mDownloadThread = null;
                    }
                } catch (Exception e) {
                }
                mStartDownload = 0L;
                return false;
            }

            return true;
        }
    }

    /**
     * Throttles address requests on the uptime clock. It returns true while the last recorded
     * request is under 300000 ms old; otherwise it records now and returns false, so the caller
     * that gets false makes the next request.
     */
    public boolean isGetDownloadAddressGoing() {
        // 检查一下
        synchronized (mLastGetDownloadAddressLock) {
            if ((SystemClock.uptimeMillis() - mLastGetDownloadAddress) < 300000L) {
                return true;
            }
            mLastGetDownloadAddress = SystemClock.uptimeMillis();
        }

        return false;
    }

    /**
     * Same as isReadyToStart except that DOWNLOAD_RUN is not accepted. Control value 1, the paused
     * state that isControlPaused tests, blocks both.
     */
    public synchronized boolean isReadyToRestart(long now) {
        if (mControl == 1) {
            // the download is paused, so it's not going to start
            return false;
        }
        switch (mStatus) {
            case 0:
                return true;

            // With no failures the task may go at once; after failures it waits until restartTime
            // has passed. Checking for 0 first also keeps restartTime from shifting by -1.
            case DownloadInfo.DOWNLOAD_PAUSE:
                // waiting for retry: check how long we have been waiting
                if (mNumFailed == 0) {
                    return true;
                } else if (restartTime() < now) {
                    return true;
                } else {
                    return false;
                }

            case DownloadInfo.DOWNLOAD_READY:
                return true;

            default:
                return false;
        }
    }

    public synchronized boolean isReadyToStart(long now) {
        if (mControl == 1) {
            // the download is paused, so it's not going to start
            return false;
        }
        switch (mStatus) {
            case 0:
                return true;

            // A task already marked running also counts as ready to start, unlike in
            // isReadyToRestart.
            case DownloadInfo.DOWNLOAD_RUN:
                return true;

            case DownloadInfo.DOWNLOAD_PAUSE:
                // waiting for retry: check how long we have been waiting
                if (mNumFailed == 0) {
                    return true;
                } else if (restartTime() < now) {
                    return true;
                } else {
                    return false;
                }

            case DownloadInfo.DOWNLOAD_READY:
                return true;

            default:
                return false;
        }
    }

    public synchronized boolean isStatusCanceled() {
        return (mStatus == 490);
    }

    public synchronized boolean isStatusCompleted() {
        return Downloads.isStatusCompleted(mStatus);
    }

    public synchronized boolean isStatusPaused() {
        return Downloads.isPauseStatus(mStatus);
    }

    public synchronized boolean isStatusRunning() {
        return Downloads.isRunningStatus(mStatus);
    }

    public synchronized boolean isStatusSuccess() {
        return (mStatus == DownloadInfo.DOWNLOAD_COMPLETE);
    }

    public void resetActiveThread() {
        synchronized (mStartDownloadLock) {
            mDownloadThread = null;
        }
    }

    /**
     * Starts the 300000 ms window that isDownloadGoing checks.
     */
    public void resetDownloadTime() {
        synchronized (mStartDownloadLock) {
            mStartDownload = SystemClock.elapsedRealtime();
        }
    }

    public void resetGetDownloadAddressTime() {
        // 检查一下
        synchronized (mLastGetDownloadAddressLock) {
            // Clearing to 0 makes the next isGetDownloadAddressGoing measure the uptime from zero.
            mLastGetDownloadAddress = 0L;
        }
    }

    /**
     * Returns the time after mLastMod at which a retry may start. A positive mRetryAfter is added
     * as it is. Otherwise the delay is (mFuzz + 1000) * 30 * 2^(mNumFailed - 1); for example,
     * mFuzz 500 with two failures gives 1500 * 30 * 2 = 90000. Callers in this class reach it only
     * after ruling out mNumFailed == 0.
     */
    public long restartTime() {
        if (mRetryAfter > 0) {
            return mLastMod + mRetryAfter;
        }
        return mLastMod + (mFuzz + 1000)
                * RETRY_FIRST_DELAY
                * (1 << (mNumFailed - 1));
    }

    public synchronized void setControl(int control) {
        mControl = control;
    }

    public synchronized void setFailNo(int failNo) {
        this.failNo = failNo;
    }

    public void setId(int id) {
        mId = id;
    }

    public synchronized void setStatus(int status) {
        mStatus = status;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public synchronized void setUri(String uri) {
        mUri = uri;
    }

    public void setWifiStatus(int wifiStatus) {
        mWifiStatus = wifiStatus;
    }
}
