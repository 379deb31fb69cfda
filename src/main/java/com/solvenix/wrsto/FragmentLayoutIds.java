/*
 * Layout inflated by STOFragment.onCreateView; non-final, so callers can replace it.
 */
package com.solvenix.wrsto;

public abstract class FragmentLayoutIds
{
    public static int fragmentLayout = R.layout.wait_progress;
}
