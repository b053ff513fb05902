/*
 * Singleton that initializes the MBridge SDK for the adapters and pushes privacy settings into it.
 * initPlatforSDK always runs initMtgSDK on the main thread, which first passes GDPR consent for
 * EEA users and then calls init with a configuration map built from the inherited FIRSTID and
 * SECONDID. The result is routed to the base class's OnInitSuccess or OnInitFaile.
 * updatePrivacyStates separately sets the child-directed flag from the age-restriction check.
 */
package com.jh.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.common.UserAppHelper;
import com.ads.utils.AgeRestrictionUtils;
import com.ads.utils.GdprHelper;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.Map;

public class MintegralInitManager extends AppBaseInitManager {
    private static volatile MintegralInitManager instance;
    /**
     * Taken from the SDK factory at construction; setBridgeSDK can replace it before init runs.
     */
    private MBridgeSDK mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();

    private MintegralInitManager() {
        TAG = "MintegralInitManager ";
    }

    /**
     * The lock is taken only while no instance exists, and the second null check keeps two racing
     * threads from each building a manager.
     */
    public static MintegralInitManager getInstance() {

        if (instance == null) {
            synchronized (MintegralInitManager.class) {
                if (instance == null) {
                    instance = new MintegralInitManager();
                }
            }
        }

        return instance;
    }


    private void initMtgSDK(final Context ctx) {
        boolean isLocationEea = GdprHelper.getInstance().isLocationEea(ctx);
        boolean isAllowPersonalAds = GdprHelper.getInstance().isAllowPersonalAds(ctx);
        // Outside the EEA neither consent call is made; inside it, both the private-info type and
        // the consent status get the same 1 or 0.
        if (isLocationEea) {
            //是Europe eu 地区,需要告知SDK
            if (isAllowPersonalAds) {
                //消费者允许个性化广告
                mBridgeSDK.setUserPrivateInfoType(ctx, "authority_all_info", 1);
                mBridgeSDK.setConsentStatus(ctx, 1);//明确是允许的状态
            } else {
                //消费者不允许个性化广告
                mBridgeSDK.setUserPrivateInfoType(ctx, "authority_all_info", 0);
                mBridgeSDK.setConsentStatus(ctx, 0);//明确是不允许的状态
            }
        }

        Map<String, String> sdkInfoMap = mBridgeSDK.getMBConfigurationMap(FIRSTID, SECONDID);
        mBridgeSDK.init(sdkInfoMap, ctx, new SDKInitStatusListener() {
            @Override
            public void onInitFail(String s) {
                // The message is stored in initErrorMsg before the base class is told of the
                // failure.
                initErrorMsg = s;
                OnInitFaile(s);
            }

            @Override
            public void onInitSuccess() {

                OnInitSuccess("");
            }
        });
    }

    @Override
    public void initPlatforSDK(final Context ctx) {
        // Called from the main thread it runs inline; from any other thread it is posted to the
        // main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initMtgSDK(ctx);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initMtgSDK(ctx);

                }
            });
        }
    }

    public void setBridgeSDK(MBridgeSDK bridgeSDKObj) {
        this.mBridgeSDK = bridgeSDKObj;
    }

    public void setChildDirected(boolean isChild, Context  context) {
        if (context != null) {
            MBridgeSDKFactory.getMBridgeSDK().setCoppaStatus(context, isChild);
        }
    }

    @Override
    public void updatePrivacyStates() {
        setChildDirected(AgeRestrictionUtils.isAgeRestrictedUser(),UserAppHelper.curApp());
    }
}
