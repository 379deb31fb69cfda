package camerafeed;

import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's camera sensor, which this machine does not have: it reads an image
 * file, scales it to the preview size and hands it as NV21 preview frames to whatever takes the
 * platform camera's frames (a {@link Camera.PreviewCallback}), or through the camera's own buffers
 * ({@link ShadowImageFileCamera}).
 */
public final class ImageFileCamera {
    private final byte[] frame;

    public ImageFileCamera(File image, int width, int height) throws IOException {
        BufferedImage source = ImageIO.read(image);
        frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = source.getRGB(x * source.getWidth() / width, y * source.getHeight() / height);
                int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                frame[y * width + x] = (byte) clamp((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = width * height + (y / 2) * width + x;
                    frame[uv] = (byte) clamp((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                    frame[uv + 1] = (byte) clamp((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                }
            }
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Delivers the image as the given number of preview frames.
     */
    public void feed(Camera.PreviewCallback target, int frames) {
        for (int i = 0; i < frames; i++) {
            target.onPreviewFrame(frame.clone(), null);
        }
    }

    /**
     * Delivers the image as one preview frame in a buffer that the camera was given (addCallbackBuffer).
     */
    public void feed(Camera.PreviewCallback target, byte[] buffer, Camera camera) {
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        target.onPreviewFrame(buffer, camera);
    }
}
