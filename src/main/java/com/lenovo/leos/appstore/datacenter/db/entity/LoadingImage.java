/*
 * Holds one configured launch image: its name, remark, resource path, format, horizontal and
 * vertical resolution, and a display window given as start and end times in long form. toString
 * joins the name, the path and both times, formatted by ToolKit.getDateStringFromLong2, with
 * commas between them. No field has an initializer, so the strings start as null and the numbers
 * as 0.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import com.lenovo.leos.appstore.utils.ToolKit;

/**
 * 启动页动态配置图片
 */
public class LoadingImage extends BaseEntity {
    /**
     * A fixed serialization id keeps stored instances compatible while it stays the same.
     */
    private static final long serialVersionUID = 3947023452857278042L;

    /**启动页图片名称*/
    private String name;
    /**说明*/
    private String remark;
    /**开始时间*/
    private long startTime;
    /**结束时间*/
    private long endTime;
    /**资源路径*/
    private String resourcePath;
    /**图片格式*/
    private String format;
    /**水平分辨率*/
    private int horizontalResolution;
    /**垂直分辨率*/
    private int verticalResolution;

    public long getEndTime() {
        return endTime;
    }

    public String getFormat() {
        return format;
    }

    public int getHorizontalResolution() {
        return horizontalResolution;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getVerticalResolution() {
        return verticalResolution;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setHorizontalResolution(int horizontalResolution) {
        this.horizontalResolution = horizontalResolution;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setVerticalResolution(int verticalResolution) {
        this.verticalResolution = verticalResolution;
    }
    @Override
    public String toString() {
        // Each time is first turned into its decimal string and then formatted. A null name or
        // path is appended as the text "null".
        return new StringBuffer().append(getName()).append(",").append(getResourcePath()).append(",")
				.append(ToolKit.getDateStringFromLong2(String.valueOf(getStartTime()))).append(",").append(ToolKit.getDateStringFromLong2(String.valueOf(getEndTime()))).toString();
    }
}
