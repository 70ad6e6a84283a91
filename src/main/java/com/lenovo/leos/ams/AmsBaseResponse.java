/*
 * Treats the whole response body as a text flag: isSuccess is true only when it decodes to exactly
 * "true".
 */
package com.lenovo.leos.ams;

public class AmsBaseResponse implements AmsResponse {
    private String mIsSuccess = "false";
    public AmsBaseResponse() {
    }
    public boolean isSuccess() {
        return mIsSuccess.equals("true") ;
    }

    @Override
    public void parseFrom(byte[] data) {
        if(data != null && data.length != 0) {
            // Uses the default charset; a trailing newline or space makes isSuccess false.
            byte[] isSuccess = new byte[data.length];
            System.arraycopy(data, 0, isSuccess, 0, data.length);
            mIsSuccess = new String(isSuccess);
        }
    }
}
