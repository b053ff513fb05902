/*
 * A ParamsRequest bound to a given StatisticsAgent whose useFrameworkEncryption override returns
 * true; uploadToServer sends each report POST through one.
 */
package com.common.common.statistic;

import com.android.volley.Response;

import java.util.HashMap;

class EncryptedRequest extends StatisticsAgent.ParamsRequest {

    final StatisticsAgent agent;

    EncryptedRequest(StatisticsAgent statisticsAgent, int method, String url, HashMap hashmap,
            Response.Listener listener,
            Response.ErrorListener errorListener) {
        // ParamsRequest is an inner class, so its constructor needs an enclosing agent, supplied
        // through this qualified super call.
        statisticsAgent.super(method, url, hashmap, listener,
                errorListener);
        agent = statisticsAgent;
    }

    @Override
    protected boolean useFrameworkEncryption() {
        return true;
    }
}
