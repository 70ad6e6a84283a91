/*
 * Serializable holder for one SIM's display name, color, id, number, ICC id, slot and type, filled
 * through setters.
 */
package com.lenovo.meplus.deviceservice.socketserver.utils;

import java.io.Serializable;

public class SimInfo implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    private String mDisplayName = "";
    private int mColor;
    private int mSimId;
    private String mNumber = "";
    private String mICCId = "";
    /**
     * Starts at -255 until setSlotId is called.
     */
    private int mSlotId = -255;
    private int mSIMType;

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    public int getSimId() {
        return mSimId;
    }

    public void setSimId(int mSimId) {
        this.mSimId = mSimId;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public void setSlotId(int mSlotId) {
        this.mSlotId = mSlotId;
    }

    public void setIccId(String mIccId) {
        this.mICCId = mIccId;
    }

    /**
     * No setter for mSIMType appears here, so a newly built object reports 0.
     */
    public int getType() {
        return this.mSIMType;
    }
}
