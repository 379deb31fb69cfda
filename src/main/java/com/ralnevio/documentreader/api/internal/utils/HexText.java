package com.ralnevio.documentreader.api.internal.utils;

/**
 * Hex text of bytes, for the APDU log lines.
 */
public final class HexText {
    private HexText() {
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
