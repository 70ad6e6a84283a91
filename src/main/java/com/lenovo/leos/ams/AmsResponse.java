/*
 * One-method contract that lets each response type decode raw bytes into its own state.
 */
package com.lenovo.leos.ams;

public interface AmsResponse {
    public void parseFrom(byte[] data);
}
