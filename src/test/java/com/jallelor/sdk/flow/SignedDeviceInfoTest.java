/*
 * Checks that ClientPayload builds a client_start payload from a SignedDeviceInfo whose assurance
 * types and flags follow the device's sensor set, and that a device with no signing key reports a
 * null public_key and a key_type of 0. Two device infos are compared: one with sensor types 1 and
 * 9, and one with only type 4.
 */
package com.jallelor.sdk.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jallelor.sdk.core.SdkConfig;
import com.jallelor.sdk.json.ClientPayload;
import com.jallelor.sdk.scan.ScanRequest;

import java.util.Set;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.StateFlowKt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Application context that ClientPayload and SigningScope both need.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedDeviceInfoTest {
    /** client_start names what the device's sensors let it assure; a device without a key sends no key. */
    @Test
    public void clientStartCarriesTheSensorsAssurance() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ScanRequest request = new ScanRequest.ScanRequestBuilder("Face", "Hold still", "").build();
        SignedDeviceInfo info = new SignedDeviceInfo("token", new CameraSession(), request,
                StateFlowKt.MutableStateFlow(new SensorTypes(Set.of(1, 9))), new SigningScope(app, Dispatchers.getDefault()), new SdkConfig());
        JSONObject json = ClientPayload.INSTANCE.build(app, "session", info);
        // With sensor types 1 and 9, both assurances are listed.
        assertEquals("[\"GENUINE_PRESENCE_ASSURANCE\",\"LIVENESS\"]", json.getJSONArray("assurance_types").toString());
        // Five flags are sent, and here only positions 0 and 3 are set.
        assertEquals("[1,0,0,1,0]", json.getJSONArray("assurance_flags").toString());
        assertTrue(json.isNull("public_key"));
        assertEquals(0, json.getInt("key_type"));

        // Sensor type 4 alone yields only GENUINE_PRESENCE_ASSURANCE, so LIVENESS is dropped from
        // the list.
        SignedDeviceInfo gyroOnly = new SignedDeviceInfo("token", new CameraSession(), request,
                StateFlowKt.MutableStateFlow(new SensorTypes(Set.of(4))), new SigningScope(app, Dispatchers.getDefault()), new SdkConfig());
        assertEquals("[\"GENUINE_PRESENCE_ASSURANCE\"]", ClientPayload.INSTANCE.build(app, "session", gyroOnly).getJSONArray("assurance_types").toString());
    }
}
