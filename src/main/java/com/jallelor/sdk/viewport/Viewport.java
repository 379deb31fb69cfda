/*
 * Immutable size and origin of a viewport rectangle; note the constructor takes width before
 * height.
 */
package com.jallelor.sdk.viewport;

public final class Viewport {

    public final int height;
    public final int width;

    public final int x;
    public final int y;

    public Viewport(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }
}
