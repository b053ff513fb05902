/*
 * Declares the calls the SDK side makes into the game, plus two shared logging helpers. Every
 * method except logInfo and logWarning is abstract, so a concrete subclass must implement each
 * one, and the class keeps no state beyond its log tag. Only six methods return a value; all
 * others are void notifications with no answer.
 */
package WELTEVEX;

import android.util.Log;

import com.common.route.ranklist.IRanklistCallback;

import java.util.List;
import java.util.Map;

/**
 * The callbacks the SDK side (login, pay, subscription, ads, rank lists, cloud archive, watch,
 * asset download, redeem, location, consent, image picker) makes towards the game. The one
 * implementation, CallbackDispatcher, turns each into an event for the running game screen. As an
 * IRanklistCallback it is the callback the game hands to RankListRouter.
 */
public abstract class GameCallback implements IRanklistCallback {

    /**
     * A single tag for both helpers, so filtering logcat on it shows whatever any subclass writes
     * through logInfo or logWarning.
     */
    private static final String TAG = "COM-GameCallback";

    /**
     * String.valueOf turns a null message into the text "null", so a subclass may pass null and
     * Log never receives a null argument.
     */
    protected void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Same as logInfo at warning level, with the same null handling.
     */
    protected void logWarning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    /**
     * From here on every method is abstract. Adding one forces each concrete subclass to implement
     * it or become abstract itself. Removing or renaming one breaks any code compiled against it.
     */
    public abstract void onFeedAdShow();
    public abstract void reportPair(String code, String msg);
    public abstract void setLevel(int result);
    public abstract void setTag(String result);
    public abstract void setDuration(long progress);
    /**
     * Each of the list-taking methods (uploadRecords, uploadAll, reportRecords, reportList,
     * uploadBatch) receives its entries as String-to-String maps. No null check exists at this
     * level, so whether a null list or null map is accepted is decided by the implementation.
     */
    public abstract void uploadRecords(List<Map<String, String>> orders);
    public abstract void setName(String code);
    public abstract void setKey(String state);
    public abstract void flush();
    public abstract void recordEvent(String userInfo);
    public abstract void recordFull(int code, String userId, String key, String info);
    public abstract void clearCache();
    public abstract void putValue(String moduleName, int errorCode);
    public abstract void reportError(int code, String key, String value);
    public abstract void onMessage(String path);
    public abstract void reportDetailed(int code, String msg, String key, String value);
    public abstract void setStatus(int status);
    public abstract void reportCode(int code, String result);
    public abstract void reportTriple(String state, String key, String info);
    public abstract void init();
    public abstract void reportEvent(int code, String userInfo);
    public abstract void reportAlert(int code, String result);
    public abstract void setPriority(int code);
    public abstract void setUrl(String code);
    public abstract void setRetry(int state);
    public abstract void reportNote(int code, String userInfo);
    public abstract void setEnabled(boolean permission);
    public abstract void setLabel(String word);
    public abstract void start();
    public abstract void stop();
    public abstract void setScene(String state);
    public abstract void setVideoButtonStatus(int status);
    public abstract void reportLink(int code, String key, String info);
    public abstract void putPair(String code, String msg);
    public abstract void reportScore(int code, String userInfo);
    public abstract void onAdsClick(int adzType);
    public abstract void pause();
    public abstract void recordSpan(String moduleName, long totalSize, long downloadSize);
    public abstract void putText(String code, String msg);
    public abstract void putMeta(String state, String key);
    public abstract void setOwner(String msg);
    public abstract void setIndex(int state);
    public abstract void setCount(int result);
    public abstract void setFlag(int type);
    public abstract void setSize(int type, int result);
    public abstract void setVisible(boolean result);
    public abstract void setTitle(String orderId);
    public abstract void putAttr(String code, String msg);
    public abstract void reportGroup(int code, String key);
    public abstract void setSource(String path);
    public abstract void putOption(String code, String msg);
    public abstract void setHeader(String moduleName, String assetPath);
    public abstract void reportNotice(int code, String info);
    public abstract void release();
    public abstract void reportTrace(int code, String msg, String key);
    public abstract void setBounds(int width, int height);
    public abstract void setLegacyLevel(int videoFlag);
    public abstract void setChannel(int code);
    public abstract void putParam(String orderId, String ext);
    public abstract void reportFrame(String orderId, int code, String errorMsg);
    public abstract void putKeyValue(String code, String msg);
    public abstract void setLegacyCode(int result);
    public abstract void reset();
    /**
     * Its three parameters have different types, so passing arguments in the wrong order fails to
     * compile instead of silently swapping values.
     */
    public abstract void reportWithCode(String prodId, int result, String expiresDate);
    public abstract void putField(String code, String msg);
    public abstract void setCategory(String result);
    public abstract void setAction(String state);
    public abstract void setAlpha(int result);
    public abstract void putLabel(String code, String msg);
    public abstract void setWeight(int result);
    public abstract void onLoginTokenInvalid();
    public abstract void setDomain(String state);
    public abstract void setPath(String filePath);
    public abstract void setInAppMsgUrl(String clickUrl);
    /**
     * Has the longest parameter list here: an int code, four place strings, then latitude and
     * longitude as doubles. Reordering parameters of the same type, such as the four Strings or
     * the two doubles, would still compile but swap values at every call site.
     */
    public abstract void reportLocation(int code, String country, String state, String city, String subLocality, double lat, double lng);
    public abstract void setToken(String path);
    public abstract void uploadAll(List<Map<String, String>> failedOrders);
    public abstract void finish();
    public abstract void setMessage(String s);
    public abstract void setQuality(int code);
    public abstract void setRatio(int adzType, double ecpm);
    public abstract void reportDescribe(int code, String result);
    public abstract void setNote(String state);
    public abstract void reportInfo(int code, String key);
    public abstract void clearAll();
    public abstract void setMaxSize(int platType);
    public abstract void reportBrief(int code, String result);
    public abstract void reportRecords(List<Map<String, String>> list);
    public abstract void onStatusChanged(String key, int status);
    public abstract void recordWithCode(int code, String msg);
    /**
     * The first of the six methods that return a value; the others are buildKey, getCount,
     * checkValue, isReady and getLevel. These are the only points where the SDK side reads an
     * answer back from the game, so an implementation must return something meaningful rather than
     * a placeholder.
     */
    public abstract int getState();
    public abstract void setMode(int videoFlag);
    public abstract void reportMark(int code, String result);
    public abstract void reportSlot(int type, int code, String msg);
    public abstract void reportLevel(int code, String result);
    /**
     * The only method with a short parameter, so a caller holding an int must cast it explicitly.
     */
    public abstract String buildKey(String key, String value, short type);
    public abstract void reportRange(int type, int code, String msg);
    public abstract void setOffset(int videoFlag, long stamp);
    public abstract void reportList(List<Map<String, String>> list);
    public abstract void reportTag(int code, String result);
    /**
     * orderId, productId and extra are adjacent Strings, and recordFullTimed adds token and price
     * as well. Swapping any of them compiles without error; the long is the only non-String
     * argument.
     */
    public abstract void recordTimed(String orderId, String productId, String extra, long time);
    public abstract void recordFullTimed(String orderId, String productId, String token, String price, long finishDate, String extra);
    public abstract void reportRegion(int type, int code, String msg);
    public abstract void resume();
    public abstract void reportHint(int code, String msg);
    public abstract int getCount();
    public abstract void uploadBatch(List<Map<String, String>> list);
    public abstract void setDebug(boolean enabled);
    public abstract void setAnchor(String value);
    public abstract int checkValue(int code, String value);
    public abstract boolean isReady();
    public abstract int getLevel(int type);
}
