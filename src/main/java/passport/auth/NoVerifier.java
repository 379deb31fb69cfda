/*
 * Implements ReadEngine without verifying anything. Each setter call it makes marks its entry of
 * ReaderSettings as PRESENT_NOT_CHECKED with result NO_VERIFIER, and each boolean check returns
 * false, so callers see every check reported as not verified.
 */
package passport.auth;

import java.util.Map;

import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import app.passport.AaResult;
import app.passport.DocumentReaderState;
import app.passport.DocumentReaderState.CheckStatus;
import app.passport.DocumentReaderState.VerificationResult;
import app.passport.DocumentStandard;
import app.passport.KeyAgreementResult;
import org.jmrtd.protocol.PACECAMResult;

public class NoVerifier implements ReadEngine {

  /**
   * Builds a fresh ReaderSettings with all five entries set to not checked, keeps the given AA
   * result and key agreement on their entries, and returns copy() of it. kind, options, listener,
   * records and conversion are not used.
   */
  @Override
  public DocumentReaderState performStep(DocumentStandard kind,
                                         ReadOptions options,
                                         Object listener,
                                         Map records,
                                         SODFile conversion,
                                         AaResult step,
                                         KeyAgreementResult agreement) {
    ReaderSettings state = new ReaderSettings();
    return state
        .setMapOptions(CheckStatus.PRESENT_NOT_CHECKED, VerificationResult.NO_VERIFIER, null)
        .setCheckMode(CheckStatus.PRESENT_NOT_CHECKED, VerificationResult.NO_VERIFIER)
        .setTrustedList(CheckStatus.PRESENT_NOT_CHECKED, VerificationResult.NO_VERIFIER, null)
        .setReaderMode(CheckStatus.PRESENT_NOT_CHECKED, VerificationResult.NO_VERIFIER, step)
        .setKeyOptions(CheckStatus.PRESENT_NOT_CHECKED, VerificationResult.NO_VERIFIER, agreement)
        .copy();
  }

  @Override
  public boolean checkRecord(CardSecurityFile source, PACECAMResult records, ReaderSettings state) {
    // Leaves state untouched and reports the check as not passed.
    return false;
  }

  @Override
  public void storeRecords(Map passportData,
                           SODFile security, ReaderSettings state) {
    state.setMapOptions(CheckStatus.PRESENT_NOT_CHECKED, VerificationResult.NO_VERIFIER, null);
  }

  @Override
  public void cancel() {
    // Do nothing
  }

  @Override
  public void writeRecord(SODFile payload, ReaderSettings state) {
    state.setTrustedList(CheckStatus.PRESENT_NOT_CHECKED, VerificationResult.NO_VERIFIER, null);
  }

  @Override
  public boolean isSupported(DocumentStandard kind, AaResult request, ReaderSettings state) {
    // Records the request as unchecked and reports the mode as unsupported.
    state.setReaderMode(CheckStatus.PRESENT_NOT_CHECKED, VerificationResult.NO_VERIFIER, request);
    return false;
  }

  @Override
  public void readRecord(SODFile payload, ReaderSettings state) {
    state.setCheckMode(CheckStatus.PRESENT_NOT_CHECKED, VerificationResult.NO_VERIFIER);
  }

  @Override
  public boolean verifyData(DocumentStandard kind,
                            KeyAgreementResult agreement,
                            byte[] nonce,
                            ReaderSettings state) {
    // The nonce is not examined. The agreement is stored as unchecked and false is returned.
    state.setKeyOptions(CheckStatus.PRESENT_NOT_CHECKED, VerificationResult.NO_VERIFIER, agreement);
    return false;
  }
}
