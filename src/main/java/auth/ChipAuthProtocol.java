package auth;

import org.json.JSONObject;

/**
 * The challenge of a terminal-authentication signature request from the core.
 */
public class ChipAuthProtocol {
    public JSONObject challenge;

    public static ChipAuthProtocol parse(JSONObject json) {
        ChipAuthProtocol protocol = new ChipAuthProtocol();
        protocol.challenge = json;
        return protocol;
    }
}
