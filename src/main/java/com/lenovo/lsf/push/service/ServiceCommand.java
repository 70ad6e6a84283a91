/*
 * Holds an action string and an integer code that are set once at construction, and it is queued
 * for the command engines.
 */
package com.lenovo.lsf.push.service;

public final class ServiceCommand {
    private int     code;
    private String  action;

    /**
     * 构造
     */
    public ServiceCommand(String action, int code) {
        super();
        this.action = action;
        this.code = code;
    }

    public final String getAction() {
        return action;
    }

    public final int getCode() {
        return code;
    }

}
