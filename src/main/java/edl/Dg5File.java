package edl;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Data group 5 of a driving licence chip (tag 0x67): the signature or usual mark image (0x5F43)
 * and its format (0x89: 3 JPEG, 4 JPEG 2000).
 */
public class Dg5File extends DataGroupSource {

    public Dg5File(InputStream in) throws IOException {
        super(0x67, in);
    }

    public byte[] getImageBytes() {
        List<byte[]> image = values.get(0x5F43);
        return image == null ? null : image.get(0);
    }

    public String getMimeType() {
        List<byte[]> format = values.get(0x89);
        return format != null && format.get(0).length > 0 && format.get(0)[0] == 4 ? "image/jp2" : "image/jpeg";
    }
}
