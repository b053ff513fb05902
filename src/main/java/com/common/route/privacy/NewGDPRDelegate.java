package com.common.route.privacy;

/**
 * Result of a consent flow; see GDPRProvider for the codes.
 */
public interface NewGDPRDelegate {
    void onComplete(int requestType, int code, String msg);
}
