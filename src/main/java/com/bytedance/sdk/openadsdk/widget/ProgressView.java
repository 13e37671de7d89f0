/*
 * Stores a progress fraction and draws a white rectangle from the left edge across that fraction
 * of the view's width.
 */
package com.bytedance.sdk.openadsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A thin bar that fills from the left with the flow's progress (0..1). */
public class ProgressView extends View {
    private final Paint paint = new Paint();
    private float progress;

    public ProgressView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // invalidate schedules onDraw, so the new width appears on the next frame.
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width times progress: 0.4 on a 300 px view fills 120 px; values outside 0..1 are drawn
        // as given.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
