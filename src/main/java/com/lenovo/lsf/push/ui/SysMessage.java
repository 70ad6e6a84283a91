package com.lenovo.lsf.push.ui;

import com.lenovo.lsf.push.msg.PushMessage;

/**
 * A pushed system message: shown as a notification, opened as DisplayActivity (a "Dialog" with
 * icon, images and description, or an "Alert"), with an app to download. title, body (the
 * notification text) and options come from PushMessage.
 */
public class SysMessage extends PushMessage {
    public String fbid;
    /** Name of the app to download (the download's title). */
    public String name;
    public String content;
    public String showType;
    public String iconUrl;
    /** Image URLs, comma separated. */
    public String images;
    /** Networks the download may use, of "wifi", "2g", "3g". */
    public String netModes;
    /** Icon shown when the app is installed. */
    public String activeIcon;
    public boolean notifyEnabled = true;
    public boolean showAnyway;
    public PushCode target;
    public Link download;
    public Link schedule;

    /** A URL with a message of conditions (schedule: title = net modes, body/url = begin/end time, items = preinstall tags). */
    public static class Link {
        public String url;
        public PushMessage message;
    }
}
