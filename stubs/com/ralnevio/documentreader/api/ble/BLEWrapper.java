package com.ralnevio.documentreader.api.ble;

import app.smartcard.SmartCardListener;

/**
 * Stand-in for the external Bluetooth (BLE) document-reader device and its driver module, which
 * this machine does not have: the device is never found, so it is never connected, reports no
 * battery, answers no APDU and flashes no light.
 */
public class BLEWrapper {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_SEARCHING = 1;

    /**
     * Receives the device's answer to an APDU.
     */
    public interface a_2 {
        void a(byte[] response);
    }

    /**
     * No device ever connects, so the listener is never called.
     */
    public void addCallback(SmartCardListener listener) {
    }

    public void removeCallback(SmartCardListener listener) {
    }

    public boolean isConnected() {
        return false;
    }

    public int getConnectionState() {
        return STATE_DISCONNECTED;
    }

    public String getModelNumber() {
        return null;
    }

    public String getHardwareRevision() {
        return null;
    }

    public int getBatteryValue() {
        return -1;
    }

    /**
     * No device answers, so the listener is never called.
     */
    public void transmitApdu(byte[] apdu, a_2 listener) {
    }

    public void removeApduListener() {
    }

    public void startPolling() {
    }

    public void stopPolling() {
    }

    public void powerOn() {
    }

    public void powerOff() {
    }

    public void readBatteryLevel() {
    }

    public void requestMaxMtu() {
    }

    public boolean isMtuValueMax() {
        return false;
    }

    public void requestFlashing() {
    }

    public void requestFlashingLeftIR() {
    }

    public void requestFlashingRightIR() {
    }

    public void requestFlashingFullIR() {
    }

    public void requestTurnOffAll() {
    }

    public boolean isFlashing() {
        return false;
    }

    public boolean isCommandWriting() {
        return false;
    }
}
