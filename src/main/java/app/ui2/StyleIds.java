package app.ui2;

/**
 * Non-final copies of R.style ids, read at run time.
 */
public abstract class StyleIds {
    public static int styleSlotA = R.style.styleSlotA;
    public static int styleSlotB = R.style.styleSlotB;
    public static int styleSlotC = R.style.styleSlotC;
}
