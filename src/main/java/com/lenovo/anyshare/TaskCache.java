/*
 * Holds pending transfer items for each device, keyed first by device id and then by item name, so
 * the download listener can check whether a task is still wanted. Every method is synchronized on
 * the instance, so all callers share one lock.
 */
package com.lenovo.anyshare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TaskCache {

    /**
     * Maps a device id to an inner map from item name to item. Adding an item whose name is
     * already present replaces the earlier entry.
     */
    Map tasks = new HashMap();

    public synchronized void addTask(String deviceId, TransferCollection collection) {
        // Deleted collections are not cached.
        if (collection.isDeleted()) {
            return;
        }
        Map deviceTasks = (Map) tasks.get(deviceId);
        if (deviceTasks == null) {
            deviceTasks = new HashMap();
            tasks.put(deviceId, deviceTasks);
        }
        deviceTasks.put(collection.getName(), collection);
    }

    public synchronized void addTasks(String deviceId, List collections) {
        Map deviceTasks = (Map) tasks.get(deviceId);
        if (deviceTasks == null) {
            deviceTasks = new HashMap();
            tasks.put(deviceId, deviceTasks);
        }
        for (Object collection : collections) {
            // Each element is cast to TransferItem2, and other types throw ClassCastException.
            TransferItem2 item = (TransferItem2) collection;
            if (item.isDeleted()) {
                continue;
            }
            deviceTasks.put(item.getName(), item);
        }
        // A device map left with no entries is dropped, so a list of only deleted items for a new
        // device leaves nothing behind.
        if (deviceTasks.isEmpty()) {
            tasks.remove(deviceId);
        }
    }

    public synchronized TransferItem removeTask(String deviceId, String taskId) {
        Map deviceTasks = (Map) tasks.get(deviceId);
        // An unknown device or name yields null.
        return deviceTasks == null ? null : (TransferItem) deviceTasks.remove(taskId);
    }

    public synchronized Collection removeAllTasks(String deviceId) {
        Map deviceTasks = (Map) tasks.remove(deviceId);
        // Returns the removed map's values view, or a new empty list when the device had no
        // entries.
        return deviceTasks == null ? new ArrayList() : deviceTasks.values();
    }

    public synchronized void clearTasks() {
        tasks.clear();
    }

    public synchronized boolean hasTask(String deviceId, String taskId) {
        Map deviceTasks = (Map) tasks.get(deviceId);
        return deviceTasks == null ? false : deviceTasks.containsKey(taskId);
    }
}
