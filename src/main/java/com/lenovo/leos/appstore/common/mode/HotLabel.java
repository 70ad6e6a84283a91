package com.lenovo.leos.appstore.common.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotLabel implements Serializable {
    private static final long serialVersionUID = 1L;

private String k = "";
    private int w = 0; 
    /**
     * Shared by all callers. The getter returns this live list, and the setter swaps the
     * reference, which may be null.
     */
    private static volatile List<HotLabel> hotLabelList = new ArrayList<HotLabel>();
    public static void clear(){
        if(hotLabelList!= null) {
            hotLabelList.clear();
        }
    }
    /**
     * @return the hotLabelList
     */
    public static List<HotLabel> getHotLabelList() {
        return hotLabelList;
    }
    /**
     * @param hotLabelList the hotLabelList to set
     */
    public static void setHotLabelList(List<HotLabel> hotLabelList) {
        HotLabel.hotLabelList = hotLabelList;
    }
    /**
     * @return the k
     */
    public String getK() {
        return k;
    }
    /**
     * @return the w
     */
    public int getW() {
        return w;
    }
    /**
     * @param k the k to set
     */
    public void setK(String k) {
        this.k = k;
    }
    /**
     * @param w the w to set
     */
    public void setW(int w) {
        this.w = w;
    }
}
