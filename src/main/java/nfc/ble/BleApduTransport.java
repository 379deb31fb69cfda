/*
 * Presents a BLE link as an NFC tag that takes APDU commands. Each command goes through
 * BLEWrapper.transmitApdu, and the calling thread blocks for up to 15 seconds on a latch that the
 * response listener counts down. cancel sets a flag and releases any pending wait, and every send
 * returns null until connect clears the flag. The transceive timeout is ignored: setting it does
 * nothing and reading it gives 0.
 */
package nfc.ble;

import com.ralnevio.documentreader.api.ble.BLEWrapper;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import util.Logger2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BleApduTransport implements IUniversalNfcTag {

    private final BLEWrapper bleWrapper;
    private CountDownLatch responseLatch;
    /**
     * Set by cancel and cleared only by connect. While it is set, sendApduCommand returns null,
     * both before sending and after waiting.
     */
    private boolean cancelled = false;

    public BleApduTransport(BLEWrapper bleWrapper) {
        // The initial latch lets cancel count down even if no command has been sent yet.
        responseLatch = new CountDownLatch(1);
        this.bleWrapper = bleWrapper;
    }
    public void cancel() {
        cancelled = true;
        responseLatch.countDown();
    }

    @Override
    public void connect() {
        cancelled = false;
    }

    @Override
    public byte[] sendApduCommand(byte[] byteArray) {
        Logger2.log("Command to BLE: " + com.ralnevio.documentreader.api.internal.utils.HexText.toHex(byteArray));

        if (cancelled) {
            return null;
        }

        // A one-element holder, because the anonymous listener cannot assign to a local variable
        // of the enclosing method.
        final byte[][] response = new byte[1][1];
        long startTime = System.currentTimeMillis();

        // With no wrapper, this returns the initial one-byte array rather than null.
        if (bleWrapper == null) return response[0];

        // A fresh latch for each command, so a countdown left over from an earlier response or
        // cancel cannot release this wait early.
        responseLatch = new CountDownLatch(1);

        bleWrapper.transmitApdu(byteArray, new BLEWrapper.a_2() {
            @Override
            public void a(byte[] bytes) {
                Logger2.log("Response from BLE: " + com.ralnevio.documentreader.api.internal.utils.HexText.toHex(bytes));
                response[0] = bytes;
                // The listener is removed after the first response, so each command receives only
                // one reply.
                bleWrapper.removeApduListener();
                responseLatch.countDown();
            }
        });

        boolean received = false;
        try {
            // On timeout or interrupt, response[0] still holds its initial one-byte value and null is returned.
            received = responseLatch.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger2.logException(e);
            // Restores the interrupt flag for the caller. received stays false, so the method
            // returns null.
            Thread.currentThread().interrupt();
        }

        long responseTime = System.currentTimeMillis() - startTime;
        Logger2.log("APDU to CORE (" + responseTime + " ms): "
                + com.ralnevio.documentreader.api.internal.utils.HexText.toHex(response[0]));

        // Example: a reply after 200 ms returns its bytes. A reply after 16 s, or a cancel during
        // the wait, returns null even if bytes have arrived.
        return (cancelled || !received) ? null : response[0];
    }

    @Override
    public void setTransceiveTimeout(int i) {

    }

    @Override
    public int getTransceiveTimeout() {
        return 0;
    }

}
