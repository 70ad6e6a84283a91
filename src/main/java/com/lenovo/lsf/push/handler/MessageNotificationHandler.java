package com.lenovo.lsf.push.handler;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.msg.PushMessage;
import com.lenovo.lsf.push.ui.DisplayTrigger;
import com.lenovo.lsf.push.ui.PushCode;
import com.lenovo.lsf.push.ui.PushItem;
import com.lenovo.lsf.push.ui.SysMessage;

import java.io.StringReader;
import java.util.ArrayList;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Hands each pushed message to its app: a broadcast whose action is the message's sid, with the
 * message in "body", for holders of com.lenovo.lsf.device.permission.MESSAGE. Messages of the
 * sid "sysmsg" are system messages for this engine to show (DisplayTrigger). The ack id is kept
 * (prefs lsf_sp, "ack") for the next poll.
 */
public class MessageNotificationHandler extends SimpleChannelUpstreamHandler {
    public static final String SYS_MSG_SID = "sysmsg";
    private static MessageNotificationHandler instance;
    final Context context;

    public MessageNotificationHandler(Context context) {
        this.context = context;
    }

    public static synchronized MessageNotificationHandler getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MessageNotificationHandler(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        if (e instanceof PushMessageEvent) {
            PushMessageEvent event = (PushMessageEvent) e;
            context.getSharedPreferences("lsf_sp", Context.MODE_PRIVATE).edit()
                    .putString("ack", event.getAck()).commit();
            dispatch(event.getMessages());
        } else {
            ctx.sendUpstream(e);
        }
    }

    /** A payload in the poll answer's form (Message: SID, MSGID, Body), as a server message. */
    public void dispatchPayload(String payload) {
        try {
            dispatch(parseMessages(payload));
        } catch (Exception e) {
            PushLogger.log(context, LogLevel.ERROR, "MessageNotificationHandler.dispatchPayload", "e=" + e);
        }
    }

    void dispatch(ArrayList<PollMessage> messages) {
        for (PollMessage msg : messages) {
            if (msg.sid == null || msg.body == null) {
                continue;
            }
            PushLogger.log(context, LogLevel.INFO, "MessageNotificationHandler.dispatch", "sid=" + msg.sid + ", msgId=" + msg.msgId);
            if (SYS_MSG_SID.equals(msg.sid)) {
                DisplayTrigger.getInstance(context).addNewMsg(msg.body);
                continue;
            }
            Intent intent = new Intent(msg.sid);
            intent.putExtra("body", msg.body);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent, "com.lenovo.lsf.device.permission.MESSAGE");
        }
    }

    /**
     * System messages from their JSON body, one object or an array: fbid, name, title, content,
     * showtype ("Dialog"/"Alert"), icon, images, netmodes (of wifi, 2g, 3g), activeicon, notify, showanyway, options,
     * target {name, code}, download {url, items}, schedule {netmodes, begin, end, items}; items are
     * {name, value, checked, extra}.
     */
    public static ArrayList<SysMessage> parseSysMessages(String body) throws JSONException {
        ArrayList<SysMessage> msgs = new ArrayList<SysMessage>();
        String text = body.trim();
        JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            SysMessage msg = new SysMessage();
            msg.body = json.toString();
            msg.fbid = json.getString("fbid");
            msg.name = json.optString("name", null);
            msg.title = json.optString("title", null);
            msg.content = json.optString("content", null);
            msg.showType = json.optString("showtype", "Dialog");
            msg.iconUrl = json.optString("icon", null);
            msg.images = json.optString("images", null);
            msg.netModes = json.optString("netmodes", "wifi,2g,3g");
            msg.activeIcon = json.optString("activeicon", null);
            msg.notifyEnabled = json.optBoolean("notify", true);
            msg.showAnyway = json.optBoolean("showanyway", false);
            msg.options = json.optString("options", null);
            JSONObject target = json.optJSONObject("target");
            if (target != null) {
                msg.target = new PushCode();
                msg.target.name = target.optString("name", null);
                msg.target.code = target.optInt("code");
            }
            JSONObject download = json.optJSONObject("download");
            if (download != null) {
                msg.download = new SysMessage.Link();
                msg.download.url = download.optString("url", null);
                msg.download.message = new PushMessage();
                msg.download.message.items = parseItems(download.optJSONArray("items"));
            }
            JSONObject schedule = json.optJSONObject("schedule");
            if (schedule != null) {
                msg.schedule = new SysMessage.Link();
                PushMessage conditions = new PushMessage();
                conditions.title = schedule.optString("netmodes", null);
                conditions.body = schedule.optString("begin", null);
                conditions.url = schedule.optString("end", null);
                conditions.items = parseItems(schedule.optJSONArray("items"));
                msg.schedule.message = conditions;
            }
            msgs.add(msg);
        }
        return msgs;
    }

    private static ArrayList<PushItem> parseItems(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        ArrayList<PushItem> items = new ArrayList<PushItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            PushItem item = new PushItem();
            item.name = json.optString("name", null);
            item.value = json.optString("value", null);
            item.checked = json.optBoolean("checked");
            item.extra = json.optString("extra", null);
            items.add(item);
        }
        return items;
    }

    static ArrayList<PollMessage> parseMessages(String xml) throws Exception {
        ArrayList<PollMessage> msgs = new ArrayList<PollMessage>();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        PollMessage msg = null;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Message")) {
                msg = new PollMessage();
                msgs.add(msg);
            } else if (msg != null && name.equals("SID")) {
                msg.sid = parser.nextText();
            } else if (msg != null && name.equals("MSGID")) {
                msg.msgId = parser.nextText();
            } else if (msg != null && name.equals("Body")) {
                msg.body = parser.nextText();
            }
        }
        return msgs;
    }
}
