package com.lenovo.lsf.push.msg;

import com.lenovo.lsf.push.ui.PushAction;
import com.lenovo.lsf.push.ui.PushItem;

import java.util.List;

/** A pushed message: title, body, url, its items and actions, and display options. */
public class PushMessage {
    public String title;
    public String body;
    public String url;
    public List<PushItem> items;
    public List<PushAction> actions;
    public String options;
}
