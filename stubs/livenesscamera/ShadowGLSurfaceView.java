/*
 * Stand-in for the device's GL renderer thread behind GLSurfaceView, which this machine doesn't have, as a
 * Robolectric shadow (@Config(shadows = ShadowGLSurfaceView.class)): no GL thread starts; the view's renderer is
 * told of its surface once the view is attached to a window (onSurfaceCreated, then onSurfaceChanged with the
 * view's size) and draws a frame on each requestRender, on the calling thread. GL calls themselves do nothing
 * off a device, so nothing is drawn.
 */
package livenesscamera;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private boolean created;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setEGLContextClientVersion(int version) {
    }

    @Implementation
    protected void setRenderMode(int mode) {
    }

    @Implementation
    protected void onAttachedToWindow() {
        if (renderer != null && !created) {
            created = true;
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        }
    }

    @Implementation
    protected void requestRender() {
        if (created) {
            renderer.onDrawFrame(null);
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        created = false;
    }
}
