/*
 * Builds two requests and parses them back from JSON: a single-image request from prepared
 * one-shot parameters and a chip-reading request. Both use the same ProcessParams, so the scenario
 * set once must appear inside each request's processParam string.
 */
package app.docparams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.docreader.result.DocumentResult;
import app.scan.ProcessParams;
import app.scan.ScanConfig;
import params.NfcResults;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestBuildersTest {

    @Test
    public void imageAndChipRequestsCarryTheirParams() throws Exception {
        ProcessParams processParams = new ProcessParams();
        processParams.setScenario("Mrz");
        // Width, height and type are passed in the order ImageParams takes them; only width and
        // type are checked below.
        ImageParams imageParams = new ImageParams(640, 480, 254);
        OneShotParams oneShot = new OneShotParams(imageParams, processParams);
        // The one-shot parameters are prepared before the request is built. The test never sets
        // oneShotIdentification, yet it is expected to be true in the request.
        oneShot.prepare();

        JSONObject request = new JSONObject(ImageRequestBuilder.buildSingleImageParams(oneShot, new ScanConfig(), "cGhvdG8="));
        JSONObject input = new JSONObject(request.getString("imageInputParam"));
        assertEquals(640, input.getInt("width"));
        assertEquals(254, input.getInt("type"));
        // The Base64 image string must pass unchanged into the ImageData of the first List entry.
        assertEquals("cGhvdG8=", request.getJSONArray("List").getJSONObject(0).getJSONObject("ImageData").getString("image"));
        JSONObject process = new JSONObject(request.getString("processParam"));
        assertEquals("Mrz", process.getString("scenario"));
        assertTrue(process.getBoolean("oneShotIdentification"));

        NfcResults options = new NfcResults();
        options.setMrz("P<UTOERIKSSON<<ANNA<MARIA");
        // An empty DocumentResult is passed as the earlier result. The MRZ set on the options must
        // reappear under RFIDTEST_OPTIONS.
        JSONObject chip = new JSONObject(RfidParamsBuilder.buildRfidParams(processParams, options, new DocumentResult()));
        assertEquals("P<UTOERIKSSON<<ANNA<MARIA", chip.getJSONObject("RFIDTEST_OPTIONS").getString("mrz"));
        assertEquals("Mrz", new JSONObject(chip.getString("processParam")).getString("scenario"));
    }
}
