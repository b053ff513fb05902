/*
 * Runs one ad slot's load-and-show cycle on the main-thread Handler. Configured platform adapters
 * are requested one numbered group at a time, and loaded waterfall adapters are collected in
 * loadAdapters, keyed by priority. The best waterfall price is then compared with the base class's
 * bidding winner. requestAdapters starts a round through an AdsNetController time task, which
 * requests the backfill adapters and then group 1. Adapter callbacks feed checkRequestComplete,
 * which either advances to the next group or ends the round and sets AdState through
 * selectSuccessShowAd, and show() branches on that state. init must run with a non-null config
 * before any request, because mHandler is created only then.
 */
package com.jh.controllers;

import ads.config.model.AdzConfig2;
import ads.config.model.PlatformWeight;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adv.core.AdsManager;
import com.jh.adapters.DAUAdsAdapter;
import com.jh.configmanager.AdConfigLoader;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsNetController;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class DAUGroupController extends BaseAdController {
	String logTag = "DAUGroupController";
	//请求成功的adapter队列
	TreeMap<Double, DAUAdsAdapter> loadAdapters = new TreeMap<>();
	//配置中所有的平台，平台id对应adapter
	HashMap<Integer, DAUAdsAdapter> platAdapters = new HashMap<Integer, DAUAdsAdapter>();
	//用于分组轮询
	Map<Integer, DAUAdsAdapter> groupAdapters = new ConcurrentHashMap<Integer, DAUAdsAdapter>();
	/**
	 * True while no group round is running. Retries start a new round only when it is true, and
	 * selectSuccessShowAd does nothing while it is false.
	 */
	boolean isCompleteRequest = true;
	/**
	 * Reset when group 1 starts; each later group compares elapsed time against requestOutTime to
	 * end the whole round early.
	 */
	long requestStartTime = System.currentTimeMillis();
	int requestOutTime;
	int requestTimeout = 3000;
	/**
	 * Per-adapter request timeout, also used to schedule TimeDownRunnable at skipOutTime + 2000 ms
	 * after a group is posted.
	 */
	int skipOutTime;
	int currentGroup = 1;

	/**
	 * Set to the current time when bidding wins; passed to reportRotaRequestAdSuccess when a
	 * timed-down check finds the round already finished.
	 */
	double bidStartTime = System.currentTimeMillis();
	/**
	 * Backfill adapters built from config.platformWeights. They are requested all at once outside
	 * the group rotation, and isWaterfallLoaded ignores them.
	 */
	HashMap<Integer, DAUAdsAdapter> outPlatAdapters = new HashMap<Integer, DAUAdsAdapter>();
	DAUAdsAdapter showingAdapter;
	/**
	 * Tracks a bidding adapter shown directly through the C2S path in show(), kept apart from
	 * showingAdapter.
	 */
	DAUAdsAdapter outPlatShowAdapter;

	public Handler mHandler;
	private volatile boolean isRequestAds = false;
	public Runnable RequestAdRunnable = new Runnable() {
		@Override
		public void run() {
			log("3s-ReQuestAdRunnable");
			mHandler.removeCallbacks(DelayRequestAdRunnable);
			requestAdapters();
		}
	};

	int delayRequestTime;
	public Runnable DelayRequestAdRunnable = new Runnable() {
		@Override
		public void run() {
			// Retries only when no grouped waterfall adapter is loaded and no round is running.
			if (!isWaterfallLoaded()) {
				if (isCompleteRequest) {
					requestAdapters();
				}
			}
		}
	};
	AdapterQueueRunnable groupRunner;
	//组内平台请求超时后检查请求是否完成
	private Runnable TimeDownRunnable = new Runnable() {
		@Override
		public void run() {
			log("TimeDownRunnable group");
			// Passes true for both force and isTimeDown, so the group is settled even if adapters
			// are still waiting.
			checkRequestComplete(true);
		}
	};

	int defaultShowOutTime = 4000;

	/**
	 * Notifies whichever adapters are on screen that showing timed out, and drops them so the
	 * lifecycle calls below no longer reach them.
	 */
	protected Runnable TimeShowRunnable = new Runnable() {
		@Override
		public void run() {

			if (showingAdapter != null) {
				int platId = showingAdapter.getAdPlatId();
				log("TimeShowRunnable platId " + platId);
				showingAdapter.notifyShowTimeOut();
				showingAdapter = null;
			}
			if (outPlatShowAdapter != null) {
				int platId = outPlatShowAdapter.getAdPlatId();
				log("TimeShowRunnable platId " + platId);
				outPlatShowAdapter.notifyShowTimeOut();
				outPlatShowAdapter = null;
			}
		}
	};

	/**
	 * Uses the shown waterfall adapter's limit first, then the C2S-shown adapter's, then the 4000
	 * ms default.
	 */
	protected int getShowOutTime() {
		if (showingAdapter != null) {
			return showingAdapter.getShowOutTime();
		}
		if (outPlatShowAdapter != null) {
			return outPlatShowAdapter.getShowOutTime();
		}
		return defaultShowOutTime;
	}

	@Override
	public void init(Context context) {
		super.init(context);
		initAd(context);
	}

	/**
	 * Converts config seconds to milliseconds. Example: cacheSeconds 200 and fillRate 20 give
	 * 200000 and 20000. Since 20000 < 30000, both are replaced together with 60000 and 300000.
	 */
	private void initAd(Context context) {
		if (config == null) {
			return;
		}
		requestOutTime = new Double(config.cacheSeconds * 1000.0).intValue();
		skipOutTime = new Double(config.fillRate * 1000.0).intValue();
		log("iReqOutTime : " + requestOutTime + "  skipOutTime : " + skipOutTime);
		if (skipOutTime < 30000 || requestOutTime < 100000) {
			skipOutTime = 60000;
			requestOutTime = 300000;
		}
		// Example: timeout 3 gives 3000, which is raised to the 5000 ms floor.
		delayRequestTime = new Double(config.timeout * 1000.0).intValue();
		if (delayRequestTime < 5000) {
			delayRequestTime = 5000;
		}
		// mHandler exists only after this line, so every Runnable and post in this class depends
		// on initAd having passed the null-config check.
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Walks keys in ascending order. A strictly higher price replaces the current pick and is
	 * marked as a high-price show. On an equal price within the same hundred-bucket of key, the
	 * adapter with the lower getShowNumPercent wins. Example: keys 101.0 and 150.0 (bucket 1),
	 * both priced 2.0, with show percents 30 and 10, select the 150.0 adapter. Keys 101.0 and
	 * 205.0 at equal price keep 101.0.
	 */
	private DAUAdsAdapter selectAdapter() {
		List<Double> numArray = new ArrayList<>(loadAdapters.keySet());
		int listCount = numArray.size();
		if (listCount < 1) {
			log("selectAdapter dauAdapter " + null);
			return null;
		}
		DAUAdsAdapter dauAdapter = loadAdapters.get(numArray.get(0));
		int num = (int) (numArray.get(0) / 100);
		double price = dauAdapter.getAdPrice();

		for (int i = 1; i < numArray.size(); i++) {
			DAUAdsAdapter da = loadAdapters.get(numArray.get(i));
			int b = (int) (numArray.get(i) / 100);
			double p = da.getAdPrice();
			if (p > price) {
				da.setHighPriceShowType();
				dauAdapter = da;
				num = b;
				price = p;
			} else if ((p == price && num == b) && dauAdapter.getShowNumPercent() > da.getShowNumPercent()) {
				dauAdapter = da;
				num = b;
				price = p;
			}
		}
		log("selectAdapter dauAdapter" + " plat：" + dauAdapter.getAdPlatId() + " price：" + dauAdapter.getAdPrice());
		return dauAdapter;
	}

	/**
	 * Picks the round's winner once the group round is done and the bid side has either succeeded
	 * or has no bid. A strictly higher bid price wins, so a tie goes to the waterfall branch.
	 */
	private void selectSuccessShowAd() {
		log(" selectSuccessShowAd isCompleteRequest : " + isCompleteRequest);

		if (!isCompleteRequest) {
			return;
		}

		if (!isSuccessBidAd() && !isNoBid()) {
			return;
		}

		DAUAdsAdapter waterFallAdapter = null;
		DAUAdsAdapter bidAdapter = null;
		int waterFallPlatId = -1;
		int bidPlatId = -1;
		double bidPrice = 0;
		double waterFallPrice = 0;

		int waterFallSize = loadAdapters.size();
		if (waterFallSize > 0) {
			waterFallAdapter = selectAdapter();
			if (waterFallAdapter != null) {
				waterFallPrice = waterFallAdapter.getAdPrice();
				waterFallPlatId = waterFallAdapter.getAdPlatId();
			}
		}

		if (isSuccessBidAd()) {
			bidAdapter = getBidWinAdapter();
			if (bidAdapter != null) {
				bidPrice = bidAdapter.getAdPrice();
				bidPlatId = bidAdapter.getAdPlatId();
			}
		}

		if (bidPrice > waterFallPrice) {
			log(" Bidding win：platId:" + bidPlatId + " price:" + bidPrice);
			AdState = STATE_BIDDING_WIN;
			// The bid winner's stored lose price only rises. The waterfall price replaces it only
			// when higher.
			if (waterFallPrice > bidAdapter.getLosePrice()) {
				bidAdapter.setLosePrice(waterFallPrice);
				bidAdapter.setLosePlat(waterFallPlatId);
			}

			setSelectAdapter(bidAdapter);
			bidStartTime = System.currentTimeMillis();
			loadBid();
			notifyBidResult(true, bidPrice);
			if (config != null) {
				AdsManager.getInstance().ecpmCallBack(config.adzType, bidPrice);
			}
		} else {
			log(" Waterfall win：platId:" + waterFallPlatId + " price:" + waterFallPrice);
			AdState = STATE_WATERFALL_WIN;
			// Tells the bid side it lost, giving the waterfall price, and clears its success flag.
			if (isSuccessBidAd()) {
				notifyBidResult(false, waterFallPrice);
				setBidFalse();
			}
			if (waterFallAdapter != null) {
				// When no bid adapter exists, this records price 0 and plat -1.
				waterFallAdapter.setLosePrice(bidPrice);
				waterFallAdapter.setLosePlat(bidPlatId);
			}
			if (config != null) {
				AdsManager.getInstance().ecpmCallBack(config.adzType, waterFallPrice);
			}
		}
	}

	//分组
	public void requestAdaptersByGroup(int group) {
		// Requests one group and recurses to later groups when nothing in it can be requested.
		// With no platforms at all, only the bid request is made. Example: with groups 1 and 3
		// configured, group 2 finds no adapters, so the call moves on to 3.
		if (platAdapters.size() < 1) {
			log("requestAdaptersByGroup 空轮转  ");
			setRequestBid();
			return;
		}
		currentGroup = group;
		int reqNum = 0;

		// Group 1 starts a fresh round: it restarts the clock and reports the round plus the bid
		// request.
		if (currentGroup == 1) {
			requestStartTime = System.currentTimeMillis();
			reportRotaRequestAd();
			setRequestBid();
		} else {
			// Example: with requestOutTime 300000, a group reached more than 300 s after group 1
			// ends the round and schedules a retry.
			if (System.currentTimeMillis() - requestStartTime > requestOutTime) {
				log("requestAdaptersByGroup 总超时超时  ");
				reportReqOutAdFail();
				isCompleteRequest = true;
				DelayRequest();
				return;
			}
		}

		int groupNum = 0;
		groupAdapters.clear();
		Iterator<Map.Entry<Integer, DAUAdsAdapter>> iterator = platAdapters.entrySet().iterator();
		boolean isContain = true;
		// A new runner per group, so its position counter starts at zero.
		groupRunner = new AdapterQueueRunnable(); 
		int allMaxGroup = 1;
		while (iterator.hasNext()) {
			Map.Entry<Integer, DAUAdsAdapter> entry = iterator.next();
			Integer key = entry.getKey();
			DAUAdsAdapter dau = entry.getValue();
			// The highest group id over all adapters, at least 1, decides when recursion stops.
			if (dau.getAdGroupId() > allMaxGroup) {
				allMaxGroup = dau.getAdGroupId();
			}
			if (dau.getAdGroupId() == group) {
				groupNum++;
				groupAdapters.put(key, dau);
				// Skips adapters already requesting, already loaded or currently showing.
				if (!dau.getStateRequest() && !dau.getStateSuccess() && dau != showingAdapter) {
					isContain =true;
					// An adapter is left out when a loaded adapter shares its non-empty level
					// string; an empty or null level never blocks.
					Iterator<Double> it = loadAdapters.keySet().iterator();
					while (it.hasNext()) {
						Double num1 = it.next();
						DAUAdsAdapter dau1 = loadAdapters.get(num1);

						String level =dau.getAdPlatConfig().level;
						if (!TextUtils.isEmpty(level) && level.equals(dau1.getAdPlatConfig().level)) {
							isContain = false;
							break;
						}
					}
					if (isContain) {
						reqNum++;
						// The timeout and start state are set before queueing, so
						// isRequestComplete counts the adapter as waiting before handle() runs.
						dau.setReqOutTime(skipOutTime);
						dau.setStateStart();
						groupRunner.addAdapter(dau);
					}
				}
			}
		}
		if (reqNum > 0) {
			isCompleteRequest = false;
			mHandler.post(groupRunner);
			// Example: skipOutTime 60000 forces a group check after 62000 ms, unless every adapter
			// reports back sooner.
			mHandler.postDelayed(TimeDownRunnable, skipOutTime + 2000);
		} else if (groupNum > 0) {
			isCompleteRequest = false;
			if (allMaxGroup == currentGroup && platAdapters.size() == 1) {
				isCompleteRequest = true;
				groupAdapters.clear();
			} else {
				if (groupIsLoad()) {
					isCompleteRequest = true;
					groupAdapters.clear();
				} else {
					requestAdaptersByGroup(currentGroup + 1);
				}
			}
		} else {
			// The group number has no adapters: skip ahead until allMaxGroup. Past that, the round
			// ends with a failure report, a delayed retry and a final check.
			if (allMaxGroup > currentGroup) {
				isCompleteRequest = false;
				requestAdaptersByGroup(currentGroup + 1);
			} else {
				groupAdapters.clear();
				isCompleteRequest = true;
				log("requestAdaptersByGroup 全部轮转完 ");
				reportRotaRequestAdFail(requestStartTime);
				DelayRequest();
				checkRequestComplete();
			}
		}
	}

	/**
	 * True when some adapter in the current group has loaded and is not the one on screen.
	 */
	private boolean groupIsLoad() {
		boolean isLoad = false;
		Iterator<Map.Entry<Integer, DAUAdsAdapter>> iterator = groupAdapters.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, DAUAdsAdapter> entry = iterator.next();
			Integer key = entry.getKey();
			DAUAdsAdapter adapter = entry.getValue();
			if (adapter.getStateSuccess() && adapter != showingAdapter) {
				isLoad = true;
			}
		}
		return isLoad;
	}

	/**
	 * Starts every idle backfill adapter at once with a 90000 ms timeout. No group timer is set
	 * and isCompleteRequest is not touched.
	 */
	private void requestAdaptersOutPlat() {
		if (outPlatAdapters.size() < 1) {
			return;
		}
		Iterator<Map.Entry<Integer, DAUAdsAdapter>> iterator = outPlatAdapters.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, DAUAdsAdapter> entry = iterator.next();
			Integer key = entry.getKey();
			DAUAdsAdapter dau = entry.getValue();
			if (!dau.getStateRequest() && !dau.getStateSuccess() &&
					dau != showingAdapter
			) {
				dau.setReqOutTime(90000);
				dau.handle(0);
				dau.setDefaultShowType();
			}
		}
	}

	@Override
	public void checkRequestComplete() {
		checkRequestComplete(false);
	}

	private void checkRequestComplete(boolean isTimeDown) {
		// A timed-down check is always forced; a callback-driven check is neither.
		checkRequestComplete(isTimeDown, isTimeDown);
	}

	public void checkRequestComplete(boolean force, boolean isTimeDown) {
		if (isRequestComplete(force, isTimeDown)) {
			selectSuccessShowAd();
		}
	}

	/**
	 * After a bidding win, only the bid cache counts. Otherwise any entry in loadAdapters counts,
	 * then a loaded C2S bid adapter.
	 */
	public boolean isLoaded() {
		log("isLoaded mLoadAdapters : " + loadAdapters + " AdState: " + AdState);
		if (AdState == STATE_BIDDING_WIN) {
			return isBidCached();
		}

		if (loadAdapters != null && loadAdapters.size() > 0) {
			return true;
		}
		return GetLoadC2SBidAdapter() != null;
	}

	/**
	 * 瀑布流平产生了加载成功的平台
	 */
	public boolean isWaterfallLoaded() {
		log("isLoaded mLoadAdapters : " + loadAdapters);
		if (loadAdapters != null && loadAdapters.size() > 0) {
			// Backfill adapters can also sit in loadAdapters, so entries are checked against
			// outPlatAdapters.
			Iterator<Map.Entry<Double, DAUAdsAdapter>> iterator = loadAdapters.entrySet().iterator();
			boolean isWaterFallWin = false;
			while (iterator.hasNext()) {
				Map.Entry<Double, DAUAdsAdapter> entry = iterator.next();
				DAUAdsAdapter dauadpter = entry.getValue();
				int id = dauadpter.getAdPlatId();
				//不在补填平台集合中的即为瀑布流平台
				if (!outPlatAdapters.containsKey(id)) {
					isWaterFallWin = true;
					break;
				}
			}
			return isWaterFallWin;
		}
		return false;
	}

	/**
	 * The pending config is applied here, so the updateNewConfig call inside requestAdapters finds
	 * nothing new and does not rebuild again.
	 */
	public void load() {
		log("load 发起请求");
		isRequestAds = true;
		updateNewConfig();
		setRequestAdAdapter();
		requestAdapters();
	}

	public void show(final ShowCallback callback) {
		// A bidding win shows only from cache. The state is reset whether or not it showed.
		if (AdState == STATE_BIDDING_WIN) {
			if (isBidCached()) {
				callback.onAdSuccessShow();
				showingAdapter = getBidWinAdapter();
				if (showingAdapter != null) {
					showingAdapter.addFullScreenView();
				}
				showBidAd();
			}
			setDefaultAdState();
			return;
		} else if (AdState == STATE_WATERFALL_WIN) {
			// A waterfall win with nothing left in loadAdapters just resets the state, without
			// calling the callback.
			if (loadAdapters.size() > 0) {
				DAUAdsAdapter adapter = selectAdapter();
				startShow(adapter, callback);
			} else {
				setDefaultAdState();
			}
			return;
		}

		// No decided state: the base class compares the loaded C2S bid adapter with the best
		// waterfall adapter.
		DAUAdsAdapter bidadapter = GetLoadC2SBidAdapter();
		DAUAdsAdapter waterfalldapter = selectAdapter();
		DAUAdsAdapter showAdapter = GetCompareC2SPricePlat(bidadapter, waterfalldapter);
		if (showAdapter != null) {
			if (showAdapter.isBidding()) {
				showAdapter.setC2SAdvanceShowType();
				// Flagged so that its later onAdLoaded and onAdClosed are not handled as a bid win
				// or bid close.
				showAdapter.setIsOutPlatC2SShowAdapter(true);
				callback.onAdSuccessShow();
				outPlatShowAdapter = showAdapter;
				showAdapter.addFullScreenView();
				showAdapter.startShowAd();
			} else {
				// A waterfall adapter shown outside a decided round carries no lose price, and any
				// bid success is withdrawn.
				showAdapter.setLosePrice(0);
				showAdapter.setLosePlat(-1);
				if (isSuccessBidAd()) {
					setBidFalse();
				}
				startShow(showAdapter, callback);
			}
		} else {
			// Nothing is available locally: the view is attached to the bid winner if there is
			// one, and the C2S show attempt is left to the base class.
			DAUAdsAdapter dau = getBidWinAdapter();
			if (dau != null) {
				dau.addFullScreenView();
			}
			tryShowC2S();
		}

	}

	/**
	 * A loaded adapter is shown and, if it is waterfall, removed from loadAdapters. If that
	 * empties the list on a slot that is neither splash nor icon, onAdFailedToShow follows the
	 * success, so the callback gets both.
	 */
	private void startShow(DAUAdsAdapter showAdapter, final ShowCallback callback) {
		if (showAdapter.isLoaded()) {
			showingAdapter = showAdapter;
			callback.onAdSuccessShow();
			showingAdapter.addFullScreenView();
			showingAdapter.startShowAd();
			setDefaultAdState();
			log("startShow mLoadAdapters : " + loadAdapters);
			if (showAdapter.getBiddingType() == AdsBidType.WTF) {
				if (loadAdapters.containsValue(showAdapter)) {
					removeLoadAdapters(showAdapter);
				}
				if (loadAdapters.size() < 1) {
					if (config != null && config.adzType != AdConfigLoader.ADS_TYPE_SPLASH && config.adzType != AdConfigLoader.ADS_TYPE_ICON) {
						callback.onAdFailedToShow("视频全部播放完");
					}
				}
			}
		} else {
			// An unloaded waterfall adapter is requested again and the next one is tried. A
			// non-waterfall adapter gets no callback here.
			if (showAdapter.getBiddingType() == AdsBidType.WTF) {
				log("startShow show next ");
				showAdapter.handle(0);
				showAdapter.setDefaultShowType();
				showNext(showAdapter, callback);
			}
		}
	}

	/**
	 * Removes the failed adapter before retrying show(), so it is not picked again. This also
	 * bounds the recursion by the size of loadAdapters.
	 */
	private void showNext(DAUAdsAdapter showAdapter, final ShowCallback callback) {
		if (loadAdapters.containsValue(showAdapter)) {
			removeLoadAdapters(showAdapter);
		}
		if (loadAdapters.size() < 1) {
			setDefaultAdState();
			callback.onAdFailedToShow("视频全部播放完");
		} else {
			show(callback);
		}
	}

	/**
	 * Each lifecycle call below goes to both the waterfall-shown and the C2S-shown adapter,
	 * whichever are set.
	 */
	public void onBackPressed() {
		if (showingAdapter != null) {
			showingAdapter.onBackPressed();
		}
		if (outPlatShowAdapter != null) {
			outPlatShowAdapter.onBackPressed();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (showingAdapter != null) {
			showingAdapter.onActivityResult(requestCode, resultCode, data);
		}
		if (outPlatShowAdapter != null) {
			outPlatShowAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void pause() {
		if (showingAdapter != null) {
			showingAdapter.onPause();
		}
		if (outPlatShowAdapter != null) {
			outPlatShowAdapter.onPause();
		}
	}

	public void resume() {
		if (showingAdapter != null) {
			showingAdapter.onResume();
		}
		if (outPlatShowAdapter != null) {
			outPlatShowAdapter.onResume();
		}
	}

	@Override
	public void onAdStarted(DAUAdsAdapter adapter) {
	}

	/**
	 * Waterfall loads are stored by priority key, so a second adapter with the same key replaces
	 * the first, and then the group is checked.
	 */
	public void onAdLoaded(DAUAdsAdapter adapter) {
		if (adapter.getBiddingType() == AdsBidType.WTF) {
			loadAdapters.put(adapter.getAdPriorityPercent(), adapter);
			checkRequestComplete();
		} else if (!adapter.isOutPlatC2SShowAdapter()) { //竞胜回调
			onBidLoad(true);
		}
	}

	public void onAdBidPrice(DAUAdsAdapter adapter) {
		super.notifyBidAdapterLoad(adapter);
	}

	/**
	 * A waterfall failure only rechecks the group. A bid failure clears the selected adapter and
	 * the win state.
	 */
	public void onAdFailedToLoad(DAUAdsAdapter adapter, String msg) {
		if (adapter.getBiddingType() == AdsBidType.WTF) {
			checkRequestComplete();
		} else {
			onBidLoad(false);
			setSelectAdapter(null);
			setDefaultAdState();
			setVideoStateCallBack();
		}
	}

	/**
	 * Bid竞价加载失败时回调
	 */
	public void setVideoStateCallBack() {

	}

	/**
	 * Only a bidding adapter shown as the bid winner closes the bid; both show references are
	 * cleared in every case.
	 */
	public void onAdClosed(DAUAdsAdapter adapter) {
		if (adapter != null && adapter.isBidding() && !adapter.isOutPlatC2SShowAdapter()) {
			super.closeBid();
		}

		showingAdapter = null;
		outPlatShowAdapter = null;
	}

	@Override
	public void close() {
		super.close();
		// Closing ends the slot: no retry or group step stays queued, and no adapter keeps loading.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		// Grouped adapters and backfill adapters both get stopLoad.
		for (DAUAdsAdapter a : platAdapters.values()) {
			a.stopLoad();
		}
		for (DAUAdsAdapter a : outPlatAdapters.values()) {
			a.stopLoad();
		}
	}

	/**
	 * -1 means neither winner is decided, so show() falls through to the price-compare path.
	 */
	public void setDefaultAdState() {
		AdState = -1;
	}

	/**
	 * Starts one queued adapter per run, 1000 ms apart, reposting itself until the list is done.
	 * Example: three adapters start at 0, 1000 and 2000 ms; the post at 3000 ms finds nothing and
	 * stops.
	 */
	private class AdapterQueueRunnable implements Runnable {
		List<DAUAdsAdapter> tempOpenAdapters = new ArrayList<>();

		private int count = 0;

		@Override
		public void run() {
			if (count < tempOpenAdapters.size()) {
				DAUAdsAdapter adapter = tempOpenAdapters.get(count);
				count++;
				if (adapter != null) {
					adapter.handle(0);
					adapter.setDefaultShowType();
				}
				mHandler.postDelayed(this, 1000);
			}
		}

		public void addAdapter(DAUAdsAdapter adapter) {
			tempOpenAdapters.add(adapter);
		}

	}

	private void DelayRequest() {
		// Replaces any pending retry, so only one delayed request is queued.
		mHandler.removeCallbacks(DelayRequestAdRunnable);
		mHandler.postDelayed(DelayRequestAdRunnable, delayRequestTime);
	}

	@Override
	public void reportPlatformRequest() {
		super.reportPlatformRequest();
		// Retries at once when nothing is loaded and no round is running.
		if (!isLoaded() && isCompleteRequest) {
			mHandler.removeCallbacks(DelayRequestAdRunnable);
			mHandler.postDelayed(DelayRequestAdRunnable, 0);
		}
	}

	/**
	 * Order matters: removed platforms are stopped first, then kept ones are reconfigured or new
	 * ones built, then backfill, then bid setup.
	 */
	private void setRequestAdAdapter() {
		List<PlatformWeight> openPlatForms = new ArrayList<PlatformWeight>();
		if (config != null) {
			openPlatForms = Collections.synchronizedList(new ArrayList<>(config.platformConfigs));
		}
		stopOldPlatAdapter(openPlatForms);
		addNewPlatAdapter(openPlatForms);
		addOutPlatAdapter();
		setBidConfig();
	}

	/**
	 * Platforms with no adapter class are skipped. In this class newDAUAdsdapter returns null, so
	 * new platforms are added only when a subclass overrides it.
	 */
	private void addNewPlatAdapter(List<PlatformWeight> platConfigs) {
		for (int i = 0; i < platConfigs.size(); i++) {
			PlatformWeight pc = platConfigs.get(i);
			Class<?> analyzeClass = getAdapterClass2(pc.platformId);
			if (analyzeClass == null) {
				log("addNewPlatAdapter 无此适配器 : " + pc.platformId);
				continue;
			}
			if (platAdapters.containsKey(pc.platformId)) {
				DAUAdsAdapter da = platAdapters.get(pc.platformId);
				if (config != null && da != null) {
					da.reSetConfig(config, pc);
					platAdapters.put(pc.platformId, da);
				}
			} else {
				DAUAdsAdapter dau = newDAUAdsdapter(analyzeClass, pc);
				if (dau != null) {
					platAdapters.put(pc.platformId, dau);
				}
			}
		}
	}

	private void addOutPlatAdapter() {
		List<PlatformWeight> platConfigs = new ArrayList<PlatformWeight>();
		if (config != null) {
			platConfigs = Collections.synchronizedList(new ArrayList<>(config.platformWeights));
		}
		// The backfill map is cleared only for an empty list. Entries missing from a non-empty new
		// list stay in the map.
		if (platConfigs.size() == 0){
			outPlatAdapters.clear();
		}
		for (int i = 0; i < platConfigs.size(); i++) {
			PlatformWeight pc = platConfigs.get(i);
			Class<?> analyzeClass = getAdapterClass2(pc.platformId);
			if (analyzeClass == null) {
				log("addOutPlatAdapter 无此适配器 : " + pc.platformId);
				continue;
			}
			if (outPlatAdapters.containsKey(pc.platformId)) {
				DAUAdsAdapter da = outPlatAdapters.get(pc.platformId);
				if (da != null && config != null) {
					da.reSetConfig(config, pc);
				}

				outPlatAdapters.put(pc.platformId, da);
			} else {
				DAUAdsAdapter dau = newDAUAdsdapter(analyzeClass, pc);
				if (dau != null) {
					outPlatAdapters.put(pc.platformId, dau);
				}
			}
		}
	}

	/**
	 * Stops and removes, through the iterator, every grouped adapter whose platform id is absent
	 * from the new list.
	 */
	private void stopOldPlatAdapter(List<PlatformWeight> platConfigs) {
		Iterator<Map.Entry<Integer, DAUAdsAdapter>> iterator = platAdapters.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, DAUAdsAdapter> entry = iterator.next();
			int key = entry.getKey();
			boolean needStop = true;
			for (int i = 0; i < platConfigs.size(); i++) {
				PlatformWeight pc = platConfigs.get(i);
				if (key == pc.platformId) {
					needStop = false;
					break;
				}
			}
			if (needStop) {
				DAUAdsAdapter dauAdapter = entry.getValue();
				dauAdapter.stopLoad();
				iterator.remove();
			}

		}
	}

	/**
	 * Returns whether a winner should be picked. With an empty group the round is over, and the
	 * answer is true unless an ad is showing. Otherwise successes are copied into loadAdapters,
	 * and the group ends when no adapter is waiting or when forced.
	 */
	private boolean isRequestComplete(boolean ischeck, boolean isTimeDown) {
		log("isRequestComplete mRequestGroupAdapters : " + groupAdapters);

		if (groupAdapters != null && groupAdapters.size() == 0) {
			isCompleteRequest = true;

			if (isTimeDown) {
				reportRotaRequestAdSuccess(bidStartTime);
			}

			if (showingAdapter == null) {
				if (!isLoaded() && isCompleteRequest) {
					mHandler.removeCallbacks(DelayRequestAdRunnable);
					mHandler.postDelayed(DelayRequestAdRunnable, delayRequestTime);
				}
				return true;
			}
			return false;
		}
		//在请求的过程中，有多少到达成功状态
		int successNum = 0;
		//在请求的过程中，是否没有等待的
		boolean waitComplete = true;
		boolean isWin = false;
		Iterator<Map.Entry<Integer, DAUAdsAdapter>> iterator = groupAdapters.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, DAUAdsAdapter> entry = iterator.next();
			int platformId = entry.getKey();
			DAUAdsAdapter adapter = entry.getValue();
			// A win needs a loaded adapter in a lower group than the one on screen, or nothing on
			// screen.
			if (adapter.getStateSuccess() && (showingAdapter == null || adapter.getAdGroupId() < showingAdapter.getAdGroupId())) {
				isWin = true;
			}
			if (adapter != showingAdapter && adapter.getStateSuccess()) {
				log("getStateSuccess platid: " + platformId);
				// Checked first so an adapter already stored under this key by onAdLoaded is not
				// replaced.
				if (!loadAdapters.containsKey(adapter.getAdPriorityPercent())) {
					loadAdapters.put(adapter.getAdPriorityPercent(), adapter);
				}
				successNum++;
			} else if (adapter != showingAdapter && (adapter.getStateRequest() || adapter.getStateStart())) {
				log("getStateRequest platid: " + platformId);
				waitComplete = false;
			}
		}

		//组内请求全部结束或强制检查时，清除计时器，没有成功的则前进一组
		if (waitComplete || ischeck) {
			mHandler.removeCallbacks(TimeDownRunnable);
			if (successNum == 0) {
				// With no success, the next group is requested. That may recurse through
				// requestAdaptersByGroup until the groups run out.
				int ngroup = currentGroup + 1;
				requestAdaptersByGroup(ngroup);
			} else {
				groupAdapters.clear();
				isCompleteRequest = true;
				reportRotaRequestAdSuccess();
			}
		}
		return isWin;
	}


	private boolean isNoPlatConfig(AdzConfig2 config) {
		// Counts as empty when the config is null or all three platform lists are empty.
		return config == null || (config.adPlatConfigs.isEmpty() && config.platformConfigs.isEmpty() && config.platformWeights.isEmpty());
	}

	/**
	 * Removes by identity every entry that points at this adapter; non-waterfall adapters are
	 * never in the map.
	 */
	private void removeLoadAdapters(DAUAdsAdapter dauAdapter) {
		if (dauAdapter.getBiddingType() != AdsBidType.WTF) {
			return;
		}

		Iterator<Map.Entry<Double, DAUAdsAdapter>> iterator = loadAdapters.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Double, DAUAdsAdapter> entry1 = iterator.next();
			Double num1 = entry1.getKey();
			DAUAdsAdapter dau1 = entry1.getValue();
			if (dau1 == dauAdapter) {
				iterator.remove();
			}
		}
	}

	@Override
	public void reSetConfig(AdzConfig2 config1) {
		log("reSetConfig " + "reSetConfig " + config1);
		// Kept pending until updateNewConfig swaps it into config.
		newConfig = config1;

		// Requests at once only when going from no platforms (or none this app can run) to some while ads are
		// requested. Otherwise the new config is applied at the next request.
		if ((isNoPlatConfig(config) || platAdapters.isEmpty()) && !isNoPlatConfig(newConfig) && AdsController.getInstance().isRequestAds(newConfig.adzCode)) {
			requestAdapters();
		}

	}

	public boolean isRequestAds() {
		return isRequestAds;
	}

	@Override
	public DAUAdsAdapter newDAUAdsdapter(Class<?> analyzeClass, PlatformWeight pc) {
		return null;
	}

	public interface ShowCallback {

		void onAdSuccessShow();

		void onAdFailedToShow(String error);

	}

	/**
	 * Applies a pending config, then defers the round to an AdsNetController time task keyed by
	 * this instance's toString(). When the task fires, backfill is requested first and then group
	 * 1.
	 */
	public void requestAdapters() {
		if (updateNewConfig()) {
			setRequestAdAdapter();
		}
		log(" requestAdapters:" + AdType);
		AdsNetController.getInstance().addTimeTask(this.toString(), new AdsNetController.TimeDownCallback() {
			@Override
			public void taskTimeDown() {
				log(" net controller time down :" + DAUGroupController.this);
				requestAdaptersOutPlat();
				requestAdaptersByGroup(1);
			}
		});
	}

	/**
	 * Moves newConfig into config once and clears it, returning whether an update happened.
	 */
	private boolean updateNewConfig() {
		if (newConfig != null) {
			log("updateNewConfig 配置改变 更新配置");
			config = newConfig;
			newConfig = null;

			return true;
		}
		log("updateNewConfig 配置未变 不更新配置");
		return false;
	}

	private void log(String str) {
		// Every line carries the tag and ad type, so logs from several slots can be told apart.
		AdsLog.LogDByDebug(logTag + "-" + AdType + "-" + str);
	}

	public void notifyReceiveAdFailed(String msg) {

	}
}
