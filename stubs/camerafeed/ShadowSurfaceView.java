package camerafeed;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the display's compositor, which gives a SurfaceView its surface on a device, as a Robolectric
 * shadow on Robolectric's own (@Config(shadows = ShadowSurfaceView.class)): once the view is attached to a window
 * its holder's callbacks are told of the surface (surfaceCreated, then surfaceChanged with the view's size), and
 * once it is detached, of its end (surfaceDestroyed). Nothing is drawn on it.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {
    @RealObject
    private SurfaceView view;

    @Implementation
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(getFakeSurfaceHolder());
            callback.surfaceChanged(getFakeSurfaceHolder(), getFakeSurfaceHolder().getRequestedFormat(), view.getWidth(), view.getHeight());
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceDestroyed(getFakeSurfaceHolder());
        }
    }
}
