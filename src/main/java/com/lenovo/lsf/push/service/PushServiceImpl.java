/*
 * Receives service actions and routes them to a poll engine and a UDP engine, each fed through its
 * own blocking queue and worker thread. The first sendCommand creates both queues and both
 * workers. Start actions pass checkStartAllowed before being queued. Each command then goes to one
 * queue, both or neither, depending on the stored push type ("AUTO", "ONLYUDP", "ONLYPOLL") and
 * the realtime-poll flag. sendAction stores a new push type and queues matching start and stop
 * commands.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.lsf.push.PushApplication;
import com.lenovo.lsf.push.base.RegistryDao;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.util.PushUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PushServiceImpl extends PushServiceStub {
	/**
	 * Used to start the ticket service; pushService is used for preferences, logging and engine
	 * creation.
	 */
	final PushService service;
	private PushService pushService;

	private BlockingQueue<ServiceCommand> pushQueue;
	private PollCommandEngine pollWorker;
	private PushEngine pollController;

	private BlockingQueue<ServiceCommand> udpQueue;
	private UdpCommandEngine udpWorker;
	private PushEngine udpController;

	private String pushType = null;

	public PushServiceImpl(PushService service, PushService context) {
		this.service = service;
		this.pushService = context;
		// Loaded before the engines are built; defaults to "AUTO" when no value is stored.
		pushType = loadPushType();

		pollController = EngineFactory.getPrimaryEngine(pushService);
		udpController = EngineFactory.getSecondaryEngine(pushService);
	}

	private boolean isStartAction(String action) {
		if (action.equals("com.lenovo.lsf.intent.ONLINE_SERVICE")
				|| action.equals("com.lenovo.lsf.intent.SWITCH_ON_SERVICE")
				|| action.contains("START_ALL")) {
			return true;
		}
		return false;
	}

	/**
	 * Time of the last token-check request, in milliseconds; throttles those requests from
	 * checkStartAllowed.
	 */
	private long lastCheckTime = 0;

	/**
	 * Non-start actions always pass. A start action with an empty registry also needs background
	 * data enabled and a stored day poll count of 0. Every start action must then pass the
	 * SdacManager limit check.
	 */
	private boolean checkStartAllowed(String action) {
		if (isStartAction(action)) {
			RegistryDao registryDao = new RegistryDao(pushService);
			if (registryDao.isEmpty()) {
				// list is empty
				String oversea = "true";
				if (oversea.equalsIgnoreCase("false")) {
					PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl", "AppEmpty and oversea is true");
					return false;
				}
				if (!(PushApplication.isBackgroundDataEnable(pushService))) {
					PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl", "AppEmpty and NoBackgroundData");
					return false;
				}
				SharedPreferences prefs = pushService.getSharedPreferences("day_poll_count_share_preferences",
						Context.MODE_PRIVATE);
				long dayPollCount = prefs.getLong("day_poll_count", 0);
				if (dayPollCount > 0) {
					PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl", "AppEmpty and DayPollCount=" + dayPollCount);
					PushLogger.log(pushService, "push service stops because of single-poll mode");
					return false;
				}
			}

			if (PushUtil.isSdacLimit(pushService)) {
				PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl", "SDAC limit, return false.");
				return false;
			}
			long currTime = System.currentTimeMillis();
			// Example: start actions at 0 s, 5 s and 12 s send the update request at 0 s and 12 s
			// only, as each must come more than 10 s after the last one sent.
			if (currTime - lastCheckTime > 10 * 1000L) {
				lastCheckTime = currTime;
				// check PT token is expire
				Intent intent = TicketIntentService.createIntent(pushService,
						"com.lenovo.lsf.intent.internal.UPDATE_PT_SERVICE");
				Intent explicitIntent = PackageIntentHelper.addPackageName(pushService, intent);
				service.startService(explicitIntent);
			}
		}

		return true;
	}

	public String loadPushType() {

		SharedPreferences prefs = pushService.getSharedPreferences("pushType", Context.MODE_PRIVATE);
		return prefs.getString("pushType", "AUTO");
	}

	@Override
	public synchronized void sendCommand(String action, int flags) {
		PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl", "action=" + action + ", code=" + flags);
		// Both queues and workers are created together on the first call, so later calls and
		// sendAction can rely on them.
		if (pollWorker == null) {
			pushQueue = new LinkedBlockingQueue<ServiceCommand>();
			udpQueue = new LinkedBlockingQueue<ServiceCommand>();

			pollWorker = new PollCommandEngine(this, pushQueue);
			udpWorker = new UdpCommandEngine(this, udpQueue);
			pollWorker.start();
			udpWorker.start();
		}

		// Actions without the "com.lenovo.lsf.intent" prefix are dropped just like disallowed
		// start actions.
		if (action.startsWith("com.lenovo.lsf.intent") && checkStartAllowed(action)) {
			ServiceCommand command = new ServiceCommand(action, flags);
			boolean isRealTime = PushUtil.isRealtimePoll(pushService);
			// Dispatch command
			if ((pushType.equals("ONLYUDP")) || (pushType.equals("AUTO"))) {
				if (isRealTime || !isStartAction(action)) {
					PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl", "UDPCommandQueue action : " + action);
					udpQueue.offer(command);
				}
			}
			// Poll takes the command in "ONLYPOLL" and "AUTO" always, and in any other type only
			// when realtime polling is off. Example: "AUTO", not realtime, a start action: UDP
			// skips it and poll queues it.
			if (!isRealTime || pushType.equals("ONLYPOLL") || pushType.equals("AUTO")) {
				PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl", "PollCommandQueue action : " + action);
				pushQueue.offer(command);
			}
		} else {
			PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl", "Do not start command, return.");
		}
	}

	public PushService getService() {
		return pushService;
	}

	@Override
	public synchronized void sendAction(String pushType) {
		savePushType(pushType);
		pollController.openDatabase();
		udpController.openDatabase();
		pollController.onConnected();
		udpController.onConnected();
		// savePushType has just copied the argument into this field, so this test and the
		// parameter tests below see the same value.
		if (this.pushType.equals("AUTO")) {
			// start poll
			ServiceCommand command = new ServiceCommand("com.lenovo.lsf.intent.internal.START_ALL_SERVICE", -1);
			PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl.pushTypeControl",
					"PushType.AUTO , ACTION_INTERNAL_START_ALL");
			pushQueue.offer(command);
			command = new ServiceCommand("com.lenovo.lsf.intent.internal.udp.START_ALL_SERVICE", -1);
			PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl.pushTypeControl",
					"PushType.AUTO, ACTION_INTERNAL_UDP_START_ALL");
			udpQueue.offer(command);

		} else if (pushType.equals("ONLYPOLL")) {
			// start poll
			ServiceCommand command = new ServiceCommand("com.lenovo.lsf.intent.internal.START_ALL_SERVICE", -1);
			PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl.pushTypeControl",
					"PushType.ONLYPOLL, ACTION_INTERNAL_START_ALL");
			pushQueue.offer(command);
			command = new ServiceCommand("com.lenovo.lsf.intent.internal.udp.STOP_ALL_SERVICE", -1);
			PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl.pushTypeControl",
					"PushType.ONLYPOLL, ACTION_INTERNAL_UDP_STOP_ALL");
			udpQueue.offer(command);
		} else if (pushType.equals("ONLYUDP")) {
			ServiceCommand command = new ServiceCommand("com.lenovo.lsf.intent.internal.udp.START_ALL_SERVICE", -1);
			PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl.pushTypeControl",
					"PushType.ONLYUDP, ACTION_INTERNAL_UDP_START_ALL");
			udpQueue.offer(command);
			command = new ServiceCommand("com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE", -1);
			PushLogger.log(pushService, LogLevel.INFO, "PushServiceImpl.pushTypeControl",
					"PushType.ONLYUDP, ACTION_INTERNAL_STOP_ALL");
			pushQueue.offer(command);
		}

	}

	public synchronized void savePushType(String pushType) {
		this.pushType = pushType;
		// commit() writes the value synchronously before the method returns.
		pushService.getSharedPreferences("pushType", Context.MODE_PRIVATE).edit()
				.putString("pushType", this.pushType).commit();

	}

	public PushEngine getPollController() {
		return this.pollController;
	}

	public PushEngine getUdpController() {
		return this.udpController;
	}

}
