package edl;

import java.io.IOException;
import java.io.InputStream;

import net.sf.scuba.tlv.TLVInputStream;

/**
 * A file of a driving licence chip (ISO/IEC 18013-2): one TLV object whose tag names the file.
 * The file's value is kept as read.
 */
public abstract class DataGroupSource {

    protected final byte[] content;

    protected DataGroupSource(int expectedTag, InputStream in) throws IOException {
        TLVInputStream tlvIn = new TLVInputStream(in);
        int tag = tlvIn.readTag();
        if (tag != expectedTag) {
            throw new IOException("Expected tag " + Integer.toHexString(expectedTag) + ", found " + Integer.toHexString(tag));
        }
        tlvIn.readLength();
        content = tlvIn.readValue();
    }

    /**
     * Data group n of a driving licence is the elementary file 0x000n.
     */
    public static short getFileId(int dataGroup) {
        if (dataGroup < 1 || dataGroup > 14) {
            throw new NumberFormatException("Unknown data group " + dataGroup);
        }
        return (short) dataGroup;
    }
}
