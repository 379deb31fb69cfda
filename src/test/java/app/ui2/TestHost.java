package app.ui2;

import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.ResourceManager;

import org.robolectric.Shadows;

/** A journey host for tests: the journey's fragment container, a session and a plain theme. */
public class TestHost extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        setContentView(res.R.layout.activity_main);
        IdvSession session = new IdvSession();
        session.journeyState.sessionId = "t-1";
        session.deviceInfo.SessionTimeout = 10;
        session.deviceInfo.SessionTimeoutWarning = 60;
        setState(session);
        getResourceManager().applyTheme(theme());
    }

    /** A plain theme: black on white, rounded buttons. */
    public static ResourceManager.UITheme theme() {
        String colors = "{\"background\":\"#FFFFFF\",\"text\":\"#000000\"}";
        return new Gson().fromJson("{\"colors\":{\"navigationBar\":" + colors
                + ",\"introPage\":" + colors + ",\"introButton\":" + colors + ",\"page\":" + colors + ",\"button\":" + colors
                + ",\"secondaryButton\":" + colors + "},\"fonts\":{},\"styles\":{\"button\":{\"corner\":\"rounded\"},"
                + "\"introSpinner\":{\"color\":\"#000000\"},\"pageSpinner\":{\"color\":\"#000000\"}}}", ResourceManager.UITheme.class);
    }

    /** Lets background calls land, then runs what they posted to the main thread. */
    public static void idle() throws InterruptedException {
        Thread.sleep(25);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
