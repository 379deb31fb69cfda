/*
 * String resource ids for STOFragment's dialogs, read through getLocalizedString; the fields are
 * non-final, so callers can swap them.
 */
package com.solvenix.wrsto;

public abstract class DialogStringIds
{
    public static int dialogTitle = R.string.dialogTitle;
    public static int cancelLabel = R.string.cancelLabel;
    public static int okLabel = R.string.okLabel;
    public static int retryLabel = R.string.retryLabel;
    public static int failureMessage = R.string.failureMessage;
}
