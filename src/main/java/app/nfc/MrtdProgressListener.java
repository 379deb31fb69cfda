/*
 * Forwards reading progress from the MRTD library to one NfcReadingFragment, and drops every
 * callback while no owner is set. Call setOwner before the read starts. onDocumentFinished hands
 * over the outcome and then clears the owner, so any later callbacks do nothing. onLDSStart and
 * onLDSFinished store wall-clock times, which onDocumentFinished uses to treat a very short LDS
 * read with no document bytes as interrupted. Fatal LDS or verification states are turned into
 * setInterrupted calls instead of being passed on as data.
 */
package app.nfc;

import android.nfc.Tag;
import android.util.Log;

import com.solvenix.wrcore.util.Logger2;

import java.security.spec.KeySpec;
import java.util.Map;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.nfcjmrtd.MRTDProgressCallback;

import passport.auth.ReadState;

class MrtdProgressListener implements MRTDProgressCallback {

    private Logger2 logger = Logger2.getInstance();
    /**
     * Null means no fragment is listening. Every callback checks this first and then returns
     * silently.
     */
    private NfcReadingFragment owner;
    /**
     * Zero means the time has not been recorded yet. The short-read check in onDocumentFinished
     * runs only when both timestamps are non-zero.
     */
    private long ldsStartMillis = 0;
    private long ldsEndMillis = 0;

    MrtdProgressListener() {
    }

    void setOwner(NfcReadingFragment fragment) {
        owner = fragment;
    }

    void clearOwner() {
        owner = null;
    }

    @Override
    public void onAccessControlFinished(ReadIDSession readIDSession,
                                        KeySpec keySpec, AccessControlStatus accessControlStatus, ReadState readState) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onAccessControlFinished");
            owner.onAccessControlStatus(readState, accessControlStatus);
        }
    }

    @Override
    public void onAccessControlStart(ReadIDSession readIDSession, KeySpec keySpec) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onAccessControlStart");
            owner.logAccessControlStart();
        }
    }

    @Override
    public void onDGFinished(ReadIDSession readIDSession, int dg_number, byte[] dgBytes, ReadState readState) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onDGFinished: DG" + dg_number);
            // A data group that ends with no bytes counts as an interruption. For example, DG 14
            // yields the message "DG 14 interrupted", and nothing is stored for it.
            if (null == dgBytes) {
                logger.println(Log.DEBUG, "MRTDProgressCallback", "dgBytes: is null");
                owner.setInterrupted(true, "DG " + dg_number + " interrupted");
            } else {
                logger.println(Log.DEBUG, "MRTDProgressCallback", "Size (bytes): " + dgBytes.length);
                owner.setDataGroup(dg_number, dgBytes);
            }
        }
    }

    @Override
    public void onDGProgress(ReadIDSession readIDSession, int dgNumber, int readBytes, int totalBytes,
                             int progress, int maxProgress) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onDGProgress");
            // The maximum comes first and the current value second, the reverse of this callback's
            // own parameter order.
            owner.setProgressBar(maxProgress, progress);
        }
    }

    @Override
    public void onDGStart(ReadIDSession readIDSession, int i) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onDGStart: DG" + i);
        }
    }

    @Override
    public void onDocumentFinished(ReadIDSession session, byte[] bytes, Map data, ReadState readState) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onDocumentFinished");

            // Worked example: LDS start at 1000 and end at 1060 gives 60 ms, so the read is
            // flagged as interrupted. An end at 1250 gives 250 ms, so nothing is flagged and the
            // null bytes pass through unremarked.
            if ((bytes == null) && (ldsStartMillis != 0 && ldsEndMillis != 0)) {
                // an LDS read shorter than 100 ms is treated as interrupted
                if (ldsEndMillis - ldsStartMillis < 100) {
                    logger.println(Log.DEBUG, "MRTDProgressCallback", "onDocumentFinished bytes is null");
                    owner.setInterrupted(true, "onDocumentFinished read interrupted");
                }
            }

            // This runs whether or not an interruption was flagged just above, so the fragment
            // always receives the final state. The owner is cleared afterwards so that stray
            // callbacks after the end reach no one.
            owner.onDocumentFinished(session, readState);
            clearOwner();
        }
    }

    @Override
    public void onDocumentStart(ReadIDSession readIDSession, DocumentType documentType) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onDocumentStart");
        }
    }

    @Override
    public void onLDSFinished(ReadIDSession readIDSession, byte[] bytes, Map map, ReadState readState) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onLDSFinished");
            // The end time is taken before the state check, so it is recorded on failure too and
            // onDocumentFinished can still measure the read.
            ldsEndMillis = System.currentTimeMillis();

            // Matches on the text of toString, so this depends on ReadState printing exactly
            // FAILED_FATAL. Every other state, including other failures, stores the bytes through
            // setLdsData.
            if (readState.toString().equals("FAILED_FATAL")) {
                owner.setInterrupted(true, "LDS Failed");
            } else {
                owner.setLdsData(bytes);
            }
        }
    }

    @Override
    public void onLDSStart(ReadIDSession readIDSession, Map map, int i,
                           byte[] bytes, Object object, byte[] extraBytes, Object extraObject,
                           AccessControlStatus accessControlStatus, VerificationStatus verificationStatus) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onLDSStart");
            // Start of the interval that onDocumentFinished compares against 100 ms.
            ldsStartMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onTagFound(ReadIDSession readIDSession, Tag tag) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onTagFound");
            owner.onStartSwapAnimation();
            // A card has been found, so the fragment's no-card timeout is cancelled.
            owner.cancelTimeout();
        }
    }

    @Override
    public void onVerificationFinished(ReadIDSession readIDSession,
                                       ReadState readState) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onVerificationFinished");
            if (readState.toString().equals("FAILED_FATAL")) {
                owner.setInterrupted(true, "Verification Failed");
            } else {
                // Only a non-fatal verification moves on to the authentication check with the live
                // session.
                owner.checkAuthentication(readIDSession);
            }
        }
    }

    @Override
    public void onVerificationStart(ReadIDSession readIDSession) {
        if (null != owner) {
            logger.println(Log.DEBUG, "MRTDProgressCallback", "onVerificationStart");
        }
    }
}
