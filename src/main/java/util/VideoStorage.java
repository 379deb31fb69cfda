package util;

/**
 * Where the scan's session videos are written.
 */
public final class VideoStorage {
    private static String directory;

    private VideoStorage() {
    }

    public static void setDirectory(String path) {
        directory = path;
    }

    public static String getDirectory() {
        return directory;
    }
}
