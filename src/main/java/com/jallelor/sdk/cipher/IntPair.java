/*
 * Mutable holder for two int halves, with no behaviour of its own.
 */
package com.jallelor.sdk.cipher;

public final class IntPair {
    public int leftHalf;
    public int rightHalf;
}
