package app.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.ralnevio.core.ShadowNativeWrapper;
import com.solvenix.wrcore.restapi.DefaultRestErrorHandler;
import com.solvenix.wrcore.restapi.InitializeApi;
import com.solvenix.wrcore.restapi.MrzApi;
import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.AppHelper;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.telemetry.TelemetrySession;
import app.ui2.TestHost;
import journeyserver.JourneyServer;
import retrofit2.Call;
import retrofit2.Response;

/** The name and date-of-birth page corrects the scanned MRZ on the journey server; the reader refuses to start without a licence. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeWrapper.class)
public class NameDobAndReaderTest {
    private static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    /** Runs one journey call and returns its body, or the ErrorResponse of a 422. */
    private static Object await(Consumer<RestErrorHandler> call) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new DefaultRestErrorHandler() {
            @Override
            public void onSuccess(Call sender, Response response) {
                answer.set(response.body());
            }
        });
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    @Test
    public void correctedNameGoesToTheServerThenTheScanCompletes() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", "stubs/appserver/server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "appserver");
        JourneyServer server = new JourneyServer(Paths.get("stubs/journeyserver"), Paths.get("stubs/appserver/server.p12"), "appserver".toCharArray());
        String context = UUID.randomUUID().toString();
        server.addContext(context, "Mrz");
        RestClient.setServiceUrl(server.url());
        ActivityController<TestHost> controller = Robolectric.buildActivity(TestHost.class).setup();
        try {
            TestHost host = controller.get();
            IdvSession session = host.getState();
            session.deviceInfo.NameCorrection = 1;
            session.deviceInfo.NameRegex = "[A-Za-z' -]+";
            await(h -> new InitializeApi.InitializeService(host, session).InitializeAsync(AppHelper.getAppVersion(), context, UUID.randomUUID().toString(), h));
            MrzApi.MrzSubmitResponse submitted = (MrzApi.MrzSubmitResponse) await(h -> new MrzApi.MrzService(host, session)
                    .SubmitMRZAsync(1, MRZ, "", "", true, new TelemetrySession(), h));
            IdvJourneyState state = session.journeyState;
            state.passportData.documentNumber = "L898902C3";
            state.passportData.dateOfBirth = "740812";
            state.passportData.givenNames = "ANNA MARIA";
            state.passportData.surname = "ERIKSSON";

            ArrayList<String> events = new ArrayList<>();
            ConfirmNameDobFragment page = ConfirmNameDobFragment.newInstance(session, new MrzScanner.MrzCallback() {
                @Override
                public void onScanComplete(boolean success) {
                    events.add("complete " + success);
                }

                @Override
                public void onCloseApp() {
                }

                @Override
                public void onUseDtc() {
                }
            });
            page.applyValidationResult(submitted, session);
            assertEquals("19", state.stepName);
            host.getFragmentHelper().showFragment(page, 111, PageTitles.pageTitle(111), false);
            TestHost.idle();

            Fragment shown = host.getSupportFragmentManager().findFragmentById(app.ui2.ViewIds.fragmentContainer);
            shown.requireView().findViewById(ViewIds.edit_link).performClick();
            shown.requireView().findViewById(ViewIds.submit_button).performClick();
            TextInputLayout firstName = shown.requireView().findViewById(ViewIds.first_name_layout);
            assertEquals("Please enter your first names.", firstName.getError().toString());

            ((EditText) shown.requireView().findViewById(ViewIds.first_name_edit)).setText("ANNA");
            ((EditText) shown.requireView().findViewById(ViewIds.last_name_edit)).setText("ERIKSSON SMITH");
            shown.requireView().findViewById(ViewIds.submit_button).performClick();
            TestHost.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 500 && events.isEmpty(); i++) {
                TestHost.idle();
            }

            assertEquals("[complete false]", events.toString());
            assertEquals("ERIKSSON SMITH", state.surnameOverride);
            assertEquals("", state.birthCenturyOverride);
            assertTrue(state.idRecord.completed);
        } finally {
            controller.destroy();
            server.stop();
        }
    }

    @Test
    public void readerRefusesToStartWithoutAValidLicence() throws Exception {
        FlagState.setEnabled(false);
        ConfigManager.getInstance().load(new Gson().fromJson("[{\"Key\":\"DocumentAuthenticityCheck\",\"Value\":false}]",
                new TypeToken<ArrayList<UserJourneyApi.ConfigItem>>() { }.getType()));
        AtomicReference<String> outcome = new AtomicReference<>();
        DocumentCapture.start(Robolectric.buildActivity(TestHost.class).setup().get(),
                (success, code, message) -> outcome.set(success + " " + code),
                Base64.encodeToString("not a licence".getBytes(), Base64.NO_WRAP));
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            TestHost.idle();
        }
        assertEquals("false 121", outcome.get());
        assertFalse(FlagState.enabled);
    }
}
