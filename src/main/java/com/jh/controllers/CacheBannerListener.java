/*
 * Binds one waterfall adapter to its CacheBannerTask and controller. The adapter's load and show
 * callbacks move onto the controller's single-thread banner executor as BannerReqCallBackTask and
 * BannerShowCallBackTask, so they run one at a time with other banner work.
 */
package com.jh.controllers;

import com.jh.adapters.DAUAdsAdapter;

class CacheBannerListener implements DAUAdsAdapter.ReadBannerAdListener {
    final DAUWaterFallController.CacheBannerTask task;
    final DAUWaterFallController controller;
    final DAUAdsAdapter adapter;
    CacheBannerListener(DAUWaterFallController.CacheBannerTask task,DAUWaterFallController controller,DAUAdsAdapter adapter){
        this.task = task;
        this.controller = controller;
        this.adapter = adapter;
    }

    @Override
    public void BannerReqCallBack(boolean isReady) {
        controller.bannerExecutor.execute(new BannerReqCallBackTask(this,isReady));
    }

    @Override
    public void BannerShowCallBack() {
        controller.bannerExecutor.execute(new BannerShowCallBackTask(this));
    }
}
