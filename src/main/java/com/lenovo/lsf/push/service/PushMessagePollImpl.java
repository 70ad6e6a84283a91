/*
 * Drives one polling connection to the push server. startPollIfNeeded checks the poll count,
 * switch and network, then either connects at once or schedules a retry alarm through
 * PollDelayRetryProxy when the stored last poll time is under three minutes old. startConnecting
 * builds a Netty client whose pipeline gets a fresh alarm timer and this engine, resolves host and
 * port from the poll URL, and connects directly or through the default proxy. The running flag is
 * the shared state: it is set when connecting starts and cleared by stopPolling, expire, a start
 * that cannot connect, or ConnectFailureListener. Day poll counts and their reset date live in a
 * private shared-preferences file, and the last poll time lives in system settings.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.os.SystemClock;
import android.provider.Settings;

import java.net.InetSocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;
import org.jboss.netty.util.AlarmManagerTimer;
import org.jboss.netty.util.AlarmManagerTimerFactory;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.codec.PollPipelineFactory;
import com.lenovo.lsf.push.util.WakeLockManager;

/** Description:
 *  PushMessagePollImpl.   
 */
public class PushMessagePollImpl extends PushDAONetAware implements PushEngine
{
    
    /**
     * Future of the latest connect attempt, replaced on each connect; stopPolling and expire close
     * its channel, and it stays null until the first connect.
     */
    private ChannelFuture channelFuture;
    
    private ClientBootstrap clientBootstrap;
    
    /**
     * True from the start of a connect attempt until a stop, expiry or failure clears it;
     * startPollIfNeeded opens no new connection while it is true.
     */
    private boolean running = false;
    
    /**
     * Only suspend, resume and resumeFromSuspend change this; isSuspended reads it.
     */
    private boolean suspended = false;
    
    /**
     * Compared with 168 in startPollIfNeeded; openDatabase puts it back to 0.
     */
    private int pollCount = 0;
    
    private String serverHost;
    
    /**
     * Package-private so ConnectFailureListener can use it for the timer, logging and wake lock.
     */
    Context context3;

    private int serverPort;
    
    private String serverUrl;
    
    private PollDelayRetryProxy pollRetryProxy;
    
    private PollIntervalTuner udpRetryProxy;

    /**
     * A single factory for this engine; startConnecting hands one of its timers to the pipeline,
     * and the stop and failure paths destroy that timer again.
     */
    AlarmManagerTimerFactory timerFactory;
    
    /** Description: <br>
     *  constructor
     *  
     *  @param context context
     */
    public PushMessagePollImpl(Context context)
    {
        super(context);
        this.context3 = context;
        this.pollRetryProxy = new PollDelayRetryProxy();
        this.udpRetryProxy = new PollIntervalTuner();
        this.timerFactory = new AlarmManagerTimerFactory("com.lenovo.lsf.intent.internal.ALARM_TIMER_SERVICE");
        this.udpRetryProxy.loadPollKeepAlive(context);
    }
    
