package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.camera.VideoCameraFragment;

/**
 * What the reader needs to know of the device it runs on. Scanner, infrared and "Chameleon"
 * devices are dedicated document scanners with their own lights; a phone is none of them.
 */
public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    public static boolean isCamera2Supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLegacyDevice() {
        return !isCamera2Supported();
    }

    public static boolean isScannerDevice() {
        return false;
    }

    public static boolean isInfraredDevice() {
        return false;
    }

    public static boolean isChameleon() {
        return false;
    }

    /**
     * An exposure time in nanoseconds as text, e.g. "1/50 s" or "0.5 s".
     */
    public static String formatDuration(long nanoseconds) {
        if (nanoseconds <= 0) {
            return "0 s";
        }
        double seconds = nanoseconds / 1_000_000_000.0;
        return seconds < 1 ? "1/" + Math.round(1 / seconds) + " s" : String.format(Locale.US, "%.1f s", seconds);
    }

    /**
     * A preview point in the camera sensor's axes, for the sensor's mounting angle.
     */
    public static Point toSensorPoint(Point point, int cameraOrientation, int previewHeight, int previewWidth) {
        switch (cameraOrientation) {
            case 90:
                return new Point(point.y, previewWidth - point.x);
            case 180:
                return new Point(previewWidth - point.x, previewHeight - point.y);
            case 270:
                return new Point(previewHeight - point.y, point.x);
            default:
                return new Point(point.x, point.y);
        }
    }

    /**
     * A camera frame (NV21) as a bitmap; null when it cannot be decoded.
     */
    public static Bitmap decodeBitmap(byte[] frame, int height, int width) {
        if (frame == null || width <= 0 || height <= 0 || frame.length < width * height * 3 / 2) {
            return null;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(frame, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 95, jpeg);
        return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
    }

    /**
     * An infrared frame of a scanner device as grey: the colour planes of the NV21 frame are made
     * neutral.
     */
    public static byte[] convertFrame(byte[] frame, int width, int height) {
        byte[] grey = frame.clone();
        Arrays.fill(grey, Math.min(width * height, grey.length), grey.length, (byte) 128);
        return grey;
    }

    /**
     * One focus area, a tenth of the preview wide, around the touched point. The platform camera
     * wants it in -1000..1000 across the preview (mirrored for the front camera); camera2 takes
     * preview pixels.
     */
    public static List buildFocusAreas(int x, int y, int previewWidth, int previewHeight, boolean frontCamera, boolean camera2) {
        List areas = new ArrayList();
        if (previewWidth <= 0 || previewHeight <= 0) {
            return areas;
        }
        Rect rect;
        if (camera2) {
            int half = previewWidth / 20;
            rect = new Rect(x - half, y - half, x + half, y + half);
            rect.intersect(0, 0, previewWidth, previewHeight);
        } else {
            int cx = x * 2000 / previewWidth - 1000;
            int cy = y * 2000 / previewHeight - 1000;
            if (frontCamera) {
                cx = -cx;
            }
            rect = new Rect(cx - 100, cy - 100, cx + 100, cy + 100);
            rect.intersect(-1000, -1000, 1000, 1000);
        }
        areas.add(new VideoCameraFragment.FocusArea(rect, 1000));
        return areas;
    }
}
