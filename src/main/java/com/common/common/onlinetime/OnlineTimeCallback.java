package com.common.common.onlinetime;

/**
 * Called after each accumulation. Both values are in seconds, and the current value is the slice
 * just added.
 */
public interface OnlineTimeCallback {
    /**
     *
     * @param totalOnlineTime 总用户时长
     * @param curOnlineTime 当前用户时长
     */
    void onTimeUpdate(Long totalOnlineTime, int curOnlineTime);
}
