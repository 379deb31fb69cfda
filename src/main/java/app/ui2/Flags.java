/*
 * Defines a single constant boolean flag that is fixed at true.
 */
package app.ui2;

public abstract class Flags {
    public static final Boolean ENABLED = true;
}
