package com.lenovo.lsf.push.handler;

import java.net.SocketAddress;
import java.util.ArrayList;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.UpstreamMessageEvent;

/** Messages read from the push server (poll or UDP), with the ack id to send back on the next poll. */
class PushMessageEvent extends UpstreamMessageEvent {
    private ArrayList<PollMessage> messages;
    private String ack;

    public PushMessageEvent(Channel channel, Object message, SocketAddress remoteAddress) {
        super(channel, message, remoteAddress);
    }

    ArrayList<PollMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<PollMessage> messages) {
        this.messages = messages;
    }

    String getAck() {
        return ack;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }
}
