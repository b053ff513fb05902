/*
 * Read-only holder of the query reply; @Keep stops code shrinking from removing or renaming the
 * class and fields, whose names match the reply keys.
 */
package com.common.common.givengift.bean;

import androidx.annotation.Keep;

/**
 * Reply of the gift order query: {"code":..,"msg":..,"data":{"giftList":[..]}}.
 */
@Keep
public class PayQryGivenGiftOut {
    private String code;
    private String msg;
    private GivenGiftData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public GivenGiftData getData() {
        return data;
    }
}
