/*
 * Authenticates a reader session to a passport chip and records each step's outcome in the
 * session's ReaderSessionBuilder. It first reads EF.CardAccess to find a PACE configuration and
 * runs PACE when the chip offers it and the config enables it, checking PACE-CAM against
 * EF.CardSecurity when that mapping was used. It then selects the applet, decides whether BAC is
 * needed and runs it, and can retry PACE as a fallback. Each protocol attempt pushes an APDU stats
 * builder on the session tracker and pops it in a finally block, then reports to the session
 * configuration through onChipAuth and onKeyResult.
 */
package passport.auth;

import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;
import bap.BapKey;
import org.jmrtd.AccessKeySpec;
import org.jmrtd.BACKey;
import org.jmrtd.CardServiceProtocolException;
import org.jmrtd.PassportService;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.protocol.PACECAMResult;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.PACEResult;
import app.passport.AuthenticationResult;
import app.passport.AuthenticationResult.PresenceStatus;
import app.passport.ProtocolType;

class PaceBacAuthenticator implements ApduVisitor {
    /**
     * Shared logger for all instances; failures go here and, at a chosen level, to the session
     * scheduler.
     */
    private final static Logger log = Logger.getLogger("nl.galtatia");
    /**
     * Feature switches read by the PACE, BAC and fallback decisions; runProtocol also receives the
     * same object as a parameter.
     */
    private final ReaderConfig config;
    /**
     * Credential used for every protocol attempt; it must be a BACKey or BapKey whenever BAC
     * actually runs.
     */
    private final AccessKeySpec keySpec;
    /**
     * Used only after a PACE run that reports the CAM mapping, to check that result against
     * EF.CardSecurity.
     */
    private final ReadEngine camVerifier;

    /**
     * Stores the mrzInfo argument as the access key spec without checking its type; the type is
     * checked only when BAC is performed.
     */
    PaceBacAuthenticator(ReaderConfig config, AccessKeySpec mrzInfo, ReadEngine camVerifier) {
        this.config = config;
        this.keySpec = mrzInfo;
        this.camVerifier = camVerifier;
    }

    /**
     * Returns the PACEInfo chosen by DataGroupParser from EF.CardAccess, using the priority and
     * key agreement preferences. It returns null when the session is already finished, the file or
     * its content is absent, or any exception is thrown, and runProtocol reads null as "PACE not
     * supported".
     */
    private PACEInfo findPaceInfo(PassportSession session, ReaderConfig.AuthPriority pref, ReaderConfig.KeyAgreementPreference alg) {
        if (session.readerState.isFinished()) {
            log.info("Not checking for PACE support, interrupted.");
            return null;
        }
        try {
            DataGroupValue record = DocumentFileReader.readCardAccess(session.service, session.readerState);
            if (record == null) return null;
            CardAccessFile f = (CardAccessFile)record.getKey();
            if (f == null) return null;
            return DataGroupParser.findPreferredPaceInfo(f.getSecurityInfos(), pref, alg);
        } catch (Exception e) {
            log.log(Level.FINE, "Failed checking PACE support, probaby there is no EF.CardAccess file", e);
            return null;
        }
    }

