/*
 * Serializable group of recommended applications under a title id and a display name;
 * InstallRecommendData holds a list of these.
 */
package com.lenovo.leos.ams;

import com.lenovo.leos.appstore.Application;

import java.io.Serializable;
import java.util.List;

public class InstallRecommendList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String titleId;
    private String titleName;
    /**
     * Serializing this object requires both the list implementation and each Application in it to
     * be serializable.
     */
    private List<Application> list;
    public List<Application> getList() {
        return list;
    }
    public String getTitleId() {
        return titleId;
    }
    public String getTitleName() {
        return titleName;
    }
    public void setList(List<Application> list) {
        this.list = list;
    }
    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }
    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
    
    
}
