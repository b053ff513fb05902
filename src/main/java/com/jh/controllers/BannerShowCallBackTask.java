/*
 * Runs on the banner executor when an adapter reports a show, starting the next preload and
 * scheduling the refresh.
 */
package com.jh.controllers;

import com.ads.utils.AdsLog;

class BannerShowCallBackTask implements Runnable{
    final CacheBannerListener listener;
    @Override
    public void run() {
        AdsLog.LogD("BannerShowCallBack");
        listener.task.showPreLoadBanner(listener.adapter);
    }
    BannerShowCallBackTask(CacheBannerListener listener){
        this.listener = listener;
    }
}
