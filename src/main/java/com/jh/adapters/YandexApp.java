/*
 * Starts the Yandex SDK for the platform ids in PLAT_IDS. initAdsSdk returns early when
 * specialDelayInit returns true for its delay key; otherwise YandexInitManager starts the SDK with
 * an empty id and no listener.
 */
package com.jh.adapters;

import android.app.Application;

import androidx.annotation.Keep;

@Keep
public class YandexApp extends DAUAdsApp {
    public static final int[] PLAT_IDS = new int[]{844, 232};
    private static final String YANDEX_DELAY_INIT_KEY = "yandex_initsdk_delay";

    @Override
    public void initAdsSdk(Application application, String s) {
        if (specialDelayInit(YANDEX_DELAY_INIT_KEY)) {
            return;
        }

        YandexInitManager.getInstance().initSDK(application, "", null);
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }
}
