/*
 * Banner slot config adding sortIndex, showCount and refreshSeconds (default 10); one constructor
 * presets adzType and adzCode.
 */
package ads.config.model;

/**
 * 横幅广告广告位配置。
 */
public class BannerAdzConfig extends AdzConfig2 {
    public int sortIndex = 0;
    public int showCount = 0;
    public double refreshSeconds = 10;
    public BannerAdzConfig(int adzType, String adzCode) {
        this.adzType = adzType;
        this.adzCode = adzCode;
    }
    public BannerAdzConfig() {
    }
}
