package com.jallelor.sdk.framebuffer;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A full-view quad drawn by a chain of shader programs. The constructor takes the quad's four
 * corners as x, y, u, v each, in triangle-strip order. Must run on the GL thread.
 */
public abstract class RenderPass {
    private final FloatBuffer quad;
    private int externalTexture = -1;

    public RenderPass(float[] vertices) {
        quad = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(vertices).position(0);
    }

    /** Draws the chain from source texture [texture], a frame of width by height. */
    public abstract void drawLayers(int texture, int width, int height);

    /** The camera's texture, which is bound as an external (OES) texture, the others as 2D. */
    public final void setExternalTexture(int texture) {
        externalTexture = texture;
    }

    /**
     * Makes program current with textures[i] on unit i (samplers "inputTexture", "inputTexture2"),
     * the quad on "aPosition" and "aTextureCoord", and the viewport of the output size sizes[0].
     */
    protected final void bindInputs(int program, int[] textures, int[][] sizes) {
        GLES20.glUseProgram(program);
        for (int i = 0; i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(textures[i] == externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, i == 0 ? "inputTexture" : "inputTexture" + (i + 1)), i);
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glViewport(0, 0, sizes[0][0], sizes[0][1]);
    }
}
