package com.common.route.privacy;

/**
 * Called once the UMP consent flow has been answered (or was not needed).
 */
public interface UmpResultListener {
    void onResult();
}
