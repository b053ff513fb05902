// Stand-in for the AppLovin MAX SDK: what MAX hands an adapter (the network line's server parameters).
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterParameters {
    String getAdUnitId();

    Bundle getServerParameters();
}
