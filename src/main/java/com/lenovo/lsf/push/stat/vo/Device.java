package com.lenovo.lsf.push.stat.vo;

import java.util.ArrayList;
import java.util.List;

/** The device part of the statistics report (DeviceDataImpl fills it, PullBuildXMLService writes it). */
public class Device {
    public String deviceModel;
    public String mac;
    public String sn;
    public String osName = "Android";
    public List<DeviceID> deviceIDs = new ArrayList<DeviceID>();
    private String deviceOSVer;
    private String deviceCustVer;
    private AppInfo appInfo;
    private AppInfo channelInfo;

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getMac() {
        return mac;
    }

    public String getSn() {
        return sn;
    }

    public String getOsName() {
        return osName;
    }

    public List<DeviceID> getDeviceIDs() {
        return deviceIDs;
    }

    public String getDeviceOSVer() {
        return deviceOSVer;
    }

    public void setDeviceOSVer(String deviceOSVer) {
        this.deviceOSVer = deviceOSVer;
    }

    public String getDeviceCustVer() {
        return deviceCustVer;
    }

    public void setDeviceCustVer(String deviceCustVer) {
        this.deviceCustVer = deviceCustVer;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public AppInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(AppInfo channelInfo) {
        this.channelInfo = channelInfo;
    }
}
