/*
 * Holds three consecutive mutable static identifiers for dimension resources.
 */
package app.ids;

public abstract class DimenIds {

    public static int idFirst = 2131165339;

    public static int idSecond = 2131165340;

    public static int idThird = 2131165341;

}
