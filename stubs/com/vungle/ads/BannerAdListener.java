/* Stand-in for Vungle's banner ad callbacks. */
package com.vungle.ads;

public interface BannerAdListener extends BaseAdListener {
}
