package edl.interpret;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import chipcard.StandInPassportChip;

/** Driving licence files for the tests, as BER-TLV: one holder's DG1 fields. */
public final class EdlFiles {

    private EdlFiles() {
    }

    public static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    public static byte[] file(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tlv(out, tag, content);
        return out.toByteArray();
    }

    /** DG1's holder fields: country, names, birth, issue and expiry dates, licence number. */
    public static ByteArrayOutputStream holder() {
        ByteArrayOutputStream holder = new ByteArrayOutputStream();
        tlv(holder, 0x5F03, "NLD".getBytes(StandardCharsets.US_ASCII));
        tlv(holder, 0x5F04, "DE BRUIJN".getBytes(StandardCharsets.US_ASCII));
        tlv(holder, 0x5F05, "WILLEKE".getBytes(StandardCharsets.US_ASCII));
        tlv(holder, 0x5F06, new byte[]{0x10, 0x03, 0x19, 0x65});
        tlv(holder, 0x5F0A, new byte[]{0x01, 0x02, 0x20, 0x21});
        tlv(holder, 0x5F0B, new byte[]{0x01, 0x02, 0x20, 0x31});
        tlv(holder, 0x5F0E, "5123456789".getBytes(StandardCharsets.US_ASCII));
        return holder;
    }

    /** A driving licence chip's files by id: its EF.COM (DG1, DG11), EF.SOD over both, DG1 and DG11. */
    public static Map<Short, byte[]> chipFiles(byte[] dg1, byte[] dg11) throws java.security.GeneralSecurityException, java.io.IOException {
        Map<Integer, byte[]> dataGroups = new HashMap<>();
        dataGroups.put(1, dg1);
        dataGroups.put(11, dg11);
        Map<Short, byte[]> files = new HashMap<>();
        files.put((short) 0x001E, new byte[]{0x60, 0x04, 0x5C, 0x02, 0x61, 0x6D});
        files.put((short) 0x001D, StandInPassportChip.securityObject(dataGroups));
        files.put((short) 0x0001, dg1);
        files.put((short) 0x000B, dg11);
        return files;
    }
}
