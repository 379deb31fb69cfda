/*
 * A request body that streams itself to an OutputStream and supplies its own headers.
 */
package app.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface StreamableBody {

    void writeTo(OutputStream stream) throws IOException;

    Map<String, String> getHeaders();
}
