package edl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data group 1 of a driving licence chip (tag 0x61): holder's and licence details.
 */
public class Dg1File extends DataGroupSource {

    public Dg1File(InputStream in) throws IOException {
        super(0x61, in);
    }
}
