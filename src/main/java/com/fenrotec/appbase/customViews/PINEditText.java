/*
 * Draws a PIN entry field as a row of underlined cells, one character per cell, in place of the
 * usual edit-text rendering. init scales the gap and text offset to screen density and derives the
 * cell count from android:maxLength. onDraw then uses those values with nextCellX to lay the cells
 * out from left to right. A click puts the caret back at the end of the text.
 */
package com.fenrotec.appbase.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class PINEditText extends AppCompatEditText {
    float cellGap = 12.0f;
    float cellCount = 6.0f;
    float textBottomOffset = 8.0f;

    public PINEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        this.setBackgroundResource(0);
        float f2 = context.getResources().getDisplayMetrics().density;
        this.cellGap *= f2;
        this.textBottomOffset *= f2;
        // Reads android:maxLength, or 6 if it is absent, and adds one. The extra cell width is the
        // blank slot onDraw leaves after the third cell, so six digits use seven widths.
        this.cellCount = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6) + 1.0f;
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PINEditText.this.moveCursorToEnd(view);
            }
        });
    }

    private void moveCursorToEnd(View view) {
        this.setSelection(this.getText().length());
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paddingRight = this.getWidth() - this.getPaddingRight() - this.getPaddingLeft();
        float f = this.cellGap;
        // With a non-negative gap, the padded width minus all gaps is split over cellCount. For
        // example, 400 px at density 1 with cellCount 7 gives (400 - 12*6) / 7, about 46.9 px per
        // cell. A negative gap instead makes gaps as wide as cells, giving width / (2*cellCount -
        // 1).
        float f2 = f < 0.0f ? ((float) paddingRight) / ((this.cellCount * 2.0f) - 1.0f) : (((float) paddingRight) - (f * (this.cellCount - 1.0f))) / this.cellCount;
        int paddingLeft = this.getPaddingLeft();
        int height = this.getHeight() - this.getPaddingBottom();
        CharSequence text = this.getText();
        int length = text.length();
        float[] fArr = new float[length];
        this.getPaint().getTextWidths(this.getText(), 0, length, fArr);
        for (int i = 0; ((float) i) < this.cellCount - 1.0f; i++) {
            // Before the fourth cell, the x position skips one cell width plus a gap, so the
            // characters appear as two groups of three.
            if (i == 3)
                paddingLeft = nextCellX(paddingLeft, f2);
            float f3 = (float) paddingLeft;
            float f4 = (float) height;
            canvas.drawLine(f3, f4, f3 + f2, f4, this.getPaint());
            if (this.getText().length() > i)
                canvas.drawText(text, i, i + 1, (f3 + (f2 / 2.0f)) - (fArr[i] / 2.0f), f4 - this.textBottomOffset, this.getPaint());
            paddingLeft = nextCellX(paddingLeft, f2);
        }
    }

    int nextCellX(int xPos, float beforePix) {
        float v = this.cellGap;
        float f = v < 0.0f ? (beforePix * 2.0f) : beforePix + v;
        return (int) (xPos + f);
    }
}
