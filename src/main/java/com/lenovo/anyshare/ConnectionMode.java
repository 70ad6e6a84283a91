package com.lenovo.anyshare;

/**
 * Each non-IDLE value pairs a transport, WIFI or DIRECT, with a client or server role.
 */
public enum ConnectionMode {
    IDLE // 空闲状态
    ,
    WIFI_CLIENT // WIFI客户端模式
    ,
    WIFI_SERVER // WIFI服务端模式
    ,
    DIRECT_CLIENT // 直连客户端模式
    ,
    DIRECT_SERVER // 直连服务端模式
}
