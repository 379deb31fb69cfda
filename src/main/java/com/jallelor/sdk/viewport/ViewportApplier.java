/*
 * Texture framebuffer whose setViewport applies a stored Viewport rectangle.
 */
package com.jallelor.sdk.viewport;

import android.opengl.GLES20;

import com.jallelor.sdk.framebuffer.TextureFramebuffer;

public final class ViewportApplier extends TextureFramebuffer {

    private Viewport viewport;

    public ViewportApplier(int width, int height, Viewport viewport) {
        // 33992 is GL_TEXTURE8
        super(width, height, 33992);
        this.viewport = viewport;
    }

    @Override
    public final void setViewport() {
        // Applies the stored viewport's own origin and size, not the width and height passed to
        // super.
        GLES20.glViewport(this.viewport.x, this.viewport.y, this.viewport.width, this.viewport.height);
    }
}
