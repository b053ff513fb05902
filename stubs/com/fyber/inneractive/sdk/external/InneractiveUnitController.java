// Stand-in for the Fyber Marketplace (Inneractive) SDK: the part of a spot that shows an ad.
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController {
    class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }

    InneractiveAdSpot getAdSpot();

    void setAdSpot(InneractiveAdSpot spot);
}
