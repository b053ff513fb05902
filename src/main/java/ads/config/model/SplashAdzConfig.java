/*
 * Splash slot config adding sortIndex, ratio3, refreshSeconds (default 5) and timeout3 (default
 * 10) beside the inherited timeout of 60.
 */
package ads.config.model;

/**
 * 开屏广告广告位配置。
 */
public class SplashAdzConfig extends AdzConfig2 {
    public int sortIndex = 0;
    public double ratio3 = 5;
    public double refreshSeconds = 5;
    public double timeout3 = 10; // 请求超时时间
    public SplashAdzConfig(int adzType, String adzCode) {
        this.adzType = adzType;
        this.adzCode = adzCode;
    }

    public SplashAdzConfig() {
    }
}
