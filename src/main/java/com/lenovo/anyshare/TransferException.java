/*
 * Transfer failure carrying a numeric code, a message or cause, and an optional extra string, with
 * getErrorKey turning the code into a fixed lower-case key.
 */
package com.lenovo.anyshare;

public class TransferException extends CoreException {

    /**
     * Stays null when built through either constructor without an extra argument.
     */
    private final String extra;

    public TransferException(int code, String message) {
        super(code, message);
        extra = null;
    }

    public TransferException(int code, String message, String extra) {
        super(code, message);
        this.extra = extra;
    }

    public TransferException(int code, Throwable t) {
        super(code, t);
        extra = null;
    }

    public TransferException(int code, Throwable t, String extra) {
        super(code, t);
        this.extra = extra;
    }


    @Override
    public int getCode() {
        // Overrides only to delegate; the code comes unchanged from CoreException.
        return super.getCode();
    }

    public String getErrorKey() {
        // Codes without a case, such as 10 or any negative value, leave this empty string as the
        // result; for example, code 7 yields notenoughspace.
        String key = "";
        int code = getCode();
        switch (code) {
            case 0:
                key = "generalError";
                break;
            case 1:
                key = "networkerror";
                break;
            case 2:
                key = "downloaderror";
                break;
            case 3:
                key = "uploaderror";
                break;
            case 4:
                key = "badfile";
                break;
            case 5:
                key = "filenotfound";
                break;
            case 6:
                key = "peerdisconnected";
                break;
            case 7:
                key = "notenoughspace";
                break;
            case 8:
                key = "canceled";
                break;
            case 9:
                key = "targetnotsupportreceivecollection";
                break;
            case 11:
                key = "targetnotsupportfiletype";
                break;
        }
        return key;
    }

    public String getExtra() {
        return extra;
    }
}
