/*
 * Contract for requests: each supplies a URL, a priority, an HTTP mode and an optional post body,
 * plus shared path and identifier constants.
 */
package com.lenovo.leos.ams;

public interface AmsRequest {
    public final static String RID = "appstore.example";
    public final static String SID = "YOUR_SID";

    /**
     * Placed after the host in request URLs.
     */
    public final static String PATH = "ams/";

    public final static String COMMENT_PATH = "comment/";

    public final static String ZIPPrefix = "GZIP:";

    public String getUrl();
    public String getPriority();
    public int getHttpMode();
    public String getPost();
}
