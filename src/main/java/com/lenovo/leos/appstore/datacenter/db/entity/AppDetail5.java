/*
 * Holds the full detail record of one app as a Serializable entity. Most String fields start as ""
 * and most lists start as empty ArrayLists, so their getters return non-null values until a setter
 * stores null. mDefaultTargetPage and mTabPageList have no initializer and stay null until they
 * are set. Game features are packed into the bit mask mFlagGames: the setHas* methods OR bits in
 * and the has* methods test them. updateData overwrites a fixed set of basic fields from an
 * Application and leaves every other field as it is.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import com.lenovo.leos.appstore.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用明细数据实体
 */
public class AppDetail5 extends BaseEntity implements Serializable{
    /**GAME标识位 开始，每个值，需要增加2n次*/
    private static final long serialVersionUID = 1L;
    /**
     * Each flag is a distinct power of two, so each one uses its own bit. For example, card plus
     * boon gives 1|8 = 9; hasGameCard tests 9&1 = 1 and returns true, while hasStrategy tests 9&2
     * = 0 and returns false.
     */
    public static final int FLAG_GAME_CARD = 1;
    public static final int FLAG_GAME_STRATEGY = 2;
    public static final int FLAG_GAME_ACTIVITY = 4;
    public static final int FLAG_BOON = 8;
    /**
     * Starts at 0, so every has* method returns false until a flag is added.
     */
    private int mFlagGames = 0;
    /**
     * No initializer, so getDefaultTargetPage returns null until setDefaultTargetPage is called.
     */
    private String mDefaultTargetPage; // 打开app需要指定跳转页的标识
    /**
     * Null until setTabPageList is called, unlike the other lists, which start empty.
     */
    private List<String> mTabPageList; // 应用详情所需显示的tab

    /**
     * OR only turns bits on, and no method in this class clears them. Adding the same flag twice
     * leaves the mask unchanged, and passing a value other than the FLAG constants sets whatever
     * bits that value has.
     */
    public void addGameFlag(int flag) {
        mFlagGames |= flag;
    }

    /**
     * Checks one bit only, so other flags in the mask do not affect the result.
     */
    public boolean hasActivity() {
        return (mFlagGames & FLAG_GAME_ACTIVITY) != 0;
    }

    public boolean hasBoon() {
        return (mFlagGames & FLAG_BOON) != 0;
    }

    public boolean hasGameCard() {
        return (mFlagGames & FLAG_GAME_CARD) != 0;
    }

    public boolean hasStrategy() {
        return (mFlagGames & FLAG_GAME_STRATEGY) != 0;
    }

    public void setHasGameCard() {
        addGameFlag(FLAG_GAME_CARD);
    }

    public void setHasGameStrategy() {
        addGameFlag(FLAG_GAME_STRATEGY);
    }

    public void setHasGameActivity() {
        addGameFlag(FLAG_GAME_ACTIVITY);
    }

    /**
     * Sets the flag and the URL together. setBoonUrl stores a URL without the flag, so hasBoon
     * stays false after that call alone.
     */
    public void setHasBoonActivity(String boonUrl) {
        addGameFlag(FLAG_BOON);
        this.boonUrl = boonUrl;
    }
    /**GAME标识位 结束*/

    private String averageStar = "0.0";/*平均星级*/
    private String developerId = "";/*开发者ID*/
    private String developerName = "";/*开发者名称*/

