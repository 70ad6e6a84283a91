/*
 * Reads per-slot telephony values through several possible entry points reached by reflection:
 * device id, subscriber id, network and SIM operator, phone type, SIM state and cell location.
 * getInstance creates one shared instance from the first context passed. That instance holds a
 * per-slot utility object from android.provider.MultiSIMUtils and the TelephonyManager. Each
 * getter asks the utility first through invokeSimMethod. When the answer is null or empty, it
 * tries TelephonyManager methods with a "Gemini" suffix, then slot-indexed overloads. The plain
 * single-SIM call comes last and is allowed only for the primary or the active slot. A negative
 * slot skips every fallback.
 */
package com.lenovo.lsf.device;

import com.lenovo.lsf.device2.Reflect;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public final class MultiSimDeviceInfo
{
	/**
	 * Created lazily under the class lock in getInstance. Contexts passed to later calls are
	 * ignored.
	 */
	private static MultiSimDeviceInfo instance;
	/**
	 * Result of MultiSIMUtils.getDefault. When it is null, invokeSimMethod returns null and every
	 * getter goes straight to its TelephonyManager fallbacks.
	 */
	private Object multiSimUtils;
	private Context applicationContext;
	private TelephonyManager tm;
	private int cachedSimId;
	/**
	 * Slot 0 is primary and gates the single-SIM fallbacks. Any simId below it skips all
	 * fallbacks.
	 */
	private int primarySimId;
	private int secondarySimId;
	Object mtkTelephonyManagerEx;

	private MultiSimDeviceInfo(Context context) {
		cachedSimId = -1;
		primarySimId = 0;
		secondarySimId = 1;
		applicationContext = null;
		tm = null;
		mtkTelephonyManagerEx = null;
		multiSimUtils = Reflect.invokeStatic("android.provider.MultiSIMUtils", "getDefault", new Class[]{Context.class}, new Object[]{
			context
		});
		applicationContext = context.getApplicationContext();
		// "phone" is the value of Context.TELEPHONY_SERVICE, and the manager comes from the
		// application context, which lives as long as the process.
		tm = (TelephonyManager)applicationContext.getSystemService("phone");
		mtkTelephonyManagerEx = Reflect.invokeStatic("com.mediatek.telephony.TelephonyManagerEx", "getDefault", null, new Object[0]);
		Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("MTK TelephonyManagerEx=").append(mtkTelephonyManagerEx).toString());
	}

	public static synchronized MultiSimDeviceInfo getInstance(Context context) {
		if(instance == null) {
			instance = new MultiSimDeviceInfo(context);
		}
		return instance;
	}

	/**
	 * Calls the named method, which takes one int, on the per-slot utility with the slot index. It
	 * returns null when there is no utility, and callers treat null as a cue to try the next
	 * source.
	 */
	private Object invokeSimMethod(String msuMethod, int simId) {
		Object object;
		if(multiSimUtils != null) {
			object = Reflect.invokeMethod(multiSimUtils, msuMethod, new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simId)});
		} else {
			object = null;
		}return object;
	}

	public final int getSimState(int simId) {
		// Order: utility, getSimStateGemini(int), getSimState(int), then the no-argument
		// getSimState for slot 0 only. Anything still null is reported as SIM_STATE_ABSENT, so
		// slot 1 with no working reflective call reads as absent.
		Object res = (Integer)invokeSimMethod("getSimState", simId);
		if(res == null && simId >= primarySimId) {
			res = (Integer)Reflect.invokeMethod(tm, "getSimStateGemini", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simId)});
			if(res == null) {
				res = (Integer)Reflect.invokeMethod(tm, "getSimState", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(simId)});
			}
			if(res == null && simId == primarySimId) {
				res = Integer.valueOf(tm.getSimState());
			}
		}
		if(res == null) {
			res = Integer.valueOf(TelephonyManager.SIM_STATE_ABSENT);
		}
		return ((Integer)res).intValue();
	}

	/**
	 * Slot 0 wins when both are ready. If neither is
	 * ready, cachedSimId is returned, which is -1 unless changed elsewhere.
	 */
	public final int getActiveSimId() {
		int defaultSimId = cachedSimId;
		// Each getSimState call may run up to four lookups, and getCellLocation and
		// getSubscriberId both call this method.
		if(getSimState(primarySimId) == TelephonyManager.SIM_STATE_READY) {
			defaultSimId = primarySimId;
		} else if(getSimState(secondarySimId) == TelephonyManager.SIM_STATE_READY) {
			defaultSimId = secondarySimId;
		}
		return defaultSimId;
	}

	public final CellLocation getCellLocation(int simId) {
		Object res = (CellLocation)invokeSimMethod("getCellLocation", simId);
		Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("simId=").append(simId).append(", getCellLocation=").append(res).toString());
		if(res == null && simId >= primarySimId) {
			res = (CellLocation) Reflect.invokeMethod(tm, "getCellLocationGemini", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(simId) });
			Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("MTK getCellLocationGemini=").append(res).toString());
			// This getter has no slot-indexed overload step. Its single-SIM fallback follows the
			// slot getActiveSimId picks, not slot 0. If only slot 1 is ready, slot 1 gets
			// tm.getCellLocation() and slot 0 gets null.
			if(res == null && simId == getActiveSimId()) {
				res = tm.getCellLocation();
				Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("tm.getCellLocation=").append(res).toString());
			}
		}
		return ((CellLocation) (res));
	}

	public final String getSubscriberId(int simId) {
		Object res = (String)invokeSimMethod("getSubscriberId", simId);
		Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("simId=").append(simId).append(", getSubscriberId=").append(res).toString());
		// An empty string counts as missing, the same as null, so an empty answer from one source
		// moves on to the next.
		if(TextUtils.isEmpty((CharSequence)res) && simId >= primarySimId) {
			res = (String) Reflect.invokeMethod(tm, "getSubscriberIdGemini", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(simId) });
			Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("MTK getSubscriberIdGemini=").append(res).toString());
			if(TextUtils.isEmpty((CharSequence)res)) {
				res = (String) Reflect.invokeMethod(tm, "getSubscriberId", new Class<?>[] { Long.TYPE }, new Object[] { Integer.valueOf(simId) });
				Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("Android One getSubscriberId=").append(res).toString());
			}
			// As in getCellLocation, plain getSubscriberId is used only for the active slot. The
			// result may still be null or empty.
			if(TextUtils.isEmpty((CharSequence)res) && getActiveSimId() == simId) {
				res = tm.getSubscriberId();
				Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("tm.getSubscriberId=").append(res).toString());
			}
		}
		return ((String) (res));
	}

	public final String getNetworkOperator(int simId) {
		Object res = (String)invokeSimMethod("getNetworkOperator", simId);
		Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("simId=").append(simId).append(", getNetworkOperator=").append(res).toString());
		// The same chain as getSubscriberId, but the last step is tied to slot 0 rather than the
		// active slot.
		if(TextUtils.isEmpty((CharSequence)res) && simId >= primarySimId) {
			res = (String) Reflect.invokeMethod(tm, "getNetworkOperatorGemini", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(simId) });
			Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("MTK getNetworkOperatorGemini=").append(res).toString());
			if(TextUtils.isEmpty((CharSequence)res)) {
				res = (String) Reflect.invokeMethod(tm, "getNetworkOperator", new Class<?>[] { Long.TYPE }, new Object[] { Integer.valueOf(simId) });
				Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("Android One getNetworkOperator=").append(res).toString());
			}
			if(TextUtils.isEmpty((CharSequence)res) && simId == primarySimId) {
				res = tm.getNetworkOperator();
				Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("tm.getNetworkOperator=").append(res).toString());
			}
		}
		return ((String) (res));
	}

	public final String getSimOperator(int simId) {
		Object res = (String)invokeSimMethod("getSimOperator", simId);
		Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("simId=").append(simId).append(", getSimOperator=").append(res).toString());
		if(TextUtils.isEmpty((CharSequence)res) && simId >= primarySimId) {
			res = (String) Reflect.invokeMethod(tm, "getSimOperatorGemini", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(simId) });
			Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("MTK getSimOperatorGemini=").append(res).toString());
			if(TextUtils.isEmpty((CharSequence)res)) {
				res = (String) Reflect.invokeMethod(tm, "getSimOperator", new Class<?>[] { Long.TYPE }, new Object[] { Integer.valueOf(simId) });
				Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("Android One getSimOperator=").append(res).toString());
			}
			// The SIM operator also falls back to the single-SIM call only for slot 0, whatever
			// slot is active.
			if(TextUtils.isEmpty((CharSequence)res) && simId == primarySimId) {
				res = tm.getSimOperator();
				Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("tm.getSimOperator=").append(res).toString());
			}
		}
		return ((String) (res));
	}

	public final int getPhoneType(int simId) {
		Object res = (Integer)invokeSimMethod("getPhoneType", simId);
		Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("simId=").append(simId).append(", getPhoneType=").append(res).toString());
		if(res == null && simId >= primarySimId) {
			res = (Integer) Reflect.invokeMethod(tm, "getPhoneTypeGemini", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(simId) });
			Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("MTK getPhoneTypeGemini=").append(res).toString());
			if(res == null) {
				res = (Integer) Reflect.invokeMethod(tm, "getPhoneType", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(simId) });
				Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("Android One getPhoneType=").append(res).toString());
			}
			if(res == null && simId == primarySimId) {
				res = Integer.valueOf(tm.getPhoneType());
				Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("tm.getPhoneType=").append(res).toString());
			}
		}
		// A slot with no answer from any source is reported as PHONE_TYPE_NONE instead of null.
		if(res == null) {
			res = Integer.valueOf(TelephonyManager.PHONE_TYPE_NONE);
		}
		return ((Integer)res).intValue();
	}

	public final String getDeviceId(int simId) {
		// DeviceInfo2 calls this with slot 0 for its identifier. The final tm.getDeviceId() step
		// runs only for slot 0, so slot 1 can come back null or empty.
		Object res = (String)invokeSimMethod("getDeviceId", simId);
		Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("simId=").append(simId).append(", getDeviceId=").append(res).toString());
		if(TextUtils.isEmpty((CharSequence)res) && simId >= primarySimId) {
			res = (String) Reflect.invokeMethod(tm, "getDeviceIdGemini", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(simId) });
			Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("MTK getDeviceIdGemini=").append(res).toString());
			if(TextUtils.isEmpty((CharSequence)res)) {
				res = (String) Reflect.invokeMethod(tm, "getDeviceId", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(simId) });
				Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("Android One getDeviceId=").append(res).toString());
			}
			if(TextUtils.isEmpty((CharSequence)res) && simId == primarySimId) {
				res = tm.getDeviceId();
				Log.d("MultiSIMDeviceInfo", (new StringBuilder()).append("tm.getDeviceId=").append(res).toString());
			}
		}
		return ((String) (res));
	}
}
