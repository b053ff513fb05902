/*
 * Interstitial slot config adding sortIndex (default 1), maxShows and ratio2.
 */
package ads.config.model;

/**
 * 插屏广告广告位配置。
 */
public class InterstitialAdzConfig extends AdzConfig2 {
    public int sortIndex = 1;
    public int maxShows = 0;
    public double ratio2 = 5;
    public InterstitialAdzConfig(int adzType, String adzCode, int maxShows) {
        this.adzType = adzType;
        this.adzCode = adzCode;
        this.maxShows = maxShows;
    }
    public InterstitialAdzConfig() {
        this.maxShows = 0;
        // Only this constructor lowers the inherited cacheSeconds from 8 to 3; the three-argument
        // one keeps 8.
        this.cacheSeconds = 3;
    }
}
