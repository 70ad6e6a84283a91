/*
 * Describes one element of a featured page: its id, name, description, type code, layout, mapping
 * id, ordering number and the list of PageContent5 items under it. The FEATURE_* constants are
 * string codes "1" to "5"; this class only declares them and does no comparison of its own. Most
 * String fields start as "", while mappingId and contents stay null until they are set.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import java.util.List;

/**
 * 精选页面要素
 */
public class Featured5 extends BaseEntity {
    /**
     * A fixed serialization id keeps already serialized instances readable as long as it stays the
     * same.
     */
    private static final long serialVersionUID = 4805339202395785294L;

    /**
     * These codes are Strings, so compare them with equals rather than ==.
     */
    public static final String FEATURE_AD = "1";/*广告轮播*/
    public static final String FEATURE_QUICK_ENTRY = "2";/*快速入口*/
    public static final String FEATURE_APP_BORAD = "3";/*小编推荐*/
    public static final String FEATURE_NEW_AD = "4";/*新位置的广告轮播*/
    public static final String FEATURE_WEB_CONTENT = "5";/* web page element */

    /**内容主键*/
    private String id = "";
    /**内容名称*/
    private String name = "";
    /**内容描述*/
    private String remark = "";
    /**内容类型*/
    private String elementType = "";
    /**布局方式*/
    private String layout = "";
    private String enName = "";//对应S5中的code
    private String code = "";//辅助字段
    /*要素映射ID*/
    private String mappingId;
    /**显示位置排序参数*/
    private int orderNo;
    /**
     * No initializer, so getContents returns null until setContents is called.
     */
    private List<PageContent5> contents;//要素下面的内容

    public String getCode() {
        return code;
    }
    public List<PageContent5> getContents() {
        return contents;
    }
    public String getElementType() {
        return elementType;
    }

    public String getEnName() {
        return enName;
    }

    public String getId() {
        return id;
    }

    public String getLayout() {
        return layout;
    }

    /**
     * Can be null, since mappingId has no default.
     */
    public String getMappingId() {
        return mappingId;
    }

    public String getName() {
        return name;
    }

    /**
     * A plain int that defaults to 0 when it is never set.
     */
    public int getOrderNo() {
        return orderNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setCode(String code) {
        this.code = code;
    }
    public void setContents(List<PageContent5> contents) {
        this.contents = contents;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }
    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setMappingId(String mappingId) {
        this.mappingId = mappingId;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
