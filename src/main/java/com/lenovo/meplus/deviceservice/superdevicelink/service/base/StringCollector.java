package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

import java.util.Vector;

/**
 * One bus message: route, addresses, client and service names, and its content. Subclasses
 * decide what addItem keeps.
 */
public abstract class StringCollector {
    /**
     * Route the message takes: "4" USB, "2" LAN, "1" cloud.
     */
    public String channel = null;
    public String fromDevice = null;
    public String toDevice = null;
    public String clientName = null;
    public String serviceName = null;
    public String senderName = null;
    public String content = null;
    public Vector<String> items = new Vector<String>();

    public abstract void addItem(String item);
}
