package com.common.common.givengift.bean;

import androidx.annotation.Keep;

/**
 * One gift order from /PayServer/givenGift/qryGivenGift: the order id, the product and its count.
 */
@Keep
public class GivenGift {
    private String id;
    private String prodId;
    private int prodNum;

    public String getId() {
        return id;
    }

    public String getProdId() {
        return prodId;
    }

    public int getProdNum() {
        return prodNum;
    }
}
