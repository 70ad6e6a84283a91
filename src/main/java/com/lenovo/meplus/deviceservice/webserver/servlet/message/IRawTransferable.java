/*
 * Contract for objects that read their state from, or write it into, a ByteBuffer; reading past
 * its data underflows, and writing past its limit overflows.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet.message;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public interface IRawTransferable {

    void readRaw(ByteBuffer buffer) throws NullPointerException, BufferUnderflowException;

    void writeRaw(ByteBuffer buffer) throws NullPointerException, BufferOverflowException;
}
