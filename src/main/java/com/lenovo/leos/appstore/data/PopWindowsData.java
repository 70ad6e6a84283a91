/*
 * Holds a list of pop-up windows, each with a business code, display Info and priority, plus a
 * flag for whether to pop. The static needPop and refPopTimes pair limit how often a keyed pop-up
 * is shown by counting shows in Setting under the same key. A caller checks needPop before showing
 * and calls refPopTimes afterwards, so the stored count climbs until it reaches the limit.
 */
package com.lenovo.leos.appstore.data;

import com.lenovo.leos.appstore.common.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PopWindowsData {
    private ArrayList<PopWindow> windows = new ArrayList<PopWindow>();
    private boolean isPop;
    //定义了弹窗的次数，FREE_TRAFFIC为流量弹窗的弹窗要求。
    private static Map<String, Integer> popTimes = new HashMap<String, Integer>();

    static {
        popTimes.put("FREE_TRAFFIC", 1);
    }

    /**
     * Returns true for any key without a limit. For FREE_TRAFFIC the limit is 1, so a stored count
     * of 0 gives true and a count of 1 or more gives false.
     */
    public static boolean needPop(String key) {
        Integer popTime = popTimes.get(key);

        boolean result = true;
        if (popTime == null) {
            return result;
        }

        int nowPopTime = Setting.getInt(key, 0);
        result = nowPopTime < popTime;

        return result;
    }

    /**
     * Adds one to the stored count and commits it; keys without a limit are not counted at all.
     */
    public static void refPopTimes(String key) {
        Integer popTime = popTimes.get(key);
        if (popTime == null) {
            return;
        }

        int nowPopTime = Setting.getInt(key, 0);
        Setting.putInt(key, nowPopTime + 1);
        Setting.commit();
    }

    public ArrayList<PopWindow> getWindows() {
        return windows;
    }

    public boolean isPop() {
        return isPop;
    }

    public void setPop(boolean isPop) {
        this.isPop = isPop;
    }

    public void setWindows(ArrayList<PopWindow> windows) {
        this.windows = windows;
    }

    /**
     * Orders windows by ascending priority, so the smallest number comes first; equal priorities
     * keep their list order because Collections.sort is stable.
     */
    public void sortWindowsByPriority() {
        Collections.sort(this.windows, new SortByPriority());
    }

    public static class Info {
        /**
         * All four strings default to empty rather than null.
         */
        String title = "";
        String displayContent = "";
        String code = "";
        String buttonDesc = "";

        public String getButtonDesc() {
            return buttonDesc;
        }

        public String getCode() {
            return code;
        }

        public String getDisplayContent() {
            return displayContent;
        }

        public String getTitle() {
            return title;
        }

        public void setButtonDesc(String buttonDesc) {
            this.buttonDesc = buttonDesc;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDisplayContent(String displayContent) {
            this.displayContent = displayContent;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class PopWindow {
        private String bzCode = "";
        private Info info = new Info();
        private int priority;

        public String getBzCode() {
            return bzCode;
        }

        public Info getInfo() {
            return info;
        }

        public int getPriority() {
            return priority;
        }

        public void setBzCode(String bzCode) {
            this.bzCode = bzCode;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }
    }

    /**
     * Casts both arguments to PopWindow, so it only works on lists of PopWindow.
     */
    static class SortByPriority implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            PopWindow data1 = (PopWindow) o1;
            PopWindow data2 = (PopWindow) o2;
            return Integer.compare(data1.getPriority(), data2.getPriority());
        }
    }
}
