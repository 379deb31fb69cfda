/*
 * Declares twenty-four callbacks for a Bluetooth card link. They cover device search and
 * connection state, GATT characteristic writes and notifications, raw byte-array responses,
 * battery and MTU values, and flashing states. The interface has no default methods, so every
 * implementer must override all twenty-four.
 */
package app.smartcard;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface SmartCardListener {
    void onError(BluetoothDevice device, String message, int errorCode);

    void onDeviceSearching();

    void onDeviceStopSearching();

    void onDeviceReady();

    void onLinkLossOccurred(BluetoothDevice device);

    void onCardStatusChanged(byte[] atrBytes, boolean isCardPresent);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onBatteryValueReceived(int value);

    void onParametersResponse(byte[] parameters);

    void onReceivedATRResponse(byte[] atrResponse);

    void onReceivedAPDUResponse(byte[] apduResponse);

    /**
     * Delivers a success flag, a message and raw license bytes together in one call.
     */
    void onGotLicense(boolean status, String message, byte[] license);

    void onStartFlashing();

    void onStopFlashing();

    void onStopBeforeFinishFlashing();

    void onStartFlashingWithDelay();

    void onStopFlashingWithDelay();

    void onDeviceDisconnecting(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    void onDeviceConnecting(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onServicesDiscovered(BluetoothDevice device);

    void onMtuChanged(int maxMtu);
}
