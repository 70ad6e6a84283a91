/*
 * Routes incoming JSON messages by their msg_type. "screenshot_status" passes the status string to
 * the status listener. "screenshot_connect" tells the connect listener whether success equals "y".
 * Any other type is only logged. A listener that is still null is skipped without error.
 */
package com.lenovo.magicplus.device;

import android.content.Context;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenshotMessageDispatcher
{
    private static final String tag = ScreenshotMessageDispatcher.class.getSimpleName();
    private LocationCallback client = null;

    public interface StatusListener
    {
        void onStatus(String status);
    }

    private StatusListener statusListener =null;

    public interface ConnectListener
    {
        void onConnectResult(boolean success, String message);
    }


    private ConnectListener connectListener =null;

    public ScreenshotMessageDispatcher(Context context, LocationCallback client)
    {
        this.client = client;
    }

    public void dispatch(JSONObject jMessage)
    {
        try
        {
            // getString throws JSONException when a key is missing. The catch below only prints
            // the trace, so such messages are dropped.
            String msgType = jMessage.getString("msg_type");
            if (msgType.equals("screenshot_status"))
            {
                //status string
                String status = jMessage.getString("status");
                if (status != null && statusListener !=null )
                {
                    statusListener.onStatus(status);
                }
            }
            else if (msgType.equals("screenshot_connect"))
            {
                String resultContext = jMessage.getString("success");
                if (resultContext == null)
                {
                    Logger.debug(tag, "JSON Error " + jMessage.toString());
                }
                else if( connectListener != null )
                {
                    // Any success value other than "y" reports a failure. The message text passed
                    // along is always empty.
                    connectListener.onConnectResult((resultContext.equals("y")), "");
                }
            }
            else
            {
                Logger.debug(tag, "JSON ERROR " + jMessage.toString());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void onEnabledChanged(boolean enabled)
    {
    }
}
