/*
 * Stand-in for Play In-App Review (com.google.android.play.core.review): the token a review
 * request hands back, to be passed to launchReviewFlow. It holds the package it was asked for.
 */
package com.google.android.play.core.review;

public class ReviewInfo {

    private final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    String getPackageName() {
        return packageName;
    }
}
