/*
 * Wraps a DocumentReaderState and maps reader-setting names onto its verification fields. Each
 * setter forwards a status, a result and, for most, an extra value to one of the state's set
 * methods, then returns this for chaining. Each getter reads a single field back. The constructor
 * that takes a state and copy() both build a new DocumentReaderState through copyOf, so the
 * wrapped state and the returned one are different objects from the caller's.
 */
package passport.auth;

import app.passport.AaResult;
import app.passport.DocumentReaderState;
import app.passport.KeyAgreementResult;

import java.util.List;
import java.util.Map;

public class ReaderSettings {

    private final DocumentReaderState config;

    public ReaderSettings() {
        config = new DocumentReaderState();
    }

    public ReaderSettings(DocumentReaderState config) {
        this.config = copyOf(config);
    }

    /**
     * Rebuilds the state group by group through its setters, reading each group's current values
     * from config. Values such as lists and maps are passed as references.
     */
    private static DocumentReaderState copyOf(DocumentReaderState config) {
        DocumentReaderState copy = new DocumentReaderState();
        copy.setChipAuthentication(config.getChipAuthStatus(), config.getChipAuthResult(), config.getDocumentData());
        copy.setBacResult(config.getBacStatus(), config.getBacResult(), config.getKeyResult());
        copy.setNmaResult(config.getHashes(), config.getNmaAuthStatus(), config.getNmaResult());
        copy.setPaceResult(config.getPaceStatus(), config.getPaceResult());
        copy.setTaResult(config.getDataGroups(), config.getTaStatus(), config.getTaResult());
        // The key status, verify result and both keys are set only here in this class; none of the
        // public setters change them.
        copy.setNmaKeys(config.getNmaKeyStatus(), config.getNmaVerifyResult(), config.getFormalNmaKey(), config.getActualNmaKey());
        return copy;
    }

    public DocumentReaderState copy() {
        return copyOf(config);
    }

    public AaResult getAuthSettings() {
        return config.getDocumentData();
    }

    public DocumentReaderState.CheckStatus getCaptureMode() {
        return config.getBacStatus();
    }

    public KeyAgreementResult getLimits() {
        return config.getKeyResult();
    }

    /**
     * True when the wrapped state reports chip authentication as present.
     */
    public boolean isStrict() {
        return config.isChipAuthPresent();
    }

    /**
     * True when the wrapped state reports BAC as present.
     */
    public boolean isRelaxed() {
        return config.isBacPresent();
    }

    public ReaderSettings setReaderMode(DocumentReaderState.CheckStatus status, DocumentReaderState.VerificationResult result, AaResult aaResult) {
        config.setChipAuthentication(status, result, aaResult);
        return this;
    }

    public ReaderSettings setTrustedList(DocumentReaderState.CheckStatus status, DocumentReaderState.VerificationResult result, List certs) {
        config.setTaResult(status, result, certs);
        return this;
    }

    public ReaderSettings setCheckMode(DocumentReaderState.CheckStatus status, DocumentReaderState.VerificationResult result) {
        config.setPaceResult(status, result);
        return this;
    }

    public ReaderSettings setKeyOptions(DocumentReaderState.CheckStatus status, DocumentReaderState.VerificationResult result, KeyAgreementResult keyResult) {
        config.setBacResult(status, result, keyResult);
        return this;
    }

    public ReaderSettings setMapOptions(DocumentReaderState.CheckStatus status, DocumentReaderState.VerificationResult result, Map checksums) {
        config.setNmaResult(status, result, checksums);
        return this;
    }
}
