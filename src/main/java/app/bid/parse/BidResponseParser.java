/*
 * Reads one bid from a JSON response into its own fields and then serves them through getters.
 * parseSdkBid handles an SDK-rendered bid and parseSeatBid handles a seat-bid list. Both return
 * this, so a call can lead straight into a getter. Errors are logged and swallowed: fields read
 * before a failure keep their new values, and the rest keep their defaults or earlier values. Seat
 * bids also read extra fields chosen by platform id, and one platform builds a BidMediaBean with
 * image or rich-media data and tracker lists.
 */
package app.bid.parse;

import android.text.TextUtils;

import com.common.common.utils.PriceFormatter;
import com.facebook.biddingkit.bidbean.BidMediaBean;
import com.ads.utils.AdsLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * bid response parser
 */
public class BidResponseParser {
    /**
     * The String fields start as empty strings, except adzTag and bidId, which stay null until a
     * parse sets them. The doubles start at 0.0.
     */
    private int platformId;
    private double price = 0.0;
    private double cpm = 0.0;
    private String payload = "";
    private String currency = "";
    private String lossUrl = "";
    private String billingUrl = "";
    private String adzTag;
    private String notifyUrl = "";
    private String markup = "";
    private String bidId;
    private BidMediaBean mediaBean;

    // media type 1: rich media, 2: image
    private void parseMedia(JSONObject jsonObject2) {
        // Rich media is checked first, so an object holding both keys is read as rich media. An
        // object with neither key leaves mediaBean untouched.
        if (jsonObject2 == null) return;
        try {
            if (jsonObject2.has("richmedia")) {
                // mediaBean is assigned before its required fields are read, so a missing key
                // leaves a partly filled bean in place after the catch.
                mediaBean = new BidMediaBean();
                mediaBean.setMediaType(1);

                JSONObject imgObj = jsonObject2.getJSONObject("richmedia");
                JSONObject mediadataObj = imgObj.getJSONObject("mediadata");
                mediaBean.setMediaContent(mediadataObj.getString("content"));
                mediaBean.setW(mediadataObj.getInt("w"));
                mediaBean.setH(mediadataObj.getInt("h"));

                // Trackers are read from the same object as the media data, here the richmedia
                // object.
                parseImpressionTrackers(imgObj);
                parseClickTrackers(imgObj);
            } else if (jsonObject2.has("image")) {
                mediaBean = new BidMediaBean();
                mediaBean.setMediaType(2);

                JSONObject imgObj = jsonObject2.getJSONObject("image");
                JSONObject imgdataObj = imgObj.getJSONObject("img");
                mediaBean.setImgUrl(imgdataObj.getString("url"));
                mediaBean.setW(imgdataObj.getInt("w"));
                mediaBean.setH(imgdataObj.getInt("h"));
                mediaBean.setCtaUrl(imgdataObj.getString("ctaurl"));

                parseImpressionTrackers(imgObj);
                parseClickTrackers(imgObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseImpressionTrackers(JSONObject jsonObj) {
        try {
            JSONArray impressiontrackers = jsonObj.getJSONArray("impressiontrackers");
            // An empty array returns early and leaves the bean's impression trackers unset rather
            // than set to an empty list. A missing key throws and is caught below, with the same
            // effect.
            if (impressiontrackers.length() == 0) return;

            List<String> trackerss = new ArrayList<>();
            for (int i = 0; i < impressiontrackers.length(); i++) {
                // Empty strings are skipped. A non-string entry throws ClassCastException, which
                // the JSONException catches here and in parseMedia do not take, so it reaches
                // parseSeatBid's general catch.
                String tracker = (String) impressiontrackers.get(i);
                if (!TextUtils.isEmpty(tracker)) {
                    trackerss.add(tracker);
                }

            }
            mediaBean.setImpressiontrackers(trackerss);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseClickTrackers(JSONObject jsonObj) {
        try {
            JSONArray clicktrackers = jsonObj.getJSONArray("clicktrackers");
            // Follows the same rules as the impression trackers: an empty array returns early and
            // empty entries are dropped.
            if (clicktrackers.length() == 0) return;
            List<String> trackerss = new ArrayList<>();
            for (int i = 0; i < clicktrackers.length(); i++) {
                String tracker = (String) clicktrackers.get(i);
                if (!TextUtils.isEmpty(tracker)) {
                    trackerss.add(tracker);
                }
            }
            mediaBean.setClicktrackers(trackerss);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BidResponseParser parseSdkBid(JSONObject jsonObject) {
        try {
            // The platform id is parsed from the adzTag string, with 0 passed as the fallback.
            this.platformId = PriceFormatter.parseInt(jsonObject.optString("adzTag"), 0);

            this.price = jsonObject.optDouble("price", 0.0);
            // Price is divided by 1000 to get cpm, so a price of 2.5 gives 0.0025. parseSeatBid
            // derives cpm the same way.
            this.cpm = price / 1000.0d;

            this.currency = jsonObject.optString("cur");
            this.adzTag = jsonObject.optString("adzTag");
            // getJSONObject throws when sdk_rendering_data is missing, so payload keeps its prior
            // value while the fields above are already set.
            this.payload = jsonObject.getJSONObject("sdk_rendering_data").optString("bid_payload");

        } catch (Exception e) {
            logDebug(" parse exc:" + e);
        }
        return this;
    }

    /**
     * parse seat bid response
     */
    public BidResponseParser parseSeatBid(JSONObject jsonObject) {
        try {
            //通用信息
            this.platformId = jsonObject.getInt("platId");
            // Only the first seat and its first bid are read. An empty array throws and is caught
            // below.
            JSONObject bidObj = jsonObject.getJSONArray("seatBid").getJSONObject(0)
                    .getJSONArray("bid").getJSONObject(0);
            this.adzTag = bidObj.getString("adzTag");
            this.price = bidObj.optDouble("price", 0.0);
            this.cpm = price / 1000f;

            // The has checks keep the empty-string defaults when a key is absent.
            if (bidObj.has("adm")) {
                markup = bidObj.optString("adm");
            }

            if (bidObj.has("nurl")) {
                notifyUrl = bidObj.optString("nurl");
            }

            if (bidObj.has("lurl")) {
                lossUrl = bidObj.optString("lurl");
            }
            if (bidObj.has("burl")) {
                billingUrl = bidObj.optString("burl");
            }


            // platform specific fields
            if (platformId == 7) {
                // For platform 7 the payload is the markup itself. getString throws here if adm is
                // absent, even though the markup read above tolerated its absence.
                payload = bidObj.getString("adm");
            } else if (platformId == 31) {
                // Platform 31 passes the first seat entry, not the bid object, to parseMedia, so
                // the media keys are read at seat level.
                JSONObject jsonObject2 = jsonObject.getJSONArray("seatBid").getJSONObject(0);
                parseMedia(jsonObject2);
            } else if (platformId == 15) {
                // Platform 15 takes its payload from bidId at the top level of the response, not
                // from the bid.
                payload = jsonObject.getString("bidId");
            } else if (platformId == 163) {
                // Platform 163 keeps the bid's id in bidId, which becomes an empty string if the
                // id is absent. Other platforms leave bidId null.
                this.bidId = bidObj.optString("id");
            }

        } catch (Exception e) {
            logDebug(" parse exception:" + e);
        }
        return this;
    }

    private static void logDebug(String msg) {
        AdsLog.LogDByBiddingDebug("ResultBidder-" + msg);
    }

    public String getMarkup() {
        return markup;
    }


    public String getNotifyUrl() {
        return notifyUrl;
    }

    public BidMediaBean getMediaBean() {
        return mediaBean;
    }

    public double getCpm() {
        return cpm;
    }

    public String getLossUrl() {
        return lossUrl;
    }

    public String getAdzTag() {
        return adzTag;
    }


    public String getPayload() {
        return payload;
    }

    public String getBidId() {
        return this.bidId;
    }

    public String getBillingUrl() {
        return billingUrl;
    }
}
