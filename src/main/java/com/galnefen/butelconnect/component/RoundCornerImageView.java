/*
 * Clips an ImageView to rounded corners at draw time, and only while radius is above 0.
 */
package com.galnefen.butelconnect.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundCornerImageView extends ImageView {

    private int radius = 0;
    /**
     * Path and RectF are reused across draws instead of being allocated in every onDraw.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRound(int radiusPx) {
        // invalidate triggers a redraw so the new radius applies at once.
        radius = radiusPx;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            rect.set(0, 0, getWidth(), getHeight());
            path.reset();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // The clip must be set before super.onDraw so that the image pixels are drawn inside
            // it. A radius of 0 skips clipping entirely.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