    /** Description: <br>
     *  execution connecting.
     */
    private void startConnecting()
    {
        PushLogger.log(context3, "Engine T: is connecting");
        // Set before connecting so a second start does not open another connection. It is cleared
        // by stopPolling, expire, the connect-failure listener, or a start that cannot connect.
        setRunning(true);
        
        // ConnectFailureListener releases this lock when the connect fails.
        WakeLockManager.acquireWakeLock(context3, "POLL_WAKE_LOCK", 30);
        
        PushLogger.log(context3, LogLevel.INFO, "PushMessagePollImpl.poll",
                "init netty model");
        
        // A new bootstrap with a blocking socket factory and a new cached thread pool is built for
        // every connect attempt.
        clientBootstrap = new ClientBootstrap(new OioClientSocketChannelFactory(
                Executors.newCachedThreadPool()));
        
        // Configure the client.
        clientBootstrap.setOption("tcpNoDelay", true);
        clientBootstrap.setOption("keepAlive", true);
        clientBootstrap.setOption("reuseAddress", true);
        // Netty fails the connect future after 20 seconds, and that failure reaches
        // ConnectFailureListener.
        clientBootstrap.setOption("connectTimeoutMillis", 20000);
        
        // The pipeline receives a new timer from the factory and a reference to this engine.
        clientBootstrap.setPipelineFactory(new PollPipelineFactory(context3, 
                this.timerFactory.getNewAlarmManagerTimer(context3), this));
        
        URI uri = null;
        try
        {
            // serverUrl keeps the fetched value even if parsing fails; a null URL or a parse error
            // leaves uri null, which ends the attempt below.
            serverUrl = getPollRequestUrl();
            if (serverUrl != null)
            {
                uri = new URI(serverUrl);
            }
           
        }
        catch (Exception e)
        {
            PushLogger.log(context3, LogLevel.ERROR, "PushMessagePollImpl.poll", "Error : "
                    + e);
        }
        
        if (uri != null)
        {
            // Missing parts fall back to defaults. For example, an https URL without a port gets
            // 443 and an http one gets 80, while any other scheme without a port keeps -1.
            String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
            serverHost = uri.getHost() == null ? "localhost" : uri.getHost();
            serverPort = uri.getPort();
            
            if (serverPort == -1)
            {
                if (scheme.equalsIgnoreCase("http"))
                {
                    serverPort = 80;
                }
                else if (scheme.equalsIgnoreCase("https"))
                {
                    serverPort = 443;
                }
            }
            // connect returns at once with a future, and failures are then reported through the
            // listener added in connectToServer.
            connectToServer();
        }
        else
        {
            // With no usable URL, the timer handed to the pipeline is destroyed and running is
            // cleared so a later start can try again.
            this.timerFactory.destroyAlarmManagerTimer(this.context3);
            setRunning(false);
        }
    }
    
