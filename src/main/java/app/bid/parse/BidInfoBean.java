/*
 * Holds one bid's fields in a mutable record. Each setter returns the same instance, so a bid can
 * be filled in one chained expression such as new BidInfoBean().setRank(1).setTtl(60). Getters
 * return the stored values as they are, and no setter checks or converts its input.
 */
package app.bid.parse;

/**
 * <p/>
 * A Bid information bean
 */
public class BidInfoBean {

    /**
     * The fields are package-private, so classes in this package can read and write them directly
     * without the setters.
     */
    int status;

    int rank;

    String notifyUrl;
    String seatId;
    String placementId;
    String adType;
    String templateId;
    String bidPayload;
    String markup;
    String adzTag;
    String currency;
    String sdkVersion;

    /**
     * flags is set to 0 explicitly. status, rank, ttl and timestamp get the same 0 as Java's
     * default for int and long fields.
     */
    int flags = 0;
    int ttl;

    long timestamp;

    /**
     * Each setter overwrites its field, null included, and returns this.
     */
    public BidInfoBean setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public BidInfoBean setMarkup(String markup) {
        this.markup = markup;
        return this;
    }

    public BidInfoBean setAdzTag(String adzTag) {
        this.adzTag = adzTag;
        return this;
    }

    public BidInfoBean setStatus(int status) {
        this.status = status;
        return this;
    }

    public BidInfoBean setSeatId(String seat) {
        this.seatId = seat;
        return this;
    }

    public BidInfoBean setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public BidInfoBean setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public BidInfoBean setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public BidInfoBean setBidPayload(String payload) {
        this.bidPayload = payload;
        return this;
    }

    public BidInfoBean setRank(int rank) {
        this.rank = rank;
        return this;
    }

    public BidInfoBean setTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    public BidInfoBean setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public BidInfoBean setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public BidInfoBean setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public String getAdzTag() {
        return adzTag;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSeatId() {
        return seatId;
    }

    public String getBidPayload() {
        return bidPayload;
    }

    public String getMarkup() {
        return markup;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getStatus() {
        return status;
    }

    public String getAdType() {
        return adType;
    }

    public int getRank() {
        return rank;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * setTtl chains like the setters above even though it sits after the getters.
     */
    public BidInfoBean setTtl(int ttl) {
        this.ttl = ttl;
        return this;
    }

    public int getTtl() {
        return ttl;
    }
}
