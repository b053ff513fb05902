/*
 * Stand-in for a Google Mobile Ads mediation adapter (com.google.ads.mediation.api.APICustomAdapter): only its class serves, as the key of
 * the extras bundle AdmobManager adds to every AdRequest.
 */
package com.google.ads.mediation.api;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

public class APICustomAdapter implements MediationExtrasReceiver, CustomEvent {
}
