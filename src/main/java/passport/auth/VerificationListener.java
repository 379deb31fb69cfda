/*
 * Callbacks a reader reports to during verification: start and step notices, the document type,
 * chip-auth keys, data groups, presence and AA results, and full results. Most of them come with a
 * VerificationResult holding the statistics.
 */
package passport.auth;

import app.passport.AuthenticationResult;
import app.passport.DocumentReaderState;
import app.passport.DocumentStandard;
import app.passport.ProtocolType;

import java.io.Serializable;
import java.security.spec.KeySpec;
import java.util.List;
import java.util.Map;

public interface VerificationListener {
    void onChipAuth(ProtocolType protocol, KeySpec keySpec);

    /**
     * Data groups arrive keyed by Integer, each value holding raw bytes and a key object.
     */
    void onVerification(DocumentStandard documentType, Map<Integer, DataGroupValue> dataGroups, AuthenticationResult authResult, DocumentReaderState readerState, VerificationResult stats, Serializable extra);

    void onStep(int step);

    void onAaResult(int number, Object value, byte[] data, VerificationResult stats);

    void onFullResult(List list, Map<Integer, Integer> map, int number, byte[] data, Object value, byte[] otherData, Object otherValue, AuthenticationResult authResult, DocumentReaderState readerState, VerificationResult stats);

    void onDataGroups(Map<Integer, DataGroupValue> dataGroups, VerificationResult stats);

    /**
     * Receives a presence state together with the statistics of the step that produced it.
     */
    void onPresence(DocumentReaderState readerState, VerificationResult stats);

    void onStart();

    void onDocumentType(DocumentStandard documentType);

    void onKeyResult(ProtocolType protocol, KeySpec keySpec, AuthenticationResult authResult, VerificationResult stats);

    void onCounts(int first, int second, int third, int fourth, int fifth);
}
