/*
 * Holds a single mutable static identifier for an attribute resource.
 */
package app.ids;

public abstract class AttrIds {

    public static int attr = 2130969557;

}
