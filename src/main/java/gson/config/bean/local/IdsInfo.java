/*
 * Holds one platform entry of a zone's id list as Gson reads it: integer ids, flags and a
 * position, string id values, limits, close-button size and currency, fractional timings, percent,
 * price and rate, and a nested virtual id list. The class only stores and returns these values.
 * Absent keys leave numbers at 0 and objects null.
 */
package gson.config.bean.local;

import java.util.List;

/**
 * One waterfall platform of a zone (ensure 0) or an out-plat backfill platform (ensure 1).
 */
public class IdsInfo {
    private int platformId;
    private int adzPlat;
    private int priority;
    private int groupId;
    private int clickAreaLegal;
    private int doublePop;
    private int clsBtnPosition;
    /**
     * A missing ensure key reads as 0, the same as an explicit 0, so an entry without the key
     * cannot be told apart from one that sets 0.
     */
    private int ensure;
    /**
     * rotaTimeout is an int here but a double in Adzs, so a value such as 2.5 parses in a zone but
     * makes the parse fail in this entry.
     */
    private int rotaTimeout;
    private int showTimeOut;
    private String idVals;
    private String timesLimit;
    private String clsBtnSize;
    /**
     * currency is free text next to the double price; nothing here ties the two together or checks
     * the code.
     */
    private String currency;
    private double percent;
    private double reqInter;
    private double banShowTime;
    private double vSplaShowTm;
    /**
     * maxReqFailTimes and retryTimes are doubles, so a 3 in the JSON reads back as 3.0, and a
     * fractional value is kept rather than rejected.
     */
    private double maxReqFailTimes;
    private double retryTimes;
    private double price;
    private double rate;
    private List<VirIds> virIds;

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getAdzPlat() {
        return adzPlat;
    }

    public void setAdzPlat(int adzPlat) {
        this.adzPlat = adzPlat;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getClickAreaLegal() {
        return clickAreaLegal;
    }

    public void setClickAreaLegal(int clickAreaLegal) {
        this.clickAreaLegal = clickAreaLegal;
    }

    public int getDoublePop() {
        return doublePop;
    }

    public void setDoublePop(int doublePop) {
        this.doublePop = doublePop;
    }

    public int getClsBtnPosition() {
        return clsBtnPosition;
    }

    public void setClsBtnPosition(int clsBtnPosition) {
        this.clsBtnPosition = clsBtnPosition;
    }

    public int getEnsure() {
        return ensure;
    }

    public void setEnsure(int ensure) {
        this.ensure = ensure;
    }

    public int getRotaTimeout() {
        return rotaTimeout;
    }

    public void setRotaTimeout(int rotaTimeout) {
        this.rotaTimeout = rotaTimeout;
    }

    public int getShowTimeOut() {
        return showTimeOut;
    }

    public void setShowTimeOut(int showTimeOut) {
        this.showTimeOut = showTimeOut;
    }

    public String getIdVals() {
        return idVals;
    }

    public void setIdVals(String idVals) {
        this.idVals = idVals;
    }

    public String getTimesLimit() {
        return timesLimit;
    }

    public void setTimesLimit(String timesLimit) {
        this.timesLimit = timesLimit;
    }

    public String getClsBtnSize() {
        return clsBtnSize;
    }

    public void setClsBtnSize(String clsBtnSize) {
        this.clsBtnSize = clsBtnSize;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getReqInter() {
        return reqInter;
    }

    public void setReqInter(double reqInter) {
        this.reqInter = reqInter;
    }

    public double getBanShowTime() {
        return banShowTime;
    }

    public void setBanShowTime(double banShowTime) {
        this.banShowTime = banShowTime;
    }

    /**
     * Gson reads and writes the vSplaShowTm field directly, so the JSON key must match the field
     * name; the getter and setter names play no part in parsing.
     */
    public double getvSplaShowTm() {
        return vSplaShowTm;
    }

    public void setVSplaShowTm(double vSplaShowTm) {
        this.vSplaShowTm = vSplaShowTm;
    }

    public double getMaxReqFailTimes() {
        return maxReqFailTimes;
    }

    public void setMaxReqFailTimes(double maxReqFailTimes) {
        this.maxReqFailTimes = maxReqFailTimes;
    }

    public double getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(double retryTimes) {
        this.retryTimes = retryTimes;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * Returns the stored list itself, not a copy. Null means the JSON had no virIds key for this
     * entry.
     */
    public List<VirIds> getVirIds() {
        return virIds;
    }

    public void setVirIds(List<VirIds> virIds) {
        this.virIds = virIds;
    }
}
