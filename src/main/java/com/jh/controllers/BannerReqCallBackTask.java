/*
 * Handles a waterfall banner adapter's load result on the banner executor and decides which
 * adapter becomes the cached banner or how the waterfall carries on. On success it reports the
 * request and resets the fail count. It then uses isBannerBidWin to choose between this adapter
 * and the bid winner, stores the choice in cacheBannerAdapter, and shows it if a show is pending.
 * On failure it moves to the next platform, falls back to the bid winner, or restarts the request
 * cycle, with a delay once failures repeat.
 */
package com.jh.controllers;

import java.util.concurrent.TimeUnit;

import com.ads.utils.AdsLog;

class BannerReqCallBackTask implements Runnable{
    final CacheBannerListener listener;
    final boolean success;
    @Override
    public void run() {
        AdsLog.LogDByDebug(" BannerReqCallBack " + success + " bannerRequestStatus " + listener.task.status + " isBid " + listener.adapter.isBidding());
        // A bidding adapter's load result leaves the waterfall state untouched.
        if (listener.adapter.isBidding()) {
            return;
        }
        DAUWaterFallController.CacheBannerTask task = listener.task;
        DAUWaterFallController controller = listener.controller;
        if (success) {
            controller.reportRotaRequestAd();
            controller.reportRotaRequestAdSuccess(task.requestStartTime);
            task.failCount = 0;

            if (controller.isBannerBidWin(listener.adapter)) {
                // The bid winner has not made its real load yet, so this waterfall ad is cached as
                // a fallback. The bid's real request starts outside the cache process, so its
                // result only compares prices against this cache.
                if (controller.isCacheNonIntegratedBidBanner) {
                    controller.cacheBannerAdapter = listener.adapter;
                    controller.realRequestBannerBid(controller.getBidWinAdapter(),false);
                } else {
                    controller.cacheBannerAdapter = controller.getBidWinAdapter();
                }
            } else {
                // The waterfall won while a bid banner exists, so the waterfall price is kept as
                // the winner and the bid state is cleared for the next round.
                if (task.isBidBannerLoad()) {
                    controller.saveWinnerPrice(listener.adapter.getAdPrice());
                    controller.setBidFalse();
                    if (controller.isCacheNonIntegratedBidBanner) {
                        controller.isStartRequestBid= false;
                    }
                }
                controller.cacheBannerAdapter = listener.adapter;
            }
            task.tryShowBanner();
        } else {
          // This branch holds when no show is pending and candidates remain, or when no bid banner
          // is loaded. Otherwise the failure falls back to the bid winner.
          if((!task.isShowBanner() && task.adapterList.size() != 0)||!task.isBidBannerLoad()) {
              if (task.adapterList.size() == 0) {
                  controller.reportRotaRequestAd();
                  controller.reportRotaRequestAdFail(task.requestStartTime);
                  task.failCount++;
                  // The first two consecutive failures restart at once. From the third on, the
                  // restart waits the adapter's banner fail time: for example, failCount 3 with a
                  // fail time of 30000 reschedules after 30000 ms.
                  if (task.failCount < 3) {
                      task.bannerRequestTask.run();
                  } else {
                      int delay = controller.getBannerFailTime(listener.adapter);
                      controller.bannerExecutor.schedule(task.bannerRequestTask, delay, TimeUnit.MILLISECONDS);
                  }
                  controller.notifyReceiveAdFailed("No Ad Loaded 请求超时");
              }else{
                  // Platforms remain, so the waterfall moves on to the next candidate.
                  controller.cacheBannerAdTask.run();
              }
          }else{
            // The bid winner is not really loaded yet, so its real request starts inside the cache
            // process and tryCacheBidBanner settles the outcome.
            if (controller.isCacheNonIntegratedBidBanner) {
                controller.realRequestBannerBid(controller.getBidWinAdapter(),true);
            }else {
                controller.reportRotaRequestAd();
                controller.reportRotaRequestAdSuccess(task.requestStartTime);
                task.failCount = 0;
                controller.cacheBannerAdapter = controller.getBidWinAdapter();
                task.tryShowBanner();
            }
        }
        }
    }
    BannerReqCallBackTask(CacheBannerListener listener, boolean isReady){
        this.listener = listener;
        this.success = isReady;
    }
}
