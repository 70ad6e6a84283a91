/*
 * Same read and write contract over a ByteBuffer, but each call gets a major version number, so
 * the byte layout can depend on the version.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet.message;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public interface IRawTransferableWithVersion {

    void readRawWithVersion(ByteBuffer buffer, int majorVersion) throws NullPointerException,
            BufferUnderflowException;

    void writeRawWithVersion(ByteBuffer buffer, int majorVersion) throws NullPointerException,
            BufferOverflowException;

}
