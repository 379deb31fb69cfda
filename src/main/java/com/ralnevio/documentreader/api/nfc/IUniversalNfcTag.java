package com.ralnevio.documentreader.api.nfc;

/**
 * A chip the reader talks to: the phone's IsoDep or a BLE reader's card.
 */
public interface IUniversalNfcTag {
    void connect();

    int getTransceiveTimeout();

    void setTransceiveTimeout(int timeout);

    byte[] sendApduCommand(byte[] command);
}
