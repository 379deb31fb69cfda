/*
 * Checks ApplicationState's session timing before and after updateConfiguration. It round-trips
 * the state through an Android Parcel: a write, a rewind to position 0, then
 * CREATOR.createFromParcel.
 */
package com.fenrotec.appbase.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's configuration drives the session timer, with defaults, and survives saved state. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStateTest {
    private static ConfigItem item(String key, String value, int type) {
        ConfigItem item = new ConfigItem();
        item.key = key;
        item.value = value;
        item.type = type;
        return item;
    }

    @Test
    public void sessionTimesComeFromConfigurationAndSurviveAParcel() {
        ApplicationState state = new ApplicationState();
        // Before any configuration, the timeout reads 1800.
        assertEquals(1800, state.getSessionTimeout());

        state.updateConfiguration(Arrays.asList(item("SessionLength", "600", 2),
                item("SessionTimeoutWarningLeadTime", "30s", 2)));
        state.sessionId = "s1";
        assertEquals(600, state.getSessionTimeout());
        assertEquals(120, state.getSessionTimeoutWarning());

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start at the end of
        // what was written.
        parcel.setDataPosition(0);
        ApplicationState restored = ApplicationState.CREATOR.createFromParcel(parcel);
        assertEquals(600, restored.getSessionTimeout());
        assertEquals("s1", restored.sessionId);
    }

    @Test
    public void appLogLevelSurvivesAParcel() {
        ApplicationState state = new ApplicationState();

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ApplicationState restored = ApplicationState.CREATOR.createFromParcel(parcel);
        // A fresh state has appLogLevel 1, and the restored copy still reads 1.
        assertEquals(1, restored.appLogLevel);
    }
}
