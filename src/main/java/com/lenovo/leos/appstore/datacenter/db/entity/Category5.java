package com.lenovo.leos.appstore.datacenter.db.entity;

import java.util.List;

/**
 * One category node, and childList nests further nodes under it. String fields start as "", appNum
 * as "0". childList and targetUrl start null.
 */
public class Category5 extends BaseEntity {
    /**
     * The two values categoryType can take. The field note says appNum and iconPath come only with
     * TYPE_TYPE entries.
     */
    public static final String TYPE_CATEGORY = "ctgry";
    public static final String TYPE_TYPE = "type";

    private static final long serialVersionUID = 4805339202395785294L;
    /**
     * id
     */
    private String id = "";
    /**
     * 分类的名字
     */
    private String name = "";
    /**
     * 对应alltag4和aisudc这种字符串
     */
    private String code = "";
    /**
     * 分类的英文名字
     */
    private String enName = "";
    /**
     * 二级分类分成appcatogroy  和apptype两种. 值分别为ctgry和type
     */
    private String categoryType = "";
    /**
     * 应用数量，仅包含于type
     */
    private String appNum = "0";
    /**
     * 分类标志图标，仅包含于type
     */
    private String iconPath = "";
    /**
     * 分类介绍
     */
    private String remark = "";
    /**
     * detail remark,比如ai 推荐，游戏里区分热门卡牌，网络游戏， 角色扮演等等。
     */
    private String detail = "";

    /**
     * 某一类id下的子类。
     */
    private List<Category5> childList;
    /**
     * Unlike the other String fields, this starts null rather than "".
     */
    private String targetUrl;

    /**
     * get id
     * @return the typeId
     */
    public String getId() {
        return id;
    }

    /**
     * set id
     * @param typeId the typeId to set
     */
    public void setId(String typeId) {
        this.id = typeId;
    }

    /**
     * get name
     * @return the typeName
     */
    public String getName() {
        return name;
    }

    /**
     * set name
     * @param typeName the typeName to set
     */
    public void setName(String typeName) {
        this.name = typeName;
    }

    /**
     * get alltag4和aisudc this string
     * @return the typeCode
     */
    public String getCode() {
        return code;
    }

    /**
     * set alltag4和aisudc this string
     * @param typeCode the typeCode to set
     */
    public void setCode(String typeCode) {
        this.code = typeCode;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getAppNum() {
        return appNum;
    }

    public void setAppNum(String appNum) {
        this.appNum = appNum;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<Category5> getChildList() {
        return childList;
    }

    /**
     * childList starts null, not empty, so check for null before iterating. The setter keeps the
     * passed list itself, so later changes to that list show up here.
     */
    public void setChildList(List<Category5> childs) {
        this.childList = childs;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String url) {
        this.targetUrl = url;
    }

    /**
     * @return the detail
     */
    public String getDetail() {
        return detail;
    }

    /**
     * @param detail the detail to set
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

}
