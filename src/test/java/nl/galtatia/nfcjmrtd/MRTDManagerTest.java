package nl.galtatia.nfcjmrtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import chipcard.ChipIsoDep;
import chipcard.StandInPassportChip;
import net.sf.scuba.data.Gender;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.jmrtd.lds.icao.MRZInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import passport.NfcStateStore;
import passport.auth.ReadState;

/**
 * A passport read as the app starts it: the request built from the MRZ (with the document
 * metadata from assets/metadata.enc), MRTDManager in reader mode, and a tag whose IsoDep reaches
 * the chip stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChipIsoDep.class)
public class MRTDManagerTest {

    private static final MRZInfo MRZ = MRZInfo.createTD3MRZInfo("P<", "NLD", "DE BRUIJN", "WILLEKE LISELOTTE",
            "SPECI2021", "NLD", "650310", Gender.FEMALE, "310309", "999999990");

    private final ReadIDSession session = new ReadIDSession();
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    private void read(String documentNumber) throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        session.setSessionId("session-1");
        session.setNFCSession(new NFCSession());
        MRTDReadRequest[] request = new MRTDReadRequest[1];
        new MRTDReadRequestBuilder(activity).withICAOMRZData("P<", "NLD", "650310", "310309")
                .build(session, MRTDManager.newBACKey(documentNumber, "650310", "310309"), r -> request[0] = r);

        CountDownLatch finished = new CountDownLatch(1);
        MRTDProgressCallback callback = (MRTDProgressCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MRTDProgressCallback.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "callback";
                    }
                    calls.put(method.getName(), args);
                    if (method.getName().equals("onDocumentFinished")) {
                        finished.countDown();
                    }
                    return null;
                });
        MRTDManager.readDocument(activity, request[0], callback);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 10, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(NfcAdapter.getDefaultAdapter(activity))
                .dispatchTagDiscovered(ChipIsoDep.place(new StandInPassportChip(MRZ, jpeg.toByteArray(), 8, 10)));
        assertTrue(finished.await(60, TimeUnit.SECONDS));
    }

    @Test
    public void readsThePassportWithTheKeyFromItsMrz() throws Exception {
        read("SPECI2021");
        assertEquals(ReadState.READING, calls.get("onDocumentFinished")[3]);
        assertEquals("DE BRUIJN", ((ICAODocumentContent) session.getDocumentContent()).getPrimaryIdentifier());
    }

    @Test
    public void wrongMrzIsDeniedButKeepsTheProtocolForTheRetry() throws Exception {
        read("SPECI2022");
        AccessControlStatus access = (AccessControlStatus) calls.get("onAccessControlFinished")[2];
        assertEquals(AccessControlStatus.Verdict.PRESENT_FAILED, access.getBAC());
        assertEquals(AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS, access.getBACReason());
        assertFalse(NfcStateStore.INSTANCE.hasFailedAccess(session));
    }
}
