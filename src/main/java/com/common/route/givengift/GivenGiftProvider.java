package com.common.route.givengift;

import com.common.route.givengift.callback.GetGivenGiftCallback;

/**
 * Gift orders granted to the player on the pay server.
 */
public interface GivenGiftProvider {

    /** Queries the pending gift orders; the callback always gets a list, empty on failure. */
    void getQryGivenGift(GetGivenGiftCallback callback);

    /** Tells the server the given order numbers (comma separated) were delivered. */
    void upSendGivenGiftResult(String orderNo);
}
