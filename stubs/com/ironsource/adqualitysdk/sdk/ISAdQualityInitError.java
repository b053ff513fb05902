/* Stand-in for ironSource Ad Quality's init errors. */
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityInitError {AD_QUALITY_ALREADY_INITIALIZED, ILLEGAL_USER_ID, ILLEGAL_APP_KEY, EXCEPTION_ON_INIT}
