/*
 * Checks MessageEncoder in both directions: readBytes encodes a client message with its sequence
 * number, and wrap decodes server bytes into a Holder chosen by the message type. Messages carry a
 * varint sequence in field 1, the type name in field 2, and in field 3 a Value whose struct holds
 * the fields. The test builds and reads these fields through UnknownFieldSet, so it relies on the
 * field numbers alone.
 */
package com.jallelor.sdk.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.protobuf.ByteString;
import com.google.protobuf.Struct;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.Value;
import com.jallelor.sdk.capture2.Capture;
import com.jallelor.sdk.capture2.Holder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageEncoderTest {

    /**
     * Builds a server message by hand with sequence 1, the given type and a struct with one number
     * field, such as type "rate" with rate 40.
     */
    private static byte[] serverMessage(String type, String field, double number) {
        Value payload = Value.newBuilder().setStructValue(Struct.newBuilder()
                .putFields(field, Value.newBuilder().setNumberValue(number).build())).build();
        return UnknownFieldSet.newBuilder()
                .addField(1, UnknownFieldSet.Field.newBuilder().addVarint(1).build())
                .addField(2, UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(type)).build())
                .addField(3, UnknownFieldSet.Field.newBuilder().addLengthDelimited(payload.toByteString()).build())
                .build().toByteArray();
    }

    @Test
    public void aClientMessageGoesOutWithItsSequenceAndItsAckComesBackForIt() throws Exception {
        MessageEncoder codec = new MessageEncoder(RuntimeEnvironment.getApplication());
        // A Cancel with reason "user" sent as sequence 7 carries 7 in field 1, "cancel" in field 2
        // and the reason in the struct.
        UnknownFieldSet sent = UnknownFieldSet.parseFrom(codec.readBytes(new Capture.Cancel("user"), 7));
        assertEquals(7L, (long) sent.getField(1).getVarintList().get(0));
        assertEquals("cancel", sent.getField(2).getLengthDelimitedList().get(0).toStringUtf8());
        Struct fields = Struct.parseFrom(sent.getField(3).getLengthDelimitedList().get(0));
        assertEquals("user", fields.getFieldsOrThrow("reason").getStringValue());

        // The ack's ack_id of 7 comes back as the ObjectHolder's limit, matching it to the message
        // sent as 7.
        Holder.ObjectHolder ack = (Holder.ObjectHolder) codec.wrap(serverMessage("ack", "ack_id", 7));
        assertEquals(7, ack.getLimit());
        assertEquals(40, ((Holder.IntHolder) codec.wrap(serverMessage("rate", "rate", 40))).getValue());
        // An unknown type decodes to the shared Sentinel instance rather than throwing.
        assertSame(Holder.Sentinel.INSTANCE, codec.wrap(serverMessage("unknown", "x", 1)));
    }
}
