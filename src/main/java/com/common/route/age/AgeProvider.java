package com.common.route.age;

import android.app.Activity;

/**
 * Age gate service (app.startup.AgeVerifier), found through AppBootstrap.
 */
public interface AgeProvider {

    /**
     * True when the user is 13 or older, or has not answered yet.
     */
    boolean getAgeVaule();

    /**
     * Shows the age question when ageControl matches the online "age_control" and it was never
     * answered; the callback always gets the result.
     */
    void showAge(Activity activity, String ageControl, ShowAgeCallBack callback);
}
