package com.utils;

/**
 * How an adapter takes part in a slot: WTF a plain waterfall platform, C2S a client-side bidder that loads to learn its price,
 * S2S a server-side bid answered through BidResponseParser, BKS a bidding-kit bidder.
 * The order matters: DAUWaterFallController.BannerRequestStatus compares ordinals with these constants.
 */
public enum AdsBidType {
    WTF, C2S, S2S, BKS
}
