/*
 * Runs the chip authentication stage of a document read: Active Authentication, then EAC chip
 * authentication, and then hands the results to the read engine to build a new reader state. visit
 * is the entry point; it pushes an APDU statistics builder on the session tracker, and each exit
 * from its labelled block pops it and reports onPresence. runChipAuth decides from the
 * ReaderConfig flags and the session settings which protocols to run, and runActiveAuth performs
 * AA. Outcomes are stored in session.verifier, with setReaderMode for AA and setKeyOptions for
 * chip auth, and visit reads them back before replacing the verifier.
 */
package passport.auth;

import app.passport.AaConfig;
import app.passport.AaResult;
import app.passport.DocumentReaderState;
import app.passport.DocumentStandard;
import app.passport.KeyAgreementResult;
import org.jmrtd.PassportService;
import org.jmrtd.protocol.EACCAAPDUSender;
import org.jmrtd.lds.SODFile;
import net.sf.scuba.util.Hex;

import java.security.PrivateKey;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.ResponseAPDU;

class ChipVerificationStep implements ApduVisitor {

    private static final Logger LOG = Logger.getLogger("nl.galtatia");

    private final DocumentStandard documentType;
    private final ReaderConfig access;
    private final ReadOptions chipSettings;
    private final ReadEngine dataGroupSelector;
    private final CaChallengeCallback chipAuthCallback;
    private final ActiveAuthChecker aaChecker;
    /**
     * Source of the 8-byte AA challenge when the config supplies no ATR bytes.
     */
    private final Random random;

    ChipVerificationStep(DocumentStandard documentType, ReaderConfig access,
                         ReadOptions chipSettings, ReadEngine dataGroupSelector,
                         CaChallengeCallback chipAuthCallback, ActiveAuthChecker aaChecker,
                         Random random) {
        this.documentType = documentType;
        this.access = access;
        this.chipSettings = chipSettings;
        this.dataGroupSelector = dataGroupSelector;
        this.chipAuthCallback = chipAuthCallback;
        this.aaChecker = aaChecker;
        this.random = random;
    }

    /**
     * Converts session data groups into a map sorted by data-group number, holding only the raw
     * bytes, which is the shape readAaPublicKey and performStep receive. Null entries are dropped,
     * and a null map gives null.
     */
    private Map copyDataGroups(Map original) {

        if (original == null) {
            return null;
        }

        Map copy = new TreeMap();

        for (Iterator it = original.entrySet().iterator(); it.hasNext();) {

            Map.Entry entry = (Map.Entry) it.next();
            // Keys must be Integer and values DataGroupValue, or these casts throw
            // ClassCastException.
            int id = ((Integer) entry.getKey()).intValue();
            DataGroupValue dataGroup = (DataGroupValue) entry.getValue();

            if (dataGroup != null) {
                copy.put(id, dataGroup.getData());
            }
        }
        return copy;
    }

