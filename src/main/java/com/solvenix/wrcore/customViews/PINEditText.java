/*
 * An edit text that draws its own PIN display: no background, one underline per digit slot, and
 * each typed character centred above its slot. The constructor scales spacing and text offset by
 * screen density and derives the slot count from the maxLength attribute. onDraw divides the
 * padded width into slots and steps across them with nextCharX. A tap moves the cursor to the end.
 */
package com.solvenix.wrcore.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class PINEditText extends AppCompatEditText {
    float spacing = 12.0f;    //spacing between the digits
    float digitCount = 6.0f;  //total number of digits
    float textOffset = 8.0f;

    /**
     * Returning null means no default movement method is installed for the field.
     */
    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return null;
    }

    public PINEditText(Context context, AttributeSet attrs) {
        super(context,attrs);

        init(context,attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        // Removes the background ("field box")
        this.setBackgroundResource(0);
        float multi = context.getResources().getDisplayMetrics().density;
        spacing = spacing * multi;
        textOffset = textOffset * multi;
        // maxLength defaults to 6 when absent. digitCount becomes max + 1, and the draw loop runs
        // digitCount - 1 times, so maxLength 6 gives digitCount 7 and six underlines.
        int max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6);

        // Get the digits
        digitCount = max + 1;

        this.setOnClickListener(this::moveCursorToEnd);
    }

    private void moveCursorToEnd(View v) {
        this.setSelection(this.getText().length());
    }

    int nextCharX(int x, float charWidth) {
        float adder;
        // A negative spacing means each step is two character widths, which matches the digitCount
        // * 2 - 1 slot count used in onDraw.
        if (this.spacing < 0) {
            adder = charWidth * 2;
        } else {
            adder = charWidth + this.spacing;
        }
        return (int) (x + adder);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int availableWidth = this.getWidth() - this.getPaddingRight() - this.getPaddingLeft();
        //Calculate the width of the characters depending on the spacing
        float charSize;
        if (this.spacing < 0) {
            // availableWidth is an int, but digitCount is a float, so this is float division.
            charSize = (availableWidth / ((this.digitCount * 2) - 1));
        } else {
            // Example: availableWidth 600, spacing 24 (12 at density 2), digitCount 7 gives (600 -
            // 144) / 7, which is about 65.1 per slot.
            charSize = ( availableWidth -  (this.spacing * (this.digitCount - 1))) / this.digitCount;
        }

        int startX = getPaddingLeft();
        int bottom = this.getHeight() - this.getPaddingBottom();

        // Text Width
        CharSequence text = this.getText();

        int textLength = text.length();
        float[] textWidths = new float[textLength];

        this.getPaint().getTextWidths(this.getText(), 0, textLength, textWidths);

        for (int i = 0; i < this.digitCount - 1; i++) {
            // Before the fourth slot, one extra slot-plus-spacing step is added, leaving a gap
            // between the first three digits and the rest.
            if (i == 3) {
                startX = nextCharX(startX, charSize);
            }
            canvas.drawLine(startX, bottom, startX + charSize, bottom, this.getPaint());

            // Only slots that already have a typed character get text; the rest show just the
            // underline.
            if (this.getText().length() > i) {
                float middle = startX + (charSize / 2);
                // Each character is centred using its own width; textWidths[i] exists because the
                // text is longer than i.
                canvas.drawText(text, i, i + 1, middle - (textWidths[i] / 2), bottom - this.textOffset, this.getPaint());
            }

            startX = nextCharX(startX, charSize);
        }
    }

}
