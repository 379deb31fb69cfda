/*
 * A view that outlines one rectangle around a touch point with a stroked paint. drawRectangle
 * stores the rectangle and the time it was set, and onDraw stops drawing it once the fade delay
 * has passed. A delay of zero or less keeps the rectangle until the next call replaces it.
 */
package com.ralnevio.documentreader.api.internal.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the focus square where the user touched the preview; it fades after a set time.
 */
public class DrawRectangleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private boolean hasRect;
    private long fadeAfterMs;
    private long drawnAt;

    public DrawRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setDrawingColor(int color) {
        paint.setColor(color);
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
    }

    public void setFadeAfter(long milliseconds) {
        fadeAfterMs = milliseconds;
    }

    /**
     * A square of the given size around (x, y); centred horizontally in the view when asked.
     */
    public void drawRectangle(int x, int y, int width, int height, boolean horizontallyCentered) {
        // When centred, left is half the spare width, e.g. a 1080-wide view and a 200-wide box
        // give 440; otherwise x is the box's centre.
        int left = horizontallyCentered ? (getWidth() - width) / 2 : x - width / 2;
        int top = y - height / 2;
        rect.set(left, top, left + width, top + height);
        hasRect = true;
        drawnAt = SystemClock.uptimeMillis();
        postInvalidate();
        // A second redraw is queued at the deadline so that onDraw sees the time has passed and
        // clears the square.
        if (fadeAfterMs > 0) {
            postInvalidateDelayed(fadeAfterMs);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasRect) {
            return;
        }
        if (fadeAfterMs > 0 && SystemClock.uptimeMillis() - drawnAt >= fadeAfterMs) {
            hasRect = false;
            return;
        }
        canvas.drawRect(rect, paint);
    }
}
