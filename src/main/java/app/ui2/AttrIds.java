/*
 * Exposes four theme attribute resource ids as static fields that other classes can read.
 */
package app.ui2;

public abstract class AttrIds {
    public static int attrSlotA = R.attr.attrSlotA;
    public static int attrSlotB = R.attr.attrSlotB;
    public static int attrSlotC = R.attr.attrSlotC;
    public static int attrSlotD = R.attr.attrSlotD;
}
