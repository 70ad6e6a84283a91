/*
 * Parcelable group of CloudDangerResult items under a name and type. writeToParcel writes name,
 * type, then the item list, and the Parcel constructor reads them in that same order, rebuilding
 * each item through CloudDangerResult.CREATOR.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CloudDangerResultCollection implements Parcelable {
    private String name = "";
    private String type = "";
    private List<CloudDangerResult> collection = new ArrayList<>();

    /**
     * Must read in write order; the list is recreated so readTypedList has one to fill.
     */
    public CloudDangerResultCollection(Parcel in) {
        name = in.readString();
        type = in.readString();
        collection = new ArrayList<>();
        in.readTypedList(collection, CloudDangerResult.CREATOR);
    }

    public CloudDangerResultCollection() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<CloudDangerResult> getCollection() {
        return collection;
    }

    public void setCollection(List<CloudDangerResult> collection) {
        this.collection = collection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        // Each item writes its own strings and its function list, so one Parcel holds collection,
        // result and function levels nested in turn.
        dest.writeTypedList(collection);
    }

    public static final Creator<CloudDangerResultCollection> CREATOR = new Creator<CloudDangerResultCollection>() {

        @Override
        public CloudDangerResultCollection createFromParcel(Parcel in) {
            return new CloudDangerResultCollection(in);
        }

        @Override
        public CloudDangerResultCollection[] newArray(int size) {
            return new CloudDangerResultCollection[size];
        }
    };
}
