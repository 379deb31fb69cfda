/*
 * Pairs a match flag with two hash byte arrays; nothing here derives the flag from the arrays, so
 * whoever fills the object keeps them consistent.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * A data group's hash as computed from the chip, against the one stored in the SOD.
 */
public class HashMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean match;
    /**
     * The arrays are stored and returned as the same objects, so a change to one after setting
     * shows here. With no equals override, two results compare by identity.
     */
    private byte[] computedHash;
    private byte[] storedHash;

    public HashMatchResult() {
    }

    public HashMatchResult(boolean match, byte[] computedHash, byte[] storedHash) {
        this.match = match;
        this.computedHash = computedHash;
        this.storedHash = storedHash;
    }

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    public byte[] getComputedHash() {
        return computedHash;
    }

    public void setComputedHash(byte[] computedHash) {
        this.computedHash = computedHash;
    }

    public byte[] getStoredHash() {
        return storedHash;
    }

    public void setStoredHash(byte[] storedHash) {
        this.storedHash = storedHash;
    }

}
