package com.lenovo.anyshare;

public enum TransferState {
    WAITING, COMPLETED, ERROR
}