    /**
     * Runs AA and then EAC chip authentication, recording each outcome in authSettings. Failures
     * are logged, passed to the session and the error handler, and end the method without
     * throwing.
     */
    private void runChipAuth(PassportSession session, ReaderConfig access, Map dataGroups, Collection sec, ReaderSettings authSettings, CaChallengeCallback chipAuthCallback, ExceptionLogger errorHandler) {

        // A finished read state means the read was interrupted, so neither protocol is started.
        if (session.readerState.isFinished()) {
            LOG.info("Not executing AA or EAC-CA, interrupted");
            return;
        }

        // When chip auth is not required, the whole step is skipped if secure messaging is off or
        // fast read is on. For example, chip auth off with secure messaging on and fast read off
        // still goes on to the EAC part.
        if (!access.isChipAuthRequired() && (!access.isSecureMessagingEnabled() || (access.isSecureMessagingEnabled() && access.isFastReadEnabled()))) {
            return;
        }

        // AA runs only when the config requires chip auth and the settings are strict. Otherwise
        // its presence is recorded as not checked.
        if (access.isChipAuthRequired() && authSettings.isStrict()) {

            DocumentStandard documentType = access.getDocumentType();
            // Uses the document type from the config, not the step's own field.
            Map dataGroups2 = copyDataGroups(dataGroups);

            AaConfig aaConfig = aaChecker.createAaConfig(documentType, dataGroups2, sec);

            // A null config is recorded as a failed AA. Otherwise AA runs unless all of these
            // hold: extended length is off, secure messaging is on, the settings are relaxed and
            // the RSA key's response needs extended length.
            if ((aaConfig) == null) {
                LOG.info("Not executing AA, could not determined AA configuration");
                authSettings.setReaderMode(DocumentReaderState.CheckStatus.PRESENT_FAILED, DocumentReaderState.VerificationResult.UNEXPECTED_EXCEPTION_FAILURE, null);
            } else if (access.isExtendedLengthEnabled() || !access.isSecureMessagingEnabled() || !authSettings.isRelaxed()
                || !aaChecker.requiresExtendedLength(aaConfig)) {
                // The ATR bytes from the config serve as the AA challenge. Only when they are
                // absent are 8 random bytes generated.
                byte[] challenge = access.getAtrBytes();
                if (challenge == null) {
                    challenge = new byte[8];
                    random.nextBytes(challenge);
                }
                runActiveAuth(session, aaConfig, challenge, authSettings, errorHandler);
            } else {
                LOG.info("Not executing AA, requires extended length");
                authSettings.setReaderMode(DocumentReaderState.CheckStatus.PRESENT_NOT_CHECKED, DocumentReaderState.VerificationResult.PRESENCE_DETECTED, null);
            }

        } else {
            LOG.info("Not executing AA, not requested");
            authSettings.setReaderMode(DocumentReaderState.CheckStatus.PRESENT_NOT_CHECKED, DocumentReaderState.VerificationResult.PRESENCE_DETECTED, null);
        }


        // This condition reduces to secure messaging on and fast read off. EAC-CA then also needs
        // relaxed settings.
        if (access.isSecureMessagingEnabled() && !(access.isSecureMessagingEnabled() && access.isFastReadEnabled())) {
            if (!authSettings.isRelaxed()) {
                LOG.info("Not performing EAC-CA, not present");

            } else {

                BlindedCaParameters blindedChallenge;

                PrivateKey privateKey;

                // The reader is built before the branch, so both parameter sources use one APDU
                // path over the session's service and wrapper.
                KeyAgreementReader reader = new KeyAgreementReader(session.service, new EACCAAPDUSender(session.service), session.service.getWrapper());

                // With a callback, the DG14 bytes, or null when DG14 was not read, go to the
                // callback, which supplies the blinded parameters. No private key is kept in that
                // case.
                if (chipAuthCallback != null) {
                    try {
                        DataGroupValue dgval = (DataGroupValue) dataGroups.get(Integer.valueOf(14));
                        byte[] bytes = dgval == null ? null : dgval.getData();
                        blindedChallenge = chipAuthCallback.getCAChallenge(bytes);
                        privateKey = null;
                    } catch (Throwable ex) {
                        // Any Throwable from the callback, errors included, is wrapped, logged and
                        // recorded as a failed chip auth.
                        session.handleException(new Exception(ex), false);
                        LOG.log(Level.INFO, "EAC-CA has failed, exception in callback.", ex);
                        errorHandler.logException(Level.WARNING, ex);
                        authSettings.setKeyOptions(DocumentReaderState.CheckStatus.PRESENT_FAILED, DocumentReaderState.VerificationResult.UNKNOWN, null);
                        return;
                    }
                } else {

                    KeyAgreementReader.AgreementResult bca;

                    try {
                        // Without a callback, the parameters and ephemeral private key are
                        // generated locally from the security entries, the cipher preference and
                        // the key agreement setting.
                        bca = KeyAgreementReader.perform(sec, access.getCipherPreference(), access.getKeyAgreement());
                        blindedChallenge = bca.getParameters();
                        privateKey = bca.getPrivateKey();
                    } catch (Exception ex) {
                        session.handleException(ex, false);
                        LOG.log(Level.INFO, "EAC-CA has failed, could not generate parameters.", ex);
                        errorHandler.logException(Level.WARNING, ex);

                        authSettings.setKeyOptions(DocumentReaderState.CheckStatus.PRESENT_FAILED, DocumentReaderState.VerificationResult.UNKNOWN, null);
                        return;
                    }
                }

                // Null parameters leave chip auth recorded as detected but not checked.
                if (blindedChallenge == null) {
                    authSettings.setKeyOptions(DocumentReaderState.CheckStatus.PRESENT_NOT_CHECKED, DocumentReaderState.VerificationResult.PRESENCE_DETECTED, null);
                    return;
                }

                ResponseAPDU result;

                try {

                    result = reader.transmitBlinded(blindedChallenge);

                    // Success is still recorded as not checked, with result UNKNOWN. The card
                    // response is kept in the KeyAgreementResult for later verification.
                    authSettings.setKeyOptions(DocumentReaderState.CheckStatus.PRESENT_NOT_CHECKED, DocumentReaderState.VerificationResult.UNKNOWN,
                        new KeyAgreementResult(blindedChallenge.getKeyId(), blindedChallenge.getEphemeralPublicKey(), privateKey, blindedChallenge.getOid(), result));
                } catch (Exception ex) {
                    session.handleException(ex, false);
                    LOG.log(Level.INFO, "EAC-CA has failed during protocol", ex);
                    errorHandler.logException(Level.WARNING, ex);
                    // On a protocol failure the key agreement data is kept with a null response.
                    authSettings.setKeyOptions(DocumentReaderState.CheckStatus.PRESENT_FAILED, DocumentReaderState.VerificationResult.UNKNOWN,
                        new KeyAgreementResult(blindedChallenge.getKeyId(), blindedChallenge.getEphemeralPublicKey(), privateKey, blindedChallenge.getOid(), null));
                }
            }
        } else {
            LOG.info("Not performing EAC-CA, not requested");
        }
    }

