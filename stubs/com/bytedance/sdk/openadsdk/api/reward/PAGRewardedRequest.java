// Stand-in for the Pangle (PAG) ads SDK: a request for a rewarded video.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardedRequest {
}
