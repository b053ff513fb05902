/*
 * Registers the AdMob platform ids with the ad framework and forwards SDK init and privacy updates
 * to AdmobInitManager.
 */
package com.jh.adapters;

import android.app.Application;

public class AdmobApp extends DAUAdsApp{
	public static final int[] PLAT_IDS = {
			108, A4gVideoAdapter.ADPLAT_ID, A4gVideoAdapter.ADPLAT_ID2, A4gNativeCollaspBannerAdapter.ADPLAT_ID
	};

	@Override
	public void updatePrivacyStates() {
		// Privacy updates are skipped until the SDK has been initialized.
		if(AdmobInitManager.getInstance().isInit()){
			AdmobInitManager.getInstance().updatePrivacyStates();
		}
	}

	@Override
	public int[] getPLAT_IDS() {
		return PLAT_IDS;
	}

    @Override
    public void initAdsSdk(Application context, String testDeviceId) {
        AdmobInitManager.getInstance().initSDK(context, testDeviceId, null);
    }
}
