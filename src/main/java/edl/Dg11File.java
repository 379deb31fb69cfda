package edl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data group 11 of a driving licence chip (tag 0x6D): domestic data, such as the personal number
 * (0x80), the place (0x87) and the country (0x88) of birth.
 */
public class Dg11File extends DataGroupSource {

    public Dg11File(InputStream in) throws IOException {
        super(0x6D, in);
    }

    public String getTagValue(int tag) {
        return text(tag);
    }
}
