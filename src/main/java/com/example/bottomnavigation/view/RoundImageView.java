/*
 * Clips an ImageView's drawing to a rounded rectangle, rebuilt from the current size on every
 * draw.
 */
package com.example.bottomnavigation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image clipped to rounded corners: a circle unless setCircleVal gives a corner radius.
 */
public class RoundImageView extends ImageView {
    /**
     * A negative value means no radius was set, so onDraw uses half the shorter side.
     */
    private float circleVal = -1f;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleVal(float radius) {
        circleVal = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 100 by 60 view with no radius set gets 30, so its short sides become full semicircles.
        float radius = circleVal < 0 ? Math.min(getWidth(), getHeight()) / 2f : circleVal;
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore limit the clip to the image, so drawing that follows on the same canvas
        // is not clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
