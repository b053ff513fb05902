// Stand-in for the AppLovin MAX SDK: adapter load parameters (the network's own placement id).
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterResponseParameters extends MaxAdapterParameters {
    String getThirdPartyAdPlacementId();
}
