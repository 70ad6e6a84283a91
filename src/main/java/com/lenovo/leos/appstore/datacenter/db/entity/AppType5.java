/*
 * Extends Category5 with a hasChild marker, false by default, and constructors that set id and
 * code and optionally a name.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class AppType5 extends Category5 {
    private static final long serialVersionUID = 4805339202395785294L;

    private boolean hasChild = false;

    public AppType5(String id, String code) {
        this.setId(id);
        this.setCode(code);
    }

    public AppType5(String id, String code, String description) {
        this.setId(id);
        this.setCode(code);
        // A null description becomes an empty name, so this constructor never sets a null name.
        this.setName(description == null ? "" : description);
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }
}
