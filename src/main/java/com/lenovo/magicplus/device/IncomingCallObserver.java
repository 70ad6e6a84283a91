/*
 * Reports incoming and missed calls to peers through DeviceService as msg_type "901" JSON messages
 * with a nested call_log object. Call-state listeners (one per SIM slot when MultiSimHelper is
 * available, otherwise a single one through TelephonyManager) build an incoming-call message on
 * RINGING and post it to the handler as message 100, delayed by 2 s. A return to IDLE while
 * ringing cancels that message and sets missedCallPending. A call-log ContentObserver posts
 * message 101 one second after the last call-log change. checkMissedCalls reads the newest
 * call-log rows and, while a missed call is pending, broadcasts one missed-call message. The
 * static context and flags are shared by every instance, so an instance built with a Context must
 * exist before the listeners, the observer or checkMissedCalls run.
 */
package com.lenovo.magicplus.device;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.MultiSimHelper;

public class IncomingCallObserver extends BroadcastReceiver {
	/**
	 * Set only by the Context constructor, and each new instance overwrites it. The no-arg
	 * constructor leaves it as it was and leaves contentResolver null.
	 */
	private static Context context = null;
	/**
	 * Created with a null Handler, so ContentObserver calls onChange without posting to a looper;
	 * the delay work goes through the handler field instead.
	 */
	private CallLogObserver callLogObserver = new CallLogObserver(null);
	private ContentResolver contentResolver = null;
	private TelephonyManager telephonyManager = null;
	private PhoneStateListener callStateListener = null;
	/**
	 * Set by any call-state listener when a ringing call goes idle. Cleared after one missed-call
	 * broadcast, so each pending flag produces at most one missed-call message.
	 */
	private static boolean missedCallPending = false;
	/**
	 * Wall-clock time of the latest call-log change; checkMissedCalls accepts only rows dated
	 * within 15 s of it.
	 */
	private long callChangeTime = 0;
	/**
	 * Message 100 carries the incoming-call JSON string as its obj; message 101 has no payload.
	 */
	private Handler handler = new IncomingCallHandler(this);
	
	/**
	 * Static, so every listener shares it. It is set on RINGING and cleared on IDLE, which lets
	 * IDLE tell a call that was ringing apart from other idle transitions.
	 */
	static boolean ringing = false;

