package com.lenovo.lsf.push.stat.vo;

public class DynamicData$CellInfo {

    private String cellID = null;

    private String latitude = null;

    private String locationID = null;

    private String longitude = null;

    private String systemID = null;

    /**
     * Fields match when they are the same reference or equal strings. If a field here is null but
     * the other object's is not, the call throws inside the try and the result is false.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        DynamicData$CellInfo cell;
        if (null != o) {
            // The argument is cast without a type check, so it must be another
            // DynamicData$CellInfo.
            cell = (DynamicData$CellInfo) o;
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
