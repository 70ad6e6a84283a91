/*
 * Builds the UDP push pipeline. Incoming datagrams pass the idle watchdog, lose their magic
 * header, are parsed as PushUdpPacket and then reach PushUDPHandler. That handler forwards message
 * events to the shared notification handler. Writes from PushUDPHandler travel back down the
 * pipeline, through the protobuf encoder and then the header encoder. Both encoders are placed
 * after their decoders, and upstream events skip encoders. Downstream events skip decoders.
 */
package com.lenovo.lsf.push.codec;

import android.content.Context;

import com.lenovo.lsf.push.handler.PushUDPHandler;
import com.lenovo.lsf.push.handler.UdpNotificationHandler;
import com.lenovo.lsf.push.net.proto.PushUdpPacket;
import com.lenovo.lsf.push.service.PushMessageUdpImpl;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.protobuf.ProtobufDecoder;
import org.jboss.netty.handler.codec.protobuf.ProtobufEncoder;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.Timer;

public class UdpPipelineFactory implements ChannelPipelineFactory {

    private Context context;
    /**
     * Package-private, unlike the other fields. It drives the IdleStateHandler created for each
     * pipeline.
     */
    Timer timer;
    private PushMessageUdpImpl udpEngine;

    public UdpPipelineFactory(Context context, Timer timer, PushMessageUdpImpl udpEngine) {
        this.context = context;
        this.timer = timer;
        this.udpEngine = udpEngine;
    }

    @Override
    public ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = Channels.pipeline();
        // The channel is reported idle after 10 units with neither reads nor writes.
        // PushUDPHandler treats this as a failure and reconnects.
        pipeline.addLast("UDPTimeout", new IdleStateHandler(timer,0,0,10));
        pipeline.addLast("frameDecoder", new FrameHeaderDecoder());
        pipeline.addLast("frameEecoder", new FrameHeaderEncoder());
        // The default instance acts as the prototype for parsing each header-stripped frame into a
        // PushUdpPacket.
        pipeline.addLast("protobufDecoder", new ProtobufDecoder(
                PushUdpPacket.getDefaultInstance()));
        pipeline.addLast("protobufEncoder", new ProtobufEncoder());
        pipeline.addLast("pushUDPClient",
                new PushUDPHandler(context, udpEngine));
        pipeline.addLast("pushUDP_notification",
                UdpNotificationHandler.getInstance(context));
        return pipeline;
    }
}
