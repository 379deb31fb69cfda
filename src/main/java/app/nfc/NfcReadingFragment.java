/*
 * Drives one NFC read of a travel document's chip inside an Android fragment, from the start
 * button through the chip read to submitting the extracted data over REST. onCreate configures an
 * MRTD server connector, asks a session manager for a read session and prepares a reusable request
 * builder. Pressing the retry button validates the MRZ keys, starts a countdown timeout and builds
 * a read request whose access control mode cycles through a configured comma list. While the read
 * runs, package-visible methods store raw data groups and set failure flags in fields.
 * onDocumentFinished reads those flags to either commit the session, retrying once, or route to
 * error handling. After a commit the data is Base64-packed into a PassportScan and submitted,
 * while a failed commit submits a null scan and shows an error dialog.
 */
package app.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import retrofit2.Call;
import retrofit2.Response;

import app.document.ClientServerSession;
import app.document.MrtdSessionManager;
import app.logging.NfcLogQueue;
import app.ui2.BaseActivity;
import app.ui2.DialogHelper;

import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.NfcService;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.WRNFCLocation;
import com.solvenix.wrcore.util.MrzInfo;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.TextFormatUtil;

import connector.MrtdConnector;

import docreader.error.ErrorCode;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import http.HttpRequest;
import http.HttpStatusException;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.ChipType;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.nfcjmrtd.MRTDManager;
import nl.galtatia.nfcjmrtd.MRTDReadRequest;
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder;

import org.jmrtd.AccessKeySpec;

import passport.auth.ReadState;

import reading.ReadHandle;

/**
 * NfcReadingFragment handles the UI for nfc reading. It posts callbacks to the activity,
 * and handles errors occurring during document reading/validation
 */
public class NfcReadingFragment extends NfcFragment {
    /**
     * Created in onCreate from the configured NFC timeout and started by startScanProcess. It is
     * cancelled by cancelTimeout, by the exit receiver, or by its own onTick once nfcReadActive is
     * false.
     */
    private ReadTimeoutTimer timeoutTimer;
    /**
     * Epoch milliseconds of the first start press. onStartClick sets it only while it is 0, so it
     * stays fixed across retries and commitSession's totalTime covers every attempt.
     */
    private long startTime = 0L;
    /**
     * Session delivered by the session manager through setReadIDSession. startNfc reads only while
     * it is non-null, and onDocumentFinished sets it back to null before committing, so startNfc
     * reads nothing until setReadIDSession stores another session.
     */
    private ReadIDSession readIDSession = null;
    private MrtdConnector mrtdConnector;
    /**
     * Built once in onCreate and reused for every attempt; startNfc overwrites its access control
     * option and MRZ data each time. It stays null when connectorError is set.
     */
    private MRTDReadRequestBuilder readRequestBuilder;
    /**
     * Handle of the running read, set when the builder calls startReadingDocument. cancelNfcRead
     * cancels and drops it, and onDocumentFinished drops it on the commit path.
     */
    private ReadHandle readTask;
    /**
     * Raw bytes of data groups 1 to 16 as delivered by setDataGroup. A group the chip never
     * delivers stays null, and buildSubmission sends it as an empty string.
     */
    private byte[] dataGroup1;
    private byte[] dataGroup2;
    private byte[] dataGroup3;
    private byte[] dataGroup4;
    private byte[] dataGroup5;
    private byte[] dataGroup6;
    private byte[] dataGroup7;
    private byte[] dataGroup8;
    private byte[] dataGroup9;
    private byte[] dataGroup10;
    private byte[] dataGroup11;
    private byte[] dataGroup12;
    private byte[] dataGroup13;
    private byte[] dataGroup14;
    private byte[] dataGroup15;
    private byte[] dataGroup16;
    /**
     * Bytes stored by setLdsData; buildSubmission sends them as the trailer field.
     */
    private byte[] ldsData;
    /**
     * True from the moment startScanProcess starts the timer until cancelTimeout, the timer's
     * onFinish or the exit broadcast clears it. onTick stops the countdown as soon as it sees
     * false.
     */
    private boolean nfcReadActive;
    /**
     * Set when the configured server URL is malformed. In that case no session manager or request
     * builder is created, and onCreateView and startScanProcess show the NFC error dialog instead
     * of reading.
     */
    private boolean connectorError;

