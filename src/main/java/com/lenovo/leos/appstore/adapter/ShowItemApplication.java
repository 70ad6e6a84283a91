/*
 * Turns an Application into display values computed once, at construction. These are a highlighted
 * name, a badge code, a description with a version fallback, a formatted size, a
 * package#versioncode key and the size in bytes. convertToShowApps maps a whole list. convertTag
 * picks the badge code from the app's state flags in a fixed order. The getters return these
 * cached values, and getApplication still gives the source object.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.ToolKit;

import java.util.ArrayList;
import java.util.List;

public class ShowItemApplication {
    private String iconAddr;
    private CharSequence name;
    /**
     * Badge code. 3 is the no-badge value, which convertTag also returns when no flag is set.
     */
    private int tag = 3;
    private String description;
    private String downloadCount;
    private String size;
    private Application mApplication;
    private String spKey;
    private long appBytes;
    /**
     * 转化应用信息，并区分热点、广告、测试题、正版等
     * 
     * @param applications
     * @param context
     */
    public ShowItemApplication(Application applications, Context context) {
        this(applications, context, false);
    }
    
    /**
     * @param applications
     * @param context
     * @param isTuanGou 为true时oState可转换为对应标签
     */
    public ShowItemApplication(Application applications, Context context, boolean isTuanGou) {
        this.mApplication = applications;
        iconAddr = mApplication.getIconAddr();
        name = convertName(mApplication.getName());
        tag = convertTag(mApplication, isTuanGou);
        description = convertDescription(mApplication, context);
        downloadCount = mApplication.getDownloadCount();
        size = ToolKit.getAppSize(mApplication.getSize());
        // Example: package pkg.name with versioncode 12 gives "pkg.name#12", which getSpkName
        // returns.
        spKey = mApplication.getPackageName() + "#" + mApplication.getVersioncode();
        // The size is kept twice: as formatted text from ToolKit.getAppSize and as a number from
        // ToolKit.convertLong, both from the same getSize string.
        appBytes = ToolKit.convertLong(mApplication.getSize());
    }
    
    public static List<ShowItemApplication> convertToShowApps(Context context,
            List<Application> applications) {
        return convertToShowApps(context, applications, false);
    }
    
    /**
     * 转化应用信息，并区分热点、广告、测试题、正版等
     * 
     * @param context
     * @param applications
     * @param isTuanGou
     * @return
     */
    public static List<ShowItemApplication> convertToShowApps(Context context,
            List<Application> applications, boolean isTuanGou) {
        // Null or empty input gives a new empty list, never null.
        List<ShowItemApplication> showApps = new ArrayList<ShowItemApplication>();
        if (applications == null || applications.size() == 0) {
            return showApps;
        }
        for (Application app : applications) {
            showApps.add(new ShowItemApplication(app, context, isTuanGou));
        }
        return showApps;
    }

    /**
     * When the description is null or empty, falls back to the app_version string followed by the
     * version.
     */
    private String convertDescription(Application application, Context context) {
        String description = application.getDescription();
        if (TextUtils.isEmpty(description)) {
            description = context.getString(R.string.app_version)
                    + application.getVersion();
        }
        return description;
    }

    /**
     * Names containing <em> markers are rewritten by Tool.replceHighLight and parsed as HTML into
     * styled text. Other names, null included, come back unchanged.
     */
    private CharSequence convertName(String name) {
        if (!TextUtils.isEmpty(name) && name.contains("<em>")) { // NOSONAR
			return Html.fromHtml(Tool.replceHighLight(name)); // NOSONAR
		}
        return name;
    }
    
    public static int convertTag(Application application) {
    	return  convertTag(application, false);
    }

    
    /**
     * The first flag that matches wins, in this order: activity 8, boon 10, game card 9, oState 4
     * only when isTuanGou, fState 2, hState 1, no-ad 7, chinesize 6, vState 0, and otherwise 3.
     * Example: an app with hState and noAd both "1" gets 1, because hState is checked first.
     */
    public static int convertTag(Application application, boolean isTuanGou) {
        int tag;
        if (checkState(application.getHasActivity())) {
            tag = 8;
        } else if (checkState(application.getHasBoon())) {
        	tag = 10;
        } else if (checkState(application.getHasGameCard())) {
        	tag = 9;
        } else if (checkState(application.getoState()) && isTuanGou) {
        	tag = 4;
        } else if (checkState(application.getfState())) {
        	tag = 2;
        } else if (checkState(application.gethState())) {
        	tag = 1;
        } else if (checkState(application.getNoAd())) {
        	tag = 7;
        } else if (checkState(application.getChinesize())) {
            tag = 6;
        } else if (checkState(application.getvState())) {
        	tag = 0;
        } else {
            tag = 3;
        }
        return tag;
    }

    /**
     * True only when the string starts with '1'. "1" and "10" pass; "0", "" and null fail.
     */
    private static boolean checkState(String state) {
        if (!TextUtils.isEmpty(state) && '1' == state.charAt(0)) {
            return true;
        }
        return false;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getIconAddr() {
        return iconAddr;
    }

    public void setIconAddr(String iconAddr) {
        this.iconAddr = iconAddr;
    }

    public CharSequence getName() {
        return name;
    }

    /**
     * Replaces the name with plain text, which drops any highlight styling from convertName.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getTag() {
        return tag;
    }

    public CharSequence getDescription() {
        return description;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * 获取规则应用包名+versionCode
     * 
     * @return
     */
    public String getSpkName() {
        return spKey;
    }

    public String getPackageName() {
        return mApplication.getPackageName();
    }

    public String getVersionCode() {
        return mApplication.getVersioncode();
    }
    
    public long getAppBytes() {
        return appBytes;
    }
}
