/*
 * Scan result that holds a second image alongside the original bytes kept by ScanResult.
 */
package app.scan;

public class RawImageResult extends ScanResult {
    private final byte[] image;

    public RawImageResult(byte[] slimImage, byte[] originalImage) {
        super(originalImage);
        this.image = slimImage;
    }


    public byte[] getImage() {
        return image;
    }
}
