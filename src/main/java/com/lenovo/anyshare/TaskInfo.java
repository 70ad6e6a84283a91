/*
 * Holds an index and path, starting at -1 and null until assigned.
 */
package com.lenovo.anyshare;

public class TaskInfo {
    public int index;
    public String path;

    public TaskInfo() {
        this.index = -1;
        this.path = null;
    }
}
