/*
 * A view that draws an arc filling with the progress value, with the value's text centered inside
 * it. setProgress and the two setters store new values and invalidate, and onDraw derives the arc
 * and text position from the current size.
 */
package com.cytalor.checker.who.profile.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the percent, with the percent's text in its middle.
 */
public class CircularProgress extends View implements ProgressUpdater {
    int progress = 0;
    String text = "";
    Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF bounds = new RectF();

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring's stroke is 8 dp, converted to pixels by the display density.
        ringPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    @Override
    public void setProgress(int progress, String suffix) {
        this.progress = progress;
        // The text joins the value and suffix: 40 and "%" give "40%".
        this.text = progress + suffix;
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    public void setProgressColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the ring's outer edge inside the view instead of
        // clipped.
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc starts at the top (-90 degrees) and sweeps 3.6 degrees per point: 25 gives 90
        // degrees, 100 a full circle.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, ringPaint);
        // Shifting the baseline by half of descent plus ascent centers the text vertically.
        canvas.drawText(text, getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
