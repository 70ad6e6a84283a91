/*
 * Builds an HTTP client pipeline for the ticket and notification flow. Each getPipeline call
 * creates fresh handler instances from the constructor values. HttpClientCodec comes first so the
 * handlers after it receive decoded HTTP objects. Those objects then go through the response
 * handler, the ticket handler and the notification handler, in that order.
 */
package com.lenovo.lsf.push.codec;

import android.content.Context;

import com.lenovo.lsf.push.handler.HttpResponseHandler;
import com.lenovo.lsf.push.handler.PTNotificationHandler;
import com.lenovo.lsf.push.handler.TicketHandler;
import com.lenovo.lsf.push.service.PushTicketImpl;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpClientCodec;

public class NotificationPipelineFactory extends BasePipelineFactory {
    private Context context;
    private String pushTag;
    private int interval;
    private boolean ackEnabled;
    private PushTicketImpl listener;
    /**
     * The values are only stored here and handed to new handlers on each getPipeline call. The
     * interval and listener go to TicketHandler, and the pushTag and ackEnabled flag go to
     * PTNotificationHandler.
     */
    public NotificationPipelineFactory(Context context, PushTicketImpl listener, int interval, String pushTag, boolean ackEnabled) {
        this.context = context;
        this.pushTag = pushTag;
        this.interval = interval;
        this.ackEnabled = ackEnabled;
        this.listener = listener;
    }

    @Override
    public ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = Channels.pipeline();
        pipeline.addLast("codec", new HttpClientCodec());
        pipeline.addLast("handler", new HttpResponseHandler(context));
        pipeline.addLast("pt", new TicketHandler(context, interval, listener));
        pipeline.addLast("pt_notification", new PTNotificationHandler(context, pushTag, ackEnabled));
        return pipeline;
    }
}
