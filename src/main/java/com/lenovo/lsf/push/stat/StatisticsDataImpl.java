/*
 * Decides which statistics to report and builds the encrypted payload through PullBuildXMLService.
 * getStatDataXML includes the Device section only while no device report is recorded for the
 * current app versionCode. It includes each dynamic part only when that part differs from the
 * cached last-sent value. The device flag lives in the private "statistics" SharedPreferences file
 * as the versionCode stored by postDevice; isPostDevice compares it with the live versionCode.
 * checkDeviceVer clears the flag when the version changes, and removeDevice clears it
 * unconditionally.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;

import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.util.AppUtil2;
import com.lenovo.lsf.push.stat.vo.Device;
import com.lenovo.lsf.push.stat.vo.DynamicData;
import com.lenovo.lsf.push.stat.vo.FeedBackData;

/**
 * 统计数据管理.
 */
public class StatisticsDataImpl extends AbstractData implements IStatisticsData{

    /**
     * Lazily created singleton, returned by getInstance through the interface type.
     */
    private static volatile IStatisticsData instance = null;
    /**
     * 统计数据的SharedPreferences文件名
     */
    private static final String STATICTIDS = "statistics";
    /**
     * 已上报设备信息时的版本号
     */
    private static final String STATICTIDS_DEVICE_VERSION = "static_device_version";

    /**
     * Holds the versionCode seen by the last checkDeviceVer; it sits in the same preferences file
     * as the device flag.
     */
    private static final String DEVICE_VERSION_KEY = "lsf_device_version";

    private StatisticsDataImpl() {}

    public static IStatisticsData getInstance() {
        if (instance == null) {
            instance = new StatisticsDataImpl();
        }
        return instance;
    }

    /**
     * Returns true when this app is not the package named in the check and that package reports a
     * version name not starting with V4.0.0. isPostDevice then treats the device as already
     * reported, so Device is never included from such apps.
     */
    public static boolean isSdkLimit(Context mContext) {
		// 已安装com.lenovo.lsf.device且版本不是V4.0.0时受限
		String packageName = mContext.getPackageName();
		if (!packageName.equals("com.lenovo.lsf.device")) {
			String  apkVersion = AppUtil2.getVersionName(mContext, "com.lenovo.lsf.device");
			if (apkVersion.length()>0 && !apkVersion.startsWith("V4.0.0")){
				PushLogger.log(mContext, LogLevel.DEBUG, "StataticsDataImpl.isSdkLimit", "Return true. pkg="+packageName+", apkVer="+apkVersion);
				return true;
			}
		}
		PushLogger.log(mContext, LogLevel.DEBUG, "StataticsDataImpl.isSdkLimit", "Return false. pkg="+packageName);
		return false;
    }

