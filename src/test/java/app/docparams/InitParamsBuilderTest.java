/*
 * Builds the reader's initialisation request with buildInitParams and parses it back to check
 * where each argument ends up. The systemInfo, initParam and TransactionInfo entries are JSON
 * strings that must be parsed a second time, while processParam is an ordinary nested object.
 */
package app.docparams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import app.scan.RawImageResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitParamsBuilderTest {

    @Test
    public void initRequestCarriesLicencePathsAndProcessParams() throws Exception {
        byte[] licence = {1, 2, 3, 4};
        JSONObject request = new JSONObject(InitParamsBuilder.buildInitParams(
                "/data/licence", "/data/app", new RawImageResult(licence, null), "user-1"));

        JSONObject systemInfo = new JSONObject(request.getString("systemInfo"));
        // The licence bytes are expected as unwrapped Base64, so the assertion encodes them with
        // NO_WRAP instead of comparing raw bytes.
        assertEquals(Base64.encodeToString(licence, Base64.NO_WRAP), systemInfo.getString("license"));
        assertEquals("user-1", systemInfo.getString("userId"));
        JSONObject paths = new JSONObject(request.getString("initParam"));
        assertEquals("/data/licence", paths.getString("storagePath"));
        assertEquals("/data/app", paths.getString("applicationPath"));
        JSONObject processParam = request.getJSONObject("processParam");
        // No process settings are passed in, so the defaults are expected: delayed loading off and
        // an empty scenario.
        assertFalse(processParam.getBoolean("delayedNNLoad"));
        assertEquals("", processParam.getString("scenario"));
        assertEquals("test device", new JSONObject(request.getString("TransactionInfo")).getString("ComputerName"));
    }
}
