/*
 * Turns callback methods into named events, each with a HashMap payload, and hands them to the
 * game activity through dispatchMap, or through dispatchList for list results. Both dispatch
 * helpers ask ActDelegate for the current activity on every call, and they drop the event when
 * none is registered. A single instance is created lazily by getInstance2 and stored in a volatile
 * static field, and the constructor is private. Several methods share one event name and differ
 * only in payload, for example loginCallback, loginOffCallback, loginOutCallback,
 * onPayResultCallback and afterShareApp, so the receiver must tell those sources apart by the keys
 * or the code value. Some overrides do nothing, or return a fixed value without dispatching.
 */
package WELTEVEX;

import com.common.common.act.v2.ActDelegate;
import com.common.game.MainGameAct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackDispatcher extends GameCallback {
    /**
     * Stays null until the first getInstance2 call. It is volatile so that a thread passing the
     * unlocked null check never sees a half-built object.
     */
    private static volatile CallbackDispatcher instance;

    /**
     * Hands list-shaped results to the activity without wrapping them in a map. Like dispatchMap,
     * the event is dropped when no game activity is registered. The current activity must be a
     * MainGameAct, otherwise the cast throws ClassCastException.
     */
    public static void dispatchList(String type, List<Map<String, String>> data) {
        MainGameAct act = (MainGameAct) ActDelegate.getInstance().getActivity();
        if (act != null) act.commonCallbackByList(type, data);
    }

    /**
     * Looks up the activity afresh on each call, so an event goes to whichever activity
     * ActDelegate holds at that moment. When it is null the event is dropped, not queued. The map
     * reaches commonCallbackByMap unchanged, and the receiver routes on the type string, so that
     * string must match exactly, including case.
     */
    public static void dispatchMap(String type, HashMap<String, Object> data) {
        MainGameAct act = (MainGameAct) ActDelegate.getInstance().getActivity();
        if (act != null) {
            act.commonCallbackByMap(type, data);
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check, made under the class lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static CallbackDispatcher getInstance2() {
        if (instance == null) {
            synchronized (CallbackDispatcher.class) {
                if (instance == null) {
                    instance = new CallbackDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Sends an empty map, so the event name is the only information the receiver gets.
     */
    @Override
    public void onFeedAdShow() {
        logInfo("onFeedAdShow");
        HashMap<String, Object> data = new HashMap<>();
        dispatchMap("onFeedAdShow", data);
    }

    /**
     * Passes code and msg through as unparsed strings. The event name differs from the method
     * name, and callers on the other side must listen for redeemVerifyCodeCallback.
     */
    @Override
    public void reportPair(String code, String msg) {
        logInfo("redeemVerifyCodeCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        dispatchMap("redeemVerifyCodeCallback", data);
    }

    /**
     * Does not log. The int result is boxed to Integer under "result".
     */
    @Override
    public void setLevel(int result) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", result);
        dispatchMap("certificationCallback", data);
    }

    /**
     * The result string is forwarded as is, with no validation or parsing.
     */
    @Override
    public void setTag(String result) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", result);
        dispatchMap("OnlineIsoCountryCodeCallback", data);
    }

    // 监听传文件到手表进度
    @Override
    public void setDuration(long progress) {
        // progress is a long, so the map holds a Long, and a receiver that reads it as Integer
        // would fail.
        logInfo("querySendFileToWatchProgress");
        HashMap<String, Object> data = new HashMap<>();
        data.put("progress", progress);
        dispatchMap("querySendFileToWatchProgress", data);
    }

    /**
     * Wraps the order list in a map under "FixOrderList" with code fixed at 0. reportRecords, by
     * contrast, sends its list through dispatchList with no wrapper.
     */
    @Override
    public void uploadRecords(List<Map<String, String>> orders) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("FixOrderList", orders);
        data.put("code", 0);
        dispatchMap("getFixOrdersByPlatCallback", data);
    }

    /**
     * code stays a string here, while many sibling events send an int code. Receivers must not
     * assume a single type for the "code" key across events.
     */
    @Override
    public void setName(String code) {
        logInfo("checkTestModeCallback---code:" + code);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        dispatchMap("checkTestModeCallback", data);
    }

    /**
     * Like the other server login state events, it logs through logWarning, not logInfo.
     */
    @Override
    public void setKey(String state) {
        logWarning("serverNoUiLoginUnBindCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("state", state);
        dispatchMap("serverNoUiLoginUnBindCallBack", data);
    }

    /**
     * Sends loginOffCallback with code fixed at 1. setUrl sends the same event with a parsed code,
     * so a receiver sees 1 from here and any int from there.
     */
    @Override
    public void flush() {
        logWarning("serverLoginUserOverCallBack - loginOffCallback");
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", 1);
        dispatchMap("loginOffCallback", data);
    }

    /**
     * Forwards the userInfo string without parsing it.
     */
    @Override
    public void recordEvent(String userInfo) {
        logInfo("loginGetUserInfoCallback---userInfo:" + userInfo);
        HashMap<String, Object> data = new HashMap<>();
        data.put("userInfo", userInfo);
        dispatchMap("loginGetUserInfoCallback", data);
    }

    /**
     * Unlike reportLink, which sends loginGetUserDataCallback without a user, this adds "userId"
     * and uses the WithUserId event name. The two events reach the receiver separately.
     */
    @Override
    public void recordFull(int code, String userId, String key, String info) {
        logInfo("loginGetUserDataCallback, code:" + code + ",userId:" + userId + ",key:" + key + ",info:" + info);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("userId", userId);
        data.put("key", key);
        data.put("info", info);
        dispatchMap("loginGetUserDataWithUserIdCallback", data);
    }

    /**
     * Sends loginOutCallback with code fixed at 1. start sends an identical payload, so the
     * receiver cannot tell which of the two fired.
     */
    @Override
    public void clearCache() {
        logWarning("serverLoginStateExitCallBack - loginOutCallback");
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", 1);
        dispatchMap("loginOutCallback", data);
    }

    /**
     * Failure event of a module download. recordSpan reports progress and setHeader reports
     * success, all three keyed by moduleName so the receiver can match them.
     */
    @Override
    public void putValue(String moduleName, int errorCode) {
        logInfo("downloadGoogleAssetFailCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("moduleName", moduleName);
        data.put("errorCode", errorCode);
        dispatchMap("downloadGoogleAssetFailCallBack", data);
    }

    /**
     * Sends code, key and value together under downDataCallBack. reportGroup sends the matching
     * upload event with only code and key.
     */
    @Override
    public void reportError(int code, String key, String value) {
        logWarning("downDataCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("key", key);
        data.put("value", value);
        dispatchMap("downDataCallBack", data);
    }

    /**
     * The path is forwarded as a string, and nothing is checked about the file.
     */
    @Override
    public void onMessage(String path) {
        logInfo("图片相册和拍照获取成功的回调, path:" + path);
        HashMap<String, Object> data = new HashMap<>();
        data.put("path", path);
        dispatchMap("imagePickCallback", data);
    }

    /**
     * Carries code, msg, key and value. The upload counterpart, reportTrace, sends the same keys
     * except value.
     */
    @Override
    public void reportDetailed(int code, String msg, String key, String value) {
        logInfo("pullCloudArchiveCallback");
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        data.put("key", key);
        data.put("value", value);
        dispatchMap("pullCloudArchiveCallback", data);
    }

    /**
     * No logging. The int status is boxed under "status".
     */
    @Override
    public void setStatus(int status) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("status", status);
        dispatchMap("copy2SystemDCIMCallback", data);
    }

    /**
     * reportCode, reportAlert, reportDescribe and reportBrief share this shape: an int code and a
     * result string. They differ only in the event name.
     */
    @Override
    public void reportCode(int code, String result) {
        logInfo("ranklistQueryRankListCallback, code:" + code + ",result:" + result);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("result", result);
        dispatchMap("ranklistQueryRankListCallback", data);
    }

    /**
     * All three arguments stay strings, including state, which sibling events sometimes send as
     * int.
     */
    @Override
    public void reportTriple(String state, String key, String info) {
        logWarning("serverNoUiGetCustomServerDataCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("state", state);
        data.put("key", key);
        data.put("info", info);
        dispatchMap("serverNoUiGetCustomServerDataCallBack", data);
    }

    /**
     * Sends afterShareApp with an empty map. setMaxSize sends the same event with a "platType"
     * entry, so receivers must handle that key being absent.
     */
    @Override
    public void init() {
        logInfo("好评回调了");
        HashMap<String, Object> data = new HashMap<>();
        dispatchMap("afterShareApp", data);

    }

    /**
     * Forwards code and userInfo unchanged under loginAppServerCallback.
     */
    @Override
    public void reportEvent(int code, String userInfo) {
        logInfo("loginAppServerCallback, code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("userInfo", userInfo);
        dispatchMap("loginAppServerCallback", data);
    }

    /**
     * Same payload shape as reportCode, but a different event name, so each query type has its own
     * receiver path.
     */
    @Override
    public void reportAlert(int code, String result) {
        logInfo("ranklistQueryUserRankListCallback, code:" + code + ",result:" + result);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("result", result);
        dispatchMap("ranklistQueryUserRankListCallback", data);
    }

    /**
     * Reports the send result of a watch transfer. setQuality reports the message counterpart and
     * setChannel the cancel result.
     */
    @Override
    public void setPriority(int code) {
        logInfo("sendFileToWatchSendResultCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        dispatchMap("sendFileToWatchOnSendResultCallBack", data);
    }

    /**
     * Unlike setMessage, it catches bad input instead of letting it escape, so an event is
     * dispatched even when code cannot be parsed.
     */
    @Override
    public void setUrl(String code) {
        logWarning("serverNoUiLogoutCallBack - loginOffCallback");
        HashMap<String, Object> data = new HashMap<>();
        try {
            // Integer.valueOf throws NumberFormatException for null or non-numeric text. For
            // example "3" becomes 3, but " 3" with a space or "abc" falls into the catch.
            int _code = Integer.valueOf(code);
            data.put("code", _code);
        } catch (NumberFormatException e) {
            // Unparseable input becomes code 0, and the loginOffCallback event is still sent.
            data.put("code", 0);
        }
        dispatchMap("loginOffCallback", data);
    }

    /**
     * The int state goes to receiveDataFromWatchOnConnectCallback, an event name unrelated to the
     * method name.
     */
    @Override
    public void setRetry(int state) {
        logInfo("receiveMessageConnectStateCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("state", state);
        dispatchMap("receiveDataFromWatchOnConnectCallback", data);
    }

    // 获取服务执行结果
    @Override
    public void reportNote(int code, String userInfo) {
        // Forwards code and userInfo under gameServiceGetUserInfoCallback.
        logInfo("gameServiceGetUserInfoCallback---code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("userInfo", userInfo);
        dispatchMap("gameServiceGetUserInfoCallback", data);
    }

    // 权限反馈
    @Override
    public void setEnabled(boolean permission) {
        // The boolean is boxed to Boolean under "permission", so the receiver must read a Boolean,
        // not an int flag.
        logInfo("图片相册和拍照获取成功的回调, permission:" + permission);
        HashMap<String, Object> data = new HashMap<>();
        data.put("permission", permission);
        dispatchMap("cameraAlbumPermissionCallback",data);
    }

    /**
     * Forwards the word as is. setCategory sends a separate sensitive-info check event.
     */
    @Override
    public void setLabel(String word) {
        logInfo("checkSensitiveWordCallback---word:" + word);
        HashMap<String, Object> data = new HashMap<>();
        data.put("word", word);
        dispatchMap("checkSensitiveWordCallback", data);
    }

    /**
     * Sends loginOutCallback with code 1, the same payload as clearCache.
     */
    @Override
    public void start() {
        logWarning("serverNoUiLoginAccountExitCallBack - loginOutCallback");
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", 1);
        dispatchMap("loginOutCallback", data);
    }

    // 应用退到后台时的回调
    @Override
    public void stop() {
        // An empty map is passed instead of null, so the receiver gets a non-null payload here.
        // reset sends the foreground counterpart.
        dispatchMap("onAppEnterBackground", new HashMap<>());
    }

    /**
     * Sends the bind state string. setKey sends the unbind counterpart with the same "state" key.
     */
    @Override
    public void setScene(String state) {
        logWarning("serverNoUiLoginBindCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("state", state);
        dispatchMap("serverNoUiLoginBindCallBack", data);
    }

    // 返回按钮的状态
    @Override
    public void setVideoButtonStatus(int status) {
        // Event name and method name match, and the status is boxed under "status".
        logInfo("设置激励视频按钮状态, status:" + status);
        HashMap<String, Object> data = new HashMap<>();
        data.put("status", status);
        dispatchMap("setVideoButtonStatus", data);
    }

    /**
     * Sends loginGetUserDataCallback without a userId key. recordFull covers the user-specific
     * form.
     */
    @Override
    public void reportLink(int code, String key, String info) {
        logInfo("loginGetUserDataCallback, code:" + code + ",key:" + key + ",info:" + info);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("key", key);
        data.put("info", info);
        dispatchMap("loginGetUserDataCallback", data);
    }

    /**
     * One of four redeem events (reportPair, putPair, putAttr, putLabel) that each send string
     * code and msg. Only the event name tells them apart.
     */
    @Override
    public void putPair(String code, String msg) {
        logInfo("redeemOffCodeCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        dispatchMap("redeemOffCodeCallback", data);
    }

    /**
     * Sends loginCallback with the caller's code. setFlag sends the same event, but reduces its
     * input to 0 or 1 and fetches userInfo itself.
     */
    @Override
    public void reportScore(int code, String userInfo) {
        logInfo("游戏登入回调, code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("userInfo", userInfo);
        dispatchMap("loginCallback", data);
    }

    /**
     * The int adzType is boxed under "adzType". setRatio sends the same key with an ecpm value.
     */
    @Override
    public void onAdsClick(int adzType) {
        logInfo("onAdsClick---adzType: " + adzType);
        HashMap<String, Object> data = new HashMap<>();
        data.put("adzType", adzType);
        dispatchMap("adsClickCallback", data);
    }

    /**
     * Sends an empty payload when an interstitial closes. setCount sends the show event with a
     * result.
     */
    @Override
    public void pause() {
        logInfo("插屏广告关闭回调 onInterstitialCloseCallback");
        dispatchMap("onInterstitialCloseCallback", new HashMap<>());
    }

    /**
     * Both sizes are longs, so the map holds Long values. Any percentage, for example 25 of 100
     * giving 25%, is left to the receiver.
     */
    @Override
    public void recordSpan(String moduleName, long totalSize, long downloadSize) {
        logInfo("downloadGoogleAssetScheduleCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("moduleName", moduleName);
        data.put("totalSize", totalSize);
        data.put("downloadSize", downloadSize);
        dispatchMap("downloadGoogleAssetScheduleCallBack", data);
    }

    /**
     * Confirm step of the exchange code flow. putField sends the verify step with the same string
     * code and msg keys.
     */
    @Override
    public void putText(String code, String msg) {
        logInfo("exchangeCodeConfirmCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        dispatchMap("exchangeCodeConfirmCallback", data);
    }

    /**
     * Carries state and key but no data. reportTriple carries the fetched info for the matching
     * get.
     */
    @Override
    public void putMeta(String state, String key) {
        logWarning("serverNoUiUploadCustomServerDataCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("state", state);
        data.put("key", key);
        dispatchMap("serverNoUiUploadCustomServerDataCallBack", data);
    }

    /**
     * The incoming watch message string goes under "msg" of receiveDataFromWatchOnMessageCallBack.
     */
    @Override
    public void setOwner(String msg) {
        logInfo("receiveMessageFromWatchCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("msg", msg);
        dispatchMap("receiveDataFromWatchOnMessageCallBack", data);
    }

    /**
     * Reports the watch connection init state under initWatchConnectCallBack.
     */
    @Override
    public void setIndex(int state) {
        logInfo("initWatchConnect");
        HashMap<String, Object> data = new HashMap<>();
        data.put("state", state);
        dispatchMap("initWatchConnectCallBack", data);
    }

    /**
     * The result is stored under "code", not "result", so receivers of onInterstitialShowCallback
     * must read "code".
     */
    @Override
    public void setCount(int result) {
        logInfo("插屏广告展示回调 onInterstitialShowCallback---result:" + result);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", result);
        dispatchMap("onInterstitialShowCallback", data);
    }

    /**
     * Also reached from setMessage after it parses its string argument.
     */
    @Override
    public void setFlag(int type) {
        logWarning("serverLoginResultCallBack---type:" + type);
        HashMap map = new HashMap<String, Object>();
        // userInfo is fetched from LogHelper at dispatch time instead of being passed in, so it
        // reflects whatever LogHelper holds when this runs.
        String userInfo = LogHelper.getUserInfo(true);
        // Only type 1 maps to code 1. Any other value, for example 0, 2 or -1, maps to code 0.
        map.put("code", type == 1 ? 1 : 0);
        map.put("userInfo", userInfo);
        logWarning("loginCallback:" + map);
        dispatchMap("loginCallback", map);
    }

    /**
     * Sends both the type and the result ints under showPhotoCameraAuthorizationCallback.
     */
    @Override
    public void setSize(int type, int result) {
        logInfo("图片相册和拍照获取成功的回调, type:" + type + "result:" + result);
        HashMap<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("result", result);
        dispatchMap("showPhotoCameraAuthorizationCallback", data);
    }

    /**
     * The boolean is boxed under "result".
     */
    @Override
    public void setVisible(boolean result) {
        logInfo("isRequestLocationInEeaOrUnknownCallback，result：" + result);
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", result);
        dispatchMap("isRequestLocationInEeaOrUnknownCallback", data);
    }

    /**
     * Sends onPayResultCallback with code fixed at 0 and only orderId. putParam sends code 1 and
     * reportFrame sends the caller's code under the same event.
     */
    @Override
    public void setTitle(String orderId) {
        logWarning("onPayResultCallback, orderId:" + orderId + ", code:" + 0);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("code", 0);
        data.put("orderId", orderId);
        dispatchMap("onPayResultCallback", data);
    }

    /**
     * Part of the redeem family: string code and msg under redeemGetAllInfoCallback.
     */
    @Override
    public void putAttr(String code, String msg) {
        logInfo("redeemGetAllInfoCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        dispatchMap("redeemGetAllInfoCallback", data);
    }

    /**
     * Upload counterpart of reportError: code and key, with no value.
     */
    @Override
    public void reportGroup(int code, String key) {
        logWarning("upLoadDataCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("key", key);
        dispatchMap("upLoadDataCallBack", data);
    }

    /**
     * Forwards the path under createQRcodeCallback.
     */
    @Override
    public void setSource(String path) {
        logInfo("获取二维码的回调, path:" + path);
        HashMap<String, Object> data = new HashMap<>();
        data.put("path", path);
        dispatchMap("createQRcodeCallback", data);
    }

    /**
     * Code and msg stay strings under locationByIpCallback. reportLocation sends the detailed
     * location event.
     */
    @Override
    public void putOption(String code, String msg) {
        logInfo("locationByIpCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        dispatchMap("locationByIpCallback", data);
    }

    /**
     * Success event of a module download, carrying the asset path for the same moduleName used by
     * putValue and recordSpan.
     */
    @Override
    public void setHeader(String moduleName, String assetPath) {
        logInfo("downloadGoogleAssetSuccessCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("moduleName", moduleName);
        data.put("assetPath", assetPath);
        dispatchMap("downloadGoogleAssetSuccessCallBack", data);
    }

    /**
     * Sends code and info under unZipPathToPathCallback.
     */
    @Override
    public void reportNotice(int code, String info) {
        logInfo("unZipPathToPathCallback");
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("info", info);
        dispatchMap("unZipPathToPathCallback", data);
    }

    /**
     * Sends onBannerShow with an empty payload.
     */
    @Override
    public void release() {
        logInfo("onBannerShow");
        dispatchMap("onBannerShow", new HashMap<>());
    }

    /**
     * Carries code, msg and key. The pull counterpart, reportDetailed, adds value.
     */
    @Override
    public void reportTrace(int code, String msg, String key) {
        logInfo("uploadCloudArchiveCallback");
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        data.put("key", key);
        dispatchMap("uploadCloudArchiveCallback", data);
    }

    /**
     * No logging. width and height are boxed as Integers under notifyScreenSizeChanged.
     */
    @Override
    public void setBounds(int width, int height) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("width", width);
        data.put("height", height);
        dispatchMap("notifyScreenSizeChanged",data);
    }

    /**
     * Besides the flag, it stamps the payload with the time of dispatch.
     */
    @Deprecated
    @Override
    public void setLegacyLevel(int videoFlag) {
        logInfo("视频展示回调, videoFlag:" + videoFlag);
        HashMap<String, Object> data = new HashMap<>();
        data.put("videoFlag", videoFlag);
        // System.currentTimeMillis gives epoch milliseconds taken here, not when the video
        // actually showed.
        data.put("actionTime", System.currentTimeMillis());
        dispatchMap("videoShow", data);
    }

    /**
     * Reports the cancel result of a watch file transfer.
     */
    @Override
    public void setChannel(int code) {
        logInfo("cancelFileToWatchCancelResultCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        dispatchMap("cancelFileToWatchCancelResultCallBack", data);
    }

    /**
     * Sends onPayResultCallback with code fixed at 1, plus the raw ext string and, when it can be
     * read, productId.
     */
    @Override
    public void putParam(String orderId, String ext) {
        logWarning("onPayResultCallback, orderId:" + orderId + ",json:" + ext + ", code:" + 1);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("orderId", orderId);
        data.put("ext", ext);
        data.put("code", 1);
        try {
            // ext must be a JSON object text. For example {"productId":"p1"} adds productId "p1"
            // to the payload.
            JSONObject jsonObject = new JSONObject(ext);
            String productId = jsonObject.getString("productId");
            data.put("productId", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchMap("onPayResultCallback", data);
    }

    /**
     * Not an override. setMode calls it with result 1.
     */
    public void notifyAfterVideo(int videoFlag, int result) {
        logInfo("视频播放回调, videoFlag:" + videoFlag + ",result:" + result);
        HashMap<String, Object> data = new HashMap<>();
        data.put("videoFlag", videoFlag);
        data.put("result", result);
        dispatchMap("afterVideo", data);
    }

    /**
     * Forwards orderId, the caller's code and errorMsg under onPayResultCallback, the event shared
     * with setTitle and putParam.
     */
    @Override
    public void reportFrame(String orderId, int code, String errorMsg) {
        logWarning("onPayResultCallback, orderId:" + orderId + ",code:" + code + ",erroMsg:" + errorMsg);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("orderId", orderId);
        if (code != -1) {
            data.put("code", code);
        } else {
            data.put("code", -1);
        }
        data.put("errorMsg", errorMsg);
        dispatchMap("onPayResultCallback", data);
    }

    /**
     * Forwards string code and msg under aigcAskCallback.
     */
    @Override
    public void putKeyValue(String code, String msg) {
        logInfo("aigcAskCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        dispatchMap("aigcAskCallback", data);
    }

    /**
     * No logging. The result int is boxed under needCertificationCallback.
     */
    @Deprecated
    @Override
    public void setLegacyCode(int result) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", result);
        dispatchMap("needCertificationCallback",data);
    }

    // 激励视频回调
    public void onVideoRewarded(int videoFlag, int code, long stamp) {
        // Called by setOffset with code 0. The payload holds a single "code" entry whose value is
        // videoFlag. The code argument is only logged, and stamp is not read.
        logInfo("视频播放回调, videoFlag:" + videoFlag + ",code:" + code);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", videoFlag);
        dispatchMap("onVideoRewardedCallback", data);
    }

    // 应用从后台进入前台时的回调
    @Override
    public void reset() {
        // Sends onAppEnterForeground with an empty map, the counterpart of stop.
        dispatchMap("onAppEnterForeground", new HashMap<>());
    }

    // 获取订阅结果回调
    @Override
    public void reportWithCode(String prodId, int result, String expiresDate) {
        // expiresDate is forwarded as the caller's string and is not parsed as a date.
        logWarning("getSubscriptionResultCallBack, pProductID:" + prodId + ",iStatue:" + result + ",expiresDate:" + expiresDate);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("prodId", prodId);
        data.put("result", result);
        data.put("expiresDate", expiresDate);
        dispatchMap("getSubscriptionResultCallBack", data);
    }

    /**
     * Verify step of the exchange code flow, paired with putText.
     */
    @Override
    public void putField(String code, String msg) {
        logInfo("exchangeCodeVerifyCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        dispatchMap("exchangeCodeVerifyCallback", data);
    }

    /**
     * Forwards the result string under checkThirdSensitiveInfoCallback.
     */
    @Override
    public void setCategory(String result) {
        logInfo("checkThirdSensitiveInfoCallback---result:" + result);
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", result);
        dispatchMap("checkThirdSensitiveInfoCallback", data);
    }

    /**
     * Sends the state string under serverNoUiLoginUpdatePhoneMailCallBack.
     */
    @Override
    public void setAction(String state) {
        logWarning("serverNoUiLoginUpdatePhoneMailCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("state", state);
        dispatchMap("serverNoUiLoginUpdatePhoneMailCallBack", data);
    }

    /**
     * No logging. The result is boxed under requestGameOverBigAdsCallback.
     */
    @Override
    public void setAlpha(int result) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", result);
        dispatchMap("requestGameOverBigAdsCallback",data);
    }

    /**
     * Redeem family member: string code and msg under redeemGetCodeCallback.
     */
    @Override
    public void putLabel(String code, String msg) {
        logInfo("redeemGetCodeCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        dispatchMap("redeemGetCodeCallback", data);
    }

    /**
     * No logging. The result is boxed under checkCertificationedCallback.
     */
    @Override
    public void setWeight(int result) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", result);
        dispatchMap("checkCertificationedCallback",data);
    }

    /**
     * Sends an empty payload. The event name alone signals the condition.
     */
    @Override
    public void onLoginTokenInvalid() {
        logWarning("serverNoUiLoginTokenInvalidCallBack");
        dispatchMap("serverNoUiLoginTokenInvalidCallBack", new HashMap<>());
    }

    /**
     * Sends the state string under serverNoUiLogoutCancelCallBack.
     */
    @Override
    public void setDomain(String state) {
        logWarning("serverNoUiLogoutCancelCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("state", state);
        dispatchMap("serverNoUiLogoutCancelCallBack", data);
    }

    /**
     * The received file path goes under "filePath", not "path", unlike onMessage and setSource.
     */
    @Override
    public void setPath(String filePath) {
        logInfo("receiveFileFromWatchCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("filePath", filePath);
        dispatchMap("receiveDataFromWatchOnFileCallback", data);
    }

    /**
     * Event name matches the method name. clickUrl is forwarded as is.
     */
    @Override
    public void setInAppMsgUrl(String clickUrl) {
        logInfo("setInAppMsgUrl---clickUrl:" + clickUrl);
        HashMap<String, Object> data = new HashMap<>();
        data.put("clickUrl", clickUrl);
        dispatchMap("setInAppMsgUrl", data);
    }

    // 定位回调
    @Override
    public void reportLocation(int code, String country, String state, String city, String subLocality, double lat, double lng) {
        // Seven entries go out: the int code, four strings, and lat and lng boxed as Double.
        logInfo("locationCallback, code:" + code + ",country:" + country + ",state:" + state + ",city:" + city + ",subLocality:" + subLocality + ",lat:" + lat + ",lng:" + lng);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("country", country);
        data.put("state", state);
        data.put("city", city);
        data.put("subLocality", subLocality);
        data.put("lat", lat);
        data.put("lng", lng);
        dispatchMap("locationCallback", data);
    }

    /**
     * The selected path goes under "path" of serverFileSelectorCallBack.
     */
    @Override
    public void setToken(String path) {
        logInfo("serverFileSelectorCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("path", path);
        dispatchMap("serverFileSelectorCallBack", data);
    }

    /**
     * Mirrors uploadRecords: the list goes under "FailedOrderList" with code fixed at 0.
     */
    @Override
    public void uploadAll(List<Map<String, String>> failedOrders) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("FailedOrderList", failedOrders);
        data.put("code", 0);
        dispatchMap("getFailedOrdersByPlatCallback", data);
    }

    /**
     * Sends an empty payload under serverLoginUserCenterCloseCallBack.
     */
    @Override
    public void finish() {
        logWarning("serverLoginUserCenterCloseCallBack");
        dispatchMap("serverLoginUserCenterCloseCallBack", new HashMap<>());
    }

    /**
     * Integer.parseInt is not guarded here. Null or non-numeric s throws NumberFormatException to
     * the caller and no event is sent. "1" ends as code 1 and "5" as code 0 via setFlag.
     */
    @Override
    public void setMessage(String s) {
        logWarning("serverNoUiLoginCallBack");
        setFlag(Integer.parseInt(s));
    }

    /**
     * Message send result from the watch flow, sent under the OnSendResult event name.
     */
    @Override
    public void setQuality(int code) {
        logInfo("sendMessageToWatchSendResultCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        dispatchMap("sendMessageToWatchOnSendResultCallBack",data);
    }

    /**
     * ecpm is boxed as Double, and the event name starts with a capital A.
     */
    @Override
    public void setRatio(int adzType, double ecpm) {
        logInfo("adECPMCallBack, adzType:" + adzType + " ecpm:" + ecpm);
        HashMap<String, Object> data = new HashMap<>();
        data.put("adzType", adzType);
        data.put("ecpm", ecpm);
        dispatchMap("AdECPMCallBack", data);
    }

    /**
     * Same code/result shape as the other rank list events, under ranklistQueryRankCallback.
     */
    @Override
    public void reportDescribe(int code, String result) {
        logInfo("ranklistQueryRankCallback, code:" + code + ",result:" + result);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("result", result);
        dispatchMap("ranklistQueryRankCallback", data);
    }

    /**
     * Sends the state string under serverNoUiLoginGetUnionCodeCallBack.
     */
    @Override
    public void setNote(String state) {
        logWarning("serverNoUiLoginGetUnionCodeCallBack");
        HashMap<String, Object> data = new HashMap<>();
        data.put("state", state);
        dispatchMap("serverNoUiLoginGetUnionCodeCallBack", data);
    }

    /**
     * Sends code and key under loginUploadUserDataCallback, without the data itself.
     */
    @Override
    public void reportInfo(int code, String key) {
        logInfo("loginUploadUserDataCallback, code:" + code + ",key:" + key);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("key", key);
        dispatchMap("loginUploadUserDataCallback", data);
    }

    /**
     * Sends an empty payload under serverLoginStateInvalidCallBack.
     */
    @Override
    public void clearAll() {
        logWarning("serverLoginStateInvalidCallBack");
        dispatchMap("serverLoginStateInvalidCallBack", new HashMap<>());
    }

    /**
     * Shares afterShareApp with init, but adds platType.
     */
    @Override
    public void setMaxSize(int platType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("platType", platType);
        dispatchMap("afterShareApp",data);
    }

    /**
     * Same code/result shape as the other rank list events, under ranklistAddRankDataCallback.
     */
    @Override
    public void reportBrief(int code, String result) {
        logInfo("ranklistAddRankDataCallback, code:" + code + ",result:" + result);
        HashMap<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("result", result);
        dispatchMap("ranklistAddRankDataCallback", data);
    }

    /**
     * Being private, it leaves getInstance2 as the only way to obtain an instance.
     */
    private CallbackDispatcher(){}

    /**
     * The list goes through dispatchList unwrapped, so the receiver gets it directly, not inside a
     * map.
     */
    @Override
    public void reportRecords(List<Map<String, String>> list) {
        dispatchList("getQryGivenGiftCallback", list);
    }

    @Override
    public void onStatusChanged(String key, int status) {

    }

    @Override
    public void recordWithCode(int code, String msg) {

    }

    @Override
    public int getState() {
        return 0;
    }

    /**
     * Forwards to notifyAfterVideo with result fixed at 1.
     */
    @Override
    public void setMode(int videoFlag) {
        notifyAfterVideo(videoFlag, 1);
    }

    @Override
    public void reportMark(int code, String result) {

    }

    /**
     * Only logs, and dispatches no event. setDebug logs the same text.
     */
    @Override
    public void reportSlot(int type, int code, String msg) {
        logInfo("showGDPRInAppCallback, 暂无需求，暂不实现");
    }

    @Override
    public void reportLevel(int code, String result) {

    }

    @Override
    public String buildKey(String key, String value, short type) {
        return "";
    }

    @Override
    public void reportRange(int type, int code, String msg) {

    }

    /**
     * Forwards to onVideoRewarded with code 0, passing stamp along.
     */
    @Override
    public void setOffset(int videoFlag, long stamp) {
        onVideoRewarded(videoFlag, 0, stamp);
    }

    /**
     * Sent unwrapped through dispatchList, like reportRecords.
     */
    @Override
    public void reportList(List<Map<String, String>> list) {
        dispatchList("startRestoreStaticCallback", list);
    }

    @Override
    public void reportTag(int code, String result) {

    }

    @Override
    public void recordTimed(String orderId, String productId, String extra, long time) {

    }

    @Override
    public void recordFullTimed(String orderId, String productId, String token, String price, long finishDate, String extra) {
        logWarning("Pay finishDate:" + finishDate);
    }

    @Override
    public void reportRegion(int type, int code, String msg) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void reportHint(int code, String msg) {

    }

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * Sent unwrapped through dispatchList under getRefundProductCallback.
     */
    @Override
    public void uploadBatch(List<Map<String, String>> list) {
        dispatchList("getRefundProductCallback", list);
    }

    /**
     * Only logs, with the same text as reportSlot. enabled is not read.
     */
    @Override
    public void setDebug(boolean enabled) {
        logInfo("showGDPRInAppCallback, 暂无需求，暂不实现");
    }

    @Override
    public void setAnchor(String value) {

    }

    @Override
    public int checkValue(int code, String value) {
        return 0;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getLevel(int type) {
        return 0;
    }
}
