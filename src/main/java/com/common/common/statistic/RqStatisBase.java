/*
 * Holds every upload field as a string and the rows as a list of T. Subclasses fix the row type
 * and add their own fields; v1 adds proxy. Only setters are declared, and nothing here reads the
 * fields back.
 */
package com.common.common.statistic;

import java.util.List;

/**
 * Body of one event-statistics upload (v1 RqStatisBean, v2 RqStatisBean2): app and device fields,
 * the batch id (uuid = the rows' upid) and the rows of type T.
 */
public abstract class RqStatisBase<T> {
    /**
     * adId and fstTime are kept as text; their long setters convert on the way in.
     */
    private String adId;
    private String oriChnl;
    private String appId;
    private String pkg;
    private String chnl;
    private String devType;
    private String osVer;
    private String deviceId;
    private String adrid;
    private String imei;
    private String imsi;
    private String devsn;
    private String mac;
    private String oaid;
    private String afid;
    private String fstTime;
    private String installVer;
    private String uuid;
    private String appVer;
    private List<T> data;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * The long overload stores the decimal text, e.g. 12345 becomes "12345", so the field stays a
     * string whichever overload is used.
     */
    public void setAdId(long adId) {
        this.adId = String.valueOf(adId);
    }

    public void setOriChnl(String oriChnl) {
        this.oriChnl = oriChnl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setChnl(String chnl) {
        this.chnl = chnl;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAdrid(String adrid) {
        this.adrid = adrid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setDevsn(String devsn) {
        this.devsn = devsn;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setAfid(String afid) {
        this.afid = afid;
    }

    public void setFstTime(String fstTime) {
        this.fstTime = fstTime;
    }

    /**
     * Same conversion as the long setAdId: 42 is stored as "42".
     */
    public void setFstTime(long fstTime) {
        this.fstTime = String.valueOf(fstTime);
    }

    public void setInstallVer(String installVer) {
        this.installVer = installVer;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    /**
     * Stores the list reference as passed; a null or empty list is not checked here.
     */
    public void setData(List<T> data) {
        this.data = data;
    }
}
