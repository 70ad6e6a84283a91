/*
 * Parcelable result for one app: package, name, description, type name, type, and a list of
 * CloudDangerResultFunction entries. Parcel reads are positional, so writeToParcel and the Parcel
 * constructor must keep the same order: packageName, description, typeName, type, appName, then
 * the typed list. CREATOR hands each Parcel to that constructor, and CloudDangerResultCollection
 * reads its items through this CREATOR.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CloudDangerResult implements Parcelable {
    private String packageName = "";
    private String appName = "";
    private String description = "";
    private String typeName = "";
    private String type = "";
    private List<CloudDangerResultFunction> function = new ArrayList<>();

    public CloudDangerResult() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, and reordering either side alone shifts
     * every later value. The list is created fresh because readTypedList fills the list it is
     * given.
     */
    public CloudDangerResult(Parcel in) {
        packageName = in.readString();
        description = in.readString();
        typeName = in.readString();
        type = in.readString();
        appName = in.readString();
        function = new ArrayList<>();
        in.readTypedList(function, CloudDangerResultFunction.CREATOR);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<CloudDangerResultFunction> getFunction() {
        return function;
    }

    public void setFunction(List<CloudDangerResultFunction> function) {
        this.function = function;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(description);
        dest.writeString(typeName);
        dest.writeString(type);
        dest.writeString(appName);
        // Each element is written by CloudDangerResultFunction.writeToParcel and is read back
        // through its CREATOR in the constructor above.
        dest.writeTypedList(function);
    }

    public static final Creator<CloudDangerResult> CREATOR = new Creator<CloudDangerResult>() {

        @Override
        public CloudDangerResult createFromParcel(Parcel source) {
            return new CloudDangerResult(source);
        }

        @Override
        public CloudDangerResult[] newArray(int size) {
            return new CloudDangerResult[size];
        }
    };

    @Override
    public String toString() {
        // Prints the five string fields only; the function list is not included.
        StringBuilder sb = new StringBuilder();
        sb.append("packageName:").append(packageName).append(",description:").append(description).append(
                ",typeName:").append(typeName).append(",type:").append(type).append(",appName:").append(appName);
        return sb.toString();
    }
}
