/*
 * Runs one HTTP long-poll cycle over a channel. On connect, it builds a POST whose URL carries the
 * stored ack and poll window, and writes it. A 200 response is parsed as XML into PollMessage
 * entries, which go upstream with the parsed ack id as a PushMessageEvent. After that, the handler
 * either writes the next request on the same keep-alive connection, closes and reschedules, or
 * stops all push services. Close while running, idle, exceptions and non-200 responses all go
 * through rePoll, which closes the channel, may raise the fail count, and then sets a retry alarm
 * or stops services once the count passes 168. State shared between callbacks includes httpReq,
 * mAckId and the counters kept in config.
 */
package com.lenovo.lsf.push.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;

import com.lenovo.lsf.push.base.RegistryDao;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.service.PackageIntentHelper;
import com.lenovo.lsf.push.service.PushMessagePollImpl;
import com.lenovo.lsf.push.service.PushService;
import com.lenovo.lsf.push.service.PushTicketImpl;
import com.lenovo.lsf.push.util.PushUtil;
import com.lenovo.lsf.push.util.WakeLockManager;
import com.lenovo.lsf.push.stat.vo.EngineDescription;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;
import org.jboss.netty.util.CharsetUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <p>
 * Handles {@link HttpRequest}s and connection changes for polling. Submits
 * poll requests to the server and schedules a repoll when the channel fails,
 * goes idle or is closed.
 * </p>
 */
public class PollHandler extends IdleStateAwareChannelHandler {

  // re-pall Guard
  private final AtomicInteger rePallGuard = new AtomicInteger(0);

  // PollPlugin Service
  private PushMessagePollImpl config;

  // Http Request
  private HttpRequest         httpReq     = null;

  // ackness id
  private String              mAckId      = null;

  // context
  private Context             context;

  /**
   * The context is cast to PushService, so passing any other Context fails here with a
   * ClassCastException.
   */
  public PollHandler(Context aCnx, PushMessagePollImpl aCfg) {
    this.context = (PushService) aCnx;
    this.config = aCfg;
  }

  /**
   * <p>
   * Parse the HTTP response body into poll messages and remember the ack id.
   * </p>
   * @param aStr
   * The parameter for parsing.
   * @return
   * The parsed messages.
   * @throws IOException
   * If an I/O error occurs
   * @throws XmlPullParserException
   * If a parsing error occurs.
   */
  public ArrayList<PollMessage> parseResponse(String aStr) throws IOException,
      XmlPullParserException {
    // The string is re-encoded as UTF-8 and the parser is told the same charset, so the bytes
    // decode back to the original text.
    InputStream aIn = new ByteArrayInputStream(aStr.getBytes("UTF-8"));
    ArrayList<PollMessage> msgs = new ArrayList<PollMessage>();
    // parse the xml and set the ack id
    XmlPullParserFactory mFac = XmlPullParserFactory.newInstance();
    mFac.setNamespaceAware(true);
    XmlPullParser xpp = mFac.newPullParser();
    xpp.setInput(aIn, "UTF-8");
    int eventType = xpp.getEventType();
    PollMessage mMsg = null;
    // parse message
    mAckId = null;
    // mAckId is cleared first, so a response with no RepID leaves it null, which messageReceived
    // treats as nothing to forward. Only start tags are examined. "Message" opens a new entry, and
    // SID, MSGID and Body fill the most recent one; if several RepID tags appear, the last one
    // wins.
    while (eventType != XmlPullParser.END_DOCUMENT) {
      if (eventType == XmlPullParser.START_TAG) {
        final String name = xpp.getName();
        if (name.equals("RepID")) {
          mAckId = xpp.nextText();
        } else if (name.equals("Message")) {
          mMsg = new PollMessage();
          msgs.add(mMsg);
        } else if (name.equals("SID")) {
          mMsg.sid = xpp.nextText();
        } else if (name.equals("MSGID")) {
          mMsg.msgId = xpp.nextText();
          PushLogger.log(context, LogLevel.INFO,
              "PollHandler.parseMessage", "msgid=" + mMsg.msgId);
        } else if (name.equals("Body")) {
          mMsg.body = xpp.nextText();
        }
      }
      eventType = xpp.next();
    }
    PushLogger.log(context, LogLevel.INFO,
        "PollHandler.parseMessage", "mAckId=" + mAckId);
    // The list may be empty; each entry's fields stay null if their tags were absent.
    return msgs;
  }

