package com.lenovo.lsf.push.stat.vo;

/**
 * Network state at the moment of capture. equals compares all five fields, with imsi checked only
 * after the other four match.
 */
public class DynamicData$DataAccessInfo {

    private String networkMode = null;

    private String ip = null;

    private String apn = null;

    private String operatorCode = null;

    private String imsi = null;

    /**
     * Each field matches when it is the same reference or an equal string. Two nulls match. A null
     * field here against a non-null one throws inside the try, which makes the result false.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        DynamicData$DataAccessInfo dataAccessInfo;
        if (null != o) {
            // This cast has no type check, so the argument must be a DynamicData$DataAccessInfo.
            dataAccessInfo = (DynamicData$DataAccessInfo) o;
            try {
                if ((networkMode == dataAccessInfo.getNetworkMode() || networkMode
                        .equals(dataAccessInfo.getNetworkMode()))
                        && (ip == dataAccessInfo.getIp() || ip
                                .equals(dataAccessInfo.getIp()))
                        && (apn == dataAccessInfo.getApn() || apn
                                .equals(dataAccessInfo.getApn()))
                        && (operatorCode == dataAccessInfo.getOperatorCode() || operatorCode
                                .equals(dataAccessInfo.getOperatorCode()))) {
                    if ((imsi == dataAccessInfo.getImsi() || imsi
                            .equals(dataAccessInfo.getImsi()))) {
                        equal = true;
                    }
                }
            } catch (Exception ex) {

            }
        }
        return equal;
    }

    /**
     * Get data access info access point name
     * 
     * @return access point name
     */
    public String getApn() {
        return apn;
    }

    public String getImsi() {
        return imsi;
    }

    /**
     * Get data access info ip
     * 
     * @return ip
     */
    public String getIp() {
        return ip;
    }

    public String getNetworkMode() {
        return networkMode;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setApn(String value) {
        apn = value;
    }

    public void setImsi(String value) {
        imsi = value;
    }

    public void setIp(String value) {
        ip = value;
    }

    public void setNetworkMode(String value) {
        networkMode = value;
    }

    public void setOperatorCode(String value) {
        operatorCode = value;
    }

}
