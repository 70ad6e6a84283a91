package com.lenovo.lsf.push.stat;

import android.content.Context;

/**
 * Builds the statistics payloads as XML strings and handles device info. isPostDevice decides
 * whether to send it, postDevice sends it, and removeDevice deletes it after sending.
 */
public interface IStatisticsData {

    /**
     * 检测Device是否需要更新
     *
     * @param context
     */
    void checkDeviceVer(Context context);

    /**
     * 获取Device信息的xml
     *
     * @return
     */
    String getDeviceXML();

    /**
     * 获取客户端的dynamic信息xml
     *
     * @return
     */
    String getDynamicDataXML();

    /**
     * 获得服务端反馈数据 xml
     *
     * @return
     */
    String getFeedBackDataXML();

    /**
     * 获取统计客户端文件xml
     *
     * @return
     */
    String getStatDataXML(Context context);

    /**
     * 判断是否需要post Device 信息
     *
     * @param context
     */
    boolean isPostDevice(Context context);

    /**
     * 发送Device信息
     * @param context
     *            上下文
     */
    void postDevice(final Context context) ;

    /**
     * 发送Device信息后删除
     * @param context
     * 			  上下文
     */
    void removeDevice(Context context) ;

}