  /**
   * <p>
   * Create new http request with new ack.
   * </p> 
   * @return 
   * The built http request.
   */
  public HttpRequest buildPollRequest() {
    String url = config.getServerUrl();
    // With no server URL there is no request; both callers check for null and skip the write.
    if (url == null) {
      PushLogger.log(context, LogLevel.INFO,
          "PollHandler.getHttpRequest", "Cannot get HttpRequest : return null");
      return null;
    }
      SharedPreferences prefs = context.getSharedPreferences(
              "lsf_sp", Context.MODE_PRIVATE);
      // The ack is read from the "lsf_sp" preferences, and "R1:0" is used when it is unset or
      // stored as empty. For example, a server URL "...?id=x" becomes "...?id=x&ack=R1:0";
      // appending with "&" relies on the URL already having a query part.
      String ack = prefs.getString("ack", "R1:0");
      if (ack == null || "".equals(ack)) {
        ack = "R1:0";
      }
     
      url = url + "&ack=" + ack;

    // Before any write has completed today (day count 0), the window is min=0&max=30 plus
    // singlepoll=true. Otherwise it is min=180 with max taken from the keep-alive value.
    // messageReceived later looks for the singlepoll marker in httpReq's URI.
    if(config.getDayPollCount() == 0l  && "false".equalsIgnoreCase("false")) {
      url = url + "&min=0&max=30&singlepoll=true";
    } else {
      url = url + "&min=180&max=" + config.getUdpRetryProxy().getPollKeepAlive();
    }
    PushLogger.debug(context, "PollHandler.getHttpRequest", "Engine T: poll min= 180& max= " + config.getUdpRetryProxy().getPollKeepAlive());

      PushLogger.log(context, LogLevel.INFO,
        "PollHandler.getHttpRequest", "url is:" + url);

      // All parameters travel in the URL and the body is empty, hence content length 0; keep-alive
      // lets the server allow the next poll to reuse this connection.
      HttpRequest req = new DefaultHttpRequest(HttpVersion.HTTP_1_1,
          HttpMethod.POST, url);

      req.setHeader(HttpHeaders.Names.HOST, config.getServerHost());
      req.setHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
      req.setHeader(HttpHeaders.Names.CONTENT_TYPE,
              "application/x-www-form-urlencoded");
      req.setHeader(HttpHeaders.Names.CONTENT_LENGTH, 0);
     
      String edHeader = EngineDescription.getHttpHeader(context);
      PushLogger.log(context, LogLevel.INFO,
              "PollHandler.getHttpRequest", "edHeader: " + edHeader);
    req.setHeader("EngineDescription", edHeader);
    return req;

  }

  /**
   * 
   * rePoll
   * 
   * @param aCtx ctx
   * @param updateFailCount updateFailCount
   * @param delayMillis delayMillis
   */
  public synchronized void rePoll(ChannelHandlerContext aCtx,
      boolean updateFailCount, long delayMillis) {

    // begin to poll
    PushLogger.logMessage(context, "Engine T: is reconnecting");

    // Only a caller that finds the guard at 0 gets past this check; while it is 1, every other
    // call returns before touching alarms or the channel, so overlapping failure callbacks do not
    // schedule duplicate repolls.
    if (rePallGuard.compareAndSet(0, 1) == false) {
      // discard this new request
      PushLogger.log(context, LogLevel.INFO,
          "PollHandler.rePoll",
          "error has been occurred, discard new repoll request !!!");
      return;
    }
    // Idle timeouts and non-keep-alive repolls pass false, so only closes, exceptions and error
    // responses move the count toward the stop limit.
    if (updateFailCount) {
      // update fail count
      config.setPollCount(config.getPollCount() + 1);
      PushLogger.log(context,
          LogLevel.INFO,
          "PollHandler.rePoll",
          "now fail count is " + config.getPollCount() + ", max fail count is 168 !!!");
    }

    // close previous alarm timer
    config.getTimerFactory().destroyAlarmManagerTimer(
        context);
    // close the poll channel of now
    config.setRunning(false);
    // Running was set false before the close, so the channelClosed callback caused by this close
    // sees polling as stopped and does not call rePoll again. The wait below blocks the calling
    // thread until the close completes.
    Channel mCha = aCtx.getChannel();
    mCha.close();
    mCha.getCloseFuture().awaitUninterruptibly();

    // the delay-to-repoll
    if (config.getPollCount() <= 168) { // retry
      // Retries continue while the count is at most 168: a count of 168 still schedules a retry,
      // while 169 stops all services.
      PushLogger.log(context,
          LogLevel.INFO,
          "PollHandler.rePoll",
          "poll fail and begin to retry , retryDelay: " + delayMillis / 1000
              + "s !!!");
      // Resets the last-poll timestamp in system settings to 0 before arming the retry alarm with
      // the given delay.
      Settings.System.putLong(this.context.getContentResolver(),
              "last_poll_time", 0l);
      config.getPollRetryProxy().setPollRetryAlarm(context, delayMillis);

    } else { // reach max fail count, exit
      // stop all push services
      Intent intent = PushService
          .createIntent(context, "com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE");
      // Once past the limit, no alarm is set; the internal stop-all intent is started instead.
      Intent i = PackageIntentHelper.addPackageName(context, intent);
      context.startService(i);
    }
  }

