/*
 * Stand-in for Play In-App Review (com.google.android.play.core.review): the store's review
 * service, which can't be had here. A request succeeds for a context with a package name; a launch
 * succeeds for a live activity with the ReviewInfo of its own package, shows nothing, and is
 * recorded (launchedActivities) so tests can see the flow was asked for.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInReviewManager implements ReviewManager {

    private static final List<Activity> launched = Collections.synchronizedList(new ArrayList<Activity>());

    private final String packageName;

    StandInReviewManager(Context context) {
        this.packageName = context == null ? null : context.getPackageName();
    }

    @Override
    public Task<ReviewInfo> requestReviewFlow() {
        if (packageName == null || packageName.isEmpty()) {
            return Tasks.forException(new IllegalStateException("no package to review"));
        }
        return Tasks.forResult(new ReviewInfo(packageName));
    }

    @Override
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (activity == null || activity.isFinishing()) {
            return Tasks.forException(new IllegalStateException("no live activity"));
        }
        if (reviewInfo == null || !activity.getPackageName().equals(reviewInfo.getPackageName())) {
            return Tasks.forException(new IllegalArgumentException("ReviewInfo of another request"));
        }
        launched.add(activity);
        return Tasks.forResult(null);
    }

    /** The activities review flows were launched on, oldest first. */
    public static List<Activity> launchedActivities() {
        synchronized (launched) {
            return new ArrayList<>(launched);
        }
    }

    public static void clearLaunched() {
        launched.clear();
    }
}
