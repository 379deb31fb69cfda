/*
 * Runs PassportReader end to end against a StandInPassportChip and collects what it reports
 * through a proxy listener: data groups by number, plus the authentication result and reader state
 * of the verification. The tests check BAC access, the parsed DG1 and DG2, the chip's
 * active-authentication signature, a driving licence opened with its BAP key, and refusal of a
 * wrong document number.
 */
package passport.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import app.passport.AaResult;
import app.passport.AuthenticationResult;
import app.passport.DocumentReaderState;
import app.passport.DocumentStandard;
import bap.BapKey;
import chipcard.StandInPassportChip;
import edl.interpret.EdlFiles;
import net.sf.scuba.data.Gender;
import net.sf.scuba.smartcards.CardService;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.jmrtd.AccessKeySpec;
import org.jmrtd.BACKey;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.junit.Test;

public class PassportReaderTest {

    private static final MRZInfo MRZ = MRZInfo.createTD3MRZInfo("P<", "NLD", "DE BRUIJN", "WILLEKE LISELOTTE",
            "SPECI2021", "NLD", "650310", Gender.FEMALE, "310309", "999999990");

    /**
     * Filled by onAaResult calls, whose arguments are a data-group number and its parsed file; the
     * TreeMap keeps them in number order.
     */
    private final Map<Integer, Object> groups = new TreeMap<>();
    /**
     * One-element arrays so the proxy's lambda can store into them; each onVerification call
     * overwrites slot 0.
     */
    private final AuthenticationResult[] access = new AuthenticationResult[1];
    private final DocumentReaderState[] verification = new DocumentReaderState[1];
    /**
     * The dynamic proxy answers every listener method with null and records only onAaResult and
     * onVerification, so other callbacks are ignored.
     */
    private final VerificationListener listener = (VerificationListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[]{VerificationListener.class}, (proxy, method, args) -> {
                if (method.getName().equals("onAaResult")) {
                    groups.put((Integer) args[0], args[1]);
                } else if (method.getName().equals("onVerification")) {
                    access[0] = (AuthenticationResult) args[2];
                    verification[0] = (DocumentReaderState) args[3];
                }
                return null;
            });

    private void read(CardService chip, AccessKeySpec key, ReaderConfig config) {
        // Each read builds a fresh verifier and reader; with a no-op event handler and null
        // arguments, the test sees results only through the listener.
        ReadEngine verifier = new VerifierFactory().createVerifier(null, null);
        new PassportReader(verifier, null).read(chip, key, config, new ReadOptions(), event -> { }, listener, null, null);
    }

    /**
     * The chip holds the MRZ and an 8x10 JPEG face; the BAC key pairs the given document number
     * with the MRZ's birth and expiry dates, so it matches only for SPECI2021.
     */
    private void read(String documentNumber) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 10, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        StandInPassportChip chip = new StandInPassportChip(MRZ, jpeg.toByteArray(), 8, 10);
        // PACE is turned off so access goes through BAC.
        read(chip, new BACKey(documentNumber, "650310", "310309"), new ReaderConfigBuilder().paceEnabled(false).build());
    }

    @Test
    public void readsDataGroupsAfterBac() throws Exception {
        read("SPECI2021");
        assertEquals(AuthenticationResult.AuthStatus.SUCCEEDED, access[0].getBacAuthResult());
        // Replacing spaces by '<' lets either spelling of the surname compare equal to DE<BRUIJN.
        assertEquals("DE<BRUIJN", ((DG1File) groups.get(1)).getMRZInfo().getPrimaryIdentifier().replace(' ', '<'));
        assertEquals(1, ((DG2File) groups.get(2)).getFaceInfos().size());
    }

    @Test
    public void activeAuthenticationGetsTheChipsSignatureOfAFreshChallenge() throws Exception {
        read("SPECI2021");
        AaResult aa = verification[0].getDocumentData();
        RSAPublicKey key = (RSAPublicKey) aa.getConfig().getPublicKey();
        // ISO 9796-2 with SHA-1 and an implicit trailer, checked with the RSA public key the
        // result carries: passing means the chip's private key signed exactly the 8-byte
        // challenge.
        ISO9796d2Signer signature = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest(), true);
        signature.init(false, new RSAKeyParameters(false, key.getModulus(), key.getPublicExponent()));
        signature.update(aa.getChallenge(), 0, aa.getChallenge().length);
        assertEquals(8, aa.getChallenge().length);
        assertTrue(signature.verifySignature(aa.getResponse()));
    }

    @Test
    public void drivingLicenceIsReadWithTheKeyFromItsScanningAreaIdentifier() throws Exception {
        // DG1 of length 12 is tag 5F04 with the nine characters of the last name checked below;
        // DG11 holds one value under tag 80.
        byte[] dg1 = {0x61, 0x0C, 0x5F, 0x04, 0x09, 'D', 'E', ' ', 'B', 'R', 'U', 'I', 'J', 'N'};
        byte[] dg11 = {0x6D, 0x03, (byte) 0x80, 0x01, '7'};
        Map<Short, byte[]> files = EdlFiles.chipFiles(dg1, dg11);
        BapKey key = new BapKey("D1NLD15123456789012345678");
        byte[] edlAid = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x48, 0x02, 0x00};

        read(new StandInPassportChip(edlAid, key.getKey(), files), key,
                new ReaderConfigBuilder().documentType(DocumentStandard.EU_EDL).build());

        assertEquals(AuthenticationResult.AuthStatus.SUCCEEDED, access[0].getBacAuthResult());
        assertEquals("DE BRUIJN", ((edl.Dg1File) groups.get(1)).getDocumentInfo().getLastName());
    }

    @Test
    public void wrongDocumentNumberIsDeniedAccess() throws Exception {
        // One character off the chip's SPECI2021, so the BAC key fails: access is refused and no
        // data group reaches the listener.
        read("SPECI2022");
        assertEquals(AuthenticationResult.AuthStatus.INSUFFICIENT_CREDENTIALS, access[0].getBacAuthResult());
        assertTrue(groups.isEmpty());
    }
}
