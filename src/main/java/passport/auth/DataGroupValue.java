/*
 * Pairs a data group's raw bytes with an associated key object. The array is stored and returned
 * as given, not copied.
 */
package passport.auth;

public class DataGroupValue {

    private final byte[] data;
    private final Object key;

    DataGroupValue(byte[] data, Object key) {
        this.data = data;
        this.key = key;
    }

    public Object getKey() {
        return this.key;
    }

    public byte[] getData() {
        return this.data;
    }
}
