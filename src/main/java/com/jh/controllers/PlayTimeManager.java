package com.jh.controllers;

import AdCallbacks.BannerAdListener2;

import ads.config.model.RewardAdzConfig;

import android.content.Context;

/**
 * The collapsible banner / banner3 controller under the name AdsManagerAdv uses; CollaspBannerController does
 * the work.
 */
public class PlayTimeManager extends CollaspBannerController {
    public PlayTimeManager(RewardAdzConfig config, Context context, BannerAdListener2 listener) {
        super(config, context, listener);
    }
}
