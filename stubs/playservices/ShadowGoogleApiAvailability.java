package playservices;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services (the com.google.android.gms app, signed by Google, which
 * this machine can't have), as a Robolectric shadow of GoogleApiAvailability
 * (@Config(shadows = ShadowGoogleApiAvailability.class)): it answers the availability code that the device
 * would, ConnectionResult.SUCCESS (0) for installed and current unless a test sets another one.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    private static volatile int availability;

    /** The code that every later check answers, e.g. ConnectionResult.SERVICE_MISSING (1). */
    public static void setAvailability(int code) {
        availability = code;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }
}
