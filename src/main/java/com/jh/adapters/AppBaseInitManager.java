/*
 * Shared initialization state for ad SDK managers. initSDK starts one platform init at a time
 * through the overridable initPlatforSDK hook and queues callers that arrive while it runs. A
 * subclass reports the outcome through OnInitSuccess or OnInitFaile, which clear the requesting
 * flag and then notify and empty the queue. Success also stores the object handed to later
 * callers.
 */
package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.ads.utils.AdsLog;
import com.ads.utils.AgeRestrictionUtils;
import com.ads.utils.AdsTestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppBaseInitManager {

    public interface OnInitListener {
        void onInitSucceed(Object obj);

        void onInitFail(Object obj);
    }

    public String TAG = "AppBaseInitManager";
    //当前是否初始化
    public boolean init = false;
    //当前是否处于请求状态
    public boolean isRequesting = false;

    public String FIRSTID = "";
    public String SECONDID = "";

    public List<OnInitListener> listenerList = new CopyOnWriteArrayList<>();
    private Object mSuccessBack;

    public String initErrorMsg = "";

    /**
     * "a,b" sets FIRSTID to a and SECONDID to b; "a" sets only FIRSTID and leaves SECONDID
     * unchanged; empty input changes neither.
     */
    private void setAppid(String sdkParams) {
        if (TextUtils.isEmpty(sdkParams))
            return;

        if(!sdkParams.contains(",")){
            FIRSTID = sdkParams;
        } else {
            String[] ids = sdkParams.split(",");
            FIRSTID = ids[0];
            if (ids.length > 1) {
                SECONDID = ids[1];
            }
        }
    }

    public void OnInitFaile(Object obj) {
        // Resetting both flags lets a later initSDK call retry.
        init = false;
        isRequesting = false;
        // The queue is copied and emptied before notifying, so a listener that calls initSDK again
        // from onInitFail is queued for the new attempt rather than notified twice.
        List<OnInitListener> listeners = new ArrayList<>(listenerList);
        listenerList.clear();
        for (OnInitListener listener : listeners) {
            if (listener != null)
                listener.onInitFail(obj);
        }
        AdsTestUtils.getInstance().addInitSDKInfo(TAG, "fail");
    }

    public void OnInitSuccess(Object obj) {
        if (AgeRestrictionUtils.canReturnAge()) {
            updatePrivacyStates();
        }
        mSuccessBack = obj;
        init = true;
        isRequesting = false;
        for (OnInitListener listener : listenerList) {
            if (listener != null)
                listener.onInitSucceed(obj);
        }
        listenerList.clear();
        AdsTestUtils.getInstance().addInitSDKInfo(TAG, "success");
    }

    public void initSDK(Context context, String sdkParams, OnInitListener initListener) {

        // Once initialized, callers are answered at once with the stored success object and are
        // never queued.
        if (init) {
            if (initListener != null)
                initListener.onInitSucceed(mSuccessBack);

            return;
        }

        if (!isRequesting) {
            isRequesting = true;
            if (initListener != null)
                listenerList.add(initListener);

            setAppid(sdkParams);
            // Runs only for the first caller. The base hook does nothing, so a subclass has to
            // override it and end by calling OnInitSuccess or OnInitFaile, or queued listeners are
            // never answered.
            initPlatforSDK(context);
            AdsTestUtils.getInstance().addInitSDKInfo(TAG, "init");
        } else {
            if (initListener != null)
                listenerList.add(initListener);
        }
    }

    public void initPlatforSDK(Context context) {

    }

    public boolean isInit() {
        return init;
    }

    public void updatePrivacyStates() {
    }

    public void log(String msg) {
        AdsLog.LogDByDebug(TAG + "---" + msg);
    }
}
