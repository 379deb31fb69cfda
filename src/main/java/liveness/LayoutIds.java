/*
 * Maps the liveness and retry pages to their layout resource ids.
 */
package liveness;

public abstract class LayoutIds {
    public static int livenessLayout = R.layout.liveness2;
    public static int retryLayout = R.layout.retry2;
}
