package com.ads.utils;

import ads.config.model.AdzConfig2;
import ads.config.model.AdzInfo;

import android.text.TextUtils;

import com.jh.configmanager.AdConfigLoader;
import com.jh.sdk.AdsController;

import gson.config.bean.local.VirIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Child placements of bidders, so a bid won by a network inside a mediation (MAX, ironSource, Helium, …) is
 * reported under that network's own placement. MAX and ironSource children are registered by AdConfigLoader in
 * AdsController's child maps (by unit id); other bidders' children are registered here per slot and bidder.
 */
public class BiddingReportManager {
    private static final BiddingReportManager instance = new BiddingReportManager();

    /**
     * "adzName_platformId" to the children of that bidder in that slot.
     */
    private final Map<String, List<AdzInfo>> partnerPlats = new HashMap<>();

    public static BiddingReportManager getInstance() {
        return instance;
    }

    private BiddingReportManager() {
    }

    public synchronized void addPartnerPlat(List<VirIds> virIds, AdzConfig2 adzConfig, int platId) {
        if (virIds == null || adzConfig == null) {
            return;
        }
        List<AdzInfo> list = new ArrayList<>();
        for (VirIds v : virIds) {
            if (v != null && !TextUtils.isEmpty(v.getVirId())) {
                list.add(AdConfigLoader.getInstance().getDauChildConfig(adzConfig, platId, v));
            }
        }
        partnerPlats.put(key(adzConfig, platId), list);
    }

    /**
     * The child of bidder platId in this slot whose unit id names the given network (case ignored), or null.
     */
    public synchronized AdzInfo getVirIdsByName(AdzConfig2 adzConfig, String name, int platId) {
        if (adzConfig == null || TextUtils.isEmpty(name)) {
            return null;
        }
        List<AdzInfo> list = partnerPlats.get(key(adzConfig, platId));
        if (list == null) {
            return null;
        }
        for (AdzInfo info : list) {
            if (info.virId != null && info.virId.toLowerCase().contains(name.toLowerCase())) {
                return info;
            }
        }
        return null;
    }

    /**
     * The key of a MAX child placement under unit id pid: the network placement as registered (spaces removed),
     * or with the slot type appended for the networks whose keys carry it.
     */
    public String getMaxBiddingReportPid(String networkName, String networkPlacement, AdzConfig2 adzConfig, String pid) {
        return childKey(networkPlacement, adzConfig, pid);
    }

    public AdzInfo getMaxVirIdsByUnitid(String childPlacementId, String pid) {
        return childPlacementId == null ? null : AdsController.getInstance().getChildConfig(pid, childPlacementId);
    }

    public String getIrsBiddingReportPid(String adNetwork, String instanceId, AdzConfig2 adzConfig, String pid) {
        return childKey(instanceId, adzConfig, pid);
    }

    public AdzInfo getIrsVirIdsByUnitid(String childPlacementId, String pid) {
        return childPlacementId == null ? null : AdsController.getInstance().getChildConfig(pid, childPlacementId);
    }

    /**
     * Puts the child placement into a report map, so the report names the child network under parent pPlatId.
     */
    public static void setChildParam(HashMap<String, Object> params, AdzInfo virIds, int pPlatId, int subPlatType) {
        if (params == null || virIds == null) {
            return;
        }
        params.put("platformId", virIds.platformId);
        params.put("adzPlat", virIds.priority);
        params.put("adIdVals", virIds.virId);
        params.put("isSubPlat", subPlatType);
        params.put("pPlatId", pPlatId);
    }

    private String childKey(String placement, AdzConfig2 adzConfig, String pid) {
        if (TextUtils.isEmpty(placement)) {
            return null;
        }
        String key = placement.replaceAll(" ", "");
        if (AdsController.getInstance().getChildConfig(pid, key) == null && adzConfig != null
                && AdsController.getInstance().getChildConfig(pid, key + adzConfig.adzType) != null) {
            return key + adzConfig.adzType;
        }
        return key;
    }

    private static String key(AdzConfig2 adzConfig, int platId) {
        return adzConfig.adzName + "_" + platId;
    }
}
