package journeyserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvenix.wrcore.restapi.DefaultRestErrorHandler;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.RestErrorHandler;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Response;

/** For tests: the journey stand-in started with one client context, and its calls awaited. */
public final class JourneyStandIn {
    /** Starts the stand-in with the context's catalog of steps. */
    public static JourneyServer start(String context, String... steps) throws Exception {
        // Off a device OkHttp trusts the JVM's trust store: the stand-in's certificate, res/raw/root.
        System.setProperty("javax.net.ssl.trustStore", "stubs/appserver/server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "appserver");
        JourneyServer server = new JourneyServer(Paths.get("stubs/journeyserver"), Paths.get("stubs/appserver/server.p12"), "appserver".toCharArray());
        server.addContext(context, steps);
        return server;
    }

    /** Runs one call and returns its body, the ErrorResponse of a 422, or the code of another failure. */
    public static Object await(Consumer<RestErrorHandler> call) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new DefaultRestErrorHandler() {
            @Override
            public void onSuccess(Call sender, Response response) {
                answer.set(response.body());
            }

            @Override
            public void onData(Call sender, ErrorResponse data) {
                answer.set(data);
            }

            @Override
            public void showError(Call sender, Response response, int code, String message, Throwable error) {
                answer.set(code);
            }
        });
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }
}
