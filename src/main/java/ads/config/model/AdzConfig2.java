/*
 * Mutable base record for one ad slot, extended by the banner, interstitial, native, reward and
 * splash configs, which add their own fields and constructors. Its lists of ad ids, platform
 * weights, virIds and per-platform configs are each wrapped with Collections.synchronizedList.
 * Single calls on such a list lock it, while iterating one still needs a synchronized block on the
 * list. toString formats a short summary and includes platformConfigs through each
 * PlatformWeight's own toString.
 */
package ads.config.model;

import gson.config.bean.local.VirIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 广告类型对应的配置。
 */
public class AdzConfig2 {
    public String adzId = "";
    public String adzCode = "";
    public String adzName = "";
    public int adzType = -1;//广告位类型
    public int adzUnionType = 0;
    public int adzIndex,maxCount;
    public double ratio;
    public String spaceTime = "";
    public int platformId = 0;
    public int priority = 0;//广告优先级
    public int pPlatId = 0;//平台id

    public double fillRate = 2;
    public double cacheSeconds = 8; //缓存时间
    public double ecpm = 0;
    public double floorPrice = 0;
    public double bidFloor = 0;
    public int retryCount = -1;//重试次数

    /**
     * Only timeout gets 60; delaySeconds has no initializer and starts at 0.
     */
    public double delaySeconds,timeout = 60;
    public String spaceTimeRange = "0,0,0,0";
    public int version = 0;
    public int status = 0;
    public int enabled = 0;
    public String revenue = "";
    public String exchangeRate = "";
    public String currency = "";
    public String virId = "";
    /**
     * sign and adzGroup are the only String fields without a default, so they stay null until set.
     */
    public String sign;
    /**
     * Ad kind name the controller writes when it takes the config ("inters", "video", "icon", "HotSplash").
     */
    public String adType = "";
    public int sampleCount=0;
    public List<String> adIds = Collections.synchronizedList(new ArrayList<String>());
    public List<PlatformWeight> platformConfigs = Collections.synchronizedList(new ArrayList<PlatformWeight>());
    public List<PlatformWeight> platformWeights = Collections.synchronizedList(new ArrayList<PlatformWeight>());
    public List<VirIds> virIds = Collections.synchronizedList(new ArrayList<VirIds>());
    public double maxRevenue = 10;
    public List<AdPlatformConfig> adPlatConfigs = Collections.synchronizedList(new ArrayList<AdPlatformConfig>());
    public int unionType = 2;
    public String adzGroup;

    @Override
    public String toString() {
        return String.format("adzCode=%s, adzId=%s, adzType=%s, adzUnionType=%s,spaceTime=%s,adPlatDistribConfigs=%s",
                this.adzCode, this.adzName, this.adzType, this.adzUnionType, this.ecpm, this.platformConfigs.toString());
    }
}
