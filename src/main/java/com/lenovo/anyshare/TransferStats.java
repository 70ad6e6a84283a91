package com.lenovo.anyshare;

/**
 * Mutable transfer totals that TransferAnalytics reads and turns into labelled events.
 */
public class TransferStats {
    public long fileSize = 0;
    public int fileCount = 0;
    public int failedCount;
    public long startTime = 0;
    long endTime = 0;
}
