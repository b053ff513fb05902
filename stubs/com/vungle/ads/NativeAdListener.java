/* Stand-in for Vungle's native ad callbacks. */
package com.vungle.ads;

public interface NativeAdListener extends BaseAdListener {
}
