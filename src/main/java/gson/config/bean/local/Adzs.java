/*
 * Carries one zone's settings as read from the config JSON: integer flags and ids, string keys and
 * limits, fractional timings, nested lists for the waterfall, bidding and virtual ids, and a user
 * value group. The class only stores values, which Gson fills and other code reads through the
 * getters. A primitive field that is left out of the JSON, or given as null, stays at 0 or 0.0,
 * and an object field stays null, so a reader cannot tell an absent value from a real zero.
 */
package gson.config.bean.local;

import java.util.List;

/**
 * One ad zone (slot) of the config: its key, type, timings and platform lists.
 */
public class Adzs {
    /**
     * Gson reads these int fields with its integer adapter, so a JSON value of 2.0 is accepted as
     * 2, but 1.5 fails the whole parse instead of being rounded.
     */
    private int zoneType;
    private int zoneSize;
    private int acceptType;
    private int jhType;
    private int adzVer;
    private int priority;
    private int setId;
    private int flowGroupId;
    /**
     * rotaId is kept as a plain int; this class does not look up a tag with the same id or check
     * that one exists.
     */
    private int rotaId;
    private int customReqTiming;
    private int admobMediationAutoInit;
    private int showOutTime;
    /**
     * closeBtn, splaClickSkip and the other flags are ints, not booleans, so a JSON true or false
     * makes the parse fail; the config must give numbers.
     */
    private int closeBtn;
    private int splaClickSkip;
    /**
     * Gson's string adapter also accepts a bare JSON number or boolean in these fields and stores
     * its text, so zkey given as 30 arrives as "30".
     */
    private String zkey;
    private String adzId;
    private String jhId;
    /**
     * timesLimit is kept as unparsed text; this class applies no format to it, and anything that
     * needs its parts must split or convert it itself.
     */
    private String timesLimit;
    private String adzReserved;
    private String setReserved;
    private String flowGroupReserved;
    private String rotaReserved;
    /**
     * The timing fields are doubles, so they take both integer and fractional JSON numbers, for
     * example 2 becomes 2.0 and 2.5 stays 2.5. No unit is applied or converted here.
     */
    private double rotaTimeout;
    private double reqTimeout;
    private double spaceTime;
    private double delayTime;
    private double dayDelayTime;
    /**
     * Gson matches this field by its exact name, so the JSON key must be spelled bidTime0ut or the
     * value stays 0.0.
     */
    private double bidTime0ut;
    private double interOtherItst;
    private double banShowInterTime;
    private double banRefreshTime;
    private double banCloseTime;
    private double bidAdvanceTime;
    private double countDown;
    private double reqInterTime;
    private double splaMaxShowTm;
    /**
     * Gson builds these lists and userValueGroup with their own classes. Each list is null when
     * its key is absent and empty when the JSON gives [].
     */
    private List<VirIds> virIds;
    private List<IdsInfo> idsInfo;
    private List<BidIdsInfo> bidIdsInfos;
    private UserValueGroup userValueGroup;

