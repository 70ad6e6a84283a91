/*
 * Reaches a multi-SIM helper class through reflection, so the code loads and runs whether or not
 * the device provides that class. The private constructor loads android.provider.MultiSIMUtils and
 * gets an instance from its static getDefault(Context). Every method except isAvailable then looks
 * up its target method by name on that instance, on every call. When the class, method or instance
 * is missing, the reflective error is logged and a fallback value is returned instead of an
 * exception. getInstance hands out one shared object.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MultiSimManager {
	private static final String CLASS_NAME = "android.provider.MultiSIMUtils";
	private static MultiSimManager instance = null;
	/**
	 * Set only after getDefault has been invoked, so it is true only when both the class and its
	 * factory method were found.
	 */
	private boolean isMultiSimEnable = false;
	/**
	 * Holds the object returned by getDefault, on which every reflective call below is made. If it
	 * is null, every method takes its fallback path.
	 */
	private Object target = null;
	private Class<?> multiSimUtilsClass = null;
	private Context context;

	private MultiSimManager(Context context) {
		this.context = context;
		try {
			// Class.forName throws rather than returning null when the class is absent, so on
			// devices without it the catch below is the path taken.
			multiSimUtilsClass = Class.forName(CLASS_NAME);
			if (multiSimUtilsClass != null) {
				Method getDefaultMethod = multiSimUtilsClass.getMethod(
						"getDefault", new Class[] { Context.class });
				target = getDefaultMethod.invoke((Object) null,
						new Object[] { context });
				isMultiSimEnable = true;
			}
		} catch (Exception e) {
			Log.i("MultiSIMUtils", CLASS_NAME + " class not found");
			Log.i("MultiSIMUtils", e.toString());
		}
	}

	/**
	 * Creates one shared instance lazily and keeps the Context from the first call. Contexts
	 * passed on later calls are ignored.
	 */
	public static MultiSimManager getInstance(Context context) {
		if (instance == null) {
			instance = new MultiSimManager(context);
		}
		return instance;
	}

	/**
	 * Returns the subscriber id for the given slot.
	 * 
	 * @param subID
	 *            the slot to query
	 * @return the subscriber id, or null if unavailable
	 */
	public String getSubscriberId(int subID) {
		if (multiSimUtilsClass != null && target != null) {
			try {
				Method getSubscriberIdMethod = multiSimUtilsClass.getMethod(
						"getSubscriberId", new Class[] { int.class });
				// An exception thrown inside the helper arrives wrapped in
				// InvocationTargetException, is logged, and the method then falls through to its
				// fallback.
				String subscriberIdString = (String) getSubscriberIdMethod
						.invoke(target, new Object[] { Integer.valueOf(subID) });
				return subscriberIdString;
			} catch (IllegalArgumentException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (IllegalAccessException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (InvocationTargetException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (NoSuchMethodException e) {
				Log.i("MultiSIMUtils", e.toString());
			}
		}
		return null;
	}

	/**
	 * Sends a text message that is already split into parts through the
	 * given slot.
	 * 
	 * @param recipient
	 *            the destination address
	 * @param scAddress
	 *            the service center address
	 * @param parts
	 *            the message parts, in order
	 * @param sentIntents
	 *            intents for the sent state of each part
	 * @param deliveryIntents
	 *            intents for the delivery state of each part
	 * @param slotId
	 *            which slot
	 */
	public void sendMultipartTextMessage(String recipient, String scAddress,
			ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents, int slotId) {
		// The parameter types must match the helper's signature exactly (ArrayList rather than
		// List), or getMethod throws NoSuchMethodException. Failures are logged here, so the
		// caller cannot tell from this method whether the message was handed off.
		if (multiSimUtilsClass != null && target != null) {
			try {
				Method getSubscriberIdMethod = multiSimUtilsClass
						.getMethod(
								"sendMultipartTextMessage",
								new Class[] { String.class, String.class,
										ArrayList.class, ArrayList.class,
										ArrayList.class, int.class });
				// Any return value from the helper is discarded.
				getSubscriberIdMethod.invoke(target, new Object[] { recipient,
						scAddress, parts, sentIntents, deliveryIntents,
						Integer.valueOf(slotId) });
			} catch (IllegalArgumentException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (IllegalAccessException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (InvocationTargetException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (NoSuchMethodException e) {
				Log.i("MultiSIMUtils", e.toString());
			}
		}
	}

	/**
	 * Reflects only what happened in the constructor; the per-call method lookups can still fail
	 * later and fall back.
	 */
	public boolean isAvailable() {
		return isMultiSimEnable;
	}

	public int getPhoneCount() {
		if (multiSimUtilsClass != null && target != null) {
			try {
				Method getPhoneCountMethod = multiSimUtilsClass.getMethod(
						"getPhoneCount", new Class[] {});
				// Unboxes the Integer the helper returns. 0 is the answer when the helper or its
				// method is unavailable.
				int count = ((Integer) getPhoneCountMethod.invoke(target,
						new Object[] {})).intValue();
				return count;
			} catch (IllegalArgumentException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (IllegalAccessException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (InvocationTargetException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (NoSuchMethodException e) {
				Log.i("MultiSIMUtils", e.toString());
			}
		}
		return 0;
	}

	/**
	 * Returns the SIM contacts URI for the given subscription, or null if
	 * unavailable.
	 * 
	 * @param subscription
	 *            the subscription to get the Contacts_Uri with
	 */
	public String getSimContactsUri(int subscription) {
		if (multiSimUtilsClass != null && target != null) {
			try {
				// The reflective name is getSIMContactsUri, capitalized differently from this
				// method, and it must match the helper's name exactly.
				Method getSimContactsUriMethod = multiSimUtilsClass.getMethod(
						"getSIMContactsUri", new Class[] { int.class });
				String uri = (String) getSimContactsUriMethod.invoke(target,
						new Object[] { Integer.valueOf(subscription) });
				return uri;
			} catch (IllegalArgumentException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (IllegalAccessException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (InvocationTargetException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (NoSuchMethodException e) {
				Log.i("MultiSIMUtils", e.toString());
			}
		}
		return null;
	}

	/**
	 * Returns the phone type for the given subscription, or GSM if
	 * unavailable.
	 * 
	 * @param subscription
	 *            the subscription to get the type for
	 */
	public int getPhoneType(int subscription) {
		if (multiSimUtilsClass != null && target != null) {
			try {
				Method getPhoneTypeMethod = multiSimUtilsClass.getMethod(
						"getPhoneType", new Class[] { int.class });
				int type = ((Integer) getPhoneTypeMethod.invoke(target,
						new Object[] { Integer.valueOf(subscription) }))
						.intValue();
				return type;
			} catch (IllegalArgumentException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (IllegalAccessException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (InvocationTargetException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (NoSuchMethodException e) {
				Log.i("MultiSIMUtils", e.toString());
			}
		}
		// Reports PHONE_TYPE_GSM for every subscription whenever the helper cannot be used.
		return TelephonyManager.PHONE_TYPE_GSM;
	}

	/**
	 * Returns the helper's platform string, or null when the helper or its getPlatform method is
	 * unavailable.
	 */
	public String getPlatform() {
		if (multiSimUtilsClass != null && target != null) {
			try {
				Method getPlatformMethod = multiSimUtilsClass.getMethod(
						"getPlatform", new Class[] {});
				String platform = (String) getPlatformMethod.invoke(target,
						new Object[] {});
				return platform;
			} catch (IllegalArgumentException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (IllegalAccessException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (InvocationTargetException e) {
				Log.i("MultiSIMUtils", e.toString());
			} catch (NoSuchMethodException e) {
				Log.i("MultiSIMUtils", e.toString());
			}
		}
		return null;
	}
}