    /**
     * Runs AA through the passport service and stores an AaResult holding the challenge and the
     * card response. The status stays not checked because the signature is not verified here.
     */
    private void runActiveAuth(PassportSession session, AaConfig aaConfig, byte[] challenge, ReaderSettings authSettings, ExceptionLogger errorHandler) {

        Logger logger = LOG;
        logger.info("Execute AA, challenge = " + Hex.toHexString(challenge));

        // The challenge is logged before these null checks, so it appears in the log even when AA
        // cannot run.
        if (aaConfig == null) {
            authSettings.setReaderMode(DocumentReaderState.CheckStatus.PRESENT_FAILED, DocumentReaderState.VerificationResult.UNKNOWN, null);
            logger.warning("Cannot execute AA with empty configuration");
            return;
        }

        PassportService service = session.service;

        if (service == null) {
            authSettings.setReaderMode(DocumentReaderState.CheckStatus.PRESENT_FAILED, DocumentReaderState.VerificationResult.UNKNOWN, null);
            logger.warning("Cannot execute AA with empty service");
            return;
        } else {

            try {
                // Public key, digest and signature algorithm come from the AaConfig. A null digest
                // and signature from an EC config without AA info are passed on as they are.
                byte[] answer = service.doAA(aaConfig.getPublicKey(), aaConfig.getDigestAlgorithm(), aaConfig.getSignatureAlgorithm(), challenge).getResponse();
                AaResult result = new AaResult(aaConfig, challenge, answer);
                authSettings.setReaderMode(DocumentReaderState.CheckStatus.PRESENT_NOT_CHECKED, DocumentReaderState.VerificationResult.UNKNOWN, result);

                return;
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Unexpected exception", ex);
                errorHandler.logException(Level.WARNING, ex);
                // A failed exchange still records the config and challenge, with a null response.
                AaResult result = new AaResult(aaConfig, challenge, null);
                authSettings.setReaderMode(DocumentReaderState.CheckStatus.PRESENT_FAILED, DocumentReaderState.VerificationResult.UNEXPECTED_EXCEPTION_FAILURE, result);
                session.handleException(ex, false);
                return;
            }
        }
    }

