package com.ixnovio.api.utils;

import android.view.View;

import java.util.List;

/**
 * The events of an in-house API ad view, for its adapter. Every event does nothing unless overridden.
 */
public abstract class AdData {

    /** A banner is ready in its view; the creative id of its ad. */
    public void onRecieveSuccess(View view, String creativeId) {
    }

    /** Icon ads are ready; the ads that will show. */
    public void onRecieveSuccess(View view, List<VideoAdData> ads) {
    }

    public void onRecieveFailed(View view, String error) {
    }

    public void onDisplayed(View view) {
    }

    public void onClicked(View view) {
    }

    public void onCompleted(View view) {
    }

    public void onClosedAd(View view) {
    }

    /** An icon was shown; its creative id. */
    public void onShowIconView(String creativeId) {
    }

    /** An icon was clicked; its creative id. */
    public void onClickIconView(String creativeId) {
    }

    /** A full-screen ad is about to close. */
    public void onSpreadPrepareClosed() {
    }
}