    public int getZoneType() {
        return zoneType;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    public int getZoneSize() {
        return zoneSize;
    }

    public void setZoneSize(int zoneSize) {
        this.zoneSize = zoneSize;
    }

    public int getAcceptType() {
        return acceptType;
    }

    public void setAcceptType(int acceptType) {
        this.acceptType = acceptType;
    }

    public int getJhType() {
        return jhType;
    }

    public void setJhType(int jhType) {
        this.jhType = jhType;
    }

    public int getAdzVer() {
        return adzVer;
    }

    public void setAdzVer(int adzVer) {
        this.adzVer = adzVer;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSetId() {
        return setId;
    }

    public void setSetId(int setId) {
        this.setId = setId;
    }

    public int getFlowGroupId() {
        return flowGroupId;
    }

    public void setFlowGroupId(int flowGroupId) {
        this.flowGroupId = flowGroupId;
    }

    public int getRotaId() {
        return rotaId;
    }

    public void setRotaId(int rotaId) {
        this.rotaId = rotaId;
    }

    public int getCustomReqTiming() {
        return customReqTiming;
    }

    public void setCustomReqTiming(int customReqTiming) {
        this.customReqTiming = customReqTiming;
    }

    public int getAdmobMediationAutoInit() {
        return admobMediationAutoInit;
    }

    public void setAdmobMediationAutoInit(int admobMediationAutoInit) {
        this.admobMediationAutoInit = admobMediationAutoInit;
    }

    public int getShowOutTime() {
        return showOutTime;
    }

    public void setShowOutTime(int showOutTime) {
        this.showOutTime = showOutTime;
    }

    public int getCloseBtn() {
        return closeBtn;
    }

    public void setCloseBtn(int closeBtn) {
        this.closeBtn = closeBtn;
    }

    public int getSplaClickSkip() {
        return splaClickSkip;
    }

    public void setSplaClickSkip(int splaClickSkip) {
        this.splaClickSkip = splaClickSkip;
    }

    public String getZkey() {
        return zkey;
    }

    public void setZkey(String zkey) {
        this.zkey = zkey;
    }

    public String getAdzId() {
        return adzId;
    }

    public void setAdzId(String adzId) {
        this.adzId = adzId;
    }

    public String getJhId() {
        return jhId;
    }

    public void setJhId(String jhId) {
        this.jhId = jhId;
    }

    public String getTimesLimit() {
        return timesLimit;
    }

    public void setTimesLimit(String timesLimit) {
        this.timesLimit = timesLimit;
    }

    public String getAdzReserved() {
        return adzReserved;
    }

    public void setAdzReserved(String adzReserved) {
        this.adzReserved = adzReserved;
    }

    public String getSetReserved() {
        return setReserved;
    }

    public void setSetReserved(String setReserved) {
        this.setReserved = setReserved;
    }

    public String getFlowGroupReserved() {
        return flowGroupReserved;
    }

    public void setFlowGroupReserved(String flowGroupReserved) {
        this.flowGroupReserved = flowGroupReserved;
    }

    public String getRotaReserved() {
        return rotaReserved;
    }

    public void setRotaReserved(String rotaReserved) {
        this.rotaReserved = rotaReserved;
    }

    public double getRotaTimeout() {
        return rotaTimeout;
    }

    public void setRotaTimeout(double rotaTimeout) {
        this.rotaTimeout = rotaTimeout;
    }

    public double getReqTimeout() {
        return reqTimeout;
    }

    public void setReqTimeout(double reqTimeout) {
        this.reqTimeout = reqTimeout;
    }

    public double getSpaceTime() {
        return spaceTime;
    }

    public void setSpaceTime(double spaceTime) {
        this.spaceTime = spaceTime;
    }

    public double getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(double delayTime) {
        this.delayTime = delayTime;
    }

    public double getDayDelayTime() {
        return dayDelayTime;
    }

    public void setDayDelayTime(double dayDelayTime) {
        this.dayDelayTime = dayDelayTime;
    }

    public double getBidTime0ut() {
        return bidTime0ut;
    }

    public void setBidTime0ut(double bidTime0ut) {
        this.bidTime0ut = bidTime0ut;
    }

    public double getInterOtherItst() {
        return interOtherItst;
    }

    public void setInterOtherItst(double interOtherItst) {
        this.interOtherItst = interOtherItst;
    }

    public double getBanShowInterTime() {
        return banShowInterTime;
    }

    public void setBanShowInterTime(double banShowInterTime) {
        this.banShowInterTime = banShowInterTime;
    }

    public double getBanRefreshTime() {
        return banRefreshTime;
    }

    public void setBanRefreshTime(double banRefreshTime) {
        this.banRefreshTime = banRefreshTime;
    }

    public double getBanCloseTime() {
        return banCloseTime;
    }

    public void setBanCloseTime(double banCloseTime) {
        this.banCloseTime = banCloseTime;
    }

    public double getBidAdvanceTime() {
        return bidAdvanceTime;
    }

    public void setBidAdvanceTime(double bidAdvanceTime) {
        this.bidAdvanceTime = bidAdvanceTime;
    }

    public double getCountDown() {
        return countDown;
    }

    public void setCountDown(double countDown) {
        this.countDown = countDown;
    }

    public double getReqInterTime() {
        return reqInterTime;
    }

    public void setReqInterTime(double reqInterTime) {
        this.reqInterTime = reqInterTime;
    }

    public double getSplaMaxShowTm() {
        return splaMaxShowTm;
    }

    public void setSplaMaxShowTm(double splaMaxShowTm) {
        this.splaMaxShowTm = splaMaxShowTm;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it alters
     * this zone.
     */
    public List<VirIds> getVirIds() {
        return virIds;
    }

    public void setVirIds(List<VirIds> virIds) {
        this.virIds = virIds;
    }

    public List<IdsInfo> getIdsInfo() {
        return idsInfo;
    }

    public void setIdsInfo(List<IdsInfo> idsInfo) {
        this.idsInfo = idsInfo;
    }

    public List<BidIdsInfo> getBidIdsInfos() {
        return bidIdsInfos;
    }

    public void setBidIdsInfos(List<BidIdsInfo> bidIdsInfos) {
        this.bidIdsInfos = bidIdsInfos;
    }

    /**
     * Null when the JSON has no userValueGroup object, so callers must check for null before
     * reading its members.
     */
    public UserValueGroup getUserValueGroup() {
        return userValueGroup;
    }

    public void setUserValueGroup(UserValueGroup userValueGroup) {
        this.userValueGroup = userValueGroup;
    }
}
