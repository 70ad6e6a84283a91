package com.lenovo.lsf.push.stat;

import com.lenovo.lsf.upgrade.ipc.vo.AppInstall;

/**
 * Feedback event recording. FeedBackDataImpl has the same methods, stores each event at once and
 * returns false or null.
 */
public interface IFeedBackData{

    /**
     * 保存下载数据
     *
     * @param app
     */
    boolean appDownload(AppInstall app);

    /**
     *
     * @param app
     */
    boolean appInstall(AppInstall app);

    /**
     * 保存被点击消息
     *
     * @param msgIDs
     */
    String clickMessages(String msgIDs);

    /**
     * 保存通知栏消息或系统提示框消息
     *
     * @param msgIDs
     */
    String displayMessages(String msgIDs);
    /**
     * 保存推送引擎升级数据
     *
     * @param engine
     */
    boolean engineUpgrade(AppInstall engine);

}
