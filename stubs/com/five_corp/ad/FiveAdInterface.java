// Stand-in for the FIVE (LINE Ads) SDK: what every FIVE ad has.
package com.five_corp.ad;

public interface FiveAdInterface {
    String getSlotId();
}
