/*
 * Shared integer codes for the state of a download button or progress bar; the negative values
 * mark download errors and waiting for Wi-Fi.
 */
package com.lenovo.leos.appstore.download;

/**
 * 按钮状态或者下载条状态 公共接口
 *
 */

public interface BtnStatus {
    /**
     * The codes from STATE_LOCAL through STATE_INSTALLING are the distinct single bits 1, 2, 4, 8
     * and 16; the later codes are not bit values.
     */
    static final int STATE_NONE = 0x00;
    static final int STATE_LOCAL = 0x01;
    static final int STATE_UPDATE = 0x02;
    static final int STATE_BESTUPDATE = 0x04;
    //准备下载
    static final int STATE_PREPAREING = 0x08;
    //正在安装
    static final int STATE_INSTALLING = 0x10;
    //等待
    static final int STATE_READY = 0xBE;
    //等待
    static final int STATE_PENDING = 0xBF;
    //正在下载
    static final int STATE_DOWNLOADING = 0xC0;
    //暂停
    static final int STATE_PAUSE = 0xC1;
    //成功
    static final int STATE_COMPLETE = 0xC8;
    //失败
    static final int STATE_DOWNLOAD_ERROR = -1;
    static final int STATE_DOWNLOAD_ERROR_SDCARD = -2;
    static final int STATE_DOWNLOAD_WIFI_WAIT = -3;
}
