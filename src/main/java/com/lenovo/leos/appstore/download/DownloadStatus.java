/*
 * Holds the fixed Chinese labels for an app's download and install states as string constants.
 * FREE and DOWNLOAD hold the same text, so comparing labels by value cannot tell them apart.
 */
package com.lenovo.leos.appstore.download;

public final class DownloadStatus {

    /**
     * The private constructor blocks instances, since only the static constants are used.
     */
    private DownloadStatus() {}

    /**
     * 等待中
     * */
    public static final String WAIT = "等待";
    /**
     * Label for the paused state.
     */
    public static final String PAUSE = "暂停";
    /**
     * 继续
     * */
    public static final String CONTINUE = "继续";
    /**
     * 下载
     * */
    public static final String DOWNLOAD = "下载";
    
    /**
     * 安装
     * */
    public static final String INSTALL = "安装";
    /**
     * 打开
     * */
    public static final String PERFORM = "打开";
    /**
     * 更新
     * */
    public static final String UPDATE = "更新";
    /**
     * Label for an update that saves data traffic, separate from the plain UPDATE label.
     */
    public static final String BESTUPDATE = "省流量更新";
    /**
     * 免费
     * */
    public static final String FREE = "下载";

    /**
     * 安装中
     * */
    public static final String INSTALLING = "安装中";

    /**
     * 准备中
     * */
    public static final String PREPAREING = "准备中";
}
