/*
 * Tracks and requests one runtime permission at a time. markPermissionRequested records in the
 * default SharedPreferences that a permission was asked for. getPermissionStatus combines that
 * flag with the system's rationale and grant checks to tell a first or repeat request from a
 * permanent denial. requestPermission acts on that status by asking the system or by pointing the
 * user to the app settings.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.ralnevio.documentreader.api.StringResIds;

import util.PermissionChecks;

public abstract class PermissionHelper {

    // 0: granted, 1: may be requested, 2: denied for good, only the app settings can grant it
    public static int getPermissionStatus(Activity activity, String permission) {
        // The rationale check comes first, so it yields 1 before the grant state is looked at.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return 1;
        }
        if (PermissionChecks.hasPermission(activity, permission))
            return 0;
        // Reached only without a rationale, so this reduces to the stored flag: asked before gives
        // 2, never asked gives 1.
        if (isPermissionPermanentlyDenied(activity, permission))
            return 2;
        return 1;
    }

    public static boolean isPermissionRequested(Context context, String permission) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(permission, false);
    }

    private static void openAppSettings(Activity activity, DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        // Exclusive-or of the stored flag and the rationale: flag true without a rationale gives
        // true, and flag true with a rationale gives false.
        return isPermissionRequested(activity, permission) != activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermission(Activity activity, String permission) {
        if (activity == null) return;

        switch (getPermissionStatus(activity, permission)) {
            case 1:
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 198);
                return;
            case 2:
                new AlertDialog.Builder(activity)
                        .setMessage(StringResIds.stringResL4)
                        .setNegativeButton(StringResIds.stringResHg, null)
                        .setPositiveButton(StringResIds.stringResie, (dialog, which) -> openAppSettings(activity, dialog, which))
                        .create().show();
                return;
            default:
                return;
        }
    }

    /**
     * requestPermission never sets this flag, so without this call getPermissionStatus cannot
     * return 2.
     */
    public static void markPermissionRequested(Context context, String permission) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(permission, true);
        ed.apply();
    }
}
