/*
 * Runs the UDP side of push delivery. startEngine checks the fail count, the switch and
 * shouldStartEngine, parses the "host:port" URL and calls connect(). connect() marks the engine
 * running, takes a wake lock, binds an OIO datagram channel and sends a TTL init packet whose
 * write is watched by ConnectFailureListener2. stopEngine and onTtlExpired tear down through the
 * same fields (running, connectFuture, alarmTimerFactory). When no timer exists, onTtlExpired
 * closes the channel and asks the service to start UDP again.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.codec.UdpPipelineFactory;
import com.lenovo.lsf.push.net.proto.PacketType;
import com.lenovo.lsf.push.net.proto.PushUdpPacket;
import com.lenovo.lsf.push.net.proto.TtlInitInfo;
import com.lenovo.lsf.push.util.WakeLockManager;
import com.lenovo.lsf.sdac.SdacManager;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.bootstrap.ConnectionlessBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.FixedReceiveBufferSizePredictorFactory;
import org.jboss.netty.channel.socket.DatagramChannel;
import org.jboss.netty.channel.socket.oio.OioDatagramChannelFactory;
import org.jboss.netty.util.AlarmManagerTimer;
import org.jboss.netty.util.AlarmManagerTimerFactory;

public class PushMessageUdpImpl extends PushDAONetAware implements PushEngine {
	private int failCount = 0;
	private boolean running = false;
	private boolean initialized = false;
	private String hostPort;
	private String host;
	private int port;
	/**
	 * Context shared with ConnectFailureListener2, which reads it directly for logging, the timer
	 * factory and the wake lock.
	 */
	Context context4;
	private PushUdpDelayRetryProxy wakeLockHelper;
	private UdpIntervalTuningManager ttlTracker;
	AlarmManagerTimerFactory alarmTimerFactory;
	private ConnectionlessBootstrap bootstrap;
	private DatagramChannel datagramChannel;
	/**
	 * Holds the future of the last TTL init write; stop and restart paths take the channel to
	 * close from it.
	 */
	private ChannelFuture connectFuture;

	private final int maxSequence = 256;
	/**
	 * Static, so all instances share one sequence counter.
	 */
	private static AtomicInteger ttlSequence = new AtomicInteger(0);

	/**
	 * The TTL value put into every init packet.
	 */
	public static int defaultTtl = 25;

	public PushMessageUdpImpl(Context context) {
		super(context);

		context4 = context;
		wakeLockHelper = new PushUdpDelayRetryProxy();
		ttlTracker = new UdpIntervalTuningManager();
		alarmTimerFactory = new AlarmManagerTimerFactory(
				"com.lenovo.lsf.intent.internal.udp.ALARM_TIMER_SERVICE");
	}

	/**
	 * A null server string is sent as "". Network type is set to 0 for "wifi" and 1 for "mobile"
	 * and left unset otherwise. The SdacManager limit is parsed as an integer when it is
	 * non-empty. An exception in either lookup skips the fields after it, but the packet is still
	 * built with version 1.
	 */
	public PushUdpPacket buildTtlInitMessage(int sequence) {

		TtlInitInfo.Builder ttlInfoBuilder = TtlInitInfo.newBuilder();

		String serverSt = this.getServerSt();

		ttlInfoBuilder.setHost(serverSt == null ? "" : serverSt);
		ttlInfoBuilder.setTtl(defaultTtl);
		try {
			String networkType = getNetworkType();
			if (networkType != null && !networkType.equals("")) {
				if (networkType.equals("wifi")) {

					ttlInfoBuilder.setNetworkType(0);
				} else if (networkType.equals("mobile")) {
					ttlInfoBuilder.setNetworkType(1);
				}

			}
			String sdac_limit = SdacManager.getInstance().getConfig(context4).getLimit();
			if(sdac_limit != null && !sdac_limit.equals("")){
				ttlInfoBuilder.setSdacLimit(Integer.parseInt(sdac_limit));
			}
			
		} catch (Exception e) {
			e.printStackTrace();

		}

		TtlInitInfo initInfo = ttlInfoBuilder.build();
		PushUdpPacket ttlPacket = PushUdpPacket.newBuilder()
				.setSequence(sequence).setType(PacketType.TTL_INIT)
				.setVersion(1).setInitInfo(initInfo).build();
		return ttlPacket;
	}

	@Override
	public void onReset() {

	}

	@Override
	public void openDatabase() {

		// Only resets the failure counter, which startEngine compares against 5.
		failCount = 0;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void disable() {
		super.setSwitch(context4, false);

	}

	@Override
	public void enable() {
		super.setSwitch(context4, true);

	}

	@Override
	public void onConnected() {

	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void start() {
		startEngine();
	}

	@Override
	public void startEngine() {
		PushLogger.log(context4, "Engine U: start");
		// Example: a fail count of 6 fails the check, so instead of connecting the engine asks the
		// service to stop all UDP work.
		if (getFailCount() <= 5 && isSwitchOn() && shouldStartEngine()) {
			PushLogger
					.log(context4, LogLevel.INFO,
							"PushMessageUDPImpl.start",
							"before UDP status: "
									+ (isRunning() ? "running" : "stop"));
			if (!isRunning()) {
				// Connect to udp server.
				hostPort = getPushUdpRequestUrl();
				// Splits at the first ':' ("h:9000" gives host "h" and port 9000). An unparsable
				// port is logged and leaves the previous port value.
				if (hostPort != null && hostPort.indexOf(":") != -1) {
					host = hostPort.substring(0, hostPort.indexOf(":"));
					String _port = hostPort.substring(
							hostPort.indexOf(":") + 1, hostPort.length());
					try {
						port = Integer.parseInt(_port);
					} catch (Exception e) {
						PushLogger.log(context4, LogLevel.INFO,
								"PushMessageUDPImpl.start", "PORT error = " + e);
					}
					PushLogger.log(context4, LogLevel.INFO,
							"PushMessageUDPImpl.start", "HOST:" + host
									+ " PORT:" + port);
				}

				// Runs even when hostPort is null or has no ':', using whatever host and port were
				// last set.
				connect();
			}

			PushLogger
					.log(context4, LogLevel.INFO,
							"PushMessageUDPImpl.start",
							"after UDP status: "
									+ (isRunning() ? "running" : "stop"));
		} else {
			PushLogger.log(context4, LogLevel.INFO,
					"PushMessageUDPImpl.start", "Stop UDP service.");
			Intent udpStopIntent = PushService.createIntent(context4,
					"com.lenovo.lsf.intent.internal.udp.STOP_ALL_SERVICE");
			Intent explicitIntent = PackageIntentHelper.addPackageName(context4,
					udpStopIntent);
			context4.startService(explicitIntent);
		}
	}

	@Override
	public void stop() {
		stopEngine();
	}

	@Override
	public void stopEngine() {
		PushLogger.log(context4, "Engine U: stop");

		if (isRunning()) {
			// The retry alarm is cancelled first, then running is cleared, fail count reset, timer
			// destroyed and the channel closed. The close is waited on, so the socket is released
			// before this returns.
			wakeLockHelper.cancelUdpRetryAlarm(context4);

			setRunning(false);
			openDatabase();
			PushLogger.log(context4, LogLevel.INFO,
					"PushMessageUDPImpl.stop", "PushMessageUDPImpl.stop");
			alarmTimerFactory.destroyAlarmManagerTimer(context4);
			if (connectFuture != null) {
				Channel channel = connectFuture.getChannel();
				if (channel != null) {
					PushLogger
							.log(context4, LogLevel.INFO,
									"PushMessageUDPImpl.stop",
									"channel has been closed by future !!!");
					channel.close();
					channel.getCloseFuture().awaitUninterruptibly();
				}
			}
		}
	}

	/**
	 * Counter values up to maxSequence are sent as they are; after maxSequence the counter
	 * restarts at 0.
	 */
	void sendTtlInitRequest() {
		// The compare-and-set loop lets concurrent callers each claim a distinct value without
		// locking. Example: a counter at 256 sends 256 and stores 0, so sent sequences cycle
		// through 0..256.
		int sequence = 0;

		int curSequence;
		int nextSequence;
		do {
			curSequence = ttlSequence.get();
			nextSequence = curSequence >= maxSequence ? 0 : curSequence + 1;
		} while (!ttlSequence.compareAndSet(curSequence, nextSequence));
		sequence = curSequence;

		PushUdpPacket ttlReq = buildTtlInitMessage(sequence);
		PushLogger.log(this.context4, LogLevel.INFO,
				"PushMessageUDPImpl.write",
				"send ttl init : " + ttlReq.getHeader().getSequence());
		try {

			// Each call replaces connectFuture, so later stop or restart closes the channel of the
			// newest write.
			connectFuture = datagramChannel.write(ttlReq, new InetSocketAddress(
					this.host, this.port));
			connectFuture.addListener(new ConnectFailureListener2(this));
		} catch (Exception e) {
			PushLogger.log(this.context4, LogLevel.INFO,
					"PushMessageUDPImpl.sendTTLInitRequest", "Error : " + e);
			datagramChannel.close();
			setRunning(false);
		}
	}

	void connect() {
		PushLogger.log(context4, "Engine U: is connecting");
		// Marked running before binding so isRunning() is already true during setup; the failure
		// listener, or a send that throws, clears it.
		setRunning(true);
		// initialized is cleared on every connect; nothing in this class sets it back to true.
		setInitialized(false);

		// Acquire the wake lock to make sure the CPU is running until connected
		WakeLockManager.acquireWakeLock(context4, "PUSH_UDP_WAKE_LOCK", 30);

		OioDatagramChannelFactory channelFactory = new OioDatagramChannelFactory(
				Executors.newCachedThreadPool());
		bootstrap = new ConnectionlessBootstrap(channelFactory);
		bootstrap.setPipelineFactory(new UdpPipelineFactory(context4,
				alarmTimerFactory.getNewAlarmManagerTimer(context4), this));
		// A fixed predictor makes every receive buffer 102400 bytes.
		bootstrap.setOption("broadcast", "false");
		bootstrap.setOption("receiveBufferSizePredictorFactory",
				new FixedReceiveBufferSizePredictorFactory(1024 * 100));

		// Bind and write ttl init info
		datagramChannel = (DatagramChannel) bootstrap
				.bind(new InetSocketAddress(0));
		sendTtlInitRequest();
	}

	@Override
	public void onTtlExpired(int sequence) {
		AlarmManagerTimer timer = alarmTimerFactory
				.getAlarmManagerTimer(context4);
		if (timer != null) {
			// The expired sequence is passed to the existing timer.
			timer.expire(sequence);
		} else {
			// received from ttl alarm timer while udp service is stopped
			// restart udp service to recreate alarm timer and reinit ttl
			PushLogger
					.log(context4, LogLevel.INFO,
							"PushMessageUDPImpl.expire()",
							"push service instance has been recreated, restart initTTL !!!");
			// running is cleared before the START intent so that startEngine's !isRunning() check
			// lets it reconnect.
			setRunning(false);
			if (connectFuture != null) {
				Channel channel = connectFuture.getChannel();
				if (channel != null) {
					channel.close();
					channel.getCloseFuture().awaitUninterruptibly();
				}
			}
			Intent udpStartIntent = PushService.createIntent(context4,
					"com.lenovo.lsf.intent.internal.udp.START_ALL_SERVICE");
			Intent explicitIntent = PackageIntentHelper.addPackageName(context4,
					udpStartIntent);
			context4.startService(explicitIntent);
		}
	}

	// ----------------get/set mthod-----------------//
	public boolean isInitialized() {
		return this.initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public int getFailCount() {
		return failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public PushUdpDelayRetryProxy getWakeLockHelper() {
		return wakeLockHelper;
	}

	public UdpIntervalTuningManager getTtlTracker() {
		return ttlTracker;
	}

	public AlarmManagerTimerFactory getAlarmTimerFactory() {
		return alarmTimerFactory;
	}

}
