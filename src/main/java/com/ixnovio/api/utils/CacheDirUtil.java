package com.ixnovio.api.utils;

import android.content.Context;

import java.io.File;

/**
 * The cache directory of downloaded API ad files (videos, covers, icons).
 */
public class CacheDirUtil {
    private static final String DIR = "ixnovio_api_cache";

    /** The directory's path, made if missing; null before the app's context is known. */
    public static String getLocatDirPath() {
        Context ctx = RequestUtil.getAppContext();
        if (ctx == null) {
            return null;
        }
        File dir = new File(ctx.getCacheDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
