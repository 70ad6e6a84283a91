package com.lenovo.leos.appstore.wallpaper;

import java.io.Serializable;

/**
 * A wallpaper category of the store (wpcategory: cid, ccode, cname, icon). It travels in the
 * "wallPaperType" extra.
 */
public class WallPaperType implements Serializable {
    private String id;
    private String code;
    private String name;
    private String iconAdr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconAdr() {
        return iconAdr;
    }

    public void setIconAdr(String iconAdr) {
        this.iconAdr = iconAdr;
    }
}
