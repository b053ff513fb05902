// Stand-in for the Fyber Marketplace (Inneractive) SDK: the mediation that asks for the ad.
package com.fyber.inneractive.sdk.external;

public enum InneractiveMediationName {
    ADMOB, MAX, OTHER
}
