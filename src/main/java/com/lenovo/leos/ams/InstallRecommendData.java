/*
 * Serializable holder for one recommendation set. It keeps a version, a type, a title and a list
 * of titled app groups, plus a dataSource marker that takes one of the SOUCE_ values.
 */
package com.lenovo.leos.ams;

import java.io.Serializable;
import java.util.List;

public class InstallRecommendData implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable while the fields stay unchanged. Serializing
	 * succeeds only if the stored list, its groups and every Application in them are serializable
	 * too.
	 */
	private static final long serialVersionUID = 1L;
	private String version;
    private int type;
    private List<InstallRecommendList> categorys;
    
    public List<InstallRecommendList> getCategorys() {
        return categorys;
    }
    public int getDataSource() {
        return dataSource;
    }
    public int getType() {
        return type;
    }
    public String getVersion() {
        return version;
    }
    public void setCategorys(List<InstallRecommendList> categorys) {
        this.categorys = categorys;
    }
    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    //one of SOUCE_DEFAULT, SOUCE_CACHE, SOUCE_SERVER
    private int dataSource;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static final int SOUCE_DEFAULT = 1;
    public static final int SOUCE_CACHE = 2;
    public static final int SOUCE_SERVER = 3;

    public static final int TYPE_A = 1;
    public static final int TYPE_B = 2;
}
