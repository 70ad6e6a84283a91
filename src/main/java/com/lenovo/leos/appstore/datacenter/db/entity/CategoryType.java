package com.lenovo.leos.appstore.datacenter.db.entity;

/**
 * Every field is a String or a boxed Integer with no initializer, so each getter returns null
 * until its setter runs.
 */
public class CategoryType extends BaseEntity {
    private static final long serialVersionUID = -581731067403077503L;
    /**
     * typeid string
     */
    private String id;

    /**
     * 分类列出每个分类下的应用个数
     */
    private Integer count;

    /**
     * typename string
     */
    private String typeName;

    /**
     * Boxed like count, so it is null when unset.
     */
    private Integer pageTag;
    /**
     * 总分类的版本
     */
    private String version;

    private String rDType;

    /**
     * @return the type
     */
    public String getId() {
        return id;
    }

    /**
     * @param type the type to set
     */
    public void setId(String type) {
        this.id = type;
    }

    /**
     * @return the count
     */
    public Integer getCount() {
        // Null when no count was set. Unboxing it to int in that case throws NullPointerException.
        return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * @return the typeName
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * @param typeName the typeName to set
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Integer getPageTag() {
        return pageTag;
    }

    public void setPageTag(Integer pageTag) {
        this.pageTag = pageTag;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getrDType() {
        return rDType;
    }

    public void setrDType(String rDType) {
        this.rDType = rDType;
    }

}
