/*
 * Carries one SIM's display name, number, ICC id, ids, type and color as a Serializable value. The
 * string fields start empty, and only the display name and slot id can be read back through
 * getters.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import java.io.Serializable;

public class SimInfo implements  Serializable{
	private static final long serialVersionUID = 2L;
    /* SIM display name */
    private String mDisplayName = "";
    private String mNumber = "";
    private String mICCId = "";
    private int mSimId;
    /**
     * Keeps -255 until setSlotId is called, so callers can tell an unset slot from slot 0.
     */
    private int mSlotId = -255;
    private int mSIMType;
    private int mColor;

    

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public void setSimId(int simId) {
        mSimId = simId;
    }
    public void setNumber(String number) {
    mNumber = number;
    }

    public void setSlotId(int slotId) {
    mSlotId = slotId;
    }

    public void setICCId(String ICCId) {
    mICCId = ICCId;
    }
}
