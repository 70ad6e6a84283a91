/*
 * Holds per-network dispatch counts and enabled flags, indexed by Priority ordinal, for the three
 * network types reported by NetworkState.getNetworkType. reset copies fresh defaults into the
 * working arrays. update overwrites one priority slot for one network from a priority and number
 * pair in the value. getDispatchNumber and isDispatchEnabled read the slot for the network type
 * current at call time.
 */
package com.lenovo.lps.reaper.sdk.c;

import com.lenovo.lps.reaper.sdk.a.AppConfig;
import com.lenovo.lps.reaper.sdk.f.Logger2;
import com.lenovo.lps.reaper.sdk.f.NetworkState;
import com.lenovo.lps.reaper.sdk.f.Priority;

public class DispatchParam implements ConfigItem {

	private static final String tag = DispatchParam.class.getSimpleName();

	/**
	 * The count arrays have two slots and the flag arrays three, so getDispatchNumber needs a
	 * Priority ordinal below 2.
	 */
	private static final int[] defaultDispatch3G4G = { 1, 20 };
	private static final int[] defaultDispatch2G = { 1, 20 };
	private static final int[] defaultDispatchWifi = { 1, 1};
	private static final boolean[] defaultEnabledWifi = { true, true, true };
	private static final boolean[] defaultEnabled3G4G = { true, true, true };
	private static final boolean[] defaultEnabled2G = { true, true, true };
	private int[] dispatch3G4G;
	private int[] dispatch2G;
	private int[] dispatchWifi;
	private boolean[] enabledWifi;
	private boolean[] enabled3G4G;
	private boolean[] enabled2G;

	public DispatchParam() {
		reset();
	}

	public int getDispatchNumber(Priority prio) {
	    switch(NetworkState.getNetworkType()) {
        case 2:
            return dispatchWifi[prio.ordinal()];
        case 3:
            return dispatch3G4G[prio.ordinal()];
        case 4:
            return dispatch2G[prio.ordinal()];
        default:
            // Unknown network types fall back to the 3G4G counts.
            return dispatch3G4G[prio.ordinal()];
        }
	}

	public void reset() {
		// copies, so that updates never change the defaults
		enabled2G = defaultEnabled2G.clone();
		enabled3G4G = defaultEnabled3G4G.clone();
		enabledWifi = defaultEnabledWifi.clone();
		dispatch2G = defaultDispatch2G.clone();
		dispatch3G4G = defaultDispatch3G4G.clone();
		dispatchWifi = defaultDispatchWifi.clone();
	}

	public void update(String key, String value) {
		boolean enabled = true;
		try {
			String[] splits = value.split("");
			int prio = Integer.parseInt(splits[0]);
			int number = Integer.parseInt(splits[1]);
			// The flag is taken from the number before capping, so a number of 0 or less disables
			// that priority.
			enabled = number > 0;

			int[] levels = AppConfig.getInstance().getPriorityLimits();
			// Caps the number at half of the priority's limit: with a limit of 10, a requested 8
			// becomes 5.
			if (number > levels[prio] / 2) {
				number = levels[prio] / 2;
			}

			// A priority outside the limits array already throws at the access above. Either way
			// the exception is caught, and nothing changes because the arrays are written only
			// after every check passes.
			if (number < 0 || number >= levels[prio]
					|| prio < 0 || prio >= levels.length) {
				throw new Exception("Prioriy or Number is illegal");
			}

			// Keys are matched exactly; an unmatched key changes nothing but is still logged.
			if (key.equals("Dispatch2G")) {
				dispatch2G[prio] = number;
				enabled2G[prio] = enabled;
			}
			if (key.equals("Dispatch3G4G")) {
				dispatch3G4G[prio] = number;
				enabled3G4G[prio] = enabled;
			}
			if (key.equals("DispatchWifi")) {
				dispatchWifi[prio] = number;
				enabledWifi[prio] = enabled;
			}
			Logger2.info(tag, key + ":Prio:" + prio + " Num:" + number
						+ " Flag:" + enabled);
		} catch (Exception e) {
			Logger2.error(tag, e.getMessage() + ". Wrong Value: "
					+ value, e);
		}
	}

	@Override
	public boolean handlesKey(String key) {
		return key.equals("Dispatch2G")
				|| key.equals("Dispatch3G4G")
				|| key.equals("DispatchWifi");
	}

	public boolean isDispatchEnabled(Priority priority) {
		// Roaming blocks dispatch for every priority, whatever the network flags say.
		if (NetworkState.isRoaming()) {
			Logger2.info(tag, "Now is Roaming");
			return false;
		}
		boolean dispatchEnabled;
		switch(NetworkState.getNetworkType()) {
		case 2:
			dispatchEnabled = enabledWifi[priority.ordinal()];
			break;
		case 3:
			dispatchEnabled = enabled3G4G[priority.ordinal()];
			break;
		case 4:
			dispatchEnabled = enabled2G[priority.ordinal()];
			break;
		// Network type 0 allows every priority; any other unlisted type blocks dispatch.
		case 0:
		    Logger2.info(tag, "Now is NOTCONCERN");
		    dispatchEnabled = true;
			break;
		default:
			dispatchEnabled = false;
			break;
		}
		return dispatchEnabled;
	}
}
