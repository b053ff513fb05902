package com.common.common.givengift.bean;

import androidx.annotation.Keep;

/**
 * One delivered order in the upSendGivenGiftResult request.
 */
@Keep
public class UpGivenGiftResult {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
