/*
 * Contract for objects reporting a platform message and version, extending base.LogUtil.
 */
package com.ads.utils;

public interface PlatformInfo extends base.LogUtil{
	public String getPlatformMessage();
	
	public String getPlatformVersion();
}
