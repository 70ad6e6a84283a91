/*
 * Adapts the poll keep-alive interval and keeps it in the "PollKeepAlive" shared preference. A
 * level counter clamped to 0..2 records recent direction: each increase adds 10 up to 900 and
 * rebuilds the pipeline's "poll_timeout" handler with the new value. Each decrease subtracts 60
 * down to 180, or snaps back to 270 after repeated failures. Mutating methods are synchronized on
 * the instance.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.AlarmManagerTimer;
import org.jboss.netty.util.AlarmManagerTimerFactory;

public class PollIntervalTuner {
	/**
	 * Starts at 270 and is replaced by loadPollKeepAlive; every change is written back through
	 * savePollKeepAlive.
	 */
	private int pollKeepAlive = 270;
	// 0 = DOWN, 1 = DEUCE, 2 = UP
	private AtomicInteger tuneLevel = new AtomicInteger(1);
	private static final int MIN_POLlKEEPALIVE = 180;
	private static final int MAX_POLlKEEPALIVE = 900;

	/**
	 * Increments, then pulls an overshoot back to 2, so the counter never rests above UP.
	 */
	private void raiseLevel() {
		int ls = tuneLevel.incrementAndGet();
		if (ls > 2) {
			tuneLevel.set(2);
		}
	}

	/**
	 * Decrements, then pulls an undershoot back to 0, so the counter never rests below DOWN.
	 */
	private void lowerLevel() {
		int ls = tuneLevel.decrementAndGet();
		if (ls < 0) {
			tuneLevel.set(0);
		}
	}

	private void resetLevel() {
		tuneLevel.set(1);
	}

	/**
	 * Any counter value outside 0..2 falls through to the DEUCE default, although the clamping
	 * keeps it within range.
	 */
	private ConnectionLevel currentLevel() {
		ConnectionLevel cs = ConnectionLevel.DEUCE;

		int ls = tuneLevel.get();

		switch (ls) {
		case 0: {
			cs = ConnectionLevel.DOWN;
		}
			break;
		case 1: {
			cs = ConnectionLevel.DEUCE;
		}
			break;
		case 2: {
			cs = ConnectionLevel.UP;
		}
			break;
		default:
		}

		return cs;
	}

	public int getPollKeepAlive() {
		return this.pollKeepAlive;
	}

	/**
	 * A missing key or any failure reading preferences yields 270.
	 */
	public synchronized void loadPollKeepAlive(
			Context context) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					"PollKeepAlive", Context.MODE_PRIVATE);
			this.pollKeepAlive = prefs.getInt("PollKeepAlive",
					270);
		} catch (Exception e) {
			e.printStackTrace();
			this.pollKeepAlive = 270;
		}

	}

	public synchronized void decreasePollInterval(Context context,
			ChannelHandlerContext ctx) {

		// Only a decrease that arrives while already at DOWN can reset. Example: starting at 400
		// and DEUCE, one decrease gives 340 at DOWN, and the next sees DOWN with 340 > 270, so it
		// resets to 270 at DEUCE.
		if (currentLevel().equals(ConnectionLevel.DOWN)) {
			if (this.pollKeepAlive > 270) {
				PushLogger.log(context, LogLevel.INFO,
						"PushPollIntervalTunningManager.decreasePollKeepAliveInterval",
						"too many timeout fails, reset pollKeepAlive parameter!!! ");
				this.pollKeepAlive = 270;
				resetLevel();
			} else {
				// Example from 270 at DOWN: 270 becomes 210 and then 180, and further calls stay
				// at the 180 floor.
				lowerLevel();
				this.pollKeepAlive -= 60;
				if (this.pollKeepAlive < MIN_POLlKEEPALIVE) {
					this.pollKeepAlive = MIN_POLlKEEPALIVE;
				}
			}
		} else {
			lowerLevel();
			this.pollKeepAlive -= 60;
			if (this.pollKeepAlive < MIN_POLlKEEPALIVE) {
				this.pollKeepAlive = MIN_POLlKEEPALIVE;
			}
		}

		// The new value is only persisted here; unlike increasePollInterval, the pipeline's idle
		// handler is not rebuilt, so it keeps its old timeout.
		savePollKeepAlive(context, this.pollKeepAlive);
		PushLogger.log(context, LogLevel.INFO,
				"PushPollIntervalTunningManager.decreasePollKeepAliveInterval",
				"after decrease new pollKeepAlive:" + this.pollKeepAlive);
	}

	public synchronized void increasePollInterval(Context context,
			ChannelHandlerContext ctx,
			AlarmManagerTimerFactory alarmManagerTimerFactory) {
		// Example: 895 plus 10 would be 905, so the value is capped at 900.
		raiseLevel();
		this.pollKeepAlive += 10;
		if (this.pollKeepAlive > MAX_POLlKEEPALIVE) {
			this.pollKeepAlive = MAX_POLlKEEPALIVE;
		}
		savePollKeepAlive(context, this.pollKeepAlive);
		PushLogger.log(context, LogLevel.INFO,
				"PushPollIntervalTunningManager.increasePollKeepAliveInterval",
				"after increase new pollKeepAlive:" + this.pollKeepAlive);

		updateAlarmTimer(context, ctx, alarmManagerTimerFactory);
	}

	/**
	 * The old timer is destroyed before a new one is requested from the factory. The
	 * "poll_timeout" handler is then swapped in place under the same name, so pipeline order is
	 * kept.
	 */
	public synchronized void updateAlarmTimer(Context context,
			ChannelHandlerContext ctx,
			AlarmManagerTimerFactory alarmManagerTimerFactory) {
		PushLogger
				.log(context, LogLevel.INFO,
						"PushPollIntervalTunningManager.updateAlarmTimer",
						"recreate alarm timer and reset pipeline !!!");

		alarmManagerTimerFactory.destroyAlarmManagerTimer(context);
		AlarmManagerTimer alarmManagerTimer = alarmManagerTimerFactory
				.getNewAlarmManagerTimer(context);

		// Only the all-idle timeout is set, at pollKeepAlive + 10, for example 280 when the
		// interval is 270; reader and writer idle are disabled with 0.
		ctx.getPipeline().replace(
				"poll_timeout",
				"poll_timeout",
				new IdleStateHandler(alarmManagerTimer, 0, 0,
						pollKeepAlive + 10));
	}

	/**
	 * Returns the commit() result, or false if writing the preference throws.
	 */
	public boolean savePollKeepAlive(
			Context context, int pollKeepAlive) {
		boolean success = false;
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					"PollKeepAlive", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PollKeepAlive", pollKeepAlive);
			success = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
}
