/*
 * Runs an identity-verification journey inside one activity by swapping fragments as the user
 * moves through the step list held in the session's configuration. onCreate checks the server URL
 * and builds or restores the IdvSession through handleIntentExtras. It then shows either the
 * loading page (index 0) or calls startFlow, which picks a welcome, terms, guidance or first-step
 * page. moveToNextStep advances journeyState.stepIndex and builds the fragment for the named step;
 * scanner, document, NFC and DTC callbacks record their results in the session and call back into
 * it, while gotoPreviousFragment steps the index back. Once the index passes the last step, the
 * mandatory-step check chooses between the summary page (9) and finishing with a non-recoverable
 * result, and the session and log queues travel through the saved-instance bundle.
 */
package com.solvenix.wrcontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.solvenix.wrcore.HelpActivity;
import com.solvenix.wrcore.callbacks.WRMRZDataCallback;
import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.ResourceManager;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRNFCLocation;
import com.solvenix.wrcore.util.WRNFCOptions;
import com.solvenix.wrcore.util.WRResult;
import com.solvenix.wrdtc.WRDTC;
import com.solvenix.wrphoto.PhotoFlow;

import java.util.HashMap;
import java.util.Locale;

import app.valvono.ValvoNoFactory;
import app.idcard.ConfirmNameDobFragment;
import app.idcard.MrzScanner;
import app.idcard.ResidenceDocumentFragment;
import liveness.Liveness;
import app.logging.FingerprintLogQueue;
import app.logging.IddLogQueue;
import app.logging.LivenessLogQueue;
import app.logging.MrzLogQueue;
import app.logging.NavigationLogQueue;
import app.logging.NfcLogQueue;
import app.logging.SelfieLogQueue;
import app.nfc.WrNfcFactory;
import app.onboarding.WRInfoLauncher;
import resources.Ids;
import resources.Layouts;
import resources.Menus;
import resources.Strings;
import app.ui2.BaseActivity;
import app.ui2.BaseFragment;

import nl.galtatia.nfcjmrtd.MRTDManager;

/**
 * Page indices used with showFragment and createFragment are 0 loading, 1 start, 2 QR scan, 5
 * guidance, 6 terms, 7 MRZ confirmation, 9 summary and 10 finish. Step fragments carry their own
 * index in their "page" argument.
 */
public class MainActivity extends BaseActivity {

    /**
     * Static, so one callback is shared by every instance and setMrzCallback replaces it
     * process-wide. The default delegates to the interface's own default method. scanCallback and
     * the DTC callback read this field each time they forward, so a replacement applies from the
     * next eligibility check.
     */
    private static WRMRZCallback defaultMrzCallback = new WRMRZCallback() {
        @Override
        public void performEligibilityVerification(HashMap mrzData,
                WRMRZCompleted callback) {
            WRMRZCallback.super.performEligibilityVerification(mrzData, callback);
        }
    };

    /**
     * Defaults stay in effect unless handleIntentExtras finds the matching extra. The two colours
     * reach LoadingFragment through createFragment(0), and the flag decides in onCreate between
     * the loading page and startFlow.
     */
    private boolean displayLoadingScreen = true;
    private int loadingScreenColor = Color.WHITE;
    private int loadingScreenProgressColor = Color.BLACK;

    // Grabbed from intent
    private String correlationId;
    /**
     * Set from the "clientContext" extra through setTravellerId2 and emptied by clearTravellerId.
     * It is separate from the inherited travellerId field.
     */
    private String clientContext;
    /**
     * These six flags keep their defaults, with only About visible, until setMenuItemVisibility
     * replaces all of them. onPrepareOptionsMenu reads them.
     */
    private boolean termsMenuEnabled = false;
    private boolean privacyMenuEnabled = false;
    private boolean helpMenuEnabled = false;
    private boolean accessibilityMenuEnabled = false;
    private boolean aboutMenuEnabled = true;
    private boolean languageMenuEnabled = false;


    /**
     * showFragment calls methods on the fragment it receives, so moveToIndex must be one of the
     * indices createFragment has a case for. clearState is passed through as the helper's
     * final-state flag.
     */
    private void showPageAt(int moveToIndex, boolean clearState) {
        BaseFragment startFragment = createFragment(moveToIndex);
        showFragment(startFragment, moveToIndex, clearState);

    }


    /**
     * Reads the correlation id, client context, language and loading-screen settings from the
     * extras, ignoring blank strings. It then resolves the session in a fixed order: a state
     * already set, then the parcelable in the intent, then a blank session with restored logs when
     * a saved bundle exists, and finally a fresh session marked newSession. onCreate and
     * onNewIntent set the state to null first so that this lookup runs.
     */
    private void handleIntentExtras(Intent intent, Bundle savedInstanceState) {
        if (intent.hasExtra("correlationId")) {
            String onBoardingId = intent.getStringExtra("correlationId");
            settings.println(Log.DEBUG, "MainActivity", "Intent has correlationId: " + onBoardingId);
            // A blank value keeps whatever correlation id was already stored.
            if (!TextFormatUtil.isBlank(onBoardingId)) {
                setCorrelationId(onBoardingId);
            }
        }
        if (intent.hasExtra("clientContext")) {
            String onBoardingId = intent.getStringExtra("clientContext");
            settings.println(Log.DEBUG, "MainActivity", "Intent has clientContext: " + onBoardingId);
            if (!TextFormatUtil.isBlank(onBoardingId)) {
                setTravellerId2(onBoardingId);
            }
        }
        if (intent.hasExtra("language")) {
            String journeyName = intent.getStringExtra("language");
            settings.println(Log.DEBUG, "MainActivity", "Intent has language: " + journeyName);
            // saveLocale replaces underscores with hyphens before storing, so "en_GB" is saved as
            // "en-GB".
            if (!TextFormatUtil.isBlank(journeyName)) {
                saveLocale(journeyName);
            }
        }

        if (intent.hasExtra("displayLoadingScreen")) {
            // Each of the three loading-screen values is read only when its extra is present, so
            // an absent extra keeps the field default.
            displayLoadingScreen = intent.getBooleanExtra("displayLoadingScreen", true);
            settings.println(Log.DEBUG, "MainActivity", "Intent has displayLoadingPage: " + displayLoadingScreen);
        }
        if (intent.hasExtra("loadingScreenColor")) {
            loadingScreenColor = intent.getIntExtra("loadingScreenColor", Color.WHITE);
            settings.println(Log.DEBUG, "MainActivity", "Intent has loadingScreenColor: " + loadingScreenColor);
        }
        if (intent.hasExtra("loadingScreenProgressColor")) {
            loadingScreenProgressColor = intent.getIntExtra("loadingScreenProgressColor", Color.BLACK);
            settings.println(Log.DEBUG, "MainActivity", "Intent has loadingScreenProgressColor: " + loadingScreenProgressColor);
        }

        if (getState() == null) {
            // Try to load from intent arguments
            setState((IdvSession)intent.getParcelableExtra("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE"));
        }
        // This runs only on recreation, when neither the existing state nor the intent supplied a
        // session. The blank session created here does not set newSession, so a later Liv1 step is
        // marked complete without running liveness. The seven log queues written by saveLogs are
        // restored.
        if (getState() == null && savedInstanceState!=null) {
            setState(new IdvSession());

            settings.println(Log.DEBUG, "MainActivity", "Restoring logs");
            reportLevel3("ActivityNav", "Restoring logs");
            restoreLogs(savedInstanceState);
        }

        // A cold start without a carried session gets newSession true, which lets the Liv1 step
        // start the liveness fragment.
        if (getState() == null) {
            // Failed to load from intent and no saved state available: create a new state
            settings.info("MainActivity", "No State to load - creating new  ApplicationState");
            reportLevel3("ActivityNav", "No State to load - creating new  ApplicationState");

            setState(new IdvSession());
            // Like the session that LoadController creates, this one is new.
            getState().journeyState.newSession = true;
        }

        // Copies the session id into the inherited travellerId field, which the menu handlers send
        // as PARAMETER_IN_TRAVELLER_ID.
        travellerId = getState().journeyState.sessionId;
    }

