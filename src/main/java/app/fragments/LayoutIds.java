/*
 * Static, non-final alias for the fragment container layout resource id.
 */
package app.fragments;

public abstract class LayoutIds {
    public static int fragmentLayout = R.layout.fragment_container_layout;
}
