/*
 * Message of type custom_msg that carries an optional tag and script alongside the base fields,
 * read from and written to JSON.
 */
package com.lenovo.anyshare;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessage extends BaseMessage {
    private String tag;
    private String script;

    public CustomMessage() {
        super("custom_msg");
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void fromJson(JSONObject object) throws JSONException {
        super.fromJson(object);
        // Missing keys become null instead of letting getString throw JSONException.
        tag = object.has("tag") ? object.getString("tag") : null;
        script = object.has("script") ? object.getString("script") : null;
    }

    public String getScript() {
        return script;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        // org.json drops a key that is put with null, so unset fields are left out and read back
        // as null.
        object.put("tag", this.tag);
        object.put("script", this.script);
        return object;
    }
}