  /**
   * 
   * channelClosed
   * 
   * @param aCtx ctx
   * @param aE e
   */
  @Override
  public void channelClosed(ChannelHandlerContext aCtx, ChannelStateEvent aE) {

    PushLogger.log(context, LogLevel.INFO,
        "PollHandler.channelClosed", "Process ID:" + android.os.Process.myPid()
            + ",Thread ID:" + android.os.Process.myTid());
    // channel closed while polling is still running: repoll
    if (config.isRunning()) {
      // Running is still true only when something other than rePoll closed the channel, so this
      // branch handles drops by the server or network.
      PushLogger.log(context, LogLevel.INFO,
          "PollHandler.channelClosed", "unexpected channel closed, begin to repoll !!!");
      // udp active
      config.getUdpRetryProxy().decreasePollInterval(context, aCtx);
      // The delay is derived from the fail count before rePoll increments it.
      rePoll(aCtx, true, config.getPollRetryProxy().getPollRetryDelay(context,
              config.getPollCount()));
    }
  }

  /**
   * 
   * channelConnected
   * 
   * @param aCtx ctx
   * @param aE e
   */
  @Override
  public void channelConnected(ChannelHandlerContext aCtx, ChannelStateEvent aE) {
    PushLogger.debug(context, "PollHandler.channelConnected", "Engine T: channel connected");
    PushLogger.log(context, LogLevel.INFO,
        "PollHandler.channelConnected", "Process ID:"
            + android.os.Process.myPid() + ",Thread ID:"
            + android.os.Process.myTid());

    // The request is written as soon as the connection opens. last_poll_time is stamped with
    // elapsedRealtime only when a request was actually written; a null request leaves the channel
    // open and idle.
    httpReq = buildPollRequest();
    if (httpReq != null) {
    aCtx.getChannel().write(httpReq);
      Settings.System.putLong(this.context.getContentResolver(), "last_poll_time",
              SystemClock.elapsedRealtime());
    }
  }

  /**
   * 
   * channelIdle
   * 
   * @param aCtx ctx
   * @param aE e
   */
  @Override
  public void channelIdle(ChannelHandlerContext aCtx, IdleStateEvent aE) {
    PushLogger.debug(context, "PollHandler.channelIdle", "Engine T: channel idle");
    PushLogger.log(context, LogLevel.INFO,
        "PollHandler.channelIdle", "Process ID:" + android.os.Process.myPid()
            + ",Thread ID:" + android.os.Process.myTid());
    PushLogger.log(context, LogLevel.INFO,
        "PollHandler.channelIdle", "IdleStateEvent:" + aE.getState().name());
    // Idle is not counted as a failure: the wake lock is released, the UDP proxy shortens its
    // interval, and the repoll follows after a fixed 10 seconds.
    WakeLockManager.releaseWakeLock(context, "POLL_WAKE_LOCK");
    // udp active
    config.getUdpRetryProxy().decreasePollInterval(context, aCtx);
    // repoll after 10s
    rePoll(aCtx, false, 10000l);
  }

  /**
   * 
   * exceptionCaught
   * 
   * @param aC c
   * @param aE e
   */
  @Override
  public void exceptionCaught(ChannelHandlerContext aC, ExceptionEvent aE) {
    PushLogger.debug(context, "PollHandler.exceptionCaught", "Engine T: exception caught");
    PushLogger.log(context, LogLevel.INFO,
        "PollHandler.exceptionCaught", "Process ID:"
            + android.os.Process.myPid() + ",Thread ID:"
            + android.os.Process.myTid());
    PushLogger.log(context, LogLevel.INFO,
        "PollHandler.exceptionCaught", "Exception:"
            + aE.getCause().getMessage());
    aE.getCause().printStackTrace();
    // Exceptions count as failures; the wake lock is released, the UDP interval is shortened and
    // the retry delay follows the current fail count.
    WakeLockManager.releaseWakeLock(context, "POLL_WAKE_LOCK");
    // udp active
    config.getUdpRetryProxy().decreasePollInterval(context, aC);
    rePoll(aC, true, config.getPollRetryProxy().getPollRetryDelay(context,
            config.getPollCount()));
  }

