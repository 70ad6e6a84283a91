package com.lenovo.lsf.push.stat.vo;

/**
 * Groups the three parts of the dynamic device state. Each part stays null until its setter is
 * called, so every getter may return null.
 */
public class DynamicData {

    private DynamicData$CellInfo cellInfo = null;

    private DynamicData$DataAccessInfo dataAccessInfo = null;

    private DynamicData$StateChange stateChange = null;

    /**
     * Get access to cell info
     *
     * @return cell info
     */
    public DynamicData$CellInfo getCellInfo() {
        return cellInfo;
    }

    /**
     * Get access to data access info
     * 
     * @return data access info
     */

    public DynamicData$DataAccessInfo getDataAccessInfo() {
        return dataAccessInfo;
    }

    /**
     * Get access to state change
     *
     * @return state change
     */
    public DynamicData$StateChange getStateChange() {
        return stateChange;
    }

    /**
     * Set cell info
     *
     */
    public void setCellInfo(DynamicData$CellInfo cellInfo) {
        this.cellInfo = cellInfo;
    }

    /**
     * Set data access info
     *
     */
    public void setDataAccessInfo(DynamicData$DataAccessInfo dataAccessInfo) {
        this.dataAccessInfo = dataAccessInfo;
    }

    /**
     * Set state change
     *
     */
    public void setStateChange(DynamicData$StateChange stateChange) {
        this.stateChange = stateChange;
    }

}
