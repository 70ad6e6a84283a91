/*
 * Holds the parameters of an app-list request (list type, category, code, and flags for batching
 * by codes, rotation and a remark) and turns them into a colon-joined string id. The static
 * buildTypeId and toString produce the same id, so a caller can build it from loose values or from
 * a filled instance.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class ApplistParams {
    private String category;
    private String code;
    private String listType;
    // means batch by codes
    private boolean batchByCodes;
    private boolean isRotate;
    private String needRemark;

    /**
     * Joins listType, category and code with ':'; the rotate flag is appended only when it is set.
     */
    public static String buildTypeId(String listType, String category, String code, boolean isRotate) {
        // String concatenation turns a null part into the text "null". For example ("top", "game",
        // "hot", true) gives "top:game:hot:true", and with false gives "top:game:hot".
        String typeId = listType + ":" + category + ":" + code;
        if (isRotate) {
            typeId += ":" + isRotate;
        }
        return typeId;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getListType() {
        return listType;
    }

    public String getNeedRemark() {
        return needRemark;
    }

    public boolean isBatchByCodes() {
        return batchByCodes;
    }

    public boolean isRotate() {
        return isRotate;
    }

    public void setBatchByCodes(boolean batchByCodes) {
        this.batchByCodes = batchByCodes;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public void setNeedRemark(String needInstructions) {
        this.needRemark = needInstructions;
    }

    public void setRotate(boolean isRotate) {
        this.isRotate = isRotate;
    }

    @Override
    public String toString() {
        // batchByCodes and needRemark are left out, so two instances that differ only in those
        // fields give the same string.
        return buildTypeId(listType, category, code, isRotate);
    }
}