	private class CallLogObserver extends ContentObserver {
		public CallLogObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Removing the pending 101 before posting a new one means a burst of changes gives one
			// message. For example, changes at 0 s and 0.4 s produce a single 101 at 1.4 s.
			callChangeTime = System.currentTimeMillis();
			Logger.debug("IncomingCallObserver", "onChange......");
			handler.removeMessages(101);
			handler.sendEmptyMessageDelayed(101, 1000L);
		}
	}
	
	/**
	 * Queries every call-log row sorted oldest first and walks back from the newest row. It stops
	 * at the first row that is not a missed call or whose date is more than 15 s from
	 * callChangeTime. For example, with callChangeTime 100000, a missed row dated 90000 (10000
	 * apart) qualifies, while one dated 80000 (20000 apart) ends the scan. Only the newest
	 * qualifying row is sent, because the loop breaks after sending.
	 */
	final void checkMissedCalls() {
		Logger.debug("IncomingCallObserver", "#############################################################");
		Uri uri = Uri.parse("content://call_log/calls");
		Cursor cur = context.getContentResolver().query(uri, 
				null, null, null, Calls.DATE + " ASC");
		JSONObject jsonMsg = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		if (cur != null && cur.moveToLast()) {
			do{
				long date = cur.getLong(cur.getColumnIndex("date"));
				Logger.debug("IncomingCallObserver", "date "+date + " mCallChangeTime "+callChangeTime + " Math.abs(date - mCallChangeTime) "+(Math.abs(date - callChangeTime)));
				// stop at the first entry that is not a recent missed call
				if ((Math.abs(date - callChangeTime) > 15000L) || 
						(cur.getInt(cur.getColumnIndex(Calls.TYPE)) != Calls.MISSED_TYPE)) {
					break;
				}
				// While no missed call is pending, a qualifying row is not sent and the scan moves
				// on to older rows until the stop condition is met.
				if (cur.getInt(cur.getColumnIndex(Calls.TYPE)) == Calls.MISSED_TYPE &&
						missedCallPending == true) {
					DeviceService service = DeviceService.getInstance();
					// Without a service the pending flag stays set, so a later call-log change can
					// still report this call.
					if(service == null){
						cur.close();
						return;
					}
					try {
						jsonMsg.put("msg_type", "901");
						jsonMsg.put("src_device_id", service.getServerId() == null ? "" : service.getServerId());
						// Carries the call-log row _ID, unlike incoming-call messages, which have
						// no row yet and send an empty id.
						jsonObj.put("id", cur.getInt(cur.getColumnIndex(Calls._ID)));
						jsonObj.put("number", cur.getString(cur.getColumnIndex(Calls.NUMBER)));
						jsonObj.put("name", 
								(cur.getString(cur.getColumnIndex(Calls.CACHED_NAME)) == null ? ""
										: cur.getString(cur.getColumnIndex(Calls.CACHED_NAME))));
						jsonObj.put("type", "INCOMING");
						jsonObj.put("result", "MISSING");
						jsonObj.put("duration", "");
						// The time is when the message is built, not the call-log row's date.
						jsonObj.put("time", formatNow());
						jsonMsg.put("call_log", jsonObj);
						if (MultiSimHelper.getInstance(context).isAvailable()) {
							// dual-SIM devices
							int simSlot = cur.getColumnIndex("sim_id");
							if (simSlot != -1) {
								jsonObj.put("sim_slot",
										cur.getString(simSlot));
							}
						}
						Logger.debug("IncomingCallObserver", 
								"Missed Call-----> " + jsonMsg.toString());
						Logger.debug("IncomingCallObserver", 
								"Call from ---> " + cur.getString(cur.getColumnIndex(Calls.NUMBER)));
						Logger.debug("IncomingCallObserver", 
								"Name ---> " + cur.getString(cur.getColumnIndex(Calls.CACHED_NAME)));
						Logger.debug("IncomingCallObserver", 
								"Date ---> " + formatNow());
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.debug("IncomingCallObserver", 
								"JSONException!!!!");
					}
					service.broadcastMessage(jsonMsg.toString());
					// Clearing the flag stops later call-log changes from sending the same missed
					// call again.
					missedCallPending = false;
					Logger.debug("IncomingCallObserver", 
							"sendBroadcastToOtherDev done!");
					break;
				}
			} while(cur.moveToPrevious());
		}
		// Closes the cursor both after a break and when the scan runs out of rows; cur is null if
		// the query returned nothing.
		if (cur != null) {
			cur.close();
		}
	}
	
	/**
	 * Formats the current moment in the default time zone with a 24-hour year/month/day
	 * hour:minute:second pattern.
	 */
	private static String formatNow()
	{
    	final long now = System.currentTimeMillis();
    	java.util.Date d = new java.util.Date(now);
    	java.text.DateFormat f = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	return f.format(d);
	}
	
	public IncomingCallObserver() {
		
	}
	public IncomingCallObserver(Context context) {
		IncomingCallObserver.context = context;
    	// Create contentReslover
		contentResolver = context.getContentResolver();
	}
	
	
    /**
     * With dual SIM, one listener is registered per slot (0 and 1), and each tags its messages
     * with its own sim_slot. Otherwise a single listener is registered with TelephonyManager and
     * its messages have no slot. New listener objects are created on each call.
     */
    public void registerPhoneStateListener() {				
		if (MultiSimHelper.getInstance(context)
				.isAvailable()) {
			SimZeroStateListener simZeroStateListener = new SimZeroStateListener();
			MultiSimHelper.getInstance(context)
					.registerDualCardListener(
							simZeroStateListener,
							PhoneStateListener.LISTEN_CALL_STATE, 0);

			SimOneStateListener simOneStateListener = new SimOneStateListener();
			MultiSimHelper.getInstance(context)
					.registerDualCardListener(
							simOneStateListener,
							PhoneStateListener.LISTEN_CALL_STATE, 1);
		} else {
			callStateListener = new CallStateListener();
			// Registers a listener object to receive notification of changes
			// in specified telephony states.
			telephonyManager = (TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE);
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		Logger.debug("IncomingCallObserver", "Register PhoneStateListener!!");
    }
    
    /**
     * The single-SIM branch reuses the telephonyManager and callStateListener set by
     * registerPhoneStateListener, so it must follow that call.
     */
    public void unregisterPhoneStateListener() {
		if (MultiSimHelper.getInstance(context)
				.isAvailable()) {
			MultiSimHelper.getInstance(context)
					.registerDualCardListener(null, PhoneStateListener.LISTEN_NONE, 0);
			MultiSimHelper.getInstance(context)
					.registerDualCardListener(null, PhoneStateListener.LISTEN_NONE, 1);
		} else {
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		Logger.debug("IncomingCallObserver", "Unregister PhoneStateListener!!");
    }
    
	/**
	 * notifyForDescendants is true, so changes to individual call rows under the calls URI also
	 * trigger onChange. Needs an instance built with a Context, because contentResolver is set
	 * only there.
	 */
	public void registerObserver() {
		contentResolver.registerContentObserver(Uri.parse("content://call_log/calls"), true, callLogObserver);
		Logger.debug("IncomingCallObserver", 
				"IncomingCall registerObserver++++++++++++++++++++++++++++++++++++++++++++++++++++++");

	}

	public void unregisterObserver() {
		contentResolver.unregisterContentObserver(callLogObserver);
		Logger.debug("IncomingCallObserver", 
				"IncomingCall unregisterObserver++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
	}
	
    /**
     * Single-SIM listener; builds the same messages as the per-slot listeners, but without
     * sim_slot.
     */
    private class CallStateListener extends PhoneStateListener {

    	@Override
    	public void onCallStateChanged(int state, String incomingNumber) {
    		Logger.debug("IncomingCallObserver", "---------------------onCallStateChanged()----------------------");
    		JSONObject jsonMsg = new JSONObject();
    		JSONObject jsonObj = new JSONObject();
    		String name = null;
    		switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
    			// Removing message 100 means a ring shorter than 2 s sends no incoming-call
    			// message; the pending flag lets the next call-log check send a missed-call
    			// message instead.
    			if (ringing) {
    				handler.removeMessages(100);
    				ringing = false;
    				Logger.debug("IncomingCallObserver", "Missed Call!!");
    				missedCallPending = true;
    			}
    			Logger.debug("IncomingCallObserver", "IDLE");
    			break;
            case TelephonyManager.CALL_STATE_OFFHOOK:	
    			Logger.debug("IncomingCallObserver", "OFFHOOK");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
    			ringing = true;
    			//get contact name
    			Logger.debug("IncomingCallObserver", "RINGING");
    			String[] projection = new String[]{
    					PhoneLookup.DISPLAY_NAME
    			};
    			try {
    				// Looks up the caller through the contacts phone-lookup filter URI and uses
    				// the first row's display name. No match, or any exception, leaves name null,
    				// which is sent as "".
    				Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
    						Uri.encode(incomingNumber));
    				Cursor c = context.getContentResolver().query(
    						uri, 
    						projection, 
    						null, null, null);
    				if (c != null && c.moveToFirst()) {
    					name = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
    					Logger.debug("IncomingCallObserver", "name = " + name);
    				}
    				else
    				{
    					name = null;
    					Logger.debug("IncomingCallObserver", "Name of " + incomingNumber + " Not Found !");
    				}
    				if (c != null) {
						c.close();
					}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
				// Without a service nothing is posted, but ringing stays true, so the following
				// IDLE still marks a missed call.
				DeviceService service = DeviceService.getInstance();
				if (service != null) {
					try {
						jsonMsg.put("msg_type", "901");
						jsonMsg.put("src_device_id", 
								service.getServerId() == null ? "" : service.getServerId());
						jsonObj.put("id", "");
						jsonObj.put("number", incomingNumber);
						jsonObj.put("name", (name == null ? "" : name));
						jsonObj.put("type", "INCOMING");
						// "NORMAL" marks a ringing call, and "MISSING" marks the missed-call
						// report that checkMissedCalls sends.
						jsonObj.put("result", "NORMAL");
						jsonObj.put("duration", "");
                		jsonObj.put("time", formatNow());
						jsonMsg.put("call_log", jsonObj);

						Logger.debug("IncomingCallObserver", 
								"Incoming Call-----> " + jsonMsg.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The 2 s delay gives an IDLE arriving sooner the chance to cancel this
					// message.
					handler.sendMessageDelayed(
							handler.obtainMessage(
									100, jsonMsg.toString()),
							2000L);
				}
				break;
    		}
    	} 
       
    }
    
    /**
     * Listener for SIM slot 1, registered through MultiSimHelper; it shares the static ringing and
     * missedCallPending flags with the slot 0 listener.
     */
    private class SimOneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        	Logger.debug("IncomingCallObserver", 
        			"---------------------onCallStateChanged()----------------------");
        	JSONObject jsonMsg = new JSONObject();
        	JSONObject jsonObj = new JSONObject();
        	String name = null;
        	
        	switch (state) {
        	case TelephonyManager.CALL_STATE_IDLE:
    			// Pending message 100 is removed here, so a call that rings for less than 2 s is
    			// reported only as missed.
    			if (ringing) {
    				handler.removeMessages(100);
    				ringing = false;
    				Logger.debug("IncomingCallObserver", "Missed Call!!");
    				missedCallPending = true;
    			}
    			Logger.debug("IncomingCallObserver", "IDLE");
    			break;
        	case TelephonyManager.CALL_STATE_RINGING:
        		ringing = true;
    			//get contact name
    			Logger.debug("IncomingCallObserver", "RINGING");
    			String[] projection = new String[]{
    					PhoneLookup.DISPLAY_NAME
    			};
    			try {
    				Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
    						Uri.encode(incomingNumber));
    				Cursor c = context.getContentResolver().query(
    						uri, 
    						projection, 
    						null, null, null);
    				if (c != null && c.moveToFirst()) {
    					name = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
    					Logger.debug("IncomingCallObserver", "name = " + name);
    				}
    				else
    				{
    					name = null;
    					Logger.debug("IncomingCallObserver", "Name of " + incomingNumber + " Not Found !");
    				}
    				if (c != null) {
						c.close();
					}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
				DeviceService service = DeviceService.getInstance();
				if (service != null) {
					try {
						jsonMsg.put("msg_type", "901");
						jsonMsg.put("src_device_id", 
								service.getServerId() == null ? "" : service.getServerId());
						jsonObj.put("id", "");
						jsonObj.put("number", incomingNumber);
						jsonObj.put("name", (name == null ? "" : name));
						jsonObj.put("type", "INCOMING");
						jsonObj.put("result", "NORMAL");
						jsonObj.put("duration", "");
						// Slot number is sent as the string "1", matching the slot this listener
						// was registered for.
						jsonObj.put("sim_slot", String.valueOf(1));
						jsonObj.put("time", formatNow());
						jsonMsg.put("call_log", jsonObj);

						Logger.debug("IncomingCallObserver", 
								"Incoming Call-----> " + jsonMsg.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendMessageDelayed(
							handler.obtainMessage(
									100, jsonMsg.toString()),
							2000L);
				}
				break;
        	case TelephonyManager.CALL_STATE_OFFHOOK:
        		Logger.debug("IncomingCallObserver", "OFFHOOK");
                break;
        	}
        }
    };
    
    /**
     * Listener for SIM slot 0; identical to the slot 1 listener except for the sim_slot value.
     */
    private class SimZeroStateListener extends PhoneStateListener {

	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	    	Logger.debug("IncomingCallObserver", 
	    			"---------------------onCallStateChanged()----------------------");
	    	JSONObject jsonMsg = new JSONObject();
	    	JSONObject jsonObj = new JSONObject();
	    	String name = null;
	    	switch (state) {
	    	case TelephonyManager.CALL_STATE_IDLE:
    			// Pending message 100 is removed here, so a call that rings for less than 2 s is
    			// reported only as missed.
    			if (ringing) {
    				handler.removeMessages(100);
    				ringing = false;
    				Logger.debug("IncomingCallObserver", "Missed Call!!");
    				missedCallPending = true;
    			}
    			Logger.debug("IncomingCallObserver", "IDLE");
    			break;
	    	case TelephonyManager.CALL_STATE_RINGING:
	    		ringing = true;
	    		Logger.debug("IncomingCallObserver", "RINGING");
				//get contact name
				String[] projection = new String[]{
				PhoneLookup.DISPLAY_NAME
				};
				try {
					Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(incomingNumber));
					Cursor c = context.getContentResolver().query(
							uri, 
							projection, 
							null, null, null);
					if (c != null && c.moveToFirst()) {
						name = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
						Logger.debug("IncomingCallObserver", "name = " + name);
					}
					else
					{
						name = null;
						Logger.debug("IncomingCallObserver", "Name of " + incomingNumber + " Not Found !");
					}
					if (c != null) {
						c.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				DeviceService service = DeviceService.getInstance();
				if (service != null) {
					try {
						jsonMsg.put("msg_type", "901");
						jsonMsg.put("src_device_id", 
						service.getServerId() == null ? "" : service.getServerId());
						jsonObj.put("id", "");
						jsonObj.put("number", incomingNumber);						
						jsonObj.put("name", (name == null ? "" : name));
						jsonObj.put("type", "INCOMING");
						jsonObj.put("result", "NORMAL");
						jsonObj.put("duration", "");
						// Slot number is sent as the string "0".
						jsonObj.put("sim_slot", String.valueOf(0));
						jsonObj.put("time", formatNow());
						jsonMsg.put("call_log", jsonObj);
						
						Logger.debug("IncomingCallObserver", 
						"Incoming Call-----> " + jsonMsg.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendMessageDelayed(
							handler.obtainMessage(
									100, jsonMsg.toString()),
									2000L);
				}
		
				break;
	    	case TelephonyManager.CALL_STATE_OFFHOOK:
	    		Logger.debug("IncomingCallObserver", "OFFHOOK");
	            break;
	    	}
	    }
    };
}
