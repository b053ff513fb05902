package com.common.common.statistic2;

import com.common.common.statistic.RqStatisBase;

/**
 * Body of one v2 upload to /EventStatSeqRTServ/report.do: the common fields, the send time (ms) and
 * the rows.
 */
public class RqStatisBean2 extends RqStatisBase<StatisticsBean2> {
    private long timeSp;

    public void setTimeSp(long timeSp) {
        this.timeSp = timeSp;
    }
}
