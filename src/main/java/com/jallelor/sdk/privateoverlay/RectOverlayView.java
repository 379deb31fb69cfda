/*
 * Paints up to four rectangles as 8-pixel outlines in green, red, blue and magenta on top of the
 * view's background, all but magenta with a small ring at the center. Setters only keep the
 * caller's Rect reference; redraw invalidates the view, and the next draw pass runs onDraw, which
 * paints each non-null rectangle in that order. Every method also moves the two static counters
 * shared by all instances, and several throw depending on the parity of the new value.
 */
package com.jallelor.sdk.privateoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class RectOverlayView extends View {
    // Opaque-predicate state, rolled forward on every call
    private static int primaryState;
    private static int secondaryState = 1;

    /**
     * Null until its setter runs; onDraw skips null rectangles.
     */
    private Rect blueRect;
    private Paint greenPaint;
    private Paint bluePaint;
    private Paint magentaPaint;
    private Paint redPaint;
    private Rect greenRect;
    private Rect redRect;
    private Rect magentaRect;

    public RectOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public RectOverlayView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaints();
    }

    public RectOverlayView(Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initPaints();
    }

    /**
     * Returns a stroke-only paint without a color; it also sets primaryState to secondaryState
     * plus 79 and divides by zero when that sum is odd.
     */
    private static Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setStrokeWidth(8.0f);
        paint.setStyle(Paint.Style.STROKE);
        int i = secondaryState;
        int i1 = ((i | 0x4f) << 1) - (i ^ 0x4f);
        primaryState = i1 % 128;
        if ((i1 % 2 != 0 ? 97 : 64) != 64) {
            int i2 = 96 / 0;
        }
        return paint;
    }

    /**
     * The constants are opaque ARGB colors, 0xFF00FF00 green through 0xFF0000FF blue. From
     * primaryState 0 and secondaryState 1, secondaryState becomes 85, each createStrokePaint call
     * leaves primaryState at 36 (164 is even, so no throw), and the end sets it to 102.
     */
    private void initPaints() {
        int i = primaryState;
        int i1 = ((i | 0x56) << 1) - (i ^ 0x56);
        int i2 = (i1 & ~0) + (i1 | 0xffffffff);
        secondaryState = i2 % 128;
        int i3 = i2 % 2;
        (greenPaint = createStrokePaint()).setColor(-16711936);
        (redPaint = createStrokePaint()).setColor(-65536);
        (magentaPaint = createStrokePaint()).setColor(-65281);
        (bluePaint = createStrokePaint()).setColor(-16776961);
        int i4 = secondaryState + 18 - 1;
        primaryState = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * The field is set before the parity check, so it changes even when secondaryState plus 49 is
     * odd and NullPointerException follows.
     */
    public final void setRedRect(Rect rect) {
        int i = secondaryState;
        int i1 = (i & 0x32) + (i | 0x32);
        int i2 = ((i1 | 0xffffffff) << 1) - ~i1;
        primaryState = i2 % 128;
        int i3 = i2 % 2 != 0 ? 41 : 86;
        this.redRect = rect;
        if (i3 == 41) {
            throw null;
        }
        // This sum is 32 above the first, so reaching it means it is even and never throws.
        int i4 = (i ^ 0x51) + ((i & 0x51) << 1);
        primaryState = i4 % 128;
        if ((i4 % 2 != 0 ? 1 : 0) == 1) {
            throw null;
        }
    }

    /**
     * Sets secondaryState to primaryState plus 73, then primaryState to that plus 41; no branch
     * here throws.
     */
    public final void setMagentaRect(Rect rect) {
        int i = primaryState;
        int i1 = (i ^ 0x49) + ((i & 0x49) << 1);
        int i2 = i1 % 128;
        secondaryState = i2;
        int i3 = i1 % 2;
        this.magentaRect = rect;
        int i4 = (i2 ^ 0x29 | i2 & 0x29) << 1;
        int i5 = -(~i2 & 0x29 | i2 & ~0x29);
        int i6 = (i4 & i5) + (i4 | i5);
        primaryState = i6 % 128;
        int i7 = i6 % 2;
    }

    @Override
    public void draw(Canvas canvas) {
        // Parity is taken before super.draw, which runs onDraw and moves both counters; an even
        // primaryState plus 91 throws only after the frame is drawn, otherwise the tail sets
        // primaryState to the new secondaryState plus 63.
        int i = primaryState;
        int i1 = (i ^ 0x5b) + ((i & 0x5b) << 1);
        secondaryState = i1 % 128;
        int i2 = i1 % 2 == 0 ? 1 : 0;
        super.draw(canvas);
        if (i2 != 0) {
            throw null;
        }
        int i3 = secondaryState + 64;
        int i4 = ~i3 + ((i3 & ~0) << 1);
        primaryState = i4 % 128;
        int i5 = i4 % 2;
    }

    public final void setBlueRect(Rect rect) {
        int i = primaryState;
        int i1 = i & 0x49;
        int i2 = (i ^ 0x49 | i1) << 1;
        int i3 = -(~i1 & (i | 0x49));
        int i4 = (i2 ^ i3) + ((i2 & i3) << 1);
        secondaryState = i4 % 128;
        int i5 = i4 % 2;
        this.blueRect = rect;
        // Replaces the earlier write, so secondaryState ends as primaryState plus 109.
        int i6 = i + 109;
        secondaryState = i6 % 128;
        int i7 = i6 % 2;
    }

    public final void setGreenRect(Rect rect) {
        int i = primaryState + 71;
        secondaryState = i % 128;
        int i1 = i % 2 == 0 ? 1 : 0;
        // Stored before the check, so the field is set even when primaryState plus 71 is even and
        // the division throws.
        this.greenRect = rect;
        if (i1 == 1) {
            int i2 = 64 / 0;
        }
    }

    /**
     * Setters never invalidate, so call this after changing rectangles; an even primaryState plus
     * 15 throws NullPointerException after invalidate().
     */
    public final void redraw() {
        int i = primaryState;
        int i1 = i ^ 0xf;
        int i2 = (i & 0xf | i1) << 1;
        int i3 = -i1;
        int i4 = (i2 ^ i3) + ((i2 & i3) << 1);
        secondaryState = i4 % 128;
        int i5 = i4 % 2 == 0 ? 0 : 1;
        invalidate();
        if (i5 != 1) {
            throw null;
        }
        // This is 86 above the first sum, so once that check has passed it is odd and the division
        // never runs.
        int i6 = primaryState + 103 - 1;
        int i7 = ~i6 + ((i6 & ~0) << 1);
        secondaryState = i7 % 128;
        if ((i7 % 2 == 0 ? 89 : 93) != 93) {
            int i8 = 3 / 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // primaryState becomes secondaryState plus 17, and an odd sum throws before anything is
        // drawn; later rectangles paint over earlier ones.
        int i = secondaryState;
        int i1 = i & 0x11;
        int i2 = (i | 0x11) & ~i1;
        int i3 = i1 << 1;
        int i4 = (i2 ^ i3) + ((i2 & i3) << 1);
        primaryState = i4 % 128;
        if ((i4 % 2 != 0 ? 74 : 77) == 74) {
            throw null;
        }
        Rect greenRect = this.greenRect;
        if ((greenRect != null ? 30 : 54) == 30) {
            canvas.drawRect(greenRect, this.greenPaint);
            // A 4-pixel radius under the 8-pixel stroke renders as a small ring at the exact,
            // possibly fractional, center.
            canvas.drawCircle(this.greenRect.exactCenterX(), this.greenRect.exactCenterY(), 4.0f, this.greenPaint);
            int i5 = primaryState + 122 - 1;
            secondaryState = i5 % 128;
            int i6 = i5 % 2;
        }
        Rect redRect = this.redRect;
        int i5 = 0;
        if ((redRect != null ? 1 : 0) == 1) {
            int i6 = secondaryState;
            int i7 = i6 & 0x3f;
            int i8 = i6 ^ 0x3f | i7;
            int i9 = (i7 ^ i8) + ((i8 & i7) << 1);
            primaryState = i9 % 128;
            int i10 = i9 % 2;
            canvas.drawRect(redRect, this.redPaint);
            canvas.drawCircle(this.redRect.exactCenterX(), this.redRect.exactCenterY(), 4.0f, this.redPaint);
            int i11 = primaryState;
            int i12 = ((i11 | 0x6d) << 1) - (i11 ^ 0x6d);
            secondaryState = i12 % 128;
            int i13 = i12 % 2;
        }
        Rect blueRect = this.blueRect;
        if ((blueRect != null ? 1 : i5) != 0) {
            int i6 = secondaryState;
            int i7 = i6 & 0x57;
            int i8 = i7 + (i6 ^ 0x57 | i7);
            primaryState = i8 % 128;
            int i9 = i8 % 2;
            canvas.drawRect(blueRect, this.bluePaint);
            canvas.drawCircle(this.blueRect.exactCenterX(), this.blueRect.exactCenterY(), 4.0f, this.bluePaint);
            // Reads secondaryState again, so primaryState ends at secondaryState plus 73,
            // overwriting the plus 87.
            int i10 = secondaryState;
            int i11 = i10 | 0x49;
            int i12 = (i11 << 1) - (~(i10 & 0x49) & i11);
            primaryState = i12 % 128;
            int i13 = i12 % 2;
        }
        Rect magentaRect = this.magentaRect;
        if ((magentaRect != null ? 59 : 93) != 93) {
            int i6 = primaryState;
            int i7 = i6 & ~0x59 | ~i6 & 0x59;
            int i8 = -(-((i6 & 0x59) << 1));
            int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
            secondaryState = i9 % 128;
            int i10 = i9 % 2;
            canvas.drawRect(magentaRect, this.magentaPaint);
            int i11 = primaryState;
            int i12 = i11 & 0xd;
            int i13 = -(-(i11 ^ 0xd | i12));
            int i14 = ((i12 | i13) << 1) - (i13 ^ i12);
            secondaryState = i14 % 128;
            int i15 = i14 % 2;
        }
        int i6 = primaryState;
        // secondaryState ends as primaryState plus 81; an even sum throws after all rectangles are
        // drawn.
        int i7 = (i6 & 0x51) + (i6 | 0x51);
        secondaryState = i7 % 128;
        if ((i7 % 2 == 0 ? 21 : 9) == 21) {
            throw null;
        }
    }
}
