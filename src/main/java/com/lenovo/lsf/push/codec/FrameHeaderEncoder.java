/*
 * Prepends the magic header to each outgoing ChannelBuffer. The payload is not copied; a composite
 * buffer is returned instead.
 */
package com.lenovo.lsf.push.codec;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class FrameHeaderEncoder extends OneToOneEncoder {

    @Override
    protected Object encode(ChannelHandlerContext context, Channel channel,
            Object message) {
        // Any message that is not a ChannelBuffer fails here with a ClassCastException.
        ChannelBuffer buff = (ChannelBuffer) message;
        // The header is allocated in the payload's byte order so the two can be wrapped into one
        // composite buffer.
        ChannelBuffer header = channel.getConfig().getBufferFactory()
                .getBuffer(buff.order(), FrameConstants.MAGIC_HEADER.length);

        header.writeBytes(FrameConstants.MAGIC_HEADER);

        return ChannelBuffers.wrappedBuffer(header, buff);
    }

}
