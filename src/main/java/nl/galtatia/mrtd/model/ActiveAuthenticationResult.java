/*
 * Holds the three parts of one active authentication exchange as plain mutable bean state. It can
 * be filled in one go through the three-argument constructor, or through the no-argument
 * constructor followed by the setters.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Active authentication: its configuration, the challenge sent and the chip's response.
 */
public class ActiveAuthenticationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private AAConfig aaConfig;
    /**
     * The challenge and response arrays are kept by reference exactly as given, with no copy. A
     * caller that later changes an array changes what this object holds.
     */
    private byte[] challenge;
    private byte[] response;

    public ActiveAuthenticationResult() {
    }

    public ActiveAuthenticationResult(AAConfig aaConfig, byte[] challenge, byte[] response) {
        this.aaConfig = aaConfig;
        this.challenge = challenge;
        this.response = response;
    }

    public AAConfig getAAConfig() {
        return aaConfig;
    }

    public void setAAConfig(AAConfig aaConfig) {
        this.aaConfig = aaConfig;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

}
