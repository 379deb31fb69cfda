/*
 * Checks that DataGroupSelector maps a JMRTD SODFile into a SodFile for the log, keeping the data
 * group hashes, digest and signature algorithms and the signing certificate. It also checks that a
 * data group named in the exclusion set loses its hash and that the raw encoded SOD is absent. The
 * security object is produced by StandInPassportChip over two small data groups and then parsed
 * with JMRTD.
 */
package nl.galtatia.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import chipcard.StandInPassportChip;
import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.TreeMap;
import java.util.Map;
import nl.galtatia.logging.data.SodFile;
import org.jmrtd.lds.SODFile;
import org.junit.Test;

/** J18: EF.SOD projected into the log; an excluded data group leaves out its hash and the raw SOD. */
public class DataGroupSelectorTest {

    @Test
    public void excludedGroupAndRawSodAreLeftOut() throws Exception {
        Map<Integer, byte[]> dataGroups = new TreeMap<>();
        // The content bytes only matter through their hashes. The map keys 1 and 2 are the data
        // group numbers the hashes are stored under.
        dataGroups.put(1, new byte[]{0x61, 0});
        dataGroups.put(2, new byte[]{0x75, 0});
        SODFile sod = new SODFile(new ByteArrayInputStream(StandInPassportChip.securityObject(dataGroups)));

        // Excluding DG2 by name must leave its hash null while the DG1 hash is copied unchanged.
        SodFile logged = (SodFile) DataGroupSelector.getInstance()
                .convertDocument(sod.getEncoded(), sod, Collections.singleton("DG2")).get();

        assertArrayEquals(sod.getDataGroupHashes().get(1), logged.getDataGroupBytes1());
        assertNull(logged.getDataGroupBytes2());
        assertNull(logged.getSodFile());
        // The algorithm names are those of the security object StandInPassportChip signs.
        assertEquals("SHA-256", logged.getDigestAlgorithm());
        assertEquals("SHA256withRSA", logged.getSignedDataSignatureAlgorithm());
        assertArrayEquals(sod.getDocSigningCertificate().getEncoded(), logged.getDocSigningCertificate());
    }
}
