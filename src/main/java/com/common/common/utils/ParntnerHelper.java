package com.common.common.utils;

import android.os.Looper;

import com.common.common.UserAppHelper;

import java.lang.reflect.Method;

/**
 * The Google advertising id, read through Play services when the app carries them. The lookup
 * blocks, so on the main thread it is started in the background and "" is returned until it is
 * known.
 */
public class ParntnerHelper {

    private static final ParntnerHelper INSTANCE = new ParntnerHelper();
    private volatile String gaid;
    private volatile boolean fetching = false;

    public static ParntnerHelper getInstance() {
        return INSTANCE;
    }

    public String getGaid() {
        if (gaid != null) {
            return gaid;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!fetching) {
                fetching = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        gaid = fetch();
                    }
                }, "ParntnerHelper-gaid").start();
            }
            return "";
        }
        gaid = fetch();
        return gaid;
    }

    private String fetch() {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method get = client.getMethod("getAdvertisingIdInfo", android.content.Context.class);
            Object info = get.invoke(null, UserAppHelper.curApp());
            Object limited = info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
            if (Boolean.TRUE.equals(limited)) {
                return "";
            }
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : String.valueOf(id);
        } catch (Throwable t) {
            return "";
        }
    }
}
