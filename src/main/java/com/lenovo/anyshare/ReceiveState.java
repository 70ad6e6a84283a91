/*
 * States handed to ReceiveStateCallback, which picks the wait text and network hint for each.
 */
package com.lenovo.anyshare;

/**
 * 接收端状态：初始化、等待、停止
 *
 */
public enum ReceiveState {

    INIT, WAITING, STOP;

    private ReceiveState() {
    }
}
