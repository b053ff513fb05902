/*
 * A clickable check-mark image: each click flips the checked flag, notifies the listener given to
 * setOnCheckStateChange, then redraws. When checked it shows one mipmap, tinted with the shared
 * GdprBasePage.themeColor if that is non-empty; when unchecked it shows another mipmap without a
 * tint. Every constructor draws the unchecked state and installs the click handler with no
 * listener, so clicks toggle the image even before a listener is set.
 */
package com.common.gdpr.ui.customAlert;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.wedobest.dl.R;

public class CustomImageView extends ImageView {
    private boolean checked = false;
    private OnCheckStateChangeListener listener;

    public CustomImageView(Context context) {
        super(context);
        updateImage();
        setOnCheckStateChange(null);
    }

    private void updateImage() {
        String color = GdprBasePage.themeColor;
        if (checked) {
            setImageResource(R.mipmap.gdpr_pic_002);
            if (!TextUtils.isEmpty(color)) {
                // Color.parseColor throws IllegalArgumentException if themeColor is not a valid
                // color string.
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            setImageResource(R.mipmap.gdpr_pic_003);
            if (!TextUtils.isEmpty(color)) {
                clearColorFilter();
            }
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateImage();
    }

    public void setOnCheckStateChange(final OnCheckStateChangeListener callback) {
        this.listener = callback;
        // The click handler uses the captured callback, not the listener field, so replacing the
        // listener means calling this method again.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                // The listener runs before updateImage, so it sees the new state while the old
                // image is still shown.
                if (null != callback) {
                    callback.onCheckStateChanged(checked);
                }
                updateImage();
            }
        });
    }

    @SuppressWarnings("unused")
    public CustomImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        updateImage();
        setOnCheckStateChange(null);
    }

    @SuppressWarnings("unused")
    public CustomImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateImage();
        setOnCheckStateChange(null);
    }

    interface OnCheckStateChangeListener {
        void onCheckStateChanged(boolean checked);
    }
}
