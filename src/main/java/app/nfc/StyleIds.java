/*
 * Holds one style resource id, kept as a non-final static like the other id holders in this
 * package.
 */
package app.nfc;

public abstract class StyleIds {
    public static int nfcRetryDelay = 2131427399;
}
