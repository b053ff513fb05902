// Stand-in for the AppsFlyer SDK (com.appsflyer.attribution.AppsFlyerRequestListener): the result of a start or event request.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
