package com.lenovo.anyshare;

/**
 * 联系人条目域
 */
public enum ContactField {
    
    /**
     * 名字
     */
    NAME,

    /**
     * 电话
     */
    PHONE,

    /**
     * 邮箱
     */
    EMAIL,

    /**
     * 邮政地址
     */
    POSTAL_ADDRESS,

    /**
     * 组织机构
     */
    ORGANIZATION,

    /**
     * 即时通信
     */
    IM,

    /**
     * 照片
     */
    PHOTO,

    /**
     * 网址
     */
    WEBSITE,

    /**
     * SIP地址
     */
    SIP,

    /**
     * 昵称
     */
    NICKNAME,

    /**
     * 笔记
     */
    NOTE,

    /**
     * 出生日
     */
    BIRTHDAY,

    /**
     * 周年纪念日
     */
    ANNIVERSARY,

    /**
     * 自定义Android类型
     */
    ANDROID_CUSTOM;
}