    private String discount = "";/*折扣率*/
    private String iconAddr = "";/*icon图片地址*/
    private String ispay = "";/*是否收费应用*/
    private String name = "";/*应用名称*/
    private String packageName = "";/*应用包名*/
    private String price = "";/*应用价格*/
    private String publishDate = "";/*应用发布日期*/
    private String size = "";/*应用大小*/
    private String target = "";/*详情可能下载目标*/
    private String version = "";    
    private String versioncode = "";
    private String commentsNum = "";/*评论数量*/
    private String description = "";/*介绍*/
    private String overflowPrice = "";/*非超出流量价格*/
    private String smsSupport = "";/*短信设备支持情况*/
    private String vcNum = "";/**显示下载量*/
    private String authorProNum = "";/*作者推荐数量*/
    private String lState = "";/*版本过滤*/
    private String vState = "";/*最新信息*/
    private String fState = "";/*品牌过滤*/
    private String hState = "";/*应用是否被隐藏*/
    private String oState = "";/*应用互斥处理结果*/
    private String lStateText = "";/*应用最新信息*/
    /**
     * An int, unlike the string-typed state fields around it; it defaults to 0.
     */
    private int localState = 0;/*应用本地安装包状态*/
    private List<String> snapList = new ArrayList<String>();/*应用截图列表*/
    private List<String> fSnapList = new ArrayList<String>();/*应用大截图列表*/
    private List<AppComment5> commentsList =new ArrayList<AppComment5>();/*评论列表*/
    private List<Application> recommendList =new ArrayList<Application>();/*相似推荐*/
    /**
     * Starts as a fresh AppGrade5, so getAppGrade is non-null until setAppGrade(null) is called.
     */
    private AppGrade5 appGrade = new AppGrade5();/*应用评分*/

    private String definition = "";/*应用清晰度*/
    private int hasAd = 0;	//是否有广告标签
    private String hasAdDesc = "";//是否有广告标签描述语
    private int hasInnerPay = 0;//是否有应用内支付
    private String hasInnerPayDesc = "";//是否有应用内支付描述语
    /**
     * The only String field with a non-empty default, "1"; the others start as "".
     */
    private String compatible = "1";//兼容性
    private String compatibleDesc = "";//兼容性，提示语
    private int canBeSubscribe = 0; //是否可签约的
    private String boonUrl = ""; // 参与红包活动的URL
    private String chinesize = "";
    /**
     * crack and highQualityTag have no initializer and default to 0.
     */
    private int crack;
    private int highQualityTag;
    /**
     * Starts as "" like the other text fields.
     */
    private String networkIdentity = "";


    public AppGrade5 getAppGrade() {
        return appGrade;
    }

    public String getAuthorProNum() {
        return authorProNum;
    }

    public String getAverageStar() {
        return averageStar;
    }
    public String getBoonUrl() {
        return boonUrl;
    }
    public int getCanBeSubscribe() {
        return canBeSubscribe;
    }
    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this entity.
     */
    public List<AppComment5> getCommentsList() {
        return commentsList;
    }

    public String getCommentsNum() {
        return commentsNum;
    }

    public String getCompatible() {
        return compatible;
    }
    public String getCompatibleDesc() {
        return compatibleDesc;
    }

