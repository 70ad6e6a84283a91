/*
 * Maps an event type and event id to a priority level set by EventPriority updates. Levels are
 * kept in a concurrent map from type to a HashMap of id to level. A #Ignore# entry under a type
 * applies its level to every id of that type. getPriorityLevel turns the number it looks up into
 * LV1 or LV0.
 */
package com.lenovo.lps.reaper.sdk.c;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import com.lenovo.lps.reaper.sdk.f.Constants;
import com.lenovo.lps.reaper.sdk.f.Logger2;
import com.lenovo.lps.reaper.sdk.f.Priority;

class EventPriorityParam implements ConfigItem {

	private static final String tag = EventPriorityParam.class.getSimpleName();

	private ConcurrentHashMap priorities =
			new ConcurrentHashMap();

	/**
	 * Returns Constants.DEFAULT_PRIORITY when the type is unknown, the id has no entry, or a
	 * lookup throws.
	 */
	private int lookupPriority(String eventType, String eventId) {
		int lvr = Constants.DEFAULT_PRIORITY;
		Integer lvi = null;
		try {
			HashMap typeMap = (HashMap) priorities.get(eventType);
			if (typeMap == null) {
				return lvr;
			}

			// A type-wide #Ignore# level takes precedence over any per-id level.
			lvi = (Integer) typeMap.get("#Ignore#");
			if (lvi == null) {
				try {
					lvi = (Integer) typeMap.get(eventId);
				} catch (Exception e) {
					// do nothing
				}
			}
		} catch (Exception e) {
			// use default
			lvi = null;
		}

		lvr = lvi == null ? lvr : lvi.intValue();

		return lvr;
	}

	@Override
	public void reset() {
		priorities.clear();
	}

	@Override
	public void update(String key, String value) {
		// The value holds a level, a type and an id in that order; a later update for the same
		// type and id overwrites the earlier level.
		String[] splits = value.split("");
		try {
			int level = Integer.parseInt(splits[0]);
			String eType = splits[1];
			String evId = splits[2];

			if (priorities.containsKey(eType)) {
				((HashMap) priorities.get(eType)).put(evId, level);
			} else {
				HashMap newMap = new HashMap();
				newMap.put(evId, level);
				priorities.put(eType, newMap);
			}

			Logger2.info(tag, key + " Prio:" + level + " " + eType + ":" + evId);
		} catch (Exception e) {
			Logger2.error(tag, e.getMessage(), e);
		}
	}

	@Override
	public boolean handlesKey(String key) {
		return "EventPriority".equals(key);
	}

	public Priority getPriorityLevel(String eventType, String eventId) {
		int priorityLV = lookupPriority(eventType, eventId);
		// Only a level equal to LV1's ordinal gives LV1; every other number gives LV0.
		if (priorityLV == Priority.LV1.ordinal()) {
			return Priority.LV1;
		} else {
			return Priority.LV0;
		}
	}
}
