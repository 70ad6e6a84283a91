/*
 * Holds the state of one app download, keyed by package name and version code, with a static
 * registry so that one package#versionCode pair maps to one shared object. getInstance looks up or
 * creates registered entries; entries built from a Parcel or from empty keys stay outside the
 * registry. The setters for status, wifi status, progress, smart flag and hand-pause first copy
 * the old value into a shadow field, and the is and need checks compare each field with its shadow
 * until saveState makes them equal. Entries are passed as Parcelable, with writeToParcel and the
 * Parcel constructor handling the fields in the same order.
 */
package com.lenovo.leos.download;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadInfo implements Parcelable {
    /**
     * Rebuilds entries through the Parcel constructor; the results are not put into instanceMap,
     * so they are separate objects from any registered entry with the same key.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        public DownloadInfo createFromParcel(Parcel parcel) {
            return new DownloadInfo(parcel);
        }

        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
    /**
     * Control codes 0 to 3; getStatusString names only DELETE, PAUSE and CONTINUE.
     */
    public static final int CLEARALL = 3;
    public static final int CONTINUE = 2;
    public static final int DELETE = 0;
    /**
     * Status values: 190 to 193 and 200 for normal states, negative values for errors, waiting for
     * wifi and the not-ready default. DOWNLOAD_START shares the value 0 with DELETE and
     * FLAG_START.
     */
    public static final int DOWNLOAD_COMPLETE = 200;
    public static final int DOWNLOAD_ERROR_HTTP = -1;
    public static final int DOWNLOAD_ERROR_SDCARD = -2;
    public static final int DOWNLOAD_ERROR_TASK = -4;
    public static final int DOWNLOAD_NOT_READY = -5;
    public static final int DOWNLOAD_PAUSE = 193;
    public static final int DOWNLOAD_PENDING = 191;
    public static final int DOWNLOAD_READY = 190;
    public static final int DOWNLOAD_RUN = 192;
    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOAD_WAIT_WIFI = -3;
    public static final int FLAG_START = 0;
    public static final int FLAG_WIFI = 1;
    /**
     * Placeholder address given to each new registered entry and to batch starts.
     */
    public static final String NonURL = "http://norequest/";
    public static final int PAUSE = 1;
    /**
     * Registry of shared entries by package#versionCode key; getInstance(packageName, versionCode)
     * adds entries, clearInstance removes them, and getInstance(key) and the create=false lookup
     * only read.
     */
    private static volatile Map<String, DownloadInfo> instanceMap = new HashMap();
    private String appName;
    private String appSize;
    private long currentBytes;
    private int downloadControl;
    private int downloadStatus;
    /**
     * Shadow of downloadStatus: the value before the last setDownloadStatus, or at the last
     * saveState. handpause0, isSmart0, progress0 and wifistatus0 play the same role for their
     * fields.
     */
    private int downloadStatus0;
    private String downloadUrl;
    private int flag;
    private int handpause;
    private int handpause0;
    private String iconAddr;
    private int id;
    private String installPath;
    private int isSmart;
    private int isSmart0;
    private boolean isPay;
    private String lmd5;
    private String packageName;
    private long patchBytes;
    private int progress;
    private int progress0;
    private String referer;
    private String tmd5;
    /** Campaign of a download started from an activity page, and whether it downloads free there. */
    private int activityId;
    private int forceFreeDownFlag;
    /** Where the address comes from: 0 the store's server, else the upgrade SDK. */
    private int sourceFrom;
    /** How the download was asked for: d download, u update, s patch update. */
    private String downloadType;
    private String dataflowErrorMessage;
    private long totalBytes;
    private String versionCode;
    private String versionName;
    private int wifistatus;
    private int wifistatus0;

    /**
     * Starts with -1 for unset ints and DOWNLOAD_NOT_READY for status, with each shadow equal to
     * its field, so a new entry reports no change; packageName starts empty, so isEmpty stays true
     * until a package is set.
     */
    private DownloadInfo() {
        this.id = -1;
        this.packageName = "";
        this.versionCode = "0";
        this.currentBytes = 0;
        this.totalBytes = 0;
        this.patchBytes = 0;
        this.referer = "";
        this.isPay = false;
        this.handpause = -1;
        this.handpause0 = -1;
        this.flag = 0;
        this.downloadControl = -1;
        this.progress = -1;
        this.progress0 = -1;
        this.isSmart = -1;
        this.wifistatus = -1;
        this.wifistatus0 = -1;
        this.downloadStatus = DOWNLOAD_NOT_READY;
        this.downloadStatus0 = DOWNLOAD_NOT_READY;
        this.isSmart0 = -1;
    }

    /**
     * Applies the same defaults, then reads in writeToParcel's order; a mismatch would shift every
     * later read. appSize, isPay, downloadControl and the shadows are not carried, so an entry
     * arriving with status 192 reports isStateChanged true against its -5 shadow.
     */
    public DownloadInfo(Parcel parcel) {
        this.id = -1;
        this.packageName = "";
        this.versionCode = "0";
        this.currentBytes = 0;
        this.totalBytes = 0;
        this.patchBytes = 0;
        this.referer = "";
        this.isPay = false;
        this.handpause = -1;
        this.handpause0 = -1;
        this.flag = 0;
        this.downloadControl = -1;
        this.progress = -1;
        this.progress0 = -1;
        this.isSmart = -1;
        this.wifistatus = -1;
        this.wifistatus0 = -1;
        this.downloadStatus = DOWNLOAD_NOT_READY;
        this.downloadStatus0 = DOWNLOAD_NOT_READY;
        this.isSmart0 = -1;
        this.id = parcel.readInt();
        this.packageName = parcel.readString();
        this.versionName = parcel.readString();
        this.installPath = parcel.readString();
        this.iconAddr = parcel.readString();
        this.appName = parcel.readString();
        this.versionCode = parcel.readString();
        this.downloadUrl = parcel.readString();
        this.currentBytes = parcel.readLong();
        this.totalBytes = parcel.readLong();
        this.downloadStatus = parcel.readInt();
        this.flag = parcel.readInt();
        this.progress = parcel.readInt();
        this.wifistatus = parcel.readInt();
        this.referer = parcel.readString();
        this.isSmart = parcel.readInt();
        this.lmd5 = parcel.readString();
        this.tmd5 = parcel.readString();
        this.patchBytes = parcel.readLong();
        this.handpause = parcel.readInt();
        this.activityId = parcel.readInt();
        this.forceFreeDownFlag = parcel.readInt();
        this.sourceFrom = parcel.readInt();
        this.downloadType = parcel.readString();
        this.dataflowErrorMessage = parcel.readString();
    }

    /**
     * Joins the parts with '#', so ("com.a", 12) gives "com.a#12"; a null part becomes the text
     * "null".
     */
    public static String buildKey(Object packageName, Object versionCode) {
        return packageName + "#" + versionCode;
    }

    /**
     * Removes only the registry link; code already holding the object keeps using it.
     */
    public static void clearInstance(String packageName, String versionCode) {
        instanceMap.remove(buildKey(packageName, versionCode));
    }

    public static Creator<DownloadInfo> getCreator() {
        return CREATOR;
    }

    /**
     * Both arguments null select the (String, String) overload, which returns a new unregistered
     * entry.
     */
    public static DownloadInfo getInstance() {
        return getInstance(null, null);
    }

    /**
     * Read-only lookup by a ready-made key; returns null when nothing is registered under it.
     */
    public static DownloadInfo getInstance(String key) {
        return instanceMap.get(key);
    }

    /**
     * Turns the int into decimal text, so 12 finds the same key as "12".
     */
    public static DownloadInfo getInstance(String packageName, int versionCode) {
        return getInstance(packageName, versionCode + "");
    }

    public static DownloadInfo getInstance(String packageName, String versionCode) {
        // An empty package or version yields a fresh entry that is not registered, so two such
        // calls return two different objects.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionCode)) {
            return new DownloadInfo();
        }
        String key = buildKey(packageName, versionCode);
        DownloadInfo downloadInfo = instanceMap.get(key);
        if (downloadInfo != null) {
            return downloadInfo;
        }
        // The first request for a key creates the entry with only package, version and the
        // placeholder address set, and registers it for later calls.
        downloadInfo = new DownloadInfo();
        downloadInfo.setPackageName(packageName);
        downloadInfo.setVersionCode(versionCode);
        downloadInfo.setDownloadUrl("http://norequest/");
        instanceMap.put(key, downloadInfo);
        return downloadInfo;
    }

    public static DownloadInfo getInstance(String packageName, String versionCode, boolean create) {
        // With create false this never creates anything and may return null; empty arguments are
        // looked up as they are, so two empty strings look up the key "#".
        return create ? getInstance(packageName, versionCode) : instanceMap.get(buildKey(packageName, versionCode));
    }

    public static final String getStatusString(int control) {
        // CLEARALL and any value other than 0, 1 or 2 give the empty string.
        return DELETE == control ? "DELETE" : PAUSE == control ? "PAUSE" : CONTINUE == control ? "CONTINUE" : "";
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        // Two objects are equal when both are DownloadInfo and their hashCodes match; hashCode
        // uses only the package#versionCode key, so all other fields are ignored.
        return obj != null && DownloadInfo.class.isInstance(obj) && (this == obj || hashCode() == obj.hashCode());
    }

    public String getAppName() {
        return this.appName;
    }

    public String getAppSize() {
        return this.appSize;
    }

    public long getCurrentBytes() {
        return this.currentBytes;
    }

    public int getDownloadControl() {
        return this.downloadControl;
    }

    public int getDownloadStatus() {
        return this.downloadStatus;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public int getFlag() {
        return this.flag;
    }

    public int getHandpause() {
        return this.handpause;
    }

    public String getIconAddr() {
        return this.iconAddr;
    }

    public int getId() {
        return this.id;
    }

    public String getInstallPath() {
        return this.installPath;
    }

    public String getLmd5() {
        return this.lmd5;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public long getPatchBytes() {
        return this.patchBytes;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getReferer() {
        return this.referer;
    }

    public int getSmart() {
        return this.isSmart;
    }

    public String getTmd5() {
        return this.tmd5;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public int getWifistatus() {
        return this.wifistatus;
    }

    public int hashCode() {
        // Derived from the key alone, so setPackageName or setVersionCode changes it, while the
        // registry still holds the entry under the key it was created with.
        return buildKey(this.packageName, this.versionCode).hashCode();
    }

    public boolean isAutoUpdate() {
        return this.wifistatus == DownloadHelpers.WIFI_STATUS_AUTO_UPDATE;
    }

    public boolean isChanged() {
        // True if any of the five shadowed fields differs from its shadow. needRefresh checks the
        // same fields except handpause, and isStateChanged and needActionRefresh check only status
        // and wifi status.
        return (this.downloadStatus0 != this.downloadStatus || this.wifistatus0 != this.wifistatus || this.progress0 != this.progress || this.isSmart0 != this.isSmart) ? true : this.handpause0 != this.handpause;
    }

    public boolean isEmpty() {
        // Also true for entries from the empty-key getInstance path and from the no-argument
        // overload.
        return TextUtils.isEmpty(this.packageName) || TextUtils.isEmpty(this.versionCode);
    }

    public boolean isProgressBackward() {
        // Compares with the shadow: progress0 60 with progress 40 is backward, 40 then 60 is
        // forward, and equal values are neither.
        return this.progress0 > this.progress;
    }

    public boolean isProgressForward() {
        return this.progress0 < this.progress;
    }

    public boolean isStateChanged() {
        return this.downloadStatus0 != this.downloadStatus || this.wifistatus0 != this.wifistatus;
    }

    public boolean isUpdateSelf(Context context) {
        // True when this entry's package is the running app's own package.
        return context.getPackageName().equals(this.packageName);
    }

    public String keyValue() {
        return buildKey(this.packageName, this.versionCode);
    }

    public boolean needActionRefresh() {
        return this.downloadStatus0 != this.downloadStatus || this.wifistatus0 != this.wifistatus;
    }

    public boolean needPay() {
        return this.isPay;
    }

    public boolean needRefresh() {
        return this.downloadStatus0 != this.downloadStatus || this.wifistatus0 != this.wifistatus || this.progress0 != this.progress || this.isSmart0 != this.isSmart;
    }

    public void saveState() {
        // Makes every shadow equal to its field, so all change checks read false until the next
        // tracked setter runs.
        this.handpause0 = this.handpause;
        this.isSmart0 = this.isSmart;
        this.progress0 = this.progress;
        this.wifistatus0 = this.wifistatus;
        this.downloadStatus0 = this.downloadStatus;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setDownloadControl(int downloadControl) {
        this.downloadControl = downloadControl;
    }

    public void setDownloadStatus(int downloadStatus) {
        // The shadow takes the old value first, so a change shows for one call only. Setting 192
        // and then 193 reads as changed; setting 193 again copies 193 into the shadow and reads as
        // unchanged.
        this.downloadStatus0 = this.downloadStatus;
        this.downloadStatus = downloadStatus;
    }

    public DownloadInfo setDownloadUrl(String downloadUrl) {
        // Returns this so that calls can be chained; setId, setPackageName and setVersionCode do
        // the same.
        this.downloadUrl = downloadUrl;
        return this;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setHandpause(int handpause) {
        // Same shadow step as setDownloadStatus; only isChanged reads the handpause shadow.
        this.handpause0 = this.handpause;
        this.handpause = handpause;
    }

    public void setIconAddr(String iconAddr) {
        this.iconAddr = iconAddr;
    }

    public DownloadInfo setId(int id) {
        this.id = id;
        return this;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public void setLmd5(String lmd5) {
        this.lmd5 = lmd5;
    }

    public void setNeedPay(boolean isPay) {
        this.isPay = isPay;
    }

    public DownloadInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public void setPatchBytes(long patchBytes) {
        this.patchBytes = patchBytes;
    }

    public void setProgress(int progress) {
        this.progress0 = this.progress;
        this.progress = progress;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getForceFreeDownFlag() {
        return forceFreeDownFlag;
    }

    public void setForceFreeDownFlag(int forceFreeDownFlag) {
        this.forceFreeDownFlag = forceFreeDownFlag;
    }

    public int getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(int sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    /** The store's own server gives this download's address. */
    public boolean isFormSelf() {
        return sourceFrom == 0;
    }

    public String getDataflowErrorMessage() {
        return dataflowErrorMessage;
    }

    public void setDataflowErrorMessage(String dataflowErrorMessage) {
        this.dataflowErrorMessage = dataflowErrorMessage;
    }

    public void setSmart(int isSmart) {
        this.isSmart0 = this.isSmart;
        this.isSmart = isSmart;
    }

    public void setTmd5(String tmd5) {
        this.tmd5 = tmd5;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public DownloadInfo setVersionCode(String versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setWifistatus(int wifistatus) {
        this.wifistatus0 = this.wifistatus;
        this.wifistatus = wifistatus;
    }

    public String toString() {
        // Log text that leaves out referer, patch size, hand-pause, pay and campaign fields.
        return "[" + "id=" + this.id + ", appName=" + this.appName + ", downloadStatus=" + this.downloadStatus + ", downloadUrl=" + this.downloadUrl + ", flag=" + this.flag + ", iconAddr=" + this.iconAddr + ", installPath=" + this.installPath + ", packageName=" + this.packageName + ", progress=" + this.progress + ", currentBytes=" + this.currentBytes + ", totalBytes=" + this.totalBytes + ", versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", wifistatus=" + this.wifistatus + ", isSmart=" + this.isSmart + ", lmd5=" + this.lmd5 + ", tmd5=" + this.tmd5 + ", appSize=" + this.appSize + "]";
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match the Parcel constructor field for field, so a new field goes at the
        // same place in both; flags is not used.
        parcel.writeInt(this.id);
        parcel.writeString(this.packageName);
        parcel.writeString(this.versionName);
        parcel.writeString(this.installPath);
        parcel.writeString(this.iconAddr);
        parcel.writeString(this.appName);
        parcel.writeString(this.versionCode);
        parcel.writeString(this.downloadUrl);
        parcel.writeLong(this.currentBytes);
        parcel.writeLong(this.totalBytes);
        parcel.writeInt(this.downloadStatus);
        parcel.writeInt(this.flag);
        parcel.writeInt(this.progress);
        parcel.writeInt(this.wifistatus);
        parcel.writeString(this.referer);
        parcel.writeInt(this.isSmart);
        parcel.writeString(this.lmd5);
        parcel.writeString(this.tmd5);
        parcel.writeLong(this.patchBytes);
        parcel.writeInt(this.handpause);
        parcel.writeInt(this.activityId);
        parcel.writeInt(this.forceFreeDownFlag);
        parcel.writeInt(this.sourceFrom);
        parcel.writeString(this.downloadType);
        parcel.writeString(this.dataflowErrorMessage);
    }
}
