package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.text.Html;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import javax.imageio.ImageIO;

import app.gif.ShadowGifInfoHandle;
import appserver.AppServer;
import journeyserver.JourneyServer;

/**
 * The start: runs the app under Robolectric as its host. It starts the app's and the journey's
 * server stand-ins on this machine, points MainApp at the first (setting mobileapi.url) and the
 * journey at the second (idv.url), creates MainApp and MainActivity,
 * then takes the steps given in -Dsteps (separated by ';') and after each prints the screen's
 * visible text and writes target/start/NN.png. Steps:
 *   tap:TEXT | tap:@id   type:@id=TEXT (or type:TEXT into the first field)   back   up (the bar's arrow)   menu:TITLE
 *   wait:SECONDS   claim (the person types the code on screen into the website)
 *   pin (the person types the security code their phone got)   link (opens the journey's deep link)
 *   qr (the person holds the website's QR code, of that link, up to the camera)   qr:TEXT (a QR code of that text)
 * Run: mvn -B -q test -Dtest=StartRun -Dsteps="tap:Continue;wait:2"
 * Per run, for the journey that page 8 starts: -Dcatalog=Info,Mrz,Slf (its steps, in order; all that the
 * journey knows if not given) and -Djourney=maintenance|outdated|blocked|throttled|unknown (how its server
 * answers the start; several separated by ',').
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowGifInfoHandle.class, playservices.ShadowGoogleApiAvailability.class, com.ralnevio.core.ShadowNativeWrapper.class, // page 4's animation without the native GIF decoder; the device's Play services; the reader's core
        playservices.ShadowBarcodeDetector.class, playservices.ShadowBarcodeDetector.ShadowBuilder.class, camerafeed.ShadowImageFileCamera.class, camerafeed.ShadowSurfaceView.class}) // page 4's scan: the barcode detector, the camera and its preview surface
@ConscryptMode(ConscryptMode.Mode.OFF) // the servers start before the sandbox: both ends speak the JDK's TLS
public class StartRun {
    private static final String EMAIL = "person@mail.example";
    private static final String MOBILE = "+447700900123";
    private static final String LINK = "https://app.example/start?correlationId=";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<ActivityController<? extends Activity>> forResults = new HashSet<>();
    private static AppServer server;
    private static JourneyServer journeyServer;
    private static String journey;

    /** Before MainApp is created: it reads mobileapi.url when it starts. */
    @BeforeClass
    public static void startServers() throws Exception {
        keystore.AndroidKeyStoreProvider.install(); // the device's keystore
        System.setProperty("javax.net.ssl.trustStore", "stubs/appserver/server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", AppServer.KEY_STORE_PASSWORD);
        server = new AppServer(Paths.get("stubs/appserver"));
        System.setProperty("mobileapi.url", server.url());
        journey = server.openJourney(EMAIL, MOBILE, null, null);
        journeyServer = new JourneyServer(Paths.get("stubs/journeyserver"), Paths.get("stubs/appserver/server.p12"), AppServer.KEY_STORE_PASSWORD.toCharArray());
        // -Dcatalog: the journey's steps for this run, in order (all that it knows if not given).
        String catalog = System.getProperty("catalog", String.join(",", JourneyServer.STEPS));
        // -Djourney: how the journey's server answers page 8's start this run.
        List<String> conditions = Arrays.asList(System.getProperty("journey", "").split(","));
        if (!conditions.contains("unknown")) {
            journeyServer.addContext(server.clientContextId(journey), catalog.isBlank() ? new String[0] : catalog.split(","));
        }
        journeyServer.maintenance = conditions.contains("maintenance");
        journeyServer.minimumAppVersion = conditions.contains("outdated") ? "999" : "0";
        journeyServer.startsPerHour = conditions.contains("throttled") ? 0 : 60;
        if (conditions.contains("blocked")) journeyServer.blockedModels.add(android.os.Build.MODEL);
        System.setProperty("idv.url", journeyServer.url());
    }

    @Test
    public void run() throws Exception {
        // The device is on Wi-Fi; its back camera sees a document, no QR code, until the person holds one up (qr).
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
        // The person lets the app use the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1e0f3c9b2d4e6a"); // the device's id, which the reader's licence request carries
        try {
            open(new Intent(Intent.ACTION_MAIN).setClassName("com.fenrotec.gidv", "com.fenrotec.gidv.MainActivity"));
            settle(3);
            show(0, "start");
            String[] steps = System.getProperty("steps", "").split(";");
            for (int i = 0; i < steps.length; i++) {
                if (steps[i].isBlank()) continue;
                step(steps[i].trim());
                show(i + 1, steps[i].trim());
            }
        } finally {
            server.stop();
            journeyServer.stop();
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void step(String step) throws Exception {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        View root = focusRoot();
        switch (step.split(":")[0]) {
            case "tap": clickable(find(root, arg)).performClick(); break;
            case "type":
                String[] f = arg.startsWith("@") ? arg.substring(1).split("=", 2) : new String[] {null, arg};
                EditText field = (EditText) (f[0] == null ? first(root, EditText.class) : find(root, "@" + f[0]));
                field.requestFocus();
                field.setText(f[1]);
                break;
            case "back": top().onBackPressed(); break;
            case "up": top().onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); break;
            case "menu": choose(shadowOf(top()).getOptionsMenu(), arg); break;
            case "claim":
                for (String text : texts(root, new ArrayList<>())) {
                    if (server.claimCode(text, journey)) break;
                }
                break;
            case "pin":
                String code = server.securityCodeSentTo(MOBILE) != null ? server.securityCodeSentTo(MOBILE) : server.securityCodeSentTo(EMAIL);
                ((EditText) first(root, EditText.class)).setText(code);
                break;
            case "link":
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + journey))
                        .setClassName("com.fenrotec.gidv", "com.fenrotec.gidv.MainActivity");
                stack.getLast().newIntent(link);
                break;
            case "qr": System.setProperty("camera.image", qrCode(arg.isEmpty() ? LINK + journey : arg).getPath()); break;
            case "wait": settle(Double.parseDouble(arg)); return;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
        settle(2);
    }

    /** A QR code of that text as the camera sees it held up, filling its preview (640x480), in a PNG under target/start. */
    public static File qrCode(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        }
        File png = new File("target/start/qr-" + Integer.toHexString(text.hashCode()) + ".png");
        png.getParentFile().mkdirs();
        ImageIO.write(image, "png", png);
        return png;
    }

    /** Chooses the menu item of that title, in the menu or its sub-menus. */
    private void choose(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) top().onOptionsItemSelected(item);
            else if (item.hasSubMenu()) choose(item.getSubMenu(), title);
        }
    }

    /** Runs the app's clock on by that many seconds while its background calls come back; follows started and finished activities. */
    private void settle(double seconds) throws Exception {
        int ticks = (int) Math.max(10, Math.min(200, seconds * 10));
        for (int i = 0; i < ticks; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000 / ticks)));
            ShadowActivity shadow = shadowOf(top());
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("  (hands on: " + next.getAction() + " " + next.getData() + ")");
            } else if (next != null) {
                open(next);
                if (forResult != null) forResults.add(stack.peek());
            } else if (top().isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                if (forResults.remove(done)) {
                    shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                }
                done.pause().stop().destroy();
            }
            Thread.sleep(100);
        }
    }

    private View focusRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private void show(int n, String step) throws Exception {
        System.out.println("== " + n + " " + step + " -> " + top().getClass().getSimpleName() + (top().isFinishing() ? " (closing)" : ""));
        for (String text : texts(top().getWindow().getDecorView(), new ArrayList<>())) System.out.println("  " + text);
        View root = focusRoot();
        if (root != top().getWindow().getDecorView()) {
            for (String text : texts(root, new ArrayList<>())) System.out.println("  [dialog] " + text);
        }
        File png = new File("target/start/" + String.format("%02d", n) + ".png");
        png.getParentFile().mkdirs();
        // The window, and a dialog over it, dimmed behind and centred.
        View window = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (root != window) {
            canvas.drawColor(0x99000000);
            canvas.translate((window.getWidth() - root.getWidth()) / 2f, (window.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (" + png + ")");
    }

    private static List<String> texts(View view, List<String> into) {
        if (!view.isShown()) return into;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) into.add(((TextView) view).getText().toString());
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            into.add(Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<style.*</style>", ""), 0).toString().replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private View find(View root, String what) {
        if (what.startsWith("@")) {
            int id = root.getResources().getIdentifier(what.substring(1), "id", "com.fenrotec.gidv");
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null) return view;
        }
        View found = search(root, what);
        if (found == null) throw new IllegalArgumentException("nothing on screen reads " + what);
        return found;
    }

    private static View search(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View first(View view, Class<?> type) {
        if (type.isInstance(view) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        View v = view;
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v != null && v.isClickable() ? v : view;
    }
}
