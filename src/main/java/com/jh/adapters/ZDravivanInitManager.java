/*
 * Single shared initializer for the Dravivan SDK, used by the banner, native banner and
 * interstitial adapters. The AppBaseInitManager base drives initPlatforSDK, which sets GDPR
 * consent, starts DravivanAds.init, and forwards the outcome through OnInitSuccess or OnInitFaile;
 * getElementList supplies the elements a native ad must carry.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.ads.utils.GdprHelper;
import com.dravivan.sdk.InitConfiguration;
import com.dravivan.sdk.ad.nativead.NativeAdOptions;
import com.dravivan.sdk.core.InitCallback;
import com.dravivan.sdk.core.DravivanAds;
import com.dravivan.sdk.utils.error.InternalError;

import java.util.ArrayList;
import java.util.List;

public class ZDravivanInitManager extends AppBaseInitManager {

    private static volatile ZDravivanInitManager instance;

    private ZDravivanInitManager() {
        TAG = "ZDravivanInitManager ";
    }

    public static ZDravivanInitManager getInstance() {
        // Lazily creates the one instance; the second check inside the lock stops two threads that
        // both saw null from each creating one.
        if (null == instance) {
            synchronized (ZDravivanInitManager.class) {
                if (null == instance) {
                    instance = new ZDravivanInitManager();
                }
            }
        }
        return instance;
    }

    public List<NativeAdOptions.AdElement> getElementList(){

        // Builds a new list on every call with title, call to action and description, which the
        // native banner passes as its required elements.
        List<NativeAdOptions.AdElement> elements = new ArrayList<>();
        elements.add(NativeAdOptions.AdElement.TITLE);
        elements.add(NativeAdOptions.AdElement.CALL_TO_ACTION);
        elements.add(NativeAdOptions.AdElement.DESCRIBE);
        return elements;
    }
    @Override
    public void initPlatforSDK(Context context) {
        final InitConfiguration config = new InitConfiguration.Builder()
                .appKey(FIRSTID)
                .logEnable(false).build();
        Activity taskActivity = null;
        // The SDK is started with an Activity: the given context when it is one, otherwise the
        // app's top activity.
        if (context instanceof Activity) {
            taskActivity = (Activity) context;
        } else {
            taskActivity = UserAppHelper.getTopAct();
        }
        // Without a live activity, init is reported as failed and DravivanAds.init is never called.
        if (null == taskActivity || taskActivity.isFinishing()) {
            OnInitFaile("");
            return;
        }
        boolean isLocalEU = GdprHelper.getInstance().isLocationEea(context);
        boolean isAgreed = GdprHelper.getInstance().isAllowPersonalAds(context);
        // Consent is set only for users located in the EEA, true when personal ads are allowed;
        // outside the EEA no consent call is made.
        if (isLocalEU){
            if (isAgreed){
                DravivanAds.setGDPRConsent(true);
            }else {
                DravivanAds.setGDPRConsent(false);
            }
        }
        DravivanAds.init(taskActivity, config, new InitCallback() {
            @Override
            public void onSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onError(InternalError error) {
                OnInitFaile(error);
            }
        });
    }
}
