package edl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data group 12 of a driving licence chip (tag 0x71): the scanning area identifier (SAI) that the
 * access key is made from, its type (0x80) and its text (0x81).
 */
public class Dg12File extends DataGroupSource {

    public Dg12File(InputStream in) throws IOException {
        super(0x71, in);
    }

    public String getSaiType() {
        return text(0x80);
    }

    public String getSaiString() {
        return text(0x81);
    }
}
