/*
 * Sends a log message to the configured log collector as one POST request, and blocks until the
 * response code arrives. Any IOException, and any response outside 2xx, only produces a warning in
 * the Android log. The connection is disconnected whatever the outcome.
 */
package logposter;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.http.LogMessageBody;
import nl.galtatia.logging.android.LoggerConfiguration;
import nl.galtatia.logging.data.LogMessage;

/**
 * Posts a read's log message to the log collector of LoggerConfiguration, when remote logging is
 * enabled. Failures are logged and go no further.
 */
public class LogPoster {

    public void post(LogMessage logMessage) {
        URL url = LoggerConfiguration.INSTANCE.getUrl();
        // Both the switch and the URL are read on every call, so a change to the configuration
        // applies from the next post.
        if (!LoggerConfiguration.INSTANCE.isEnabled() || url == null) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            LogMessageBody body = new LogMessageBody(logMessage);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Headers have to be set before getOutputStream, because the connection is open from
            // then on.
            for (Map.Entry<String, String> header : body.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The stream is closed before the response code is asked for, which completes the
            // request body.
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
            int status = connection.getResponseCode();
            // Checks the status class: 204 gives 2 and passes, while 404 gives 4 and is logged.
            // The response body is never read.
            if (status / 100 != 2) {
                Log.w("LogPoster", "Log collector answered " + status);
            }
        } catch (IOException e) {
            Log.w("LogPoster", "Unable to post log message", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
