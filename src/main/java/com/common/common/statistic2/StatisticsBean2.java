/*
 * Holds one recorded statistics event: its id and label, its trigger timestamp, and local
 * bookkeeping such as upload status, upload batch id, app version and local date. Only event,
 * label and tstamp are non-transient. Java serialization and a default Gson therefore carry just
 * those three, while uuid, times, du, date, status, upid and ver stay on the device.
 */
package com.common.common.statistic2;

import java.io.Serializable;

public class StatisticsBean2 implements Serializable {

    /**
     * 序列号
     */
    private static final long serialVersionUID = -2971439513633469868L;

    /**
     * uuid
     */
    private transient String uuid;

    /**
     * 事件id
     */
    private String event;

    /**
     * 标签名
     */
    private String label;

    /**
     * 事件计数
     */
    private transient Integer times;

    /**
     * 事件时长
     */
    private transient Long du;

    /**
     * 日期
     */
    private transient String date;

    /**
     * 触发时间时间戳
     */
    private Long tstamp;

    /**
     * 状态
     */
    private transient Integer status;

    /**
     * 上传ID
     */
    private transient String upid;

    /**
     * 版本
     */
    private transient String ver;

    /**
     * Assigns every field in argument order without checking any of them, so each may be null.
     */
    public StatisticsBean2(String uuid, String event, String label,
                           Integer times, Long du, String date, Long tstamp,
                           Integer status, String upid, String ver) {
        super();
        this.uuid = uuid;
        this.event = event;
        this.label = label;
        this.times = times;
        this.du = du;
        this.date = date;
        this.tstamp = tstamp;
        this.status = status;
        this.upid = upid;
        this.ver = ver;
    }

    /**
     * Leaves every field null; the reporter builds events through this constructor and fills them
     * with the setters.
     */
    public StatisticsBean2() {
    }

    public String getDate() {
        return date;
    }

    public Long getDu() {
        return du;
    }

    public String getEvent() {
        return event;
    }

    public String getLabel() {
        return label;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getTimes() {
        return times;
    }

    public Long getTstamp() {
        return tstamp;
    }

    /**
     * Batch id shared by all events sent in one upload; it stays null until the reporter groups
     * pending rows into a batch.
     */
    public String getUpid() {
        return upid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVer() {
        return ver;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDu(Long du) {
        this.du = du;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public void setTstamp(Long tstamp) {
        this.tstamp = tstamp;
    }

    /**
     * The reporter stamps one id on a whole batch and writes the rows back, so a retried upload
     * keeps the same id.
     */
    public void setUpid(String upid) {
        this.upid = upid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
