package app.passport;

/**
 * One active authentication: the configuration it ran with, the challenge sent to the chip and
 * the chip's response (null when the chip gave none).
 */
public class AaResult {

    private final AaConfig config;
    private final byte[] challenge;
    private final byte[] response;

    public AaResult(AaConfig config, byte[] challenge, byte[] response) {
        this.config = config;
        this.challenge = challenge;
        this.response = response;
    }

    public AaConfig getConfig() {
        return config;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public byte[] getResponse() {
        return response;
    }
}
