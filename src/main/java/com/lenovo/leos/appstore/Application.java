/*
 * Holds one app-store entry as a serializable bean: catalogue data that arrives as strings, a
 * cached icon, and local install and download state. Nearly every member is a plain getter or
 * setter over one field. Most string fields start as "" so their getters return an empty string
 * rather than null, while appId, appStatus, fileDownloadUrl, the old-version pair, channel and
 * signatureOfDaydayup start as null. setPrice also recomputes isFree, flags is a bit set driven by
 * addFlags/clearFlags/setFlags, and getIgnorable asks AbstractLocalManager instead of reading a
 * field.
 */
package com.lenovo.leos.appstore;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Application implements Serializable {
    
	/**
	 * A fixed stream id, so serialized instances are matched against this class by id; changing it
	 * makes older serialized copies fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
    /**
     * A bit set with no bit values defined here; callers pass their own masks to addFlags,
     * clearFlags and setFlags, and setFlags replaces every bit at once.
     */
    private int flags;
    private boolean appLocation;// 保存在本地还是外卡的标志。false=本地。true=外卡
    private String iconAddr = "";// icon地址
    private String averageStar = "";// 平均星级
    private String developerId = "";// 开发商Id
    private String developerName = "";// 开发商名称
    private String hState = "";
    private String fState = ""; // 是否有广告介绍
    private String ispay="";  //收费还是免费
    private String discount = ""; //折扣额
    private String price = "";// 价格
    /**
     * Derived only through setPrice and never set directly; it starts true, so an object whose
     * price was never set reads as free.
     */
    private boolean isFree = true;//是否免费
    private String lState = "";//是否有语音介绍
    private String name = "";// 名称
    private String packageName = "";// 包名
    private String publishDate = "";// 更新时间
    private String size = "";// 大小
    private String apptype = "";// 区分应用和游戏，作为应用的不同分类之用。
    private String vState = "";// 是否有视频
    private String version = "";// 版本
    private String versioncode = "";// 版本号
    private String hasGameCard  = "";//游戏附加物是否免费 1 免费 2 收费
    private String hasStrategry = "";//游戏攻略是否有 1 是有 2 是无
    private String hasActivity = "";//游戏活动  1 是有 2 是无
    /**
     * Defaults to "0", while the other game markers above default to "".
     */
    private String hasBoon = "0";//游戏礼包  1 是有 2 是无
    private String compatible = "1";//兼容性   1 兼容  2 不兼容
    private String compatibleDesc = "";//兼容性描述
    private String advertiseDesc = ""; //广告描述
    private String paymentDesc = "";   //内付费描述
    private String hasAd = "0";        //程序内是否有广告: 0无, 1有
    private String hasInnerPay = "0";  //是否有程序内支付: 0无, 1有
    private Drawable iconDrawable;// Icon对应的图标
    private String pinyin="";//应用名称拼音
    /**
     * Kept as an int; isSystemApp() counts only values above zero as preinstalled, so 0 and
     * negative values both read as not preinstalled.
     */
    private int isSystemApp = 0;//安装包是否是预装到system 默认是不是
    private String signture="";
    private String from = "";
    /**
     * Null until a caller sets it; the setter stores the caller's list reference as given.
     */
    private List<Application> searchResultRecommendAppList;
    private String catTypeId = "";//收费免费分类编号
    private String oState = "";// 是否有屏幕截图
    private String downloadCount = "";//下载次数
    /**
     * Read and written only through the synchronized accessors, which lock on this instance; no
     * other field here shares that lock.
     */
    private String lmd5 = "";//列表md5
    private String tmd5 = "";//包md5
    private long totalBytes = 0;
    private long appLocalDate=0;//应用本地时间
    private boolean appInstalled;//应用是否安装在本地
    private int progress;//应用下载百分比
    private int state;//应用下载状态
    private long patchSize = 0;//补丁升级的大小
    /**
     * Starts at -1 and is printed by toString.
     */
    private int isSmart = -1; //是否支持智能下载
    private String appId;
    private String appStatus; //0正常上线;1暂停下载；2正式发布但是不能下载；3紧急下载；4上线不发布不能下载。
    private String apkFilePath = ""; //APK文件的全路径，便于本地应用查找apk文件来进行升级
    private int extend = 0;//附加属性
    private String definition = ""; //应用描述
    private String fileDownloadUrl;
    private String description = ""; //应用详情描述
    private String chinesize = "";//中文大小
    private String noAd = "";//广告移除监测
    private String updateDesc = "";//更新提示
    private String snapAddress = "";//截图地址
	private String oldVersion; //旧版本名称
	private String oldVersionCode; //旧版本号
	private String appabstract = "";
	

	/**
	 * Both start at -1 as "not yet assigned" markers.
	 */
	private int groupId = -1;//分类id,用于标记分组结构名示变化时出现相同包名覆盖
	private int orderNum = -1;//下载队列安装时顺序
	// list and search fields: out link, quality mark, category name, crack flag, network game mark, result type
	private String outUrl = "";
	private int highQualityTag;
	private String typeName = "";
	private int crack;
	private String networkIdentity = "";
	private int type;
	private String topicUrl = "";
	private String buttonText = "";
	private String newVersionSignture = "";
	private int privilege;
    public Application() {
    }

    /**
     * ORs the mask in, so bits already set stay set and repeating the call changes nothing; e.g.
     * flags 0b0101 with flag 0b0010 becomes 0b0111.
     */
    public void addFlags(int flag) {
        flags |= flag;
    }

    /**
     * ANDs with the complement, clearing only the bits in the mask; e.g. flags 0b0111 with flag
     * 0b0100 becomes 0b0011, and bits that were already clear stay clear.
     */
    public void clearFlags(int flag) {
        flags &= ~flag;

    }

    public String getAdvertiseDesc() {
        return advertiseDesc;
    }

    public String getApkFilePath() {
        return apkFilePath;
    }
    
    public String getAppId() {
        return this.appId;
    }

    public long getAppLocalDate() {
        return appLocalDate;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public String getAppabstract() {
    	return appabstract;
	}
    
    public String getApptype() {
        return apptype;
    }

    public String getAverageStar() {
        return averageStar;
    }

    public String getCatTypeId() {
        return catTypeId;
    }

    public String getChinesize() {
        return chinesize;
    }

    public String getCompatible() {
        return compatible;
    }

    public String getCompatibleDesc() {
        return compatibleDesc;
    }

    public String getDefinition() {
        return definition;
    }

    public String getDescription() {
        return description;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public int getExtend() {
        return extend;
    }

    public String getFileDownloadUrl() {
        return fileDownloadUrl;
    }

    public int getFlags() {
        return flags;
    }

    /** An app of the store's own catalogue, not one a search brought from another source. */
    public boolean isFormSelf() {
        // TextUtils.isEmpty is true for both null and "", so setFrom(null) also marks the app as
        // the store's own.
        return TextUtils.isEmpty(from);
    }

    public List<Application> getSearchResultRecommendAppList() {
        return searchResultRecommendAppList;
    }

    public void setSearchResultRecommendAppList(List<Application> searchResultRecommendAppList) {
        this.searchResultRecommendAppList = searchResultRecommendAppList;
    }

    public String getFrom(){
        return this.from;
    }
    
    public int getGroupId() {
		return groupId;
	}

    public String getHasActivity() {
        return hasActivity;
    }

    public String getHasAd() {
        return hasAd;
    }

    public String getHasBoon() {
        return hasBoon;
    }

    public String getHasGameCard() {
        return hasGameCard;
    }

    public String getHasInnerPay() {
        return hasInnerPay;
    }

    public String getHasStrategry() {
        return hasStrategry;
    }

    public String getIconAddr() {
        return iconAddr;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public int getIsSmart() {
        return isSmart;
    }

    public String getIspay() {
        return ispay;
    }

    /**
     * Synchronized with setLmd5, so a reader on another thread sees the latest value written.
     */
    public synchronized String getLmd5() {
        return lmd5;
    }

    public String getName() {
        return name;
    }

    public String getNoAd() {
        return noAd;
    }

	public String getOldVersion() {
		return oldVersion;
	}

	public String getOldVersionCode() {
		return oldVersionCode;
	}

    public int getOrderNum() {
		return orderNum;
	}

    public String getPackageName() {
        return packageName;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public String getPaymentDesc() {
        return paymentDesc;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPrice() {
        return price;
    }

    public int getProgress() {
        return progress;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getSignture() {
        return signture;
    }

    public String getSize() {
        return size;
    }

    public String getSnapAddress() {
        return snapAddress;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns the raw stored number, unlike isSystemApp() which reduces it to a boolean.
     */
    public int getSystemAppFlag()
    {
	    return isSystemApp;
    }
    
    public String getTmd5() {
        return tmd5;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public String getVersion() {
        return version;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public String getfState() {
        return fState;
    }

    public String gethState() {
        return hState;
    }

    public String getlState() {
        return lState;
    }

    public String getoState() {
        return oState;
    }

    public String getvState() {
        return vState;
    }

    public boolean isAppInstalled() {
        return appInstalled;
    }

    public boolean isAppLocation() {
        return appLocation;
    }

    public boolean isFree(){
    	return isFree;
    }
    
    public boolean isSystemApp()
    {
        // Any positive value counts; e.g. 1 and 2 both give true, while 0 and -1 give false.
        return (isSystemApp > 0);
    }

    public void setAdvertiseDesc(String advertiseDesc) {
        this.advertiseDesc = advertiseDesc;
    }

    public void setApkFilePath(String apkFilePath) {
        this.apkFilePath = apkFilePath;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppInstalled(boolean appInstalled) {
        this.appInstalled = appInstalled;
    }

    public void setAppLocalDate(long appLocalDate) {
        this.appLocalDate = appLocalDate;
    }

    public void setAppLocation(boolean appLocation) {
        this.appLocation = appLocation;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public void setAppabstract(String appabstract) {
		this.appabstract = appabstract;
	}

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public void setAverageStar(String averageStar) {
        this.averageStar = averageStar;
    }

    public void setCatTypeId(String catTypeId) {
        this.catTypeId = catTypeId;
    }

    public void setChinesize(String chinesize) {
        this.chinesize = chinesize;
    }

    public void setCompatible(String compatible) {
        this.compatible = compatible;
    }

    public void setCompatibleDesc(String compatibleDesc) {
        this.compatibleDesc = compatibleDesc;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setExtend(int extend) {
        this.extend = extend;
    }

    public void setFileDownloadUrl(String fileDownloadUrl) {
        this.fileDownloadUrl = fileDownloadUrl;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFrom(String from) {
		this.from = from;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

    public void setHasActivity(String hasActivity) {
        this.hasActivity = hasActivity;
    }

    public void setHasAd(String hasAd) {
        this.hasAd = hasAd;
    }

    public void setHasBoon(String hasBoon) {
        this.hasBoon = hasBoon;
    }

    public void setHasGameCard(String hasGameCard) {
        this.hasGameCard = hasGameCard;
    }

    public void setHasInnerPay(String hasInnerPay) {
        this.hasInnerPay = hasInnerPay;
    }

    public void setHasStrategry(String hasStrategry) {
        this.hasStrategry = hasStrategry;
    }

    public void setIconAddr(String iconAddr) {
        this.iconAddr = iconAddr;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public void setIsSmart(int isSmart) {
        this.isSmart = isSmart;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }

    public synchronized void setLmd5(String lmd5) {
        this.lmd5 = lmd5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoAd(String noAd) {
        this.noAd = noAd;
    }

	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	public void setOldVersionCode(String oldVersionCode) {
		this.oldVersionCode = oldVersionCode;
	}

    public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPatchSize(long patchSize) {
        this.patchSize = patchSize;
    }

    public void setPaymentDesc(String paymentDesc) {
        this.paymentDesc = paymentDesc;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPrice(String price) {
        this.price = price;
        // Empty or null means free; otherwise the text is parsed, and anything under one cent
        // counts as free: "0.00" and "-1" give true, "0.01" and "3" give false. Non-numeric text
        // such as "abc" makes Double.valueOf throw NumberFormatException after price is already
        // stored, so isFree keeps its earlier value.
        if(TextUtils.isEmpty(price) || Double.valueOf(price) < 0.01){
        	isFree = true;
        }else{
        	isFree = false;
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setSignture(String signture) {
        this.signture = signture;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSnapAddress(String snapAddress) {
        this.snapAddress = snapAddress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSystemAppFlag(int isSystem)
    {
        isSystemApp = isSystem;
    }
    
    public void setTmd5(String tmd5) {
        this.tmd5 = tmd5;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /** Whether the user ignores this app's updates (the app manager's ignore list). */
    public boolean getIgnorable() {
        // Nothing is stored here; every call asks AbstractLocalManager afresh.
        return com.lenovo.leos.appstore.download.model.AbstractLocalManager.isIgnoredApp(this);
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public void setfState(String fState) {
        this.fState = fState;
    }

    public void sethState(String hState) {
        this.hState = hState;
    }

    public void setlState(String lState) {
        this.lState = lState;
    }

    public void setoState(String oState) {
        this.oState = oState;
    }

    public void setvState(String vState) {
        this.vState = vState;
    }

    @Override
    public String toString() {
        // Includes only the package name, app name, isSmart and definition.
        return "packageName : " + this.getPackageName() + " AppName : " + this.getName() + " isSmart : " + this.getIsSmart()
        		+ " definition="+definition;
    }

    public void setOutUrl(String outUrl) {
        this.outUrl = outUrl;
    }

    public int getHighQualityTag() {
        return highQualityTag;
    }

    public void setHighQualityTag(int highQualityTag) {
        this.highQualityTag = highQualityTag;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setCrack(int crack) {
        this.crack = crack;
    }

    public void setNetworkIdentity(String networkIdentity) {
        this.networkIdentity = networkIdentity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getNewVersionSignture() {
        return newVersionSignture;
    }

    public void setNewVersionSignture(String newVersionSignture) {
        this.newVersionSignture = newVersionSignture;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    // the app's channel key, its signature as the server gives it, where it came from and its file time
    // (DayDayUpUtil fills them for the apps it offers)
    private String channel;
    private String signatureOfDaydayup;
    private int sourceFrom;
    private long lastModified;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSignatureOfDaydayup() {
        return signatureOfDaydayup;
    }

    public void setSignatureOfDaydayup(String signatureOfDaydayup) {
        this.signatureOfDaydayup = signatureOfDaydayup;
    }

    public void setSourceFrom(int sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
