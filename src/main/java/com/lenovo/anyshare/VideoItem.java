/*
 * A VIDEO MediaItem with duration and album id and name, filled from a PropertyBag or JSON, where
 * -1 and the empty string mean no album.
 */
package com.lenovo.anyshare;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem extends MediaItem {
    protected long duration;
    protected int albumId;
    protected String albumName;

    public VideoItem(PropertyBag props) {
        super(ContentType.VIDEO, props);
    }

    public VideoItem(JSONObject json) throws JSONException {
        super(ContentType.VIDEO, json);
    }

    @Override
    protected void readProperties(PropertyBag bag) {
        super.readProperties(bag);
        // Missing bag entries default to duration 0, album -1 and an empty name; bag keys use
        // underscores, unlike the JSON keys.
        this.duration = bag.getLong("duration", 0L);
        this.albumId = bag.getInt("album_id", -1);
        this.albumName = bag.getString("album_name", "");
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        json.put("duration", this.duration);
        // Album fields are written only when set, so readJson restores the same -1 and empty
        // defaults when they are absent.
        if (this.albumId != -1) {
            json.put("albumid", this.albumId);
        }
        if (!CursorUtils.isEmpty(this.albumName)) {
            json.put("albumname", this.albumName);
        }
    }

    @Override
    protected void readJson(JSONObject json) throws JSONException {
        super.readJson(json);
        // Unlike the album fields, duration is required: getLong throws JSONException when the key
        // is missing.
        this.duration = json.getLong("duration");
        this.albumId = json.has("albumid") ? json.getInt("albumid") : -1;
        this.albumName = json.has("albumname") ? json.getString("albumname") : "";
    }

    public int getIdAsInt() {
        // Throws NumberFormatException if the id is not a decimal integer.
        return Integer.parseInt(super.getId());
    }

    public long getDuration() {
        return this.duration;
    }

    public int getAlbumId() {
        return this.albumId;
    }

    public String getAlbumName() {
        return this.albumName;
    }
}