     /**
      * Serialises each of the seven log queues to JSON under its own key. restoreLogs reads the
      * same keys, so the two methods must change together.
      */
     private void saveLogs(Bundle bundle) {
         settings.println(Log.DEBUG, "MainActivity", "Save logs");
         bundle.putString("com.fenrotec.VerifyID.SAVEDSTATE_NAVIGATIONLOG", NavigationLogQueue.getInstance().toJson());
         bundle.putString("com.fenrotec.VerifyID.SAVEDSTATE_MRZLOG", MrzLogQueue.getInstance().toJson());
         bundle.putString("com.fenrotec.VerifyID.SAVEDSTATE_NFCLOG", NfcLogQueue.getInstance().toJson());
         bundle.putString("com.fenrotec.VerifyID.SAVEDSTATE_IDDLOG", IddLogQueue.getInstance().toJson());
         bundle.putString("com.fenrotec.VerifyID.SAVEDSTATE_LIVENESSLOG", LivenessLogQueue.getInstance().toJson());
         bundle.putString("com.fenrotec.VerifyID.SAVEDSTATE_SELFIELOG", SelfieLogQueue.getInstance().toJson());
         bundle.putString("com.fenrotec.VerifyID.SAVEDSTATE_FINGERPRINTLOG", FingerprintLogQueue.getInstance().toJson());
     }

    static void setLoadControllerCallback(WRLoadControllerCallBack wrLoadControllerCallBack) {
    }

    /**
     * Replaces the shared static callback for all instances; nothing resets it to the default.
     */
    static void setMrzCallback(WRMRZCallback wmArlCallback) {
        defaultMrzCallback = wmArlCallback;
    }

    /**
     * Hands the fragment to the helper with the page title for itemIndex, then sets the window
     * soft-input mode from the fragment and the Up arrow from requiresSession. Except on the
     * loading page, it also applies the fragment's session timeout for the current state. Callers
     * name the last flag clearState or isFinalState, and it goes straight to the helper.
     */
    private void showFragment(BaseFragment fragment, int itemIndex, boolean isFinalState) {
        settings.println(Log.DEBUG, "MainActivity", String.format(Locale.ENGLISH, "Setting current item : %d", itemIndex));
        reportLevel3("main", String.format(Locale.ENGLISH, "Setting current item with item of %d, exiting of %b", itemIndex, isFinalState));

        // The page title passed here is what gotoPreviousFragment later compares with the top back
        // stack entry name to detect the MRZ confirmation page 7.
        getFragmentHelper().showFragment(fragment, itemIndex, PageTitles.getPageTitle(itemIndex), isFinalState);

        getWindow().setSoftInputMode(fragment.getLayoutResId());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(fragment.requiresSession());
        }

