/*
 * Keeps a scanning screen bound to the BLE reader service while it is in the foreground, and
 * routes the reader's events to a subclass callback. When needsBle() is true, onResume starts and
 * binds RegulaBleService. onServiceConnected then takes the service's BLEWrapper, registers the
 * subclass callback, starts a search if no reader is connected, and reports an already connected
 * reader at once. onPause, onDestroy and a back press unbind and drop the callback, so the binding
 * lives only from resume to pause. The permission dialog is shown only while resumed; a request
 * made outside that window is replayed on the next resume, and closing the dialog without
 * Bluetooth permissions ends the scan.
 */
package com.ralnevio.documentreader.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.permission.BluetoothHelper;
import app.permission.PermissionHelper;
import app.smartcard.SmartCardListener;
import ble.error.DeviceErrorException;

import com.ralnevio.documentreader.api.ble.BLEWrapper;
import com.ralnevio.documentreader.api.ble.RegulaBleService;

import util.Logger2;

/**
 * An abstract class that provides BLE-specific processing during the scanning process.
 * Inherits {@link com.ralnevio.documentreader.api.AbstractReaderActivity}.
 */
abstract class BleActivity extends AbstractReaderActivity implements DialogInterface.OnDismissListener {

    /**
     * True from a successful bindService until the next unbind; it guards unbindService, which
     * throws IllegalArgumentException for a connection that is not registered.
     */
    protected boolean bleConnected = false;
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * resumed is true between onResume and onPause. pendingDialog records a permission dialog
     * asked for while paused, so that onResume can show it.
     */
    protected boolean resumed = false, pendingDialog = false;
    /**
     * Restored in onCreate and saved in onSaveInstanceState under batteryValueKey, so it survives
     * activity recreation.
     */
    protected boolean batteryValueRequested = false;
    private final String batteryValueKey = "isBatteryValueRequested";
    /**
     * Set in onServiceConnected and nulled by unbindBleService. isBleSearching and
     * notifyIfConnected dereference it, so they need a live binding.
     */
    protected BLEWrapper bleWrapper;
    /**
     * One dialog instance is reused, so repeated requests do not stack dialogs.
     */
    protected BlePermissionDialogFragment bleDialog;

