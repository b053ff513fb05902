/*
 * Receives the real load result of a bid banner adapter and queues a BidResultTask on the banner
 * executor. It passes along whether the request came from the cache process and ignores show
 * callbacks.
 */
package com.jh.controllers;

import com.jh.adapters.DAUAdsAdapter;

class BidBannerListener implements DAUAdsAdapter.ReadBannerAdListener {
    final DAUWaterFallController controller;
    final DAUAdsAdapter adapter;
    final boolean cacheBid;
    BidBannerListener(DAUWaterFallController controller,DAUAdsAdapter adapter,boolean isCacheProcess){
        this.controller = controller;
        this.adapter = adapter;
        this.cacheBid = isCacheProcess;
    }

    @Override
    public void BannerReqCallBack(boolean isReady) {
        controller.bannerExecutor.execute(new BidResultTask(this,isReady));
    }

    @Override
    public void BannerShowCallBack() {

    }
}
