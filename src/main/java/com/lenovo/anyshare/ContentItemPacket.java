/*
 * Wraps a single TransferItem2 as a one-element JSON array carried as text in the "message" field
 * of a BaseMessage. To send, call setContent and then toJson, which builds the array text and
 * caches it. On receipt, fromJson calls parseMessage, which restores the item, binds it to this
 * packet's session device and registers it. Both directions share the cached text, and only
 * setContent clears it.
 */
package com.lenovo.anyshare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentItemPacket extends BaseMessage {

    private TransferItem2 content = null;
    private String cachedMessage;

    public ContentItemPacket() {
        super("content_item");
    }

    public String getMessage() {
        // The text is built once and reused. If content.toJson() returns null, null is returned
        // and nothing is cached, so the next call tries again.
        if (cachedMessage == null) {
            JSONArray array = new JSONArray();
            // content must be set before this runs, or the call throws NullPointerException.
            JSONObject jsobj = content.toJson();
            if (jsobj == null) {
                return null;
            }
            array.put(jsobj);
            cachedMessage = array.toString();
        }
        return cachedMessage;
    }

    public void setContent(TransferItem2 content) {
        this.content = content;
        cachedMessage = null;
    }

    public void parseMessage(String message) {
        // Only text whose first character is '[' is parsed; any other text leaves content and the
        // cache unchanged.
        if (message.indexOf('[') == 0) {
            // The raw text is cached before parsing, so getMessage returns it even if parsing
            // fails.
            cachedMessage = message;
            try {
                JSONArray array = new JSONArray(message);
                ErrorLogger.checkArgument(array.length() == 1);
                content = TransferItem2.fromJson(array.getJSONObject(0));
                content.bindSession(getSessionId(), SupportedTypes.getDeviceInfo(getSessionId()).deviceId);
                TransferItem2.register(content);
            } catch (JSONException e) {
                // A malformed array is only logged, and content may stay unset.
                Logger.error("Message", e.toString());
            }
        }
    }

    @Override
    public void fromJson(JSONObject jsobj) throws JSONException {
        super.fromJson(jsobj);
        parseMessage(jsobj.getString("message"));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put("packet_type", "message");
        obj.put("message", getMessage());
        obj.put("subject", "command");
        return obj;
    }
}
