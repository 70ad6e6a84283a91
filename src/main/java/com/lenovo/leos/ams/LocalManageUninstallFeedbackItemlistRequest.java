/*
 * Describes the request that fetches the list of reasons a user can choose when giving feedback on
 * an uninstall, and parses the reply. The request side uses http mode 0, sends an empty JSON
 * object as its body and targets the api/uninstallproblemtype path. The response side turns the
 * returned JSON array into UninstallFeedbackItem objects kept in a TreeSet sorted by their order
 * field. UninstallFeedbackItem is Parcelable, so parsed items can be passed between Android
 * components.
 */
package com.lenovo.leos.ams;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户在卸载应用时候反馈原因列表
 */
public class LocalManageUninstallFeedbackItemlistRequest implements AmsRequest {

    private static final String bizCode = "APP";
    /**
     * The same path is used twice: to pick the host through AmsSession.getAmsRequestHost and,
     * prefixed with "ams/", as the URL path.
     */
    private static final String api = "api/uninstallproblemtype";
    /**
     * No method changes this field, so getHttpMode returns 0 and getUrl takes its else branch.
     */
    private int httpMode = 0;

    /**
     * Takes no arguments and does nothing, because the request needs no input.
     */
    public void setData() {
    }

    @Override
    public int getHttpMode() {
        return httpMode;
    }

    @Override
    public String getPost() {
        // An empty JSONObject serializes as "{}", so that is the whole request body.
        JSONObject urldata = new JSONObject();
        return urldata.toString();
    }

    @Override
    public String getPriority() {
        return "high";
    }

    @Override
    public String getUrl() {
        // The result is the host chosen for the api path followed by
        // "ams/api/uninstallproblemtype".
        StringBuffer url = new StringBuffer();

        if (httpMode == 1) {
            url.append(AmsSession.getAmsRequestHost(api));
            url.append("ams/" + api);
        } else {
            url.append(AmsSession.getAmsRequestHost(api));
            url.append("ams/" + api);
        }
        return url.toString();
    }

    /**
     * One feedback reason, parsed from a JSON object with the keys typeid, describe and order.
     * equals and hashCode use all three fields, but compareTo uses only order.
     */
    public static class UninstallFeedbackItem implements Parcelable,
            Comparable<UninstallFeedbackItem> {
        public int typeid;
        public String describe;
        public int order;

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;
            UninstallFeedbackItem other = (UninstallFeedbackItem) o;
            if (describe == null) {
                if (other.describe != null)
                    return false;
            } else if (!describe.equals(other.describe))
                return false;
            if (order != other.order)
                return false;
            if (typeid != other.typeid)
                return false;
            return true;
        }

        @Override
        public int compareTo(UninstallFeedbackItem uninstallfastback) {
            // Sorts ascending by order: an item with order 1 against one with order 3 gives 1 - 3
            // = -2, so it comes first. A TreeSet uses this result to decide equality, so two items
            // with the same order count as one element.
            return this.order - uninstallfastback.order;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the read order in CREATOR: typeid, then describe, then
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(typeid);
            dest.writeString(describe);
            dest.writeInt(order);
        }

        public static final Parcelable.Creator<UninstallFeedbackItem> CREATOR = new Parcelable.Creator<UninstallFeedbackItem>() {
            @Override
            public UninstallFeedbackItem createFromParcel(Parcel source) {
                UninstallFeedbackItem uninstallfastback = new UninstallFeedbackItem();
                uninstallfastback.typeid = source.readInt();
                uninstallfastback.describe = source.readString();
                uninstallfastback.order = source.readInt();
                return uninstallfastback;
            }

            @Override
            public UninstallFeedbackItem[] newArray(int size) {
                return new UninstallFeedbackItem[size];
            }
        };

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Uses the same three fields as equals, so equal items hash equally.
            result = prime * result
                    + ((describe == null) ? 0 : describe.hashCode());
            result = prime * result + order;
            result = prime * result + typeid;
            return result;
        }
    }

    /*
     * 返回参数
     */
    public static final class LocalManageUninstallFeedbackItemlistResponse implements AmsResponse {
        /**
         * Stays false until parseFrom reads the whole array without a JSON error.
         */
        public boolean mIsSuccess = false;
        /**
         * Null until parseFrom receives non-empty data, and ordered by each item's order field.
         */
        public TreeSet<UninstallFeedbackItem> uninstallFeedbackItemSet;

        @Override
        public void parseFrom(byte[] data) {
            if (data == null || data.length == 0) {
                mIsSuccess = false;
                return;
            }
            String JsonData = new String(data);
            LogHelper.d("response", "LocalManageUninstallFeedbackItemlistResponse.JsonData="+JsonData);
            try {
                JSONArray array = new JSONArray(JsonData);
                // A new set is made on each parse. If an element fails partway through, the set
                // keeps the items added so far while mIsSuccess becomes false.
                uninstallFeedbackItemSet = new TreeSet<UninstallFeedbackItem>();
                for (int i = 0; i < array.length(); i++) {
                	UninstallFeedbackItem uninstallfeedbackitem = new UninstallFeedbackItem();
                    JSONObject info = (JSONObject) array.get(i);
                    // getInt and getString throw JSONException when a key is missing, which ends
                    // the loop and marks the parse as failed.
                    uninstallfeedbackitem.typeid = info.getInt("typeid");
                    uninstallfeedbackitem.describe = info.getString("describe");
                    uninstallfeedbackitem.order = info.getInt("order");
                    // TreeSet.add ignores an item whose order equals one already present, so with
                    // two reasons that both have order 2, only the first one parsed is kept.
                    uninstallFeedbackItemSet.add(uninstallfeedbackitem);
                }
                mIsSuccess = true;
            } catch (JSONException e) {
                mIsSuccess = false;
            }
        }
    }
}
