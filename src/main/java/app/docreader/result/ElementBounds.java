/*
 * Pairs an Android Rect with an int kind and an index.
 */
package app.docreader.result;

import android.graphics.Rect;

public class ElementBounds {
    public Rect rect;
    public int kind;
    public int index;
}
