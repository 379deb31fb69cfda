/*
 * Checks that UniversalDataTransceiver passes core requests to an NFC tag and turns the tag's
 * replies into answers. A fake tag replies with a fixed answer only to commands whose second byte
 * is 0xA4 and with an empty array otherwise. The test sends one command of each kind, then a
 * command 400 that needs no tag data.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniversalDataTransceiverTest {

    /**
     * Builds a request with the given command number and buffer; the buffer may be null.
     */
    private static RequestResponseData request(int command, byte[] buffer) {
        RequestResponseData request = new RequestResponseData();
        request.command = command;
        request.buffer = buffer;
        return request;
    }

    @Test
    public void coreRequestsReachTheChipAndAreAnswered() {
        byte[] answer = {0x6F, 0x10, (byte) 0x90, 0x00};
        UniversalDataTransceiver transceiver = new UniversalDataTransceiver();
        // The fake tag ignores connect and timeouts; only sendApduCommand shapes the replies.
        transceiver.nfcTag = new IUniversalNfcTag() {
            public void connect() {
            }

            public int getTransceiveTimeout() {
                return 0;
            }

            public void setTransceiveTimeout(int timeout) {
            }

            public byte[] sendApduCommand(byte[] command) {
                return command[1] == (byte) 0xA4 ? answer : new byte[0];
            }
        };

        // Command 100 forwards the buffer to the tag; a non-empty reply comes back with command 0
        // and the tag's bytes unchanged.
        RequestResponseData selected = transceiver.send(request(100, new byte[]{0x00, (byte) 0xA4}));
        assertEquals(0, selected.command);
        assertArrayEquals(answer, selected.buffer);

        // An empty reply from the tag comes back as command 1 with the two bytes 111 and 0.
        RequestResponseData silent = transceiver.send(request(100, new byte[]{0x00, (byte) 0xB0}));
        assertEquals(1, silent.command);
        assertArrayEquals(new byte[]{111, 0x00}, silent.buffer);

        // Command 400 with a null buffer still answers with command 0 and 16 bytes.
        RequestResponseData guid = transceiver.send(request(400, null));
        assertEquals(0, guid.command);
        assertEquals(16, guid.buffer.length);
    }
}
