package edl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data group 11 of a driving licence chip (tag 0x6D): national data.
 */
public class Dg11File extends DataGroupSource {

    public Dg11File(InputStream in) throws IOException {
        super(0x6D, in);
    }
}
