package edl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data group 5 of a driving licence chip (tag 0x67): signature or usual mark image.
 */
public class Dg5File extends DataGroupSource {

    public Dg5File(InputStream in) throws IOException {
        super(0x67, in);
    }
}
