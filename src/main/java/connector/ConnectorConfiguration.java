package connector;

import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Where the connector server is and how requests to it authorize themselves.
 */
public abstract class ConnectorConfiguration {

    public enum AuthType { READY_TOKEN, ACCESSKEY, BASIC, OAUTH }

    public abstract URL getBaseUrl();

    public abstract AuthType authorizationMethod();

    /** Pins of the server's transport certificate; empty when none are configured. */
    public Set<String> getCertificatePins() {
        return Collections.emptySet();
    }

    public Map<String, String> customHeaders() {
        return Collections.emptyMap();
    }

    public String accessKey() {
        return null;
    }

    public String saasToken() {
        return null;
    }

    /** User name and password, for BASIC. */
    public String[] basicCredentials() {
        return null;
    }

    public String oauthToken() {
        return null;
    }
}
