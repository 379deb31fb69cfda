/*
 * Holds the mutable state of one document read: the card service, listeners, the group lists, read
 * tasks and buffers, the COM and SOD files, and the current ReadState. Fields are package-private,
 * so other classes of the package can read and set them directly. Only handleException changes the
 * state here, downgrading it after a failure and making it fatal when the tag is lost.
 */
package passport.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jmrtd.AccessKeySpec;

import org.jmrtd.PassportService;
import net.sf.scuba.smartcards.CardServiceException;

/**
 * Internal state for a read operation.
 */
class PassportSession {

    /**
     * Serializable bundle of access key, seed, challenge and a map of extra values; the map starts
     * empty so it can be used at once.
     */
    static class KeyMaterial implements Serializable {

        AccessKeySpec keySpec;
        byte[] seed;
        byte[] challenge;

        HashMap values;

        KeyMaterial() {
            this.values = new HashMap<>();
        }

    }

    final Stack<ApduStatsBuilder> tracker;
    final PassportService service;
    final VerificationListener configuration;
    final ExceptionLogger scheduler;
    final KeyMaterial listener;

    final passport.auth.ReaderSessionBuilder authState;

    ReaderSettings verifier;

    ReadState readerState;

    List dataGroupsWanted;
    List dataGroupsFound;
    List dataGroupsToRead;

    List readTasks;
    List readBuffers;

    List pendingGroups;

    Map hashes;

    DataGroupValue comFile;
    DataGroupValue sodFile;

    PassportSession(Stack tracker, PassportService service, VerificationListener configuration, ExceptionLogger scheduler, KeyMaterial listener) {
        this.authState = new passport.auth.ReaderSessionBuilder();
        this.verifier = new ReaderSettings();
        // A session starts in the reading state with the FINE reason.
        this.readerState = ReadState.READING.withReason(ReadState.ErrorReason.FINE);
        this.tracker = tracker;
        this.service = service;
        this.configuration = configuration;
        this.scheduler = scheduler;
        this.listener = listener;
        this.readTasks = new ArrayList<>();
        this.readBuffers = new ArrayList<>(16);
        this.pendingGroups = new ArrayList<>();
        this.hashes = new HashMap<>();
    }

    /**
     * Reads the status word as a short and matches it against three fixed codes; any throwable
     * that is not a CardServiceException is not a card error.
     */
    private static boolean isCardError(Throwable e) {
        if (!(e instanceof CardServiceException)) {
            return false;
        }
        short code = (short) ((CardServiceException) e).getSW();
        return code == 0x6882 || code == 0x6982 || code == 0x6988;
    }

    /**
     * Walks the cause chain from e, stopping at the first matching card error, at a null cause, or
     * at an exception that is its own cause.
     */
    private static boolean hasCardError(Throwable e) {
        if (e == null) {
            return false;
        }
        if (isCardError(e)) {
            return true;
        }
        while (true) {
            Throwable c = e.getCause();
            if (c == null || e == c) {
                return false;
            }
            if (isCardError(c)) {
                return true;
            }
            e = c;
        }
    }

    /**
     * Updates the state of the reader after an exception, based on the cause
     * of the exception.
     *
     * @param t            the throwable exception
     * @param detectResets whether to detect resets
     */
    void handleException(Exception t, boolean detectResets) {
        // mark the state as failed; a failure that can continue gets the unknown reason instead of fine
        readerState = ReadState.markFailed(readerState);
        if (readerState == ReadState.FAILED_CAN_CONTINUE && readerState.getErrorReason() == ReadState.ErrorReason.FINE) {
            readerState = ReadState.FAILED_CAN_CONTINUE.withReason(ReadState.ErrorReason.UNKNOWN);
        }
        // if this throwable indicates the tag is lost, mark this as FAILED_FATAL.
        if (service.isConnectionLost(t) || (detectResets && hasCardError(t))) {
            // Runs last, so a lost connection, or with detectResets a matching status word
            // anywhere in the cause chain, overrides any state set above with FAILED_FATAL and
            // TAG_LOST.
            readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.TAG_LOST);
        }
    }

}
