/*
 * Data part of the gift order query reply, holding its gift list.
 */
package com.common.common.givengift.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class GivenGiftData {
    private List<GivenGift> giftList;

    public List<GivenGift> getGiftList() {
        return giftList;
    }
}
