/*
 * One platform's weighting, pricing and limit settings for an ad slot, held in public mutable
 * fields with defaults. copy builds a new instance field by field, so a caller can change the
 * copy's numbers and strings without touching the original. The virIds list is the exception: it
 * is shared rather than cloned.
 */
package ads.config.model;

import gson.config.bean.local.VirIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 平台权重配置。
 */
public class PlatformWeight {
	public int platformId = 0; //平台id
	public int adzType = 0; //广告位类型
	public String adIdVals = "";
	public int status = 1; //是否开启
	public int priority = 0;//广告优先级
	public double percent = 0;
	public double ecpm = 0;//ecpm价格
	public double floorPrice = 0;//ecpm底价
	public double costPrice = 0;//成本价
	public int timesLimit = 0;
	public int fillCount = 0;
	public String spaceTime = "0,0,0,0";
	public int dailyLimit = 0; // 每天最多展示次数
	public String spaceTimeRange = "0,0";
	/**
	 * weight is an int here, while AdPlatformConfig stores weight as a double.
	 */
	public int weight = 0; //权重
	public double rate = 0.0;
	public double discount = 0; //折扣
	public int maxCount;
	public int bidFloor;
	/**
	 * Synchronized wrapper: single calls lock it, but iterating still needs a synchronized block
	 * on the list.
	 */
	public List<VirIds> virIds = Collections.synchronizedList(new ArrayList<VirIds>());
	public int sortIndex = 0;
	public int adCount = 2;
	public double revenue = 0;
	public double exchangeRate = 7.15;
	public String currency = "USD";
	public int minCount;
	public int sampleCount;
	/**
	 * Price level of the platform. DAUGroupController skips requesting a platform whose non-empty level
	 * equals that of one already loaded; the loader sets none, so every platform is requested.
	 */
	public String level = "";

	public PlatformWeight copy(){
		PlatformWeight object = new PlatformWeight();
		object.platformId = this.platformId;
		object.adzType  = this.adzType;
		object.adIdVals  = this.adIdVals;
		object.status  = this.status;
		object.priority  = this.priority;
		object.percent  = this.percent;
		object.ecpm  = this.ecpm;
		object.floorPrice  = this.floorPrice;
		object.costPrice  = this.costPrice;
		object.timesLimit  = this.timesLimit;
		object.fillCount  = this.fillCount;
		object.spaceTime  = this.spaceTime;
		object.dailyLimit  = this.dailyLimit;
		object.spaceTimeRange  = this.spaceTimeRange;
		object.weight  = this.weight;
		object.rate  = this.rate;
		// discount, maxCount and bidFloor read this instance's fields without the this prefix,
		// with the same effect.
		object.discount  = discount;
		object.maxCount  = maxCount;
		object.bidFloor  = bidFloor;
		// Assigns the same list object, so adding or removing virIds through the copy also changes
		// the original.
		object.virIds  = this.virIds;
		object.sortIndex  = this.sortIndex;
		object.adCount  = this.adCount;
		object.revenue  = this.revenue;
		object.exchangeRate  = this.exchangeRate;
		object.currency  = this.currency;
		object.minCount  = this.minCount;
		object.sampleCount  = this.sampleCount;
		object.level  = this.level;
		return object;
	}
	
	@Override
	public String toString(){
		// Prints only the id, ad id values, percent and priority, so log lines omit prices and
		// limits.
		return String.format("platId=%s, adIdVals=%s, percent=%s, priority=%s", this.platformId, this.adIdVals, this.percent, this.priority);
	}
}
