/*
 * Runs a chain of shader passes each frame, ping-ponging between two offscreen textures. A
 * registry handed to setPendingFrame is picked up by advanceFrame at the start of drawLayers.
 * drawLayers then sizes both textures and walks the registry's listeners in order: each pass
 * samples the previous pass's output and renders into the other texture, and the final listener
 * draws without attaching either texture. Both setPendingFrame and advanceFrame lock the instance,
 * so handing over a new registry and reading it cannot interleave.
 */
package com.jallelor.sdk.breakevents;

import android.opengl.GLES20;

import com.jallelor.sdk.framebuffer.RenderPass;
import com.jallelor.sdk.framebuffer.TextureFramebuffer;

import java.util.ArrayList;

public final class GlRenderer extends RenderPass {
    private static int sCounterA;
    private static int sCounterB = 1;
    /**
     * Registry actually drawn; replaced only when advanceFrame finds a pending one, so it persists
     * across frames until a new registry arrives.
     */
    private ListenerRegistry lastFrame;
    /**
     * Set by setPendingFrame and reset to null by the next advanceFrame once it has been promoted
     * to lastFrame.
     */
    private ListenerRegistry pendingFrame;
    /**
     * Ping-pong render targets, rebuilt by bindTextureUnits when the frame size changes; the 33988
     * and 33989 passed at creation equal GLES20.GL_TEXTURE4 and GL_TEXTURE5.
     */
    private TextureFramebuffer primaryTexture;
    private TextureFramebuffer secondaryTexture;

    public GlRenderer(float[] fArr) {
        super(fArr);
    }

    // Recreates either ping-pong texture whose size differs from the requested one.
    private void bindTextureUnits(int i, int i2) {
        int i3 = sCounterA;
        int i4 = (i3 ^ 63) + ((i3 & 63) << 1);
        int i5 = i4 % 128;
        sCounterB = i5;
        TextureFramebuffer textureFramebuffer = this.primaryTexture;
        boolean reusePrimary = false;
        if (textureFramebuffer != null) {
            sCounterA = (i5 + 9 - 1 - 1) % 128;
            // A texture is kept only when both height and width match; a null texture or any
            // mismatch leads to reallocation, so going from 1280x720 to 720x1280 rebuilds both
            // targets.
            if (textureFramebuffer.getHeight() == i2) {
                int i6 = sCounterB;
                int i7 = (i6 & 45) + (i6 | 45);
                sCounterA = i7 % 128;
                if (i7 % 2 != 0) {
                    int width = this.primaryTexture.getWidth();
                    int i8 = 4 / 0;
                    reusePrimary = width == i;
                } else {
                    reusePrimary = this.primaryTexture.getWidth() == i;
                }
            }
        }
        if (!reusePrimary) {
            this.primaryTexture = new TextureFramebuffer(i, i2, 33988);
            int i9 = sCounterB;
            sCounterA = (((37 | i9) << 1) - (37 ^ i9)) % 128;
        }
        TextureFramebuffer textureFramebuffer2 = this.secondaryTexture;
        boolean reuseSecondary = false;
        if (textureFramebuffer2 != null) {
            int i10 = sCounterA;
            sCounterB = (((95 | i10) << 1) - (95 ^ i10)) % 128;
            if (textureFramebuffer2.getHeight() == i2) {
                int i11 = sCounterA;
                sCounterB = ((i11 & 45) + (i11 | 45)) % 128;
                reuseSecondary = this.secondaryTexture.getWidth() == i;
            }
        }
        if (!reuseSecondary) {
            this.secondaryTexture = new TextureFramebuffer(i, i2, 33989);
            sCounterB = (sCounterA + 115) % 128;
        }
        int i12 = sCounterB;
        int i13 = (i12 & 121) + (i12 | 121);
        sCounterA = i13 % 128;
        if (i13 % 2 != 0) {
            throw null;
        }
    }

    /**
     * Returns lastFrame after promoting any pending registry; with nothing pending the previous
     * registry is returned again, and the result is null only if no non-null registry has ever
     * been set.
     */
    private synchronized ListenerRegistry advanceFrame() {
        int i = sCounterA;
        int i2 = (75 & i) + (75 | i);
        int i3 = i2 % 128;
        sCounterB = i3;
        if (i2 % 2 == 0) {
            throw null;
        }
        ListenerRegistry listenerRegistry = this.pendingFrame;
        if (listenerRegistry != null) {
            this.lastFrame = listenerRegistry;
            this.pendingFrame = null;
            sCounterA = (((i3 | 101) << 1) - (i3 ^ 101)) % 128;
        }
        ListenerRegistry listenerRegistry2 = this.lastFrame;
        int i4 = sCounterA;
        sCounterB = ((i4 ^ 89) + ((i4 & 89) << 1)) % 128;
        return listenerRegistry2;
    }

