/*
 * Holds three attribute resource ids as public static fields that are not final.
 */
package app.resourceids;

public abstract class AttrIds {

    public static int attrId1 = 2130968622;
    public static int attrId2 = 2130969245;
    public static int attrId3 = 2130969486;
}
