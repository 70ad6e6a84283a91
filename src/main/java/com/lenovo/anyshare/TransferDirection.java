package com.lenovo.anyshare;

public enum TransferDirection {
    SEND, RECEIVE
}
