/*
 * Checks IdvSession's two paths: filling it from the server's journey config and carrying it
 * through a Parcel. Configs are parsed with Gson as the server's answer is, loaded into the
 * ConfigManager singleton, and then applied to a session whose config holds the journey's step
 * catalog. The parcel tests write a session, rewind the parcel, read it back with IdvSession's
 * class loader and compare the fields that must survive.
 */
package com.solvenix.wrcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.UserJourneyApi;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class JourneySessionTest {

    /** Reads a UserJourneyContext as Gson reads the server's answer (numbers come as Double). */
    private static UserJourneyApi.UserJourneyContext context(String json) {
        // Gson maps untyped JSON numbers to Double, so whole values such as 15 arrive as 15.0.
        return new Gson().fromJson(json, UserJourneyApi.UserJourneyContext.class);
    }

    /** The server's configs land on the session; sections of steps not in the catalog drop out. */
    @Test
    public void applyConfigKeepsOnlyTheCatalogSections() {
        // MRZRetries is 3.9 to show how fractions are cut: the asserted retry count is 3. The
        // catalog holds Mrz and Nfc2 but no liveness or selfie step.
        UserJourneyApi.UserJourneyContext journey = context("{\"Configs\":["
                + "{\"Key\":\"SessionLengthInMinutes\",\"Value\":15},{\"Key\":\"DisplayWelcomePage\",\"Value\":true},"
                + "{\"Key\":\"MRZRetries\",\"Value\":3.9},{\"Key\":\"NFCRetries\",\"Value\":2}],"
                + "\"ContextCatalogSteps\":[{\"StepName\":\"Mrz\"},{\"StepName\":\"Nfc2\"}]}");
        // The singleton must be loaded before applyConfig reads from it.
        ConfigManager.getInstance().load(journey.Configs);

        IdvSession session = new IdvSession();
        // applyConfig reads the step catalog from session.config, so this must be set first.
        session.config = journey;
        ConfigManager.getInstance().applyConfig(session);

        assertEquals(Integer.valueOf(15), session.deviceInfo.SessionTimeout);
        assertTrue(session.deviceInfo.DisplayWelcomePage);
        // 3.9 ends as 3, so the fraction is dropped rather than rounded.
        assertEquals(Integer.valueOf(3), session.deviceInfo.MRZ.MrzRetries);
        // Nfc2 in the catalog is enough to keep the NFC section.
        assertEquals(Integer.valueOf(2), session.deviceInfo.NFC.NfcRetries);
        // No Liv or Slf step in the catalog leaves these two sections null.
        assertNull(session.deviceInfo.Liveness);
        assertNull(session.deviceInfo.Selfie);
    }

    /** The session survives the parcel that MainActivity saves and LoadController hands over. */
    @Test
    public void sessionSurvivesTheParcel() {
        IdvSession session = new IdvSession();
        session.journeyState.sessionId = "abc";
        session.journeyState.stepIndex = 4;
        session.journeyState.nfcOptions.nfcLocation = WRNFCLocation.BACK;
        session.journeyState.passportData.surname = "DOE";
        session.journeyState.lastError = "";
        session.journeyState.pollInterval = 5;
        session.mode = 2;

        Parcel parcel = Parcel.obtain();
        // Written as a parcelable with no flags, as the handover between activities does.
        parcel.writeParcelable(session, 0);
        // Rewinds to the start, without which the read would begin past the written data.
        parcel.setDataPosition(0);
        // IdvSession's own class loader is needed to find its creator when reading back.
        IdvSession copy = parcel.readParcelable(IdvSession.class.getClassLoader());
        parcel.recycle();

        assertNotNull(copy);
        assertEquals("abc", copy.journeyState.sessionId);
        assertEquals(4, copy.journeyState.stepIndex);
        assertEquals(WRNFCLocation.BACK, copy.journeyState.nfcOptions.nfcLocation);
        assertEquals("DOE", copy.journeyState.passportData.surname);
        assertEquals(5, copy.journeyState.pollInterval);
        assertEquals(2, copy.mode);
    }

    /** The liveness settings that the liveness screen reads come through the parcel too. */
    @Test
    public void livenessSettingsSurviveTheParcel() {
        IdvSession session = new IdvSession();
        // Set explicitly so the parcel has a non-null liveness section to carry.
        session.deviceInfo.Liveness = new ApplicationConfigApi.LivenessConfig();
        session.deviceInfo.Liveness.LivenessTimeOut = 30;

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(session, 0);
        parcel.setDataPosition(0);
        IdvSession copy = parcel.readParcelable(IdvSession.class.getClassLoader());
        parcel.recycle();

        assertNotNull(copy.deviceInfo.Liveness);
        assertEquals(Integer.valueOf(30), copy.deviceInfo.Liveness.LivenessTimeOut);
    }

    /** Document type, attempt counters and the front id are kept when the state is restored. */
    @Test
    public void journeyProgressSurvivesTheParcel() {
        IdvSession session = new IdvSession();
        session.journeyState.isPassport = true;
        session.journeyState.remainingMrzAttempts = 2;
        session.journeyState.iddFrontId = "front-1";

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(session, 0);
        parcel.setDataPosition(0);
        IdvSession copy = parcel.readParcelable(IdvSession.class.getClassLoader());
        parcel.recycle();

        assertTrue(copy.journeyState.isPassport);
        assertEquals(2, copy.journeyState.remainingMrzAttempts);
        assertEquals("front-1", copy.journeyState.iddFrontId);
    }
}
