package com.common.route.privacy;

/**
 * Result of the EEA request: 0 failed, 1 outside the EEA, 2 inside the EEA.
 */
public interface GDPRDelegate {
    void onComplete(int code, String msg);
}