    @Override
    public void checkDeviceVer(Context mContext) {
        Editor mEditor = null;
        PackageManager pm = mContext.getPackageManager();
        int versionCode = 0;
        // If the package lookup throws, versionCode stays 0, and a different stored value still
        // triggers the reset below.
        try {
            versionCode = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (Exception e) {
        }
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(STATICTIDS, Context.MODE_PRIVATE);
        int currVer = mSharedPreferences.getInt(DEVICE_VERSION_KEY, 0);
        PushLogger.log(mContext, LogLevel.INFO, "StataticsDataImpl.checkDeviceVer", "currVer: "+currVer+"|versionCode: "+versionCode);
        // Example: on first run the stored value is 0 and versionCode is 12, so the flag is
        // removed and 12 is stored. Later calls with 12 change nothing until an upgrade to 13.
        if(versionCode != currVer) {
            mEditor = mSharedPreferences.edit();
            //版本变化时清除设备上报标志
            mEditor.remove(STATICTIDS_DEVICE_VERSION);
            mEditor.putInt(DEVICE_VERSION_KEY, versionCode);
            mEditor.commit();
        }
    }

    /**
     * 获取DeviceData
     * @return XML
     */
    @Override
    public String getDeviceXML(){
        // Returns null in this class; getStatDataXML builds the whole payload instead.
        return null;
    };

    /**
     * 获取Localization 设备XML
     * @param mContext 上下文
     * @return 设备XML
     */
    public String getDeviceXML(Context mContext){
        return null;
    };

    /**
     * 获取DynamicData
     * @return XML
     */
    @Override
    public String getDynamicDataXML(){
        return null;
    }

    /**
     * 获取FeedBackData
     * @return XML
     */
    @Override
    public String getFeedBackDataXML(){
        return null;
    }

    /**
     * 获取统计数据
     * @return XML
     */
    @Override
    public synchronized String getStatDataXML(Context mContext) {

        // 如果没有上报过Device 则发送
        Device device = !isPostDevice(mContext) ? DeviceDataImpl.getInstance().getDevice(mContext) : null;
        //动态信息
        DynamicData sendDynamicData = new DynamicData();
        IDynamicData dynamicData = DynamicDataImpl.getInstance(mContext);
        // sentData caches the values already handed out, and only parts that differ from
        // it go into sendDynamicData. The cache is updated here, before the XML is built or sent,
        // so an unchanged value is reported by one call only.
        DynamicData sentData = dynamicData();
        //基站信息
        DynamicData.CellInfo cellInfo = dynamicData.getCellInfo(mContext);
        // A missing cache entry always counts as changed, so the first call reports the current
        // cell info. The cache's equals is given the current value, so a null current value also
        // counts as changed.
        if (sentData.getCellInfo() == null || !sentData.getCellInfo().equals(cellInfo)) {
            sendDynamicData.setCellInfo(cellInfo);
            //updateCache
            sentData.setCellInfo(cellInfo);
        }
        DynamicData.DataAccessInfo dataAccessInfo = dynamicData.getDataAccessInfo(mContext);
        if (sentData.getDataAccessInfo() == null || !sentData.getDataAccessInfo().equals(dataAccessInfo)) {
            sentData.setDataAccessInfo(dataAccessInfo);
            sendDynamicData.setDataAccessInfo(dataAccessInfo);
        }
        // Here the live stateChange is compared against the cache, so a null stateChange is never
        // reported. A fresh copy holding only the battery state is both sent and cached.
        if (stateChange != null && !stateChange.equals(sentData.getStateChange())) {
            DynamicData.StateChange sendStateChag = new DynamicData.StateChange();
            sendStateChag.setBatteryState(stateChange.getBatteryState());
            sendDynamicData.setStateChange(sendStateChag);
            //updateCache
            sentData.setStateChange(sendStateChag);
        }

        PushLogger.log(mContext, LogLevel.DEBUG, "StatisticsDataImpl", "getStatDataXML");
        //获取统计信息
        FeedBackData feedBackData = FeedBackDataImpl.getInstance(mContext).getReportData();

        // A payload is built only when some dynamic part changed, feedback exists or Device is
        // due. Otherwise "" marks no data, which differs from the null returned when building or
        // encryption fails.
        if (sendDynamicData.getCellInfo() != null || sendDynamicData.getDataAccessInfo() != null ||
                sendDynamicData.getStateChange() != null || !feedBackData.isEmpty() || !isPostDevice(mContext)) {
            return PullBuildXMLService.buildAllXmlSecret(mContext, device, sendDynamicData, feedBackData);
        } else {//无数据
            return "";
        }
    };

    /**
     * 判断当前版本是否已发送过设备信息
     * @return true 代表已经发送过 false 没有发送
     */
    @Override
    public boolean isPostDevice(Context mContext) {

		// A limited SDK reports the device as already sent, so getStatDataXML leaves Device out.
		if(isSdkLimit(mContext)){
			return true;
		}
		int static_version=0;
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(STATICTIDS, Context.MODE_PRIVATE);

		PackageManager pm = mContext.getPackageManager();
		int  versionCode = 0;
		try {
			versionCode = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (Exception e) {
		}
        
        static_version = mSharedPreferences.getInt(STATICTIDS_DEVICE_VERSION, 0);
		//判断是否升级，如果升级重新发送Device
		PushLogger.log(mContext, LogLevel.INFO, "StataticsDataImpl.isPostDevice", "static_version: "+static_version+"|versionCode: "+versionCode);
		// Zero means never reported and can never match. For example, stored 12 with live 12 gives
		// true; stored 12 with live 13 after an upgrade gives false, so Device is sent again.
		return (static_version != 0) && (static_version == versionCode);
    };

    @Override
    public void postDevice(Context mContext) {
        PushLogger.log(mContext, LogLevel.INFO, "StataticsDataImpl.postDevice", "postDevice");
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(STATICTIDS, Context.MODE_PRIVATE);
        Editor mEditor = mSharedPreferences.edit();

		PackageManager pm = mContext.getPackageManager();
		int versionCode = 0;
		try {
			versionCode = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (Exception e) {
		}
        // Stores the live versionCode as the flag. If the lookup failed this stores 0, which
        // isPostDevice reads as not reported.
        mEditor.putInt(STATICTIDS_DEVICE_VERSION, versionCode);
        mEditor.commit();
    };

    /**
     * 删除设备上传标志，之后需要再次上传设备数据。
     * @param context 上下文
     */
    @Override
    public void removeDevice(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(STATICTIDS, Context.MODE_PRIVATE);
        // commit writes synchronously, so the next isPostDevice call already sees the flag gone.
        preferences.edit().remove(STATICTIDS_DEVICE_VERSION).commit();
    }
}