    /**
     * Final pass: binds one input texture sized width by height, lets the listener set up its
     * state, and draws a four-vertex triangle strip (mode 5) into whatever framebuffer is bound,
     * since it attaches neither ping-pong texture.
     */
    private void drawBackground(KeywordActions keywordActions, int i, int i2, int i3) {
        sCounterA = ((sCounterB + 123) - 1 - 1) % 128;
        bindInputs(keywordActions.getOffset(), new int[]{i3}, new int[][]{new int[]{i, i2}, new int[]{i, i2}});
        keywordActions.performAction();
        GLES20.glDrawArrays(5, 0, 4);
        sCounterA = ((((sCounterB | 82) << 1) - (sCounterB ^ 82)) - 0 - 1) % 128;
    }

    /**
     * Chooses the pass type per listener: when isSupported() is true the pass gets two inputs, the
     * chained texture and the frame's original (drawOverlay); otherwise it gets only the chained
     * texture (drawQuad).
     */
    private void drawLayer(KeywordActions keywordActions, int i, int i2, int i3, int i4, TextureFramebuffer textureFramebuffer) {
        int i5 = sCounterA;
        int i6 = (i5 & 109) + (i5 | 109);
        sCounterB = i6 % 128;
        boolean isSupported;
        if (i6 % 2 == 0) {
            isSupported = keywordActions.isSupported();
            int i7 = 66 / 0;
        } else {
            isSupported = keywordActions.isSupported();
        }
        if (!isSupported) {
            drawQuad(keywordActions, i, i2, i3, textureFramebuffer);
            int i8 = sCounterA;
            int i9 = (i8 & 87) + (i8 | 87);
            sCounterB = i9 % 128;
            if (i9 % 2 == 0) {
                throw null;
            }
            return;
        }
        drawOverlay(keywordActions, i, i2, i3, i4, textureFramebuffer);
        int i10 = sCounterB;
        sCounterA = ((i10 ^ 63) + ((i10 & 63) << 1)) % 128;
    }

    /**
     * Renders into the target: attach it, clear the colour buffer (16384 is GL_COLOR_BUFFER_BIT),
     * draw the strip, then unbind so the next pass starts from the default binding; the second
     * clear wipes the framebuffer active after unbinding.
     */
    private void drawOverlay(KeywordActions keywordActions, int i, int i2, int i3, int i4, TextureFramebuffer textureFramebuffer) {
        int i5 = sCounterA;
        sCounterB = ((i5 ^ 87) + ((i5 & 87) << 1)) % 128;
        bindInputs(keywordActions.getOffset(), new int[]{i3, i4}, new int[][]{new int[]{i, i2}, new int[]{i, i2}});
        keywordActions.performAction();
        textureFramebuffer.attachBuffers();
        GLES20.glClear(16384);
        GLES20.glDrawArrays(5, 0, 4);
        TextureFramebuffer.unbindFramebuffer();
        GLES20.glClear(16384);
        int i6 = sCounterA;
        sCounterB = (((i6 ^ 16) + ((i6 & 16) << 1)) - 1) % 128;
    }

    /**
     * Same render-to-texture sequence as drawOverlay, but only the chained texture is bound as
     * input.
     */
    private void drawQuad(KeywordActions keywordActions, int i, int i2, int i3, TextureFramebuffer textureFramebuffer) {
        int i4 = sCounterB;
        sCounterA = (((33 | i4) << 1) - (i4 ^ 33)) % 128;
        bindInputs(keywordActions.getOffset(), new int[]{i3}, new int[][]{new int[]{i, i2}, new int[]{i, i2}});
        keywordActions.performAction();
        textureFramebuffer.attachBuffers();
        GLES20.glClear(16384);
        GLES20.glDrawArrays(5, 0, 4);
        TextureFramebuffer.unbindFramebuffer();
        GLES20.glClear(16384);
        int i5 = 25 + sCounterA;
        sCounterB = i5 % 128;
        if (i5 % 2 == 0) {
            int i6 = 9 / 0;
        }
    }

