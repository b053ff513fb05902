/*
 * Public mutable fields, each with a default, describing one platform's slot inside an ad type;
 * toString formats a short summary for logs.
 */
package ads.config.model;

import gson.config.bean.local.VirIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单个平台在广告类型中的配置。
 */
public class AdPlatformConfig {
    public int platformId = 0;
    public int adzType = 0;
    public String adIdVals = "";
    public int adzUnionType = -1;
    public boolean enabled = false;
    public String percent = "7.15";
    public String priceFloor = "0";
    public int priority = 2;
    /**
     * Synchronized wrapper: single calls lock the list, but iterating it needs a synchronized
     * block on the list.
     */
    public List<VirIds> virIds = Collections.synchronizedList(new ArrayList<VirIds>());
    public String spaceTime = "0,0,0,0";
    public int timesLimit;
    public int fillRate;
    public int dailyLimit;
    public int startTime;
    public double weight = 0;

    @Override
    public String toString() {
        return String.format("platformId=%s, adIdVals=%s, adzType=%s, timesLimit=%s",
                this.platformId, this.adIdVals, this.adzUnionType, this.spaceTime);
    }
}
