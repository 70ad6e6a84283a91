/*
 * Strips the magic header from incoming data. Each call treats all readable bytes as one frame. If
 * at least three bytes are present and they match the header, the rest is copied into a new buffer
 * and passed on. Otherwise everything is skipped and nothing is emitted.
 */
package com.lenovo.lsf.push.codec;

import java.util.Arrays;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class FrameHeaderDecoder extends FrameDecoder {

    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel,
            ChannelBuffer buffer) {
        int frameLength = buffer.readableBytes();
        // Example: with 10 readable bytes and a matching header, frameLength drops to 7 and a
        // 7-byte frame is returned.
        if (frameLength >= FrameConstants.MAGIC_HEADER.length) {
            byte[] header = new byte[FrameConstants.MAGIC_HEADER.length];
            // This read advances the reader index past the header whether or not it matches, so a
            // mismatch has already consumed three bytes before the skip below.
            buffer.readBytes(header);

            if (Arrays.equals(FrameConstants.MAGIC_HEADER, header)) {
                frameLength -= FrameConstants.MAGIC_HEADER.length;
                ChannelBuffer frame = buffer.factory().getBuffer(frameLength);
                // The indexed writeBytes copies from the current reader index onward, starting
                // right after the header.
                frame.writeBytes(buffer, buffer.readerIndex(), frameLength);
                return frame;
            }
        }

        // Discard data that is too short or lacks the frame header
        buffer.skipBytes(buffer.readableBytes());
        return null;
    }

}
