package com.common.route.givengift.callback;

import java.util.List;
import java.util.Map;

public interface GetGivenGiftCallback {

    /** Each item has orderNo, prodId and quantity. */
    void onGivenGiftCallback(List<Map<String, String>> gifts);
}
