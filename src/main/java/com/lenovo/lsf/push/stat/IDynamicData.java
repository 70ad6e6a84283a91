package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.lenovo.lsf.push.stat.vo.DynamicData.CellInfo;
import com.lenovo.lsf.push.stat.vo.DynamicData.DataAccessInfo;

/**
 * Network, SIM and cell data for the statistics reports. simId is a SIM slot index;
 * DynamicDataImpl reads slots 0 and 1 and treats 0 as the default. getReadySim returns the slot to
 * use. Cell lookups may block for several seconds while waiting for a complete location.
 */
public interface IDynamicData {

    /**
     * 获得接入点
     *
     * @param context
     *            上下文
     * @return 当前移动终端所在接入点
     */
    String getAPN(Context context);

    /**
     * 获得SIM卡有效性
     *
     * @return
     */
    int getReadySim(Context context);

    /**
     * 获得电池状态
     *
     * @return
     */
    boolean getBatteryState();

    /**
     * 获得CDMA网络信息
     *
     * @param context
     * @return cdmaCellLocation CDMA网络信息
     */
    CdmaCellLocation getCdmaCellLocation(Context context, int simId);

    /**
     * 获得GSM网络信息
     *
     * @param context
     * @return gsmCellLocation GSM网络信息
     */
    GsmCellLocation getGsmCellLocation(Context context, int simId);

    /**
     * 获得无线接入点信息
     *
     * @param context
     * @return CellInfo 无线接入点信息
     */
    CellInfo getCellInfo(Context context);

    /**
     * 获得socket连接信息
     *
     * @param context
     * @return DataAccessInfo
     */
    DataAccessInfo getDataAccessInfo(Context context);

    /**
     *
     * @param context
     * @return SSID
     */
    String getSSID(Context context);

    /**
     * 获得IP地址
     *
     * @param context
     * @return IP 获得本机IP
     */
    String getIP(Context context);

    /**
     * 设置电池状态
     *
     * @param old
     */
    void setBarraryState(boolean old);

    /**
     *
     * @param context
     * @return 当前连接网络模式
     */
    String getNetworkMode(Context context);


    /**
     * 获取运营商代码
     *
     * @param context
     * @return 运营商代码
     */
    String getOperatorCode(Context context, int simId);

    /**
     * 获取IMSI
     *
     * @param context
     * @return IMSI
     */
    String getIMSI(Context context, int simId);

}
