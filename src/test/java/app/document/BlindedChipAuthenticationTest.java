package app.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import app.response.JsonPart;
import connector.MrtdConnector;
import connectorserver.ConnectorServer;
import http.HttpRequest;
import http.TestConnector;
import net.sf.scuba.smartcards.CommandAPDU;
import org.jmrtd.Util;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.protocol.EACCAProtocol;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import passport.auth.BlindedCaParameters;

/**
 * J15: the reader's session asks the connector for server-blinded chip authentication from the
 * chip's DG14, and gets a challenge wrapped under the keys the chip itself will derive.
 */
@RunWith(RobolectricTestRunner.class)
public class BlindedChipAuthenticationTest {

    /**
     * Assigned inside each test instead of in a setup method, and stopped after each test.
     */
    private ConnectorServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void challengeIsWrappedUnderTheChipsSessionKeys() throws Exception {
        server = TestConnector.standIn();
        MrtdConnector connector = TestConnector.connector(server.url());
        // The session's challenge comes from the connector's getChallenges(number=1) call. Index 0
        // of the parsed list is the single challenge requested.
        JsonPart answer = (JsonPart) new HttpRequest(new URL(connector.getBaseUrl(), "getChallenges(number=1)"), connector, null, null).send().get();
        AuthChallenge challenge = AuthChallenges.Companion.fromJson(answer.getJson(), 0).getChallenges().get(0);

        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", Util.getBouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("brainpoolP256r1"));
        KeyPair chipKey = generator.generateKeyPair();
        // The same key id ties the chip-authentication info to its public key in DG14. The blinded
        // parameters are expected to give this id back.
        BigInteger keyId = BigInteger.valueOf(3);
        DG14File dg14 = new DG14File(Arrays.asList(
                new ChipAuthenticationInfo(SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC, ChipAuthenticationInfo.VERSION_1, keyId),
                new ChipAuthenticationPublicKeyInfo(SecurityInfo.ID_PK_ECDH, chipKey.getPublic(), keyId)));

        ClientServerNFCSession session = new ClientServerNFCSession(challenge, connector, null, null);
        // Here requestCAChallenge runs before getCAChallenge. The second test covers the fetch on
        // its own.
        session.requestCAChallenge(dg14.getEncoded());
        ChipAuthChallenge params = session.getCAChallenge(dg14.getEncoded());
        BlindedCaParameters blinded = new BlindedCaParameters(params.getKeyId(), params.getOid(), params.getEphemeralPublicKey(), params.getChallenge());

        assertEquals(keyId, blinded.getKeyId());
        assertEquals(SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC, blinded.getOid());
        // This is the chip's side: ECDH between the server's ephemeral public key and the chip's
        // private key gives the secret the chip itself would derive.
        byte[] secret = EACCAProtocol.computeSharedSecret("ECDH", blinded.getEphemeralPublicKey(), chipKey.getPrivate());
        // Secure messaging is restarted from that secret and the DG14 OID, and a READ BINARY
        // command (INS 0xB0) asking for 200 bytes is wrapped with it.
        CommandAPDU expected = EACCAProtocol.restartSecureMessaging(blinded.getOid(), secret, 256, true)
                .wrap(new CommandAPDU(0x00, 0xB0, 0x8E, 0x00, 200));
        // Byte-for-byte equality shows that the server built its challenge under the same keys the
        // chip derives from the secret.
        assertArrayEquals(expected.getBytes(), blinded.getChallenge().getBytes());
    }

    @Test
    public void challengeIsFetchedWithoutAnEarlierRequest() throws Exception {
        server = TestConnector.standIn();
        MrtdConnector connector = TestConnector.connector(server.url());
        JsonPart answer = (JsonPart) new HttpRequest(new URL(connector.getBaseUrl(), "getChallenges(number=1)"), connector, null, null).send().get();
        AuthChallenge challenge = AuthChallenges.Companion.fromJson(answer.getJson(), 0).getChallenges().get(0);

        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", Util.getBouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("brainpoolP256r1"));
        BigInteger keyId = BigInteger.valueOf(3);
        DG14File dg14 = new DG14File(Arrays.asList(
                new ChipAuthenticationInfo(SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC, ChipAuthenticationInfo.VERSION_1, keyId),
                new ChipAuthenticationPublicKeyInfo(SecurityInfo.ID_PK_ECDH, generator.generateKeyPair().getPublic(), keyId)));

        // No requestCAChallenge comes before this call, so getCAChallenge must get the parameters
        // by itself. Only the key id is checked.
        ChipAuthChallenge params = new ClientServerNFCSession(challenge, connector, null, null).getCAChallenge(dg14.getEncoded());

        assertEquals(keyId, params.getKeyId());
    }
}
