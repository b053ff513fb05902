/*
 * Stand-in for Play In-App Review (com.google.android.play.core.review): makes the ReviewManager.
 * The store's review service can't be had here; the manager made is StandInReviewManager.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new StandInReviewManager(context);
    }
}
