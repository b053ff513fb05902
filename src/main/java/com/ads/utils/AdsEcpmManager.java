/*
 * Tracks the prices of shown interstitial and video ads, turns recent prices into a rolling
 * average eCPM kept in SharedPreferences per ad type, and reports how often that average moved
 * into a different configured price level. saveEcpmValue fills the in-memory price lists and
 * updates the stored average. getSpEcpmValue expires and reads that average back and sets the
 * current level. resetEcpmUpdateTimesAndReportNewEvent closes a reporting cycle. All of them share
 * the per-type level strings and counters on the single instance, and each per-type helper acts
 * only on the interstitial and video type constants.
 */
package com.ads.utils;

import android.text.TextUtils;

import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StatisticUtils;
import com.jh.configmanager.AdConfigLoader;
import com.jh.sdk.AdsController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsEcpmManager {


    private static final  String TAG = "AdsValue";
    /**
     * Recent shown prices per ad type, newest first. Only the interstitial and video keys exist,
     * so saveEcpmValue drops prices for any other type.
     */
    private HashMap<Integer,List< Double>> ecpmMap = new HashMap<>();

    /**
     * The ad type is appended to each stored key, giving one average and one start time per type.
     * The stored value "0" marks that no average is stored yet.
     */
    private final String KEY_ECPM = "key_ecpm";
    private final String KEY_ECPM_KEEP_TIME = "key_ecpm_time";
    private final String KEY_ECPM_DEFAULT_VALUE = "0";
    private final String KEY_NEW_EVENT = "ecpm_up_time";

    /**
     * The level string last matched for each type, empty when no configured level matched.
     * isEcpmLevelsUpdate compares against it to count level changes.
     */
    private String currentIntEcpmLevel = "";
    private String currentVideoEcpmLevel = "";

    /**
     * Number of level changes per type since the last reported cycle, held in memory only.
     */
    private int intEcpmUpdateTimes = 0;

    private int videoEcpmUpdateTimes = 0;

    /**
     * Reporting cycle numbers per type, sent as _cycle. They go back to 0 when a type has nothing
     * to report or its stored average expires.
     */
    private int intTimeCount = 0;

    private int videoTimeCount = 0;

    /**
     * False until the first call of resetEcpmUpdateTimesAndReportNewEvent, which only sets it, so
     * that first call reports nothing.
     */
    private boolean isUpdateTimeCount = false;


    private static volatile AdsEcpmManager mInstance;

    private AdsEcpmManager()
    {
        // The per-type lists are created before getInstance hands the instance out, so ecpmMap.get
        // finds a list for both types.
        init();

    }

    /**
     * Double-checked locking on the volatile field builds one shared instance.
     */
    public static AdsEcpmManager getInstance(){
        if(mInstance==null){
            synchronized (AdsEcpmManager.class){
                if(mInstance==null){
                    mInstance =  new AdsEcpmManager();
                }
            }
        }
        return mInstance;
    }
   private void init()
    {
       ecpmMap.put(AdConfigLoader.ADS_TYPE_INTERS,new ArrayList<Double>());
       ecpmMap.put(AdConfigLoader.ADS_TYPE_VIDEO,new ArrayList<Double>());
    }

    /**
     * 将展示的广告价格缓存起来
     */
    public void saveEcpmValue(int type,double saveEcpm)
    {
        // Prices are only collected while the type has nonzero calculation days, nonzero
        // calculation times and at least one configured level.
        boolean isNeedCal = needCalculatAdsEcpm(type);
        if(!isNeedCal){
            return;
        }

        List<Double> valueList = ecpmMap.get(type);
        if(valueList==null){
           return;
        }

        // A zero price is ignored and does not count toward the average.
        if(saveEcpm==0){
            return;
        }

        // Inserting at index 0 keeps the newest price first, so the loop below averages only the
        // most recent calculatTimes prices.
        valueList.add(0,saveEcpm);

        int calculatTimes = AdsController.getInstance().getCalculationTimes(type);

        // Until at least the configured number of prices has been seen, the stored average is left
        // unchanged.
        if(valueList.size()<calculatTimes){
            return;
        }
        if(calculatTimes==0){
            return;
        }

        double average  = 0.0;
        for (int i = 0; i < calculatTimes; i++)
        {
            average+=valueList.get(i);
        }
        // When no average is stored (the value is "0", as also written by clearSpEcpmValue), the
        // current time is stamped as the start of the keep period that isBeyondResetPeriod
        // measures.
        String spEcpm = SharedPreferencesUtil.getInstance().getString(KEY_ECPM+type,KEY_ECPM_DEFAULT_VALUE);
        if(KEY_ECPM_DEFAULT_VALUE.equals(spEcpm)){
            long currentTime = System.currentTimeMillis();
            SharedPreferencesUtil.getInstance().setString(KEY_ECPM_KEEP_TIME+type, PriceFormatter.format(currentTime));
        }
        // The sum is scaled by 1000 and then divided by the count: with 3 prices 0.002, 0.003 and
        // 0.004, the sum 0.009 becomes 9 and the average becomes 3.
        average =average *1000/calculatTimes;
        // The level is checked before the new average is stored. A change between two non-empty
        // levels adds one to the per-type change counter.
        boolean isEcpmLevelUpdate = isEcpmLevelsUpdate(type,average);
        if(isEcpmLevelUpdate){
            addEcpmUpdateTimes(type);
        }

        SharedPreferencesUtil.getInstance().setString(KEY_ECPM+type, PriceFormatter.format(average));

    }

    public void resetEcpmUpdateTimesAndReportNewEvent()
    {
        // The first call only sets the flag. Each later call closes a cycle for both types.
        boolean isFirstLaunch = isUpdateTimeCount();
        if(!isFirstLaunch){
            setUpdateTimeCount(true);
            return ;
        }
        resetEcpmUpdateTimesAndReportNewEvent(AdConfigLoader.ADS_TYPE_INTERS);
        resetEcpmUpdateTimesAndReportNewEvent(AdConfigLoader.ADS_TYPE_VIDEO);
    }

    private void resetEcpmUpdateTimesAndReportNewEvent(int type)
    {
        // Order matters: the cycle number is raised before the event so _cycle includes this
        // cycle, and the change count is cleared only after it has been reported.
        addTimeCount(type);
        adsOnNewEvent(type);
        resetEcpmUpdateTimes(type);
    }

    private int getTimeCount(int type)
    {
        if(type==AdConfigLoader.ADS_TYPE_INTERS){
           return  getIntTimeCount();
        }
        if(type==AdConfigLoader.ADS_TYPE_VIDEO){
            return  getVideoTimeCount();
        }
        return 0;
    }

    private void addTimeCount(int type)
    {
        if(type==AdConfigLoader.ADS_TYPE_INTERS){
            setIntTimeCount(getIntTimeCount()+1);
        }
        if(type==AdConfigLoader.ADS_TYPE_VIDEO){
            setVideoTimeCount(getVideoTimeCount()+1);
        }
    }

    private void resetTimeCount(int type)
    {
        setTimeCount(type,0);
    }

    private void setTimeCount(int type, int number)
    {
        if(type==AdConfigLoader.ADS_TYPE_INTERS){
            setIntTimeCount(number);
        }
        if(type==AdConfigLoader.ADS_TYPE_VIDEO){
            setVideoTimeCount(number);
        }
    }

    private void adsOnNewEvent(int type)
    {
        // When the type is not set up for calculation or no level is current, nothing is reported
        // and the cycle number goes back to 0, so numbering restarts with the next reported cycle.
        boolean isNeed = needCalculatAdsEcpm( type);
        String currentLevels = getCurrentEcpmLevel(type);
        if(!isNeed||TextUtils.isEmpty(currentLevels)){
            resetTimeCount(type);
            return ;
        }


        // The event carries the number of level changes in this cycle, the ad type, the cycle
        // number and the configured interval time.
        HashMap<String,Object> maps = new HashMap<>();
        maps.put("count",getEcpmUpdateTimes(type));
        maps.put("adz_type",type);
        maps.put("_cycle",getTimeCount(type));
        maps.put("interval_time", AdsController.getInstance().getConfigRateSpaceTime());
        StatisticUtils.onNewEvent(KEY_NEW_EVENT,maps,new int[]{1});
    }

    private int getEcpmUpdateTimes(int type)
    {
        if(type==AdConfigLoader.ADS_TYPE_INTERS){
            return  getIntEcpmUpdateTimes();
        }
        if(type==AdConfigLoader.ADS_TYPE_VIDEO){
            return  getVideoEcpmUpdateTimes();
        }
        return  0;
    }

    private void addEcpmUpdateTimes(int type)
    {
        if(type==AdConfigLoader.ADS_TYPE_INTERS){
            setIntEcpmUpdateTimes(getIntEcpmUpdateTimes()+1);
        }
        if(type==AdConfigLoader.ADS_TYPE_VIDEO){
            setVideoEcpmUpdateTimes(getVideoEcpmUpdateTimes()+1);
        }
    }

    private void resetEcpmUpdateTimes(int type)
    {
        setEcpmUpdateTimes(type,0);
    }

    private void setEcpmUpdateTimes(int type, int number)
    {
        if(type==AdConfigLoader.ADS_TYPE_INTERS){
            setIntEcpmUpdateTimes(number);
        }
        if(type==AdConfigLoader.ADS_TYPE_VIDEO){
            setVideoEcpmUpdateTimes(number);
        }
    }

    /**
     * Each check reads AdsController config; any zero setting or an absent or empty level list
     * turns calculation off.
     */
    private boolean needCalculatAdsEcpm(int type){
        if(AdsController.getInstance().getCalculationDays(type)==0){
           return  false;
        }
        if(AdsController.getInstance().getCalculationTimes(type)==0){
            return  false;
        }
        List<String> ecpmStrs = AdsController.getInstance().getEcpmLevels(type);

        if(ecpmStrs==null||ecpmStrs.size()==0){

            return false;
        }

        return true;
    }

    public String getSpEcpmValue(int type)
    {
        // Clearing the cached prices means a new average is built only from prices shown after
        // this call.
        clearShowCacheVale(type);
        // The stored average is expired before it is read, so an expired value comes back as "0".
        isBeyondResetPeriod(type);
        String spEcpm=  SharedPreferencesUtil.getInstance().getString(KEY_ECPM+type,KEY_ECPM_DEFAULT_VALUE);

        double ecpm = PriceFormatter.stringToDouble(spEcpm);
        // The stored average decides the current level, which later saveEcpmValue calls compare
        // against.
        String currentLevel = findBestNewEcpmLevel(type,ecpm);
        setCurrentEcpmLevel(type,currentLevel);

        return  spEcpm;
    }

    private void isBeyondResetPeriod(int type)
    {

        // A missing start time defaults to now, so the period is measured from this call. Once the
        // days since the start reach the configured calculation days, the stored average is set to
        // "0" and the cycle number to 0. The next saveEcpmValue then stamps a new start time.
        String spTime =  SharedPreferencesUtil.getInstance().getString(KEY_ECPM_KEEP_TIME+type,PriceFormatter.format(System.currentTimeMillis()));
        long spLongTime = PriceFormatter.parseTime(spTime);
        long current = System.currentTimeMillis();
        long days = CommonUtil.getIntervalDay(spLongTime,current);

        int interval = AdsController.getInstance().getCalculationDays(type);

        if(days>=interval){
            clearSpEcpmValue(type);
            resetTimeCount(type);
        }

    }

    private void clearSpEcpmValue(int type)
    {
        SharedPreferencesUtil.getInstance().setString(KEY_ECPM+type,"0");
    }

    private void clearShowCacheVale(int type){
        List<Double> valueList = ecpmMap.get(type);
        if(valueList!=null){
            valueList.clear();
        }
    }
    private boolean isEcpmLevelsUpdate(int adsType,double ecpm)
    {
        // Returns true only when both the old and the new level are non-empty and differ, and then
        // stores the new level. For example, old "1,5" and new "5,10" gives true, while an empty
        // old level just takes the new one and returns false.
        String oldLevel = getCurrentEcpmLevel(adsType);

        String newLevel = findBestNewEcpmLevel(adsType,ecpm);
        if(!TextUtils.isEmpty(oldLevel)&&!TextUtils.isEmpty(newLevel)){

            if(oldLevel.equals(newLevel)){
                return false;
            }
            setCurrentEcpmLevel(adsType,newLevel);
            return true;
        }else {
            // An empty new level also replaces the old one, so a price outside every range clears
            // the current level.
            setCurrentEcpmLevel(adsType,newLevel);
        }
        return false;
    }

    private String findBestNewEcpmLevel(int type,double ecpm)
    {
        // Each level string is "min,max", and the first one with min < ecpm <= max is returned as
        // written, otherwise "". With levels "0,2" and "2,5", ecpm 3 gives "2,5" and ecpm 2 gives
        // "0,2".
        String bestLevel = "";


        List<String> ecpmStrs = AdsController.getInstance().getEcpmLevels(type);

        if(ecpmStrs==null||ecpmStrs.size()==0){

            return bestLevel;
        }

        for (String ecpmStr:ecpmStrs)
        {

            if(TextUtils.isEmpty(ecpmStr)){
                continue;
            }
            // Entries with fewer than two comma parts are skipped, and parts after the second are
            // ignored.
            String[] ecpmSplit = ecpmStr.split(",");
            if(ecpmSplit.length<2){
                continue;
            }
            // 必须满足最小的比最大的小
            if(PriceFormatter.stringToDouble(ecpmSplit[0]) >= PriceFormatter.stringToDouble(ecpmSplit[1])){
                continue;
            }
            double minEcpm = PriceFormatter.stringToDouble(ecpmSplit[0]);
            double maxEcpm = PriceFormatter.stringToDouble(ecpmSplit[1]);
            // The lower bound is excluded and the upper bound included, so two ranges that share a
            // bound never both match one price.
            if(ecpm<=minEcpm||ecpm>maxEcpm){
                continue;
            }
            return ecpmStr;
        }
        return  bestLevel;
    }

    private String getCurrentEcpmLevel(int type)
    {
        // Any type other than the two constants reads an empty level, and setCurrentEcpmLevel
        // ignores it.
        if(type==AdConfigLoader.ADS_TYPE_INTERS){
            return getCurrentIntEcpmLevel();
        }
        if(type==AdConfigLoader.ADS_TYPE_VIDEO){
            return getCurrentVideoEcpmLevel();
        }

        return "";
    }

    private void setCurrentEcpmLevel(int type,String currentEcpmLevel)
    {
        if(type==AdConfigLoader.ADS_TYPE_INTERS){
            setCurrentIntEcpmLevel(currentEcpmLevel);
        }
        if(type==AdConfigLoader.ADS_TYPE_VIDEO){
            setCurrentVideoEcpmLevel(currentEcpmLevel);
        }
    }

    private String getCurrentIntEcpmLevel()
    {
        return currentIntEcpmLevel;
    }

    private void setCurrentIntEcpmLevel(String currentIntEcpmLevel)
    {
        this.currentIntEcpmLevel = currentIntEcpmLevel;
    }

    private String getCurrentVideoEcpmLevel() {
        return currentVideoEcpmLevel;
    }

    private void setCurrentVideoEcpmLevel(String currentVideoEcpmLevel) {
        this.currentVideoEcpmLevel = currentVideoEcpmLevel;
    }

    private int getIntEcpmUpdateTimes() {
        return intEcpmUpdateTimes;
    }

    private void setIntEcpmUpdateTimes(int intEcpmUpdateTimes) {
        this.intEcpmUpdateTimes = intEcpmUpdateTimes;
    }

    private int getVideoEcpmUpdateTimes() {
        return videoEcpmUpdateTimes;
    }

    private void setVideoEcpmUpdateTimes(int videoEcpmUpdateTimes) {
        this.videoEcpmUpdateTimes = videoEcpmUpdateTimes;
    }

    private int getIntTimeCount() {
        return intTimeCount;
    }

    private void setIntTimeCount(int intTimeCount) {
        this.intTimeCount = intTimeCount;
    }

    private int getVideoTimeCount() {
        return videoTimeCount;
    }

    private void setVideoTimeCount(int videoTimeCount) {
        this.videoTimeCount = videoTimeCount;
    }

    private boolean isUpdateTimeCount() {
        return isUpdateTimeCount;
    }

    /**
     * Public so callers can set or clear the flag that turns the next reset call into a no-op.
     */
    public void setUpdateTimeCount(boolean updateTimeCount) {
        isUpdateTimeCount = updateTimeCount;
    }


}
