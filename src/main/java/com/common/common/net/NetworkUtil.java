/*
 * Sorts the active network into one of five type strings and derives the online check from it.
 * getNetworkType asks ConnectivityManager through the application context. It uses
 * NetworkCapabilities on Android M and later, and the older NetworkInfo below that.
 * isNetworkAvailable and isConnected are true for any type but NONE. A null context, no active
 * network, a network without the internet capability, or a SecurityException all give NONE.
 */
package com.common.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/** The network check every other network helper asks. */
public class NetworkUtil {

    public static final String TYPE_NONE = "NONE";
    public static final String TYPE_WIFI = "WIFI";
    public static final String TYPE_MOBILE = "MOBILE";
    public static final String TYPE_ETHERNET = "ETHERNET";
    public static final String TYPE_OTHER = "OTHER";

    /**
     * Returns null for a null context, which getNetworkType turns into NONE.
     */
    private static ConnectivityManager cm(Context ctx) {
        if (ctx == null) {
            return null;
        }
        return (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The kind of the active network: WIFI, MOBILE, ETHERNET, OTHER, or NONE when offline. */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context ctx) {
        ConnectivityManager cm = cm(ctx);
        if (cm == null) {
            return TYPE_NONE;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network n = cm.getActiveNetwork();
                NetworkCapabilities caps = n == null ? null : cm.getNetworkCapabilities(n);
                // A network counts only with the INTERNET capability; e.g. a Wi-Fi link lacking it
                // reports NONE, not WIFI.
                if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return TYPE_NONE;
                }
                // Transports are checked in this order, so a network with both Wi-Fi and cellular
                // transports reports WIFI.
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return TYPE_WIFI;
                }
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return TYPE_MOBILE;
                }
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return TYPE_ETHERNET;
                }
                return TYPE_OTHER;
            }
            // Below M the deprecated NetworkInfo path decides; a known but disconnected network is
            // NONE.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return TYPE_NONE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return TYPE_MOBILE;
                case ConnectivityManager.TYPE_ETHERNET:
                    return TYPE_ETHERNET;
                default:
                    return TYPE_OTHER;
            }
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state is unknown; treat it as offline.
            return TYPE_NONE;
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {
        return !TYPE_NONE.equals(getNetworkType(ctx));
    }

    public static boolean isConnected(Context ctx) {
        return isNetworkAvailable(ctx);
    }
}
