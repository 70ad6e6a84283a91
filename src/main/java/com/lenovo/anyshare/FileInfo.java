package com.lenovo.anyshare;

/** A peer user as the sharing service knows it. */
public class FileInfo {
    public String id;
    public String name;
    /** 1 to 8: a built-in icon; 9: the peer's own picture. */
    public int avatarId;
}
