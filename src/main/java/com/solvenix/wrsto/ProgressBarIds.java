/*
 * View id that STOFragment.setWaitState looks up to show or hide progress.
 */
package com.solvenix.wrsto;

public abstract class ProgressBarIds
{
    public static int progressBar = R.id.progress_bar;
}
