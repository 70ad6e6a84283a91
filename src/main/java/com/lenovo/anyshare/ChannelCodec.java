/*
 * Adds ten to codes 0 through 3, so 2 becomes 12; other codes pass unchanged.
 */
package com.lenovo.anyshare;

public final class ChannelCodec {
    public static int shiftCode(int code) {
        return (code < 0 || code > 3) ? code : code + 10;
    }
}
