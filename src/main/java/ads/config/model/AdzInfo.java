/*
 * Flat record of one slot's platform info with public fields and defaults; toString covers the
 * ids, types, playInters and virId but leaves out the limits, times and extra info.
 */
package ads.config.model;

/**
 * adz平台信息.
 */
public class AdzInfo {
	public String adzId = "";
	public int adzType = -1; // 广告类型
	public int adzUnionType = 0;
	public String adzCode = "";
	public String spaceTime = "0,0,0,0";
	public int platformId = 0; //平台id
	public int priority = 0;//广告优先级
	public int flowId;
	public int pPlatId = 0;//平台id
	public int playInters = 0;//播放间隔
	public String virId = "";
	public int timesLimit = 0;
	public int fillRate = 0; // 填充率
	public int dailyLimit = 0; // 每天最多展示次数
	/**
	 * startTime and endTime are strings here, while AdPlatformConfig keeps startTime as an int.
	 */
	public String startTime = ""; // 开始时间
	public String endTime = ""; // 结束时间
	public String extraInfo = "";
	public String spaceTimeRange = "";
	public int version = 2; //版本号
	
	@Override
	public String toString(){
		return String.format("adzId=%s, adzType=%s, adzUnionType=%s, platformId=%s, pPlatId=%s, playinters=%s, virId=%s",
				this.adzId, this.adzType, this.adzUnionType, this.platformId, this.pPlatId, this.playInters, this.virId);
	}
}
