/* Stand-in for the Yandex SDK's banner class com.monetization.ads.banner.e (obfuscated name): only named, as the banner BannerContainerRef holds. */
package com.monetization.ads.banner;

public class e {
}
