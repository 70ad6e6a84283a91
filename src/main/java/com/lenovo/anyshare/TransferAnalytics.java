/*
 * Turns one TransferStats into two analytics events. It first works out the elapsed seconds and
 * the average speed, then maps elapsed time, total size, file count, failure count and speed to
 * labels. Each label comes from an ordered if/else chain where the first matching bound wins, and
 * each result is logged. The first event carries the labels, and the second carries the raw
 * numbers plus the speed in MB/s. The static isHotspot flag picks the hotspot or LAN event ids for
 * both events.
 */
package com.lenovo.anyshare;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.HashMap;

public class TransferAnalytics {

    /**
     * Static and mutable, so every call uses whatever value it holds when the events are built.
     */
    public static boolean isHotspot = false;

    public static void recordTransferEvent(Context context, TransferStats stats) {
        // Elapsed time comes from the wall clock in seconds. A startTime of 0 is treated as one
        // second, which makes the speed equal to fileSize. A zero elapsed time makes the float
        // speed infinite, which lands in the top speed label.
        float completedTime = stats.startTime == 0L ?
                1.0F : (System.currentTimeMillis() - stats.startTime) / 1000.0F;

        String completedScope;
        // Time bounds are exclusive upper limits in seconds. Example: 4.2 fails < 3, passes < 5,
        // and gets ">=3s, <5s".
        if (completedTime < 3) {
            completedScope = "<3s";
        } else if (completedTime < 5) {
            completedScope = ">=3s, <5s";
        } else if (completedTime < 10) {
            completedScope = ">=5s, <10s";
        } else if (completedTime < 15) {
            completedScope = ">=10s, <15s";
        } else if (completedTime < 20) {
            completedScope = ">=15s, <20s";
        } else if (completedTime < 30) {
            completedScope = ">=20s, <30s";
        } else if (completedTime < 60) {
            completedScope = ">=30s, <1m";
        } else if (completedTime < 180) {
            completedScope = ">=1m, <3m";
        } else if (completedTime < 300) {
            completedScope = ">=3m, <5m";
        } else if (completedTime < 600) {
            completedScope = ">=5m, <10m";
        } else if (completedTime < 1800) {
            completedScope = ">=10m, <30m";
        } else if (completedTime < 3600) {
            completedScope = ">=30m, <1h";
        } else {
            completedScope = ">=1h";
        }
        Logger.log("TransferAnalytics", "completed time:" + completedTime +
                ", scope:" + completedScope);

        long fileSize = stats.fileSize;
        String sizeScope;
        // Size bounds are in bytes with binary multiples. Example: 1048576 is not < 1048576, so it
        // gets ">=1M, <2M".
        if (fileSize < 10240L) {
            sizeScope = "<10K";
        } else if (fileSize < 51200) {
            sizeScope = ">=10K, <50K";
        } else if (fileSize < 102400) {
            sizeScope = ">=50K, <100K";
        } else if (fileSize < 307200) {
            sizeScope = ">=100K, <300K";
        } else if (fileSize < 512000) {
            sizeScope = ">=300K, <500K";
        } else if (fileSize < 1048576) {
            sizeScope = ">=500K, <1M";
        } else if (fileSize < 2097152) {
            sizeScope = ">=1M, <2M";
        } else if (fileSize < 3145728) {
            sizeScope = ">=2M, <3M";
        } else if (fileSize < 5242880) {
            sizeScope = ">=3M, <5M";
        } else if (fileSize < 10485760) {
            sizeScope = ">=5M, <10M";
        } else if (fileSize < 15728640) {
            sizeScope = ">=10M, <15M";
        } else if (fileSize < 20971520) {
            sizeScope = ">=15M, <20M";
        } else if (fileSize < 31457280) {
            sizeScope = ">=20M, <30M";
        } else if (fileSize < 52428800) {
            sizeScope = ">=30M, <50M";
        } else if (fileSize < 104857600) {
            sizeScope = ">=50M, <100M";
        } else if (fileSize < 314572800) {
            sizeScope = ">=100M, <300M";
        } else if (fileSize < 524288000) {
            sizeScope = ">=300M, <500M";
        } else if (fileSize < 1073741824) {
            sizeScope = ">=500M, <1G";
        } else if (fileSize < 2147483648L) {
            sizeScope = ">=1G, <2G";
        } else if (fileSize < 3221225472L) {
            sizeScope = ">=2G, <3G";
        } else if (fileSize < 5368709120L) {
            sizeScope = ">=3G, <5G";
        } else if (fileSize < 10737418240L) {
            sizeScope = ">=5G, <10G";
        } else {
            sizeScope = ">=10G";
        }
        Logger.log("TransferAnalytics", "filesize:" + fileSize + ", scope:" + sizeScope);

        int fileCount = stats.fileCount;
        String countScope;
        // Count labels use inclusive upper bounds, unlike the time and size chains. Example: 7
        // fails the exact checks and <= 5, passes <= 10, and gets ">5, <=10".
        if (fileCount == 1) {
            countScope = "1";
        } else if (fileCount == 2) {
            countScope = "2";
        } else if (fileCount == 3) {
            countScope = "3";
        } else if (fileCount <= 5) {
            countScope = ">3, <=5";
        } else if (fileCount <= 10) {
            countScope = ">5, <=10";
        } else if (fileCount <= 20) {
            countScope = ">10, <=20";
        } else if (fileCount <= 30) {
            countScope = ">20, <=30";
        } else if (fileCount <= 50) {
            countScope = ">30, <=50";
        } else if (fileCount <= 100) {
            countScope = ">50, <=100";
        } else if (fileCount <= 200) {
            countScope = ">100, <=200";
        } else if (fileCount <= 300) {
            countScope = ">200, <=300";
        } else if (fileCount <= 500) {
            countScope = ">300, <=500";
        } else if (fileCount <= 1000) {
            countScope = ">500, <=1K";
        } else if (fileCount <= 2000) {
            countScope = ">1K, <=2K";
        } else if (fileCount <= 3000) {
            countScope = ">2K, <=3K";
        } else if (fileCount <= 5000) {
            countScope = ">3K, <=5K";
        } else if (fileCount <= 10000) {
            countScope = ">5K, <=10K";
        } else {
            countScope = ">10K";
        }
        Logger.log("TransferAnalytics", "file count:" + fileCount + ", scope:" + countScope);

        int failedCount = stats.failedCount;
        String failedScope;
        // An unset failedCount is 0, the int field default, and gets the label "0".
        if (failedCount == 0) {
            failedScope = "0";
        } else if (failedCount == 1) {
            failedScope = "1";
        } else if (failedCount == 2) {
            failedScope = "2";
        } else if (failedCount == 3) {
            failedScope = "3";
        } else if (failedCount <= 5) {
            failedScope = ">3, <=5";
        } else if (failedCount <= 10) {
            failedScope = ">5, <=10";
        } else if (failedCount <= 20) {
            failedScope = ">10, <=20";
        } else if (failedCount <= 30) {
            failedScope = ">20, <=30";
        } else if (failedCount <= 50) {
            failedScope = ">30, <=50";
        } else if (failedCount <= 100) {
            failedScope = ">50, <=100";
        } else {
            failedScope = ">100";
        }
        Logger.log("TransferAnalytics", "failed count:" + failedCount + ", scope:" + failedScope);

        // Average speed in bytes per second as a float. Example: 10485760 bytes over 4 seconds
        // gives 2621440.
        float speed = (fileSize * 1.0f / (completedTime));
        String speedScope;
        if (speed < 1024) {
            speedScope = "<1KB/s";
        } else if (speed < 10240) {
            speedScope = ">=1KB/s, < 10KB/s";
        } else if (speed < 51200) {
            speedScope = ">=10KB/s, < 50KB/s";
        } else if (speed < 102400) {
            speedScope = ">=50KB/s, < 100KB/s";
        } else if (speed < 307200) {
            speedScope = ">=100KB/s, < 300KB/s";
        } else if (speed < 512000) {
            speedScope = ">=300KB/s, < 500KB/s";
        } else if (speed < 1048576) {
            speedScope = ">=500KB/s, < 1MB/s";
        } else if (speed < (1024 * 1024 * 3 / 2)) {
            speedScope = ">=1MB/s, < 1.5MB/s";
        } else if (speed < (1024 * 1024 * 2)) {
            speedScope = ">=1.5MB/s, < 2MB/s";
        } else if (speed < (1024 * 1024 * 5 / 2)) {
            speedScope = ">=2MB/s, < 2.5MKB/s";
        } else if (speed < (1024 * 1024 * 3)) {
            speedScope = ">=2.5MB/s, < 3MB/s";
        } else if (speed < (1024 * 1024 * 4)) {
            speedScope = ">=3MB/s, < 4MB/s";
        } else if (speed < (1024 * 1024 * 5)) {
            speedScope = ">=4MB/s, < 5MB/s";
        } else if (speed < (1024 * 1024 * 6)) {
            speedScope = ">=5MB/s, < 6MB/s";
        } else if (speed < (1024 * 1024 * 7)) {
            speedScope = ">=6MB/s, < 7MB/s";
        } else if (speed < (1024 * 1024 * 8)) {
            speedScope = ">=7MB/s, < 8MB/s";
        } else if (speed < (1024 * 1024 * 9)) {
            speedScope = ">=8MB/s, < 9MB/s";
        } else if (speed < (1024 * 1024 * 10)) {
            speedScope = ">=9MB/s, < 10MB/s";
        } else {
            speedScope = ">10M/s";
        }
        Logger.log("TransferAnalytics", "speed:" + speed + ", scope:" + speedScope);

        String generalEventId;
        if (isHotspot) {
            generalEventId = "TransferSpeedGeneralHotspot";
        } else {
            generalEventId = "TransferSpeedGeneralLan";
        }
        // The same five keys appear in both events. Here they hold the labels, and in the second
        // map the raw values.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("completed_time", completedScope);
        map.put("file_size", sizeScope);
        map.put("file_count", countScope);
        map.put("failed_count", failedScope);
        map.put("speed", speedScope);
        Logger.log("TransferAnalytics", "general event:" + generalEventId);
        Analytics.getInstance().onEvent(context, generalEventId, map);

        String actualEventId;
        if (isHotspot) {
            actualEventId = "TransferSpeedActualHotspot";
        } else {
            actualEventId = "TransferSpeedActualLan";
        }
        // A new map is built for the second event instead of changing the one already given to the
        // first event.
        map = new HashMap<String, String>();
        DecimalFormat df = new DecimalFormat("#.##");
        // "#.##" keeps up to two decimals. Example: 2621440 / 1048576 gives 2.5, so the speed
        // reads "2.5MBytes/s".
        String s = df.format(speed/(1024*1024));
        s += "MBytes/s";
        Logger.log("TransferAnalytics", "real speed:" + s);
        // The cast truncates the elapsed seconds, so 4.9 is reported as "4".
        map.put("completed_time", "" + (long) completedTime);
        map.put("file_size", "" + fileSize);
        map.put("file_count", "" + fileCount);
        map.put("failed_count", "" + failedCount);
        map.put("speed", s);
        Logger.log("TransferAnalytics", "actual event:" + actualEventId);
        Analytics.getInstance().onEvent(context, actualEventId, map);
    }
}
