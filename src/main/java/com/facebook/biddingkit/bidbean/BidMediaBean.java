/*
 * Holds one bid's creative with defaults that avoid null: empty strings, empty tracker lists and
 * zero for the type and size until a setter runs.
 */
package com.facebook.biddingkit.bidbean;

import java.util.ArrayList;
import java.util.List;

/**
 * The creative of a server bid as BidResponseParser reads it: type 1 HTML markup (mediaContent), type 2 an
 * image (imgUrl, ctaUrl), its size, and the impression and click trackers to call.
 */
public class BidMediaBean {
    /**
     * Stays 0 when never set, which is neither the markup type nor the image type.
     */
    private int mediaType;
    /**
     * Initialised to "" so readers get an empty string rather than null unless a setter passes
     * null.
     */
    private String mediaContent = "";
    private String imgUrl = "";
    private String ctaUrl = "";
    /**
     * Width and height are 0 until set.
     */
    private int w;
    private int h;
    /**
     * Starts as an empty list so callers can iterate without a null check.
     */
    private List<String> impressiontrackers = new ArrayList<>();
    private List<String> clicktrackers = new ArrayList<>();

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaContent() {
        return mediaContent;
    }

    public void setMediaContent(String mediaContent) {
        this.mediaContent = mediaContent;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public void setCtaUrl(String ctaUrl) {
        this.ctaUrl = ctaUrl;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public List<String> getImpressiontrackers() {
        return impressiontrackers;
    }

    /**
     * Stores the given list itself, so later changes to that list show here; the same holds for
     * setClicktrackers.
     */
    public void setImpressiontrackers(List<String> impressiontrackers) {
        this.impressiontrackers = impressiontrackers;
    }

    public List<String> getClicktrackers() {
        return clicktrackers;
    }

    public void setClicktrackers(List<String> clicktrackers) {
        this.clicktrackers = clicktrackers;
    }
}
