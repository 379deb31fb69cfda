package auth;

import org.json.JSONObject;

/**
 * The issuer named in a passive-authentication certificate request from the core.
 */
public class ChipAuthChallenge {
    public JSONObject issuer;

    public static ChipAuthChallenge parse(JSONObject json) {
        ChipAuthChallenge challenge = new ChipAuthChallenge();
        challenge.issuer = json;
        return challenge;
    }
}
