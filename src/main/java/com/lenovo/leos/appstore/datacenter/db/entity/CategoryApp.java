package com.lenovo.leos.appstore.datacenter.db.entity;

/**
 * Links one package to a category typeId with an orderId. The Strings start null and orderId
 * starts at 0 until set.
 */
public class CategoryApp extends BaseEntity {
    private static final long serialVersionUID = -8878869097013085555L;

    private String packageName;

    private String typeId;

    /**
     * Primitive int, so an unset order reads as 0, never null. This differs from the boxed Integer
     * in Category.
     */
    private int orderId;

    /**
     * The version code is held as a String here, not as a number.
     */
    private String versionCode;

    /**
     * get packageName
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * set packageName
     *
     * @param packageName
     *            the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * get typeId
     *
     * @return the typeId
     */
    public String getTypeId() {
        return typeId;
    }

    /**
     * set typeId
     *
     * @param typeId
     *            the typeId to set
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * get order id
     *
     * @return the orderId
     */
    public int getOrderId() {
        return orderId;
    }

    /**
     * set order id
     *
     * @param orderId
     *            the orderId to set
     */
    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * get version code
     *
     * @return the versionCode
     */
    public String getVersionCode() {
        return versionCode;
    }

    /**
     * set version code
     *
     * @param versionCode
     *            the versionCode to set
     */
    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
