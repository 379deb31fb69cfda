/*
 * Detects faces in an NV21 camera frame. The frame is compressed to JPEG, decoded as an RGB_565
 * bitmap, rotated, trimmed to an even width and passed to the platform FaceDetector. Each found
 * face becomes a FaceMetadata whose box is built from the eye midpoint and eye distance, with ids
 * counting up from the given faceId. pause() and release() both set a flag that makes later detect
 * calls return null.
 */
package com.ralnevio.documentreader.api.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.FaceDetector;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import app.docparams.FaceMetadata;

/**
 * Finds faces in a camera frame (NV21) with the platform face detector, so the holder's live
 * portrait can go with the recognition request.
 */
public class FaceExtractor {
    private static final int MAX_FACES = 4;
    private boolean paused;

    public FaceExtractor(Context context) {
    }

    /**
     * Null when paused, the frame is not NV21, or no face is found.
     */
    public FaceMetadata[] detect(ByteBuffer buffer, int width, int height, int format, int rotation, int faceId) {
        if (paused || format != ImageFormat.NV21) {
            return null;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // buffer.array() needs a heap buffer with an accessible backing array; a direct buffer
        // throws here.
        new YuvImage(buffer.array(), format, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // FaceDetector only accepts RGB_565 bitmaps.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size(), options);
        if (bitmap == null) {
            return null;
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            // rotation counts quarter turns, so 1 rotates the bitmap 90 degrees clockwise.
            matrix.postRotate(rotation * 90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // The detector needs an even width.
        if (bitmap.getWidth() % 2 != 0) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        // At most MAX_FACES are reported; found is the number of filled slots at the start of
        // faces.
        int found = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES).findFaces(bitmap, faces);
        if (found <= 0) {
            return null;
        }
        FaceMetadata[] result = new FaceMetadata[found];
        for (int i = 0; i < found; i++) {
            PointF mid = new PointF();
            faces[i].getMidPoint(mid);
            float half = faces[i].eyesDistance();
            FaceMetadata face = new FaceMetadata();
            face.faceId = faceId + i;
            face.bounds.left = (int) (mid.x - half);
            face.bounds.top = (int) (mid.y - half);
            face.bounds.right = (int) (mid.x + half);
            // The box spans one eye distance each side of the midpoint and 1.5 below it, e.g.
            // midpoint (100, 80) and distance 20 give left 80, top 60, right 120, bottom 110.
            face.bounds.bottom = (int) (mid.y + half * 1.5f);
            result[i] = face;
        }
        return result;
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        paused = true;
    }
}
