/*
 * Carries a list of TransferItem objects as a "contents" JSON array placed directly in the
 * BaseMessage JSON rather than inside a message string. On receipt, each entry is parsed, bound to
 * this session's device and registered. toJson rebuilds the array on every call, because nothing
 * is cached.
 */
package com.lenovo.anyshare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyContentsPacket extends BaseMessage {

    protected List contents = new ArrayList();

    public NotifyContentsPacket() {
        super("contents_notify");
    }

    private void parseContents(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); ++i) {
            TransferItem source = TransferItem.fromJson(array.getJSONObject(i));
            // Entries that TransferItem.fromJson returns as null are skipped without error.
            if (source == null) {
                continue;
            }
            source.bindSession(getSessionId(), SupportedTypes.getDeviceInfo(getSessionId()).deviceId);
            TransferItem2.register(source);
            ((List) contents).add(source);
        }
    }

    private JSONArray buildContentsArray() {
        JSONArray array = new JSONArray();
        for (TransferItem source : (List<TransferItem>) contents) {
            JSONObject jsobj = source.toJson();
            // Items with no JSON form are left out, so the output can hold fewer entries than
            // contents.
            if (jsobj != null) {
                array.put(jsobj);
            }
        }
        return array;
    }

    public List getContents() {
        // Returns the live list, the same one subclasses reach through the protected field.
        return contents;
    }

    public void addContent(TransferItem source) {
        // Single adds are checked for null, but addContents does not check its elements.
        ErrorLogger.checkNotNull(source);
        ((List) contents).add(source);
    }

    public void addContents(List newContents) {
        contents.addAll(newContents);
    }

    @Override
    public void fromJson(JSONObject jsobj) throws JSONException {
        super.fromJson(jsobj);
        parseContents(jsobj.getJSONArray("contents"));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put("contents", buildContentsArray());
        return obj;
    }

}
