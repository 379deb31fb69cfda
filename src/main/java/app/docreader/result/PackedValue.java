/*
 * Holds two ints. getHighWord masks without shifting, so 0x12345678 gives 0x12340000.
 */
package app.docreader.result;

public class PackedValue {

    public int extra;

    public int value;

    public int getLowWord() {
        return value & 0xFFFF;
    }

    public int getHighWord() {
        return value & 0xFFFF_0000;
    }

    public int getMaskedExtra() {
        return extra & 0xFFFF_FFF0;
    }
}
