/*
 * Loads GLSL shader source from Android raw resources, compiles a vertex and a fragment shader,
 * links them into a GL program, and creates textures with preset filter and wrap parameters.
 * Control runs from loadProgram through readRawResource, once per resource, into linkProgram,
 * which calls compileShader once per shader type. All calls issue GLES20 commands, so they belong
 * on a thread with a current GL context. The two static counters are shared by every method and
 * rewritten on each call.
 */
package com.jallelor.sdk.framebuffer;

import android.content.Context;
import android.opengl.GLES20;

import com.jallelor.sdk.logging.IPLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GLUtils {
    /**
     * Both counters are only ever set to a sum taken modulo 128, so from the start value 1 they
     * stay within 0..127, and the parity of those sums decides which branch runs.
     */
    private static int state = 1;
    private static int position;

    /**
     * Copies the resource byte by byte into a growing buffer and decodes it with the platform
     * default charset; an IOException yields an empty string instead of propagating.
     */
    private static String readRawResource(Context context, int i) {
        String str;
        try {
            InputStream openRawResource = context.getResources().openRawResource(i);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int read = openRawResource.read();
            position = (state + 67) % 128;
            while (read != -1) {
                int i2 = state + 71;
                position = i2 % 128;
                byteArrayOutputStream.write(read);
                if (i2 % 2 != 0) {
                    openRawResource.read();
                    throw null;
                }
                read = openRawResource.read();
                position = (state + 73) % 128;
            }
            str = byteArrayOutputStream.toString();
            openRawResource.close();
        } catch (IOException unused) {
            str = "";
        }
        position = (state + 5) % 128;
        return str;
    }

    /**
     * Creates a shader of the given type, uploads and compiles the source, then reads the compile
     * status back through a one-element array; on failure it logs the info log under "MyGLUtils"
     * and deletes the shader before returning.
     */
    private static int compileShader(int i, String str) {
        int i2 = state;
        // (a & b) + (a | b) equals a + b, so with state 1 this is 66.
        int i3 = (i2 & 65) + (i2 | 65);
        position = i3 % 128;
        int glCreateShader;
        if (i3 % 2 != 0) {
            glCreateShader = GLES20.glCreateShader(i);
            int unused = 89 / 0;
        } else {
            glCreateShader = GLES20.glCreateShader(i);
        }
        if (glCreateShader == 0) {
            int i4 = state;
            position = ((i4 & 17) + (i4 | 17)) % 128;
            state = (position + 125) % 128;
            return 0;
        }
        GLES20.glShaderSource(glCreateShader, str);
        GLES20.glCompileShader(glCreateShader);
        int[] iArr = new int[1];
        // 35713 = GL_COMPILE_STATUS
        GLES20.glGetShaderiv(glCreateShader, 35713, iArr, 0);
        if (iArr[0] == 0) {
            int i5 = state;
            int i6 = (i5 ^ 75) + ((i5 & 75) << 1);
            position = i6 % 128;
            IPLog.error("MyGLUtils", GLES20.glGetShaderInfoLog(glCreateShader));
            GLES20.glDeleteShader(glCreateShader);
            return i6 % 2 != 0 ? 1 : 0;
        }
        int i7 = state;
        // ((a | b) << 1) - (a ^ b) is another form of a + b; loadProgram and others use the same
        // identity.
        position = (((i7 | 39) << 1) - (i7 ^ 39)) % 128;
        return glCreateShader;
    }

    /**
     * Reads the vertex source from resource i before the fragment source from i2, and returns
     * linkProgram's result unchanged.
     */
    public static int loadProgram(Context context, int i, int i2) {
        int i3 = position;
        state = (((i3 | 97) << 1) - (i3 ^ 97)) % 128;
        String readRawResource = readRawResource(context, i);
        String readRawResource2 = readRawResource(context, i2);
        int linkProgram = linkProgram(readRawResource, readRawResource2);
        int i4 = state;
        position = (((i4 | 29) << 1) - (i4 ^ 29)) % 128;
        return linkProgram;
    }

    public static int createTexture(int i) {
        int i2 = position;
        // Since ~x is -x - 1, this reduces to i2 + 113.
        int i3 = (i2 ^ 113) - (~((i2 & 113) << 1)) - 1;
        state = i3 % 128;
        int[] iArr = new int[1];
        if (i3 % 2 != 0) {
            GLES20.glGenTextures(1, iArr, 0);
        } else {
            GLES20.glGenTextures(0, iArr, 1);
        }
        // The new texture stays bound to target i after the method returns.
        GLES20.glBindTexture(i, iArr[0]);
        // 36197 = GL_TEXTURE_EXTERNAL_OES
        if (i == 36197) {
            state = (position + 11) % 128;
            GLES20.glTexParameterf(36197, 10241, 9729.0f);
            GLES20.glTexParameterf(36197, 10240, 9729.0f);
            GLES20.glTexParameteri(36197, 10242, 33071);
            GLES20.glTexParameteri(36197, 10243, 33071);
            position = (state + 9) % 128;
        } else {
            // Any other target is configured through GL_TEXTURE_2D (3553), with linear filtering
            // and GL_REPEAT (10497) wrapping, whatever target i was passed.
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameteri(3553, 10242, 10497);
            GLES20.glTexParameteri(3553, 10243, 10497);
            position = (state + 99) % 128;
        }
        int i5 = iArr[0];
        state = (position + 109) % 128;
        return i5;
    }

    public static int createDefaultTexture() {
        position = (state + 77) % 128;
        // Uses the GL_TEXTURE_2D target, so the repeat-wrapping branch of createTexture applies.
        int createTexture = createTexture(3553);
        int i = position + 103;
        state = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return createTexture;
    }

    /**
     * Compiles the vertex shader from str, then the fragment shader from str2, and returns early
     * without creating a program when either compile or glCreateProgram yields 0.
     */
    public static int linkProgram(String str, String str2) {
        int i = position + 25;
        state = i % 128;
        // 35633 = GL_VERTEX_SHADER
        int compileShader;
        if (i % 2 != 0) {
            compileShader = compileShader(35633, str);
        } else {
            compileShader = compileShader(35633, str);
            int unused = 84 / 0;
        }
        if (compileShader == 0) {
            int i2 = position + 75;
            state = i2 % 128;
            return i2 % 2 == 0 ? 1 : 0;
        }
        // 35632 = GL_FRAGMENT_SHADER
        int compileShader2 = compileShader(35632, str2);
        if (compileShader2 == 0) {
            int i3 = position;
            int i4 = i3 + 39;
            state = i4 % 128;
            int result = i4 % 2 == 0 ? 1 : 0;
            state = (i3 + 123) % 128;
            return result;
        }
        int glCreateProgram = GLES20.glCreateProgram();
        if (glCreateProgram == 0) {
            int i5 = position + 13;
            state = i5 % 128;
            return i5 % 2 == 0 ? 1 : 0;
        }
        // Both shaders are attached only after both compiled, so the link sees a vertex and a
        // fragment stage.
        GLES20.glAttachShader(glCreateProgram, compileShader);
        GLES20.glAttachShader(glCreateProgram, compileShader2);
        GLES20.glLinkProgram(glCreateProgram);
        int i6 = state + 7;
        position = i6 % 128;
        if (i6 % 2 != 0) {
            throw null;
        }
        return glCreateProgram;
    }
}
