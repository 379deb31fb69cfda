package bap;

import java.security.GeneralSecurityException;

import org.jmrtd.BACKeySpec;
import org.jmrtd.Util;

/**
 * Basic access protection key of a driving licence chip (ISO/IEC 18013-3): the key seed comes from
 * the licence's scanning area identifier (SAI), and the chip then runs the same protocol as BAC.
 * The card service takes it as a BAC key: the SAI stands where a passport's document number does,
 * and there are no dates.
 */
public class BapKey implements BACKeySpec {

    private static final long serialVersionUID = 1L;

    private final String sai;

    public BapKey(String sai) {
        this.sai = sai;
    }

    @Override
    public String getDocumentNumber() {
        return sai;
    }

    @Override
    public String getDateOfBirth() {
        return null;
    }

    @Override
    public String getDateOfExpiry() {
        return null;
    }

    @Override
    public String getAlgorithm() {
        return "BAP";
    }

    /**
     * The key seed: the first 16 bytes of SHA-1 over the SAI.
     */
    @Override
    public byte[] getKey() {
        try {
            return Util.computeKeySeed(sai, "SHA-1", true);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot compute the BAP key seed", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BapKey && sai.equals(((BapKey) o).sai);
    }

    @Override
    public int hashCode() {
        return sai.hashCode();
    }
}
