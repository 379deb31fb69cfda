package app.valvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.DefaultRestErrorHandler;
import com.solvenix.wrcore.restapi.DocumentAuthenticityApi;
import com.solvenix.wrcore.restapi.InitializeApi;
import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.util.AppHelper;

import androidx.fragment.app.Fragment;

import app.ui2.CaptureResult;
import app.ui2.TestHost;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import journeyserver.JourneyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A captured passport page goes through MRZ.svc Verify, DocumentAuthenticity, MRZ.svc submit and
 * Update, then the image page (801); its Continue hands the result to the journey.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportScanTest {
    private static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    @Test
    public void verifiedPassportReachesTheJourneyAfterTheImagePage() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", "stubs/appserver/server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "appserver");
        JourneyServer server = new JourneyServer(Paths.get("stubs/journeyserver"), Paths.get("stubs/appserver/server.p12"), "appserver".toCharArray());
        String context = UUID.randomUUID().toString();
        server.addContext(context, "Doc");
        RestClient.setServiceUrl(server.url());
        ValvoNoPageTest.configure("DocTimeout: 45, DocOptional: false, DocAttempts: 3, DocDisplayImage: true,"
                + "DocDisplayInformation: false, MRZScanFrequencyLockTimeInHours: 24");
        try {
            TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
            AtomicReference<Object> answer = new AtomicReference<>();
            DefaultRestErrorHandler handler = new DefaultRestErrorHandler() {
                @Override
                public void onSuccess(Call sender, Response response) {
                    answer.set(response.body());
                }
            };
            new InitializeApi.InitializeService(host, host.getState()).InitilizeDeviceIntegrityAsync(AppHelper.getAppVersion(), handler);
            await(answer);
            answer.set(null);
            new ApplicationConfigApi.ApplicationConfigClient(host, host.getState()).GetApplicationConfigAsync(context, "c-1", handler);
            host.getState().deviceInfo = (ApplicationConfigApi.ApplicationSettings) await(answer);

            final String[] outcome = new String[1];
            ValvoNoFragment page = ValvoNoFragment.newInstance(host.getState(), new ValvoNoFactory.ValvoNoCallback() {
                @Override
                public void onResult(boolean passed, int code, boolean flagged) {
                    outcome[0] = passed + "/" + code + "/" + flagged;
                }

                @Override
                public void onCancel() {
                }
            });
            host.getFragmentHelper().showFragment(page, 800, "DOC Instructions", false);
            TestHost.idle();

            CaptureResult capture = new CaptureResult();
            capture.mrz = MRZ;
            capture.frontImage = "ZnJvbnQ=";
            capture.portraitBase64 = "";
            capture.authenticityChecks = new DocumentAuthenticityApi.AuthenticityChecks();
            capture.documentTypes = new ArrayList();
            new MrzScanPresenter(host, page, page.stateListener, 0, key -> { }).verifyMrz(capture, true, System.currentTimeMillis());
            for (int i = 0; i < 400 && !(shown(host) instanceof DocumentImageFragment); i++) {
                TestHost.idle();
            }
            DocumentImageFragment imagePage = (DocumentImageFragment) shown(host);
            assertEquals("L898902C3", host.getState().journeyState.passportData.documentNumber);
            assertEquals(MRZ, host.getState().journeyState.primaryDocument.errorHandler.mrz);

            imagePage.getView().findViewById(ViewIds.imageContinueButton).performClick();
            assertEquals("true/0/false", outcome[0]);
            assertTrue(host.getState().journeyState.sessionId.length() > 0);
        } finally {
            server.stop();
        }
    }

    private static Fragment shown(TestHost host) {
        List<Fragment> fragments = host.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private static Object await(AtomicReference<Object> answer) throws InterruptedException {
        for (int i = 0; i < 400 && answer.get() == null; i++) {
            TestHost.idle();
        }
        return answer.get();
    }
}
