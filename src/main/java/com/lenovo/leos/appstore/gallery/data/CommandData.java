/*
 * Pairs a command string with the object it acts on, through plain getters and setters with no
 * checks.
 */
package com.lenovo.leos.appstore.gallery.data;

public class CommandData {
    private String cmd;
    /**
     * 该命令所执行对象
     */
    private Object obj;

    public String getCmd() {
        return cmd;
    }

    public Object getObj() {
        return obj;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
