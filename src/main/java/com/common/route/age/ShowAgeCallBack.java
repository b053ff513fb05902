package com.common.route.age;

public interface ShowAgeCallBack {
    /**
     * @param isAbove13  the (stored or just given) answer
     * @param showInPlay true when the dialog was shown for this call
     */
    void ageFinish(Boolean isAbove13, Boolean showInPlay);
}
