/*
 * Draws a filled circular bullet in the leading margin of the line where the span starts, in the
 * color given, and reserves room for it. On hardware-accelerated canvases it draws a cached path;
 * otherwise it draws the circle directly.
 */
package com.ralnevio.documentreader.api;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

class CircleBulletSpan implements LeadingMarginSpan {
    /**
     * Static, so one path is shared by all instances; it is built once with the radius of
     * whichever span first draws on a hardware-accelerated canvas and reused by spans with other
     * radii.
     */
    private static Path circlePath;
    private final int indent;
    private final int radius;
    private final boolean useColor;
    private final int color;

    public CircleBulletSpan(int radius, int indent, int color) {
        this.indent = indent;
        this.radius = radius;
        this.useColor = true;
        this.color = color;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Example: radius 4 and indent 8 reserve 2 * 4 + 8 = 16 pixels on every line, not only the
        // first.
        return 2 * this.radius + this.indent;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // The margin is drawn for every line, so this check limits the bullet to the line where
        // the span begins.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style style = p.getStyle();
            int oldColor = 0;
            if (this.useColor) {
                oldColor = p.getColor();
                p.setColor(this.color);
            }

            p.setStyle(Paint.Style.FILL);
            float yPosition = (top + bottom) / 2.0F;
            // dir is -1 for right-to-left text, so the horizontal offset mirrors. The hardware
            // path is 1.2 times the radius and offset by that much plus one, while the software
            // circle uses the plain radius plus one.
            if (c.isHardwareAccelerated()) {
                if (circlePath == null) {
                    circlePath = new Path();
                    circlePath.addCircle(0.0F, 0.0F, this.radius * 1.2F, Path.Direction.CW);
                }

                c.save();
                c.translate((float) x + (float) dir * (this.radius * 1.2F + 1.0F), yPosition);
                c.drawPath(circlePath, p);
                c.restore();
            } else {
                c.drawCircle((float) x + (float) (dir * (this.radius + 1)), yPosition, (float) this.radius, p);
            }

            // Color and style are restored so that text drawn afterwards with the same Paint is
            // unaffected.
            if (this.useColor) {
                p.setColor(oldColor);
            }

            p.setStyle(style);
        }

    }
}
