/*
 * A MediaItem of type FILE whose JSON form carries lastTime, with an optional orientation read
 * into extras; isHidden2 asks the file system whether its path is hidden.
 */
package com.lenovo.anyshare;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileItem extends MediaItem {
    public FileItem(PropertyBag props) {
        super(ContentType.FILE, props);
    }

    public FileItem(JSONObject json) throws JSONException {
        super(ContentType.FILE, json);
    }

    @Override
    protected void readProperties(PropertyBag bag) {
        super.readProperties(bag);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        json.put("last_time", this.lastTime);
    }

    @Override
    protected void readJson(JSONObject json) throws JSONException {
        super.readJson(json);
        // Both keys are optional on read, so JSON without them leaves lastTime as it was and sets
        // no extra; writeJson emits last_time but not orientation.
        if (json.has("last_time")) {
            this.lastTime = json.getLong("last_time");
        }
        if (json.has("orientation")) {
            setExtra("orientation", json.getInt("orientation"));
        }
    }

    public long getLastTime() {
        return this.lastTime;
    }

    public boolean isHidden2() {
        boolean z = false;
        // Any exception, such as from a null path, yields false.
        try {
            File file = new File(getFilePath());
            z = file.isHidden();
        } catch (Exception e) {
        }
        return z;
    }
}
