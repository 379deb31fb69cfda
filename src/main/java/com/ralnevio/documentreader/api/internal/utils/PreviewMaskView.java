package com.ralnevio.documentreader.api.internal.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the camera preview outside the document frame, whose corners may be rounded.
 */
public class PreviewMaskView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect rect;
    private float[] radii = new float[8];

    public PreviewMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setAlpha(0);
    }

    public void setBackgroundMaskAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Eight radii, two for each corner, as Path.addRoundRect takes them.
     */
    public void setRadius(float[] radii) {
        this.radii = radii;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (rect != null) {
            mask.addRoundRect(new RectF(rect), radii, Path.Direction.CW);
        }
        canvas.drawPath(mask, paint);
    }
}
