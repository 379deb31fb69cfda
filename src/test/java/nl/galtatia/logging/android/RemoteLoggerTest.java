package nl.galtatia.logging.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: a remote logger starts its log message with the app and the device it runs on. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {

    @Test
    public void createLogsAppAndDevice() {
        Context context = RuntimeEnvironment.getApplication();

        RemoteLogger logger = RemoteLogger.create(context, null);

        assertTrue(logger.getLogMessage().getApp().toString().contains("packageName=" + context.getPackageName()));
        assertTrue(logger.getLogMessage().getDeviceInfo().toString().contains("platform=android"));
    }
}
