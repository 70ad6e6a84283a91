/*
 * Carries one parsed bus message. MessageParser fills only the fields that fit its message_type,
 * so the others stay null, and sessionId stays 0 when no session id was read.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;

public class BusMessage {
    /**
     * Set only for types other than request, bald and offline, where the parser reads a full
     * device description.
     */
    private SFDeviceInfo deviceInfo;
    private String contents = null;
    private String messageType = null;
    private String protocolVersion = null;
    private String srcPid = null;
    private String deviceId = null;
    private long sessionId = 0;

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setDeviceInfo(SFDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setSrcPid(String srcPid) {
        this.srcPid = srcPid;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setContents(String content) {
        this.contents = content;
    }

    public SFDeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }
}