    /** Description: <br>
     *  connect to server, through the default proxy if one is set.
     */
    private void connectToServer()
    {
        try
        {
            String innerProxyHost = Proxy.getDefaultHost();
            int innerProxyPort = Proxy.getDefaultPort();
            
            // A proxy is used only when its host is non-empty and its port is non-zero.
            if ((innerProxyHost != null && !"".equals(innerProxyHost)) && innerProxyPort != 0)
            {
                InetSocketAddress proxyIsa = new InetSocketAddress(innerProxyHost,
                        innerProxyPort);
                
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyIsa);
                
                PushLogger.log(context3, LogLevel.INFO, "PushMessagePollImpl.connect",
                        "connect to server through proxy, proxyHost: " + proxyIsa.getHostName()
                                + ",proxyPort:" + proxyIsa.getPort() + " !!!");
                
                // The socket goes to the proxy's own address, not to serverHost; the Proxy object
                // here only carries that address.
                channelFuture = clientBootstrap.connect(proxy.address());
            }
            else
            {
                PushLogger.log(context3, LogLevel.INFO, "PushMessagePollImpl.connect",
                        "connect to server directly !!!");
                
                channelFuture = clientBootstrap.connect(new InetSocketAddress(serverHost,
                        serverPort));
            }
            
            // Added after connect; Netty notifies a listener at once if the future is already
            // done, so a fast failure is still handled.
            channelFuture.addListener(new ConnectFailureListener(this));
        }
        catch (Exception e)
        {
            // Errors thrown while building the address or starting the connect clear state the
            // same way as a missing URL.
            PushLogger.log(this.context3, LogLevel.INFO, "PushMessagePollImpl.connect",
                    e.toString());
            this.timerFactory.destroyAlarmManagerTimer(this.context3);
            setRunning(false);
        } 
    }
    
    /**
     * get the alarm manager timer factory instance.
     * 
     * @return timer factory instance
     */
    public AlarmManagerTimerFactory getTimerFactory()
    {
        return timerFactory;
    }
    
    /**
     * get the last day poll count date.
     * 
     * @return date string
     */
    public synchronized String getLastCleanDayPollCountDate()
    {
        // The given default is returned when no reset date has been stored yet; resetDayPollCount
        // compares the result with today's date.
        SharedPreferences sharedPreferences = this.context3
                .getSharedPreferences("day_poll_count_share_preferences",
                        Context.MODE_PRIVATE);
        return sharedPreferences.getString("last_clean_day_poll_count_date", "");
    }
    
    @Override
    public void expire(int mID)
    {
        AlarmManagerTimer timer = timerFactory.getAlarmManagerTimer(context3);
        
        // While a timer is still registered for this context, the expiry id goes to that timer and
        // nothing else happens.
        if (timer != null)
        {
            timer.expire(mID);
            return;
        }
        
        PushLogger.log(this.context3, LogLevel.INFO, "PushMessagePollImpl.expire()",
                "push service instance has been recreated, restart polling !!!");
        // Without a timer, running is cleared, the old connection is closed and the whole service
        // is restarted with a START_ALL_SERVICE intent.
        setRunning(false);
        
        if (channelFuture != null)
        {
            Channel channel = channelFuture.getChannel();
            if (channel != null)
            {
                channel.close();
                // Waits for the close so the restart does not overlap the old socket.
                channel.getCloseFuture().awaitUninterruptibly();
            }
        }
        
        Intent startIntent = PushService.createIntent(this.context3,
                "com.lenovo.lsf.intent.internal.START_ALL_SERVICE");
        startIntent = PackageIntentHelper.addPackageName(this.context3, startIntent);
        this.context3.startService(startIntent);
    }
    
    /**
     * get the poll request url.
     * 
     * @return url
     */
    public String getServerUrl()
    {
        return serverUrl;
    }

    /**
     * get the server host.
     * 
     * @return server host
     */
    public String getServerHost()
    {
        return serverHost;
    }
    
    /**
     * @return whether polling is running
     */
    public boolean isRunning()
    {
        return running;
    }
    
    /**
     * @return whether polling is suspended
     */
    public boolean isSuspended()
    {
        return suspended;
    }
   
    /**
     * @param r running state
     */
    public void setRunning(boolean r)
    {
        this.running = r;
    }
   
    @Override
    public void resetDayPollCount()
    {
        // Dates are compared as yyyy-MM-dd strings in the default time zone. For example, a stored
        // date from the day before differs from today, so the count is cleared and today's date is
        // saved; a second call on the same day only logs.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String lastPollCountDate = getLastCleanDayPollCountDate();
        if (!lastPollCountDate.equals(currentDate))
        {
            PushLogger.log(context3, LogLevel.INFO,
                    "PushMessagePollImpl.resetDayPollCount", "currentDate:" + currentDate
                            + ",lastPollDate:" + lastPollCountDate
                            + " begin to start clean day poll count.");
            // The count is zeroed before the new date is written, so if the process stops between
            // the two commits, the next call clears again.
            setDayPollCount(0);
            
            setLastCleanDayPollCountDate(currentDate);
        }
        else
        {
            PushLogger.log(context3, LogLevel.INFO,
                    "PushMessagePollImpl.resetDayPollCount", "currentDate:" + currentDate
                    + ",lastPollDate:" + lastPollCountDate + " same day,  not clean day poll count.");
        }
    }

    @Override
    public void openDatabase()
    {
        // Only the in-memory poll count is reset here.
        this.pollCount = 0;
    }

    /**
     * @return poll count
     */
    public int getPollCount()
    {
        return pollCount;
    }

    /**
     * @param c poll count
     */
    public void setPollCount(int c)
    {
        this.pollCount = c;
    }
   
    /**
     * @param c day poll count
     */
    public synchronized void setDayPollCount(long c)
    {
        SharedPreferences sharedPreferences = this.context3.getSharedPreferences(
                "day_poll_count_share_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("day_poll_count", c);
        // commit writes synchronously and returns only after the write.
        editor.commit();
    }
   
    /**
     * @return the stored day poll count
     */
    public synchronized long getDayPollCount()
    {
        SharedPreferences sharedPreferences = this.context3
                .getSharedPreferences("day_poll_count_share_preferences",
                        Context.MODE_PRIVATE);
        return sharedPreferences.getLong("day_poll_count", 0);
    }

    @Override
    public void start()
    {
        this.startPollIfNeeded();
    }
    
    @Override
    public void stop()
    {
        this.stopPolling();
    }
    
    @Override
    public void startPollIfNeeded()
    {
        PushLogger.log(context3, "Engine T: start");
        // Polling goes on only while at most 168 polls are counted, the switch is on and the
        // network is available; otherwise the whole service is asked to stop.
        if (getPollCount() <= 168 && isSwitchOn() && isNetAvailable())
        {
            
            PushLogger.log(context3, LogLevel.INFO, "PushMessagePollImpl.start",
                    "before status: " + (isRunning() ? "running" : "stop"));
            
            // An engine that is already running is left alone, so repeated starts do not open
            // duplicate connections.
            if (!isRunning())
            {
                long lastPollTime = Settings.System.getLong(
                        this.context3.getContentResolver(), "last_poll_time",
                        0L);
                // The stored time is compared with elapsedRealtime. For example, a last poll at
                // 1,000,000 with now at 1,100,000 gives 1,180,000 - 1,100,000 = 80,000 ms, so an
                // alarm is set instead of connecting. A stored 0 gives a delay of zero or less
                // once uptime reaches 180,000 ms.
                long retryDelay = (lastPollTime + 180000L)
                        - SystemClock.elapsedRealtime(); 
                PushLogger.log(context3, LogLevel.INFO, "PushMessagePollImpl.start",
                        "retryDelay: " + retryDelay);
                
                if (retryDelay <= 0)
                {
                    startConnecting();
                }
                else
                {
                    // setPollRetryAlarm adds this delay to wall-clock time and fires
                    // START_ALL_SERVICE when it expires.
                    getPollRetryProxy().setPollRetryAlarm(this.context3, retryDelay);
                }
            }
            
            PushLogger.log(context3, LogLevel.INFO, "PushMessagePollImpl.start",
                    "after status: " + (isRunning() ? "running" : "stop"));
        }
        else
        {
            PushLogger.log(this.context3, LogLevel.INFO, "PushMessagePollImpl.start",
                    "Stop poll service.");
            Intent stopIntent = PushService.createIntent(this.context3,
                    "com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE");
            stopIntent = PackageIntentHelper.addPackageName(this.context3, stopIntent);
            this.context3.startService(stopIntent);
        }
    }
   
    @Override
    public void stopPolling()
    {
        PushLogger.log(context3, "Engine T: stop");
        // The retry alarm is cancelled even when idle, so a scheduled START_ALL_SERVICE cannot
        // restart polling after a stop.
        pollRetryProxy.cancelPollRetryAlarm(this.context3);
        PushLogger.log(this.context3, LogLevel.INFO, "PushMessagePollImpl.stop",
                "before stop poll status: " + (isRunning() ? "running" : "stop"));
        
        // Teardown runs only while a connection is in progress.
        if (isRunning())
        { 
            this.timerFactory.destroyAlarmManagerTimer(this.context3);
            setRunning(false);
            
            if (channelFuture != null)
            {
                Channel channel = channelFuture.getChannel();
                if (channel != null)
                {
                    PushLogger.log(this.context3, LogLevel.INFO, "PushMessagePollImpl.stop",
                            "channel has been closed by future !!!");
                    channel.close();
                    // Blocks until the socket is closed.
                    channel.getCloseFuture().awaitUninterruptibly();
                }
            }
        }
        
        PushLogger.log(this.context3, LogLevel.INFO, "PushMessagePollImpl.stop",
                "after stop poll status: " + (isRunning() ? "running" : "stop"));
    }
    
    @Override
    public void suspend()
    {
        suspended = true;
    }

    @Override
    public void resume()
    {
        suspended = false;
    }
     
    /**
     * @param d date of the last day poll count reset
     */
    public synchronized void setLastCleanDayPollCountDate(String d)
    {
        SharedPreferences sharedPreferences = this.context3
                .getSharedPreferences("day_poll_count_share_preferences",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_clean_day_poll_count_date", d);
        editor.commit();
    }

    @Override
    public void enableUdp()
    {
        setSwitch(this.context3, true);
    }

    @Override
    public void disableUdp()
    {
        setSwitch(this.context3, false);
    }
    
    @Override
    public void resumeFromSuspend()
    {
        // Has the same effect as resume.
        suspended = false;
    }
    
    @Override
    public void clearLastPollTime()
    {
        // Storing 0 makes the three-minute check in startPollIfNeeded pass once elapsedRealtime
        // reaches 180,000 ms, so the next start connects at once.
        Settings.System.putLong(this.context3.getContentResolver(),
                "last_poll_time", 0L);
    }

    /**
     * @return pollRetryProxy
     */
    public PollDelayRetryProxy getPollRetryProxy()
    {
        return pollRetryProxy;
    }

    /**
     * @return udpRetryProxy
     */
    public PollIntervalTuner getUdpRetryProxy()
    {
        return udpRetryProxy;
    }

}
