/*
 * Failure carrying a numeric result, either the server's code or -1/-2 for local failures, plus a
 * description.
 */
package com.lenovo.upgrade;

public class UpgradeException extends Exception {
    public int result;
    public String description;

    public UpgradeException(int result, String description){
        super("RESULT: "+result+", description: "+description);
        this.result = result;
        this.description = description;
    }
}
