/*
 * Copies text to the system clipboard, taken either as a plain string or from the "msg" field of a
 * JSON object. The text is wrapped in a Runnable and posted to the main handler. That Runnable
 * later reads the controller's context field to reach the clipboard and show a toast. A single
 * lazily created controller holds that Context.
 */
package com.lenovo.magicplus.clipboard;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lenovo.magicplus.BackgroundHandlers;
import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardController {
	private static ClipboardController instance = null;
	Context context;
	private ClipboardController(Context context) {
		this.context = context;
	}
	
	/**
	 * The Context passed on the first call is kept; contexts passed on later calls are ignored.
	 */
	public static ClipboardController getInstance(Context context) {
		if(instance == null) {
			instance = new ClipboardController(context);
		}
		return instance;
	}
	
	@SuppressLint("NewApi")
	public void copyText(String text) {
		if(text != null) {
			Logger.debug("ClipboardController", "setClipBoardMessage " + text);
			ClipboardMessageJob clipMessage = new ClipboardMessageJob(this, text);
			// Posting moves the clipboard write and the toast onto the main thread, whatever
			// thread calls copyText.
			BackgroundHandlers.getMainHandler().post(clipMessage);
		}
	}
	
	@SuppressLint("NewApi")
	public void copyTextFromJson(JSONObject jsonObject) {
		String msg = null;
		try {
			// A missing "msg" key throws JSONException, msg stays null and nothing is posted.
			msg = jsonObject.getString("msg");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(msg != null) {
			Logger.debug("ClipboardController", "setClipBoardMessage " + msg);
			ClipboardMessageTask clipMessage = new ClipboardMessageTask(this, msg);
			BackgroundHandlers.getMainHandler().post(clipMessage);
		}
	}
	
}
