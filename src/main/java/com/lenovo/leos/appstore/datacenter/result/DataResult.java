/*
 * Base for serializable result objects: it holds a numeric result code and a type id string, which
 * subclasses inherit along with their own payload.
 */
package com.lenovo.leos.appstore.datacenter.result;

import java.io.Serializable;

public abstract class DataResult implements Serializable {

    private static final long serialVersionUID = -5304107357439154660L;
    /**
     * Stays 0 until setCode is called.
     */
    private int code;
    private String typeId;
 
    public int getCode() {
        return code;
    }
    
    public String getTypeId() {
        return typeId;
    }

    public void setCode(int code) {
        this.code = code;
    }
    
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
