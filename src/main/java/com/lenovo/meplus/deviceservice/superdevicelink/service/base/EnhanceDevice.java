/*
 * Describes a device: an SFDeviceInfo core plus hardware, OS and client details, which
 * MessageBuilder reads when it writes responses and device updates. It is Parcelable, but only a
 * subset travels through a parcel. writeToParcel and the Parcel constructor handle the same eight
 * fields in the same order. Everything else (manufacturer, brand, resolution, version and flag
 * fields) comes back at its Java default after unparcelling.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

public class EnhanceDevice implements Parcelable {
    private String deviceBrand;
    private String deviceIdType;
    /**
     * Never null after the no-argument constructor, which supplies an empty SFDeviceInfo;
     * setDeviceInfo replaces it with whatever it is given.
     */
    private SFDeviceInfo deviceInfo;
    private String deviceManufacturer;
    private String deviceName;
    private String deviceStatus;
    private String deviceType;
    private String lang;
    private String osVersion;
    /**
     * Has no initializer, so it is 0 until set. MessageBuilder sends it as its string form, so 28
     * becomes "28".
     */
    private int sdkVersion;
    /**
     * Screen metrics start at 0 and are sent as decimal strings, so an unset value goes out as
     * "0".
     */
    private int dpi = 0;
    private int horizontalResolution = 0;
    private int verticalResolution = 0;
    private int channel = 0;
    /**
     * Boolean flags default to false and are sent by MessageBuilder as the strings "true" or
     * "false".
     */
    private boolean hasSim = false;
    private boolean isTablet = false;
    private String osName = null;
    private String clientVersion = null;
    private String packageName = null;
    private boolean isLenovo = false;
    private boolean isRoot = false;
    private String ipAddress = null;
    private long timestamp = 0;
    private boolean isConnected = false;
    private boolean isCached = false;
    /**
     * The Parcelable contract needs this static CREATOR field so Android can rebuild instances; it
     * delegates to EnhanceDeviceCreator.
     */
    public static final Parcelable.Creator<EnhanceDevice> CREATOR = new EnhanceDeviceCreator();

    @Override // android.os.Parcelable
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public EnhanceDevice() {
        // Gives each new device an empty SFDeviceInfo, so callers such as MessageBuilder can read
        // it without a null check.
        this.deviceInfo = new SFDeviceInfo();
    }

    public void setDeviceInfo(SFDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public SFDeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceManufacturer() {
        return this.deviceManufacturer;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getDeviceBrand() {
        return this.deviceBrand;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return this.lang;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public int getSdkVersion() {
        return this.sdkVersion;
    }

    public void setHorizontalResolution(int horizontalResolution) {
        this.horizontalResolution = horizontalResolution;
    }

    public int getHorizontalResolution() {
        return this.horizontalResolution;
    }

    public void setVerticalResolution(int verticalResolution) {
        this.verticalResolution = verticalResolution;
    }

    public int getVerticalResolution() {
        return this.verticalResolution;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getDpi() {
        return this.dpi;
    }

    public void setDeviceIdType(String deviceIdType) {
        this.deviceIdType = deviceIdType;
    }

    public String getDeviceIdType() {
        return this.deviceIdType;
    }

    public int getChannel() {
        return this.channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public boolean hasSim() {
        return this.hasSim;
    }

    public void setHasSim(boolean hasSim) {
        this.hasSim = hasSim;
    }

    public boolean isTablet() {
        return this.isTablet;
    }

    public void setIsTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

    public String getClientVersion() {
        return this.clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public boolean isLenovo() {
        return this.isLenovo;
    }

    public void setIsLenovo(boolean isLenovo) {
        this.isLenovo = isLenovo;
    }

    public boolean isRoot() {
        return this.isRoot;
    }

    public void setIsRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in the Parcel constructor below. Adding, removing or
        // reordering a field in one without the other shifts every later value.
        dest.writeParcelable(this.deviceInfo, flags);
        dest.writeString(this.ipAddress);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceType);
        dest.writeString(this.deviceStatus);
        dest.writeLong(this.timestamp);
        // Booleans are stored as the ints 1 or 0 and read back with != 0, so any non-zero int
        // means true.
        dest.writeInt(this.isConnected ? 1 : 0);
        dest.writeInt(this.isCached ? 1 : 0);
    }

    public EnhanceDevice(Parcel source) {
        // Uses SFDeviceInfo's class loader so the nested Parcelable can be instantiated.
        this.deviceInfo = (SFDeviceInfo) source.readParcelable(SFDeviceInfo.class.getClassLoader());
        this.ipAddress = source.readString();
        this.deviceName = source.readString();
        this.deviceType = source.readString();
        this.deviceStatus = source.readString();
        this.timestamp = source.readLong();
        this.isConnected = source.readInt() != 0;
        this.isCached = source.readInt() != 0;
    }

    /**
     * DeviceCache sets this to true on every device it stores.
     */
    public void setIsCached(boolean isCached) {
        this.isCached = isCached;
    }
}
