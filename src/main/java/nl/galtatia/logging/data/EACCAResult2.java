/*
 * Serializable holder of a key hash, key id and OID from the EAC chip authentication step.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.Data;

@Data
public class EACCAResult2 implements Serializable {

    private static final long serialVersionUID = 195116;

    private byte[] keyHash;
    private String keyId;
    private String OID;

    @Override
    public String toString() {
        // Arrays.toString prints the bytes as signed decimals, for example [1, -2], rather than
        // the array's identity.
        return "EACCAResult(keyHash=" + Arrays.toString(keyHash) + ", keyId=" + keyId + ", OID=" + OID + ")";
    }
}
