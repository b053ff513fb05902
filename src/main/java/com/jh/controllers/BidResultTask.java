/*
 * Applies a bid banner's real load result. Success compares its price with the cached banner, and
 * failure tries the second-ranked bid adapter. Cache-process requests then settle through
 * tryCacheBidBanner.
 */
package com.jh.controllers;

class BidResultTask implements Runnable{
    final BidBannerListener listener;
    final boolean success;

    @Override
    public void run() {
        if (success) {
            listener.controller.compareBidBannerPrice(listener.adapter);
        } else {
            listener.controller.trySetBannerSecondBidAdapter(listener.adapter);
        }
        if (listener.cacheBid){
            listener.controller.cacheBannerAdTask.tryCacheBidBanner();
        }
    }
    BidResultTask(BidBannerListener listener, boolean isReady){
        this.listener = listener;
        this.success = isReady;
    }
}
