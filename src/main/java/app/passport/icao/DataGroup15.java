/*
 * Pairs a raw byte payload with a public-key type label and compares, hashes and prints both by
 * content, checking the label first.
 */
package app.passport.icao;

import java.io.Serializable;
import java.util.Arrays;

public class DataGroup15 implements Serializable {
    private static final long serialVersionUID = 701422L;
    private byte[] rawData;
    private String typeOfPublicKey;

    protected boolean canEqual(Object other) {
        return other instanceof DataGroup15;
    }

    /**
     * Stores the caller's array reference, so later writes into that array change equals and
     * hashCode results.
     */
    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setTypeOfPublicKey(String typeOfPublicKey) {
        this.typeOfPublicKey = typeOfPublicKey;
    }

    /**
     * Checks the key type first with a null-safe labeled block: two nulls match, and null against
     * a value does not. It then compares the bytes.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DataGroup15)) return false;
        final DataGroup15 other = (DataGroup15) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$typeOfPublicKey = this.typeOfPublicKey;
        final Object other$typeOfPublicKey = other.typeOfPublicKey;
        typeOfPublicKeyCheck:
        {
            if (this$typeOfPublicKey == null) {
                if (other$typeOfPublicKey == null) break typeOfPublicKeyCheck;
            } else if (this$typeOfPublicKey.equals(other$typeOfPublicKey)) break typeOfPublicKeyCheck;
            return false;
        }
        // Byte arrays are compared by content. Two null arrays match, and null never matches an
        // empty array.
        return Arrays.equals(this.rawData, other.rawData);
    }

    /**
     * The key type goes in first, with 43 standing in for null, then the byte content. With a null
     * type and an empty array: 1·59+43 = 102, then 102·59+1 = 6019.
     */
    @Override
    public int hashCode() {
        int result = 1;
        final Object $typeOfPublicKey = this.typeOfPublicKey;
        result = result * 59 + (($typeOfPublicKey == null) ? 43 : $typeOfPublicKey.hashCode());
        result = result * 59 + Arrays.hashCode(this.rawData);
        return result;
    }

    /**
     * Prints the bytes as a bracketed decimal list via Arrays.toString, or null when no array is
     * set.
     */
    @Override
    public String toString() {
        return "ICAODG15(typeOfPublicKey=" + this.typeOfPublicKey + ", rawData=" + Arrays.toString(this.rawData) + ")";
    }
}
