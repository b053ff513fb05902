package com.common.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/** Content URIs for the app's files, through the app's FileProvider from Android 7 on. */
public class FileUriUtil {

    public static String getFileProviderAuthorities(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /** A content:// URI when a FileProvider is registered, else a file:// URI. */
    public static Uri getFileUri(Context ctx, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(ctx, getFileProviderAuthorities(ctx), file);
            } catch (Exception e) {
                LogUtil.e("COM-FileUriUtil", "no FileProvider for " + file + ": " + e);
            }
        }
        return Uri.fromFile(file);
    }
}
