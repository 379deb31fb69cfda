/*
 * Holds a raw byte payload and an array of algorithm identifier strings. Equality, hashing and
 * text output are based on array contents rather than array identity.
 */
package app.passport.icao;

import java.io.Serializable;
import java.util.Arrays;

public class DataGroup14 implements Serializable {
    private static final long serialVersionUID = 266809L;
    private byte[] rawData;
    private String[] supportedPACEAlgorithmOIDs;

    protected boolean canEqual(Object other) {
        return other instanceof DataGroup14;
    }

    /**
     * Stores the caller's array reference, so later writes into that array change equals and
     * hashCode results.
     */
    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setSupportedPACEAlgorithmOIDs(String[] supportedPACEAlgorithmOIDs) {
        this.supportedPACEAlgorithmOIDs = supportedPACEAlgorithmOIDs;
    }

    /**
     * Arrays.equals and Arrays.deepEquals compare element by element and treat two null arrays as
     * equal. A null array never equals a non-null one, even an empty one.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DataGroup14)) return false;
        final DataGroup14 other = (DataGroup14) o;
        if (!other.canEqual((Object) this)) return false;
        if (!Arrays.equals(this.rawData, other.rawData)) return false;
        return Arrays.deepEquals(this.supportedPACEAlgorithmOIDs, other.supportedPACEAlgorithmOIDs);
    }

    /**
     * Arrays.hashCode gives 0 for null but 1 for an empty array, so the two hash differently. With
     * both arrays null: 1·59+0 = 59, then 59·59+0 = 3481.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = result * 59 + Arrays.hashCode(this.rawData);
        result = result * 59 + Arrays.deepHashCode(this.supportedPACEAlgorithmOIDs);
        return result;
    }

    @Override
    public String toString() {
        return "ICAODG14(rawData=" + Arrays.toString(this.rawData) + ", supportedPACEAlgorithmOIDs=" + Arrays.deepToString(this.supportedPACEAlgorithmOIDs) + ")";
    }
}
