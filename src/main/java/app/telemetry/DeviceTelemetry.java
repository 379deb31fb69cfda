/*
 * Snapshots facts about the device into a DeviceTelemetry: build identity, an emulator heuristic,
 * the default browser, a connection label and the time in seconds. It also rates network quality
 * for callers. Both connectionType and hasPoorNetworkPerformance go through getNetworkInfo, which
 * reduces the active network to a transport (cellular, or else Wi-Fi) and, below Android Q, a
 * telephony network type. A null result from getNetworkInfo is how every missing-service or
 * no-network case reaches the callers.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

public class DeviceTelemetry {
    /**
     * These codes, plus NETWORK_GOOD, are the only values hasPoorNetworkPerformance returns.
     */
    public static final int NETWORK_NOTPRESENT = 2;
    public static final int NETWORK_SLOW = 1;
    private static final int NETWORK_GOOD = 0;
    /**
     * Raw list of boxed network type ints; contains(int) autoboxes its argument and matches by
     * value.
     */
    private static final ArrayList SLOW_NETWORKS = slowNetworkList();
    public String deviceCellNetwork;
    public String deviceDefaultBrowser;
    public boolean deviceIsVirtual;
    public String deviceManufacturer;
    public String deviceModel;
    public String devicePlatform;
    public long deviceTimeEpoch;
    public String deviceVersion;

    public static DeviceTelemetry CreateDeviceTelemetry(Context context) {
        DeviceTelemetry dt = new DeviceTelemetry();
        dt.deviceManufacturer = Build.MANUFACTURER;
        dt.deviceModel = Build.MODEL;
        // Exact, case-sensitive match on the manufacturer string; any other spelling is reported
        // as "Android".
        if (dt.deviceManufacturer.equals("Amazon")) {
            dt.devicePlatform = "Amazon";
        } else {
            dt.devicePlatform = "Android";
        }
        dt.deviceVersion = Build.VERSION.RELEASE;
        // Flags emulators by substring: a fingerprint containing "generic" or a product containing
        // "sdk" counts as virtual.
        dt.deviceIsVirtual = Build.FINGERPRINT.contains("generic") || Build.PRODUCT.contains("sdk");
        dt.deviceDefaultBrowser = getDefaultBrowser(context);
        dt.deviceCellNetwork = connectionType(context);
        // Seconds since the epoch, whereas TelemetrySession.addToEvent stores milliseconds.
        dt.deviceTimeEpoch = System.currentTimeMillis() / 1000L;
        return dt;
    }

    /* Returns text description of the connection type for device
     */
    private static String connectionType(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // A null NetworkInfo maps to -1 and so to "DENIED", which therefore also covers no active
        // network and missing system services.
        switch (networkInfo != null ? networkInfo.transport : -1) {
            case NetworkCapabilities.TRANSPORT_CELLULAR: {
                // From Android Q on, getNetworkInfo never sets networkType, so it stays 0, which
                // is NETWORK_TYPE_UNKNOWN, and every cellular connection reports "UNKNOWN".
                switch (networkInfo.networkType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "1xRTT";
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return "CDMA";
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return "EDGE";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return "EVDO_0";
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return "EVDO_A";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "GPRS";
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return "HSDPA";
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return "HSPA";
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "HSPAP";
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return "HSUPA";
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "IDEN";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "LTE";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return "UMTS";
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "EHRPD";
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return "EVDO_B";
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return "GSM";
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return "IWLAN";
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return "TD-SCDMA";
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        return "UNKNOWN";
                }
            }
            case NetworkCapabilities.TRANSPORT_WIFI: {
                return "WIFI";
            }
            default:
                return "DENIED";
        }
    }

    private static String getDefaultBrowser(Context context) {
        String packageName = "unknown";
        String version = "unknown";

        try {
            // Resolving a plain http URL with BROWSABLE finds the activity that would open web
            // links; with no default set, resolveActivity can return the system chooser, whose
            // package is then reported.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                packageName = info.activityInfo.packageName;
            }
            // When nothing resolves, packageName is still "unknown", the lookup throws
            // NameNotFoundException and the result is "unknown/unknown"; a found package whose
            // lookup fails gives "package/unknown".
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            Log.w("DeviceTelemetry", "Unable to get default browser", e);
        }

        return packageName + "/" + version;
    }

    // Get the current active connection
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Either service missing yields null, which callers turn into "DENIED" or
        // NETWORK_NOTPRESENT.
        if (connectivityManager == null || telephonyManager == null) return null;

        // With no active network the capabilities come back null, which also ends in a null
        // result.
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (capabilities == null) return null;

        NetworkInfo networkInfo = new NetworkInfo();

        // transport = 0 if cellular connection, otherwise 1
        networkInfo.transport = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? NetworkCapabilities.TRANSPORT_CELLULAR : NetworkCapabilities.TRANSPORT_WIFI;
        // Below Q the telephony type is read directly; from Q on networkType keeps its default 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            @SuppressLint("MissingPermission")
            int type = telephonyManager.getNetworkType();
            networkInfo.networkType = type;
        }
        return networkInfo;
    }

    /* Returns 0 if the connection looks good, 1 if it is a slow cellular type, 2 if there is no connection
     */
    public static int hasPoorNetworkPerformance(Activity currentActivity) {
        // An Activity is a Context, so it goes straight to getNetworkInfo.
        NetworkInfo currentNetwork = getNetworkInfo(currentActivity);
        if (currentNetwork == null) {
            return NETWORK_NOTPRESENT;
        }
        if (currentNetwork.transport == NetworkCapabilities.TRANSPORT_WIFI) {
            return NETWORK_GOOD;
        }
        if (currentNetwork.transport == NetworkCapabilities.TRANSPORT_CELLULAR) {
            // From Q on networkType is 0, which is not in the list, so cellular connections there
            // are always rated good.
            if (SLOW_NETWORKS.contains(currentNetwork.networkType)) {
                return NETWORK_SLOW;
            }
        }
        // Reached by cellular connections whose type is not in the slow list, e.g. LTE.
        return NETWORK_GOOD;
    }

    private static ArrayList slowNetworkList() {
        ArrayList slowNetworks = new ArrayList();
        slowNetworks.add(TelephonyManager.NETWORK_TYPE_1xRTT);
        slowNetworks.add(TelephonyManager.NETWORK_TYPE_CDMA);
        slowNetworks.add(TelephonyManager.NETWORK_TYPE_EDGE);
        slowNetworks.add(TelephonyManager.NETWORK_TYPE_GPRS);
        slowNetworks.add(TelephonyManager.NETWORK_TYPE_IDEN);
        slowNetworks.add(TelephonyManager.NETWORK_TYPE_GSM);
        return slowNetworks;
    }

    /**
     * Holder for getNetworkInfo's two results; transport only ever holds the cellular or Wi-Fi
     * constant.
     */
    private static class NetworkInfo {
        public int transport;
        public int networkType;
    }
}
