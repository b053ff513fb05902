/*
 * Plain data holder for one placement entry; each field has a getter and setter that pass values
 * through unchanged, and unset fields read as 0, or null for virId.
 */
package gson.config.bean.local;

/**
 * A child (virtual) placement of a slot or platform: its unit id, platform and bidding flag.
 */
public class VirIds {
    private String virId;
    private int platformId;
    private int adzPlat;
    /**
     * Held as an int rather than a boolean; nothing here limits which values it may take.
     */
    private int bidding;
    private int showTimeOut;

    public String getVirId() {
        return virId;
    }

    public void setVirId(String virId) {
        this.virId = virId;
    }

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

    public int getBidding() {
        return bidding;
    }

    public void setBidding(int bidding) {
        this.bidding = bidding;
    }

    public int getShowTimeOut() {
        return showTimeOut;
    }

    public void setShowTimeOut(int showTimeOut) {
        this.showTimeOut = showTimeOut;
    }
}