    /**
     * Runs PACE with the OID and parameter spec taken from paceInfo and returns its result, or
     * null when interrupted or failed. On failure it records the outcome in billBoard and sets the
     * reader state, so callers must check both the return value and the builder.
     */
    private PACEResult performPace(PassportSession session, ReaderConfig config, PACEInfo paceInfo, AccessKeySpec keySpec, ReaderSessionBuilder billBoard) {
        if (session.readerState.isFinished()) {
            log.info("Not performing PACE, interrupted");
            return null;
        }
        try {
            PACEResult r = session.service.doPACE(keySpec, paceInfo.getObjectIdentifier(), PACEInfo.toParameterSpec(paceInfo.getParameterId()), null);
            billBoard.withPace(AuthenticationResult.PresenceStatus.PRESENT_SUCCEEDED, AuthenticationResult.AuthStatus.SUCCEEDED,
                            keySpec, paceInfo, r);
            return r;
        } catch (Exception e) {
            // handleException may move the session to a finished state; the branch below depends
            // on the state after this call.
            session.handleException(e,false);
            // A finished state here is treated as an unexpected failure, and the session is made
            // fatal with ACCESS_DENIED.
            if (session.readerState.isFinished()) {
                log.log(Level.WARNING, "PACE failed with unexpected exception", e);
                session.scheduler.logException(Level.WARNING, e);
                billBoard.withPace(AuthenticationResult.PresenceStatus.PRESENT_FAILED, AuthenticationResult.AuthStatus.UNEXPECTED_EXCEPTION_FAILURE,
                        keySpec, paceInfo, null);
                if (!ReadState.FAILED_FATAL.equals(session.readerState))
                    session.readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.ACCESS_DENIED);
            } else {
                log.log(Level.INFO, "PACE failed with access denied exception", e);
                session.scheduler.logException(Level.FINE, e);
                billBoard.withPace(AuthenticationResult.PresenceStatus.PRESENT_FAILED, AuthenticationResult.AuthStatus.INSUFFICIENT_CREDENTIALS,
                        keySpec, paceInfo, null);
                // A rejected credential can continue only when active authentication is enabled,
                // because BAC may still be tried; runProtocol later resets FAILED_CAN_CONTINUE
                // back to READING.
                if (config.isActiveAuthEnabled())
                    session.readerState = ReadState.FAILED_CAN_CONTINUE.withReason(ReadState.ErrorReason.ACCESS_DENIED);
                else
                    session.readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.ACCESS_DENIED);
            }
        }
        return null;
    }

    /**
     * Performs BAC, on exception the state contains result status details.
     *
     * @param session reader session reference
     * @param keySpec key information
     * @param statusBuilder output status result
     */
    private void performBac(PassportSession session, AccessKeySpec keySpec, ReaderSessionBuilder statusBuilder) {
        // Rejects unsupported key types before any chip traffic, so callers get an
        // IllegalArgumentException rather than a recorded status.
        if (!(keySpec instanceof BACKey || keySpec instanceof BapKey))
            throw new IllegalArgumentException("Unsupported key, was expecting BAC or BAP key spec");
        if (session.readerState.isFinished()) {
            log.info("Not performing BAC or BAP, interrupted");
            return;
        }
        try {
            BACResult r = session.service.doBAC(keySpec);
            statusBuilder.withBac(AuthenticationResult.PresenceStatus.PRESENT_SUCCEEDED, AuthenticationResult.AuthStatus.SUCCEEDED, keySpec, r);
        } catch (Exception e2) {
            session.handleException(e2,false);
            // A finished state after handleException is recorded as an unexpected failure and made
            // fatal with TAG_LOST.
            if (session.readerState.isFinished()) {
                log.log(Level.WARNING, "BAC failed with unexpected exception", e2);
                session.scheduler.logException(Level.WARNING, e2);
                statusBuilder.withBac(AuthenticationResult.PresenceStatus.PRESENT_FAILED, AuthenticationResult.AuthStatus.UNEXPECTED_EXCEPTION_FAILURE, keySpec, null);
                session.readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.TAG_LOST);
            } else {
                log.log(Level.INFO, "BAC failed with exception", e2);
                session.scheduler.logException(Level.FINE, e2);
                // A protocol exception at step 1 is recorded as NOT_SUPPORTED; every other failure
                // counts as wrong credentials. Neither case changes the reader state here;
                // runProtocol decides whether the failure is fatal.
                if (e2 instanceof CardServiceProtocolException && ((CardServiceProtocolException) e2).getStep() == 1)
                    statusBuilder.withBac(AuthenticationResult.PresenceStatus.PRESENT_FAILED, AuthenticationResult.AuthStatus.NOT_SUPPORTED, keySpec, null);
                else
                    statusBuilder.withBac(AuthenticationResult.PresenceStatus.PRESENT_FAILED, AuthenticationResult.AuthStatus.INSUFFICIENT_CREDENTIALS, keySpec, null);
            }
        }
    }

    /**
     * Decides whether BAC must run and, in most branches, records the BAC status in billBoard.
     * Inactive active-authentication and completed PACE both mark BAC as replaced by another
     * control. With PACE enabled and the SOD check off, it returns false without recording
     * anything.
     */
    private boolean isBacRequired(PassportSession session, AccessKeySpec keySpec, ReaderConfig config, ReaderSessionBuilder billBoard) {
        if (!config.isActiveAuthEnabled()) {
            billBoard.withBac(AuthenticationResult.PresenceStatus.UNKNOWN, AuthenticationResult.AuthStatus.USING_ALTERNATIVE_CONTROL, keySpec, null);
            return false;
        }
        if (billBoard.isPaceComplete()) {
            billBoard.withBac(AuthenticationResult.PresenceStatus.UNKNOWN, AuthenticationResult.AuthStatus.USING_ALTERNATIVE_CONTROL, keySpec, null);
            return false;
        }
        if (config.isPaceEnabled() && !config.isSodCheckEnabled())
            return false;
        // With chip authentication enabled, BAC is required without probing the chip.
        if (config.isChipAuthEnabled()) {
            return true;
        } else {
            // see what happens when we don't use BAC
            try {
                // Probe: reads from file 0x011E, which the log names EF.COM, without
                // authenticating. Success means the chip allows plain access, so BAC is marked not
                // present.
                session.service.getInputStream((short) 0x011E, 223).read();
                // reading was OK, no BAC needed
                billBoard.withBac(AuthenticationResult.PresenceStatus.NOT_PRESENT, AuthenticationResult.AuthStatus.NOT_SUPPORTED, keySpec, null);
                return false;
            } catch (Exception e) {
                log.log(Level.FINE, "Attempt to read EF.COM before BAC failed with (expected) exception", e);
                session.handleException(e,false);
                billBoard.withBac(AuthenticationResult.PresenceStatus.PRESENT_NOT_PERFORMED, AuthenticationResult.AuthStatus.INSUFFICIENT_CREDENTIALS, keySpec, null);
                return true;
            }
        }
    }

    /**
     * SneakyThrows lets checked exceptions from open and sendSelectMF propagate undeclared to
     * visit.
     */
    @SneakyThrows
    private boolean runProtocol(PassportSession session, AccessKeySpec keySpec, ReaderConfig config, ReaderSessionBuilder statusBuilderInput, ReaderSettings settings) {
        final PassportService service = session.service;
        if (!service.isOpen()) {
            service.open();
        }
        boolean hasAuthenticated = false;
        PACEInfo paceInfo;
        // Synchronizing on this keeps concurrent runs that share one authenticator from reading
        // EF.CardAccess at the same time.
        synchronized (this) { // detect PACE support
            paceInfo = findPaceInfo(session, config.getAuthPriority(), config.getKeyAgreement());
        }
        if (paceInfo == null) {
            statusBuilderInput.withPace(AuthenticationResult.PresenceStatus.NOT_PRESENT, AuthenticationResult.AuthStatus.NOT_SUPPORTED, keySpec, null, null);
        } else {
            statusBuilderInput.withPace(AuthenticationResult.PresenceStatus.PRESENT_NOT_PERFORMED, AuthenticationResult.AuthStatus.PRESENCE_DETECTED, keySpec, paceInfo, null);
        }

        // isPaceSupported reflects the presence status recorded just above, so PACE runs only when
        // EF.CardAccess gave a PACEInfo.
        if (statusBuilderInput.isPaceSupported() && config.isPaceEnabled()) {
            // PACE supported
            session.tracker.push(new ApduStatsBuilder());
            session.configuration.onChipAuth(ProtocolType.PACE, keySpec);
            try {
                // try to perform it
                PACEResult r = performPace(session, config, paceInfo, keySpec, statusBuilderInput);
                // A null result without a recorded failure, as when the session was already
                // finished, is still marked as an unexpected PACE failure.
                if (!PresenceStatus.PRESENT_FAILED.equals(statusBuilderInput.getPaceState()) && r == null) {
                    statusBuilderInput.withPace(PresenceStatus.PRESENT_FAILED, AuthenticationResult.AuthStatus.UNEXPECTED_EXCEPTION_FAILURE, keySpec, paceInfo, null);
                }
                // A CAM check failure is only logged; it does not change the recorded PACE status
                // or the reader state.
                if (r != null && PACEInfo.MappingType.CAM.equals(r.getMappingType())) {
                    try {
                        DataGroupValue ef = DocumentFileReader.readCardSecurity(service, session.readerState);
                        if (ef != null)
                            camVerifier.checkRecord((CardSecurityFile) ef.getKey(), (PACECAMResult) r, settings);
                    } catch (Exception e) {
                        // not a problem
                        log.log(Level.WARNING, "Failed to verify PACE-CAM, ignoring for now", e);
                    }
                }
            } catch(Exception e) {
                log.log(Level.INFO, "PACE failed", e);
                statusBuilderInput.withPace(PresenceStatus.PRESENT_FAILED, AuthenticationResult.AuthStatus.UNEXPECTED_EXCEPTION_FAILURE, keySpec, paceInfo, null);
                session.handleException(e,false);
            } finally {
                // Pops the stats builder pushed before the attempt; the push and pop must stay
                // paired whether PACE succeeded or threw.
                VerificationResult stats = session.tracker.pop().withCardChannel(session.readerState).build();
                session.configuration.onKeyResult(ProtocolType.PACE, keySpec, statusBuilderInput.build(), stats);
            }
            hasAuthenticated = true;
        }
        try {
            if (session.readerState.isFinished()) {
                log.info("Not selecting applet, interrupted");
                return hasAuthenticated;
            }
            // select ICAO applet
            service.sendSelectApplet(statusBuilderInput.isPaceComplete());
        } catch (Exception e) {
            session.handleException(e,false);
            // An applet selection failure is made fatal with COULD_NOT_SELECT_AID unless
            // handleException already marked the session fatal.
            if (session.readerState != ReadState.FAILED_FATAL) {
                session.readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.COULD_NOT_SELECT_AID);
                log.log(Level.WARNING, "Could not select applet", e);
                session.scheduler.logException(Level.WARNING, e);
            }
        }

        // BAC is considered unless PACE is both supported and complete.
        if (!(statusBuilderInput.isPaceSupported() && statusBuilderInput.isPaceComplete())) {
            if (isBacRequired(session, keySpec, config, statusBuilderInput)) {
                // BAC is needed.
                session.tracker.push(new ApduStatsBuilder());
                session.configuration.onChipAuth(ProtocolType.BAC, keySpec);
                try {
                    performBac(session, keySpec, statusBuilderInput);
                } finally {
                    // Undoes the continuable state left by a rejected PACE so reading can go on
                    // after BAC.
                    if (session.readerState == ReadState.FAILED_CAN_CONTINUE)
                        session.readerState = ReadState.READING.withReason(ReadState.ErrorReason.FINE);
                    // A BAC that did not complete becomes fatal when PACE also failed, PACE is
                    // absent, or the SOD check is off; otherwise the fallback PACE below can still
                    // run.
                    if (!ReadState.FAILED_FATAL.equals(session.readerState) && !statusBuilderInput.isBacComplete() &&
                            (PresenceStatus.PRESENT_FAILED.equals(statusBuilderInput.getPaceState()) || !statusBuilderInput.isPaceSupported() || !config.isSodCheckEnabled())) {
                        session.readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.ACCESS_DENIED);
                    }
                    VerificationResult stats = session.tracker.pop().withCardChannel(session.readerState).build();
                    session.configuration.onKeyResult(ProtocolType.BAC, keySpec, statusBuilderInput.build(), stats);
                }
                hasAuthenticated = true;
            }
        }
        if (session.readerState.isFinished())
            return hasAuthenticated;
        // Fallback PACE, for a chip that offers PACE the config skipped. Example: PACE disabled,
        // EF.CardAccess present so PACE is PRESENT_NOT_PERFORMED, SOD check on, and BAC fails.
        // Then the check above does not make it fatal, the state is not finished, and PACE is
        // tried here.
        if (!statusBuilderInput.isBacComplete() && config.isSodCheckEnabled() && AuthenticationResult.PresenceStatus.PRESENT_NOT_PERFORMED.equals(statusBuilderInput.getPaceState())) {
            // BAC was not performed, but PACE was found... try PACE for now
            session.tracker.push(new ApduStatsBuilder());
            session.configuration.onChipAuth(ProtocolType.PACE, keySpec);
            // The applet was selected earlier, so the master file is selected again before PACE.
            service.sendSelectMF();
            try {
                try {
                    PACEResult r = performPace(session, config, paceInfo, keySpec, statusBuilderInput);
                    if (!PresenceStatus.PRESENT_FAILED.equals(statusBuilderInput.getPaceState()) && r == null) {
                        statusBuilderInput.withPace(PresenceStatus.PRESENT_FAILED, AuthenticationResult.AuthStatus.UNEXPECTED_EXCEPTION_FAILURE, keySpec, paceInfo, null);
                        if (!ReadState.FAILED_FATAL.equals(session.readerState))
                            session.readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.ACCESS_DENIED);
                    }
                    if (AuthenticationResult.PresenceStatus.PRESENT_SUCCEEDED.equals(statusBuilderInput.getPaceState())) {
                        // A successful fallback PACE overwrites the BAC status with NOT_PRESENT
                        // and NOT_SUPPORTED.
                        statusBuilderInput.withBac(PresenceStatus.NOT_PRESENT, AuthenticationResult.AuthStatus.NOT_SUPPORTED, keySpec, null);
                    }
                    // PACE succeeded or the session is already fatal, so the applet is selected
                    // with the PACE flag set.
                    service.sendSelectApplet(true);
                } catch (Exception e) {
                    log.log(Level.INFO, "PACE failed in fallback to BAC", e);
                    statusBuilderInput.withPace(PresenceStatus.PRESENT_FAILED, AuthenticationResult.AuthStatus.UNEXPECTED_EXCEPTION_FAILURE, keySpec, paceInfo, null);
                    if (!ReadState.FAILED_FATAL.equals(session.readerState))
                        session.readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.ACCESS_DENIED);
                }
            } finally {
                // Fatal only when both BAC and PACE are recorded as failed and no fatal state
                // exists yet.
                if (!ReadState.FAILED_FATAL.equals(session.readerState) &&
                        PresenceStatus.PRESENT_FAILED.equals(statusBuilderInput.getBacState()) &&
                        PresenceStatus.PRESENT_FAILED.equals(statusBuilderInput.getPaceState())) {
                    session.readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.ACCESS_DENIED);
                }
                VerificationResult stats = session.tracker.pop().withCardChannel(session.readerState).build();
                session.configuration.onKeyResult(ProtocolType.PACE, keySpec, statusBuilderInput.build(), stats);
            }
        }

        return hasAuthenticated;
    }

    @Override
    public void visit(PassportSession session) {
        // Records the credential type before any protocol runs, so the built result carries it
        // even on early interruption.
        session.authState.withCredentialTypes(keySpec);
        // The session's authState is the status builder that all steps write into, and
        // session.verifier supplies the settings for the CAM check.
        boolean hasAuthenticated = runProtocol(session,keySpec, config, session.authState, session.verifier);
        if (session.readerState.isFinished()) {
            // When the session ended before any protocol was attempted, a result under
            // ProtocolType.UNKNOWN is reported with a fresh, empty stats builder, so the
            // configuration still receives a key result.
            if (!hasAuthenticated) {
                session.configuration.onChipAuth(ProtocolType.UNKNOWN, keySpec);
                VerificationResult stats = new ApduStatsBuilder().withCardChannel(session.readerState).build();
                session.configuration.onKeyResult(ProtocolType.UNKNOWN, keySpec, session.authState.build(), stats);
            }
        }
    }
}