        // The loading page (0) leaves the session timeout as it was.
        if (itemIndex != 0) {
            setSessionTimeout(fragment.getSessionTimeout(getState()));
        }
    }

    /**
     * Maps a page index to a new fragment and passes the index to each factory so it ends up in
     * the fragment's arguments. For example, 9 gives SummaryFragment. An index without a case,
     * such as 3, 4, 7 or 8, is logged as an error and returns null.
     */
    private BaseFragment createFragment(int toPageIndex) {

        settings.info("MainActivity", "Looking for fragment \"" + PageTitles.getPageTitle(toPageIndex) + "\" at position " + toPageIndex);

        AppFragmentBase fragment = null;
        switch (toPageIndex) {
            case 0: {
                settings.info("MainActivity", "Create Loading fragment");
                fragment = LoadingFragment.newInstance(toPageIndex, loadingScreenColor, loadingScreenProgressColor);
            }
            break;
            case 1: {
                settings.info("MainActivity", "Create Start fragment");
                fragment = StartFragment.newInstance(toPageIndex);
            }
            break;
            case 2: {
                settings.info("MainActivity", "Create QRScan fragment");
                fragment = QRScanFragment.newInstance(toPageIndex);
            }
            break;
            case 5: {
                settings.info("MainActivity", "Create guidance fragment");
                fragment = GuidanceFragment.newInstance(toPageIndex);
            }
            break;
            case 6: {
                settings.info("MainActivity", "Create TermsConditionsFragment");
                fragment = TermsOfServiceFragment.newInstance(toPageIndex);
            }
            break;
            case 9: {
                settings.info("MainActivity", "Create SummaryFragment");
                fragment = SummaryFragment.newInstance(toPageIndex);
            }
            break;
            case 10: {
                settings.info("MainActivity", "Create FinishFragment");
                fragment = FinishFragment.newInstance(toPageIndex);
            }
            break;

            default:
                settings.error("MainActivity", "No matching fragment");
        }

        return fragment;
    }

    /**
     * The session is cleared after the base handling, so code that runs after this and calls
     * getState() gets null.
     */
    @Override
    protected void showErrorAndFinish(int returnValue, String message) {
        super.showErrorAndFinish(returnValue, message);
        setState(null);
    }

    /**
     * Pops one page through gotoPreviousFragment. Only when nothing can be popped does it fall
     * back to onBackPressed, which on the finish page asks for confirmation. It always reports the
     * event as handled.
     */
    @Override
    protected boolean handleExternalBack() {
        settings.println(Log.DEBUG, "MainActivity", "keyboardBackPressed");

        if (!gotoPreviousFragment()) {
            onBackPressed();
        }
        return true;
    }

    // Callback for the MRZ scanner
    private final MrzScanner.MrzCallback scanCallback = new MrzScanner.MrzCallback() {
        // A successful scan shows the name and date-of-birth confirmation, passing this same
        // callback so its result comes back here. A failed scan goes through checkMrzThenProceed.
        @Override
        public void onScanComplete(boolean success) {
            if (success) {
                MainActivity.this.navigateTo(ConfirmNameDobFragment.newInstance(getState(), scanCallback));
            } else {
                // Skip MRZ confirmation when the journey has an NFC step
                boolean nfcStep = hasContextStep("Nfc")|| hasContextStep("Nfc2");
                // For example, with steps Mrz and Nfc and AllowConfirmMRZData on, this advances
                // directly. With Mrz alone it shows MrzConfirmFragment (page 7).
                MainActivity.this.checkMrzThenProceed(nfcStep);
            }
        }

        @Override
        public void onCloseApp() {
            settings.println(Log.DEBUG, "MainActivity", "Closing app");
        }

        @Override
        public void onUseDtc() {
            navigateToWithExit(createDtcFragment(), true);
        }

        @Override
        public void performEligibilityVerification(HashMap mrzData,
                WRMRZDataCallback.WRMRZDataCompleted callback) {
            defaultMrzCallback.performEligibilityVerification(mrzData, callback::didVerifyEligibility);
        }
    };
    
    // Callback for the document scanner
    private final ValvoNoFactory.ValvoNoCallback documentCallback = new ValvoNoFactory.ValvoNoCallback() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onResult(boolean success, int selection, boolean skipped) {
            if (!skipped) {
                getState().journeyState.documentRecord.performed = true;
            }

            getState().journeyState.valvoNoSuccess = success;
            getState().skipNfc = skipped || selection == 0;

            WRNFCOptions options = new WRNFCOptions();
            if (selection == 1) options.nfcLocation = WRNFCLocation.FRONT;
            if (selection == 2) options.nfcLocation = WRNFCLocation.BACK;
            getState().journeyState.nfcOptions = options;
            
            moveToNextStep();
        }
    };
    
    /**
     * The MRZ confirmation page (7) appears only when the journey has an "Mrz" step,
     * AllowConfirmMRZData is on and skipConfirm is false. Every other combination advances
     * straight to the next step. The NFC success handlers pass false, so a journey with Mrz and a
     * successful NFC read still confirms.
     */
    private void checkMrzThenProceed(boolean skipConfirm) {
        if (hasContextStep("Mrz")) {
            // continue to MRZ confirmation
            if (getIdvHelper().getBoolean("AllowConfirmMRZData")) {
                if (skipConfirm) {
                    moveToNextStep();  // bypass MRZ confirmation
                } else {
                    MainActivity.this.navigateTo(MrzConfirmFragment.newInstance(7));
                }
            } else {
                moveToNextStep();
            }
            
        } else {
            moveToNextStep();
        }
    }
    
    /**
     * Picks the capture fragment when an NFC step asks to repeat. The document picker is used if a
     * "Doc" step exists, the passport MRZ scan if passport is true, and otherwise the residence
     * selection: 1 or 2 ID card, 3 BRP, 4 BRC. Any other residence type builds no fragment and
     * navigates nowhere, leaving the step index as the caller decremented it.
     */
    private void startIdentityFlow(boolean passport, BaseActivity activity) {
        BaseFragment nextFragment = null;
        
        if (hasContextStep("Doc")) {
            // display document picker fragment
            nextFragment = ValvoNoFactory.create(activity, getState(), documentCallback);
            
        } else if (passport) {
            // immediately proceed to MrzScanner with PASSPORT type
            nextFragment = MrzScanner.startWithType(activity, getState(), MrzScanner.DocumentType2.PASSPORT, scanCallback);
            
        } else {
            // otherwise take the document type from the residence document selection
            int rezType = ResidenceDocumentFragment.getResidenceType();
            // For example, a residence type of 3 starts the scanner with the BRP document type.
            if (rezType == 1 || rezType == 2) {
                nextFragment = MrzScanner.startWithType(activity, getState(), MrzScanner.DocumentType2.ID_CARD, scanCallback);
            } else if(rezType == 3) {
                nextFragment = MrzScanner.startWithType(activity, getState(), MrzScanner.DocumentType2.BRP, scanCallback);
            } else if(rezType == 4) {
                nextFragment = MrzScanner.startWithType(activity, getState(), MrzScanner.DocumentType2.BRC, scanCallback);
            }
        }
        
        if (nextFragment != null) {
            navigateTo(nextFragment);
        }
    }

    /**
     * Counterpart of saveLogs, using the same seven keys. A key missing from the bundle comes back
     * as null from getString, and that null is handed to restoreFromJson unchanged.
     */
    private void restoreLogs(Bundle savedInstanceState) {
        // Restore the log queues
        String navLogs = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_NAVIGATIONLOG");
        NavigationLogQueue.getInstance().restoreFromJson(navLogs);
        String mrzLogs = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_MRZLOG");
        MrzLogQueue.getInstance().restoreFromJson(mrzLogs);
        String nfcLogs = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_NFCLOG");
        NfcLogQueue.getInstance().restoreFromJson(nfcLogs);
        String iddLogs = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_IDDLOG");
        IddLogQueue.getInstance().restoreFromJson(iddLogs);
        String livenessLogs = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_LIVENESSLOG");
        LivenessLogQueue.getInstance().restoreFromJson(livenessLogs);
        String selfieLogs = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_SELFIELOG");
        SelfieLogQueue.getInstance().restoreFromJson(selfieLogs);
        String fingerprintLogs = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_FINGERPRINTLOG");
        FingerprintLogQueue.getInstance().restoreFromJson(fingerprintLogs);
    }

    /**
     * Returns false when the helper has nothing to pop, and true after a pop. The top entry's name
     * is read before popping because the pop removes it.
     */
    private boolean gotoPreviousFragment() {
        settings.println(Log.DEBUG, "MainActivity", "gotoPreviousFragment with currentPosition of " + getFragmentHelper().getRequestCode() + ": " + PageTitles.getPageTitle(getFragmentHelper().getRequestCode()));

        reportLevel3("main", "gotoPreviousFragment with currentPosition of " + getFragmentHelper().getRequestCode());


        // The page left is the top back stack entry, named by its page title: the helper's
        // request code is not updated by a pop.
        int entries = getSupportFragmentManager().getBackStackEntryCount();
        boolean leavingConfirmation = entries > 0 && PageTitles.getPageTitle(7).equals(getSupportFragmentManager().getBackStackEntryAt(entries - 1).getName());
        // After a pop from an ordinary step page the index drops by one; for example, index 2
        // becomes 1 and index 0 becomes -1, so the next moveToNextStep re-enters step 0. Leaving
        // page 7 keeps the index, and so does an index already below 0.
        if (getFragmentHelper().popFragment()) {
            // Non-step pages such as the MRZ confirmation (7), or pages shown before the first
            // step, leave the index as it is.
            if (!leavingConfirmation && getState().journeyState.stepIndex >= 0) {
                getState().journeyState.stepIndex--;
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * True only when the config, its step list and at least one step are all present. When it is
     * false, startFlow shows QR scan (2) and setupActionBarAndMenu skips theming and menu setup.
     */
    private boolean hasContextCatalogSteps() {
        UserJourneyApi.UserJourneyContext catalog = getState().config;
        if (catalog != null && catalog.ContextCatalogSteps != null && catalog.ContextCatalogSteps.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the configured steps in order and stops at the first one whose record is not
     * completed, logging it at level 1 before the next pass breaks. Doc maps to documentRecord,
     * Fpt to deviceRecord, Idd to faceRecord, Info to proofRecord, Liv1 to livenessRecord, Mrz to
     * idRecord, Nfc and Nfc2 to nfcRecord, and Slf to auditRecord. Unknown names and an empty list
     * pass. For example, [Mrz, Nfc] with only idRecord completed returns false.
     */
    private boolean allMandatoryStepsCompleted() {

        boolean failedIntegrityCheck = false;
        // PERFORM A CHECK THAT ALL COMPULSORY STEPS HAVE BEEN RUN
        for (UserJourneyApi.ContextStepItem item : getState().config.ContextCatalogSteps) {

            if (failedIntegrityCheck) break;

            String stepName = item.StepName;

            switch (stepName) {
                case "Doc":

                    failedIntegrityCheck = !getState().journeyState.documentRecord.completed;
                    break;
                case "Fpt":
                    failedIntegrityCheck = !getState().journeyState.deviceRecord.completed;
                    break;
                case "Idd":
                    failedIntegrityCheck = !getState().journeyState.faceRecord.completed;
                    break;
                case "Info":
                    failedIntegrityCheck = !getState().journeyState.proofRecord.completed;
                    break;
                case "Liv1":
                    failedIntegrityCheck = !getState().journeyState.livenessRecord.completed;
                    break;
                case "Mrz":
                    failedIntegrityCheck = !getState().journeyState.idRecord.completed;
                    break;
                case "Nfc2":
                case "Nfc":
                    failedIntegrityCheck = !getState().journeyState.nfcRecord.completed;
                    break;
                case "Slf":
                    failedIntegrityCheck = !getState().journeyState.auditRecord.completed;
                    break;
            }

            if (failedIntegrityCheck) {
                reportLevel1("journeyIntegrityCheck", String.format("%s step not performed before proceeding to summary page",
                        item.StepName));
            }
        }

        return !failedIntegrityCheck;
    }

    /**
     * The MRZ confirm page (7) accepted the data: the MRZ step is done and the journey moves on.
     */
    void onMrzConfirmed() {
        // The record is set before advancing because, if this was the last step, moveToNextStep
        // runs the mandatory-step check immediately.
        getState().journeyState.idRecord.completed = true;
        moveToNextStep();
    }

    /**
     * Reached from the liveness fragment's completion lambda. As with the MRZ confirmation, the
     * record is set before advancing so the end-of-journey check sees it.
     */
    private void markLivenessCompleted() {
        getState().journeyState.livenessRecord.completed = true;
        moveToNextStep();
    }

    /**
     * Copies the session id into the base traveller id and sets FLAG_SECURE unless ShareScreenMode
     * is on; the flag blocks screenshots and display on non-secure screens. With a step list it
     * applies the config, styles the action bar and window, and sets the menus: terms and privacy
     * from ConfigManager, help and about always on, accessibility and language from deviceInfo.
     * onCreate calls it only when the loading screen is off.
     */
    private void setupActionBarAndMenu() {
        setTravellerId(getState().journeyState.sessionId);

        if (!getState().deviceInfo.ShareScreenMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }


        setRemoteStrings(true);

        if (hasContextCatalogSteps()) {
            getIdvHelper().applyConfig(getState());
            getResourceManager().styleActionBar(getSupportActionBar());
            getResourceManager().styleWindow(getWindow());

            setMenuItemVisibility(
                    ConfigManager.getInstance().getBoolean("DisplayTermsOfServiceMenuOption"),
                    ConfigManager.getInstance().getBoolean("DisplayPrivacyPolicyMenuOption"),
                    true,
                    getState().deviceInfo.AccessibilityMenuOption,
                    true,
                    getState().deviceInfo.AllowChangeOfLanguage);
        }

    }
    
    private BaseFragment createDtcFragment() {
        // owner keeps a reference to the activity because inside the anonymous callback this
        // refers to the callback.
        MainActivity owner = this;
        return WRDTC.createWRDTCFragment(this, getState(), new WRDTC.WRDTCStepComplete() {
            
            @Override
            public void onSuccess(boolean success) {
                // On success the normal MRZ scanner starts. On failure, any NFC step is marked
                // skipped and complete and the MRZ record is marked skipped but not completed,
                // then the journey advances.
                if (success) {
                    navigateTo(MrzScanner.start(owner, getState(), scanCallback));
                } else {
                    if (hasContextStep("Nfc") || hasContextStep("Nfc2")) {
                        getState().skipNfc = true;
                        getState().journeyState.nfcRecord.skipped = true;
                        getState().journeyState.nfcRecord.completed = true; // treat as complete
                    }
    
                    // MRZ not scanned
                    getState().journeyState.idRecord.skipped = true;
                    moveToNextStep();
                }
            }
            
            @Override
            public void performEligibilityVerification(HashMap mrzData,
                    WRMRZDataCallback.WRMRZDataCompleted callback) {
                // Forwards to the shared static MRZ callback, adapting the completion the same way
                // scanCallback does.
                defaultMrzCallback.performEligibilityVerification(mrzData, callback::didVerifyEligibility);
            }
        });
    }
    
    /**
     * The index is incremented before it is read, so -1 means "before the first step". For
     * example, with [Info, Mrz, Slf], -1 becomes 0 and shows Info, while 2 becomes 3, which equals
     * the size and triggers the mandatory check. It requires config and its step list to be
     * non-null. An index still below 0 after the increment matches neither branch and does
     * nothing.
     */
    void moveToNextStep() {
        this.settings.info("MainActivity", "moveToNextStep: Entered");
        UserJourneyApi.UserJourneyContext catalog = getState().config;

        getState().journeyState.stepIndex++;

        if (getState().journeyState.stepIndex >= 0 && getState().journeyState.stepIndex < catalog.ContextCatalogSteps.size()) {
            // Navigate to current step index
            String step = catalog.ContextCatalogSteps.get(getState().journeyState.stepIndex).StepName;

            settings.println(Log.DEBUG, "MainActivity", "Moving to step: " + step);
            reportLevel3("ActivityNav", String.format("Moving to next Step: %s", step));

            BaseFragment fragment = null;
            switch (step) {
                case "Info":
                    fragment = WRInfoLauncher.start(this, getState(), MainActivity.this::moveToNextStep);
                    break;
                case "Doc":
                    fragment = ValvoNoFactory.create(this, getState(), documentCallback);
                    break;
                case "Mrz":
                    // With AllowUseDTCVC on, the DTC fragment comes first; it starts the MRZ
                    // scanner itself only if it succeeds.
                    if (getIdvHelper().getBoolean("AllowUseDTCVC")) {
                        fragment = createDtcFragment();
                    } else {
                        fragment = MrzScanner.start(this, getState(), scanCallback);
                    }
                    break;
                case "Nfc":
                    // Skip NFC if it was marked as skipped
                    if (getState().skipNfc) {
                        // The record is marked complete so the final check passes. The recursive
                        // call handles navigation to the following step, and this frame leaves
                        // fragment null, so it navigates nowhere after the break.
                        getState().journeyState.nfcRecord.completed = true;
                        moveToNextStep();

                        break;
                    }
                    
                    // Recording reader tool 1 makes onNewIntent take the MRTDManager tag-discovery
                    // path; Nfc2 records 2, which bypasses it.
                    getState().deviceInfo.NFCReaderTool = 1;

                    MainActivity owner = this;
                    
                    fragment = WrNfcFactory.start(WrNfcFactory.NfcType.NFC_1, this, getState(), new WrNfcFactory.ReaderCallback() {
                        
                        @Override
                        public void onResult(boolean success) {
                            // A successful read marks NFC complete and goes through the MRZ
                            // confirmation check with skipConfirm false. A failed read advances
                            // with nfcRecord.completed left as it was.
                            if (success) {
                                getState().journeyState.nfcRecord.completed = true;
                                checkMrzThenProceed(false);
                            } else {
                                MainActivity.this.moveToNextStep();
                            }
                        }
                        
                        @Override
                        public void onStatus(boolean repeat, boolean isPassport) {
                            // A repeat request resets NFC completion and steps the index back one
                            // so the capture flow can run again. For example, with Nfc at index 2
                            // the index becomes 1; when the rescan finishes, moveToNextStep raises
                            // it to 2 and this NFC step runs again.
                            if (repeat) {
                                getState().journeyState.nfcRecord.completed = false;
                                getState().journeyState.stepIndex--;
                                startIdentityFlow(isPassport, owner);
                            }
                        }
                    });
                    
                    break;
                case "Nfc2":
                    // Skip NFC if it was marked as skipped
                    if (getState().skipNfc) {
                        getState().journeyState.nfcRecord.completed = true;
                        moveToNextStep();
                        break;
                    }
                    
                    getState().deviceInfo.NFCReaderTool = 2;
                    
                    MainActivity owner1 = this;

                    // Mirrors the "Nfc" case, except that it uses the NFC_2 reader type and
                    // records reader tool 2.
                    fragment = WrNfcFactory.start(WrNfcFactory.NfcType.NFC_2, this, getState(), new WrNfcFactory.ReaderCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                getState().journeyState.nfcRecord.completed = true;
                                checkMrzThenProceed(false);
                            } else {
                                MainActivity.this.moveToNextStep();
                            }
                        }
                        
                        @Override
                        public void onStatus(boolean repeat, boolean isPassport) {
                            if (repeat) {
                                getState().journeyState.nfcRecord.completed = false;
                                getState().journeyState.stepIndex--;
                                startIdentityFlow(isPassport, owner1);
                            }
                        }
                    });
                    
                    break;
                case "Idd":
                    // The Info, Idd and Slf steps pass moveToNextStep as their completion handler,
                    // so finishing one of them advances the journey directly.
                    fragment = MrzScanner.startIdd(this, getState(), this::moveToNextStep);
                    break;
                case "Liv1": {
                    // Liveness only runs for a fresh session (handleIntentExtras or LoadController).
                    if (getState().journeyState.newSession) {
                        MainActivity owner2 = this;
                        // The lambda marks liveness complete before advancing.
                        fragment = Liveness.startLiveness(this, getState(), () -> owner2.markLivenessCompleted());
                    } else {
                        // otherwise mark liveness as done and skip it
                        getState().journeyState.livenessRecord.completed = true;
                        moveToNextStep();
                    }
                    break;
                }
                case "Slf":
                    fragment = PhotoFlow.start(this, getState(), this::moveToNextStep);
                    break;
            }

            // Steps that build no fragment, such as skipped NFC or Liv1 on a session that is not
            // new, neither flush the log nor navigate from this frame.
            if (fragment != null) {

                // Flush Navigation Log
                NavigationLogQueue.getInstance().flush(MainActivity.this);

                navigateTo(fragment);
            }
        } else if (getState().journeyState.stepIndex >= catalog.ContextCatalogSteps.size()) {
            // All steps done

            // CHECK - Have all mandatory steps been performed?
            if (allMandatoryStepsCompleted()) {
                navigateToPosition(9); // position of the summary page
            } else {
                // When a mandatory step is missing, the activity ends with NON_RECOVERABLE instead
                // of showing the summary.
                ActivityResultUtil.finishWithResult(this, WRResult.NON_RECOVERABLE, "Missing mandatory steps to complete IDV");
            }
        }

    }

    /**
     * The page index comes from the fragment's "page" argument. getInt returns 0 when that key is
     * absent, which showFragment treats as the loading page and so skips the timeout. A fragment
     * with no arguments at all is never shown. The final-state flag is always false here.
     */
    void navigateTo(BaseFragment fragment) {
        BaseBundle arguments = fragment.getArguments();
        if (arguments != null) {
            int pageIndex = arguments.getInt("page");
            showFragment(fragment, pageIndex, false);
        }
    }

    /**
     * Same as navigateTo except that the caller chooses the final-state flag; the DTC switch
     * passes true.
     */
    void navigateToWithExit(BaseFragment fragment, boolean isFinalState) {
        BaseBundle arguments = fragment.getArguments();
        if (arguments != null) {
            int pageIndex = arguments.getInt("page");
            showFragment(fragment, pageIndex, isFinalState);
        }
    }

    void navigateToPosition(int position) {
        showPageAt(position, false);
    }

    /**
     * Checks, in order, the welcome page (1), terms (6) and guidance (5), and otherwise goes to
     * the first step. Without a step list it shows QR scan (2). When steps exist, deviceInfo must
     * be non-null.
     */
    void startFlow() {
        if (hasContextCatalogSteps()) {
            if (getState().deviceInfo.DisplayWelcomePage) {
                navigateToPosition(1); // StartFragment
            } else if (getState().deviceInfo.DisplayTermsOfService) {
                navigateToPosition(6); // TermsConditionsFragment
            } else if (getState().deviceInfo.DisplayGuidanceScreens) {
                 navigateToPosition(5);  // GuidanceFragment
            } else {
                moveToNextStep();
            }
        } else {
            navigateToPosition(2);  // QRScanFragment
        }
    }

    /**
     * On the finish page (10), back asks for confirmation; everywhere else the base handling
     * applies.
     */
    @Override
    public void onBackPressed() {
        settings.debug("MainActivity", "onBackPressed Called");
        if (getFragmentHelper().getRequestCode() == 10) {
            // Ask for confirmation before closing on the finish page
            showCloseConfirmation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void loadHtmlContent(WebView webview, String language, String text) {
        super.loadHtmlContent(webview, language, text);
    }

    /**
     * Writes the session id and the inherited traveller id together so the two stay equal.
     */
    void setJourneyName(String s) {
        getState().journeyState.sessionId = s;
        setTravellerId(s);
    }

    /**
     * Needs an action bar and an AppEnvironment; it sets the bar title from AppEnvironment. If the
     * image source found through the localized navBarIcon string is not blank, it is
     * Base64-decoded, scaled to 100x100 and tinted with the NavBar theme text colour (SRC_ATOP).
     * The result becomes the Up indicator. Color.parseColor throws IllegalArgumentException for a
     * colour string it cannot parse.
     */
    void applyActionBarIcon() {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            if (getState().deviceInfo.AppEnvironment != null) {
                getResourceManager().setActionBarTitle(actionBar, getState().deviceInfo.AppEnvironment);
                String imageSource = getResourceManager().getImageSource(getLocalizedString(Strings.navBarIcon));
                if (!TextFormatUtil.isBlank(imageSource)) {

                    byte[] decodedString = Base64.decode(imageSource, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                    Bitmap resized = Bitmap.createScaledBitmap(decodedByte, 100, 100, true);

                    Drawable dImage = new BitmapDrawable(this.getResources(), resized);
                    dImage.setColorFilter(Color.parseColor(getResourceManager().getThemeData(ResourceManager.ThemeSlot.NavBar).text), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(dImage);

                }
            }
        }
    }

    void setAppConfig(ApplicationConfigApi.ApplicationSettings appConfig) {
        // Replaces the whole deviceInfo object, which startFlow, the menu code and onNewIntent
        // read.
        getState().deviceInfo = appConfig;
    }

    void setCatalog(UserJourneyApi.UserJourneyContext catalog) {
        // Replaces the whole step configuration. moveToNextStep reads its size on every call, so
        // this should be set before the journey starts.
        getState().config = catalog;
    }

    /**
     * Stores all six flags, then invalidateOptionsMenu makes onPrepareOptionsMenu run again and
     * apply them.
     */
    void setMenuItemVisibility(boolean termsMenu, boolean privacyMenu, boolean helpMenu, boolean accessibilityMenu, boolean aboutMenu, boolean languageMenu) {
        this.termsMenuEnabled = termsMenu;
        this.privacyMenuEnabled = privacyMenu;
        this.helpMenuEnabled = helpMenu;
        this.accessibilityMenuEnabled = accessibilityMenu;
        this.aboutMenuEnabled = aboutMenu;
        this.languageMenuEnabled = languageMenu;

        invalidateOptionsMenu();
    }

    /**
     * For example, "pt_BR" is stored as "pt-BR" under AppLocale. commit writes synchronously, so a
     * read right after this call sees the new value.
     */
    void saveLocale(String language) {

        settings.debug("MainActivity", "App Locale being stored: " + language);
        language = language.replace('_', '-');

        SharedPreferences.Editor editor = getSharedPreferences("DEFAULT_PREFS", MODE_PRIVATE).edit();
        editor.putString("AppLocale", language);
        editor.commit();
    }

    void clearTravellerId() {
        // Clearing stores an empty string, so the getter returns "" after a clear but null if the
        // value was never set.
        this.clientContext = "";
    }

    void clearCorrelationId() {
        // As with clientContext, a cleared correlation id reads back as "" rather than null.
        this.correlationId = "";
    }

    void setTravellerId2(String travellerId) {
        // Writes clientContext only; the inherited travellerId field is left unchanged.
        this.clientContext = travellerId;
    }

    void setCorrelationId(String travellerId) {
        // Stores the argument as the correlation id returned by getCorrelationId.
        this.correlationId = travellerId;
    }

    String getTravellerId2() {
        return this.clientContext;
    }

    String getCorrelationId() {
        return this.correlationId;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction can carry pointer-index bits, so the value 0 matches only ACTION_DOWN of the
        // first pointer; a second finger's down event does not reset the timer. Every event is
        // still passed on to super.
        int keyCode = ev.getAction();

        settings.debug("MainActivity", "TouchEvent: " + keyCode);

        // Reset the session timer on touch
        if (keyCode == MotionEvent.ACTION_BUTTON_PRESS || keyCode == 0) {
            resetSessionTimer();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        settings.info("MainActivity", "onCreate");
        boolean valid = true;
        if (RestClient.enforceHTTPS()){
            if(!RestClient.getServerURL().contains("https://")) {valid = false;}
        }

        if (!valid){
            ActivityResultUtil.finishWithResult(this, WRResult.INVALID_URL, "Invalid URL provided to start IDV");
            // super.onCreate must still run before returning, or Android throws
            // SuperNotCalledException when the activity finishes this early.
            super.onCreate(savedInstanceState);
            return;
        }

        setContentView(Layouts.activityMain);

        // initialise the resource manager
        ResourceManager.getInstance(this);

        setupActionBar();

        // Indicates a new state is to be loaded
        setState(null);

        // The state was just set to null so that this call goes through the intent, saved-bundle
        // or fresh-session path instead of keeping an older session.
        handleIntentExtras(getIntent(), savedInstanceState);
    
    
        // Without the loading page the flow starts immediately below, so the action bar, theming
        // and menus are set up now.
        if (!displayLoadingScreen) {
            setupActionBarAndMenu();
        }

        // When remote strings are on, for example after setupActionBarAndMenu has set them, the
        // whole content view tree is styled.
        if (getRemoteStrings()) {
            View v = findViewById(android.R.id.content);
            getResourceManager().styleViewTree((ViewGroup) v);
        }

        super.onCreate(savedInstanceState);

        // The loading page (0) also receives the colours read from the intent.
        if (displayLoadingScreen) {
            navigateToPosition(0);
        } else {
            // Navigate to the first section as per configuration
            startFlow();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // DisplayMenu is a boxed Boolean; the null check prevents an unboxing exception, and both
        // null and false show no menu.
        if (getState().deviceInfo.DisplayMenu != null && getState().deviceInfo.DisplayMenu) {
            getMenuInflater().inflate(Menus.mainMenu, menu);
            return super.onCreateOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // When an overflow list item view is being created, the parent's own parent, if it is a
        // FrameLayout, gets the Page theme background colour.
        if (name.equals("androidx.appcompat.view.menu.ListMenuItemView")) {
            View v = parent;
            if (v.getParent() instanceof FrameLayout) {
                int backgroundColor = Color.parseColor(getResourceManager().getThemeData(ResourceManager.ThemeSlot.Page).background);
                ((View) v.getParent()).setBackgroundColor(backgroundColor);
            }
        }

        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Titles and styles are applied again each time the menu opens. Unlike
        // onPrepareOptionsMenu, nothing here checks for null, so all six items must exist in the
        // inflated menu.
        MenuItem termsMenuItem = menu.findItem(Ids.menuTerms);
        MenuItem policyMenuItem = menu.findItem(Ids.menuPrivacy);
        MenuItem helpMenuItem = menu.findItem(Ids.menuHelp);
        MenuItem accessibilityItem = menu.findItem(Ids.menuAccessibility);
        MenuItem aboutMenuItem = menu.findItem(Ids.menuAbout);
        MenuItem languageMenuItem = menu.findItem(Ids.menuLanguage);

        termsMenuItem.setTitle(getLocalizedString(Strings.termsMenuTitle));
        policyMenuItem.setTitle(getLocalizedString(Strings.privacyMenuTitle));
        helpMenuItem.setTitle(getLocalizedString(Strings.helpMenuTitle));
        accessibilityItem.setTitle(getLocalizedString(Strings.accessibilityMenuTitle));
        aboutMenuItem.setTitle(getLocalizedString(Strings.aboutMenuTitle));
        languageMenuItem.setTitle(getLocalizedString(Strings.languageMenuTitle));

        getResourceManager().styleMenuItem(termsMenuItem);
        getResourceManager().styleMenuItem(policyMenuItem);
        getResourceManager().styleMenuItem(helpMenuItem);
        getResourceManager().styleMenuItem(accessibilityItem);
        getResourceManager().styleMenuItem(aboutMenuItem);
        getResourceManager().styleMenuItem(languageMenuItem);

        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        settings.debug("MainActivity", "onNewIntent start");
    
        // deviceInfo must be set here. Reader tool 2 skips the tag check; any other value lets an
        // NFC tag intent set the poll interval to 1.
        if (getState().deviceInfo.NFCReaderTool == 2) {
            settings.debug("MainActivity", "using REGULA reader");
        } else {
            settings.debug("MainActivity", "using READID reader");

            final boolean tagDiscovered = MRTDManager.isNFCTagDiscovered(intent);

            if (tagDiscovered) {
                settings.debug("MainActivity", "NFC intent found");
                setPollInterval(1);
            }
        }
        
        if (intentHandler != null) {
            intentHandler.handleIntent(intent);
        }
        
        // Process deep links
        Uri data = intent.getData();
        // A deep link with a non-empty correlationId restarts the journey. The state is cleared
        // and rebuilt with no saved bundle, so it comes from the intent parcelable or a fresh
        // newSession, and then the loading page is shown. A non-blank "correlationId" extra on the
        // same intent overwrites the query value inside handleIntentExtras.
        if (data != null) {
            String onboardingCorrelationId = data.getQueryParameter("correlationId");
            if (onboardingCorrelationId != null && !onboardingCorrelationId.isEmpty()) {
                setCorrelationId(onboardingCorrelationId);
                setState(null); // indicates a new state needs to be created

                handleIntentExtras(intent, null);
                navigateToPosition(0);
                
            }
        }
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        reportLevel3("main", "Menu item selected");
        int id = item.getItemId();
        // Up on the guidance page (5) goes to the base handling. Pages for which isLegacyPageId is
        // true pop one page and, unlike hardware back, do not fall back to onBackPressed when
        // nothing can be popped.
        if (id == android.R.id.home) {

            if (getFragmentHelper().getRequestCode() == 5) {
                return super.onOptionsItemSelected(item);
            }
            if (PageTitles.isLegacyPageId(getFragmentHelper().getRequestCode())) {
                gotoPreviousFragment();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else if (id == Ids.menuTerms) {

            // Nothing is opened while the terms page (6) is already showing; the item still counts
            // as handled.
            if (getFragmentHelper().getRequestCode() != 6) {

                Intent intent = new Intent(MainActivity.this, TermsOfServiceActivity.class);

                if (getState().config.TermsOfService != null) {
                    // The loop has no break, so when several entries match the current locale, the
                    // last one's text is the one sent.
                    for (int i = 0; i < getState().config.TermsOfService.size(); i++) {
                        if (getState().config.TermsOfService.get(i).CultureCode.equals(getResourceManager().getLocale())) {
                            intent.putExtra("PARAMETER_IN_TOS_TEXT", getState().config.TermsOfService.get(i).TermsOfServiceContent);
                        }
                    }
                }
                
                intent.putExtra("ApplicationState", getState());
                intent.putExtra("PARAMETER_IN_TITLE", getState().deviceInfo.AppEnvironment);
                intent.putExtra("PARAMETER_IN_TRAVELLER_ID", getTravellerId());
                startActivity(intent);
            }
            return true;
        } else if (id == Ids.menuHelp) {
            Intent intent = new Intent(MainActivity.this, HelpActivity.class);
            // Help and About also receive the session as ApplicationState; the accessibility and
            // privacy screens get only the traveller id and environment.
            intent.putExtra("ApplicationState", getState());
            intent.putExtra("PARAMETER_IN_TRAVELLER_ID", getTravellerId());
            intent.putExtra("PARAMETER_IN_ENVIRONMENT", getState().deviceInfo.AppEnvironment);
            startActivity(intent);
            return true;
        } else if (id == Ids.menuAccessibility) {

            Intent intent = new Intent(MainActivity.this, AccessibilityActivity.class);
            intent.putExtra("PARAMETER_IN_TRAVELLER_ID", getTravellerId());
            intent.putExtra("PARAMETER_IN_ENVIRONMENT", getState().deviceInfo.AppEnvironment);
            startActivity(intent);
            return true;
        } else if (id == Ids.menuPrivacy) {
            Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
            intent.putExtra("PARAMETER_IN_TRAVELLER_ID", getTravellerId());
            intent.putExtra("PARAMETER_IN_ENVIRONMENT", getState().deviceInfo.AppEnvironment);
            startActivity(intent);
            return true;
        } else if (id == Ids.menuAbout) {
            Intent intent = new Intent(MainActivity.this, AboutBoxActivity.class);
            intent.putExtra("PARAMETER_IN_TRAVELLER_ID", getTravellerId());
            intent.putExtra("PARAMETER_IN_ENVIRONMENT", getState().deviceInfo.AppEnvironment);
            intent.putExtra("PARAMETER_IN_TITLE", getLocalizedString(Strings.aboutTitle));
            intent.putExtra("PARAMETER_IN_APP_NAME", getLocalizedString(Strings.aboutAppName));
            intent.putExtra("PARAMETER_IN_BUILD", getLocalizedString(Strings.aboutBuild));
            intent.putExtra("PARAMETER_IN_ABOUT_CONTENT", getLocalizedString(Strings.aboutContent));
            intent.putExtra("ApplicationState", getState());
            startActivity(intent);
            return true;
        } else if (id == Ids.menuLanguage) {
            new LanguageDialogFragment().show(getSupportFragmentManager(), "LanguageDialogFragment");
        }

        // The language item and any unrecognised id both end here and are reported as handled.
        return true;
    }

    @Override
    public void onPause() {
        // NFC foreground dispatch must be turned off before the activity pauses; onResume turns it
        // back on.
        settings.debug("MainActivity", "onPause");

        // NFC
        MRTDManager.disableForegroundDispatcher(this);

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The icon is scaled to 80x80 and tinted with the NavBar text colour using SRC_IN, which
        // keeps the icon's alpha shape and replaces its colours.
        MenuItem imageMenuItem = menu.findItem(Ids.menuImage);
        if (imageMenuItem != null) {
            Bitmap image = getResourceManager().decodeBitmap(getLocalizedString(Strings.menuIcon));

            if (image != null) {
                image = Bitmap.createScaledBitmap(image, 80, 80, true);

                Drawable d = new BitmapDrawable(getResources(), image);
                d.setColorFilter(Color.parseColor(getResourceManager().getThemeData(ResourceManager.ThemeSlot.NavBar).text), PorterDuff.Mode.SRC_IN);
                imageMenuItem.setIcon(d);
            }
        }

        MenuItem termsMenuItem = menu.findItem(Ids.menuTerms);
        MenuItem policyMenuItem = menu.findItem(Ids.menuPrivacy);
        MenuItem helpMenuItem = menu.findItem(Ids.menuHelp);
        MenuItem accessibilityItem = menu.findItem(Ids.menuAccessibility);
        MenuItem aboutMenuItem = menu.findItem(Ids.menuAbout);
        MenuItem languageMenuItem = menu.findItem(Ids.menuLanguage);

        // Each item is checked for null, so a menu missing some items still gets the flags for the
        // items it has.
        if (termsMenuItem != null)
            termsMenuItem.setVisible(this.termsMenuEnabled);

        if (policyMenuItem != null)
            policyMenuItem.setVisible(this.privacyMenuEnabled);

        if (helpMenuItem != null)
            helpMenuItem.setVisible(this.helpMenuEnabled);

        if (accessibilityItem != null)
            accessibilityItem.setVisible(this.accessibilityMenuEnabled);

        if (aboutMenuItem != null)
            aboutMenuItem.setVisible(this.aboutMenuEnabled);

        if (languageMenuItem != null)
            languageMenuItem.setVisible(this.languageMenuEnabled);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. An empty result array, which Android returns for an
        // interrupted request, counts as denied. For any request code, a denial opens this app's
        // system settings page in a new task.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            settings.println(Log.DEBUG, "MainActivity", "onRequestPermissionsResult: permission was not granted");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        // Enabling dispatch after super.onResume pairs with disabling it in onPause, so tag
        // intents arrive through onNewIntent only while the activity is in the foreground.
        super.onResume();
        settings.debug("MainActivity", "onResume");
        // NFC
        MRTDManager.enableForegroundDispatcher(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The session is stored under the same key that handleIntentExtras reads from the intent,
        // and the log queues are added before super saves its own state.
        outState.putParcelable("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE", getState());
        saveLogs(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setRemoteStrings(boolean isFirstOpen) {
        super.setRemoteStrings(isFirstOpen);
    }

}
