/*
 * Adapts an Android IsoDep tag to the IUniversalNfcTag interface and logs each step. connect does
 * nothing when the tag is already connected. sendApduCommand sends raw APDU bytes and logs the
 * command, the response and the round-trip time.
 */
package com.ralnevio.documentreader.api.nfc;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;

import androidx.annotation.Keep;

import com.ralnevio.documentreader.api.internal.utils.HexText;

import util.Logger2;

import java.io.IOException;

@SuppressLint("MissingPermission")
@Keep
public class IsoDepTag implements IUniversalNfcTag {
    private final IsoDep tag;

    public IsoDepTag(IsoDep tag) {
        this.tag = tag;
    }

    @Override
    public void connect() {
        Logger2.debug("Connect to IsoDep");
        if (this.tag.isConnected()) {
            return;
        }

        Logger2.debug("Try to connect to IsoDep");
        try {
            this.tag.connect();
        } catch (IOException e) {
            Logger2.logException(e);
        }
    }

    @Override
    public int getTransceiveTimeout() {
        return tag.getTimeout();
    }

    @Override
    public byte[] sendApduCommand(byte[] command) {
        Logger2.debug("APDU to TAG: " + HexText.toHex(command));

        long timeStamp = System.currentTimeMillis();
        byte[] res = null;
        try {
            // On IOException, res stays null, and null is what the caller receives.
            res = tag.transceive(command);
        } catch (IOException ex) {
            Logger2.logError(ex);
        }

        Logger2.debug("APDU to CORE (" + (System.currentTimeMillis() - timeStamp) +
                " ms): " + HexText.toHex(res));
        return res;
    }

    @Override
    public void setTransceiveTimeout(int timeout) {
        Logger2.debug("Set timeout of transceive: " + timeout);
        // IsoDep timeouts are in milliseconds.
        tag.setTimeout(timeout);
    }
}
