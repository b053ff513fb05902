/*
 * A RelativeLayout that records where a touch went down inside it, as fractions of its width and
 * height, in a static string shared by all instances. dispatchTouchEvent saves the coordinates on
 * ACTION_DOWN and then passes every event on unchanged, so child views still get their touches.
 */
package com.jh.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.ads.utils.AdsLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class BannerClickLayout extends RelativeLayout {
    private float mBanner_X;
    private float mBanner_Y;
    /**
     * Holds the last down position from any instance; stays empty until the first down event.
     */
    public static String lastClickPosition = "";

    private void setClickPosition() {
        // Each ratio is coordinate over size; for example a tap at x 150 in a 300-wide layout
        // gives 0.5, formatted as "0.500". A zero width or height makes the float division
        // non-finite.
        float mX = getBanner_X() / getWidth();
        float mY = getBanner_Y() / getHeight();
        AdsLog.LogDByDebug("banner container: " + getWidth() + ", " + getHeight());
        AdsLog.LogDByDebug( "x: " + getBanner_X() + ", y: " + getBanner_Y());
        DecimalFormat decimalFormat = new DecimalFormat("0.000");
        // The separator is forced to '.' so locales that use a comma for decimals cannot break the
        // comma-separated "x,y" form.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(dfs);

        lastClickPosition = decimalFormat.format(mX) + "," + decimalFormat.format(mY);
    }

    /**
     * 记录banner点击位置
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only down events update the position; move and up events keep the last value.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mBanner_X = event.getX();
            mBanner_Y = event.getY();
            setClickPosition();
        }

        AdsLog.LogDByDebug("banner click position: " + lastClickPosition);

        // Calls the superclass so child views handle the event as usual.
        return super.dispatchTouchEvent(event);
    }

    public float getBanner_X() {
        return mBanner_X;
    }

    public float getBanner_Y() {
        return mBanner_Y;
    }


    public BannerClickLayout(Context context) {
        super(context);
    }
}
