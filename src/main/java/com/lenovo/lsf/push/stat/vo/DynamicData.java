/*
 * Groups three optional snapshots of device state: cell location, data-access details and a
 * battery state change. Each part is null until its setter is called, and the getters return the
 * stored reference. The nested value classes override equals and hashCode over all of their
 * fields, so two snapshots can be compared field by field or used as hash keys. CellInfo and
 * DataAccessInfo store every value as a string.
 */
package com.lenovo.lsf.push.stat.vo;

import java.util.Arrays;

public class DynamicData {

    /**
     * Each of the three parts may stay null, so callers of the getters must handle a missing part.
     */
    private CellInfo cellInfo = null;

    private DataAccessInfo dataAccessInfo = null;

    private StateChange stateChange = null;

    /**
     * Get access to cell info
     *
     * @return cell info
     */
    public CellInfo getCellInfo() {
        return cellInfo;
    }

    /**
     * Get access to data access info
     * 
     * @return data access info
     */

    public DataAccessInfo getDataAccessInfo() {
        return dataAccessInfo;
    }

    /**
     * Get access to state change
     *
     * @return state change
     */
    public StateChange getStateChange() {
        return stateChange;
    }

    /**
     * Set cell info
     *
     */
    public void setCellInfo(CellInfo cellInfo) {
        this.cellInfo = cellInfo;
    }

    /**
     * Set data access info
     *
     */
    public void setDataAccessInfo(DataAccessInfo dataAccessInfo) {
        this.dataAccessInfo = dataAccessInfo;
    }

    /**
     * Set state change
     *
     */
    public void setStateChange(StateChange stateChange) {
        this.stateChange = stateChange;
    }

    /**
     * Cell location snapshot whose five string fields are all covered by both equals and hashCode.
     */
    public static class CellInfo {

        private String cellID = null;

        private String latitude = null;

        private String locationID = null;

        private String longitude = null;

        private String systemID = null;

        @Override
        public boolean equals(Object o) {
            // Stays false unless every field matches, so a null argument gives false without any
            // comparison.
            boolean equal = false;
            CellInfo cell;
            if (null != o) {
                // The argument is cast without a type check, so it must be another
                // CellInfo.
                cell = (CellInfo) o;
                // A field matches when both references are the same, which covers both being null,
                // or when equals holds. If this side's field is null but the other's is not,
                // equals throws NullPointerException, and the catch turns that into false. For
                // example, a null systemID compared with "460" gives false.
                try {
                    if ((systemID == cell.getSystemID() || systemID.equals(cell
                            .getSystemID()))
                            && (locationID == cell.getLocationID() || locationID
                                    .equals(cell.getLocationID()))
                            && (cellID == cell.getCellID() || cellID.equals(cell
                                    .getCellID()))
                            && (latitude == cell.getLatitude() || latitude
                                    .equals(cell.getLatitude()))
                            && (longitude == cell.getLongitude() || longitude
                                    .equals(cell.getLongitude()))) {
                        equal = true;
                    }
                } catch (Exception ex) {

                }
            }
            return equal;
        }

        @Override
        public int hashCode() {
            // Hashes the same five fields that equals compares, in the same order, so equal
            // instances give equal hashes; Arrays.hashCode accepts null elements.
            return Arrays.hashCode(new Object[] {systemID, locationID, cellID, latitude, longitude});
        }

        public String getCellID() {
            return cellID;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLocationID() {
            return locationID;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getSystemID() {
            return systemID;
        }

        public void setCellID(String value) {
            cellID = value;
        }

        public void setLatitude(String value) {
            latitude = value;
        }

        public void setLocationID(String value) {
            locationID = value;
        }

        public void setLongitude(String value) {
            longitude = value;
        }

        public void setSystemID(String value) {
            systemID = value;
        }

    }

    /**
     * Data-access snapshot holding network mode, IP, APN, operator code and IMSI as strings.
     */
    public static class DataAccessInfo {

        private String networkMode = null;

        private String ip = null;

        private String apn = null;

        private String operatorCode = null;

        private String imsi = null;

        @Override
        public boolean equals(Object o) {
            boolean equal = false;
            DataAccessInfo dataAccessInfo;
            if (null != o) {
                // This cast has no type check, so the argument must be a DataAccessInfo.
                dataAccessInfo = (DataAccessInfo) o;
                try {
                    // The four connection fields are tested together, and IMSI only after they all
                    // match; the result equals one combined test. Null handling is the same as in
                    // CellInfo.equals: a null field on this side against a non-null one ends in
                    // the catch and gives false.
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

        @Override
        public int hashCode() {
            // Hashes the same five fields that equals compares, which keeps the two methods
            // consistent.
            return Arrays.hashCode(new Object[] {networkMode, ip, apn, operatorCode, imsi});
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

    /** Changes of the device state since the last report: the battery charging or not. */
    public static class StateChange {

        /**
         * Boxed, so it has three states: true, false, or null when unset.
         */
        private Boolean batteryState = null;

        public Boolean getBatteryState() {
            return batteryState;
        }

        public void setBatteryState(Boolean batteryState) {
            this.batteryState = batteryState;
        }

        @Override
        public boolean equals(Object o) {
            // Both sides go through String.valueOf, so two unset states compare equal as "null"
            // without a null check. Any argument that is not a StateChange, including null, is
            // unequal.
            return o instanceof StateChange && String.valueOf(batteryState).equals(String.valueOf(((StateChange) o).batteryState));
        }

        @Override
        public int hashCode() {
            // Hashes the same string form that equals compares, so a null state hashes like the
            // text "null".
            return String.valueOf(batteryState).hashCode();
        }
    }
}
