package com.ixnovio.api.utils;

import java.util.List;
import java.util.Map;

/**
 * One in-house API ad as the config (AdsCfg.json) gives it; Gson fills the fields by name. locationId is the
 * placement it serves and positionType its kind ("ban", "icon", "video"). adType is how a banner shows: "img",
 * "img_txt", "txt", "gif" or "html". urlAction holds the click target under "atu"; actionType is its kind.
 * With dbtApiResponse the media are files shipped in the API directory (named after the URL's path), else they
 * are fetched from their URLs.
 */
public class VideoAdData {
    private String id;
    private String locationId;
    private String positionType;
    private String adType;
    private String title;
    private String subhead;
    private String text;
    private String icon;
    private String iconUrl;
    private String imgUrl;
    private String html;
    private Map<String, Object> urlAction;
    private String actionType;
    private String adDeepLink;
    private List<String> adDeepLinkList;
    private String downloadPackageName;
    private int clickPositionType;
    private boolean dbtApiResponse;
    private String videoVurl;
    private int videoVdura;
    private int videoKeep;
    private String videoPgty;
    private Map<String, Object> videoPgtd;
    private Map<String, Object> videoEvt;
    private Map<String, Object> tracking;
    private List<Map<String, Object>> videoCadType;

    public String getId() {
        return id;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getPositionType() {
        return positionType;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getHtml() {
        return html;
    }

    public Map<String, Object> getUrlAction() {
        return urlAction;
    }

    public String getActionType() {
        return actionType;
    }

    public String getAdDeepLink() {
        return adDeepLink;
    }

    public List<String> getAdDeepLinkList() {
        return adDeepLinkList;
    }

    public String getDownloadPackageName() {
        return downloadPackageName;
    }

    public int getClickPositionType() {
        return clickPositionType;
    }

    public boolean getDbtApiResponse() {
        return dbtApiResponse;
    }

    public String getVideoVurl() {
        return videoVurl;
    }

    public int getVideoVdura() {
        return videoVdura;
    }

    public int getVideoKeep() {
        return videoKeep;
    }

    public String getVideoPgty() {
        return videoPgty;
    }

    public Map<String, Object> getVideoPgtd() {
        return videoPgtd;
    }

    public Map<String, Object> getVideoEvt() {
        return videoEvt;
    }

    public Map<String, Object> getTracking() {
        return tracking;
    }

    public List<Map<String, Object>> getVideoCadType() {
        return videoCadType;
    }
}