    /**
     * Brackets runChipAuth with statistics. It then calls the read engine with the COM and SOD
     * files, the copied data groups and the AA and chip-auth results, and installs a
     * ReaderSettings built from the returned state.
     */
    @Override
    public void visit(PassportSession session) {
        // Each of the three exits from the labelled block pops this builder once, which keeps the
        // tracker stack balanced.
        session.tracker.push(new ApduStatsBuilder());
        session.configuration.onStart();
        // Set false both on normal completion and after a caught Exception. It stays true only
        // when a non-Exception Throwable escapes, and the finally block then reports the
        // statistics before the Throwable propagates.
        boolean unhandled = true;

        VerificationResult result2;

        finished:
        {
            try {
                this.runChipAuth(session, this.access, session.hashes, session.pendingGroups, session.verifier, this.chipAuthCallback, session.scheduler);


                // Both results are read from the verifier before it is replaced below.
                AaResult aaResult = session.verifier.getAuthSettings();
                KeyAgreementResult eacCaResult = session.verifier.getLimits();

                DocumentReaderState documentParser = this.dataGroupSelector.performStep(this.documentType, this.chipSettings, session.comFile == null ? null : session.comFile.getKey(), this.copyDataGroups(session.hashes), session.sodFile == null ? null : (SODFile) session.sodFile.getKey(), aaResult, eacCaResult);
                session.verifier = new ReaderSettings(documentParser);
                unhandled = false;
                // Breaking out of the labelled block skips the catch-path reporting and continues
                // with the reporting after the block.
                break finished;
            } catch (Exception ex) {
                session.handleException(ex, false);
                // A read already marked fatal is not re-marked or logged again. Any other state
                // becomes fatal with reason UNKNOWN.
                if (session.readerState != ReadState.FAILED_FATAL) {
                    session.readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.UNKNOWN);
                    LOG.log(Level.WARNING, "Unexpected exception during verification", ex);
                    session.scheduler.logException(Level.WARNING, ex);
                }

                unhandled = false;
            } finally {
                // Any other throwable still records the statistics before propagating
                if (unhandled) {
                    // A recoverable failure is turned back into READING before the statistics are
                    // built, so later steps continue; the same reset appears on the other two
                    // exits.
                    if (session.readerState == ReadState.FAILED_CAN_CONTINUE) {
                        session.readerState = ReadState.READING.withReason(ReadState.ErrorReason.FINE);
                    }

                    ApduStatsBuilder builder = (ApduStatsBuilder) session.tracker.pop();
                    VerificationResult result = builder.
                            withCardChannel(session.readerState).
                            build();
                    session.configuration.onPresence(session.verifier.copy(), result);

                }
            }

            // Reached only after a caught Exception. It reports the statistics and returns, so the
            // success-path reporting below does not run a second time.
            if (session.readerState == ReadState.FAILED_CAN_CONTINUE) {
                session.readerState = ReadState.READING.withReason(ReadState.ErrorReason.FINE);
            }

            ApduStatsBuilder builder2 = (ApduStatsBuilder) session.tracker.pop();
            result2 = builder2.
                    withCardChannel(session.readerState).
                    build();
            session.configuration.onPresence(session.verifier.copy(), result2);

            return;
        }

        // Reached only through the break on success.
        if (session.readerState == ReadState.FAILED_CAN_CONTINUE) {
            session.readerState = ReadState.READING.withReason(ReadState.ErrorReason.FINE);
        }

        ApduStatsBuilder builder = (ApduStatsBuilder) session.tracker.pop();
        result2 = builder.
                withCardChannel(session.readerState).
                build();
        session.configuration.onPresence(session.verifier.copy(), result2);

    }
}
