package com.ralnevio.documentreader.api.internal.utils.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralnevio.documentreader.api.DimenIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Four draggable corners over the shown image (keys 0 left-top, 1 right-top, 2 left-bottom,
 * 3 right-bottom). Points are set in the image view's coordinates and given back in the bitmap's,
 * through the scale; the view is larger than the image by the polygon padding on each side.
 */
public class PolygonView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<Integer, PointF> points = new HashMap<>();
    private float scaleX = 1, scaleY = 1;
    private Integer dragged;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(30, 136, 229));
        linePaint.setStrokeWidth(4);
        linePaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.rgb(255, 255, 255));
    }

    private float padding() {
        return getResources().getDimension(DimenIds.polygonPadding);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setPoints(Map<Integer, PointF> points) {
        this.points = new HashMap<>();
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            this.points.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
        }
        invalidate();
    }

    /**
     * Each corner is kept on the image (the view less its padding), so a corner set or dragged
     * past an edge gives that edge of the bitmap.
     */
    public Map<Integer, PointF> getPoints() {
        float width = getWidth() - 2 * padding(), height = getHeight() - 2 * padding();
        Map<Integer, PointF> result = new HashMap<>();
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            float x = Math.max(0, Math.min(entry.getValue().x, width));
            float y = Math.max(0, Math.min(entry.getValue().y, height));
            result.put(entry.getKey(), new PointF(x * scaleX, y * scaleY));
        }
        return result;
    }

    /**
     * Four corners, the left ones left of the right ones and the top ones above the bottom ones.
     */
    public boolean isValidShape(Map<Integer, PointF> points) {
        if (points == null || points.size() != 4) {
            return false;
        }
        PointF leftTop = points.get(0), rightTop = points.get(1), leftBottom = points.get(2), rightBottom = points.get(3);
        if (leftTop == null || rightTop == null || leftBottom == null || rightBottom == null) {
            return false;
        }
        return leftTop.x < rightTop.x && leftBottom.x < rightBottom.x
                && leftTop.y < leftBottom.y && rightTop.y < rightBottom.y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) {
            return;
        }
        float pad = padding();
        Path path = new Path();
        int[] order = {0, 1, 3, 2};
        for (int i = 0; i < order.length; i++) {
            PointF point = points.get(order[i]);
            if (i == 0) {
                path.moveTo(point.x + pad, point.y + pad);
            } else {
                path.lineTo(point.x + pad, point.y + pad);
            }
        }
        path.close();
        canvas.drawPath(path, linePaint);
        for (PointF point : points.values()) {
            canvas.drawCircle(point.x + pad, point.y + pad, pad / 2, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pad = padding();
        float x = event.getX() - pad;
        float y = event.getY() - pad;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                float best = Float.MAX_VALUE;
                for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
                    float distance = (float) Math.hypot(entry.getValue().x - x, entry.getValue().y - y);
                    if (distance < best && distance < pad * 2) {
                        best = distance;
                        dragged = entry.getKey();
                    }
                }
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    points.get(dragged).set(x, y);
                    invalidate();
                }
                return true;
            default:
                dragged = null;
                return true;
        }
    }
}