    /**
     * Per-frame entry point, with i as the source texture id and i2 by i3 as width and height.
     * With three listeners: pass 1 reads i into primary, pass 2 reads primary into secondary, and
     * pass 3 reads secondary and draws through drawBackground. An empty listener list draws
     * nothing after the textures are sized.
     */
    @Override // com.jallelor.sdk.framebuffer.RenderPass
    public final void drawLayers(int i, int i2, int i3) {
        int i4 = sCounterB;
        sCounterA = ((i4 ^ 119) + ((i4 & 119) << 1)) % 128;
        // advanceFrame runs first so a registry queued since the last frame takes effect now; a
        // registry must have been set before the first frame, since .listeners is read from the
        // result without a check.
        ArrayList<KeywordActions> arrayList = advanceFrame().listeners;
        // Sized before the loop so both targets match the frame before any pass attaches them.
        bindTextureUnits(i2, i3);
        int size = arrayList.size();
        int i5 = sCounterA;
        sCounterB = ((i5 & 31) + (i5 | 31)) % 128;
        // textureFramebuffer tracks the current pass's render target and i6 counts passes from 1.
        TextureFramebuffer textureFramebuffer = null;
        int i6 = 0;
        for (KeywordActions keywordActions : arrayList) {
            sCounterA = (sCounterB + 38 - 1) % 128;
            i6++;
            int i7;
            // The first pass has no earlier output, so it samples the caller's texture i and
            // renders into primary.
            if (i6 == 1) {
                int i8 = sCounterA;
                int i9 = (i8 ^ 91) + ((i8 & 91) << 1);
                sCounterB = i9 % 128;
                if (i9 % 2 == 0) {
                    throw null;
                }
                textureFramebuffer = this.primaryTexture;
                sCounterB = (i8 + 68 - 1) % 128;
                i7 = i;
            } else {
                // Alternate targets, sampling from the texture rendered into last
                TextureFramebuffer textureFramebuffer2 = this.primaryTexture;
                if (textureFramebuffer != textureFramebuffer2) {
                    i7 = this.secondaryTexture.getTextureId();
                    sCounterB = (sCounterA + 43 - 1 - 1) % 128;
                    textureFramebuffer = textureFramebuffer2;
                } else {
                    sCounterA = (sCounterB + 59) % 128;
                    textureFramebuffer = this.secondaryTexture;
                    i7 = textureFramebuffer2.getTextureId();
                    int i10 = sCounterA;
                    sCounterB = ((i10 ^ 103) + ((i10 & 103) << 1)) % 128;
                }
            }
            // Every pass except the last renders offscreen through drawLayer, which also receives
            // i so two-input passes can mix in the original texture.
            if (i6 != size) {
                drawLayer(keywordActions, i2, i3, i7, i, textureFramebuffer);
                int i11 = sCounterA;
                sCounterB = ((i11 & 119) + (i11 | 119)) % 128;
                continue;
            }
            int i12 = (sCounterB + 48 - 1) % 128;
            sCounterA = i12;
            // With a single listener the pass runs twice: once offscreen into primary, then again
            // through drawBackground, and both runs read i.
            if (size == 1) {
                sCounterB = ((i12 ^ 109) + ((i12 & 109) << 1)) % 128;
                drawLayer(keywordActions, i2, i3, i7, i, textureFramebuffer);
                int i13 = sCounterA;
                sCounterB = ((i13 & 3) + (i13 | 3)) % 128;
            }
            // The last listener draws through drawBackground, sampling i7: the previous pass's
            // output, or i when it is the only listener.
            drawBackground(keywordActions, i2, i3, i7);
            int i14 = sCounterA;
            int i15 = (i14 & 103) + (i14 | 103);
            sCounterB = i15 % 128;
            if (i15 % 2 == 0) {
                throw null;
            }
            return;
        }
        int i16 = sCounterA;
        int i17 = ((i16 ^ 106) + ((i16 & 106) << 1)) - 1;
        sCounterB = i17 % 128;
        if (i17 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Queues a registry for the next frame; a second call before that frame replaces the first,
     * and passing null leaves the current lastFrame in use.
     */
    public final synchronized void setPendingFrame(ListenerRegistry listenerRegistry) {
        int i = sCounterA;
        int i2 = ((i ^ 81) + ((i & 81) << 1)) % 128;
        sCounterB = i2;
        this.pendingFrame = listenerRegistry;
        int i3 = (i2 & 87) + (87 | i2);
        sCounterA = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
    }
}