    protected final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            bleConnected = true;
            RegulaBleService service = ((RegulaBleService.ServiceBinder) binder).getService();
            SmartCardListener bleCallback = getBleCallback();
            bleWrapper = service.getBleWrapper();
            bleWrapper.addCallback(bleCallback);
            // A search starts only when the wrapper has no connected reader, so binding again to
            // an already connected reader does not restart discovery.
            if (!bleWrapper.isConnected()) {
                service.startSearch();
            }
            // Covers a reader that connected before this activity bound; the callback still gets
            // onDeviceConnected right away.
            notifyIfConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The flag is cleared first, so unbindBleService skips unbindService here and only
            // detaches the callback and drops the wrapper.
            bleConnected = false;
            unbindBleService();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            /* restore whether the bluetooth battery level was already requested */
            batteryValueRequested = savedInstanceState.getBoolean(batteryValueKey);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding on every pause pairs with the bind in onResume, so each resume creates a fresh
        // binding.
        unbindBleService();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindBleService();
    }

    @Override
    public void onBackPressed() {
        unbindBleService();
        // Reports completion with code 3 to DocumentReader before the activity finishes.
        DocumentReader.getInstance().completeWithError(3, null);
        super.onBackPressed();
    }

    /**
     * Runs after a permission grant or a settings screen returning OK. It first refreshes the
     * dialog's buttons, then dismisses the dialog only if ensureBleReady passes. If permissions
     * are still missing, ensureBleReady asks for the dialog again; if BLE hardware is absent, the
     * scan fails.
     */
    private void refreshDialogs() {
        if (bleDialog != null && bleDialog.isAdded())
            bleDialog.updateButtons();
        if (!ensureBleReady()) return;

        if (bleDialog != null && bleDialog.isAdded())
            bleDialog.dismissAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        /* remember that the bluetooth battery level was already requested */
        outState.putBoolean(batteryValueKey, batteryValueRequested);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Replays a dialog request that arrived while paused; showPermissionDialog now sees
        // resumed as true.
        if (pendingDialog)
            showPermissionDialog();
        if (bleDialog != null && bleDialog.isAdded())
            bleDialog.updateButtons();

        if (needsBle()) {
            Intent intent = new Intent(this, RegulaBleService.class);
            // startService comes before bindService, so the service stays started on its own terms
            // and does not depend only on this binding.
            startService(intent);
            // bindService's return value sets the flag, so a failed bind leaves unbindBleService
            // from calling unbindService.
            bleConnected = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds from the BLE service and removes the device callback.
     */
    protected void unbindBleService() {
        Logger2.log("completeUsingBleDevice");
        if (bleConnected) {
            unbindService(serviceConnection);
            bleConnected = false;
        }
        // The callback is removed before the wrapper reference is dropped; after this the wrapper
        // is null until the next onServiceConnected.
        if (bleWrapper != null)
            bleWrapper.removeCallback(getBleCallback());
        bleWrapper = null;
    }

    /**
     * Starts the search for the reader again: the service is bound anew, and a new binding
     * searches while no reader is connected.
     */
    protected void resetBleSearch() {
        unbindBleService();
        if (needsBle()) {
            bleConnected = bindService(new Intent(this, RegulaBleService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Checks for BLE support and authorized access in the application.
     * @return true if everything is fine, false otherwise.
     */
    protected boolean ensureBleReady() {
        // A device without the BLE feature cannot recover, so the scan fails at once with code 4
        // and a DeviceErrorException of 601.
        if (!BluetoothHelper.hasBleFeature(this)) {
            DocumentReader.getInstance().failAndFinish(
                    this,
                    4,
                    new DeviceErrorException(601)
            );
            return false;
        }

        // Missing permissions are not fatal here: the dialog lets the user fix them, and the
        // method reports false meanwhile.
        if (!BluetoothHelper.hasBluetoothPermissions(this)) {
            showPermissionDialog();
            return false;
        }
        return true;
    }

    /**
     * Checks whether the BLE device is being searched for.
     * @return true if the device is in the searching state.
     */
    protected boolean isBleSearching() {
        // Dereferences bleWrapper directly, so it must be called only while the service is bound.
        return bleWrapper.getConnectionState() == BLEWrapper.STATE_SEARCHING;
    }

    /**
     * Checks whether the BLE service should be started.
     * @return true if - yes.
     */
    protected abstract boolean needsBle();

    /**
     * Passes null as the device argument; only the fact of the connection is reported.
     */
    protected void notifyIfConnected() {
        SmartCardListener bleCallback = getBleCallback();
        if (bleWrapper.isConnected())
            bleCallback.onDeviceConnected(null);
    }

    /**
     * The listener that onServiceConnected adds to the wrapper and unbindBleService removes.
     */
    protected abstract SmartCardListener getBleCallback();

    protected void showPermissionDialog() {
        // Outside the resumed window the request is only remembered; onResume calls back here once
        // it sets resumed.
        if (!resumed)
            pendingDialog = true;
        else
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // resumed is checked again inside the posted task, because onPause may run
                    // between posting and execution.
                    if (!resumed) {
                        pendingDialog = true;
                        return;
                    }
                    if (bleDialog == null)
                        bleDialog = new BlePermissionDialogFragment();
                    // isAdded and isRemoving keep a dialog that is already showing or closing from
                    // being shown a second time.
                    if (!bleDialog.isAdded() && !bleDialog.isRemoving())
                        bleDialog.show(getSupportFragmentManager(), "");
                }
            });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 198 is handled. A grant re-checks readiness; a denial records
            // through PermissionHelper that the permission was asked for.
            case 198:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    refreshDialogs();
                else if (permissions.length > 0)
                    PermissionHelper.markPermissionRequested(this, permissions[0]);
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request codes 197 and 196 returning RESULT_OK both lead to the same readiness re-check.
        if (((requestCode == 197) || (requestCode == 196))
                && resultCode == Activity.RESULT_OK)
            refreshDialogs();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        handleDialogDismiss();
    }

    /**
     * The permission dialog has closed: without the Bluetooth permissions the reader cannot be
     * used, so the scan ends as cancelled.
     */
    protected void handleDialogDismiss() {
        if (!BluetoothHelper.hasBluetoothPermissions(this)) {
            DocumentReader.getInstance().failAndFinish(this, 3, null);
        }
    }

    /**
     * Maps level to one of four icons. For example, 80 gives full, 60 gives high, 30 gives medium,
     * and 25 or below gives low. Exactly 76, 51 and 26 fall into the higher band.
     */
    protected void setBatteryLevel(int level, ImageView imageView) {
        if (level >= 76)
            imageView.setImageResource(IconIds.batteryFull);
        else if (level >= 51)
            imageView.setImageResource(IconIds.batteryHigh);
        else if (level >= 26)
            imageView.setImageResource(IconIds.batteryMedium);
        else
            imageView.setImageResource(IconIds.batteryLow);

        // The icon is made visible only when ScanSettings.isKnownReader accepts the current
        // wrapper; otherwise its visibility is left as it was.
        if (ScanSettings.isKnownReader(bleWrapper)) {
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
