/*
 * Configuration filled through setters: getBaseUrl and accessKey return whatever was last set, and
 * null until then.
 */
package connector;

import java.net.URL;

/**
 * Connector server reached with an access key.
 */
public class MrtdConnector extends ConnectorConfiguration {

    private URL serverUrl;
    private String accessKey;

    public void setServerUrl(URL serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    @Override
    public URL getBaseUrl() {
        return serverUrl;
    }

    @Override
    public AuthType authorizationMethod() {
        // Fixed to access-key authorization, whatever the setters hold.
        return AuthType.ACCESSKEY;
    }

    @Override
    public String accessKey() {
        return accessKey;
    }
}
