/*
 * Holds a public one-element array of path strings; its elements can still be changed.
 */
package app.fragments;

public abstract class RootCheck {

    public static final String[] paths = {
            "root",
    };
}
