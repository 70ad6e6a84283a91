package com.lenovo.lsf.push.ui;

/** A named value of a pushed message (e.g. a preinstall tag: package, version range, installed or not). */
public class PushItem {
    public String name;
    public String value;
    public boolean checked;
    public String extra;
}
