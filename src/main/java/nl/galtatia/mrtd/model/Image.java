/*
 * Holds one encoded image as a private copy of its bytes, with its MIME type, its width and
 * height, and a SHA-256 digest computed at construction. The public constructors all lead to one
 * package-private constructor. Before that, toMimeType turns an ImageDataType into a MIME string
 * and toByteArray drains an InputStream. Decoders added with addDecoder sit in a static map shared
 * by every Image, and getImage looks one up by class and hands it this image. Equality and hashing
 * use width, height, MIME type and digest rather than the bytes themselves.
 */
package nl.galtatia.mrtd.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.util.Completable;

/**
 * Encoded image data with its MIME type, dimensions and SHA-256 digest.
 */
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd.model");

    /**
     * Keyed by each decoder's getReturnType(), so a later decoder with the same return class
     * replaces the earlier one. Because the map is static, a registration applies to all images.
     */
    protected static final Map<Class<?>, ImageDecoder<?>> decoders = new HashMap<Class<?>, ImageDecoder<?>>();

    private int width;
    private int height;
    protected String mimeType;
    private byte[] imageData;
    private Integer fileSize;
    /**
     * Null when no data was given or the SHA-256 algorithm could not be obtained; putSHA256Hash
     * can fill it in later.
     */
    private byte[] sha256Sum;
    private boolean isRenderable;

    public Image(int width, int height, ImageDataType type, byte[] imageData) {
        this(width, height, toMimeType(type), imageData, true);
    }

    public Image(int width, int height, ImageDataType type, InputStream imageData) {
        this(width, height, toMimeType(type), imageData);
    }

    public Image(int width, int height, ImageDataType type, InputStream imageData, boolean isRenderable) {
        this(width, height, toMimeType(type), imageData, isRenderable);
    }

    public Image(int width, int height, String mimeType) {
        // Resolves to the InputStream overload. The null stream becomes null bytes, so the image
        // has no data, fileSize 0 and isRenderable true.
        this(width, height, mimeType, null);
    }

    public Image(int width, int height, String mimeType, InputStream imageData) {
        this(width, height, mimeType, Image.toByteArray(imageData), true);
    }

    public Image(int width, int height, String mimeType, InputStream imageData, boolean isRenderable) {
        this(width, height, mimeType, Image.toByteArray(imageData), isRenderable);
    }

    Image(int width, int height, String mimeType, byte[] imageData, boolean isRenderable) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        // Null and empty input are treated alike: no array is kept, fileSize is 0 and no digest is
        // computed.
        if (imageData != null && imageData.length != 0) {
            // The caller's array is copied so later changes to it cannot alter the stored bytes or
            // leave them out of step with the digest.
            this.imageData = new byte[imageData.length];
            System.arraycopy(imageData, 0, this.imageData, 0, imageData.length);
            fileSize = Integer.valueOf(imageData.length);
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                sha256Sum = digest.digest(imageData);
            } catch (NoSuchAlgorithmException nsaex) {
                // The image is still built; only the digest stays null, and equals then compares
                // it as null.
                LOGGER.log(Level.SEVERE, "Cannot get SHA-256 algorithm", nsaex);
            }
        } else {
            this.imageData = null;
            fileSize = 0;
        }
        this.isRenderable = isRenderable;
    }

    /** Use this method to add rendering options for the image. */
    public static final void addDecoder(ImageDecoder<?> decoder) {
        decoders.put(decoder.getReturnType(), decoder);
    }

    /**
     * Reads to the end of the stream in chunks of at most 1024 bytes, so a 2500-byte stream might
     * arrive as 1024, 1024 and 452. Returns null for a null stream, an empty stream or an
     * IOException. It closes only its own buffer, not the given stream.
     */
    private static byte[] toByteArray(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            while (true) {
                int read = is.read(buffer, 0, bufferSize);
                if (read == -1) {
                    break;
                }
                baos.write(buffer, 0, read);
            }
            baos.flush();
            byte[] result = baos.toByteArray();
            if (result.length == 0) {
                return null;
            }
            return result;
        } catch (IOException ioe) {
            LOGGER.log(Level.WARNING, "Unexpected IO exception", ioe);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ioex) {
                    LOGGER.log(Level.FINE, "Ignored", ioex);
                }
            }
        }
        return null;
    }

    /**
     * For example, TYPE_JPEG2000 gives image/jp2. Any constant not matched by the switch reaches
     * the exception.
     */
    public static String toMimeType(ImageDataType type) {
        switch (type) {
        case TYPE_JPEG:
            return "image/jpeg";
        case TYPE_JPEG2000:
            return "image/jp2";
        case TYPE_WSQ:
            return "image/x-wsq";
        case TYPE_PNG:
            return "image/png";
        }
        throw new IllegalArgumentException("Unknown image type");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Image other = (Image) obj;
        if (height != other.height) {
            return false;
        }
        if (mimeType == null) {
            if (other.mimeType != null) {
                return false;
            }
        } else if (!mimeType.equals(other.mimeType)) {
            return false;
        }
        // The digest stands in for the bytes, so separate images with the same bytes, size and
        // type are equal.
        if (!Arrays.equals(sha256Sum, other.sha256Sum)) {
            return false;
        }
        if (width != other.width) {
            return false;
        }
        return true;
    }

    public int getHeight() {
        return height;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T> Completable getImage(Class<T> clazz) {
        // The renderable check comes first, so a non-renderable image throws even when no decoder
        // is registered for the class.
        if (!isRenderable) {
            throw new IllegalStateException("Image should not be rendered");
        }
        if (!decoders.containsKey(clazz)) {
            return null;
        }
        @SuppressWarnings("rawtypes")
        ImageDecoder decoder = decoders.get(clazz);
        if (imageData == null || imageData.length == 0) {
            // No image
            return null;
        }
        // The decoder receives this Image itself rather than its bytes. The raw type lets the call
        // go through whatever T the decoder was registered with.
        return decoder.decodeImage(this);
    }

    public InputStream getImageData() {
        if (imageData == null || imageData.length == 0) {
            return null;
        }
        // Each call returns a new stream over the stored array, so readers do not share a
        // position.
        return new ByteArrayInputStream(imageData);
    }

    public byte[] getImageDataBytes() {
        return imageData == null ? null : Arrays.copyOf(imageData, imageData.length);
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getSha256Sum() {
        return sha256Sum == null ? null : Arrays.copyOf(sha256Sum, sha256Sum.length);
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + height;
        result = prime * result + (mimeType == null ? 0 : mimeType.hashCode());
        // Uses the same four fields as equals, so images that are equal also hash alike.
        result = prime * result + Arrays.hashCode(sha256Sum);
        result = prime * result + width;
        return result;
    }

    public boolean isRenderable() {
        return isRenderable;
    }

    public void putSHA256Hash(byte[] digest) {
        // Sets only a missing digest and keeps any existing one, including one computed in the
        // constructor. Because equals and hashCode use the digest, filling it in changes both.
        if (sha256Sum == null && digest != null) {
            sha256Sum = Arrays.copyOf(digest, digest.length);
        }
    }

    @Override
    public String toString() {
        return "Image [width=" + width + ", height=" + height + "]";
    }

    public enum ImageDataType {
        TYPE_JPEG, TYPE_JPEG2000, TYPE_WSQ, TYPE_PNG
    }

    public enum ImageColorSpace {
        UNSPECIFIED, RGB24, YUV422, GRAY8, OTHER
    }
}
