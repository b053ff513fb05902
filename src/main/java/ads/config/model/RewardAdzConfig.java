/*
 * Rewarded-video slot config adding reward amount, refresh and retry interval, plus its own
 * timeout, floor, retry count, cache time and ecpm fields beside the inherited ones.
 */
package ads.config.model;

/**
 * 激励视频广告位配置。
 */
public class RewardAdzConfig extends AdzConfig2 {
    public double rewardAmount = 30;
    public int showCount = 0;
    public double refreshSeconds = 60;
    public double retryInterval = 3;
    public double timeout2 = 30;
    public double bidFloor2 = 0;//底价
    public int retryCount2 = 0;//重试次数
    public double cacheSeconds2 = 10;//缓存时间
    public double ecpm2 = 0;//ecpm

    public RewardAdzConfig(int adzType, String adzCode) {
        this.adzType = adzType;
        this.adzCode = adzCode;
    }
    public RewardAdzConfig() {
    }
}
