package com.ixnovio.api.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Image sizes of the in-house API ads (see RequestUtil.changeDensity for the design units).
 */
public class ImageUtils {
    /** The banner height in design units. */
    private static final int BANNER_HEIGHT = 100;

    /** The bitmap scaled to the given height (design units), keeping its aspect ratio. */
    public static Bitmap resizeImage(Context ctx, Bitmap bitmap, int height) {
        if (bitmap.getHeight() <= 0 || height <= 0) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * height / (float) bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The pixel size an image takes in a banner: the banner's height and the width that keeps the aspect ratio,
     * both scaled down to fit when that is wider than the screen.
     */
    public static BannerSize getBannerSize(Context ctx, int imgWidth, int imgHeight) {
        int height = RequestUtil.changeDensity(ctx, BANNER_HEIGHT);
        if (imgWidth <= 0 || imgHeight <= 0) {
            return new BannerSize(0, height);
        }
        int width = Math.round(imgWidth * height / (float) imgHeight);
        int screen = RequestUtil.getDeviceSceenWidth(ctx);
        if (width > screen) {
            height = Math.round(height * screen / (float) width);
            width = screen;
        }
        return new BannerSize(width, height);
    }

    /** The cache file name of a URL: the MD5 of the URL plus the extension (e.g. ".jpg"). */
    public static String getUrlFileName(String url, String ext) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(String.valueOf(url).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d)) + ext;
        } catch (Exception e) {
            return Integer.toHexString(String.valueOf(url).hashCode()) + ext;
        }
    }
}
