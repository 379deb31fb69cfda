/*
 * Holds one shared string constant, and its value is null.
 */
package app.allavo.mapper;

public abstract class Constants {
    public static final String placeholder = null;
}
