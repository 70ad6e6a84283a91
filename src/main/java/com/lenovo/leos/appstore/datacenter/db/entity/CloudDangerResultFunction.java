/*
 * Parcelable advice entry for a flagged app, naming a replacement app by name, package, size, icon
 * address, version, version code, replaceLcaid and app address. writeToParcel and the Parcel
 * constructor handle the strings and ints in one fixed order, which CREATOR relies on, and
 * CloudDangerResult nests a list of these entries through that CREATOR.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudDangerResultFunction implements Parcelable {
    /**
     * Strings default to empty and ints to 0, so a default-built instance writes no null strings
     * to a Parcel.
     */
    private String advice = "";
    private String adviceName = "";
    private String replaceAppName = "";
    private String replacePackageName = "";
    /**
     * As an int, this field holds sizes only up to 2147483647, unlike the long apkSize in
     * CloudDangerRequest.
     */
    private int replaceSize = 0;
    private String replaceIconAddr = "";
    private String replaceVersion = "";
    private int replaceVersionCode = 0;
    private int replaceLcaid = 0;
    private String replaceAppAddr = "";

    /**
     * The order is positional: four strings, replaceSize as an int, two strings,
     * replaceVersionCode and replaceLcaid as ints, then replaceAppAddr. Parcel stores no field
     * names, so any mismatch with writeToParcel makes later reads pick up the wrong values or
     * types.
     */
    public CloudDangerResultFunction(Parcel in) {
        advice = in.readString();
        adviceName = in.readString();
        replaceAppName = in.readString();
        replacePackageName = in.readString();
        replaceSize = in.readInt();
        replaceIconAddr = in.readString();
        replaceVersion = in.readString();
        replaceVersionCode = in.readInt();
        replaceLcaid = in.readInt();
        replaceAppAddr = in.readString();
    }

    public CloudDangerResultFunction() {

    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public String getAdviceName() {
        return adviceName;
    }

    public void setAdviceName(String adviceName) {
        this.adviceName = adviceName;
    }

    public String getReplaceAppName() {
        return replaceAppName;
    }

    public void setReplaceAppName(String replaceAppName) {
        this.replaceAppName = replaceAppName;
    }

    public String getReplacePackageName() {
        return replacePackageName;
    }

    public void setReplacePackageName(String replacePackageName) {
        this.replacePackageName = replacePackageName;
    }

    public int getReplaceSize() {
        return replaceSize;
    }

    public void setReplaceSize(int replaceSize) {
        this.replaceSize = replaceSize;
    }

    public String getReplaceIconAddr() {
        return replaceIconAddr;
    }

    public void setReplaceIconAddr(String replaceIconAddr) {
        this.replaceIconAddr = replaceIconAddr;
    }

    public String getReplaceVersion() {
        return replaceVersion;
    }

    public void setReplaceVersion(String replaceVersion) {
        this.replaceVersion = replaceVersion;
    }

    public int getReplaceVersionCode() {
        return replaceVersionCode;
    }

    public void setReplaceVersionCode(int replaceVersionCode) {
        this.replaceVersionCode = replaceVersionCode;
    }

    public int getReplaceLcaid() {
        return replaceLcaid;
    }

    public void setReplaceLcaid(int replaceLcaid) {
        this.replaceLcaid = replaceLcaid;
    }

    public String getReplaceAppAddr() {
        return replaceAppAddr;
    }

    public void setReplaceAppAddr(String replaceAppAddr) {
        this.replaceAppAddr = replaceAppAddr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor, so a new field must be
        // added at the same position on both sides.
        dest.writeString(advice);
        dest.writeString(adviceName);
        dest.writeString(replaceAppName);
        dest.writeString(replacePackageName);
        dest.writeInt(replaceSize);
        dest.writeString(replaceIconAddr);
        dest.writeString(replaceVersion);
        dest.writeInt(replaceVersionCode);
        dest.writeInt(replaceLcaid);
        dest.writeString(replaceAppAddr);
    }

    public static final Creator<CloudDangerResultFunction> CREATOR = new Creator<CloudDangerResultFunction>() {

        @Override
        public CloudDangerResultFunction createFromParcel(Parcel in) {
            return new CloudDangerResultFunction(in);
        }

        @Override
        public CloudDangerResultFunction[] newArray(int size) {
            // Parcel calls this when it reads arrays, and every slot starts as null.
            return new CloudDangerResultFunction[size];
        }
    };
}
