/*
 * Callback that takes raw bytes as slices of an array, with endOfData flagging the final slice.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet.message;

public interface IRawBlockConsumer {
    
    void consume(byte[] data, int offset, int length, boolean endOfData);
}