    /**
     * Can be null, because the field has no default.
     */
    public String getDefaultTargetPage() {
        return mDefaultTargetPage;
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

    public int getHasAd() {
        return hasAd;
    }
    public String getHasAdDesc() {
        return hasAdDesc;
    }
    public int getHasInnerPay() {
        return hasInnerPay;
    }

    public String getHasInnerPayDesc() {
        return hasInnerPayDesc;
    }

    public String getIconAddr() {
        return iconAddr;
    }
    public String getIspay() {
        return ispay;
    }
    public int getLocalState() {
        return localState;
    }
    public String getName() {
        return name;
    }
    public String getOverflowPrice() {
        return overflowPrice;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPrice() {
        return price;
    }

    public String getPublishDate() {
        return publishDate;
    }
    public List<Application> getRecommendList() {
        return recommendList;
    }
    public String getSize() {
        return size;
    }

    public String getSmsSupport() {
        return smsSupport;
    }

    public List<String> getSnapList() {
        return snapList;
    }
    /**
     * Returns null unless setTabPageList has been called.
     */
    public List<String> getTabPageList() {
        return mTabPageList;
    }

    public String getTarget() {
        return target;
    }

    public String getVcNum() {
        return vcNum;
    }
    public String getVersion() {
        return version;
    }
    public String getVersioncode() {
        return versioncode;
    }
    public List<String> getfSnapList() {
        return fSnapList;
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
    public String getlStateText() {
        return lStateText;
    }
    public String getoState() {
        return oState;
    }
    public String getvState() {
        return vState;
    }
    public void setAppGrade(AppGrade5 appGrade) {
        this.appGrade = appGrade;
    }
    public void setAuthorProNum(String authorProNum) {
        this.authorProNum = authorProNum;
    }
    public void setAverageStar(String averageStar) {
        this.averageStar = averageStar;
    }

    public void setBoonUrl(String boonUrl) {
        this.boonUrl = boonUrl;
    }

    public void setCanBeSubscribe(int canBeSubscribe) {
        this.canBeSubscribe = canBeSubscribe;
    }

    /**
     * Stores the reference as given; passing null makes getCommentsList return null.
     */
    public void setCommentsList(List<AppComment5> commentsList) {
        this.commentsList = commentsList;
    }
    public void setCommentsNum(String commentsNum) {
        this.commentsNum = commentsNum;
    }
    public void setCompatible(String compatible) {
        this.compatible = compatible;
    }

    public void setCompatibleDesc(String compatibleDesc) {
        this.compatibleDesc = compatibleDesc;
    }
    public void setDefaultTargetPage(String targetPage) {
        mDefaultTargetPage = targetPage;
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
    public void setHasAd(int hasAd) {
        this.hasAd = hasAd;
    }
    public void setHasAdDesc(String hasAdDesc) {
        this.hasAdDesc = hasAdDesc;
    }
    public void setHasInnerPay(int hasInnerPay) {
        this.hasInnerPay = hasInnerPay;
    }
    public void setHasInnerPayDesc(String hasInnerPayDesc) {
        this.hasInnerPayDesc = hasInnerPayDesc;
    }
    public void setIconAddr(String iconAddr) {
        this.iconAddr = iconAddr;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }
    public void setLocalState(int localState) {
        this.localState = localState;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setOverflowPrice(String overflowPrice) {
        this.overflowPrice = overflowPrice;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setPrice(String price) {
        this.price = price;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }
    public void setRecommendList(List<Application> recommendList) {
        this.recommendList = recommendList;
    }

    public void setSize(String size) {
        this.size = size;
    }
    public void setSmsSupport(String smsSupport) {
        this.smsSupport = smsSupport;
    }

    public void setSnapList(List<String> snapList) {
        this.snapList = snapList;
    }

    public void setTabPageList(List<String> mTabPageList) {
        this.mTabPageList = mTabPageList;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setVcNum(String vcNum) {
        this.vcNum = vcNum;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public void setfSnapList(List<String> fSnapList) {
        this.fSnapList = fSnapList;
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
    public void setlStateText(String text) {
        this.lStateText = text;
    }
    public void setoState(String oState) {
        this.oState = oState;
    }
    public void setvState(String vState) {
        this.vState = vState;
    }


    /**
     * 根据应用基本信息更新应用详情
     * @param data:应用基本信息
     */
    public void updateData(Application data) {
        // Copies eleven fields from data. Description, screenshots, comments, flags and the rest
        // keep their current values. A null value in data replaces the "" default with null, and a
        // null data throws at this first call.
        this.setPackageName(data.getPackageName());
        this.setVersion(data.getVersion());
        this.setName(data.getName());
        this.setAverageStar(data.getAverageStar());
        this.setDeveloperName(data.getDeveloperName());
        this.setIconAddr(data.getIconAddr());
        this.setVersioncode(data.getVersioncode());
        this.setPrice(data.getPrice());
        this.setSize(data.getSize());
        this.setPublishDate(data.getPublishDate());
        this.setlState(data.getlState());
    }

    /**
     * Defaults to "", so the getter returns non-null until null is set.
     */
    public String getChinesize() {
        return chinesize;
    }

    public void setChinesize(String chinesize) {
        this.chinesize = chinesize;
    }

    public int getCrack() {
        return crack;
    }

    public void setCrack(int crack) {
        this.crack = crack;
    }

    public int getHighQualityTag() {
        return highQualityTag;
    }

    public void setHighQualityTag(int highQualityTag) {
        this.highQualityTag = highQualityTag;
    }

    public String getNetworkIdentity() {
        return networkIdentity;
    }

    public void setNetworkIdentity(String networkIdentity) {
        this.networkIdentity = networkIdentity;
    }
}
