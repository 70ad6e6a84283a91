package com.lenovo.lsf.push.handler;

import android.content.Context;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.service.PushTicketImpl;
import com.lenovo.lsf.push.util.WakeLockManager;

import java.io.StringReader;
import java.util.ArrayList;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Sends the gettickets request once connected and turns the answer
 * (&lt;Ticket&gt;&lt;SID/&gt;&lt;PT/&gt;&lt;Expired/&gt;&lt;Error/&gt;&lt;/Ticket&gt;...) into a
 * TicketMessageEvent for PTNotificationHandler; an answer other than 200 gives no tickets.
 */
public class TicketHandler extends SimpleChannelUpstreamHandler {
    private final Context context;
    private final int lockId;
    private final PushTicketImpl ticket;

    public TicketHandler(Context context, int lockId, PushTicketImpl ticket) {
        this.context = context;
        this.lockId = lockId;
        this.ticket = ticket;
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
        HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, ticket.requestUrl);
        request.setHeader(HttpHeaders.Names.HOST, ticket.getHost());
        request.setHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
        ctx.getChannel().write(request);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        ArrayList<ServerInfo> tickets = new ArrayList<ServerInfo>();
        HttpResponse response = (HttpResponse) e.getMessage();
        int code = response.getStatus().getCode();
        if (code == 200) {
            try {
                tickets = parseTickets(response.getContent().toString(CharsetUtil.UTF_8));
            } catch (Exception ex) {
                PushLogger.log(context, LogLevel.ERROR, "TicketHandler.messageReceived", "parse error: " + ex);
            }
        } else if (code == 401) {
            PushTicketImpl.authFailed = true;
        }
        PushLogger.log(context, LogLevel.INFO, "TicketHandler.messageReceived", "code=" + code + ", tickets=" + tickets.size());
        TicketMessageEvent event = new TicketMessageEvent(ctx.getChannel(), response, e.getRemoteAddress());
        event.setTickets(tickets);
        ctx.sendUpstream(event);
        WakeLockManager.releaseWakeLock(context, "PT_WAKE_LOCK-" + lockId);
        ctx.getChannel().close();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        PushLogger.log(context, LogLevel.ERROR, "TicketHandler.exceptionCaught", "e=" + e.getCause());
        WakeLockManager.releaseWakeLock(context, "PT_WAKE_LOCK-" + lockId);
        ctx.getChannel().close();
    }

    static ArrayList<ServerInfo> parseTickets(String xml) throws Exception {
        ArrayList<ServerInfo> tickets = new ArrayList<ServerInfo>();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        ServerInfo info = null;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Ticket")) {
                info = new ServerInfo();
                tickets.add(info);
            } else if (info != null && name.equals("SID")) {
                info.host = parser.nextText();
            } else if (info != null && name.equals("PT")) {
                info.token = parser.nextText();
            } else if (info != null && name.equals("Expired")) {
                info.account = parser.nextText();
            } else if (info != null && name.equals("Error")) {
                info.secret = parser.nextText();
            }
        }
        return tickets;
    }
}
