package com.common.route.privacy;

import android.content.Context;

/**
 * GDPR consent service (GDPRProviderImpl), found through AppBootstrap: shows the consent pages at
 * launch or from the game and answers the consent queries from the stored choice.
 */
public interface GDPRProvider {

    void init(Context appContext);

    /**
     * Launch flow: EEA check, then the consent pages. The delegate gets (0, code, msg); code 2
     * means pages are showing and the user's choice (12, 13, 2 or 3) follows in a second call.
     */
    void showGDPRInLauncher(Context ctx, NewGDPRDelegate delegate);

    /**
     * In-app consent (page 3 only); the delegate gets (requestType, code, msg).
     */
    void showGDPRInApp(Context ctx, int requestType, String game, NewGDPRDelegate delegate);

    boolean canCollectDataInEEA(Context ctx);

    boolean canUsePrivacyDataInEEA(Context ctx);

    /**
     * 0 = not answered, 12 both agreed, 13 collection only, 2 personalisation only, 3 neither;
     * -1 under UMP.
     */
    int getGDPRStateCode(Context ctx);

    boolean isAllowShowPersonalAds(Context ctx);

    boolean isAlreadyAgreedGDPR();

    boolean isSatisfiedGDPREngagement();

    boolean isShowingGDPRDialog();

    boolean isUseUmp();

    boolean locationInEeaOrUnknown();

    void setUmpResultListener(UmpResultListener umpResultListener);
}
