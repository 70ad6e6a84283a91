/*
 * Decides whether to compress a batch by comparing its event count with a threshold picked by the
 * current network type. Each of the three thresholds starts at 3 and is set by a Compress2G,
 * Compress3G4G or CompressWifi update.
 */
package com.lenovo.lps.reaper.sdk.c;

import com.lenovo.lps.reaper.sdk.f.Logger2;
import com.lenovo.lps.reaper.sdk.f.NetworkState;

public final class CompressParam implements ConfigItem {

	private static final String tag = CompressParam.class.getSimpleName();

	private int threshold2G;
	private int threshold3G4G;
	private int thresholdWifi;

	public CompressParam() {
		reset();
	}

	@Override
	public void reset() {
		threshold2G = 3;
		threshold3G4G = 3;
		thresholdWifi = 3;
	}

	@Override
	public void update(String key, String value) {
		try {
			int parseInt = Integer.parseInt(value);
			if (key.equals("Compress2G")) {
				threshold2G = parseInt;
			} else if (key.equals("Compress3G4G")) {
			    threshold3G4G = parseInt;
			} else {
			    thresholdWifi = parseInt;
			}
			Logger2.info(tag, key + ":" + parseInt);
		} catch (Exception e) {
			Logger2.error(tag, "Wrong Value: " + value, e);
		}
	}

	@Override
	public boolean handlesKey(String key) {
		return "Compress2G".equals(key) || "Compress3G4G".equals(key)
				|| "CompressWifi".equals(key);
	}

	/**
	 * A threshold of 0 or less turns compression off for that network type. With a threshold of 3,
	 * a batch of 3 is compressed and a batch of 2 is not. Unlisted network types never compress.
	 */
	public boolean shouldCompress(int count) {
		boolean compress = false;
		switch(NetworkState.getNetworkType()) {
		case 2:
		    if (thresholdWifi > 0) {
		        compress = count >= thresholdWifi;
		    }
		    break;
		case 3:
		    if (threshold3G4G > 0) {
		        compress = count >= threshold3G4G;
		    }
		    break;
		case 4:
		    if (threshold2G > 0) {
		        compress = count >= threshold2G;
		    }
		    break;
	    default:
	        break;
		}
		return compress;
	}

}
