/*
 * Builds the HTTP polling pipeline. An idle watchdog comes first, then HTTP decoding, response
 * handling, poll processing and message notification. The idle timeout is read from the config
 * each time a pipeline is created, so a changed keep-alive applies to new channels only.
 */
package com.lenovo.lsf.push.codec;

import android.content.Context;

import com.lenovo.lsf.push.handler.HttpResponseHandler;
import com.lenovo.lsf.push.handler.MessageNotificationHandler;
import com.lenovo.lsf.push.handler.PollHandler;
import com.lenovo.lsf.push.service.PushMessagePollImpl;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpClientCodec;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.Timer;

public class PollPipelineFactory extends BasePipelineFactory {
	private Context context;
        private Timer timer;
	private PushMessagePollImpl config;
	public PollPipelineFactory(Context context, Timer timer, PushMessagePollImpl config) {
		this.context = context;
                this.timer = timer;
		this.config = config;
	}

	@Override
	public ChannelPipeline getPipeline() {
		ChannelPipeline pipeline = Channels.pipeline();
		// The all-idle timeout is the poll keep-alive plus 10, which gives the server's reply time
		// to arrive. For example, a keep-alive of 300 gives 310. Reader and writer idle checks are
		// off (0).
		pipeline.addLast("poll_timeout", new IdleStateHandler(timer,0,0,config.getUdpRetryProxy().getPollKeepAlive() + 10));
		pipeline.addLast("codec", new HttpClientCodec());
		pipeline.addLast("handler", new HttpResponseHandler(context));
		pipeline.addLast("poll", new PollHandler(context, config));
		pipeline.addLast("poll_notification", new MessageNotificationHandler(
				context));
		return pipeline;
	}
}
