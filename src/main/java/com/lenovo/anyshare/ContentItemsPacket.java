/*
 * Carries a list of TransferItem2 objects as a JSON array string in the "message" field, with
 * subject "notify". Outgoing packets gather items through addItems and serialize them lazily in
 * buildJson. Incoming packets rebuild, session-bind and register each item in parseItems. The
 * array text is cached until addItems clears it.
 */
package com.lenovo.anyshare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentItemsPacket extends BaseMessage {

    /**
     * A raw list that holds TransferItem2 elements; buildJson casts to that type.
     */
    private List items = new ArrayList();
    private String cachedJson;

    public ContentItemsPacket() {
        super("content_items");
    }

    private void parseItems(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); ++i) {
            TransferItem2 item = TransferItem2.fromJson(array.getJSONObject(i));
            item.bindSession(getSessionId(), SupportedTypes.getDeviceInfo(getSessionId()).deviceId);
            TransferItem2.register(item);
            items.add(item);
        }
        // The cache is set only after every item has parsed. An exception part-way through leaves
        // items partly filled and the cache unset.
        cachedJson = json;
    }

    private String buildJson() {
        if (cachedJson == null) {
            JSONArray array = new JSONArray();
            for (TransferItem2 item : (List<TransferItem2>) items) {
                JSONObject object = item.toJson();
                // Items whose toJson returns null are dropped, so the array can be shorter than
                // items.
                if (object != null) {
                    array.put(object);
                }
            }
            cachedJson = array.toString();
        }
        return cachedJson;
    }

    public List getItems() {
        // Returns the live list; changing it directly does not clear cachedJson.
        return items;
    }

    public void addItems(List items) {
        this.items.addAll(items);
        cachedJson = null;
    }

    @Override
    public void fromJson(JSONObject jsobj) throws JSONException {
        super.fromJson(jsobj);
        parseItems(jsobj.getString("message"));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put("packet_type", "message");
        obj.put("message", buildJson());
        obj.put("subject", "notify");
        return obj;
    }

}
