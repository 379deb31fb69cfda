/*
 * Checks StartResponse.parse on the server's answer to start, given as a protobuf Value holding a
 * Struct. A struct without "error" becomes a Success whose config exposes the fields. One with an
 * "error" string becomes a Failure carrying a ServerException whose message is that string.
 */
package com.jallelor.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.protobuf.Value;
import com.jallelor.sdk.core.exception.ServerException;
import com.jallelor.sdk.json.ProtoJsonConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartResponseTest {

    /**
     * Wraps a JSON object as the struct value of a Value, the shape the parser is given.
     */
    private static Value ack(String json) {
        return Value.newBuilder().setStructValue(ProtoJsonConverter.jsonStringToStruct(json)).build();
    }

    @Test
    public void anErrorFieldFailsTheStartAndAnythingElseIsTheConfiguration() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartResponse ok = StartResponse.parse(context, ack("{\"max_frames\":30}"));
        // Struct numbers are doubles, yet getInt still reads 30 back from the config values.
        assertEquals(30, ((StartResponse.Success) ok).getConfig().getValues().getInt("max_frames"));

        StartResponse failed = StartResponse.parse(context, ack("{\"error\":\"token_expired\"}"));
        assertTrue(((StartResponse.Failure) failed).getError() instanceof ServerException);
        assertEquals("token_expired", ((StartResponse.Failure) failed).getError().getMessage());
    }
}
