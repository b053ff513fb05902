package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The round gauge of the memory test panel (AdsTestUtils): an arc filled to the given percent with the value in
 * the middle, drawn in the warning colour while the memory use is high.
 */
public class ProcessView extends View {
    private static final int SIZE_DP = 48;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int warnColor = Color.RED;
    private double progress;
    private boolean warn;

    public ProcessView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(Color.argb(120, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
    }

    /** The colour used while warning. */
    public void setColorRed(int color) {
        warnColor = color;
        invalidate();
    }

    /** Percent (0-100) to show, and whether to draw it as a warning. */
    public void updateProgress(double percent, boolean warn) {
        this.progress = Math.max(0, Math.min(100, percent));
        this.warn = warn;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        arcPaint.setColor(warn ? warnColor : Color.GREEN);
        canvas.drawArc(oval, -90, (float) (progress * 3.6), false, arcPaint);
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(String.format(java.util.Locale.US, "%.0f%%", progress), getWidth() / 2f, y, textPaint);
    }
}