    // <editor-fold desc="Broadcast Handlers">
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger2.debug("NFCReadingFragment", "onReceive: Broadcast received");
            if ("com.example.app.ACTION_APPLICATION_EXITING".equals(intent.getAction())) { // Stop listening for NFC communication
                logger2.debug("NFCReadingFragment", "onReceive: ACTION_APPLICATION_EXITING received");
                // The guard keeps a broadcast that arrives with no read running from touching the
                // timer. When a read is running, it stops the timeout but leaves readTask as it
                // is.
                if (nfcReadActive) {
                    nfcReadActive = false;
                    timeoutTimer.cancel();
                }
            }
        }
    };
    // </editor-fold>

    public NfcReadingFragment() {
    }

    // <editor-fold desc="Public Interface">

    NfcReadingFragment(IdvSession session, WrNfcFactory.ReaderCallback callback) {
        // Android recreates fragments through the public no-argument constructor, which leaves
        // session and callback unset; newInstance is the path that sets both.
        this.session = session;
        this.callback = callback;
    }

    /**
     * Runs after the chip session has been committed: it snapshots the collected raw groups,
     * builds a PassportScan and submits it. A null session or missing document content returns
     * with no submission and no dialog, and a missing NFC session only queues an nfcError event.
     */
    private void commitSession(ReadIDSession readIDSession) {
        logger2.info("NFCReadingFragment", "Commit completed enter");

        if (readIDSession == null || readIDSession.getDocumentContent() == null) return;

        NFCSession nfcSession = readIDSession.getNFCSession();
        BaseActivity activity = getReaderActivity();

        if (nfcSession != null) {
            // The nfcFinish event is queued and flushed before the submission starts, so it is not
            // held back behind the network call.
            NfcLogQueue.getInstance().addEvent("nfcFinish", "").flush(activity);
            // Elapsed time across all attempts; for example startTime 1000 and a current time of
            // 46000 store 45000 ms.
            activity.getState().journeyState.captureLeft.totalTime = (int) (System.currentTimeMillis() - startTime);
            // Collecting the fields into one object gives buildSubmission a single parameter. The
            // arrays are shared references, not copies.
            RawDataGroups rawGroups = new RawDataGroups();
            rawGroups.dataGroup1 = dataGroup1;
            rawGroups.dataGroup2 = dataGroup2;
            rawGroups.dataGroup3 = dataGroup3;
            rawGroups.dataGroup4 = dataGroup4;
            rawGroups.dataGroup5 = dataGroup5;
            rawGroups.dataGroup6 = dataGroup6;
            rawGroups.dataGroup7 = dataGroup7;
            rawGroups.dataGroup8 = dataGroup8;
            rawGroups.dataGroup9 = dataGroup9;
            rawGroups.dataGroup10 = dataGroup10;
            rawGroups.dataGroup11 = dataGroup11;
            rawGroups.dataGroup12 = dataGroup12;
            rawGroups.dataGroup13 = dataGroup13;
            rawGroups.dataGroup14 = dataGroup14;
            rawGroups.dataGroup15 = dataGroup15;
            rawGroups.dataGroup16 = dataGroup16;
            rawGroups.ldsData = ldsData;
            NfcService.PassportScan nfcData = buildSubmission(readIDSession, rawGroups);
            IdvJourneyState journeyState = activity.getState().journeyState;
            String sessionId = String.valueOf(journeyState.sessionId);

            NfcService.NfcClient client = new NfcService.NfcClient(activity, activity.getState());
            // The third argument is false here, while onCommitFailed passes true together with a
            // null scan.
            client.SubmitAsync(sessionId, nfcData, false, journeyState.captureLeft, new RestErrorHandler(getReaderActivity()) {
                // Runs from the success dialog's button. It marks the NFC record completed,
                // detaches the progress listener from this fragment and reports onResult(false) to
                // the caller's callback.
                private void onRetryAccepted(IdvJourneyState journeyState, DialogInterface dialog, int which) {
                    journeyState.nfcRecord.completed = true;
                    sessionRunner.clearOwner();
                    NfcReadingFragment.this.callback.onResult(false);
                }

                @Override
                public void onSuccess(Call call, Response response) {
                    // The base handler runs first. Then the DG2 string is stored under the "NFC"
                    // key before the spinner is cleared and the success dialog is shown.
                    super.onSuccess(call, response);
                    storeValue(nfcData.EF_DG2, "NFC", getReaderActivity());
                    setWaitSpinner(false);
                    DialogHelper.showHtmlDialog(NfcReadingFragment.this.getActivity(),
                            getReaderActivity().getLocalizedString(StringIds.nfcSuccessButton),
                            null,
                            getReaderActivity().getLocalizedString(StringIds.dialogTitle),
                            getReaderActivity().getLocalizedString(StringIds.nfcSuccessMessage),
                            (dialog, which) -> onRetryAccepted(journeyState, dialog, which),
                            null);
                }

                @Override
                public void onData(Call call, ErrorResponse errorResponse) {
                    // An error body from the server tears the read down the same way
                    // onReadCompleted does and restarts scanning, so the user gets a fresh scan
                    // instead of the success dialog.
                    super.onData(call, errorResponse);
                    setWaitSpinner(false);
                    cancelNfcRead();
                    resetState();
                    cancelTimeout();
                    checkRetriesExhausted(getReaderActivity());
                    restartScan();
                }

                @Override
                public void reportError(Call call, int code, String requestName, Throwable throwable) {
                    // Transport errors only clear the spinner before the base handler reports
                    // them; no scan restart happens on this path.
                    setWaitSpinner(false);
                    super.reportError(call, code, requestName, throwable);
                }
            });
        } else {
            NfcLogQueue.getInstance().addEvent("nfcError", "nfcSession is empty").flush(activity);
        }
    }

    /**
     * Reached after the second commit failure or on an already-committed session. It flushes the
     * log queue and submits a null scan flagged true, and success, error body and transport error
     * all end by showing the commit-failed dialog.
     */
    private void onCommitFailed(Throwable throwable) {
        logger2.info("NFCReadingFragment", "Commit failed: " + throwable.getMessage());
        BaseActivity activity = getReaderActivity();
        IdvJourneyState journeyState = activity.getState().journeyState;
        String sessionId = String.valueOf(journeyState.sessionId);

        NfcLogQueue.getInstance().flush(getReaderActivity());
        // report the failure with an empty passportScan
        NfcService.NfcClient client = new NfcService.NfcClient(activity, activity.getState());
        client.SubmitAsync(sessionId, null, true, journeyState.captureLeft, new RestErrorHandler(activity) {
            @Override
            public void onSuccess(Call call, Response response) {
                super.onSuccess(call, response);
                setWaitSpinner(false);
                showCommitFailedDialog();
            }

            @Override
            public void onData(Call call, ErrorResponse errorResponse) {
                super.onData(call, errorResponse);
                setWaitSpinner(false);
                showCommitFailedDialog();
            }

            @Override
            public void reportError(Call call, int code, String requestName, Throwable throwable) {
                setWaitSpinner(false);
                showCommitFailedDialog();
                super.reportError(call, code, requestName, throwable);
            }
        });
    }

    // </editor-fold>

    // <editor-fold desc="Private Helpers">

    private void commitSessionWithRetry(ClientServerSession clientServerSession, boolean retry) {
        // commit reports through callbacks. With retry true, the first onCommitError calls back
        // here with retry false, so a session gets at most two commit attempts before
        // onCommitFailed runs.
        try {
            clientServerSession.commit(
                    this::onSessionCommitted,
                    (throwable) -> onCommitError(clientServerSession, retry, throwable)
            );
        } catch (IllegalStateException ex) {
            // Only the already-committed case is reported to the server, wrapped in a fresh
            // Throwable with a fixed message; any other IllegalStateException is only logged.
            if (ex.getMessage().contains("Session has already been committed")) {
                Throwable throwable = new Throwable("Session has already been committed");
                NfcLogQueue.getInstance().addEvent("nfcSubmission", "Session has already been committed: " + clientServerSession.getSessionId());
                onCommitFailed(throwable);
            } else {
                logger2.error("NFCReadingFragment", ex.getMessage());
            }
        }
    }

    /**
     * Splits the comma list and maps each entry through parseAccessControlOption, so unknown names
     * become AUTO and no entry is dropped. For example "BAC-P,PACE-O" gives [BAC_PREFERRED,
     * PACE_ONLY].
     */
    private List parseAccessControlOptions(String acValues) {
        String[] values = acValues.split(",");
        List accessControlOptions = new ArrayList();

        for(String value : values) {
            MRTDReadRequestBuilder.AccessControlOption accessControlOption = parseAccessControlOption(value);
            accessControlOptions.add(accessControlOption);
        }
        return accessControlOptions;
    }

    /**
     * Null arrays become "", so groups the chip never delivered are sent as empty strings.
     * Base64.DEFAULT output wraps lines every 76 characters.
     */
    private String encodeBase64(byte[] data) {
        return data != null? Base64.encodeToString(data, Base64.DEFAULT): "";
    }
    // </editor-fold>

    private static class RawDataGroups {
        public byte[] dataGroup1;
        public byte[] dataGroup2;
        public byte[] dataGroup3;
        public byte[] dataGroup4;
        public byte[] dataGroup5;
        public byte[] dataGroup6;
        public byte[] dataGroup7;
        public byte[] dataGroup8;
        public byte[] dataGroup9;
        public byte[] dataGroup10;
        public byte[] dataGroup11;
        public byte[] dataGroup12;
        public byte[] dataGroup13;
        public byte[] dataGroup14;
        public byte[] dataGroup15;
        public byte[] dataGroup16;
        public byte[] ldsData;
    }

    /**
     * Builds the fragment with its session and callback and stores the fixed "page" argument in
     * its Bundle.
     */
    static NfcReadingFragment newInstance(IdvSession session, WrNfcFactory.ReaderCallback callback) {
        NfcReadingFragment fragment = new NfcReadingFragment(session, callback);
        Bundle bundle = new Bundle();
        bundle.putInt("page", 200);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Flattens document content, chip details and raw groups into the positional PassportScan
     * constructor. Most arguments are Strings, so the argument order must match that constructor
     * exactly, because a swapped pair still compiles.
     */
    private NfcService.PassportScan buildSubmission(ReadIDSession readIDSession, RawDataGroups rawGroups) {
        DocumentContent documentContent = readIDSession.getDocumentContent();
        NFCSession nfcSession = readIDSession.getNFCSession();

        // DocumentContent exposes the primary and secondary identifier through getters
        String nationality;
        String GENDER;
        String documentCode;

        String primaryId ;
        String secondaryId;

        // ICAO content supplies nationality, gender, document code and the MRZ identifiers. Any
        // other content type sends empty strings for the first three and uses the generic
        // identifiers.
        if (documentContent instanceof ICAODocumentContent) {
            ICAODocumentContent icaoContent = (ICAODocumentContent) documentContent;
            nationality = icaoContent.getNationality();
            // A null gender is sent as UNKNOWN's name rather than as null.
            GENDER = icaoContent.getGender() != null?
                    icaoContent.getGender().name():
                    ICAODocumentContent.Gender.UNKNOWN.name();
            documentCode = icaoContent.getDocumentCode();
            primaryId = icaoContent.getMRZPrimaryIdentifier();
            secondaryId = icaoContent.getMRZSecondaryIdentifier();
        } else {
            primaryId = documentContent.getPrimaryIdentifier();
            secondaryId = documentContent.getSecondaryIdentifier();
            nationality = "";
            GENDER = "";
            documentCode = "";
        }

        String DOB = documentContent.getDateOfBirth();
        String personalNumber = documentContent.getPersonalNumber();
        String documentNumber = documentContent.getDocumentNumber();
        String issuingCountry = documentContent.getIssuingCountry();
        String expiryDate = documentContent.getDateOfExpiry();
        String lDSVersion = documentContent.getLDSVersion();
        // nfcSession is non-null here because commitSession calls this method only after its own
        // null check.
        Set<String> features = nfcSession.getFeatures();

        String height = "";
        String width = "";

        List<String> chipTypes = new ArrayList<>();
        // Chip types and face size are best effort. An exception is recorded and keeps whatever
        // chip types were added so far, with "" for width and height if it came before them.
        try {
            for (ChipType chipType : readIDSession.getChip().getChipTypes()) {
                chipTypes.add(chipType.toString());
            }
            List<FaceImage> faceImages = documentContent.getFaceImages();
            // Only the first face image's dimensions are sent; with no images both values stay "".
            if (1 <= faceImages.size()) {
                width = String.valueOf(faceImages.get(0).getWidth());
                height = String.valueOf(faceImages.get(0).getHeight());
            }
        } catch (Exception exception) {
            // getActivity returns null once the fragment is detached, so the error then goes to
            // the logger instead of the activity's action record.
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.recordAction("nfc", "Error getting chip info:" + exception.getMessage());
            } else {
                logger2.errorWithException("NFCReadingFragment", "Error getting chip info", exception);
            }
        }

        String sessionId = readIDSession.getSessionId();

        String dataGroup1 = encodeBase64(rawGroups.dataGroup1);
        String dataGroup2 = encodeBase64(rawGroups.dataGroup2);
        // EF.COM is always sent as an empty string.
        String efCom = "";
        String dataGroup3 = encodeBase64(rawGroups.dataGroup3);
        String dataGroup4 = encodeBase64(rawGroups.dataGroup4);
        String dataGroup5 = encodeBase64(rawGroups.dataGroup5);
        String dataGroup6 = encodeBase64(rawGroups.dataGroup6);
        String dataGroup7 = encodeBase64(rawGroups.dataGroup7);
        String dataGroup8 = encodeBase64(rawGroups.dataGroup8);
        String dataGroup9 = encodeBase64(rawGroups.dataGroup9);
        String dataGroup10 = encodeBase64(rawGroups.dataGroup10);
        String dataGroup11 = encodeBase64(rawGroups.dataGroup11);
        String dataGroup12 = encodeBase64(rawGroups.dataGroup12);
        String dataGroup13 = encodeBase64(rawGroups.dataGroup13);
        String dataGroup14 = encodeBase64(rawGroups.dataGroup14);
        String dataGroup15 = encodeBase64(rawGroups.dataGroup15);
        String dataGroup16 = encodeBase64(rawGroups.dataGroup16);
        // The LDS bytes travel in the trailer position of the scan.
        String trailer = encodeBase64(rawGroups.ldsData);

        // The final argument is the fixed string "1", passed after the session id.
        return new NfcService.PassportScan(
                primaryId,
                secondaryId,
                GENDER,
                nationality,
                DOB,
                personalNumber,
                documentNumber,
                documentCode,
                issuingCountry,
                expiryDate,
                lDSVersion,
                features,
                chipTypes,
                width,
                height,
                dataGroup1,
                dataGroup2,
                efCom,
                dataGroup3,
                dataGroup4,
                dataGroup5,
                dataGroup6,
                dataGroup7,
                dataGroup8,
                dataGroup9,
                dataGroup10,
                dataGroup11,
                dataGroup12,
                dataGroup13,
                dataGroup14,
                dataGroup15,
                dataGroup16,
                trailer,
                sessionId,
                "1"
        );
    }

    /**
     * Returns the option name at position number in a comma list, wrapping round. For example
     * number 3 with "BAC-P, PACE-O" gives 3 % 2 = 1, so "PACE-O" after trimming and upper-casing.
     * A blank list gives "INVALID". logAccessControlStart uses the result only for its log event.
     */
    private String pickAccessControlValue(int number, String values) {
        if (TextFormatUtil.isBlank(values)) return "INVALID";
        String[] acValues = values.split(",");
        int options = acValues.length;
        String acValue = number < options? acValues[number]: acValues[number % options];
        return acValue.trim().toUpperCase();
    }

    /**
     * Applies the same index rule as pickAccessControlValue but returns the parsed option, so for
     * equal numbers the logged name and the option used come from the same entry. A blank list
     * selects AUTO.
     */
    private MRTDReadRequestBuilder.AccessControlOption selectAccessControlOption(int number, String values) {
        if (TextFormatUtil.isBlank(values)) return MRTDReadRequestBuilder.AccessControlOption.AUTO;
        List options = parseAccessControlOptions(values);
        int size = options.size();
        // For a non-negative number both branches equal options.get(number % size); for example
        // number 4 with three options picks index 1.
        MRTDReadRequestBuilder.AccessControlOption accessControlOption = number < size? (MRTDReadRequestBuilder.AccessControlOption)options.get(number): (MRTDReadRequestBuilder.AccessControlOption)options.get(number % size);
        return accessControlOption;
    }

    /**
     * Maps names in two steps, first to an index and then to an option. "AUTO" (4) and
     * unrecognised names (-1) both fall to the default AUTO. Matching ignores case and surrounding
     * spaces, so " bac-o " gives BAC_ONLY.
     */
    private MRTDReadRequestBuilder.AccessControlOption parseAccessControlOption(String name) {
        String nameUpper = name.trim().toUpperCase();

        int optionIndex;
        switch (nameUpper) {
            case "PACE-O":
                optionIndex = 2;
                break;
            case "PACE-P":
                optionIndex = 3;
                break;
            case "AUTO":
                optionIndex = 4;
                break;
            case "BAC-O":
                optionIndex = 0;
                break;
            case "BAC-P":
                optionIndex = 1;
                break;
            default:
                optionIndex = -1;
                break;
        }

        switch (optionIndex) {
            case 0:
                return MRTDReadRequestBuilder.AccessControlOption.BAC_ONLY;
            case 1:
                return MRTDReadRequestBuilder.AccessControlOption.BAC_PREFERRED;
            case 2:
                return MRTDReadRequestBuilder.AccessControlOption.PACE_ONLY;
            case 3:
                return MRTDReadRequestBuilder.AccessControlOption.PACE_PREFERRED;
            default:
                return MRTDReadRequestBuilder.AccessControlOption.AUTO;
        }
    }

    /**
     * Lists seventeen file identifiers the read is allowed to fetch and enables active
     * authentication. EAC-CA is added later in onCreate, only when settings enable it.
     */
    private MRTDReadRequestBuilder createRequestBuilder(Context context) {
        return (new MRTDReadRequestBuilder(context))
                .withAllowedFID((short)257)
                .withAllowedFID((short)258)
                .withAllowedFID((short)259)
                .withAllowedFID((short)260)
                .withAllowedFID((short)261)
                .withAllowedFID((short)262)
                .withAllowedFID((short)263)
                .withAllowedFID((short)264)
                .withAllowedFID((short)265)
                .withAllowedFID((short)266)
                .withAllowedFID((short)267)
                .withAllowedFID((short)268)
                .withAllowedFID((short)269)
                .withAllowedFID((short)270)
                .withAllowedFID((short)271)
                .withAllowedFID((short)272)
                .withAllowedFID((short)285)
                .withAAEnabled(true);
    }

    /**
     * True when journeyState.pollInterval equals 1. onPhoneOnPassport combines it with
     * isScanStarted.
     */
    private boolean isPhoneOnDocument() {
        return getReaderActivity().getState().journeyState.pollInterval == 1 ;
    }

    /**
     * True when journeyState.retryLimit equals 1. startScanProcess calls activity.setRetryLimit(1)
     * when a scan begins.
     */
    private boolean isScanStarted() {
        return getReaderActivity().getState().journeyState.retryLimit == 1;
    }

    /**
     * Success path of a chip-session commit: it queues an OK event and goes on to the server
     * submission.
     */
    private void onSessionCommitted(ReadIDSession session) {
        NfcLogQueue.getInstance().addEvent("nfcSubmission", "OK");
        commitSession(session);
    }

    /**
     * Records the failure with the cause's message when there is one, then either retries the
     * commit once or gives up through onCommitFailed.
     */
    private void onCommitError(ClientServerSession clientServerSession, boolean retry, Throwable throwable) {
        logger2.error("NFCReadingFragment", "Commit failed: " + throwable.getMessage());
        NfcLogQueue.getInstance().addEvent("nfcSubmission", "Failed, SessionID: " + clientServerSession.getSessionId());
        Throwable innerException = throwable.getCause();

        StringBuilder stringBuilder = new StringBuilder("Commit failed for session: ");
        stringBuilder.append(clientServerSession.getSessionId());

        // No separator is added, so session 42 with the cause "timeout" records "Commit failed for
        // session: 42Inner exception is: timeout".
        if(innerException != null) {
            stringBuilder.append("Inner exception is: ");
            stringBuilder.append(innerException.getMessage());
        } else {
            stringBuilder.append("Exception is: ");
            stringBuilder.append(throwable.getMessage());
        }

        getReaderActivity().recordAction("nfc", stringBuilder.toString());

        if (retry) {
            commitSessionWithRetry(clientServerSession, false);
        } else {
            onCommitFailed(throwable);
        }
    }

    /**
     * Used when an authentication retry is pending. It tears down the read, the timeout and the
     * UI, then restarts scanning without showing an error.
     */
    private void onReadCompleted(BaseActivity activity) {
        cancelNfcRead();
        resetState();
        cancelTimeout();
        checkRetriesExhausted(activity);
        restartScan();
        NfcLogQueue.getInstance().flush(activity);
    }

    /**
     * Applies the same teardown as onReadCompleted but reports errorCode through handleError
     * instead of restarting the scan.
     */
    private void onReadFailed(BaseActivity activity, ErrorCode errorCode) {
        cancelNfcRead();
        resetState();
        cancelTimeout();
        checkRetriesExhausted(activity);
        handleError(errorCode, false);
        NfcLogQueue.getInstance().flush(activity);
    }

    /**
     * Used when session retrieval fails. It shows the session-error dialog and returns the screen
     * to a startable state with the retry button visible.
     */
    private void showReadFailureDialog() {
        DialogHelper.showHtmlDialog(getReaderActivity(),
                getReaderActivity().getLocalizedString(StringIds.sessionErrorButton),
                "",
                getReaderActivity().getLocalizedString(StringIds.dialogTitle),
                getReaderActivity().getLocalizedString(StringIds.sessionErrorMessage),
                null,
                null);

        cancelNfcRead();
        retryButton.setVisibility(View.VISIBLE);
        resetState();
        checkRetriesExhausted(getReaderActivity());
        cancelTimeout();
    }

    /**
     * Success callback handed to MrtdSessionManager in onCreate.
     */
    private void setReadIDSession(ReadIDSession readIDSession) {
        this.readIDSession = readIDSession;
    }

    /**
     * Click handler of retryButton. It counts the attempt, fixes startTime on the first press and
     * hands the MRZ values from journey state to startScanProcess.
     */
    private void onStartClick(BaseActivity activity, View view) {
        createRequest("NFC reading", "enter");

        // reset the timer
        timer = null;
        timerStartTime = 0;
        timeRemaining = 10000;

        // Incremented on every press, including the first one.
        getReaderActivity().getState().journeyState.captureLeft.retryCount++;
        NfcLogQueue.getInstance().addEvent("nfcStart", "READID NFC START");

        if (0 == startTime) {
            startTime = System.currentTimeMillis();
        }

        logger2.info("NFCReadingFragment", "onClick: Start nfc read");
        MrzInfo keys = activity.getState().journeyState.mrzInfo;
        // The button stays hidden while a read runs; failure paths such as showReadFailureDialog
        // make it visible again.
        retryButton.setVisibility(View.INVISIBLE);

        startScanProcess(keys.documentNumber, keys.dateOfBirth, keys.dateOfExpiry);
    }

    /**
     * Run on the UI thread by onStartSwapAnimation once a tag is found.
     */
    private void showReadingProgress() {
        showProgressBar();
        activateStep(4);
    }

    /**
     * Installed as the activity's intent handler by registerIntentListener. It shows a hint dialog
     * when isPhoneOnDocument is true but no scan has started; the intent itself is not read.
     */
    private void onPhoneOnPassport(Intent intent) {
        if (!isScanStarted() && isPhoneOnDocument()) {
            logger2.info("NFCReadingFragment", "Phone placed on passport before start scan was pushed");
            DialogHelper.showHtmlDialog(
                    getReaderActivity(),
                    getReaderActivity().getLocalizedString(StringIds.dialogTitle),
                    null,
                    getReaderActivity().getLocalizedString(StringIds.scanNotStartedMessage),
                    getReaderActivity().getLocalizedString(StringIds.scanNotStartedButton),
                    null,
                    null);
        }
    }

    /**
     * Button handler of the commit-failed dialog. It resets the UI to step 1, clears the spinner
     * and reports NFC_DATA_COMMIT_FAILED.
     */
    private void onCommitRetryDeclined(BaseActivity activity, DialogInterface dialog, int which) {
        clearResults();
        setWaitSpinner(false);
        handleError(ErrorCode.NFC_DATA_COMMIT_FAILED, false);
        NfcLogQueue.getInstance().flush(activity);
    }

    private void announceReading(View progressView) {
        progressView.announceForAccessibility(getReaderActivity().getLocalizedString(StringIds.readingAnnouncement));
    }

    /**
     * Receives the built request from readRequestBuilder.build. The returned handle is kept so
     * that cancelNfcRead can stop the read, and sessionRunner receives its progress.
     */
    private void startReadingDocument(MRTDReadRequest request) {
        readTask = MRTDManager.readDocument(getReaderActivity(), request, sessionRunner);
    }

    /**
     * Changes text and images only when frontFacing is true. FRONT picks the front strings and any
     * other location picks the back strings; when frontFacing is false the layout's defaults stay.
     */
    private void updateLocationLabels(WRNFCLocation location) {
        if (frontFacing) {
            if (location.equals(WRNFCLocation.FRONT)) {
                titleView.setText(getReaderActivity().getLocalizedString(StringIds.frontTitle));
                hintView.setText(getReaderActivity().getLocalizedString(StringIds.frontHint));
                getReaderActivity().getResourceManager().setImageByKey(phoneImage, getString(StringIds.frontPhoneImage));
                getReaderActivity().getResourceManager().setImageByKey(phoneAnimation, getString(StringIds.frontPhoneAnimation));
                phoneImage.setContentDescription(getReaderActivity().getLocalizedString(StringIds.frontPhoneImageDescription));
                phoneAnimation.setContentDescription(getReaderActivity().getLocalizedString(StringIds.frontPhoneAnimationDescription));
            } else {
                titleView.setText(getReaderActivity().getLocalizedString(StringIds.backTitle));
                hintView.setText(getReaderActivity().getLocalizedString(StringIds.backHint));
                getReaderActivity().getResourceManager().setImageByKey(phoneImage, getString(StringIds.backPhoneImage));
                getReaderActivity().getResourceManager().setImageByKey(phoneAnimation, getString(StringIds.backPhoneAnimation));
                phoneImage.setContentDescription(getReaderActivity().getLocalizedString(StringIds.backPhoneImageDescription));
                phoneAnimation.setContentDescription(getReaderActivity().getLocalizedString(StringIds.backPhoneAnimationDescription));
            }
        }
    }

    /**
     * The dialog's button leads to onCommitRetryDeclined, which reports the commit failure through
     * handleError.
     */
    private void showCommitFailedDialog() {
        BaseActivity activity = getReaderActivity();

        DialogHelper.showHtmlDialog(
                getActivity(),
                getReaderActivity().getLocalizedString(StringIds.nfcErrorButton),
                null,
                getReaderActivity().getLocalizedString(StringIds.dialogTitle),
                getReaderActivity().getLocalizedString(StringIds.nfcErrorMessage),
                (dialog, which) -> onCommitRetryDeclined(activity, dialog, which),
                null);
    }

    /**
     * The new Handler binds to the calling thread's looper, and the caller reaches this method
     * through runOnUiThread, so the announcement runs on the UI thread 1000 ms later. The progress
     * is reset to 0 at once, even when the view is null.
     */
    private void showProgressBar() {
        Handler handler = new Handler();
        View view = getView();
        if (view != null) {
            // announce the reading state once the view has settled
            handler.postDelayed(() -> announceReading(view), 1000L);
        } else {
            logger2.error("NFCReadingFragment", "showProgressBarReading: view is null");
        }
        progressBar.setProgress(0);
    }

    // <editor-fold desc="CountDownTimer">
    private class ReadTimeoutTimer extends CountDownTimer {

        /**
         * Counts down the read timeout in whole-second ticks; for example an NfcTimeOut of 30
         * gives 30000 ms with a tick every 1000 ms.
         */
        ReadTimeoutTimer(long totalTimeMillis, long intervalTimeMillis) {
            super(totalTimeMillis, intervalTimeMillis);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // A read that ended elsewhere stops the countdown on the next tick, within about a
            // second.
            if (!nfcReadActive) {
                this.cancel();
                stopTimer();
            }
            logger2.info("NFCTimeoutTimer", " onTick remaining:" + (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            logger2.info("NFCTimeoutTimer", "onFinish");
            nfcReadActive = false;
            NfcLogQueue.getInstance().addEvent("nfcTimeOut", "");
            BaseActivity activity = getReaderActivity();
            cancelNfcRead();
            resetState();
            // The return value of checkRetriesExhausted picks between the max-attempts code and
            // the plain timeout code.
            if (checkRetriesExhausted(activity)) {
                //max retries exceeded
                handleError(ErrorCode.NFC_TIMED_OUT_MAX_ATTEMPTS, false);
            } else {
                handleError(ErrorCode.NFC_TIMED_OUT, false);
            }

            NfcLogQueue.getInstance().flush(activity);
        }
    }
    // </editor-fold>

    // <editor-fold desc="NFC Read Flow">

    private void startNfc(String documentNumber, String dateOfBirth, String dateOfExpiry) {
        // The BAC key is derived from the same three MRZ values that startScanProcess validated.
        AccessKeySpec accessKeySpec = MRTDManager.newBACKey(documentNumber, dateOfBirth, dateOfExpiry);
        // Each attempt gets a fresh listener owned by this fragment; the success dialog in
        // commitSession later clears the owner.
        sessionRunner = new MrtdProgressListener();
        sessionRunner.setOwner(this);
        logger2.info("NFCReadingFragment", "startNFC: Post call back setup");

        activateStep(2);

        // create the options for the nfc read
        if (readIDSession != null) {
            logger2.info("NFCReadingFragment", "startNFC: readIDSession is good, read Document");
            NfcLogQueue.getInstance().addEvent("nfcSession", readIDSession.getSessionId());
            // accessControlIndex picks an entry from the comma list held in
            // journeyState.errorMessage. logAccessControlStart logs the same entry and advances
            // the index, so successive attempts cycle through the list.
            MRTDReadRequestBuilder.AccessControlOption accessControlOption = selectAccessControlOption(getReaderActivity().getState().journeyState.accessControlIndex, getReaderActivity().getState().journeyState.errorMessage);
            MrzInfo bacKeys = getReaderActivity().getState().journeyState.mrzInfo;
            readRequestBuilder.withAccessControlOption(accessControlOption);
            readRequestBuilder.withICAOMRZData(
                    bacKeys.documentCode,
                    bacKeys.issuingState,
                    dateOfBirth,
                    dateOfExpiry);
            // start reading the document
            readRequestBuilder.build(readIDSession, accessKeySpec, this::startReadingDocument);
        } else {
            // Nothing is read without a session, but the timeout started by startScanProcess keeps
            // running and ends in onFinish.
            logger2.warn("NFCReadingFragment", "startNFC: readIDSession is NULL");
        }
    }

    /**
     * Validates the BAC inputs, then marks the scan as started, arms the timeout and hands off to
     * startNfc. Any input error is reported without starting the timer.
     */
    private void startScanProcess(String documentNumber, String dateOfBirth, String dateOfExpiry) {
        logger2.info("NFCReadingFragment", "StartTheNFCScanProcess: Enter");

        BaseActivity activity = getReaderActivity();
        if (connectorError) {
            NfcLogQueue.getInstance().flush(getReaderActivity());
            DialogHelper.showHtmlDialog(getReaderActivity(),
                    getReaderActivity().getLocalizedString(StringIds.nfcErrorButton),
                    null,
                    getReaderActivity().getLocalizedString(StringIds.dialogTitle),
                    getReaderActivity().getLocalizedString(StringIds.nfcErrorMessage),
                    null,
                    null);
            clearResults();
            retryButton.setVisibility(View.VISIBLE);
        } else {
            ErrorCode errorCode = ErrorCode.NO_ERROR;

            boolean bacError = false;
            // The checks run in order and a later match overwrites the code. An empty date also
            // fails the length test, so "" ends as BAC_INPUT_PARAM_NO_GOOD. Dates must be exactly
            // six characters, as in "900101".
            if (documentNumber == null || dateOfBirth == null || dateOfExpiry == null) {
                logger2.info("NFCReadingFragment", "One of BAC values is null");
                bacError = true;
                errorCode = ErrorCode.BAC_INPUT_PARAM_NULL;
            }

            if ("".equals(documentNumber) || "".equals(dateOfBirth) || "".equals(dateOfExpiry)) {
                logger2.info("NFCReadingFragment", "One of BAC values is empty");
                bacError = true;
                errorCode = ErrorCode.BAC_INPUT_PARAM_EMPTY;
            }

            if ((documentNumber != null && documentNumber.isEmpty()) ||
                    (dateOfBirth != null && dateOfBirth.length() != 6) ||
                    (dateOfExpiry != null && dateOfExpiry.length() != 6)) {
                logger2.warn("NFCReadingFragment", "StartTheNFCScanProcess: input params no good returning");
                bacError = true;
                errorCode = ErrorCode.BAC_INPUT_PARAM_NO_GOOD;
            }

            if (bacError) {
                handleError(errorCode, false);
                NfcLogQueue.getInstance().flush(activity);
                return;
            }

            // Set up the UI
            clearResults();
            // Indicate that a scan is started
            activity.setRetryLimit(1);

            // Start the timeout handler
            nfcReadActive = true;
            // CountDownTimer.start restarts from the full duration, so each attempt gets the whole
            // timeout.
            timeoutTimer.start();

            logger2.info("NFCReadingFragment", "StartTheNFCScanProcess: startNFC");
            startNfc(documentNumber, dateOfBirth, dateOfExpiry);
        }
    }

    /**
     * When no read is running, the task is left alone, but the UI is always reset to step 1.
     */
    private void cancelNfcRead() {
        if (readTask != null) {
            readTask.cancel();
            readTask = null;
            logger2.info("NFCReadingFragment", "cancelNFC");
        }

        clearResults();
    }

    private void clearResults() {
        logger2.info("NFCReadingFragment", "clearResults");
        activateStep(1);
    }

    /**
     * Dismisses any open dialog and, if the inherited timer runs, subtracts the time already used
     * from timeRemaining before pausing it.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
        logger2.info("NFCReadingFragment", "onPause");

        if (timer != null) {
            // For example timeRemaining 10000 with a pause 4000 ms after timerStartTime leaves
            // 6000.
            timeRemaining = timeRemaining - (SystemClock.elapsedRealtime() - timerStartTime);
            logger2.info("NFCReadingFragment", "onPause: Timer is active, stop it. Remaining time is " + timeRemaining);
            pauseTimer();
        }
    }

    /**
     * Called when the chip read ends. It decides between committing the session and one of two
     * failure routes, using the flags set during the read.
     */
    void onDocumentFinished(ReadIDSession readIDSession, ReadState readerStatus) {
        BaseActivity activity = getReaderActivity();
        activity.resetSessionTimer();
        // The flags are read before setInterrupted runs. For FAILED_FATAL with no flags set, the
        // local value stays false, but nfcInterrupted becomes true, so the else branch below
        // reports READ_INTERRUPTED.
        boolean exceptionThrown = nfcInterrupted || retriedOnce || pendingRetry;
        if (!exceptionThrown && readerStatus.toString().equals("FAILED_FATAL")) {
            setInterrupted(true, "FAILED_FATAL");
        }
        NfcLogQueue.getInstance().addEvent("nfcEvent", "Document Finished");
        logger2.info("NFCReadingFragment", new StringBuilder().append("documentFinished event fired with status of errorOccurred: ").append(exceptionThrown).append(readIDSession != null ? " readIDSession is NOT NULL " : " readIDSession is NULL ").append("readerStatus: ").append(readerStatus.toString()).toString());
        // Commit requires a session, a reader status of READING and no interruption, access
        // control failure or pending retry.
        if (null != readIDSession && readerStatus.toString().equals("READING") && !exceptionThrown) {
            this.readTask = null;
            setProgressBar(100, 100);
            logger2.info("NFCReadingFragment", "Commit readIDSession");
            // Sessions of any other type only get a full progress bar, and nothing is submitted.
            if (readIDSession instanceof ClientServerSession) {
                setWaitSpinner(true);
                // The field is cleared so that a later startNfc cannot read with an already
                // committed session.
                this.readIDSession = null;
                commitSessionWithRetry((ClientServerSession)readIDSession, true);
            }
        } else {
            logger2.info("NFCReadingFragment", "documentFinished with readInterrupted, ifBACFailed, or aaCheckFailed");
            // checkAuthentication sets pendingRetry after the first authentication failure, and
            // that path restarts the scan instead of showing an error.
            if (pendingRetry) {
                activity.runOnUiThread(() -> onReadCompleted(activity));
            } else {
                // Without an interruption, the failure is put down to access control.
                ErrorCode errorCode = nfcInterrupted ? ErrorCode.READ_INTERRUPTED : ErrorCode.ACCESS_CONTROL_FAILED;
                activity.runOnUiThread(() -> onReadFailed(activity, errorCode));
            }

            logger2.info("NFCReadingFragment", "documentFinished error handler done");
        }
    }

    /**
     * Error callback handed to MrtdSessionManager. It logs the HTTP status for 500, 503 and 404
     * and then offers the failure dialog.
     */
    public void onSessionError(Throwable throwable) {
        logger2.error("NFCReadingFragment", "Error retrieving sessions: " + throwable.getMessage());
        if (throwable instanceof HttpStatusException) {
            HttpStatusException hse = (HttpStatusException)throwable;
            if (500 == hse.getStatusCode()) {
                logger2.println(3, "NFCReadingFragment", "Server error during session retrieval, shutting down factory");
            } else if (503 == hse.getStatusCode()) {
                logger2.println(3, "NFCReadingFragment", "Server unavailable during session retrieval, waiting for server to become available");
            } else if (404 == hse.getStatusCode()) {
                logger2.println(3, "NFCReadingFragment", "Not found error during session retrieval, check configuration.");
            }
        }

        // The dialog appears only while the fragment is added, resumed, visible and has its views
        // bound; otherwise the error is only logged.
        if (this.isAdded() && this.isResumed() && this.isVisible() && this.retryButton != null) {
            this.getReaderActivity().runOnUiThread(() -> this.showReadFailureDialog());
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Activity/Fragment Lifecycle">

    @Override
    public void onResume() {
        // Restarts the NFC check and the inherited timer that onPause paused.
        super.onResume();
        logger2.info("NFCReadingFragment", "onResume");
        startNfcCheck();
        startTimer();
    }

    @Override
    void setInterrupted(boolean interrupted, String additionalInfo) {
        nfcInterrupted = interrupted;
        if (interrupted) {
            if (additionalInfo != null && !additionalInfo.isEmpty()) {
                NfcLogQueue.getInstance().addEvent("nfcInterrupted", additionalInfo);
            } else {
                NfcLogQueue.getInstance().addEvent("nfcInterrupted", "");
            }
        }
    }

    /**
     * Called when a tag is found. It resets the session timer and switches the UI to the reading
     * step on the UI thread.
     */
    void onStartSwapAnimation() {
        getReaderActivity().resetSessionTimer();
        logger2.info("NFCReadingFragment", "onStartSwapAnimation");
        NfcLogQueue.getInstance().addEvent("nfcEvent", "Tag found");
        getReaderActivity().runOnUiThread(this::showReadingProgress);
    }

    /**
     * Stores a data group by its number. Numbers outside 1 to 16 are logged as events but not
     * stored, and a repeated number overwrites the earlier bytes.
     */
    void setDataGroup(int number, byte[] data) {
        NfcLogQueue.getInstance().addEvent("nfcDgFinished", Integer.toString(number));

        switch (number) {
            case 1:
                dataGroup1 = data;
                break;
            case 2:
                dataGroup2 = data;
                break;
            case 3:
                dataGroup3 = data;
                break;
            case 4:
                dataGroup4 = data;
                break;
            case 5:
                dataGroup5 = data;
                break;
            case 6:
                dataGroup6 = data;
                break;
            case 7:
                dataGroup7 = data;
                break;
            case 8:
                dataGroup8 = data;
                break;
            case 9:
                dataGroup9 = data;
                break;
            case 10:
                dataGroup10 = data;
                break;
            case 11:
                dataGroup11 = data;
                break;
            case 12:
                dataGroup12 = data;
                break;
            case 13:
                dataGroup13 = data;
                break;
            case 14:
                dataGroup14 = data;
                break;
            case 15:
                dataGroup15 = data;
                break;
            case 16:
                dataGroup16 = data;
                break;
        }
    }

    /**
     * The bytes are sent later as buildSubmission's trailer.
     */
    void setLdsData(byte[] data) {
        NfcLogQueue.getInstance().addEvent("nfcEvent", "LDS Finished");
        ldsData = data;
    }

    /**
     * onDocumentFinished calls this with 100 and 100 to show a full bar before committing.
     */
    void setProgressBar(int max, int progress) {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        logger2.info("NFCReadingFragment", "setProgressBar");
    }

    /**
     * Routes the activity's incoming intents to onPhoneOnPassport.
     */
    void registerIntentListener() {
        getReaderActivity().intentHandler = this::onPhoneOnPassport;
    }

    /**
     * Decides whether active authentication or EAC-CA failed. After the first failure it sets
     * pendingRetry, and at the second failure it clears it. For example AA present with an empty
     * response and EAC-CA absent makes authentication required but not successful, so
     * authFailureCount goes 0 to 1 and pendingRetry becomes true.
     */
    void checkAuthentication(ReadIDSession readIDSession) {
        try {
            if (readIDSession == null) {
                // Thrown on purpose so that the catch below logs it; an exception without a
                // message is logged as "error message is empty".
                throw new NullPointerException();
            }

            VerificationStatus verificationStatus = readIDSession.getNFCSession().getVerificationStatus();
            ApplicationConfigApi.NfcConfig nfcSettings = getReaderActivity().getState().deviceInfo.NFC;
            boolean EAC_CA_PRESENT;
            if (nfcSettings != null) {
                // EAC-CA counts only when both the settings flag and the chip report it.
                EAC_CA_PRESENT = nfcSettings.EnableEACCA && verificationStatus.isEACCAPresent();
            } else {
                NfcLogQueue.getInstance().addEvent("nfcAuthentication", "Unable to get EnableEACCA flag");
                EAC_CA_PRESENT = false;
            }

            boolean AUTHENTICATION_REQUIRED = verificationStatus.isAAPresent() || EAC_CA_PRESENT;
            boolean AUTHENTICATION_SUCCESSFUL = false;
            if (verificationStatus.isAAPresent()) {
                ActiveAuthenticationResult activeAuthenticationResult = verificationStatus.getAAResult();
                // AA counts as successful when a non-empty response exists; the response content
                // is not checked here.
                if (activeAuthenticationResult == null || activeAuthenticationResult.getResponse() == null || activeAuthenticationResult.getResponse().length <= 0) {
                    NfcLogQueue.getInstance().addEvent("nfcAuthentication", "AA execution NOT successful");
                    logger2.info("NFCReadingFragment", "The execution phase of AA was NOT successful");
                } else {
                    NfcLogQueue.getInstance().addEvent("nfcAuthentication", "AA execution successful");
                    logger2.info("NFCReadingFragment", "The execution phase of AA was successful");
                    AUTHENTICATION_SUCCESSFUL = true;
                }
            } else {
                NfcLogQueue.getInstance().addEvent("nfcAuthentication", "AA not present");
            }

            if (EAC_CA_PRESENT) {
                CAResult caResult = verificationStatus.getEACCAResult();
                if (caResult == null || caResult.getEncryptedResponse() == null) {
                    NfcLogQueue.getInstance().addEvent("nfcAuthentication", "EAC-CA execution NOT successful");
                    logger2.info("NFCReadingFragment", "The execution phase of EAC-CA was NOT successful");
                } else {
                    NfcLogQueue.getInstance().addEvent("nfcAuthentication", "EAC-CA execution successful");
                    logger2.info("NFCReadingFragment", "The execution phase of EAC-CA was successful");
                    AUTHENTICATION_SUCCESSFUL = true;
                }
            } else {
                NfcLogQueue.getInstance().addEvent("nfcAuthentication", "EAC-CA not present");
            }

            // Success of either mechanism is enough. When neither mechanism is present, nothing is
            // counted and pendingRetry is left unchanged.
            if (AUTHENTICATION_REQUIRED && !AUTHENTICATION_SUCCESSFUL) {
                BaseActivity activity = getReaderActivity();
                activity.getState().journeyState.authFailureCount++;

                if (activity.getState().journeyState.authFailureCount >= 2) {
                    this.pendingRetry = false;
                    NfcLogQueue.getInstance().addEvent("nfcException", "AA/EAC-CA execution 2nd attempt NOT successful");
                } else {
                    this.pendingRetry = true;
                    NfcLogQueue.getInstance().addEvent("nfcException", "AA/EAC-CA execution 1st attempt NOT successful");
                }
            }

        } catch (Exception exception) {
            String errorMsg = exception.getMessage();
            if (errorMsg != null) {
                // The event text is cut to at most 20 characters.
                NfcLogQueue.getInstance().addEvent("nfcError", errorMsg.substring(0, Math.min(20, errorMsg.length())));
            } else {
                NfcLogQueue.getInstance().addEvent("nfcError", "error message is empty");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the exit receiver, creates the timeout timer and configures the connector.
        // When the URL is valid, it also starts session retrieval and builds the request builder.
        super.onCreate(savedInstanceState);
        logger2.info("NFCReadingFragment", "onCreate");

        ApplicationConfigApi.ApplicationSettings applicationSettings = getReaderActivity().getState().deviceInfo;
        LocalBroadcastManager.getInstance(getReaderActivity()).registerReceiver(exitReceiver,
                new IntentFilter("com.example.app.ACTION_APPLICATION_EXITING"));

        // NfcTimeOut is in seconds; it is multiplied by 1000 for the timer.
        int nfcTimeOutMs = applicationSettings.NFC.NfcTimeOut;
        logger2.info("NFCReadingFragment", "nfcTimeOut from DB:" + nfcTimeOutMs);
        timeoutTimer = new ReadTimeoutTimer(nfcTimeOutMs * 1000L, 1000L);

        //override cert
        try {
            if(!TextFormatUtil.isBlank("")) {
                int resourceId = getResources().getIdentifier("", "raw", getReaderActivity().getPackageName());
                HttpRequest.Companion.addCertificates(getResources().openRawResource(resourceId));
            }
        } catch (Exception ex) {
            logger2.errorWithException("NFCReadingFragment", ex.getMessage(), ex);
        }


        try {
            mrtdConnector = new MrtdConnector();
            mrtdConnector.setServerUrl(new URL(applicationSettings.NFC.NfcServerUrl));
            mrtdConnector.setAccessKey(applicationSettings.NFC.NfcAccessKey);
        } catch (MalformedURLException exception) {
            logger2.errorWithException("NFCReadingFragment", "Malformed URL configuring MRTD connector:" + exception.getMessage(), exception);
            // This flag makes onCreateView and startScanProcess show the NFC error dialog instead
            // of reading.
            connectorError = true;
        }

        if (!connectorError) {
            MrtdSessionManager sessionManager = new MrtdSessionManager(mrtdConnector);
            // The session arrives later through a callback. A start press before then reaches
            // startNfc with a null session, which only logs a warning.
            sessionManager.start(getReaderActivity(), this::setReadIDSession, this::onSessionError);
            readRequestBuilder = createRequestBuilder(getReaderActivity());

            boolean EAC_CA_ENABLED = applicationSettings.NFC.EnableEACCA;
                if (EAC_CA_ENABLED) {
                    logger2.info("NFCReadingFragment", "EnableEACCA");
                    readRequestBuilder.withEACCAEnabled(true);
                }
        }
    }

    /**
     * Queues a summary of the BAC and PACE verdicts. On either failure status it sets retriedOnce
     * and reports ACCESS_CONTROL_FAILED, which also keeps onDocumentFinished from committing.
     */
    void onAccessControlStatus(ReadState readerStatus, AccessControlStatus accessControlStatus) {
        boolean BACPresent = accessControlStatus.getBAC() != AccessControlStatus.Verdict.NOT_PRESENT;
        boolean BACSucceeded = accessControlStatus.getBAC() == AccessControlStatus.Verdict.PRESENT_SUCCEEDED;
        AccessControlStatus.ReasonCode BACReason = accessControlStatus.getBACReason();
        boolean PACEPresent = accessControlStatus.getPACE() != AccessControlStatus.Verdict.NOT_PRESENT;
        boolean PACESucceeded = accessControlStatus.getPACE() == AccessControlStatus.Verdict.PRESENT_SUCCEEDED;
        AccessControlStatus.ReasonCode PACEReason = accessControlStatus.getPACEReason();
        String info = String.format("BAC present:%s, succeeded:%s, reason:%s; PACE present:%s, succeeded:%s, reason:%s", BACPresent, BACSucceeded, BACReason, PACEPresent, PACESucceeded, PACEReason);
        NfcLogQueue.getInstance().addEvent("nfcAccessControlFinished", info);

        switch (readerStatus) {
            case INIT:
                logger2.info("NFCReadingFragment", "readerStatus:INIT");
                break;
            case READING:
                logger2.info("NFCReadingFragment", "readerStatus:READING");
                break;
            case STOP_REQUESTED:
                logger2.info("NFCReadingFragment", "readerStatus:STOP_REQUESTED");
                break;
            case FAILED_CAN_CONTINUE: {
                logger2.info("NFCReadingFragment", "readerStatus:FAILED_CAN_CONTINUE");
                this.retriedOnce = true;
                this.handleError(ErrorCode.ACCESS_CONTROL_FAILED, false);
                break;
            }
            case FAILED_FATAL: {
                logger2.info("NFCReadingFragment", "readerStatus:FAILED_FATAL");
                this.retriedOnce = true;
                this.handleError(ErrorCode.ACCESS_CONTROL_FAILED, false);
                break;
            }
        }
    }

    /**
     * Logs the access control option chosen for the current index, then advances the index so that
     * the next attempt picks the following list entry.
     */
    void logAccessControlStart() {
        BaseActivity activity = getReaderActivity();
        String value = pickAccessControlValue(activity.getState().journeyState.accessControlIndex, activity.getState().journeyState.errorMessage);
        NfcLogQueue.getInstance().addEvent("nfcAccessControlStart", value);
        activity.getState().journeyState.accessControlIndex++;
    }

    /**
     * Clearing nfcReadActive before cancelling also stops any later tick from acting on the timer.
     */
    void cancelTimeout() {
        logger2.info("NFCReadingFragment", "CancelNFCReaderTimeout");
        nfcReadActive = false;
        timeoutTimer.cancel();
    }

    /**
     * Inflates the reading layout and wires the retry button. It applies styling, sets the
     * location labels and installs the intent handler; a connector error shows the NFC error
     * dialog straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutIds.nfcReading, container, false);
        BaseActivity activity = getReaderActivity();

        if (connectorError) {
            DialogHelper.showHtmlDialog(
                    getReaderActivity(),
                    getReaderActivity().getLocalizedString(StringIds.nfcErrorButton),
                    null,
                    getReaderActivity().getLocalizedString(StringIds.dialogTitle),
                    getReaderActivity().getLocalizedString(StringIds.nfcErrorMessage),
                    null,
                    null);
        }

        // frontFacing must be set before updateLocationLabels runs, because that method changes
        // labels only when it is true.
        frontFacing = activity.getState().journeyState.documentValid;

        // Configure UI
        bindViews(view);
        activateStep(1);
        retryButton.setOnClickListener(
                v -> onStartClick(activity, v));
        getReaderActivity().getResourceManager().styleViewTree((ViewGroup) view);
        updateLocationLabels(getReaderActivity().getState().journeyState.nfcOptions.nfcLocation);
        registerIntentListener();

        return view;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(getReaderActivity()).unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
    // </editor-fold>

}
