/* Stand-in for ironSource Ad Quality's log levels. */
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityLogLevel {NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE}
