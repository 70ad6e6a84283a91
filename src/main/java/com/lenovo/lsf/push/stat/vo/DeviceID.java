/*
 * Holds a device standard string, an IMEI and a SIM number as public fields with plain getters and
 * setters, with no validation.
 */
package com.lenovo.lsf.push.stat.vo;

public class DeviceID {

    public String devStand;
    public String imei;
    public int sim;

    public String getDevStand() {
        return devStand;
    }

    public String getImei() {
        return imei;
    }

    public int getSim() {
        return sim;
    }

    public void setDevStand(String devStand) {
        this.devStand = devStand;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSim(int sim) {
        this.sim = sim;
    }

}
