/*
 * Holds the server addresses, service ID and time-to-live for one service. parse builds it from an
 * XML lookup response, and load builds it from a SharedPreferences file. save writes the same keys
 * that load reads, joining addresses with "%%", so a saved object restores to the same list.
 * isExpired lets callers decide when a restored copy must be fetched again.
 */
package com.lenovo.lsf.address;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lsf.device2.TimeToLive;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 服务器地址简单管理类
 *
 */
class ServerAddressInfo {
    /** 服务ID */
    private String sid = null;
    /** 服务地址的过期时间 */
    private TimeToLive ttl = null;
    /** 返回的服务器地址列表 */
    private List<String> addresses = new ArrayList<String>();

    private ServerAddressInfo() {
    }

    /**
     * Restore server address from cache file
     */
    public static ServerAddressInfo load(Context context, String sid) {
        ServerAddressInfo sai = null;
        // The preferences file is named by the caller's key, which need not be the service ID. The
        // "Address" key alone decides whether a cache exists.
        SharedPreferences pref = context.getSharedPreferences(sid, Context.MODE_PRIVATE);
        if (pref.getString("Address", null) != null) {
            sai = new ServerAddressInfo();
            // save leaves a trailing "%%", and split drops trailing empty strings, so "a%%b%%"
            // restores as [a, b].
            sai.addAddresses(pref.getString("Address", "").split("%%"));
            sai.setSid(pref.getString("SID", ""));
            sai.setTtl(TimeToLive.load(pref));
        }
        return sai;
    }

    public static ServerAddressInfo parse(String xml) {
        ServerAddressInfo sai = new ServerAddressInfo();
        StringReader reader = new StringReader(xml);

        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(reader);

            int eventType = xpp.getEventType();
            // Only content inside a Services element is read. The inner loop starts on its start
            // tag and stops at the matching end tag. It takes TTL, SID and each repeated Address
            // child, and ignores all other tags.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && xpp.getName().equalsIgnoreCase("Services")) {
                    while (true) {
                        if (eventType == XmlPullParser.END_TAG
                                && xpp.getName().equalsIgnoreCase("Services")) {
                            break;
                        }
                        eventType = xpp.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            if (xpp.getName().equalsIgnoreCase("TTL"))
                                sai.setTtl(new TimeToLive(Integer.parseInt(xpp.nextText())));
                            else if (xpp.getName().equalsIgnoreCase("Address"))
                                sai.addAddress(xpp.nextText());
                            else if (xpp.getName().equalsIgnoreCase("SID"))
                                sai.setSid(xpp.nextText());
                        }
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // On malformed XML or a read error, whatever was gathered before the error is kept.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A response without any Address gives null, even if SID or TTL were present.
        return sai.getAddresses().isEmpty() ? null : sai;
    }

    public List<String> getAddresses() {
        // Returns the live list, not a copy.
        return this.addresses;
    }

    /**
     * Save server address list into cached file
     */
    public void save(Context context, String sid) {
        SharedPreferences pref = context.getSharedPreferences(sid, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Clearing first removes a TTL left from an earlier save when this object has none.
        editor.clear();
        editor.putString("SID", this.sid);
        StringBuilder sb = new StringBuilder();
        for (String addr : this.addresses)
            sb.append(addr).append("%%");
        editor.putString("Address", sb.toString());
        if (this.ttl != null)
            this.ttl.save(editor);
        editor.commit();
    }

    public void setTtl(TimeToLive ttl) {
        this.ttl = ttl;
    }

    public void addAddress(String address) {
        this.addresses.add(address);
    }

    public void addAddresses(String[] addresses) {
        for (String address : addresses)
            this.addresses.add(address);
    }

    public String[] getAddressArray() {
        return this.addresses.toArray(new String[this.addresses.size()]);
    }

    public void setSid(String serviceId) {
        this.sid = serviceId;
    }

    public boolean isExpired() {
        // Without a TTL, the entry never expires.
        return (this.ttl != null) ? this.ttl.isExpired() : false;
    }
}
