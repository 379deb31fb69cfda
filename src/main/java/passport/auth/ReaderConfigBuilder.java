/*
 * Chains calls that each change the builder's config and return the builder, then hands out copies
 * of that config on build().
 */
package passport.auth;

import app.passport.DocumentStandard;
import java.util.List;

/**
 * Works on a private copy of the seed config, so the config passed in is never changed. Fields
 * without a method here, such as cipher preference or maximum read length, keep the seed config's
 * value.
 */
public class ReaderConfigBuilder {
    private final ReaderConfig config;

    public ReaderConfigBuilder() {
        // Seeds from the no-argument ReaderConfig, so unset fields take its defaults, for example
        // read timeout 256.
        this(new ReaderConfig());
    }

    public ReaderConfigBuilder(ReaderConfig readerConfig) {
        // A null seed throws NullPointerException inside the copy constructor.
        this.config = new ReaderConfig(readerConfig);
    }

    public ReaderConfig build() {
        // Each call returns a fresh copy, so the builder can still be changed and reused without
        // touching configs it already built.
        return new ReaderConfig(this.config);
    }

    /**
     * The array is copied, so later writes to the caller's array don't reach the builder; null
     * clears the ATR.
     */
    public ReaderConfigBuilder atrBytes(byte[] atrBytes) {
        this.config.setAtrBytes(atrBytes);
        return this;
    }

    public ReaderConfigBuilder chipAuthRequired(boolean chipAuthRequired) {
        this.config.setChipAuthRequired(chipAuthRequired);
        return this;
    }

    /**
     * The list is copied the same way, and null leaves no data group list.
     */
    public ReaderConfigBuilder dataGroups(List list) {
        this.config.setDataGroups(list);
        return this;
    }

    public ReaderConfigBuilder paceEnabled(boolean paceEnabled) {
        this.config.setPaceEnabled(paceEnabled);
        return this;
    }

    public ReaderConfigBuilder activeAuthEnabled(boolean activeAuthEnabled) {
        this.config.setActiveAuthEnabled(activeAuthEnabled);
        return this;
    }

    public ReaderConfigBuilder documentType(DocumentStandard documentStandard) {
        this.config.setDocumentType(documentStandard);
        return this;
    }

    public ReaderConfigBuilder secureMessaging(boolean secureMessagingEnabled) {
        this.config.setSecureMessaging(secureMessagingEnabled);
        return this;
    }

    public ReaderConfigBuilder eacEnabled(boolean eacEnabled) {
        this.config.setEacEnabled(eacEnabled);
        return this;
    }

    public ReaderConfigBuilder extendedLength(boolean extendedLengthEnabled) {
        this.config.setExtendedLength(extendedLengthEnabled);
        return this;
    }

    /**
     * No range check: any int, including zero or negative, is stored as given.
     */
    public ReaderConfigBuilder readRetries(int readRetries) {
        this.config.setReadRetries(readRetries);
        return this;
    }

    public ReaderConfigBuilder readTimeout(int readTimeout) {
        this.config.setReadTimeout(readTimeout);
        return this;
    }

    public ReaderConfigBuilder chipAuthEnabled(boolean chipAuthEnabled) {
        this.config.setChipAuthEnabled(chipAuthEnabled);
        return this;
    }

    public ReaderConfigBuilder fastRead(boolean fastReadEnabled) {
        this.config.setFastRead(fastReadEnabled);
        return this;
    }

    public ReaderConfigBuilder sodCheck(boolean sodCheckEnabled) {
        this.config.setSodCheck(sodCheckEnabled);
        return this;
    }

    public ReaderConfigBuilder strictVerification(boolean strictVerification) {
        this.config.setStrictVerification(strictVerification);
        return this;
    }
}