  /**
   * 
   * messageReceived
   * 
   * @param aCtx ctx
   * @param aE e
   * @throws IOException IOException
   * @throws XmlPullParserException XmlPullParserException
   */
  @Override
  public void messageReceived(ChannelHandlerContext aCtx, MessageEvent aE)
      throws IOException, XmlPullParserException {
    
    PushLogger.log(context, LogLevel.INFO,
        "PollHandler.messageReceived", "Process ID:"
            + android.os.Process.myPid() + ",Thread ID:"
            + android.os.Process.myTid());
    // Messages that are not HTTP responses are logged and ignored, with no repoll.
    HttpResponse mr = null;
    if (aE.getMessage() instanceof HttpResponse) {
      mr = (HttpResponse) aE.getMessage();
    }
    if (mr == null) {
      PushLogger.log(context, LogLevel.INFO,
          "PollHandler.messageReceived", "HttpResponse is null");
      return;
    } else {
      HttpResponseStatus responseStatus = mr.getStatus();
      int responseCode = responseStatus.getCode();
      if (responseCode != 200) {
        // A 401 sets the static authFailed flag in PushTicketImpl before the usual counted repoll.
        if (responseCode == 401) {
          PushTicketImpl.authFailed = true;
        } 
        rePoll(aCtx, true, config.getPollRetryProxy().getPollRetryDelay(context,
                config.getPollCount()));

      } else {

        final ChannelBuffer buf = mr.getContent();
        String payload = buf.toString(CharsetUtil.UTF_8);

        ArrayList<PollMessage> msgs = parseResponse(payload);
        // Messages go upstream only when both an ack id and at least one message were parsed.
        // Otherwise, if the last request was not a single poll, the UDP proxy's interval is
        // increased instead.
        if (mAckId != null && !msgs.isEmpty()) {
          // send event to next handler
          PushMessageEvent msgEvent = new PushMessageEvent(aCtx.getChannel(), mr,
              aCtx.getChannel().getRemoteAddress());
          msgEvent.setMessages(msgs);
          msgEvent.setAck(mAckId);
          aCtx.sendUpstream(msgEvent);
        } else {
          // no message received: still need to start repoll if not single poll
          if (httpReq != null && httpReq.getUri() != null && !httpReq.getUri().contains("singlepoll=true")) {
              // udp active
              config.getUdpRetryProxy().increasePollInterval(context, aCtx, config.getTimerFactory());
          }
        }

        // continue polling unless suspended, no app is registered or SDAC limit is reached
      if (!config.isSuspended()
              && new RegistryDao(this.context).isEmpty() == false
              && PushUtil.isSdacLimit(this.context) == false) {
          // The next poll needs all three checks to pass: not suspended, a non-empty registry, and
          // the SDAC limit not reached.
          PushLogger
            .log(context, LogLevel.INFO,
                "PollHandler.messageReceived", "continue mode, begin to repoll");
          // If the server kept the connection open, the channel is reused: a 30-unit wake lock is
          // taken (released in writeComplete) and the next request is written. Otherwise the
          // channel is closed and a repoll follows after one second, without counting a failure.
          if (HttpHeaders.Values.KEEP_ALIVE.equalsIgnoreCase(mr
              .getHeader("Connection"))) {
              WakeLockManager.acquireWakeLock(context, "POLL_WAKE_LOCK", 30);
              httpReq = buildPollRequest();
              if (httpReq != null) {
          aCtx.getChannel().write(httpReq);
                  Settings.System.putLong(this.context.getContentResolver(), "last_poll_time",
                          SystemClock.elapsedRealtime());
              }
              // using keep-alive, do not close channel
          } else {
          // close poll channel, repoll after one second
          rePoll(aCtx, false, 1000);
          }
        } else {
          // If any of the three checks fails, polling ends and all push services are stopped
          // through the internal stop intent.
          PushLogger
              .log(
                  context,
                  LogLevel.INFO,
                  "PollHandler.messageReceived",
                  "UdpAvaliable, SDAC limit or AppEmpty : close poll channel.");
          // stop all push services
          Intent close = PushService
              .createIntent(context, "com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE");
          close = PackageIntentHelper.addPackageName(context, close);
          context.startService(close);
        }
     
        // poll successfully received response, open database
        config.openDatabase();
      }
    }
  }

  /**
   * 
   *  writeComplete
   * 
   * @param aC c
   * @param aE e
   */
  @Override
  public void writeComplete(ChannelHandlerContext aC, WriteCompletionEvent aE) {
    // Each completed write increments the daily poll count; after the first one, buildPollRequest
    // switches from the singlepoll window to min=180. This also releases the wake lock taken
    // before a keep-alive write.
    PushLogger.log(context, LogLevel.INFO, "PollHandler.writeComplete",
        "SetPollCount + 1");
    
    PushLogger.logMessage(context, "Engine T: is connected");
    // record poll count of today
    config.setDayPollCount(config.getDayPollCount() + 1);
    // release poll wake lock
    WakeLockManager.releaseWakeLock(context, "POLL_WAKE_LOCK");
    
  }
}
