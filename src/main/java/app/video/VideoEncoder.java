package app.video;

/**
 * Writes the scan session's camera frames to a video. The reader records only when one is handed
 * to it; this build has none, so no session video is made.
 */
public interface VideoEncoder {
    void configure(int width, int height);

    void setRotated(boolean rotated);

    void writeFrame(byte[] frame, long intervalMs, int sensorRotation, boolean mirrored);

    void finish(int orientation);
}
