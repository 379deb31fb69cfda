/*
 * Drives one NFC chip read of an identity document as a fragment step: it enables foreground
 * dispatch for IsoDep tags while resumed, hands a discovered tag to the document reader, turns the
 * finished result into a passport-scan request and submits it to the backend. The Start button
 * validates the BAC inputs held in the journey state, arms a countdown timeout and primes the
 * reader with the MRZ; only after that does a tag intent, routed through the activity's
 * intentHandler, start a read. Reader callbacks update a progress bar and either submit the result
 * or post a delayed retry prompt and report an error. A shared flag, timeoutActive, and the
 * timeout timer tie the read, the backend response and an application-exiting broadcast together
 * so that any of them can stop the countdown.
 */
package app.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralnevio.documentreader.api.DocumentReader;
import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.NfcRegistrationService;
import com.solvenix.wrcore.restapi.NfcService;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.ChipAuthCallback;
import com.solvenix.wrcore.util.IdvJourneyState;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.WRNFCLocation;
import com.solvenix.wrcore.util.WRResult;

import retrofit2.Call;
import retrofit2.Response;

import app.docreader.result.DocumentResult;

import app.logging.NfcLogQueue;

import app.text.ErrorMessages;
import app.text.CodeStringMapper;

import ble.error.DeviceErrorException;

import docreader.error.ErrorCode;

import app.docreader.text.Word;

import app.docreader.callback.ReaderProcessor;

import app.ui2.BaseActivity;
import app.ui2.DialogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Relies on state owned by NfcFragment (logger2, session, callback, timer fields, timeoutBlocked,
 * views such as progressBar and retryButton, and helpers like activateStep, resetState and
 * handleError), so these must be set up by the superclass before the lifecycle methods here run.
 */
public class NfcReadingFragment2 extends NfcFragment {
    /**
     * Last formatted progress line built by showProgressText; it is only written and logged, never
     * shown directly by this class.
     */
    private String progressText;
    /**
     * Time of the first Start click in milliseconds; zero means not yet started, and it is kept
     * across retries so the recorded total time covers every attempt.
     */
    private long startTime = 0;
    /**
     * Static, so the most recent reader result is shared by every instance of this fragment and
     * survives fragment recreation; cleared whenever a scan is started or results are cleared.
     */
    private static DocumentResult lastResult;
    private AlertDialog dialog2;
    /**
     * Random per-instance id sent as the RFID session id in the submitted scan and logged when a
     * scan starts; distinct from the journey state's sessionId used for the backend call.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private NfcAdapter nfcAdapter;

    private int progressCount = 0;
    /**
     * Bound to the main looper so runnables posted from reader callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held as one instance so handleNfcIntent can remove a pending delayed prompt with
     * removeCallbacks; a fresh lambda each time could not be cancelled.
     */
    private final Runnable retryPrompt = () -> showRetryPrompt();

    private NfcTimeoutTimer timeoutTimer;
    /**
     * True between startNfcScan and any cancellation; onTick checks it so a timer cancelled
     * elsewhere also stops itself on its next tick.
     */
    private boolean timeoutActive;

    public NfcReadingFragment2() {
    }

