package com.ixnovio.api.utils;

/**
 * A banner's size in pixels.
 */
public class BannerSize {
    public final int width;
    public final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
