/*
 * Holds the top level of one ad config document: identifying strings, the config version, and the
 * tag and zone lists. Gson fills it from JSON, and callers read it back through plain getters and
 * setters. Keys absent from the JSON leave their field null. Nothing is validated, copied or
 * derived here, so every check on the values falls to the code that reads them.
 */
package gson.config.bean.local;

import java.util.List;

/**
 * Root of the ad config JSON (bundled AdzConfig_*.json assets, files/AdzConfig.json and the server reply).
 * Gson fills the fields by name, so each field is named after its getter.
 */
public class AdzConfig {
    private String appId;
    private String adsUpMoreDtl;
    private String cfgVer;
    private String storeUrl;
    private String category;
    private String code;
    private String country;
    /**
     * Both lists are stored and returned as the same objects, so edits through getAdzTag or
     * getAdzs change this config in place, and either list is null when its key is absent.
     */
    private List<AdzTag> adzTag;
    private List<Adzs> adzs;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAdsUpMoreDtl() {
        return adsUpMoreDtl;
    }

    public void setAdsUpMoreDtl(String adsUpMoreDtl) {
        this.adsUpMoreDtl = adsUpMoreDtl;
    }

    public String getCfgVer() {
        return cfgVer;
    }

    public void setCfgVer(String cfgVer) {
        this.cfgVer = cfgVer;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public List<AdzTag> getAdzTag() {
        return adzTag;
    }

    public void setAdzTag(List<AdzTag> adzTag) {
        this.adzTag = adzTag;
    }

    public List<Adzs> getAdzs() {
        return adzs;
    }

    public void setAdzs(List<Adzs> adzs) {
        this.adzs = adzs;
    }
}
