/*
 * Static checks for whether Bluetooth scanning can run. hasBluetoothPermissions combines the
 * adapter check, the location-service check and the runtime permissions for the device's API
 * level, stopping at the first unmet condition. The two request methods open system screens with
 * fixed request codes so the calling activity can match the results. Every method returns false or
 * does nothing for a null activity.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import util.PermissionChecks;

public abstract class BluetoothHelper {

    public static boolean isBluetoothEnabled(Activity activity) {
        if (activity == null) return false;

        BluetoothManager btMgr = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (btMgr == null) return false;

        BluetoothAdapter adapter = btMgr.getAdapter();
        return (adapter != null && adapter.isEnabled());
    }

    /**
     * Bluetooth being off returns false before location or permissions are looked at. From
     * VERSION_CODES.S on, the scan and connect permissions are required; below it, fine location
     * is required instead.
     */
    public static boolean hasBluetoothPermissions(Activity activity) {
        if (!isBluetoothEnabled(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                isPermissionMissing(activity, Manifest.permission.BLUETOOTH_CONNECT);
            }
            return false;
        }

        if (!isLocationEnabled(activity))
            return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (isPermissionMissing(activity, Manifest.permission.BLUETOOTH_SCAN))
                return false;
            if (isPermissionMissing(activity, Manifest.permission.BLUETOOTH_CONNECT))
                return false;
        } else {
            if (isPermissionMissing(activity, Manifest.permission.ACCESS_FINE_LOCATION))
                return false;
        }

        return true;
    }


    public static boolean hasBleFeature(Activity activity) {
        if (activity == null) return false;
        PackageManager pm = activity.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isLocationEnabled(Activity activity) {
        if (activity == null) return false;

        LocationManager locationMgr = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as enabled, unlike a null activity.
        if (locationMgr == null) return true;

        boolean gpsEnabled = false;
        // A failing isProviderEnabled call is swallowed and that provider counted as off; location
        // is on if either the GPS or the network provider is enabled.
        try {
            gpsEnabled = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}

        boolean networkEnabled = false;
        try {
            networkEnabled = locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {}

        return (gpsEnabled || networkEnabled);
    }

    /**
     * Reports missing when PermissionChecks says the permission is denied or does not say it is
     * granted. A null activity gives false, meaning not missing.
     */
    public static boolean isPermissionMissing(Activity activity, String permission) {
        if (activity == null) return false;

        if (PermissionChecks.isPermissionDenied(activity, permission))
            return true;
        if (!PermissionChecks.hasPermission(activity, permission))
            return true;

        return false;
    }

    public static void requestEnableBluetooth(Activity activity) {
        if (activity == null) return;

        Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // 197 is the request code returned to the activity's onActivityResult for this prompt; the
        // location settings screen below uses 196.
        activity.startActivityForResult(i, 197);
    }

    public static void requestEnableLocation(Activity activity) {
        if (activity == null) return;

        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(i, 196);
    }
}
