/*
 * Native slot config that adds no fields; the two-argument constructor presets adzType and
 * adzCode.
 */
package ads.config.model;

/**
 * 原生广告广告位配置。
 */
public class NativeAdzConfig extends AdzConfig2 {
    public NativeAdzConfig(int adzType, String adzCode) {
        this.adzType = adzType;
        this.adzCode = adzCode;
    }
    public NativeAdzConfig() {
    }
}
