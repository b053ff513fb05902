/*
 * Loads ads for one slot through a waterfall ordered by priority and weight, competing with a
 * bidding winner. Non-banner slots run NativeRequestTask on a fresh executor; it rotates through
 * platform configs, skips blocked ones, and either loads the bid winner or requests an adapter
 * whose callback re-queues the task. Banners run CacheBannerTask on a single-thread executor to
 * fill cacheBannerAdapter, which showCacheBanner displays; the show callback preloads the next
 * banner and posts a refresh. init and createBannerReqTimer must run before banner work.
 */
package com.jh.controllers;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.common.common.utils.PriceFormatter;
import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUBannerAdapter;
import com.jh.configmanager.AdConfigLoader;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsNetController;
import com.ads.utils.AdsUtil2;
import com.ads.utils.PlayNumCounter;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class DAUWaterFallController extends BaseAdController {

    /**
     * Created in init on the calling thread's looper. It posts banner refresh ticks and delayed
     * bid requests, so init must come before those.
     */
    private Handler mHandler;

    @Override
    public void init(Context context) {
        mHandler = new Handler();
        super.init(context);
    }

    @Override
    public abstract DAUAdsAdapter newDAUAdsdapter(Class<?> clazz, PlatformWeight adPlatConfig);

    /**
     * 按平台控制请求间隔
     */
    public boolean canReqInter(PlatformWeight adPlatConfig) {
        // The platform's ecpm is read as a minimum gap in seconds. Below 1 there is no gap;
        // otherwise a repeat within ecpm*1000 ms is refused. For example, with ecpm 5, a request 3
        // s after the last returns false and keeps the old time, while one 6 s after returns true
        // and stamps now.
        int platId = adPlatConfig.platformId;
        double ecpm = adPlatConfig.ecpm;
        if (ecpm < 1) {
            mReqTime.put(platId, System.currentTimeMillis());
            return true;
        }

        if (mReqTime.containsKey(platId)) {
            long oldTime = mReqTime.get(platId);
            long nowTime = System.currentTimeMillis();
            if ((nowTime - oldTime) > (ecpm * 1000)) {
                mReqTime.put(platId, nowTime);
                return true;
            }
            return false;
        } else {
            mReqTime.put(platId, System.currentTimeMillis());
            return true;
        }
    }

    public boolean canBannerReqInter(PlatformWeight adPlatConfig, String adzName) {
        // Spacing is kept per platform, ad type and slot name, and the ecpm is truncated to int
        // before it is passed as the interval.
        String mKey = adPlatConfig.platformId + "_" + AdConfigLoader.ADS_TYPE_BANNER + "_" + adzName;
        return AdsUtil2.getInstance().canReqInterAd(mKey ,(int) adPlatConfig.ecpm, AdConfigLoader.ADS_TYPE_BANNER);
    }

    /**
     * Last accepted request time per platform id, read and written only by canReqInter.
     */
    private HashMap<Integer, Long> mReqTime = new HashMap<>();

    protected abstract void notifyReceiveAdFailed(String errorMsg);

    /**
     * Compares the bid winner with a waterfall adapter by strict price, so a tie goes to the
     * waterfall. When no bid winner exists, it has no positive price, or it loses, the waterfall
     * price is saved as winner here; a winning bid's price is saved later by loadBidAd. For
     * example, a bid of 2.0 against a waterfall of 1.5 with a current lose price of 1.2 raises the
     * bid's lose price to 1.5.
     */
    protected boolean isBidWin(DAUAdsAdapter adapter) {
        if (!isSuccessBidAd()) {
            saveWinnerPrice(adapter.getAdPrice());
            return false;
        }

        DAUAdsAdapter bidAdapter = getBidWinAdapter();
        if (bidAdapter == null || bidAdapter.getAdPrice() <= 0) {
            saveWinnerPrice(adapter.getAdPrice());
            return false;
        }
        int bidPlat = bidAdapter.getAdPlatId();
        double bidPrice = bidAdapter.getAdPrice();
        int wtfPlat = adapter.getAdPlatId();
        double wtfPrice = adapter.getAdPrice();
        if (bidPrice > wtfPrice) {
            AdsLog.LogDByDebug(" Bidding win bidPlat: " + bidPlat + " bidPrice:" + bidPrice);
            if (wtfPrice > bidAdapter.getLosePrice()) {
                bidAdapter.setLosePrice(wtfPrice);
                bidAdapter.setLosePlat(wtfPlat);
            }
            return true;
        } else {
            // AdState records the waterfall win, so runRequestBid later reports the bid as not
            // shown.
            AdState = STATE_WATERFALL_WIN;
            AdsLog.LogDByDebug(" Wtf win wtfPlat: " + wtfPlat + " wtfPrice:" + wtfPrice);
            if (this.adapter != null) {
                this.adapter.setLosePlat(bidPlat);
                this.adapter.setLosePrice(bidPrice);
            }
            saveWinnerPrice(wtfPrice);

            return false;
        }
    }

    /**
     * Subclasses return the view that banners attach to; adapters are switched to it before they
     * show.
     */
    protected View getBannerRootView(){
        return null;
    }
    /**
     * Banner variant of isBidWin. The bid winner competes only when it holds a loaded bid banner
     * or a non-integrated bid is waiting for its real request. On a waterfall win, the lose data
     * goes onto the passed adapter.
     */
    final boolean isBannerBidWin(DAUAdsAdapter adapter) {
        if (!isSuccessBidAd()) {
            saveWinnerPrice(adapter.getAdPrice());
            return false;
        }

        DAUAdsAdapter bidAdapter = getBidWinAdapter();
        if (bidAdapter == null || bidAdapter.getAdPrice() <= 0
                || !(bidAdapter.isLoadBidBanner() || isCacheNonIntegratedBidBanner)) {
            saveWinnerPrice(adapter.getAdPrice());
            return false;
        }

        int bidPlat = bidAdapter.getAdPlatId();
        double bidPrice = bidAdapter.getAdPrice();
        int wtfPlat = adapter.getAdPlatId();
        double wtfPrice = adapter.getAdPrice();
        if (bidPrice > wtfPrice) {
            AdsLog.LogDByDebug(" Bidding win bidPlat: " + bidPlat + " bidPrice:" + bidPrice);
            if (wtfPrice > bidAdapter.getLosePrice()) {
                bidAdapter.setLosePrice(wtfPrice);
                bidAdapter.setLosePlat(wtfPlat);
            }

            return true;
        } else {
            AdState = STATE_WATERFALL_WIN;
            AdsLog.LogDByDebug(" Wtf win wtfPlat: " + wtfPlat + " wtfPrice:" + wtfPrice);
            adapter.setLosePlat(bidPlat);
            adapter.setLosePrice(bidPrice);
            saveWinnerPrice(wtfPrice);

            return false;
        }
    }

    private void loadBidAd() {
        // Acts only when a bid winner with a positive price exists. It marks a bidding win,
        // records the winner's price and selects it before loading and showing.
        DAUAdsAdapter bidAdapter = getBidWinAdapter();
        if (bidAdapter != null && bidAdapter.getAdPrice() > 0) {
            AdState = STATE_BIDDING_WIN;
            bidAdapter.switchRootView(getBannerRootView());
            saveWinnerPrice(bidAdapter.getAdPrice());
            setSelectAdapter(bidAdapter);
            loadBid();
            showBidAd();
        }
    }

    /**
     * Removes the chosen config from the working list, so each platform is tried at most once per
     * pass. If no adapter class is registered for the config, it picks again from what remains,
     * recursing until a class is found or the list empties, which yields null.
     */
    private AdapterPlatConfig getPlatAdapterConfig(List<PlatformWeight> adPlatConfigs, PlatformWeight tAdConfig) {
        AdapterPlatConfig adpaterConfig = null;
        if (tAdConfig != null) {
            Class<?> clazz = getClassByPlatId(tAdConfig.platformId);
            if (clazz != null) {
                adpaterConfig = new AdapterPlatConfig(clazz, tAdConfig);
                adPlatConfigs.remove(tAdConfig);
            } else {
                adPlatConfigs.remove(tAdConfig);
                if (adPlatConfigs.size() > 0) {
                    adpaterConfig = getAdpaterRotate(adPlatConfigs);
                }
            }
        }
        return adpaterConfig;
    }

    /**
     * Pairs an adapter class with the platform config it was chosen for in one rotation step.
     */
    class AdapterPlatConfig {
        Class<?> adapterClass;
        PlatformWeight adPlatConfig;

        public AdapterPlatConfig(Class<?> adapterClass, PlatformWeight adPlatConfig) {
            this.adapterClass = adapterClass;
            this.adPlatConfig = adPlatConfig;
        }

        public PlatformWeight getAdPlatConfig() {
            return adPlatConfig;
        }

        public Class<?> getAdpaterClass() {
            return adapterClass;
        }

        public void setAdPlatConfig(PlatformWeight adPlatConfig) {
            this.adPlatConfig = adPlatConfig;
        }

        public void setAdpaterClass(Class<?> adapterClass) {
            this.adapterClass = adapterClass;
        }
    }

    /**
     * Picks one config: the lowest priority value wins, and ties are broken at random by percent
     * scaled to whole hundredths. For example, two configs at priority 1 with percents 0.3 and 0.7
     * get weights 30 and 70. A draw from 0 to 99 below 30 picks the first, otherwise the second.
     */
    private PlatformWeight getRotaPlatConfig(List<PlatformWeight> adPlatConfigs) {
        if (adPlatConfigs == null || adPlatConfigs.size() == 0) {
            return null;
        }
        if (adPlatConfigs.size() == 1) {
            return adPlatConfigs.get(0);
        }
        PlatformWeight adPlatConfig = null;
        List<PlatformWeight> temp = new ArrayList<>();
        temp.add(adPlatConfigs.get(0));
        int priorityMax = adPlatConfigs.get(0).priority;
        int weight = (int) (temp.get(0).percent * 100);
        for (int i = 1; i < adPlatConfigs.size(); i++) {
            int priorityNow = adPlatConfigs.get(i).priority;
            if (priorityNow < priorityMax) {
                temp.clear();
                priorityMax = priorityNow;
                temp.add(adPlatConfigs.get(i));
                weight = (int) (temp.get(0).percent * 100);
            } else if (priorityNow == priorityMax) {
                temp.add(adPlatConfigs.get(i));
                weight += (int) (adPlatConfigs.get(i).percent * 100);
            }
        }
        if (temp.size() == 1) {
            adPlatConfig = temp.get(0);
            return adPlatConfig;
        } else if (temp.size() > 1) {
            // 同一最高优先级内按权重随机选取
            Random rand = new Random();
            int randomPos = rand.nextInt(weight);
            weight = 0;
            // Walks the tied candidates, summing weights until the running total exceeds the draw.
            for (int i = 0; i < temp.size(); i++) {
                adPlatConfig = temp.get(i);
                weight += (int) (adPlatConfig.percent * 100);
                if (randomPos < weight)
                    break;
            }
        }
        temp.clear();
        return adPlatConfig;
    }

    private AdapterPlatConfig getAdpaterRotate(List<PlatformWeight> adPlatConfigs) {
        PlatformWeight tAdConfig = getRotaPlatConfig(adPlatConfigs);
        AdapterPlatConfig adPlatAdpaterConfig = getPlatAdapterConfig(adPlatConfigs, tAdConfig);
        return adPlatAdpaterConfig;
    }

    /**
     * Current native request task. Each non-banner startRequestAd replaces it, and the request
     * callback re-queues it after a failure.
     */
    NativeRequestTask nativeReqTask;
    private int nativeReqCount;

    /**
     * Banners only cancel the pending refresh, re-enable refresh, and show whatever is cached, or
     * mark a show as pending. Other slot types shut down the previous executor, interrupting its
     * work, and start a fresh NativeRequestTask with the requested count.
     */
    public void startRequestAd(int reqCount) {
        this.nativeReqCount = reqCount;
        // With no adapters the failure is reported at once; with no config the call returns
        // without notifying.
        if (adapters == null || adapters.size() == 0) {
            AdsLog.LogDByDebug("无适配器");
            notifyReceiveAdFailed("无适配器");
            return;
        }
        if (config == null) {
            return;
        }
        if (config.adzType == AdConfigLoader.ADS_TYPE_BANNER) {
            bannerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    cacheBannerAdTask.removeBannerRefreshTask();
                    // Refresh ticks call showCacheBanner only while canAutoRefresh is true.
                    cacheBannerAdTask.setAutoRefresh(true);
                    showCacheBanner();
                }
            });
        } else {
            if (nativeExecutor != null) {
                nativeExecutor.shutdownNow();
                nativeExecutor = null;
            }
            nativeExecutor = Executors.newScheduledThreadPool(1);
            if (nativeReqTask != null) {
                nativeReqTask = null;
            }
            nativeReqTask = new NativeRequestTask();
            nativeReqTask.setReqCount(reqCount);
            nativeExecutor.execute(nativeReqTask);
        }
    }

    public void startRequestBid() {
        // Bid config is applied even when no network stops the request, so it is ready for the
        // next attempt.
        setBidConfig();
        if (AdsNetController.getInstance().isStopRequestWithNoNet()) {
            AdsLog.LogDByDebug(" wtf noNet stop bidding ");
            return;
        }
        setRequestBid();
    }

    /**
     * Price of the ad chosen in the last cycle. runRequestBid and runRequestBannerBid report it
     * through notifyBidResult when it is positive, then reset it to zero.
     */
    double winnerPrice = 0;
    /**
     * Epoch milliseconds held in a double; set when a native pass starts.
     */
    double lastRequestTime = System.currentTimeMillis();

    public void saveWinnerPrice(double bidPrice) {
        winnerPrice = bidPrice;
    }

    /**
     * One native waterfall pass. Each run takes the next config and skips it by calling run again,
     * loads the bid winner, or starts an adapter request. requestStartTime is fixed while
     * attemptCount is still zero, so the pass timeout counts from the first try.
     */
    class NativeRequestTask implements Runnable {
        private int reqCount;
        int totalTimeout;
        int reqTimeout;
        int attemptCount = 0;
        long requestStartTime = System.currentTimeMillis();
        List<PlatformWeight> adapterList;

        public NativeRequestTask() {
            setDefault();
        }

        /**
         * Copies the slot's platform configs into a synchronized working list and derives timeouts
         * in ms: cacheSeconds gives the pass timeout and fillRate the per-request timeout. If the
         * per-request timeout is larger, both fall back: cacheSeconds 5 and fillRate 8 give 5000
         * against 8000, so 9000 and 3000 are used. With no config, the previous values stay.
         */
        private void setDefault() {
            if (config == null) {
                return;
            }
            adapterList = Collections.synchronizedList(new ArrayList<>(config.platformConfigs));
            totalTimeout = new Double(config.cacheSeconds * 1000).intValue();
            reqTimeout = new Double(config.fillRate * 1000).intValue();
            if (reqTimeout > totalTimeout) {
                totalTimeout = 9000;
                reqTimeout = 3000;
            }

            attemptCount = 0;
        }

        @Override
        public void run() {
            if (attemptCount == 0) {
                requestStartTime = System.currentTimeMillis();
                lastRequestTime = requestStartTime;
            }
            AdapterPlatConfig adPlatAdpaterConfig = getAdpaterRotate(adapterList);
            // Timeout counts from the start of the pass, so slow retries end the pass even while
            // configs remain.
            boolean isTimeOut = (System.currentTimeMillis() - requestStartTime) > totalTimeout;
            if (AdsNetController.getInstance().isStopRequestWithNoNet()) {
                AdsLog.LogDByDebug(" wtf run with on net  ");
                adPlatAdpaterConfig = null;
            }
            if (isTimeOut) {
                reportReqOutAdFail();
                adPlatAdpaterConfig = null;
            }

            // Nothing is left to try, so the bid winner is preferred, else failure is reported.
            // Interstitial slots and the no-network case skip the rotation report, and native
            // slots start the next bid round.
            if (adPlatAdpaterConfig == null) {
                if (isSuccessBidAd() && getBidWinAdapter() != null) {
                    setReqListener(getBidWinAdapter());
                    loadBidAd();
                } else {
                    if (config.adzType != AdConfigLoader.ADS_TYPE_INTERS && !AdsNetController.getInstance().isStopRequestWithNoNet()) {
                        reportRotaRequestAd();
                        reportRotaRequestAdFail(requestStartTime);
                    }
                    notifyReceiveAdFailed("No Ad Loaded 请求超时");
                    if (config.adzType == AdConfigLoader.ADS_TYPE_NATIVE) {
                        runRequestBid();
                    }
                }
                return;
            }

            // The skipped config was already removed from the list, so the recursive run moves on
            // to the next candidate.
            if (!canReqInter(adPlatAdpaterConfig.adPlatConfig)) {
                AdsLog.LogDByDebug("请求间隔不足，轮转到次优先级广告");
                run();
                return;
            }

            if (!PlayNumCounter.getInstance().canReqMaxNum(config, adPlatAdpaterConfig.adPlatConfig.spaceTime, adPlatAdpaterConfig.adPlatConfig.platformId)) {
                AdsLog.LogDByDebug("请求or返回or展示or点击，超过上线，轮转到次优先级广告");
                run();
                return;
            }

            DAUAdsAdapter reqAdapter = newDAUAdsdapter(adPlatAdpaterConfig.adapterClass, adPlatAdpaterConfig.adPlatConfig);
            // An adapter needing more than the per-request timeout keeps its own, and the pass
            // timeout grows once by that amount if it is below twice that value. For example, with
            // reqTimeout 3000, an adapter needing 5000 and a total of 9000: 9000 < 10000, so the
            // total becomes 14000 and config.cacheSeconds becomes 14. That cacheSeconds carries
            // into later passes.
            int reqOutTime = reqAdapter.getRotaTimeOut();
            if (reqOutTime > reqTimeout) {
                reqAdapter.setReqOutTime(reqOutTime);
                if (totalTimeout < reqOutTime * 2) {
                    totalTimeout += reqOutTime;
                    config.cacheSeconds = totalTimeout / 1000;
                    AdsLog.LogDByDebug(" setReqOutTime reqOutTime: " + totalTimeout);
                }
            } else {
                reqAdapter.setReqOutTime(reqTimeout);
            }
            attemptCount++;
            if (isHighMemory(reqAdapter)) {
                AdsLog.LogDByDebug("该平台请求消耗cpu导致游戏卡顿，跳过此平台，轮转到次优先级广告");
                run();
                return;
            }

            // A bid winner that outbids this adapter is loaded instead. Otherwise the adapter is
            // asked to load, and if handle refuses, the pass moves on.
            if (isBidWin(reqAdapter)) {
                setReqListener(getBidWinAdapter());
                loadBidAd();
            } else {
                setReqListener(reqAdapter);
                if (!reqAdapter.handle(reqCount)) {
                    run();
                } else {
                    reqAdapter.setNumCount(0);
                }
            }
        }

        public void setReqCount(int reqCount) {
            this.reqCount = reqCount;
        }

        /**
         * On success the rotation is reported, except for interstitials, and either the bid ad
         * starts or the bid state is cleared. On failure with configs left, nativeReqTask is
         * re-queued. With none left, the bid winner is used or failure is reported.
         */
        private void setReqListener(final DAUAdsAdapter reqAdapter) {
            reqAdapter.setReaAdListener(new DAUAdsAdapter.ReaAdListener() {

                @Override
                public void ReqCallBack(Boolean isReady) {
                    AdsLog.LogDByDebug(" ReqCallBack-------- " + isReady);
                    if (isReady) {
                            if (config != null && config.adzType != AdConfigLoader.ADS_TYPE_INTERS) {
                                reportRotaRequestAd();
                                reportRotaRequestAdSuccess(requestStartTime);

                            }
                            if (reqAdapter != null && reqAdapter.isBidding()) {
                                onBidAdStarted();
                            } else {
                                setBidFalse();
                            }
                    } else {
                        if (adapterList != null && adapterList.size() == 0) {
                            if (adapterList.size() == 0) {
                                AdsLog.LogDByDebug("适配器全部轮转完，退出轮转");
                            } else {
                                AdsLog.LogDByDebug("总时长超时，退出轮转");
                            }

                            if (config != null && config.adzType != AdConfigLoader.ADS_TYPE_INTERS) {
                                reportRotaRequestAd();
                                reportRotaRequestAdFail(requestStartTime);
                            }

                            if (isSuccessBidAd() && getBidWinAdapter() != null) {
                                setReqListener(getBidWinAdapter());
                                loadBidAd();
                            } else {
                                notifyReceiveAdFailed("No Ad Loaded 请求超时");
                                if (config != null && config.adzType == AdConfigLoader.ADS_TYPE_NATIVE) {
                                    runRequestBid();
                                }
                            }
                        } else {
                            // Queues the current task on the executor rather than running it on
                            // the callback's thread, and only when the executor still accepts
                            // work.
                            if (nativeExecutor != null && !nativeExecutor.isShutdown()) {
                                if (nativeReqTask != null) {
                                    nativeExecutor.execute(nativeReqTask);
                                }
                            }
                        }
                    }
                }

                @Override
                public void ClickCallBack() {

                }

                @Override
                public void ShowCallBack() {

                }
            });
        }
    }

    private int bannerFailRefreshTime;


    /**
     * Banner waterfall state: status is SHOW while a show waits for a cached banner and LOAD
     * otherwise, showAdapter is the banner on screen, and failCount counts consecutive failed
     * passes. run fills cacheBannerAdapter, bannerRequestTask restarts a pass after rebidding, and
     * bannerRefreshTask shows the next cached banner.
     */
    class CacheBannerTask implements Runnable {
        List<PlatformWeight> adapterList;

        int attemptCount = 0;
        int totalTimeout;
        int reqTimeout;
        private int reqCount;
        long requestStartTime = System.currentTimeMillis();
        BannerRequestStatus status = BannerRequestStatus.LOAD;
        DAUAdsAdapter showAdapter;
        int listSize = 0;
        int failCount = 0;
        /**
         * Refresh ticks only show a banner while this is true; startRequestAd sets it.
         */
        private volatile boolean canAutoRefresh = false;

        public CacheBannerTask() {
            super();
            setDefault();

        }

        // 平台 id 大于 10000 时去掉末两位，得到真实平台 id
        private int getRealPlatId(int platformId) {
            // For example, 10203 maps to 102 and 9001 stays 9001, so related platform ids compare
            // equal in isSkipShowWfAdapter.
            if (platformId > 10000) {
                return platformId / 100;
            }
            return platformId;
        }

        /**
         * Skips a candidate on the same real platform as the on-screen banner when that banner
         * reports it cannot show while loading and fewer than its refresh-time ms have passed
         * since getShowBannerTime. For example, a banner shown 20 s ago with a 30000 ms refresh
         * time is skipped.
         */
        private boolean isSkipShowWfAdapter(AdapterPlatConfig adPlatAdpaterConfig) {
            boolean isSkipShow = false;
            if (showAdapter != null
                    && !showAdapter.canShowLoad()
                    && getRealPlatId(showAdapter.getAdPlatId()) == getRealPlatId(adPlatAdpaterConfig.adPlatConfig.platformId)) {
                long curLoadTime = System.currentTimeMillis();
                long showAdapterLoadTime = showAdapter.getShowBannerTime();
                int refreshTime = getRefreshTime(showAdapter);
                if (curLoadTime - showAdapterLoadTime < refreshTime) {
                    isSkipShow = true;
                }
            }
            return isSkipShow;
        }

        /**
         * Same timeout rules as the native task; listSize keeps the original count of configs.
         */
        private void setDefault() {
            if (config == null) {
                return;
            }
            adapterList = Collections.synchronizedList(new ArrayList<>(config.platformConfigs));
            listSize = adapterList.size();
            totalTimeout = new Double(config.cacheSeconds * 1000).intValue();
            reqTimeout = new Double(config.fillRate * 1000).intValue();
            if (reqTimeout > totalTimeout) {
                totalTimeout = 9000;
                reqTimeout = 3000;
            }

            attemptCount = 0;
        }

        /**
         * Stamps the show time on the new on-screen adapter; null clears it, as showCacheBanner
         * does for bidding adapters.
         */
        public void setShowAdapter(DAUAdsAdapter tempShowAdapter) {
            showAdapter = tempShowAdapter;
            if (showAdapter != null) {
                showAdapter.setShowTime(System.currentTimeMillis());
            }
        }

        public void setBannerRequestStatus(BannerRequestStatus status) {
            this.status = status;
        }

        /**
         * True when a bid winner exists and either holds a loaded bid banner or is a cached
         * non-integrated bid waiting for its real request.
         */
        final boolean isBidBannerLoad() {
            return isSuccessBidAd() && getBidWinAdapter() != null &&
                    (getBidWinAdapter().isLoadBidBanner() || isCacheNonIntegratedBidBanner);
        }

        final boolean isShowBanner() {
            return BannerRequestStatus.SHOW == status;
        }

        /**
         * Starts the next pass right away as a preload, then posts the refresh tick after the
         * shown adapter's refresh time, giving the preload that long to fill cacheBannerAdapter.
         */
        final void showPreLoadBanner(DAUAdsAdapter showAdapter) {
            bannerRequestTask.run();
            mHandler.postDelayed(bannerRefreshTask, getRefreshTime(showAdapter));
            AdsLog.LogD(" 展示回调 BannerShowCallBack " + "adapter " + showAdapter.getAdPlatId() + " 下一次banner刷新时间 " + getRefreshTime(showAdapter));
        }

        final void tryShowBanner() {
            // A newly cached banner is shown only when a show was requested while nothing was
            // cached.
            if (isShowBanner()) {
                showCacheBanner();
            }
        }

        /**
         * Settles a cache-process real bid request. A loaded bid banner becomes the cache;
         * otherwise the pass counts as failed and restarts, at once for the first two failures and
         * then after rewardAmount seconds (30 gives 30000 ms). The cast requires banner configs to
         * be RewardAdzConfig.
         */
        public void tryCacheBidBanner() {
            if (isBidRealBannerLoad()) {
                reportRotaRequestAd();
                reportRotaRequestAdSuccess(requestStartTime);
                failCount = 0;
                cacheBannerAdapter = getBidWinAdapter();
                tryShowBanner();
            } else {
                reportRotaRequestAd();
                reportRotaRequestAdFail(requestStartTime);
                notifyReceiveAdFailed("bid 真实请求失败");

                failCount++;
                if (failCount < 3) {
                    bannerRequestTask.run();
                } else {
                    int delay = new Double(((RewardAdzConfig) config).rewardAmount * 1000).intValue();
                    bannerExecutor.schedule(bannerRequestTask, delay, TimeUnit.MILLISECONDS);
                }
            }
        }

        private boolean isBidRealBannerLoad() {
            // Unlike isBidBannerLoad, a pending non-integrated bid does not count; the bid banner
            // must really be loaded.
            return isSuccessBidAd() && getBidWinAdapter() != null
                    && getBidWinAdapter().isLoadBidBanner() ;
        }

        @Override
        public void run() {
            // With a show pending and a banner already cached, that banner is shown instead of
            // starting a pass.
            if (status == BannerRequestStatus.SHOW) {
                //正在展示中
                if (cacheBannerAdapter != null) {
                    showCacheBanner();
                    return;
                }
            }
            if (attemptCount == 0) {
                requestStartTime = System.currentTimeMillis();
            }

            AdapterPlatConfig adPlatAdpaterConfig = getAdpaterRotate(adapterList);
            boolean isTimeOut = (System.currentTimeMillis() - requestStartTime) > totalTimeout;
            if (AdsNetController.getInstance().isStopRequestWithNoNet()) {
                AdsLog.LogDByDebug(" wtf run with on net  ");
                adPlatAdpaterConfig = null;
            }
            if (isTimeOut) {
                reportReqOutAdFail();
                adPlatAdpaterConfig = null;
            }
            AdsLog.LogD("CacheBannerAdTask isTimeOut " + isTimeOut + " adPlatAdpaterConfig " + adPlatAdpaterConfig);
            // End of the pass. A loaded bid banner becomes the cache, and a pending non-integrated
            // bid gets its real request. Otherwise the pass fails and restarts under the same rule
            // of two immediate retries, then a delay.
            if (adPlatAdpaterConfig == null) {
                if (isSuccessBidAd() && getBidWinAdapter() != null) {
                    DAUAdsAdapter bidWinAdapter = getBidWinAdapter();
                    if (bidWinAdapter.isLoadBidBanner()) {
                        reportRotaRequestAd();
                        reportRotaRequestAdSuccess(requestStartTime);
                        failCount = 0;
                        cacheBannerAdapter = bidWinAdapter;
                        tryShowBanner();
                        return;
                    } else if (isCacheNonIntegratedBidBanner) {
                        realRequestBannerBid(bidWinAdapter, true);
                        return;
                    }
                }

                if (!AdsNetController.getInstance().isStopRequestWithNoNet()) {
                    reportRotaRequestAd();
                    reportRotaRequestAdFail(requestStartTime);
                }
                notifyReceiveAdFailed("No Ad Loaded 请求超时");
                failCount++;
                if (failCount < 3) {
                    bannerRequestTask.run();
                } else {

                    int delay = new Double(((RewardAdzConfig) config).rewardAmount * 1000).intValue();
                    bannerExecutor.schedule(bannerRequestTask, delay, TimeUnit.MILLISECONDS);
                }
                return;
            }
            // Each skip calls run again. The config is already removed, so recursion ends when the
            // list empties or a request starts.
            if (isSkipShowWfAdapter(adPlatAdpaterConfig)) {
                AdsLog.LogDByDebug("跳过请求 正在有效展示期内的banner");
                run();
                return;
            }

            if (!canBannerReqInter(adPlatAdpaterConfig.adPlatConfig, config.adzName)) {
                AdsLog.LogDByDebug("请求间隔不足，轮转到次优先级广告");
                run();
                return;
            }

            if (!PlayNumCounter.getInstance().canReqMaxNum(config, adPlatAdpaterConfig.adPlatConfig.spaceTime, adPlatAdpaterConfig.adPlatConfig.platformId)) {
                AdsLog.LogDByDebug("请求or返回or展示or点击，超过上线，轮转到次优先级广告");
                run();
                return;
            }
            DAUAdsAdapter reqAdapter = newDAUAdsdapter(adPlatAdpaterConfig.adapterClass, adPlatAdpaterConfig.adPlatConfig);
            int reqOutTime = reqAdapter.getRotaTimeOut();
            if (reqOutTime > reqTimeout) {
                reqAdapter.setReqOutTime(reqOutTime);
                if (totalTimeout < reqOutTime * 2) {
                    totalTimeout += reqOutTime;
                    config.cacheSeconds = totalTimeout / 1000;
                    AdsLog.LogDByDebug(" setReqOutTime reqOutTime: " + totalTimeout);
                }
            } else {
                reqAdapter.setReqOutTime(reqTimeout);
            }
            attemptCount++;
            if (isHighMemory(reqAdapter)) {
                AdsLog.LogDByDebug("该平台请求消耗cpu导致游戏卡顿，跳过此平台，轮转到次优先级广告");
                run();
                return;
            }

            // The listener routes this adapter's load and show results into BannerReqCallBackTask
            // and BannerShowCallBackTask.
            setReqListener(reqAdapter);
            if (!reqAdapter.handle(reqCount)) {
                try {
                    run();
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                reqAdapter.setNumCount(0);
            }
        }

        /**
         * Cancels a pending refresh tick so a new start does not overlap an old one.
         */
        public void removeBannerRefreshTask() {
            mHandler.removeCallbacks(bannerRefreshTask);
        }

        public void setAutoRefresh(boolean canRefresh) {
            this.canAutoRefresh = canRefresh;
        }

        /**
         * The tick arrives on the Handler's thread and hands the show to bannerExecutor, so it
         * runs in order with other banner work.
         */
        private final Runnable bannerRefreshTask = new Runnable() {
            @Override
            public void run() {
                bannerExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AdsLog.LogD("bannerRefreshTask canAutoRefresh " + canAutoRefresh);
                        if (canAutoRefresh) {
                            showCacheBanner();
                        }
                    }
                });
            }
        };

        /**
         * Starts a new cycle. It begins a banner bid round unless one is already running, clears
         * AdState, then rebuilds the list and timeouts before running a pass synchronously.
         */
        final Runnable bannerRequestTask = new Runnable() {
            @Override
            public void run() {
                if (!isStartRequestBid) {
                    runRequestBannerBid();
                }
                AdState = -1;

                cacheBannerAdTask.setDefault();
                cacheBannerAdTask.run();
            }
        };

        public void setReqListener(final DAUAdsAdapter reqAdapter) {
            reqAdapter.setBannerReadAdListener(new CacheBannerListener(this, DAUWaterFallController.this, reqAdapter));
        }
    }

    /**
     * Recreated on each non-banner startRequestAd.
     */
    ScheduledExecutorService nativeExecutor;


    /**
     * Lazily creates the single-thread banner executor and the banner task. Most banner paths use
     * both without null checks, so this must run first.
     */
    protected void createBannerReqTimer() {
        if (null == bannerExecutor) {
            bannerExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        if (cacheBannerAdTask == null) {
            cacheBannerAdTask = new CacheBannerTask();
        }
    }

    ScheduledExecutorService bannerExecutor = null;

    /**
     * Queues a fresh pass without marking a show, so a success only fills the cache.
     */
    public void loadWfBanner() {
        bannerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cacheBannerAdTask.setDefault();
                cacheBannerAdTask.run();
            }
        });
    }


    /**
     * The next banner to show. Waterfall and bid results set it, and showCacheBanner clears it
     * once the banner is taken.
     */
    volatile DAUAdsAdapter cacheBannerAdapter = null;
    protected CacheBannerTask cacheBannerAdTask = null;

    /**
     * Marks a show as pending; if a banner is cached, shows it and resets status to LOAD. Bidding
     * banners go through showBannerBidAd with the task's listener, so their show callback still
     * preloads. With nothing cached, status stays SHOW and the next success comes back here
     * through tryShowBanner.
     */
    public void showCacheBanner() {
        AdsLog.LogD("DAUWaterFallController showCacheBanner cacheBannerAdapter  " + cacheBannerAdapter);
        cacheBannerAdTask.setBannerRequestStatus(BannerRequestStatus.SHOW);

        if (cacheBannerAdapter != null) {
            cacheBannerAdTask.setBannerRequestStatus(BannerRequestStatus.LOAD);
            if (cacheBannerAdapter.isBidding()) {
                cacheBannerAdTask.setShowAdapter(null);
                cacheBannerAdTask.setReqListener(cacheBannerAdapter);
                showBannerBidAd(cacheBannerAdapter);
            } else {
                cacheBannerAdTask.setShowAdapter(cacheBannerAdapter);
                cacheBannerAdapter.switchRootView(getBannerRootView());
                cacheBannerAdapter.startShowAd();
            }
            cacheBannerAdapter = null;
        }
    }

    public void setHighMemorySDK(boolean isHighMemorySDK) {
        this.isHighMemorySDK = isHighMemorySDK;
    }

    private boolean isHighMemorySDK = false;

    private boolean isHighMemory(DAUAdsAdapter adapter) {
        // Only banner adapters are checked, and only after setHighMemorySDK(true).
        if (isHighMemorySDK && adapter != null && adapter instanceof DAUBannerAdapter) {
            DAUBannerAdapter bannerAdapter = (DAUBannerAdapter) adapter;
            return bannerAdapter.isHighMemoryBanner();
        }
        return false;
    }

    @Override
    public void checkRequestComplete() {
        // Does nothing until createBannerReqTimer has created the executor.
        if (bannerExecutor == null) return;
        bannerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cacheBidBanner();
            }
        });
    }


    /**
     * True while a bid winner that loads separately from bidding waits for its real request
     * because no banner was cached. It is cleared when that request starts or a new bid round
     * begins.
     */
    volatile boolean isCacheNonIntegratedBidBanner = false;

    /**
     * A winner that loads during bidding is compared at once. Otherwise, with no cached banner the
     * real request is deferred; with one, the request goes ahead only if the bid price is higher,
     * else the bid is dropped and the cached price kept. With no winner, bidding may be retried.
     */
    private void cacheBidBanner() {
        DAUAdsAdapter bidWinAdapter = getBidWinAdapter();
        if (bidWinAdapter != null && isSuccessBidAd()) {
            if (bidWinAdapter.isRequestAndLoad()) {
                compareBidBannerPrice(bidWinAdapter);
            } else {
                if (!isCacheBanner()) {
                    isCacheNonIntegratedBidBanner = true;
                    AdsLog.LogDByDebug("非一体 bid 缓冲成功 未发起真实请求");
                } else {
                    //发起真实请求
                    if (cacheBannerAdapter.getAdPrice() < bidWinAdapter.getAdPrice()) {
                        realRequestBannerBid(bidWinAdapter, false);
                    } else {
                        bidWinAdapter.setLoadBidBanner(false);
                        saveWinnerPrice(cacheBannerAdapter.getAdPrice());
                        setBidFalse();
                        isStartRequestBid = false;
                    }
                }
            }
        } else {
            bidBannerFailRequest();
        }
    }

    /**
     * Starts the real load of a bid winner with a 3000 ms timeout. If handle refuses, the listener
     * is detached and the failure path runs at once, including tryCacheBidBanner inside the cache
     * process.
     */
    final void realRequestBannerBid(DAUAdsAdapter adapter, boolean isCacheProcess) {
        isCacheNonIntegratedBidBanner = false;
        adapter.setReqOutTime(3000);
        adapter.setBannerReadAdListener(new BidBannerListener(this, adapter,isCacheProcess));
        if (!adapter.handle(0)) {
            adapter.setBannerReadAdListener(null);
            trySetBannerSecondBidAdapter(adapter);
            if (isCacheProcess) {
                cacheBannerAdTask.tryCacheBidBanner();
            }
        }
    }

    private void bidBannerFailRequest() {
        // Retries bidding only if more than 3000 ms have passed since the last banner bid round
        // began. Sooner than that, for example after 2000 ms, it only clears isStartRequestBid, so
        // the next bannerRequestTask starts a round.
        if (System.currentTimeMillis() - lastcheckBannerRequestCompleteTime > 3000) {
            runRequestBannerBid();
        } else {
            isStartRequestBid = false;
        }
    }

    /**
     * Start time of the latest banner bid round, set by runRequestBannerBid.
     */
    private volatile long lastcheckBannerRequestCompleteTime = System.currentTimeMillis();

    /**
     * With a cached banner, the bid must beat its price to take the cache; with none, the bid
     * banner is simply marked loaded. Either way, the bid round counts as finished.
     */
    final void compareBidBannerPrice(DAUAdsAdapter adapter) {
        if (isCacheBanner()) {
            isBidWinCacheBannerAdapter(adapter);
        } else {
            adapter.setLoadBidBanner(true);
        }
        isStartRequestBid = false;
    }

    private void isBidWinCacheBannerAdapter(DAUAdsAdapter adapter) {
        // A strictly higher bid replaces the cache and records the displaced price as the bid's
        // lose price when higher. For example, cache 1.0, bid 1.5 and lose price 0.8 give a lose
        // price of 1.0. A tie keeps the cached banner.
        if (cacheBannerAdapter.getAdPrice() < adapter.getAdPrice()) {
            int platId = cacheBannerAdapter.getAdPlatId();
            double bidEcpmPrice = cacheBannerAdapter.getAdPrice();
            if (bidEcpmPrice > adapter.getLosePrice()) {
                adapter.setLosePlat(platId);
                adapter.setLosePrice(bidEcpmPrice);
            }
            adapter.setLoadBidBanner(true);
            cacheBannerAdapter = adapter;
        } else {
            adapter.setLoadBidBanner(false);
            saveWinnerPrice(cacheBannerAdapter.getAdPrice());
            setBidFalse();
        }
    }


    /**
     * When the first bid winner fails to load, the second entry in sortedAdapters takes over if it
     * loads during bidding and has a positive price. The first is removed, told it lost and
     * finished, and the third entry's data becomes the new winner's lose data. Otherwise the
     * failed bid is dropped and bidding may be retried.
     */
    final void trySetBannerSecondBidAdapter(DAUAdsAdapter adapter) {
        if (sortedAdapters.size() >= 2) {
            DAUAdsAdapter secondAdapter = sortedAdapters.get(1);
            if (secondAdapter != null && secondAdapter.isRequestAndLoad()
                    && secondAdapter.getAdPrice() > 0) {
                sortedAdapters.remove(0);
                // Reported price is the failed price plus a random margin from 0.0001 up to just
                // under 0.0101.
                adapter.receiveBidResult(false, adapter.getAdPrice() + Math.random() / 100 + 0.0001, "loadFail", new HashMap<String, Object>());
                adapter.finish();
                setmWinAdapter(secondAdapter);
                if (sortedAdapters.size() >= 2 && sortedAdapters.get(1) != null) {
                    secondAdapter.setLosePlat(sortedAdapters.get(1).getAdPlatId());
                    secondAdapter.setLosePrice(sortedAdapters.get(1).getAdPrice());
                }
                compareBidBannerPrice(secondAdapter);
            } else {
                adapter.setLoadBidBanner(false);
                saveWinnerPrice(adapter.getAdPrice() + Math.random() / 100 + 0.0001);
                setBidFalse();
                bidBannerFailRequest();
            }
        } else {
            adapter.setLoadBidBanner(false);
            saveWinnerPrice(adapter.getAdPrice() + Math.random() / 100 + 0.0001);
            setBidFalse();
            bidBannerFailRequest();
        }
    }


    private boolean isCacheBanner() {
        return cacheBannerAdapter != null;
    }

    final int getBannerFailTime(DAUAdsAdapter adapter) {
        // The cast throws unless the adapter is a DAUBannerAdapter.
        DAUBannerAdapter bannerAdapter = (DAUBannerAdapter) adapter;
        return bannerAdapter.getBannerFailTime();
    }

    private int getRefreshTime(DAUAdsAdapter adapter) {
        DAUBannerAdapter bannerAdapter = (DAUBannerAdapter) adapter;
        return bannerAdapter.getBannerRefreshTime();
    }

    /**
     * Closes the previous banner cycle by reporting winnerPrice when positive and allowed, shown
     * meaning the bid won. It then resets the price and starts a new round; with no network,
     * isStartRequestBid is cleared instead.
     */
    private void runRequestBannerBid() {
        isCacheNonIntegratedBidBanner = false;
        lastcheckBannerRequestCompleteTime = System.currentTimeMillis();
        double winPrice = winnerPrice;
        if (winPrice > 0) {
            boolean isShow = AdState == STATE_BIDDING_WIN;
            if (canNotifyBidResult()) {
                notifyBidResult(isShow, winPrice);
            }
        }
        winnerPrice = 0;
        setBidConfig();
        AdsLog.LogDByDebug("runRequestBannerBid  ");
        if (AdsNetController.getInstance().isStopRequestWithNoNet()) {
            AdsLog.LogDByDebug("runRequestBannerBid  wtf noNet stop bidding ");
            isStartRequestBid = false;
            return;
        }
        setRequestBid();
    }

    /**
     * Non-banner variant: reports the previous price, then, for slots other than splash, starts
     * bidding on the Handler after the advance delay.
     */
    private void runRequestBid() {
        double advanceTime = getStartRequestBidAdvanceTime();
        double winPrice = winnerPrice;
        if (winPrice > 0) {
            notifyBidResult(AdState == STATE_BIDDING_WIN, winPrice);
        }
        if (config.adzType == AdConfigLoader.ADS_TYPE_SPLASH) {
            return;
        }
        winnerPrice = 0;
        setBidConfig();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsLog.LogDByDebug("runRequestBid  ");
                if (AdsNetController.getInstance().isStopRequestWithNoNet()) {
                    AdsLog.LogDByDebug(" wtf noNet stop bidding ");
                    return;
                }
                setRequestBid();
            }
        }, PriceFormatter.toLong(advanceTime * 1000));
    }

    /**
     * For banners the delay in seconds is rewardAmount minus cacheSeconds2, each converted by
     * PriceFormatter.toLong and floored at 0, so 30 and 5 give 25. Other slots wait 3 s.
     */
    private double getStartRequestBidAdvanceTime() {
        if (config == null) {
            return 3;
        }
        if (config.adzType == AdConfigLoader.ADS_TYPE_BANNER) {
            double rewaardLoadT = PriceFormatter.toLong(((RewardAdzConfig) config).rewardAmount);
            double requestAdvanceT = PriceFormatter.toLong(((RewardAdzConfig) config).cacheSeconds2);
            return Math.max((rewaardLoadT - requestAdvanceT), 0);
        }
        return 3;
    }

    private void showBannerBidAd(DAUAdsAdapter adapter) {
        // A winner that loads during bidding is asked to load here before it is attached, priced
        // and shown.
        AdState = STATE_BIDDING_WIN;
        if (adapter.isRequestAndLoad()) {
            adapter.handle(0);
        }
        adapter.switchRootView(getBannerRootView());
        saveWinnerPrice(adapter.getAdPrice());
        setSelectBannerShowAdapter(adapter);
        showBidBannerAd(adapter);
    }

    /**
     * equals(AdsBidType) compares ordinals only, so LOAD matches the first AdsBidType constant and
     * SHOW the second.
     */
    enum BannerRequestStatus {
        LOAD, SHOW;

        public boolean equals(AdsBidType adsBidType) {
            return this.ordinal() == adsBidType.ordinal();
        }
    }

}
