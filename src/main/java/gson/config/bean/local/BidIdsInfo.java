/*
 * Holds one bidding entry of a zone as Gson reads it: platform ids and integer settings, a request
 * interval, string ids, rate, floor price and limit, and its own virtual id list. Values are
 * stored as given and read back through the getters without any check or conversion.
 */
package gson.config.bean.local;

import java.util.List;

/**
 * One bidding platform of a zone.
 */
public class BidIdsInfo {
    private int platformId;
    private int adzPlat;
    private int showTimeOut;
    private int openRtb;
    private int materialType;
    private int platType;
    /**
     * sharePercent is an int, so 12 or 12.0 is accepted, but a fractional value such as 12.5 makes
     * the parse fail.
     */
    private int sharePercent;
    private double reqInter;
    private String idVals;
    /**
     * rate and floorPrice are strings here, unlike the double rate in IdsInfo. A numeric JSON
     * value such as 1.25 is still accepted and kept as the text "1.25", so any arithmetic on it
     * needs a parse first.
     */
    private String rate;
    private String floorPrice;
    private String timesLimit;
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

    public int getShowTimeOut() {
        return showTimeOut;
    }

    public void setShowTimeOut(int showTimeOut) {
        this.showTimeOut = showTimeOut;
    }

    public int getOpenRtb() {
        return openRtb;
    }

    public void setOpenRtb(int openRtb) {
        this.openRtb = openRtb;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public int getPlatType() {
        return platType;
    }

    public void setPlatType(int platType) {
        this.platType = platType;
    }

    public int getSharePercent() {
        return sharePercent;
    }

    public void setSharePercent(int sharePercent) {
        this.sharePercent = sharePercent;
    }

    public double getReqInter() {
        return reqInter;
    }

    public void setReqInter(double reqInter) {
        this.reqInter = reqInter;
    }

    public String getIdVals() {
        return idVals;
    }

    public void setIdVals(String idVals) {
        this.idVals = idVals;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getFloorPrice() {
        return floorPrice;
    }

    public void setFloorPrice(String floorPrice) {
        this.floorPrice = floorPrice;
    }

    public String getTimesLimit() {
        return timesLimit;
    }

    public void setTimesLimit(String timesLimit) {
        this.timesLimit = timesLimit;
    }

    public List<VirIds> getVirIds() {
        return virIds;
    }

    public void setVirIds(List<VirIds> virIds) {
        this.virIds = virIds;
    }
}
