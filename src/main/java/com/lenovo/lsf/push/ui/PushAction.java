package com.lenovo.lsf.push.ui;

/** An action of a pushed message (name and value). */
public class PushAction {
    public String name;
    public String value;
}
