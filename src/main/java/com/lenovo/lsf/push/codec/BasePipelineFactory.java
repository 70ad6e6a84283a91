/*
 * Pipeline factory whose getPipeline returns null; the notification and poll factories extend it
 * and override that method.
 */
package com.lenovo.lsf.push.codec;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;

public class BasePipelineFactory implements ChannelPipelineFactory {

    @Override
    public ChannelPipeline getPipeline() {
        return null;
    }

}
