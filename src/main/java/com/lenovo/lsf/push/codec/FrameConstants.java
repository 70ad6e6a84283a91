/*
 * Holds the three-byte marker that the frame encoder prepends and the decoder checks.
 */
package com.lenovo.lsf.push.codec;

public abstract class FrameConstants {
    public static final byte[] MAGIC_HEADER = new byte[] { '<', '[', 'z' };
}
