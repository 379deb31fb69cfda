package app.passport;

/**
 * A data group's hash as calculated from the chip's bytes, and as stored in the SOd.
 */
public class HashMatchData {

    private final byte[] calculatedHash;
    private final byte[] storedHash;

    public HashMatchData(byte[] calculatedHash, byte[] storedHash) {
        this.calculatedHash = calculatedHash;
        this.storedHash = storedHash;
    }

    public byte[] getCalculatedHash() {
        return calculatedHash;
    }

    public byte[] getStoredHash() {
        return storedHash;
    }
}
