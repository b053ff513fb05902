// Stand-in for the Pangle (PAG) ads SDK: a request for an interstitial.
package com.bytedance.sdk.openadsdk.api.interstitial;

public class PAGInterstitialRequest {
}
