/*
 * Asks Google Play's in-app review API to show a review prompt over the app's main activity. It
 * first requests review info asynchronously, and only when that task succeeds does it launch the
 * review flow with the returned info. Either outcome is only logged, and nothing is returned to
 * the caller.
 */
package com.common.third.manager;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

@Keep
public class InAppReview {

    public static void reviewToGooglePlay() {
        // The main activity comes from the app-wide helper; a null or finishing activity ends the
        // call before anything is requested, since the review flow needs a live activity to host
        // it.
        final Activity activity = (Activity) UserAppHelper.getInstance().getMainAct();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                // A failed request skips the launch entirely and only logs the exception.
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The launch task completes whether or not a dialog was actually
                            // shown, so this callback cannot tell if the user rated; it only logs.
                            LogUtil.log("Review", "谷歌应用内评价完成onComplete,如果你么有看到评价说明已调起过了评价或者不是正式版本");
                        }
                    });
                } else {
                    // The request failed, log the error.
                    LogUtil.log("Review", "谷歌应用内评价请求失败:" + task.getException());
                }
            }
        });
    }

}
