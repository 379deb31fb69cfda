package util;

import android.os.Build;

/**
 * What the reader needs to know of the device it runs on. Scanner, infrared and "Chameleon"
 * devices are dedicated document scanners with their own lights; a phone is none of them.
 */
public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    public static boolean isCamera2Supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLegacyDevice() {
        return !isCamera2Supported();
    }

    public static boolean isScannerDevice() {
        return false;
    }

    public static boolean isInfraredDevice() {
        return false;
    }

    public static boolean isChameleon() {
        return false;
    }
}
