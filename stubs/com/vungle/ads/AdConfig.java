/* Stand-in for Vungle's per-ad options (none are set by this app). */
package com.vungle.ads;

public class AdConfig {
}
