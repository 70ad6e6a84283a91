package com.lenovo.anyshare;

/** A peer user as the sharing service knows it. */
public class FileInfo {
    public String name;
}
