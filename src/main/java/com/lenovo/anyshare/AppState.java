/*
 * Holds a lazily created shared instance whose text starts empty and whose enabled flag starts
 * false; this class gives neither a setter.
 */
package com.lenovo.anyshare;

public class AppState {

    private static AppState instance = null;

    private String text;
    private boolean enabled;


    public AppState() {
        text="";
        enabled=false;
    }

    /**
     * Builds the instance on the first call and returns that same object afterward.
     */
    public static AppState getInstance() {
        if (null == instance) {
            instance = new AppState();
        }
        return instance;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }

}
