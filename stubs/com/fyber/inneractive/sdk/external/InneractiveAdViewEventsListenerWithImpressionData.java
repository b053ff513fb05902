// Stand-in for the Fyber Marketplace (Inneractive) SDK: banner events with impression data.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListenerWithImpressionData extends InneractiveAdViewEventsListener {
    void onAdImpression(InneractiveAdSpot spot, ImpressionData impressionData);
}
