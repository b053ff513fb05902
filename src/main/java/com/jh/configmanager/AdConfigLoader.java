/*
 * Turns the stored JSON ad configuration into a map of per-zone AdzConfig2 objects keyed by zone
 * key, and fills shared lookup tables on the AdsController singleton along the way. loadConfig
 * fetches the JSON from ConfigStore and passes it to jsonBeanToConfig. That method parses the JSON
 * with Gson and copies app-level fields onto AdsController. It then builds one config per zone,
 * choosing a subclass by zone type and tuning fields by zone key, and sorts each zone's platforms
 * by priority, splits them by weight and copies its bidding entries. Child unit lists at zone,
 * platform and bidding level go through setInhouseAdmobMaxChildConfig, which computes a key per
 * child and stores an AdzInfo under it in AdsController maps; jsonBeanToConfig calls clearVirIds
 * before any zone is processed.
 */
package com.jh.configmanager;

import ads.config.model.AdPlatformConfig;
import ads.config.model.AdzConfig2;
import ads.config.model.AdzInfo;
import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.NativeAdzConfig;
import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.jh.adapters.DAUAdsApp;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsTestUtils;
import com.ads.utils.BiddingReportManager;

import gson.config.bean.local.AdzConfig;
import gson.config.bean.local.Adzs;
import gson.config.bean.local.BidIdsInfo;
import gson.config.bean.local.IdsInfo;
import gson.config.bean.local.VirIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdConfigLoader {

    /**
     * Zone key strings; jsonBeanToConfig compares zone keys against string literals of the same
     * text rather than against these fields.
     */
    public static String ADS_CODE_BANNER2 = "BANNER2";
    public static String ADS_CODE_BANNER3 = "BANNER3";
    public static String ADS_CODE_SPLASH2 = "SPLASH2";
    public static String ADS_CODE_INTERSTITAL5 = "INTERSTITAL5";
    public static String ADS_CODE_INTERSTITAL = "INTERSTITAL";
    public static String ADS_CODE_VIDEO = "VIDEO";
    public static String ADS_CODE_VIDEO2 = "VIDEO2";
    public static String ADS_CODE_VIDEO3 = "VIDEO3";
    public static String ADS_CODE_ICON = "ICON";

    /**
     * Zone type codes compared with each zone's type in jsonBeanToConfig to choose the config
     * subclass; any other type value falls back to a plain AdzConfig2.
     */
    public static int ADS_TYPE_INTERS = 1;
    public static int ADS_TYPE_SPLASH = 2;
    public static int ADS_TYPE_NATIVE = 3;
    public static int ADS_TYPE_VIDEO = 4;
    public static int ADS_TYPE_BANNER = 0;
    public static int ADS_TYPE_ICON = 7;

    /**
     * Declared volatile so that a thread reading a non-null instance outside the lock sees a fully
     * constructed object.
     */
    private static volatile AdConfigLoader instance;

    /**
     * Double-checked locking: the unsynchronized null test keeps the common path lock-free, and
     * the second test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static AdConfigLoader getInstance() {
        if (instance == null) {
            synchronized (AdConfigLoader.class) {
                if (instance == null) {
                    instance = new AdConfigLoader();
                }
            }
        }
        return instance;
    }

    private AdConfigLoader() {
    }

    /**
     * Picks one id from a comma-separated list: the last element unless it is empty or "1", in
     * which case the first. Examples: "a,b,c" gives "c", "a,1" gives "a", "a" gives "a", and null
     * or empty input gives "".
     */
    private String getIrsUnionId(String spaceTime) {
        if (!TextUtils.isEmpty(spaceTime)) {
            // String.split drops trailing empty strings, so "a," yields just "a" and "," yields an
            // empty array, which the next check turns into ""; the array itself is never null.
            String[] ids = spaceTime.split(",");
            if (ids == null || ids.length == 0) {
                return "";
            }

            String id = ids[0];
            if (ids.length < 2) {
                return id;
            }

            String lastId = ids[ids.length - 1];
            if (TextUtils.isEmpty(lastId) || TextUtils.equals(lastId, "1")) {
                return id;
            }

            return lastId;
        }

        return "";
    }

    /**
     * Returns the unit string used to build a child's lookup key, or null when the child has no
     * virId, which makes callers skip that child.
     */
    private String getLocationId(VirIds virIds) {
        String virId = virIds.getVirId();
        if (TextUtils.isEmpty(virId)) {
            return null;
        }

        // Platform ids 807, 881 and 144 match either exactly or as the id divided by 100, so 80712
        // counts as 807. For these the virId needs at least two comma-separated parts and only the
        // first two are kept: "x,y,z" becomes "x,y", while "x" gives null.
        if (virIds.getPlatformId() == 807 || virIds.getPlatformId() / 100 == 807 ||
                virIds.getPlatformId() == 881 || virIds.getPlatformId() / 100 == 881 ||
                virIds.getPlatformId() == 144 || virIds.getPlatformId() / 100 == 144) {
            String[] units = virId.split(",");
            if (units.length >= 2) {
                return units[0] + "," + units[1];
            } else {
                return null;
            }
        } else if (virId.contains(",")) {
            // Other ids that contain a comma follow the same last-or-first rule as getIrsUnionId,
            // except that a first part containing the literal checked below is returned outright.
            String[] ids = virId.split(",");

            if (ids == null || ids.length == 0) {
                return "";
            }

            String id = ids[0];
            if (ids.length < 2) {
                return id;
            }
            if (id.contains("applovin")) {
                return id;
            }

            String lastId = ids[ids.length - 1];
            if (TextUtils.isEmpty(lastId) || TextUtils.equals(lastId, "1")) {
                return id;
            }

            return lastId;
        } else {
            // Without a comma the whole virId is the unit string.
            return virId;
        }
    }

    /**
     * Returns the text before the first comma, e.g. "a,b" gives "a"; null or empty input gives "".
     */
    private String getUnionId(String spaceTime) {
        if (!TextUtils.isEmpty(spaceTime)) {
            String[] ids = spaceTime.split(",");
            return ids[0];
        }

        return "";
    }

    /**
     * Registers every child unit of a zone or platform. The parent platform id picks the per-type
     * map through getJhTypeByPlatId. The union key comes from spaceTime: last-or-first via
     * getIrsUnionId when the type is 5, and the first element otherwise.
     */
    private void setInhouseAdmobMaxChildConfig(AdzConfig2 adzConfig2, List<VirIds> childConfig, int platId, String spaceTime) {
        int platType = getJhTypeByPlatId(platId);
        String spaceTimes;
        if (platType == 5) {
            spaceTimes = getIrsUnionId(spaceTime);
        } else {
            spaceTimes = getUnionId(spaceTime);
        }

        // The per-union map is looked up on AdsController by that key; when none exists, a new map
        // is registered under the key before children are added.
        Map<String, AdzInfo> map = AdsController.getInstance().getVirIds(spaceTimes);
        if (map == null) {
            map = new HashMap<>();
            AdsController.getInstance().putVirIds(spaceTimes, map);
        }

        for (VirIds virIds : childConfig) {
            // Children whose key comes out null or empty are skipped entirely. That covers
            // children without a virId and, for the two-part platforms, virIds with a single part.
            String virId = getVirIdKey(virIds, adzConfig2);

            if (TextUtils.isEmpty(virId)) {
                continue;
            }

            AdzInfo adzInfo = getDauChildConfig(adzConfig2, platId, virIds);

            // Types 1, 3 and 5 also write into a per-type map under the same key; type -1, e.g.
            // from parent id 744 or 0, lands only in the per-union map. A repeated key overwrites
            // the earlier AdzInfo.
            if (platType == 1) {
                AdsController.getInstance().admobChildConfigs.put(virId, adzInfo);
            } else if (platType == 3) {
                AdsController.getInstance().maxChildConfigs.put(virId, adzInfo);
            } else if (platType == 5) {
                AdsController.getInstance().ironsourceChildConfigs.put(virId, adzInfo);
            }

            map.put(virId, adzInfo);

            // For platform 820, or ids that divide down to 820, the zone's adzGroup takes the raw
            // virId, so with several such children the last one wins.
            if (virIds.getPlatformId() == 820 || virIds.getPlatformId() / 100 == 820) {
                adzConfig2.adzGroup = virIds.getVirId();
            }
        }
    }

    /**
     * Builds a child AdzInfo from the zone's fields plus this child's id, platform, priority,
     * bidding and timeout values, with pPlatId recording the parent platform id passed in. A null
     * virId becomes "". Only configs built as SplashAdzConfig, which jsonBeanToConfig creates for
     * type 1 zones, copy their sortIndex into playInters.
     */
    @NonNull
    public AdzInfo getDauChildConfig(AdzConfig2 adzConfig2, int platId, VirIds virIds) {
        AdzInfo adzInfo = new AdzInfo();
        adzInfo.virId = virIds.getVirId() != null ? virIds.getVirId() : "";
        adzInfo.adzId = adzConfig2.adzName;
        adzInfo.adzType = adzConfig2.adzType;
        adzInfo.adzCode = adzConfig2.adzCode;
        adzInfo.adzUnionType = adzConfig2.adzUnionType;
        adzInfo.spaceTime = adzConfig2.spaceTimeRange;
        adzInfo.platformId = virIds.getPlatformId();
        adzInfo.pPlatId = platId;
        adzInfo.priority = virIds.getAdzPlat();
        adzInfo.flowId = virIds.getBidding();

        adzInfo.timesLimit = adzConfig2.version;
        adzInfo.fillRate = adzConfig2.status;
        adzInfo.dailyLimit = adzConfig2.enabled;
        adzInfo.startTime = adzConfig2.revenue;
        adzInfo.endTime = adzConfig2.exchangeRate;
        adzInfo.extraInfo = adzConfig2.currency;
        adzInfo.spaceTimeRange = adzConfig2.virId;

        adzInfo.version = virIds.getShowTimeOut();
        if (adzConfig2 instanceof SplashAdzConfig) {
            adzInfo.playInters = ((SplashAdzConfig) adzConfig2).sortIndex;
        }

        return adzInfo;
    }

    /**
     * The key is getLocationId's result with all spaces removed. For platforms 647, 709, 657, 658,
     * 659 and 814 (exact or divided by 100) the zone type is appended, so unit "abc" in a type 1
     * zone becomes "abc1" and the same unit in different zone types gets different keys. Returns
     * null when getLocationId gives null or empty.
     */
    public String getVirIdKey(VirIds virIds, AdzConfig2 adzConfig2) {
        String virId = getLocationId(virIds);
        if (TextUtils.isEmpty(virId)) {
            return null;
        }
        virId = virId.replaceAll(" ", "");
        if ((virIds.getPlatformId() == 647) || (virIds.getPlatformId() / 100 == 647)
                || (virIds.getPlatformId() == 709) || (virIds.getPlatformId() / 100 == 709)
                || (virIds.getPlatformId() == 657) || (virIds.getPlatformId() / 100 == 657)
                || (virIds.getPlatformId() == 658) || (virIds.getPlatformId() / 100 == 658)
                || (virIds.getPlatformId() == 659) || (virIds.getPlatformId() / 100 == 659)
                || (virIds.getPlatformId() == 814) || (virIds.getPlatformId() / 100 == 814)) {
            return virId + adzConfig2.adzType;
        } else {
            return virId;
        }
    }

    /**
     * Reads the stored configuration text from ConfigStore and parses it; the result is null when
     * nothing usable is stored.
     */
    public Map<String, AdzConfig2> loadConfig(final Context context) {
        return jsonBeanToConfig(ConfigStore.getInstance().getConfigContant(context));
    }

    /**
     * Returns null for null or empty JSON, for JSON Gson cannot parse, and for a config without an
     * app id; these paths return before AdsController is touched. Otherwise it returns a map keyed
     * by zone key.
     */
    public Map<String, AdzConfig2> jsonBeanToConfig(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        Map<String, AdzConfig2> configMap = new HashMap<>();
        Gson mJson = new Gson();

        // 检查配置
        AdzConfig adzConfig = null;
        try {
            adzConfig = mJson.fromJson(json, AdzConfig.class);
        } catch (Exception e) {
            // Parse failures are only logged together with the raw JSON; adzConfig stays null and
            // the next check returns null.
            AdsLog.LogDForConfig("Exception e : " + json);
        }
        if (null == adzConfig || TextUtils.isEmpty(adzConfig.getAppId())) {
            return null;
        }

        // 广告控制相关
        AdsController.getInstance().appId = adzConfig.getAppId();
        AdsController.getInstance().adsUpMoreDtl = adzConfig.getAdsUpMoreDtl();
        AdsLog.LogDForConfig("jsonBeanToConfig adzConfig.getCfgVer() : " + adzConfig.getCfgVer());
        AdsController.getInstance().cfgVer = adzConfig.getCfgVer();
        AdsController.getInstance().storeUrl = adzConfig.getStoreUrl();
        AdsController.getInstance().category = adzConfig.getCategory();
        AdsController.getInstance().adzTag = adzConfig.getAdzTag();
        // adzMap is cleared before refilling so tags from a previous parse do not linger. Tags
        // with rotaId 0 are left out, and a repeated rotaId keeps the later tag.
        AdsController.getInstance().adzMap.clear();
        if (adzConfig.getAdzTag() != null && adzConfig.getAdzTag().size() > 0) {
            for (int i = 0; i < adzConfig.getAdzTag().size(); i++) {
                int rotaId = adzConfig.getAdzTag().get(i).getRotaId();
                if (rotaId != 0) {
                    AdsController.getInstance().adzMap.put(rotaId, adzConfig.getAdzTag().get(i));
                }
            }
        }

        // Persists the app id under a fixed preferences key before the API-level check, so this
        // runs on every device.
        SharedPreferencesUtil.getInstance().setString("KEY_DBT_JH_APPID", AdsController.getInstance().appId);

        // Below API level 23 an empty map is returned after the app-level fields are set, so no
        // zones are built and the virId tables are not cleared.
        if (Build.VERSION.SDK_INT < 23) {
            return new HashMap<>();
        }
        // Cleared before any zone is processed, because every setInhouseAdmobMaxChildConfig call
        // below adds entries to these tables.
        AdsController.getInstance().clearVirIds();
        // 广告配置
        List<Adzs> zones = adzConfig.getAdzs();
        if (zones != null) {
            for (Adzs zoneConfig : zones) {

                // The subclass and its extra fields depend on zone type, then on zone key. An
                // unrecognised key within a known type gets 9 in retryCount2, sortIndex, maxShows
                // or showCount.
                int type = zoneConfig.getZoneType();

                AdzConfig2 adzInfo;
                String zoneCode = zoneConfig.getZkey();
                // 按zoneCode切换差异化配置
                if (ADS_TYPE_BANNER == type) {
                    // 横幅
                    RewardAdzConfig bannerAdzInfo = new RewardAdzConfig();
                    adzInfo = bannerAdzInfo;
                    // BANNER3 sets retryCount2 to 2 and copies three extra values, BANNER2 sets 1
                    // and copies two, and BANNER sets 0 with no extras.
                    if (TextUtils.equals(zoneCode, "BANNER3")) {
                        bannerAdzInfo.timeout2 = zoneConfig.getSpaceTime();
                        bannerAdzInfo.bidFloor2 = zoneConfig.getInterOtherItst();
                        bannerAdzInfo.ecpm2 = zoneConfig.getBanShowInterTime();
                        bannerAdzInfo.retryCount2 = 2;
                    } else if (TextUtils.equals(zoneCode, "BANNER2")) {
                        bannerAdzInfo.timeout2 = zoneConfig.getSpaceTime();
                        bannerAdzInfo.bidFloor2 = zoneConfig.getInterOtherItst();
                        bannerAdzInfo.retryCount2 = 1;
                    } else if (TextUtils.equals(zoneCode, "BANNER")) {
                        bannerAdzInfo.retryCount2 = 0;
                    } else {
                        bannerAdzInfo.retryCount2 = 9;
                    }

                    bannerAdzInfo.showCount = zoneConfig.getCloseBtn();
                    bannerAdzInfo.rewardAmount = zoneConfig.getBanRefreshTime();
                    bannerAdzInfo.refreshSeconds = zoneConfig.getBanCloseTime();
                    bannerAdzInfo.retryInterval = zoneConfig.getBidTime0ut();
                    // Negative values are clamped to zero, e.g. -5 becomes 0.0.
                    bannerAdzInfo.cacheSeconds2 = Math.max(zoneConfig.getBidAdvanceTime(), 0.0);

                } else if (ADS_TYPE_INTERS == type) {
                    // 插屏
                    SplashAdzConfig interstitialAdzInfo = new SplashAdzConfig();
                    adzInfo = interstitialAdzInfo;
                    // INTERSTITAL5, INTERSTITAL4, INTERSTITAL2 or INTERSTITAL3, and INTERSTITAL
                    // map sortIndex to 3, 2, 1 and 0; only the first two also copy refreshSeconds.
                    if (TextUtils.equals(zoneCode, "INTERSTITAL5")) {
                        interstitialAdzInfo.sortIndex = 3;
                        interstitialAdzInfo.refreshSeconds = zoneConfig.getInterOtherItst();
                    } else if (TextUtils.equals(zoneCode, "INTERSTITAL4")) {
                        interstitialAdzInfo.sortIndex = 2;
                        interstitialAdzInfo.refreshSeconds = zoneConfig.getInterOtherItst();
                    } else if (TextUtils.equals(zoneCode, "INTERSTITAL2") || TextUtils.equals(zoneCode, "INTERSTITAL3")) {
                        interstitialAdzInfo.sortIndex = 1;
                    } else if (TextUtils.equals(zoneCode, "INTERSTITAL")) {
                        interstitialAdzInfo.sortIndex = 0;
                    } else {
                        interstitialAdzInfo.sortIndex = 9;
                    }

                    interstitialAdzInfo.ratio3 = zoneConfig.getCountDown();
                    adzInfo.timeout = zoneConfig.getReqInterTime();
                    interstitialAdzInfo.timeout3 = zoneConfig.getBidTime0ut();
                } else if (ADS_TYPE_SPLASH == type) {
                    // 闪屏
                    InterstitialAdzConfig splashAdzInfo = new InterstitialAdzConfig();
                    adzInfo = splashAdzInfo;
                    // maxShows below is 1 for SPLASH2 and 0 for SPLASH.
                    splashAdzInfo.sortIndex = zoneConfig.getSplaClickSkip();
                    splashAdzInfo.ratio2 = zoneConfig.getSplaMaxShowTm();

                    if (TextUtils.equals(zoneCode, "SPLASH2")) {
                        splashAdzInfo.maxShows = 1;
                    } else if (TextUtils.equals(zoneCode, "SPLASH")) {
                        splashAdzInfo.maxShows = 0;
                    } else {
                        splashAdzInfo.maxShows = 9;
                    }
                } else if (ADS_TYPE_NATIVE == type) {
                    // 原生
                    adzInfo = new AdzConfig2();
                } else if (ADS_TYPE_VIDEO == type) {
                    // 视频
                    BannerAdzConfig videoAdzInfo = new BannerAdzConfig();
                    adzInfo = videoAdzInfo;
                    videoAdzInfo.sortIndex = zoneConfig.getCloseBtn();
                    adzInfo.timeout = zoneConfig.getReqInterTime();
                    // VIDEO4 down to VIDEO give showCount 3 down to 0.
                    if (TextUtils.equals(zoneCode, "VIDEO4")) {
                        videoAdzInfo.showCount = 3;
                    } else if (TextUtils.equals(zoneCode, "VIDEO3")) {
                        videoAdzInfo.showCount = 2;
                    } else if (TextUtils.equals(zoneCode, "VIDEO2")) {
                        videoAdzInfo.showCount = 1;
                    } else if (TextUtils.equals(zoneCode, "VIDEO")) {
                        videoAdzInfo.showCount = 0;
                    } else {
                        videoAdzInfo.showCount = 9;
                    }
                    videoAdzInfo.refreshSeconds = zoneConfig.getBidTime0ut();
                } else if (ADS_TYPE_ICON == type) {
                    // 图标
                    adzInfo = new NativeAdzConfig();
                } else {
                    adzInfo = new AdzConfig2();
                }

                // 初始化公共字段赋值
                adzInfo.adzType = zoneConfig.getZoneType();
                adzInfo.adzCode = zoneConfig.getZkey();
                adzInfo.adzName = zoneConfig.getAdzId();
                adzInfo.adzUnionType = zoneConfig.getJhType();
                adzInfo.spaceTime = zoneConfig.getJhId();
                adzInfo.platformId = zoneConfig.getAdzVer();
                adzInfo.priority = zoneConfig.getZoneSize();
                adzInfo.pPlatId = zoneConfig.getAcceptType();
                adzInfo.fillRate = zoneConfig.getRotaTimeout();
                adzInfo.cacheSeconds = zoneConfig.getReqTimeout();
                adzInfo.ecpm = zoneConfig.getSpaceTime();
                adzInfo.floorPrice = zoneConfig.getDelayTime();
                adzInfo.bidFloor = zoneConfig.getDayDelayTime();
                adzInfo.virIds = zoneConfig.getVirIds();
                adzInfo.retryCount = zoneConfig.getPriority();
                adzInfo.spaceTimeRange = zoneConfig.getTimesLimit();
                adzInfo.version = zoneConfig.getSetId();
                adzInfo.status = zoneConfig.getFlowGroupId();
                adzInfo.enabled = zoneConfig.getRotaId();
                adzInfo.revenue = zoneConfig.getAdzReserved();
                adzInfo.exchangeRate = zoneConfig.getSetReserved();
                adzInfo.currency = zoneConfig.getFlowGroupReserved();
                adzInfo.virId = zoneConfig.getRotaReserved();
                adzInfo.sampleCount = zoneConfig.getCustomReqTiming();
                adzInfo.adzIndex = zoneConfig.getAdmobMediationAutoInit();

                adzInfo.unionType = zoneConfig.getShowOutTime();
                // Without a user value group, ratio, maxCount, delaySeconds and adIds keep their
                // defaults; with one, a missing ecpm level list becomes an empty list.
                if (zoneConfig.getUserValueGroup() != null) {
                    adzInfo.ratio = zoneConfig.getUserValueGroup().getTimeLimit();
                    adzInfo.maxCount = zoneConfig.getUserValueGroup().getTimesLimit();
                    adzInfo.delaySeconds = zoneConfig.getUserValueGroup().getResetPeriod();
                    List<String> strings = zoneConfig.getUserValueGroup().getEcpmLevels() != null ? zoneConfig.getUserValueGroup().getEcpmLevels() : new ArrayList<>();
                    adzInfo.adIds = strings;
                }

                // Zone-level children get a parent platform id chosen by union type: 1 gives 108,
                // 3 gives 760, 5 gives 734, 6 gives 744, and anything else 0. getJhTypeByPlatId
                // maps 744 and 0 to -1, so those children go only into the per-union map.
                if (adzInfo.virIds != null) {
                    int chilPlatId = 0;
                    if (adzInfo.adzUnionType == 1) {
                        chilPlatId = 108;
                    } else if (adzInfo.adzUnionType == 3) {
                        chilPlatId = 760;
                    } else if (adzInfo.adzUnionType == 5) {
                        chilPlatId = 734;
                    } else if (adzInfo.adzUnionType == 6) {
                        chilPlatId = 744;
                    }

                    setInhouseAdmobMaxChildConfig(adzInfo, adzInfo.virIds, chilPlatId, adzInfo.spaceTime);
                }

                // 创建平台权重集合
                List<PlatformWeight> platformWeights = new ArrayList<>();

                // Entries with weight 0 go to platformWeights (later stored as platformConfigs)
                // and entries with weight 1 to weightList (stored as platformWeights). Any other
                // weight puts the entry in neither list, although its child units are still
                // registered.
                List<PlatformWeight> weightList = new ArrayList<>();
                if (zoneConfig.getIdsInfo() != null) {
                    // Scanning priorities 1 to 198, and the whole list for each, orders entries by
                    // ascending priority while keeping input order among equal priorities. Entries
                    // with a priority outside 1 to 198 are dropped, and the cost is 198 passes
                    // over the list.
                    for (int i = 1; i < 199; i++) {
                        for (IdsInfo idsInfo : zoneConfig.getIdsInfo()) {
                            if (idsInfo.getPriority() == i) {
                                // Entries rejected by AdsTestUtils.selectTestPlat are skipped
                                // before any field is copied or child registered.
                                if (AdsTestUtils.getInstance().selectTestPlat(idsInfo.getPlatformId())) {
                                    PlatformWeight platformWeight = new PlatformWeight();
                                    platformWeight.platformId = idsInfo.getPlatformId();
                                    platformWeight.adzType = idsInfo.getAdzPlat();
                                    platformWeight.adIdVals = idsInfo.getIdVals();
                                    platformWeight.priority = idsInfo.getPriority();
                                    platformWeight.percent = idsInfo.getPercent();
                                    platformWeight.status = idsInfo.getGroupId();
                                    platformWeight.ecpm = idsInfo.getReqInter();
                                    platformWeight.floorPrice = idsInfo.getBanShowTime();
                                    platformWeight.costPrice = idsInfo.getvSplaShowTm();
                                    platformWeight.spaceTime = idsInfo.getTimesLimit();
                                    platformWeight.timesLimit = idsInfo.getClickAreaLegal();
                                    platformWeight.fillCount = idsInfo.getDoublePop();
                                    platformWeight.dailyLimit = idsInfo.getClsBtnPosition();
                                    platformWeight.spaceTimeRange = idsInfo.getClsBtnSize();

                                    platformWeight.weight = idsInfo.getEnsure();
                                    platformWeight.rate = idsInfo.getMaxReqFailTimes();
                                    platformWeight.discount = idsInfo.getRetryTimes();
                                    platformWeight.virIds = idsInfo.getVirIds();
                                    platformWeight.revenue = idsInfo.getPrice();
                                    platformWeight.exchangeRate = idsInfo.getRate();
                                    platformWeight.currency = idsInfo.getCurrency();

                                    if (platformWeight.weight == 0) {
                                        platformWeights.add(platformWeight);
                                    } else if (platformWeight.weight == 1) {
                                        weightList.add(platformWeight);
                                    }
                                    // Set after the entry was added to a list; the list holds the
                                    // same object, so these values still appear there.
                                    platformWeight.sortIndex = idsInfo.getRotaTimeout();
                                    platformWeight.adCount = idsInfo.getShowTimeOut();
                                    if (platformWeight.virIds != null) {
                                        // Child units here use the platform's own id as parent and
                                        // its id values as the source of the union key.
                                        setInhouseAdmobMaxChildConfig(adzInfo, platformWeight.virIds, platformWeight.platformId, platformWeight.adIdVals);
                                    }
                                }
                            }
                        }
                    }
                }

                adzInfo.platformConfigs = platformWeights;
                adzInfo.maxRevenue = zoneConfig.getBidTime0ut();

                // 竞价平台配置
                List<AdPlatformConfig> adPlatformConfigs = new ArrayList<>();
                // Bidding entries are all kept in input order, with no priority sorting and no
                // test-platform filtering.
                if (zoneConfig.getBidIdsInfos() != null) {
                    for (BidIdsInfo bidIdsInfos : zoneConfig.getBidIdsInfos()) {
                        AdPlatformConfig adPlatformConfig = new AdPlatformConfig();
                        adPlatformConfig.platformId = bidIdsInfos.getPlatformId();
                        adPlatformConfig.adzType = bidIdsInfos.getAdzPlat();
                        adPlatformConfig.weight = bidIdsInfos.getReqInter();
                        adPlatformConfig.adIdVals = bidIdsInfos.getIdVals();
                        // adzUnionType takes the zone's type value, not its union type.
                        adPlatformConfig.adzUnionType = adzInfo.adzType;
                        adPlatformConfig.percent = bidIdsInfos.getRate();
                        adPlatformConfig.priceFloor = bidIdsInfos.getFloorPrice();

                        adPlatformConfig.virIds = bidIdsInfos.getVirIds();
                        adPlatformConfig.priority = bidIdsInfos.getShowTimeOut();
                        adPlatformConfig.spaceTime = bidIdsInfos.getTimesLimit();
                        adPlatformConfig.timesLimit = bidIdsInfos.getOpenRtb();
                        adPlatformConfig.fillRate = bidIdsInfos.getMaterialType();
                        adPlatformConfig.dailyLimit = bidIdsInfos.getPlatType();
                        adPlatformConfig.startTime = bidIdsInfos.getSharePercent();

                        if (adPlatformConfig.virIds != null) {
                            int platFormId = adPlatformConfig.platformId;
                            // Ids above 10000 are divided by 100 before the route is chosen, e.g.
                            // 85901 becomes 859.
                            if (platFormId > 10000) {
                                platFormId /= 100;
                            }

                            // Children of 859 or 235 are registered like other child units, where
                            // getJhTypeByPlatId reduces the unreduced id itself and gives 3 and 5.
                            // Children of any other bidding platform go to BiddingReportManager
                            // with the reduced id.
                            if (platFormId == 859 || platFormId == 235) {
                                setInhouseAdmobMaxChildConfig(adzInfo, adPlatformConfig.virIds, adPlatformConfig.platformId, adPlatformConfig.adIdVals);
                            } else {
                                BiddingReportManager.getInstance().addPartnerPlat(adPlatformConfig.virIds, adzInfo, platFormId);
                            }
                        }

                        adPlatformConfigs.add(adPlatformConfig);
                    }
                }
                adzInfo.adPlatConfigs = adPlatformConfigs;
                adzInfo.platformWeights = weightList;

                // 广告配置
                configMap.put(zoneConfig.getZkey(), adzInfo);

                // The zone is stored under its key just above, and a later zone with the same key
                // replaces it in the returned map even though its children are already registered.
                // Each platform in all three lists then reports its id values to DAUAdsApp,
                // including platforms repeated across lists.
                for (PlatformWeight platform : adzInfo.platformConfigs) {
                    DAUAdsApp.getInstance().setConfigPlatIdApp(platform.platformId, platform.adIdVals);
                }

                for (PlatformWeight platform : adzInfo.platformWeights) {
                    DAUAdsApp.getInstance().setConfigPlatIdApp(platform.platformId, platform.adIdVals);
                }

                for (AdPlatformConfig platform : adzInfo.adPlatConfigs) {
                    DAUAdsApp.getInstance().setConfigPlatIdApp(platform.platformId, platform.adIdVals);
                }
            }
        }
        return configMap;
    }

    /**
     * Maps a platform id to a union type. Ids above 10000 are first divided by 100; then 108 gives
     * 1, 760 or 859 give 3, 734 or 235 give 5, and everything else gives -1. Example: 76001
     * becomes 760 and returns 3.
     */
    private int getJhTypeByPlatId(int chilPlatId) {
        if (chilPlatId > 10000) {
            chilPlatId /= 100;
        }

        if (chilPlatId == 108) {
            return 1;
        } else if (chilPlatId == 760 || chilPlatId == 859) {
            return 3;
        } else if (chilPlatId == 734 || chilPlatId == 235) {
            return 5;
        } else {
            return -1;
        }
    }
}
