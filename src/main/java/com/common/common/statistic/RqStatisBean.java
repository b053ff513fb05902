package com.common.common.statistic;

/**
 * Body of one v1 upload to /EventStatServ/report.do: the common fields, the proxy flag and the rows.
 */
public class RqStatisBean extends RqStatisBase<StatisticsBean> {
    private String proxy;

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }
}
