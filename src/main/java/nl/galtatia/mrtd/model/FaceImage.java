package nl.galtatia.mrtd.model;

import java.io.InputStream;

/**
 * A face image together with its color space and the source of the photo data.
 *
 */
public class FaceImage extends Image {

    private static final long serialVersionUID = 1L;

    /** Color space thats encoded in the face image. */
    private ImageColorSpace colorSpace;

    /** Source of the photo data. */
    private SourceType source;

    /**
     * Creates a new face image.
     *
     * @param width
     *            the number of pixels of the image in horizontal direction.
     * @param height
     *            the number of pixels of the image in vertical direction.
     * @param dataType
     *            the type of the image.
     * @param colorSpace
     *            the color space thats encoded in the face image.
     * @param source
     *            the source of the photo data.
     * @param imageInputStream
     *            the encoded image, for example a JPEG or JPEG 2000 file.
     */
    public FaceImage(int width, int height, ImageDataType dataType,
            ImageColorSpace colorSpace, SourceType source,
            InputStream imageInputStream) {
        // The data type is turned into a MIME type by Image.toMimeType. Both data-type
        // constructors then continue through the matching MIME-type constructor, so there is one
        // path to the superclass.
        this(width, height, Image.toMimeType(dataType), colorSpace, source,
                imageInputStream);
    }

    /**
     * Creates a new face image.
     *
     * @param width
     *            the number of pixels of the image in horizontal direction.
     * @param height
     *            the number of pixels of the image in vertical direction.
     * @param mimeType
     *            the MIME type of the image.
     * @param colorSpace
     *            the color space thats encoded in the face image.
     * @param source
     *            the source of the photo data.
     * @param imageInputStream
     *            the encoded image, for example a JPEG or JPEG 2000 file.
     */
    public FaceImage(int width, int height, String mimeType,
            ImageColorSpace colorSpace, SourceType source,
            InputStream imageInputStream) {
        // Without an explicit flag, lazy defaults to true. All four constructors end in the
        // seven-argument one below.
        this(width, height, mimeType, colorSpace, source, imageInputStream,
                true);
    }

    /**
     * Creates a new face image.
     *
     * @param width
     *            the number of pixels of the image in horizontal direction.
     * @param height
     *            the number of pixels of the image in vertical direction.
     * @param dataType
     *            the type of the image.
     * @param colorSpace
     *            the color space thats encoded in the face image.
     * @param source
     *            the source of the photo data.
     * @param imageInputStream
     *            the encoded image, for example a JPEG or JPEG 2000 file.
     * @param lazy
     *            flag passed on to the {@link Image} constructor.
     */
    public FaceImage(int width, int height, ImageDataType dataType,
            ImageColorSpace colorSpace, SourceType source,
            InputStream imageInputStream, boolean lazy) {
        this(width, height, Image.toMimeType(dataType), colorSpace, source,
                imageInputStream, lazy);
    }

    /**
     * Creates a new face image.
     *
     * @param width
     *            the number of pixels of the image in horizontal direction.
     * @param height
     *            the number of pixels of the image in vertical direction.
     * @param mimeType
     *            the MIME type of the image.
     * @param colorSpace
     *            the color space thats encoded in the face image.
     * @param source
     *            the source of the photo data.
     * @param imageInputStream
     *            the encoded image, for example a JPEG or JPEG 2000 file.
     * @param lazy
     *            flag passed on to the {@link Image} constructor.
     */
    public FaceImage(int width, int height, String mimeType,
            ImageColorSpace colorSpace, SourceType source,
            InputStream imageInputStream, boolean lazy) {
        // Java requires the superclass call first. colorSpace and source are stored as given, with
        // no null check, so either getter may return null.
        super(width, height, mimeType, imageInputStream, lazy);
        this.source = source;
        this.colorSpace = colorSpace;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class check comes after super.equals, so o is dereferenced only once the superclass
        // has accepted it. The exact class is compared, so a subclass instance is never equal to a
        // FaceImage.
        if (!super.equals(o)) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        FaceImage other = (FaceImage) o;
        // Enum constants are singletons, so reference comparison is enough, and two nulls compare
        // equal.
        if (colorSpace != other.colorSpace) {
            return false;
        }
        if (source != other.source) {
            return false;
        }
        return true;
    }

    /**
     * Gets the color space thats encoded in the face image.
     *
     * @return A color space.
     */
    public ImageColorSpace getColorSpace() {
        return colorSpace;
    }

    /**
     * Gets the source of the facial data.
     *
     * @return A {@linkplain SourceType source type}.
     */
    public SourceType getSource() {
        return source;
    }

    @Override
    public int hashCode() {
        // This must hash the same fields as equals, or equal objects could land in different hash
        // buckets. A null field adds 0. With superclass hash h and both fields null the result is
        // 31 * (31 * h) = 961 * h, wrapping on int overflow.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((colorSpace == null) ? 0 : colorSpace.hashCode());
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Only the two fields of this class are printed; nothing from Image is included.
        return "FaceImage [source: " + source + ", colorSpace: " + colorSpace
                + "]";
    }

    /**
     * Indicates from what source the facial data was generated.
     *
     */
    public enum SourceType {
        /**
         * UNSPECIFIED and UNKNOWN are distinct constants and compare unequal in equals.
         */
        UNSPECIFIED,
        STATIC_PHOTO_UNKNOWN_SOURCE,
        STATIC_PHOTO_DIGITAL_CAM,
        STATIC_PHOTO_SCANNER,
        VIDEO_FRAME_UNKNOWN_SOURCE,
        VIDEO_FRAME_ANALOG_CAM,
        VIDEO_FRAME_DIGITAL_CAM,
        UNKNOWN,
    }

}
