package mrtd.dg;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResources() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("Security", c.getString(com.fenrotec.gidv.R.string.app_name));
    }
}
