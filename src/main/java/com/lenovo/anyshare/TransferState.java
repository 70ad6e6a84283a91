package com.lenovo.anyshare;

public enum TransferState {
    WAITING, PROCESSING, COMPLETED, ERROR
}
