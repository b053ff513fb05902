/*
 * Caps a ScrollView's measured height. When maxHeight is positive, onMeasure rewrites the height
 * spec to AT_MOST the smaller of the parent's size and the cap. The view therefore wraps short
 * content and scrolls content taller than the cap.
 */
package com.common.common.eligibleage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to a maximum height, then scrolls.
 */
public class MaxHeightScrollerView extends ScrollView {
    /** 0 = no limit. */
    private int maxHeight;

    public MaxHeightScrollerView(Context context) {
        super(context);
    }

    public MaxHeightScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect on the next measure pass, which requestLayout schedules; 0 or a negative value
     * lifts the cap.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // UNSPECIFIED carries no usable size, so the cap alone bounds it; e.g. parent EXACTLY
            // 800 with cap 500 becomes AT_MOST 500.
            int limit = (mode == MeasureSpec.UNSPECIFIED) ? maxHeight : Math.min(size, maxHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
