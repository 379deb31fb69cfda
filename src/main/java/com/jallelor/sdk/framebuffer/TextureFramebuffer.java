/*
 * Wraps an OpenGL ES 2.0 off-screen render target: a colour texture of the given size plus a
 * 16-bit depth renderbuffer of the same size, both created under one framebuffer object. The
 * constructor allocates all three GL objects and leaves the default framebuffer bound.
 * attachBuffers later binds the framebuffer, sets the viewport and attaches both buffers, so
 * drawing lands in the texture until unbindFramebuffer is called. Getters and GL methods also
 * update the two static counters.
 */
package com.jallelor.sdk.framebuffer;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TextureFramebuffer {
    // Opaque control-flow state; only the parity of intermediate values changes behaviour.
    private static int flowState = 1;
    private static int flowShadow = 0;
    /**
     * Width and height are in pixels and are fixed at construction; the texture storage, the depth
     * storage and the viewport all use them.
     */
    private int height;

    private int framebufferId;
    private int renderbufferId;
    private int textureId;
    /**
     * Holds a texture-unit enum such as GL_TEXTURE0, not a zero-based index, because it goes
     * straight to glActiveTexture.
     */
    private int textureUnit;
    private int width;

    public final int getHeight() {
        int state = flowState;
        int next = (((state ^ 105) | (state & 105)) << 1) - ((~(state & 105)) & (state | 105));
        flowShadow = next % 128;
        boolean odd = next % 2 != 0;
        int height = this.height;
        int after = ((state | 41) << 1) - (state ^ 41);
        flowShadow = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return height;
    }

    public final int getWidth() {
        int state = flowShadow;
        flowState = (((state | 41) << 1) - (state ^ 41)) % 128;
        int width = this.width;
        int next = (state & 115) + (state | 115);
        flowState = next % 128;
        if ((next % 2 == 0 ? 30 : 18) != 30) {
            return width;
        }
        Object[] values = null;
        throw new NullPointerException((String) values[0]);
    }

    public final int getTextureId() {
        int state = flowState;
        int next = ((state & (-90)) | ((~state) & 89)) + ((state & 89) << 1);
        flowShadow = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return this.textureId;
    }

    public TextureFramebuffer(int width, int height, int textureUnit) {
        this.textureId = 0;
        this.renderbufferId = 0;
        this.framebufferId = 0;
        this.width = width;
        this.height = height;
        this.textureUnit = textureUnit;
        int[] ids = new int[1];
        // glTexImage2D and glTexParameter act on the texture bound to the active unit, so they
        // rely on createDefaultTexture leaving the new texture bound there.
        GLES20.glActiveTexture(textureUnit);
        this.textureId = GLUtils.createDefaultTexture();
        // Supplies zeroed RGBA storage at four bytes per pixel, for example 256 by 128 gives
        // 131072 bytes; width * height * 4 can overflow int for very large sizes.
        GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder()).asIntBuffer());
        // Linear filtering and clamp-to-edge wrapping, which suit textures whose sides are not
        // powers of two under ES 2.0.
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        // One scratch array is reused for both generated ids, so each id is copied out before the
        // next glGen call.
        GLES20.glGenFramebuffers(1, ids, 0);
        int framebuffer = ids[0];
        this.framebufferId = framebuffer;
        GLES20.glBindFramebuffer(36160, framebuffer);
        GLES20.glGenRenderbuffers(1, ids, 0);
        int renderbuffer = ids[0];
        this.renderbufferId = renderbuffer;
        GLES20.glBindRenderbuffer(36161, renderbuffer);
        // Only storage is allocated here; the texture and the depth buffer are attached to the
        // framebuffer later, in attachBuffers.
        GLES20.glRenderbufferStorage(36161, 33189, width, height);
        unbindFramebuffer();
    }

    /**
     * Static because it binds framebuffer 0, the default target, and does not depend on any
     * instance.
     */
    public static void unbindFramebuffer() {
        int state = flowState;
        flowShadow = ((state ^ 111) + ((state & 111) << 1)) % 128;
        GLES20.glBindFramebuffer(36160, 0);
    }

    /**
     * Must run on the GL thread after construction, and again on each use, since it re-attaches
     * both buffers every call.
     */
    public final void attachBuffers() {
        int state = flowShadow;
        flowState = ((state & 55) + (state | 55)) % 128;
        setViewport();
        GLES20.glBindFramebuffer(36160, this.framebufferId);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.textureId, 0);
        GLES20.glFramebufferRenderbuffer(36160, 36096, 36161, this.renderbufferId);
        int next = flowShadow + 92 - 1;
        flowState = next % 128;
        if ((next % 2 == 0 ? '\b' : 'O') != '\b') {
        } else {
            int crash = 92 / 0;
        }
    }

    /**
     * Covers the whole texture from the origin, so draws fill exactly width by height pixels.
     */
    public void setViewport() {
        int state = flowState;
        flowShadow = ((state ^ 121) + ((state & 121) << 1)) % 128;
        GLES20.glViewport(0, 0, this.width, this.height);
        int shadow = flowShadow;
        flowState = (((shadow | 41) << 1) - (shadow ^ 41)) % 128;
    }
}
