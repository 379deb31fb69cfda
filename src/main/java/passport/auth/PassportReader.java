/*
 * Runs one chip read of a travel document as a fixed chain of steps over a shared PassportSession,
 * and reports the outcome to the session's configuration. read() builds the session around a
 * PassportService and attaches APDU listeners that feed a stack of stats builders. It then has
 * each ApduVisitor visit the session in turn until the session's read state is finished. Its
 * finally block always builds the authentication, document and verification results, passes them
 * to onVerification, closes the NFC session and clears the session field so the next read can
 * start. stop() acts on the running read through that volatile field.
 */
package passport.auth;

import app.passport.AuthenticationResult;
import app.passport.DocumentReaderState;
import app.passport.DocumentStandard;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.PassportService;
import net.sf.scuba.smartcards.APDUListener;
import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.CardService;
import org.jmrtd.AccessKeySpec;

public class PassportReader {
    private static final Logger LOG = Logger.getLogger("nl.galtatia");
    private final ExceptionLogger errorHandler;
    private final List dataGroups;
    private final Random random;
    /**
     * One instance for this reader's lifetime, shared by the EAC, data group and chip verification
     * steps of every read.
     */
    private final ActiveAuthChecker sessionStore;
    private final ReadEngine cardChannel;
    private volatile PassportSession session;

    public PassportReader(ReadEngine readEngine, ExceptionLogger errorHandler) {
        this(readEngine, null, null, errorHandler);
    }

    public PassportReader(ReadEngine readEngine, Collection collection, Random random, ExceptionLogger errorHandler) {
        this.errorHandler = errorHandler == null ? new NullErrorListener() : errorHandler;
        this.dataGroups = collection == null ? null : new ArrayList(collection);
        this.random = random == null ? new SecureRandom() : random;
        this.cardChannel = VerifierFactory.wrapVerifier(readEngine);
        this.sessionStore = new ActiveAuthChecker();
    }

    /**
     * Reuses the caller's key material only when it is a KeyMaterial for an equal access key spec,
     * where two nulls count as equal. Null, any other Serializable or a different spec yields a
     * fresh KeyMaterial holding just the spec.
     */
    private PassportSession.KeyMaterial resolveSessionKey(Serializable serializable, AccessKeySpec accessKeySpec) {
        if (serializable instanceof PassportSession.KeyMaterial) {
            PassportSession.KeyMaterial keyMaterial = (PassportSession.KeyMaterial) serializable;
            if (Objects.equals(accessKeySpec, keyMaterial.keySpec)) {
                return keyMaterial;
            }
        }
        PassportSession.KeyMaterial keyMaterial2 = new PassportSession.KeyMaterial();
        keyMaterial2.keySpec = accessKeySpec;
        return keyMaterial2;
    }

    private PassportSession createSession(PassportService cardService, APDUListener apduCallback, VerificationListener verificationListener, PassportSession.KeyMaterial keyMaterial) {
        Stack stack = new Stack();
        cardService.addAPDUListener(apduCallback);
        cardService.addAPDUListener(createCallback(stack));
        return new PassportSession(stack, cardService, verificationListener, this.errorHandler, keyMaterial);
    }

    /**
     * Records each exchanged APDU into every ApduStatsBuilder on the stack at that moment, so
     * nested builders all count it. When the stack is empty, the event is not recorded.
     */
    private APDUListener createCallback(final Stack stack) {
        return new APDUListener() {
            @Override
            public void exchangedAPDU(APDUEvent apduEvent) {
                Iterator it = stack.iterator();
                while (it.hasNext()) {
                    ((ApduStatsBuilder) it.next()).record(apduEvent);
                }
            }
        };
    }

    /**
     * Turns a READING or FAILED_CAN_CONTINUE state into STOP_REQUESTED, which is finished, so
     * read() leaves its step loop after the current step. It then closes the card service and
     * cancels the engine; the cancel happens even when no read is running.
     */
    public synchronized void stop() {
        // Local copy because read() sets the field to null in its finally block, which may happen
        // between the check and the use.
        PassportSession passportSession = this.session;
        if (passportSession != null) {
            passportSession.readerState = ReadState.sanitize(passportSession.readerState);
            passportSession.service.close();
        }
        this.cardChannel.cancel();
    }

    public void read(CardService nfcSession, AccessKeySpec accessKeySpec, ReaderConfig readerConfig, ReadOptions chipSettings, APDUListener apduCallback, VerificationListener verificationListener, CaChallengeCallback caCallback, Serializable serializable) {
        if (this.session != null) {
            throw new IllegalStateException("Cannot start a new read while read is in progress");
        } else if (readerConfig == null || chipSettings == null) {
            throw new IllegalArgumentException("Cannot read when config not set");
        } else if (verificationListener == null) {
            throw new IllegalArgumentException("Cannot read when callback not set");
        } else {
            // Let BouncyCastle accept ASN.1 integers it would otherwise reject as unsafe
            System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");
            this.session = createSession(DocumentFileReader.createService(nfcSession, readerConfig), apduCallback, verificationListener, resolveSessionKey(serializable, accessKeySpec));
            DocumentStandard documentType = readerConfig.getDocumentType();
            // Steps run in this list order against the same session, and the engine, sessionStore
            // and random are shared among them.
            List arrayList = Arrays.asList(new ApduVisitor[]{new PaceBacAuthenticator(readerConfig, accessKeySpec, this.cardChannel), new SecurityObjectReader(documentType), new Dg14Reader(documentType, readerConfig, caCallback), new EacAuthenticationStep(documentType, readerConfig, accessKeySpec, this.dataGroups, this.sessionStore), new DataGroupReader(documentType, readerConfig, this.sessionStore), new ChipVerificationStep(documentType, readerConfig, chipSettings, this.cardChannel, caCallback, this.sessionStore, this.random)});
            try {
                // Pushed before the first step so every step's APDUs are counted; the finally
                // block pops it to build the verification result.
                this.session.tracker.push(new ApduStatsBuilder());
                this.session.configuration.onDocumentType(documentType);
                Iterator it = arrayList.iterator();
                // Stops early on FAILED_FATAL or STOP_REQUESTED, the only finished states;
                // FAILED_CAN_CONTINUE lets the remaining steps run.
                while (true) {
                    if (it.hasNext()) {
                        ((ApduVisitor) it.next()).visit(this.session);
                        if (this.session.readerState.isFinished()) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                this.session.handleException(e, false);
                // A FAILED_FATAL already set while handling the exception is left as is. Any other
                // state becomes FAILED_FATAL with reason UNKNOWN and is logged.
                if (this.session.readerState != ReadState.FAILED_FATAL) {
                    this.session.readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.UNKNOWN);
                    LOG.log(Level.WARNING, "Unexpected exception", e);
                    this.errorHandler.logException(Level.WARNING, e);
                }
            } finally {
                AuthenticationResult authenticationResult = this.session.authState.build();
                DocumentReaderState documentReaderState = this.session.verifier.copy();
                VerificationResult verificationResult = ((ApduStatsBuilder) this.session.tracker.pop()).withCardChannel(this.session.readerState).build();
                // Key material is handed on only when the result's state is not READING; otherwise
                // onVerification receives null.
                PassportSession.KeyMaterial keyMaterial = verificationResult.getState() != ReadState.READING ? this.session.listener : null;
                PassportSession passportSession = this.session;
                try {
                    passportSession.configuration.onVerification(documentType, passportSession.hashes, authenticationResult, documentReaderState, verificationResult, keyMaterial);
                } finally {
                    nfcSession.close();
                    this.session = null;
                }
            }
        }
    }
}
