package com.lenovo.leos.appstore.datacenter.db.entity;

/**
 * Every String field starts non-null ("" or "0"), so the getters return those defaults until a
 * setter runs. The setters store whatever they get, and a null replaces the default. orderId is
 * the only field that starts null.
 */
public class Category extends BaseEntity {
    private static final long serialVersionUID = 4805339202395785294L;
    /**
     * id
     */
    private String typeId = "";
    /**
     * 分类的名字
     */
    private String mTypeName = "";
    /**
     * 对应alltag4和aisudc这种字符串
     */
    private String typeCode = "";
    /**
     * 分类图片地址
     */
    private String mIconAddr = "";
    /**
     * 是否有子集分类, 0表示没有子结分类  1表示有
     */
    private String hasChild = "0";
    /**
     * 某一类id下的app总数
     */
    private String mAppCount = "0";

    /**
     * Kept apart from typeId: each has its own setter and getter, and neither is derived from the
     * other.
     */
    private String mAppTypeId = "";
    /**
     * deeplink
     */
    private String target = "";

    /**
     * Boxed, so it stays null until set. Unboxing it for a numeric sort before then throws
     * NullPointerException.
     */
    private Integer orderId;

    /**
     * get category order for sort
     * @return the orderId
     */
    public Integer getOrderId() {
        return orderId;
    }

    /**
     * set category order for sort
     * @param orderId the orderId to set
     */
    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    /**
     * get id
     * @return the typeId
     */
    public String getTypeId() {
        return typeId;
    }

    /**
     * set id
     * @param typeId the typeId to set
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * get name
     * @return the typeName
     */
    public String getTypeName() {
        return mTypeName;
    }

    /**
     * set name
     * @param typeName the typeName to set
     */
    public void setTypeName(String typeName) {
        this.mTypeName = typeName;
    }

    /**
     * get alltag4和aisudc this string
     * @return the typeCode
     */
    public String getTypeCode() {
        return typeCode;
    }

    /**
     * set alltag4和aisudc this string
     * @param typeCode the typeCode to set
     */
    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * get picture addr
     * @return the iconAddr
     */
    public String getIconAddr() {
        return mIconAddr;
    }

    /**
     * set picture addr
     * @param iconAddr the iconAddr to set
     */
    public void setIconAddr(String iconAddr) {
        this.mIconAddr = iconAddr;
    }

    /**
     * get if has childlist
     * @return the hasChild
     */
    public String getHasChild() {
        return hasChild;
    }

    /**
     * set if has childlist
     * @param hasChild the hasChild to set
     */
    public void setHasChild(String hasChild) {
        this.hasChild = hasChild;
    }

    /**
     * get apps num
     * @return the appCount
     */
    public String getAppCount() {
        // Stored as text with the default "0". Any numeric use needs parsing and may meet a
        // non-number, since the setter accepts any string.
        return mAppCount;
    }

    /**
     * set apps num
     * @param appCount the appCount to set
     */
    public void setAppCount(String appCount) {
        this.mAppCount = appCount;
    }

    /**
     * @return the target
     */
    public String getTarget() {
        return target;
    }

    /**
     * @param target the target to set
     */
    public void setTarget(String target) {
        this.target = target;
    }

    public String getAppTypeId() {
        return mAppTypeId;
    }

    public void setAppTypeId(String appTypeId) {
        this.mAppTypeId = appTypeId;
    }

}
