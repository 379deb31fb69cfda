/*
 * Gives empty bodies to SmartCardListener callbacks, so a subclass overrides only the events it
 * needs. Every method here ignores its arguments. The class is abstract and is used only through a
 * subclass.
 */
package device.callbacks;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.smartcard.SmartCardListener;

/**
 * CardReaderCallbackAdapter : empty implementations of all smartcard listener callbacks
 */
public abstract class CardReaderCallbackAdapter implements SmartCardListener {
    @Override

    public void onDeviceSearching () {
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device) {
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
    }

    /**
     * Response, status and parameter byte arrays are ignored here, so a subclass that needs them
     * must override these methods.
     */
    @Override
    public void onReceivedATRResponse(byte[] bytes) {
    }

    @Override
    public void onReceivedAPDUResponse(byte[] bytes) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onCardStatusChanged(byte[] bytes, boolean present) {
    }

    @Override
    public void onStartFlashing() {
    }

    @Override
    public void onStopBeforeFinishFlashing() {
    }

    @Override
    public void onStopFlashing() {
    }

    @Override
    public void onStartFlashingWithDelay() {
    }

    @Override
    public void onStopFlashingWithDelay() {
    }

    @Override
    public void onParametersResponse(byte[] bytes) {
    }

    @Override
    public void onGotLicense(boolean granted, String message, byte[] license) {
    }

    /**
     * Errors are swallowed unless a subclass overrides this, so a subclass that omits onError gets
     * no sign that a device failure was reported.
     */
    @Override
    public void onError(BluetoothDevice device, String message, int code) {
    }

    @Override
    public void onDeviceReady() {

    }


    @Override
    public void onMtuChanged(int mtu) {

    }
}
