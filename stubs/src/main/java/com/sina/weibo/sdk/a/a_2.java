package com.sina.weibo.sdk.a;

/**
 * Stand-in for the Weibo SDK's access token (the code names it by its scrambled name): a token
 * with its expiry time; a() tells whether it can still be used, c() gives the token.
 */
public class a_2 {
    private final String token;
    private final long expiresTime;

    public a_2(String token, long expiresTime) {
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public boolean a() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }

    public String c() {
        return token;
    }
}
