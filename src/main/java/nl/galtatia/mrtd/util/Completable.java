package nl.galtatia.mrtd.util;

/**
 * Work that completes later, such as decoding an image, and may be cancelled before it does.
 */
public interface Completable {
    void cancel();
}
