package com.lenovo.lsf.push.ui;

/** An app a message is meant for: package name and least version code. */
public class PushCode {
    public int code;
    public String name;
}