    /**
     * Keeps session and callback in fields rather than in the arguments bundle, so only instances
     * built through newInstance have them set.
     */
    NfcReadingFragment2(IdvSession session, WrNfcFactory.ReaderCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    /**
     * Enables foreground dispatch only when the adapter exists, NFC is switched on and the
     * document reader has finished initialising; in every other case it just logs, so a later
     * adapter-state broadcast or resume has to call it again.
     */
    private void checkAdapterEnabled() {
        if (nfcAdapter == null) {
            logger2.println(Log.WARN, "NFCRegReadingFragment", "checkAdapterEnabled: No NFC Adapter");
        } else if (nfcAdapter.isEnabled() && DocumentReader.getInstance().isInitialized()) {
            logger2.println(Log.DEBUG, "NFCRegReadingFragment", "checkAdapterEnabled: NFC Adapter is enabled");
            // Setup the foreground dispatch to capture the NFC chip reading
            setupForegroundDispatch(getReaderActivity(), nfcAdapter);
        } else {
            logger2.println(Log.WARN, "NFCRegReadingFragment", "checkAdapterEnabled: NFC Adapter is not enabled");
        }
    }

    /**
     * Drops the shared lastResult and returns the UI to the first step; used by cancel,
     * failed-read and timeout paths.
     */
    private void clearResults() {
        logger2.info("NFCRegReadingFragment", "clearResults");
        lastResult = null;
        // Reset the UI to scan ready
        activateStep(1);
    }

    /**
     * Factory used by callers in place of the constructor; stores the page index 202 in the
     * arguments bundle.
     */
    static NfcReadingFragment2 newInstance(IdvSession session, WrNfcFactory.ReaderCallback callback) {
        NfcReadingFragment2 fragment = new NfcReadingFragment2(session, callback);
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("page", 202);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Builds the request body from a reader result: personal fields come from getTextByType with
     * the given type codes, authentication statuses equal to 1 are collected by name into a set,
     * and chip data groups are copied from the first text block's words. When overallResult is
     * null every data-group string stays empty and the error set stays empty, while the text
     * fields are still read.
     */
    private NfcService.PassportScan createNfcRegData(DocumentResult results, String sessionId) {
        logger2.info("NFCRegReadingFragment", "createNFCRegData");
        String firstName = results.getTextByType(8, 102);
        String lastName = results.getTextByType(9, 102);
        String docNumber = results.getTextByType(3, 102);
        String expiryDate = results.getTextByType(7, 102);
        String issueDate = results.getTextByType(5, 102);
        String gender = results.getTextByType(12, 102);
        String gender_name = results.getTextByType(26, 102);
        String citizenship = results.getTextByType(2, 102);
        String citizenship_name = results.getTextByType(0, 102);
        String personal_number = results.getTextByType(1, 102);

        Set<String> nfcErrors = new HashSet<>();
        List<String> roles = new ArrayList<>();

        // The same empty string fills both image slots of the request.
        String image = "";
        // Seconds since the epoch, e.g. 12345678 ms becomes 12345 by integer division.
        long scanTimestamp = System.currentTimeMillis() / 1000L;
        // Both scores are the implementation versions from the library packages' manifests;
        // getImplementationVersion returns null when the jar manifest does not declare one.
        String authScore = DocumentReader.class.getPackage().getImplementationVersion();
        String securityScore = com.ralnevio.core.NativeWrapper.class.getPackage().getImplementationVersion();
        //////////////////////////////////////////////////////////////////////////////
        // Data group values read from the chip
        //////////////////////////////////////////////////////////////////////////////
        String DG0 = "";
        String DG1 = "";
        String DG2 = "";
        String DG3 = "";
        String DG4 = "";
        String DG5 = "";
        String DG6 = "";
        String DG7 = "";
        String DG8 = "";
        String DG9 = "";
        String DG10 = "";
        String DG11 = "";
        String DG12 = "";
        String DG13 = "";
        String DG14 = "";
        String DG15 = "";
        String DG16 = "";
        String DGSD = "";
        // Reading blocks.get(0) assumes at least one text block whenever overallResult is present.
        if (results.overallResult != null) {
            DG0 = results.textData.blocks.get(0).text;
            if (results.overallResult.getRfidDetails() != null) {
                // A HashSet keeps each protocol name once even if several checks matched; any
                // status other than 1 adds nothing.
                if (results.overallResult.getRfidDetails().getAaStatus() == 1)
                    nfcErrors.add("AA");
                if (results.overallResult.getRfidDetails().getBacStatus() == 1)
                    nfcErrors.add("BAC");
                if (results.overallResult.getRfidDetails().getCaStatus() == 1)
                    nfcErrors.add("CA");
                if (results.overallResult.getRfidDetails().getPaStatus() == 1)
                    nfcErrors.add("PA");
                if (results.overallResult.getRfidDetails().getPaceStatus() == 1)
                    nfcErrors.add("PACE");
                if (results.overallResult.getRfidDetails().getTaStatus() == 1)
                    nfcErrors.add("TA");
            }

            // Loop over results for data groups
            for (int j = 0; j < results.textData.blocks.get(0).words.size(); j++) {
                Word word = results.textData.blocks.get(0).words.get(j);
                logger2.info("NFCRegReadingFragment", " file type: " + word.fileType);
                if (word.fileType == 1 && word.data != null && word.data.value != null) {
                    DG1 = word.data.value;
                } else if (word.fileType == 2 && word.data != null && word.data.value != null) {
                    DG2 = word.data.value;
                } else if (word.fileType == 3 && word.data != null && word.data.value != null) {
                    DG3 = word.data.value;
                } else if (word.fileType == 4 && word.data != null && word.data.value != null) {
                    DG4 = word.data.value;
                } else if (word.fileType == 5 && word.data != null && word.data.value != null) {
                    DG5 = word.data.value;
                } else if (word.fileType == 6 && word.data != null && word.data.value != null) {
                    DG6 = word.data.value;
                } else if (word.fileType == 7 && word.data != null && word.data.value != null) {
                    DG7 = word.data.value;
                } else if (word.fileType == 8 && word.data != null && word.data.value != null) {
                    DG8 = word.data.value;
                } else if (word.fileType == 9 && word.data != null && word.data.value != null) {
                    DG9 = word.data.value;
                } else if (word.fileType == 10 && word.data != null && word.data.value != null) {
                    DG10 = word.data.value;
                } else if (word.fileType == 11 && word.data != null && word.data.value != null) {
                    DG11 = word.data.value;
                } else if (word.fileType == 12 && word.data != null && word.data.value != null) {
                    DG12 = word.data.value;
                } else if (word.fileType == 13 && word.data != null && word.data.value != null) {
                    DG13 = word.data.value;
                } else if (word.fileType == 14 && word.data != null && word.data.value != null) {
                    DG14 = word.data.value;
                } else if (word.fileType == 15 && word.data != null && word.data.value != null) {
                    DG15 = word.data.value;
                } else if (word.fileType == 16 && word.data != null && word.data.value != null) {
                    DG16 = word.data.value;
                } else if (word.fileType == 21 && word.data != null && word.data.value != null) {
                    DGSD = word.data.value;
                }
            }
        }
        // Argument order must match the PassportScan constructor exactly; the empty string after
        // DG2 fills a slot with no chip value, and DG2 also ends up as EF_DG2, which
        // processResults stores after a successful submission.
        return new NfcService.PassportScan(firstName, lastName, gender, gender_name, issueDate, expiryDate, citizenship, citizenship_name, personal_number, docNumber, DG0, nfcErrors, roles, image, image, DG1, DG2, "", DG3, DG4, DG5, DG6, DG7, DG8, DG9, DG10, DG11, DG12, DG13, DG14, DG15, DG16, DGSD, sessionId, "2", "5.2.1014", "com.solvenix.wrnfc", scanTimestamp, authScore, securityScore);
    }

    /**
     * Called only after the scan has been started (see onNfcIntent); ignores anything other than
     * ACTION_TECH_DISCOVERED, returns quietly on a missing tag and does nothing when the tag has
     * no IsoDep technology.
     */
    private void handleNfcIntent(Intent intent) {
        // Cancel the pending retry prompt
        handler.removeCallbacks(retryPrompt);
        logger2.info("NFCRegReadingFragment", "handleNFCIntent: Intent received - NfcAdapter.ACTION_TECH_DISCOVERED");
        String action = intent.getAction();
        if (action != null && action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
            // Handle NFC intent
            logger2.info("NFCRegReadingFragment", "handleNFCIntent: Chip reading started!");
            Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            logger2.info("NFCRegReadingFragment", "handleNFCIntent: nfcTag extracted from NfcAdapter.EXTRA_TAG");

            if (nfcTag == null) {
                logger2.error("NFCRegReadingFragment", "handleNFCIntent: NFC tag is null");
                return;
            }

            IsoDep isoDep = IsoDep.get(nfcTag);
            logger2.info("NFCRegReadingFragment", "handleNFCIntent: IsoDep.get(nfcTag) successful");
            if (isoDep != null) {
                final BaseActivity activity = getReaderActivity();
                NfcLogQueue.getInstance().addEvent("nfcEvent", "REGULA Tag found").flush(activity);
                // Perform RFID read
                activateStep(4);
                // Progress restarts from zero for each tag; onEvent then adds one per progress
                // notification up to 100.
                progressCount = 0;
                progressBar.setProgress(progressCount);
                logger2.info("NFCRegReadingFragment", "handleNFCIntent: EXECUTING ReadRFID with callback");

                // Marks a chip read in progress for the superclass; it is cleared only on the
                // completion action, not on the error or cancel actions.
                timeoutBlocked = true;
                DocumentReader.getInstance().scanIsoDep(isoDep, new ReaderProcessor() {
                    // Failure cleanup order: clear the result and UI, reset superclass state, stop
                    // the countdown, update the retry count, then show the error.
                    private void onReadFailed(ErrorCode error) {
                        clearResults();
                        resetState();
                        cancelNfcTimeout();
                        checkRetriesExhausted(getReaderActivity());
                        NfcReadingFragment2.this.handleError(error, true);
                    }

                    @Override
                    public void onEvent(int action, DocumentResult results, DeviceErrorException deviceError) {
                        // Action codes handled: 0 is completion, 101 is a progress notification, 3
                        // is a cancel that is only logged, and 4 is an error that is only logged;
                        // any other code is ignored.
                        if (action == 0) {
                            // Handle completion
                            logger2.println(Log.DEBUG, "NFCRegReadingFragment", "ReadRFID ACTION = COMPLETE ");
                            timeoutBlocked = false;
                            progressBar.setProgress(100);
                            lastResult = results;
                            // Only a result level of 1 is submitted; any other level is turned
                            // into a user message and treated as an interrupted read.
                            if (lastResult.level == 1) {
                                logger2.println(Log.DEBUG, "NFCRegReadingFragment", "ReadRFID RESULT = COMPLETED WITH SUCCESS");
                                NfcLogQueue.getInstance().addEvent("nfcEvent", "Document completed with success").flush(activity);
                                processResults(lastResult, sessionId);
                            } else {
                                logger2.println(Log.DEBUG, "NFCRegReadingFragment", "ReadRFID RESULT = COMPLETED WITH ERROR ");
                                NfcLogQueue.getInstance().addEvent("nfcEvent", "Document completed with ERROR").flush(activity);
                                String errorMessage = getString(StringIds.nfcReadFailed) + "\n" + ErrorMessages.getMessage(getReaderActivity(), lastResult.level);
                                logger2.error("NFCRegReadingFragment", "ERROR: " + errorMessage);
                                // Show the retry prompt after a delay
                                handler.postDelayed(retryPrompt, getResources().getInteger(StyleIds.nfcRetryDelay));
                                setInterrupted(true, "READ_INTERRUPTED: " + errorMessage);
                                ErrorCode error = ErrorCode.READ_INTERRUPTED;
                                // Cleanup touches views, so it is pushed to the UI thread; error
                                // is captured as an effectively final local for the lambda.
                                getReaderActivity().runOnUiThread(() -> onReadFailed(error));
                            }
                        } else if (action == 101) {
                            // Update the progress
                            handleProgressCode(results.bounds.value, results.bounds.extra);
                            // One step per notification regardless of how many the reader sends;
                            // e.g. after 30 notifications the bar reads 30, and it never passes
                            // 100 until completion sets it there.
                            if (progressCount < 100) {
                                progressCount++;
                                progressBar.setProgress(progressCount);
                            }
                        } else if (action == 3) {
                            logger2.println(Log.WARN, "NFCRegReadingFragment", "ReadRFID ACTION = CANCEL ");

                        } else if (action == 4) {
                            // Uses the previous lastResult only if one exists; this branch logs
                            // the message and device error but changes no UI state.
                            String errorMessage = getString(StringIds.nfcReadFailed) + (lastResult != null ? "\n" + ErrorMessages.getMessage(getReaderActivity(), lastResult.level) : "");
                            logger2.println(Log.ERROR, "NFCRegReadingFragment", "ReadRFID ACTION = ERROR ");
                            logger2.error("NFCRegReadingFragment", "FAIL Message: " + errorMessage);
                            logger2.error("NFCRegReadingFragment", "Error: " + deviceError);
                        }
                    }
                });
            }
        }
    }

    /**
     * Each Start click resets the superclass timer to a 10000 ms budget, counts one more retry in
     * captureLeft and only then validates and starts the scan.
     */
    private void onStartClick(View v) {
        createRequest("NFC reading", "enter");
        timer = null;
        timerStartTime = 0;
        timeRemaining = 10000;
        // record another retry.
        getReaderActivity().getState().journeyState.captureLeft.retryCount++;
        NfcLogQueue.getInstance().addEvent("nfcStart", "REGULA NFC START");
        // Only the first click records the start time, e.g. first click at 1000 ms and success at
        // 46000 ms gives a total of 45000 regardless of retries in between.
        if (0 == startTime) {
            startTime = System.currentTimeMillis();
        }
        logger2.println(Log.DEBUG, "NFCRegReadingFragment", "onClick: Start nfc read");
        final ChipAuthCallback settings = getReaderActivity().getState().journeyState.primaryDocument;
        retryButton.setVisibility(View.INVISIBLE);
        startNfcScan(settings.documentNumber, settings.dateOfBirth, settings.expiryDate);
    }

    /**
     * wl is the low 16 bits from handleProgressCode; CodeStringMapper turns it into readable text
     * that is inserted into the localised progress format and written to the NFC event log.
     */
    private void showProgressText(int wl)  {
        progressText = String.format(getString(StringIds.nfcReadingProgress), CodeStringMapper.getStringForCode(getReaderActivity(),wl));
        logger2.info("rfidProgress", "ReadRFID ACTION = NOTIFICATION - loWord: " + wl+ " text:[" + progressText  + "] ");
        logNfcEvent("nfcEvent", "DG: " + progressText);
    }

    /**
     * Entry point for intents forwarded by the activity; a retryLimit of zero is treated as the
     * chip being placed before Start was pressed, which only shows a dialog and never starts a
     * read.
     */
    private void onNfcIntent(Intent intent) {
        int state = getReaderActivity().getState().journeyState.retryLimit;
        logger2.println(Log.DEBUG, "NFCRegReadingFragment", "user Started Nfc Read = " + state);
        if (state == 0) {
            logger2.info("NFCRegReadingFragment", "Phone placed on passport before start scan was pushed");
            // The chip was detected before the scan was started
            DialogHelper.showHtmlDialog(getReaderActivity(),
                    getReaderActivity().getLocalizedString(StringIds.nfcEarlyPlacementButton),
                    null,
                    getReaderActivity().getLocalizedString(StringIds.nfcDialogTitle),
                    getReaderActivity().getLocalizedString(StringIds.nfcEarlyPlacementMessage),
                    null,
                    null);
        } else {
            String action = intent.getAction();
            if (action != null && action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
                handleNfcIntent(intent);
            }
        }
    }

    /**
     * Records elapsed time, builds the request and submits it asynchronously; the outcome is
     * handled in the RestErrorHandler callbacks, which also turn the wait spinner back off.
     */
    private void processResults(DocumentResult results, String rfidSessionId) {
        logger2.println(Log.DEBUG, "NFCRegReadingFragment", "processResults");
        // Cast to int, so elapsed times above about 24.8 days of milliseconds would overflow.
        getReaderActivity().getState().journeyState.captureLeft.totalTime = (int) (System.currentTimeMillis() - startTime);
        BaseActivity activity = getReaderActivity();
        setWaitSpinner(true);
        NfcService.PassportScan requestData = createNfcRegData(results, rfidSessionId);
        IdvJourneyState journeyState = activity.getState().journeyState;

        // This local shadows the sessionId field: the backend call uses the journey session, while
        // the request body carries rfidSessionId.
        String sessionId = String.valueOf(journeyState.sessionId);
        NfcRegistrationService.NfcRegistrationClient nfcRegistrationClient = new NfcRegistrationService.NfcRegistrationClient(activity, activity.getState());
        NfcLogQueue.getInstance().addEvent("nfcSubmission", "SUBMITTED OK").flush(activity);
        NfcLogQueue.getInstance().addEvent("nfcFinish", "REGULA RFID END").flush(activity);
        nfcRegistrationClient.SubmitAsync(sessionId, requestData, false, journeyState.captureLeft, new RestErrorHandler(getReaderActivity()) {
            // Runs when the user confirms the success dialog; marking nfcRecord completed before
            // calling back lets the callback's handler see the finished state.
            private void onDialogConfirm(IdvJourneyState journeyState, DialogInterface dialog, int button) {
                // Record a successful nfc scan
                journeyState.nfcRecord.completed = true;
                NfcReadingFragment2.this.callback.onResult(false);
            }

            @Override
            public void onSuccess(Call callback, Response apiResponse) {
                super.onSuccess(callback, apiResponse);
                // Store the EF_DG2 portrait for future use in the flow.
                storeValue(requestData.EF_DG2, "NFC", getReaderActivity());
                setWaitSpinner(false);
                // The countdown must stop here, or it could still expire and report a timeout
                // after a successful submission.
                cancelNfcTimeout();
                logger2.info("NFCRegReadingFragment", "RFID READ PROCESS END");
                // Show the user the result of the scan and redirect.
                DialogHelper.showHtmlDialog(getReaderActivity(),
                        getReaderActivity().getLocalizedString(StringIds.nfcSuccessButton),
                        null,
                        getReaderActivity().getLocalizedString(StringIds.nfcDialogTitle),
                        getReaderActivity().getLocalizedString(StringIds.nfcSuccessMessage),
                        (DialogInterface.OnClickListener) (dialog, which) -> onDialogConfirm(journeyState, dialog, which),
                        null);
            }

            @Override
            public void onData(Call callback, ErrorResponse errorResponse) {
                // An error body from the backend restarts the whole scan after the same reset
                // sequence used for failed reads, counting against the retry limit first.
                super.onData(callback, errorResponse);
                setWaitSpinner(false);
                // The backend reported an error, so reset and restart the scan.
                cancelNfc();
                resetState();
                cancelNfcTimeout();
                checkRetriesExhausted(getReaderActivity());
                restartScan();
            }

            @Override
            public void reportError(Call callback, int code, String message, Throwable throwable) {
                setWaitSpinner(false);
                super.reportError(callback, code, message, throwable);
            }
        });
    }

    /**
     * Runs from the delayed retryPrompt runnable; chooses the prompt wording from frontFacing.
     */
    private void showRetryPrompt() {
        logger2.info("NFCRegReadingFragment", "retry: Place the phone on the document please...");
        if (frontFacing) {
            titleView.setText(getReaderActivity().getLocalizedString(StringIds.nfcRetryPromptFrontFacing));
        } else {
            titleView.setText(getReaderActivity().getLocalizedString(StringIds.nfcRetryPrompt));
        }
    }


    /**
     * Splits the packed code into its upper 16 bits (kept in place, not shifted) and lower 16
     * bits, e.g. 0x00020007 gives hiWord 0x00020000 and wl 7; progress text is shown only for one
     * specific upper-half value with a zero error code.
     */
    private void handleProgressCode(int progressCode, int errorCode) {
        int hiWord = progressCode & 0xffff0000;
        int wl = progressCode & 0x0000ffff;
        logger2.info("rfidProgress", "ReadRFID ACTION = NOTIFICATION - hiWord: " + hiWord);
        if(hiWord == 196608 && errorCode == 0) {
            // Posted through the main-looper handler so the string lookups and logging run on the
            // UI thread whatever thread delivers the reader event.
            handler.post(() -> showProgressText(wl));
        }
    }

    /**
     * Enables foreground dispatch so that IsoDep tags are delivered to the given activity.
     */
    private void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        // The PendingIntent targets the hosting activity's own class, so discovered tags come back
        // to that activity and are then routed through intentHandler.
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        // From Android 12 a PendingIntent must declare its mutability, and the NFC service needs
        // it mutable to add the tag extras to the intent.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_MUTABLE
                : 0;

        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, flags);
        IntentFilter[] filters = new IntentFilter[1];
        // Only tags exposing IsoDep match, so other NFC tags are not dispatched to this activity.
        String[][] techList = new String[][]{new String[]{"android.nfc.tech.IsoDep"}};
        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);
        adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
        logger2.info("NFCRegReadingFragment", "setupForegroundDispatch: NFC adapter dispatch enabled for android.nfc.tech.IsoDep");
    }

    /**
     * Changes texts, images and accessibility descriptions only when frontFacing is true;
     * otherwise the layout's defaults stay. FRONT selects the front set and every other location
     * the back set.
     */
    private void applyNfcLocation(final WRNFCLocation nfcLocation) {
        if (frontFacing) {
            // Different display for front of device vs back
            if (nfcLocation.equals(WRNFCLocation.FRONT)) {
                titleView.setText(getReaderActivity().getLocalizedString(StringIds.nfcTitleFront));
                hintView.setText(getReaderActivity().getLocalizedString(StringIds.nfcHintFront));
                getReaderActivity().getResourceManager().setImageByKey(phoneImage, getString(StringIds.nfcImageFront));
                getReaderActivity().getResourceManager().setImageByKey(phoneAnimation, getString(StringIds.nfcAnimationFront));
                phoneImage.setContentDescription(getReaderActivity().getLocalizedString(StringIds.nfcImageDescriptionFront));
                phoneAnimation.setContentDescription(getReaderActivity().getLocalizedString(StringIds.nfcAnimationDescriptionFront));
            } else {
                titleView.setText(getReaderActivity().getLocalizedString(StringIds.nfcTitleBack));
                hintView.setText(getReaderActivity().getLocalizedString(StringIds.nfcHintBack));
                getReaderActivity().getResourceManager().setImageByKey(phoneImage, getString(StringIds.nfcImageBack));
                getReaderActivity().getResourceManager().setImageByKey(phoneAnimation, getString(StringIds.nfcAnimationBack));
                phoneImage.setContentDescription(getReaderActivity().getLocalizedString(StringIds.nfcImageDescriptionBack));
                phoneAnimation.setContentDescription(getReaderActivity().getLocalizedString(StringIds.nfcAnimationDescriptionBack));
            }
        }
    }

    /**
     * Enables reader logging and, when the journey holds a non-empty MRZ, hands it to the reader
     * with password type and authentication procedure set to 1; with no MRZ nothing is configured
     * for the chip.
     */
    private void beginRfidRead() {
        final IdvJourneyState journeyState = getReaderActivity().getState().journeyState;
        final String mrz = journeyState.primaryDocument.mrz;
        DocumentReader.getInstance().getProcessParams().setLogEnabled(Boolean.TRUE);
        if (mrz != null && !mrz.isEmpty()) {
            // Strip '^' separators and line breaks from the MRZ
            final String formattedMrz = mrz.replace("^", "").replace("\n", "");

            // e.g. "AB^CD\nEF" is passed on as "ABCDEF".
            DocumentReader.getInstance().getNfcResults().setMrz(formattedMrz);
            DocumentReader.getInstance().getNfcResults().setPasswordType(1);
            DocumentReader.getInstance().getNfcResults().setAuthProcedureType(1);
        }
        logger2.info("NFCRegReadingFragment", "=================== RFID READ PROCESS BEGIN");
    }

    /**
     * Stops the foreground dispatch, NFC reading is only wanted whilst we are on the NFC screen.
     */
    private void stopForegroundDispatch(Activity activity, NfcAdapter adapter) {
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
            logger2.info("NFCRegReadingFragment", "stopForegroundDispatch: NFC adapter dispatch disabled");
        }
    }

    /**
     * Clearing the flag first means that even if a tick is already queued, onTick sees it and
     * stops the timer.
     */
    private void cancelNfcTimeout() {
        logger2.info("NFCRegReadingFragment", "CancelNFCReaderTimeout");
        timeoutActive = false;
        timeoutTimer.cancel();
    }

    /**
     * Checks run in sequence and a later failing check overwrites the error code, e.g. an empty
     * date of birth first sets BAC_INPUT_PARAM_EMPTY and is then reported as
     * BAC_INPUT_PARAM_NO_GOOD because its length is not 6.
     */
    private void startNfcScan(String bacSeries, String bacDob, String bacExpiry) {
        logger2.info("NFCRegReadingFragment", "StartTheNFCScanProcess: RFID READER START");

        // Validate BAC inputs
        boolean bacParams = false;
        ErrorCode error = ErrorCode.NO_ERROR;
        if (bacSeries == null || bacDob == null || bacExpiry == null) {
            logger2.error("NFCRegReadingFragment", "One of BAC values is null");
            bacParams = true;
            error = ErrorCode.BAC_INPUT_PARAM_NULL;
        }

        if (("".equals(bacSeries)) || ("".equals(bacDob)) || ("".equals(bacExpiry))) {
            logger2.error("NFCRegReadingFragment", "One of BAC values is empty");
            bacParams = true;
            error = ErrorCode.BAC_INPUT_PARAM_EMPTY;
        }

        // Since && binds tighter than ||, this reads as: series empty, or date of birth non-null
        // and not 6 characters, or expiry non-null and not 6 characters; null values are left to
        // the earlier check.
        if (((bacSeries != null) && (bacSeries.isEmpty())) || (bacDob != null) && bacDob.length() != 6 || (bacExpiry != null) && bacExpiry.length() != 6) {
            logger2.warn("NFCRegReadingFragment", "StartTheNFCScanProcess: input params no good returning");
            bacParams = true;
            error = ErrorCode.BAC_INPUT_PARAM_NO_GOOD;
        }

        if(bacParams) {
            logNfcEvent("nfcError", error.toString());
            handleError(error, true);
            return;
        }

        lastResult = null;
        // Initialize the UI
        activateStep(1);
        // Sets the retry limit to 1, the value onNfcIntent reads to tell whether a tag arrived
        // before Start was pressed.
        getReaderActivity().setRetryLimit(1);
        timeoutActive = true;
        // Starts the countdown before reader setup; if nothing completes or cancels it,
        // NfcTimeoutTimer.onFinish reports a timeout.
        timeoutTimer.start();
        logger2.info("NFCRegReadingFragment", "StartTheNFCScanProcess: All good so start NFC reading");

        timeoutBlocked = false;
        activateStep(2);
        logNfcEvent("nfcSession", sessionId);
        beginRfidRead();

    }

    private void cancelNfc() {
        logger2.info("NFCRegReadingFragment", "cancelNFC");
        clearResults();
    }
    /**
     * Stops listening for NFC intents while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
        logger2.info("NFCRegReadingFragment", "onPause");
        if (timer != null) {
            // Saves how much of the superclass timer budget is left, e.g. 10000 ms with the timer
            // started at elapsed time 5000 and paused at 8000 leaves 7000.
            timeRemaining = timeRemaining - (SystemClock.elapsedRealtime() - timerStartTime);
            logger2.info("NFCRegReadingFragment", "onPause: Timer is active, stop it. Remaining time is " + timeRemaining);
            pauseTimer();
        }
        // Without an adapter neither dispatch nor the adapter-state receiver was set up in
        // onResume, so there is nothing to undo.
        if (nfcAdapter == null) {
            return;
        }
        stopForegroundDispatch(getReaderActivity(), nfcAdapter);
        // Stop listening to OS notification broadcasts
        try {
            // The adapter-state registration in onResume may have failed silently, so
            // unregistering can throw; the exception is swallowed.
            getReaderActivity().unregisterReceiver(nfcReceiver);
        } catch (Exception ignored) {
        }
        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
    }

    /**
     * When in the foreground we try and activate the NFC reading
     * for obtaining IsoDep.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The superclass check and timer start run even when there is no adapter; dispatch and the
        // state receiver follow only if one exists.
        startNfcCheck();
        startTimer();
        logger2.info("NFCRegReadingFragment", "onResume");

        checkAdapterEnabled();
        if (nfcAdapter == null) {
            return;
        }

        // Listen for the device NFC being switched on/off
        try {
            IntentFilter ifilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
            // This receiver is registered on the activity for system adapter changes here and on
            // LocalBroadcastManager for the exit action in onCreate; the two registrations are
            // removed separately in onPause and onDestroy.
            getReaderActivity().registerReceiver(nfcReceiver, ifilter);
        } catch (Exception ignored) {
        }
    }

    private final BroadcastReceiver nfcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger2.debug("NFCRegReadingFragment", "onReceive: Broadcast received");
            String action = intent.getAction();
            if ("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING".equals(action)) {
                logger2.debug("NFCRegReadingFragment", "onReceive: ACTION_APPLICATION_EXITING received");
                if (timeoutActive) {
                    timeoutActive = false;
                    timeoutTimer.cancel();
                }
            }
            // Adapter state has changed, re-check it and re-enable the foreground dispatch
            if (action != null && action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                checkAdapterEnabled();
            }
        }
    };

    // Route intents received by the activity to this fragment
    void registerIntentCallback() {
        // Must run before any tag arrives; onDestroy sets the handler back to null so the activity
        // stops calling into a destroyed fragment.
        getReaderActivity().intentHandler = (this::onNfcIntent);
    }

    /**
     * Obtains the NFC adapter (regardless if its enabled or not) and sets up
     * the NFC timeout timer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger2.info("NFCRegReadingFragment", "onCreate");
        ApplicationConfigApi.ApplicationSettings settings = getReaderActivity().getState().deviceInfo;
        // Listen for the application exiting broadcast
        final LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(getReaderActivity());
        localBroadcastMgr.registerReceiver(nfcReceiver, new IntentFilter("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING"));

        // Obtain timeout from configuration and then create the NFC timeout timer
        final int nfcTimeOut = settings.NFC.NfcTimeOut;
        logger2.info("NFCRegReadingFragment", "nfcTimeOut from DB:" + nfcTimeOut);
        // The configured timeout is in seconds, e.g. 30 gives a 30000 ms countdown that ticks
        // every 1000 ms.
        timeoutTimer = new NfcTimeoutTimer(nfcTimeOut * 1000L, 1000L);
        nfcAdapter = NfcAdapter.getDefaultAdapter(getReaderActivity());
        // Finishing the activity does not return early here, so the intent callback is still
        // registered for a device without NFC.
        if (nfcAdapter == null) {
            ActivityResultUtil.finishWithResult(getReaderActivity(), WRResult.NFC_NOT_AVAILABLE, "NFC not supported by the device");
        }
        registerIntentCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(LayoutIds.idLayoutNfcAgent, container, false);
        // The documentValid flag decides frontFacing, which later chooses the prompt and location
        // artwork.
        frontFacing = getReaderActivity().getState().journeyState.documentValid;
        bindViews(root);
        activateStep(1);
        // The retry button doubles as the Start control; onStartClick hides it again while a scan
        // is running.
        retryButton.setOnClickListener(this::onStartClick);
        getReaderActivity().getResourceManager().styleViewTree((ViewGroup) root);
        applyNfcLocation(getReaderActivity().getState().journeyState.nfcOptions.nfcLocation);
        return root;
    }

    @Override
    public void onDestroy() {
        final LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(getReaderActivity());
        localBroadcastMgr.unregisterReceiver(nfcReceiver);
        getReaderActivity().intentHandler = null;
        super.onDestroy();
    }

    /**
     * Inner class so ticks and expiry can read and clear the fragment's timeoutActive flag
     * directly.
     */
    private class NfcTimeoutTimer extends CountDownTimer {

        NfcTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            logger2.info("NFCTimeoutTimer", "onFinish");
            timeoutActive = false;
            NfcLogQueue.getInstance().addEvent("nfcTimeOut", "");
            final BaseActivity activity = getReaderActivity();
            cancelNfc();
            resetState();
            if (checkRetriesExhausted(activity)) {
                handleError(ErrorCode.NFC_TIMED_OUT_MAX_ATTEMPTS, true);
            } else {
                handleError(ErrorCode.NFC_TIMED_OUT, true);
            }
            // The timeout event added above is only queued until this flush sends the queue.
            NfcLogQueue.getInstance().flush(activity);
        }

        @Override
        public void onTick(long l) {
            // Covers cancellations that set timeoutActive to false without cancelling the timer,
            // such as paths that reset the flag elsewhere; it also stops the superclass timer.
            if (!timeoutActive) {
                //Timeout has been cancelled from somewhere else
                cancel();
                stopTimer();
            }
            logger2.info("NFCTimeoutTimer", " onTick remaining:" + l / (1000));
        }
    }
}
