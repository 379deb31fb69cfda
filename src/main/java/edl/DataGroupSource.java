package edl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.util.Hex;

/**
 * A file of a driving licence chip (ISO/IEC 18013-2): one TLV object whose tag names the file.
 * The primitive objects inside it are kept by tag, in file order; a tag that repeats keeps each
 * value.
 */
public abstract class DataGroupSource {

    protected final Map<Integer, List<byte[]>> values = new LinkedHashMap<>();

    protected DataGroupSource(int expectedTag, InputStream in) throws IOException {
        TLVInputStream tlvIn = new TLVInputStream(in);
        int tag = tlvIn.readTag();
        if (tag != expectedTag) {
            throw new IOException("Expected tag " + Integer.toHexString(expectedTag) + ", found " + Integer.toHexString(tag));
        }
        tlvIn.readLength();
        collect(tlvIn.readValue());
    }

    private void collect(byte[] content) throws IOException {
        TLVInputStream tlvIn = new TLVInputStream(new ByteArrayInputStream(content));
        while (tlvIn.available() > 0) {
            int tag = tlvIn.readTag();
            tlvIn.readLength();
            byte[] value = tlvIn.readValue();
            if (isConstructed(tag)) {
                collect(value);
            } else {
                List<byte[]> list = values.get(tag);
                if (list == null) {
                    list = new ArrayList<>();
                    values.put(tag, list);
                }
                list.add(value);
            }
        }
    }

    private static boolean isConstructed(int tag) {
        int firstByte = tag;
        while (firstByte > 0xFF) {
            firstByte >>= 8;
        }
        return (firstByte & 0x20) != 0;
    }

    /**
     * The first value of a tag as text: digits coded as BCD (dates such as ddMMyyyy) read as their
     * digits, anything else as UTF-8. Null when the tag is absent.
     */
    protected String text(int tag) {
        List<byte[]> list = values.get(tag);
        return list == null ? null : text(list.get(0));
    }

    protected static String text(byte[] value) {
        String hex = Hex.bytesToHexString(value);
        return hex.matches("[0-9]+") && !new String(value, StandardCharsets.UTF_8).matches("[ -~]+")
                ? hex : new String(value, StandardCharsets.UTF_8);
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
