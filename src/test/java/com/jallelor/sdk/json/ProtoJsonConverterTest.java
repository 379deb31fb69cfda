/*
 * Checks ProtoJsonConverter in both directions. A JSON string holding a string, a number, a
 * boolean, a null, a nested object with a list, and a string array goes into a protobuf Struct and
 * comes back with each value intact. buildAckMessage yields an AckMessage whose sequence number
 * and "received" time survive serialisation.
 */
package com.jallelor.sdk.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Struct;
import com.jallelor.sdk.network.model.proto.AckMessageOuterClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtoJsonConverterTest {

    @Test
    public void jsonSurvivesAStructRoundTripAndAcksCarryTheReceiveTime() throws Exception {
        String text = "{\"name\":\"x\",\"n\":2.5,\"ok\":true,\"none\":null,"
                + "\"inner\":{\"list\":[1,2]},\"words\":[\"a\",\"b\"]}";
        Struct struct = ProtoJsonConverter.jsonStringToStruct(text);
        JSONObject back = ProtoJsonConverter.structToJson(struct);
        assertEquals("x", back.getString("name"));
        assertEquals(2.5, back.getDouble("n"), 0);
        assertTrue(back.getBoolean("ok"));
        assertTrue(back.isNull("none"));
        assertEquals(2, back.getJSONObject("inner").getJSONArray("list").getInt(1));
        assertEquals("b", back.getJSONArray("words").getString(1));

        AckMessageOuterClass.AckMessage ack = ProtoJsonConverter.buildAckMessage(1700000000123L, 7);
        // Parsing the serialised bytes shows the fields survive the wire format, not just the
        // builder.
        AckMessageOuterClass.AckMessage parsed = AckMessageOuterClass.AckMessage.parseFrom(ack.toByteArray());
        assertEquals(7, parsed.getSequenceNumber());
        // Struct numbers are doubles, so the millisecond time comes back as 1700000000123.0; a
        // double holds it exactly because it is far below 2^53.
        assertEquals(1700000000123.0,
                parsed.getPayload().getStructValue().getFieldsOrThrow("received").getNumberValue(), 0);
    }
}
