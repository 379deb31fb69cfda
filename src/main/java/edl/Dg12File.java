package edl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data group 12 of a driving licence chip (tag 0x71): scanning area identifier.
 */
public class Dg12File extends DataGroupSource {

    public Dg12File(InputStream in) throws IOException {
        super(0x71, in);
    }
}
