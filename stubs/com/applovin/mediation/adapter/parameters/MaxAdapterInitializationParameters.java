// Stand-in for the AppLovin MAX SDK: adapter init parameters.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters extends MaxAdapterParameters {
}
