/*
 * Runs one blocking HTTP request per call on HttpURLConnection and turns the outcome into a
 * RequestResponseData. Both get and post go through request; only post sends a body. Failures are
 * logged and returned, never thrown.
 */
package network;

import com.ralnevio.common.http.RequestResponseData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import util.Logger2;

/**
 * HTTP requests the core asks the app to make. The answer carries command 0 and the body in
 * buffer for a 2xx status, else command 1; json holds the status code.
 */
public abstract class HttpClient {

    public static RequestResponseData get(String url, Map<String, String> headers) {
        return request("GET", url, null, headers);
    }

    public static RequestResponseData post(String url, byte[] body, Map<String, String> headers) {
        return request("POST", url, body, headers);
    }

    private static RequestResponseData request(String method, String url, byte[] body, Map<String, String> headers) {
        RequestResponseData response = new RequestResponseData();
        // Starts as a failure, so an IOException, including a malformed URL or a refused
        // connection, returns command 1. In that case this method sets neither json nor buffer.
        response.command = 1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Null headers are allowed and add nothing.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A null body sends no request body at all, which is the GET case.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Statuses below 400 are read from the input stream. Error statuses are read from the
            // error stream, which can be null, hence the check below.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Reads 8192-byte chunks until end of stream, so the whole body is held in
                    // memory.
                    while ((read = stream.read(buffer)) != -1) {
                        bytes.write(buffer, 0, read);
                    }
                }
            }
            // A 201 gives 0, while 302 or 500 give 1. A redirect's body is still read into buffer,
            // even though the command reports failure.
            response.command = code / 100 == 2 ? 0 : 1;
            // For example, status 404 gives the bytes of {"code":404}.
            response.json = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
            response.buffer = bytes.toByteArray();
        } catch (IOException e) {
            Logger2.logException(e);
        }
        return response;
    }
}
