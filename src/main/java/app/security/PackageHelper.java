/*
 * Wraps a Context to answer package and permission questions. It covers whether a uid owns a
 * package, the caller's permission status, application and package info and labels, and whether
 * the binder caller is an instant app. For instant app checks, callers inside this process defer
 * to InstantAppChecker's cached answer.
 */
package app.security;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageHelper {
    protected final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    /**
     * On KitKat and later, AppOpsManager.checkPackage throws SecurityException when the uid does
     * not own the package, which is mapped to false. A missing service raises
     * NullPointerException, which is not caught and propagates. Earlier versions scan the uid's
     * package names instead.
     */
    public final boolean checkCallerPackage(int uid, String packageName) {
        boolean isAtLeastKitKat = PlatformVersion.isAtLeastKitKat();
        boolean result = false;
        if (isAtLeastKitKat) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) this.context.getSystemService("appops");
                StringBuilder message;
                if (appOpsManager != null) {
                    appOpsManager.checkPackage(uid, packageName);
                    result = true;
                } else {
                    message = new StringBuilder();
                    message.append("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                    NullPointerException exception = new NullPointerException(message.toString());
                    throw exception;
                }
            } catch (SecurityException e) {
                return false;
            }
        } else {
            String[] packages = this.context.getPackageManager().getPackagesForUid(uid);
            // A null package name or a uid with no packages yields false without scanning.
            if (packageName != null && packages != null) {
                for (int i = 0; i < packages.length; ++i) {
                    if (packageName.equals(packages[i])) {
                        return true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the current binder
     * caller, or for this process when not handling a call.
     */
    public int checkPermission(String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }

    public ApplicationInfo getApplicationInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getApplicationLabel2(String packageName) throws PackageManager.NameNotFoundException {
        // Looks up the application info with flags 0 and then asks for its label; an uninstalled
        // package throws NameNotFoundException.
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public PackageInfo getPackageInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        // A call from this process's own uid, including a non-binder call, uses the cached self
        // check.
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppChecker.isInstantApp2(this.context);
        } else if (PlatformVersion.isAtLeastO()) {
            String callerName = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
            // On Android O and later a foreign caller's uid is mapped to a package name; an
            // unknown uid gives null and therefore false. Before O, foreign callers always report
            // false.
            return callerName != null ? this.context.getPackageManager().isInstantApp(callerName) : false;
        } else {
            return false;
        }
    }
}
