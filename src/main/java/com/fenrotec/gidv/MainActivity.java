package com.fenrotec.gidv;

import retrofit2.Call;
import retrofit2.Response;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.binding.RootBinding;
import util.ErrorHandler;
import util.Navigator;
import app.deeplink.DeepLinkResult;
import app.deeplink.DeepLinks;
import app.fragments.AttrIds;
import app.fragments.ConfirmDifferentWayFragment;
import app.fragments.DrawableIds;
import app.fragments.OnBoardingFragment;
import app.fragments.QrWaitFragment;
import app.fragments.RedirectFragment;
import app.fragments.StringIds;
import app.fragments.ThrottlingFragment;
import app.fragments.ViewIds;
import app.fragments.WaitFragment;
import app.security.SecurityChecks;
import app.ui.Dialogs;
import app.ui.NfcBaseActivity;

import com.fenrotec.appbase.models.ApplicationState;
import com.fenrotec.appbase.models.CorrelationContext;
import com.fenrotec.appbase.models.ErrorMessageKey;
import com.fenrotec.appbase.models.ErrorResponse;
import com.fenrotec.appbase.models.MenuText;
import com.fenrotec.appbase.restapi.RestCallback;
import com.fenrotec.appbase.restapi.SessionApi;

import logging.NavigationLogQueue;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import com.solvenix.wrcore.util.WRResult;

/**
 *
 * This is the main activity for the application. <br>
 * The MainActivity hosts all of the WRFragmentBase pages in the application. <br>
 * Each page is identified by an index number that is mapped to its fragment class in createFragment.
 *
 */
public class MainActivity extends NfcBaseActivity {

    /**
     * Set from a deep link or onNewIntent. The error dialogs clear it to an empty string, not
     * null.
     */
    private String correlationId;
    /**
     * Default is 1800 * 1000 = 1,800,000 ms (30 minutes). startSessionTimer replaces it with the
     * current page's timeout.
     */
    private int sessionTimeoutMillis = 1800 * 1000;
    /**
     * Stays false until the first timed page. While it is false, resetSessionTimer does nothing,
     * so touches and resumes on the first pages arm no timer.
     */
    private boolean timeoutEnabled = false;
    /**
     * Page indexes in the order they were shown. setCurrentPage never appends the same index twice
     * in a row.
     */
    private ArrayList positionHistory = new ArrayList();
    /**
     * Starts at -1 so the first navigateTo(0) differs from the current position and is actually
     * shown.
     */
    private int currentPosition = -1;
    private int savedIndex = 0;
    private WRFragmentBase currentFragment;
    private final Handler timeoutHandler = new Handler();
    /**
     * Set only by finishDelayed. After that, onPause no longer re-arms the timers.
     */
    private boolean sessionEnded = false;
    /**
     * Kept so a touch, a reset or the timeout can dismiss the warning that is showing.
     */
    private AlertDialog sessionWarningDialog;

    /**
     * Both runnables are fixed instances so removeCallbacks matches exactly what postDelayed
     * queued.
     */
    private final Runnable timeoutRunnable = this::onSessionTimeout;

    private final Runnable warningRunnable = this::showSessionWarning;

    public void setSavedIndex(int savedIndex2) {
        this.savedIndex = savedIndex2;
    }

    public void setCorrelationId(String value) {
        this.correlationId = value;
    }

    /**
     * This function is the main function to navigate to a new page in the application
     * @param index an index in the list of possible sub-classes of WRFragmentBase
     */
    public void navigateTo(int index) {
        // Forward page change. Does nothing when index is already the current page.
        navigateIfChanged(index, false, false);
    }

    /**
     * The only check is against the current index. existing picks the backward animation set, and
     * commitAllowingStateLoss picks the commit call.
     */
    public void navigateIfChanged(int index, boolean existing, boolean commitAllowingStateLoss) {
        if (this.currentPosition != index) {
            // Navigate to new fragment
            showFragment(index, existing, commitAllowingStateLoss);
        }
    }

    /**
     * Same as navigateTo, but passes commitAllowingStateLoss as true.
     */
    public void navigateToAllowingStateLoss(int index) {
        navigateIfChanged(index, false, true);
    }

    /**
     * Method to handle on back key press events
     *
     * @return always true
     */
    @Override
    protected boolean handleBackKey() {

        // In-app back targets (pages 2, 3, 4 and 7) take priority. Only other pages fall through
        // to onBackPressed.
        if (!goToPreviousFragment()) {
            onBackPressed();
        }
        // The key is always reported as handled, even when onBackPressed finishes the activity.
        return true;
    }

    /**
     * This method is the core method that hosts the UI changes. Relying on createFragment,
     * each index is matched to its corresponding sub-class of fragment in order
     * to determine what page will be displayed next
     *
     * @param index                   the view to navigate to
     * @param existing                whether the backward animations are used
     * @param commitAllowingStateLoss whether the transaction is committed allowing state loss
     */
    public void showFragment(int index, boolean existing, boolean commitAllowingStateLoss) {
        logVerbose("main", String.format(Locale.ENGLISH, "Setting current item with item of %d, existing of %b, commitAllowingStateLoss of %b", index, existing, commitAllowingStateLoss));

        // Null for an unknown index. No transaction is made then, and setCurrentPage leaves the
        // position unchanged.
        Fragment fragment = createFragment(index);

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // existing is true when moving back (goToPreviousFragment, or result code 101 going to
            // the throttle page).
            if (existing) {
                // bringing in an existing fragment to the back
                fragmentTransaction.setCustomAnimations(AttrIds.attrCardRadius, AttrIds.attrCardMargin,
                        AttrIds.attrCardRadius, AttrIds.attrCardMargin);
            } else {
                // most cases slide forward
                fragmentTransaction.setCustomAnimations(AttrIds.attrCardElevation, AttrIds.attrCardPadding,
                        AttrIds.attrCardRadius, AttrIds.attrCardMargin);
            }
            fragmentTransaction.replace(ViewIds.titleText, fragment);
            fragmentTransaction.addToBackStack(null);
            // Complete the changes added above
            if (commitAllowingStateLoss) {
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                fragmentTransaction.commit();
            }
        }

        // Called even when fragment is null; setCurrentPage ignores a null fragment.
        setCurrentPage(index, fragment);
    }

    /**
     * This method will set the current page to the next element
     *
     * @param index    index integer referring to the page to be displayed next
     * @param fragment fragment that is going to be displayed
     */
    public void setCurrentPage(int index, Fragment fragment) {

        // Every page from createFragment must extend WRFragmentBase or this cast throws. Null
        // passes the cast.
        currentFragment = (WRFragmentBase) fragment;
        logVerbose("main", String.format(Locale.ENGLISH, "Setting current page from position %d to position %d", currentPosition, index));

        // Position, history, action bar and timers change only for a real fragment at a new index.
        if (currentFragment != null && index != currentPosition) {
            logger.debug("MainActivity", "onSetAsCurrentPage: Firing " + "onSetAsCurrentPage" +
                    " event, new positions is " + index);
            positionHistory.add(index);
            currentPosition = index;

            final ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(currentFragment.isBackEnabled());
            }
            // apply the soft input mode of the new page
            getWindow().setSoftInputMode(currentFragment.getDefaultFlags());

            // No session timer on these pages
            if (index == 0 || index == 1 || index == 12 || index == 8 || index == 9 || index == 11) { //including identity service running screen <--> waiting, no timer during IDVaaS
                cancelSessionTimers();
            } else {
                // Each page supplies its own timeout in seconds, read through appSettings.
                startSessionTimer(currentFragment.getTimeoutSeconds(appSettings));
            }
        }
    }

    /**
     * Set the current user journey context
     *
     * @param context current journey context
     */
    void setUserJourneyContext(CorrelationContext context) {
        // Stored on appSettings, so it is saved with the parcelable in onSaveInstanceState.
        appSettings.userJourneyContext = context;
    }

    //Reset timer on user interaction
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        logger.verbose("MainActivity", "TouchEvent: " + action);
        // Only press and down events count as activity. Moves and ups do not reset the timer.
        if (action == MotionEvent.ACTION_BUTTON_PRESS || action == MotionEvent.ACTION_DOWN) {
            resetSessionTimer();
        }
        // The event is always passed on, so views still receive the touch.
        return super.dispatchTouchEvent(ev);
    }

    public void startSessionTimer(int timeoutInSeconds) {
        // Seconds to milliseconds. For example, 600 s becomes 600,000 ms.
        sessionTimeoutMillis = timeoutInSeconds * 1000;
        timeoutEnabled = true;
        resetSessionTimer();
    }

    //Reset users session timer on user interaction.
    public void resetSessionTimer() {

        // No-op until startSessionTimer has run once.
        if (!timeoutEnabled) {
            return;
        }

        // Both callbacks are removed before re-posting, so at most one warning and one timeout are
        // pending.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.removeCallbacks(warningRunnable);

        // Any interaction counts as continuing the session, so an open warning is closed.
        if (sessionWarningDialog != null && sessionWarningDialog.isShowing()) {
            sessionWarningDialog.dismiss();
        }

        // Falls back to 120 s when appSettings is null, which is the case after finishDelayed.
        int timeoutWarningSeconds = appSettings != null ? appSettings.getSessionTimeoutWarning() : 120;
        // The warning fires that many seconds before the timeout. With 1,800,000 ms and 120 s, the
        // warning comes at 1,680,000 ms and the timeout at 1,800,000 ms.
        timeoutHandler.postDelayed(warningRunnable, sessionTimeoutMillis - (timeoutWarningSeconds * 1000L));
        timeoutHandler.postDelayed(timeoutRunnable, sessionTimeoutMillis);
    }

    private void cancelSessionTimers() {
        // Removes pending callbacks but leaves timeoutEnabled true.
        if (timeoutEnabled) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.removeCallbacks(warningRunnable);
        }
    }

    public void updateTitle() {
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(appSettings.getProductName());
        }
    }

    private void completeJourney() {
        // Success goes to the final page (11). A server error or a failure both go to
        // handleJourneyError.
        new SessionApi.SessionClient(this).completeJourneyAsync(appSettings.sessionId, new RestCallback(this) {

            @Override
            public void onSuccess(Call otherCallback, Response e) {
                MainActivity.this.logger.debug("MainActivity", "completeJourneyAsync successfully");
                // The base handling runs before the page change.
                super.onSuccess(otherCallback, e);
                MainActivity.this.navigateTo(11);
            }

            @Override
            public void onServerError(Call otherCallback, Response e, ErrorResponse error) {
                MainActivity.this.logger.debug("MainActivity", "completeCurrentJourney: 500 error when completing the journey");
                MainActivity.this.handleJourneyError();
            }

            @Override
            public void onFailure(Call otherCallback, Response e, String method, Throwable exception) {
                // A transport failure is handled exactly like a server error.
                MainActivity.this.handleJourneyError();
                MainActivity.this.logger.debug("MainActivity", "Failed to abandon current journey, ignore it, server will do it on a timer");
            }
        });
    }

    public void abandonCurrentJourney() {
        // The result is only logged. No page change follows either outcome.
        new SessionApi.SessionClient(this).abandonJourneyAsync(appSettings.sessionId, new RestCallback(this) {

            //Called when the abandonJourneyAsync() call failed
            @Override
            public void onFailure(Call otherCallback, Response e, String method, Throwable exception) {
                MainActivity.this.logger.debug("MainActivity", "abandonCurrentJourney: Failed to " + "abandon current journey, ignore it, server will do it on a timer");
            }

            //The abandon journey call was successful, therefore this function is called.
            @Override
            public void onSuccess(Call otherCallback, Response e) {
                MainActivity.this.logger.debug("MainActivity", "abandonCurrentJourney: successful");
                super.onSuccess(otherCallback, e);
            }
        });
    }

    public void clearCorrelationId() {
        this.correlationId = "";
    }

    public int getSavedIndex() {
        return this.savedIndex;
    }

    public String getCorrelationId() {
        return this.correlationId;
    }

    //Handles result from IDVaaS
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 100001 are handled here. Others are left to the
        // superclass.
        if (requestCode == 100001) {

            // Show the IDVaaS wait screen while the result is handled
            navigateTo(9);

            // Any code other than RESULT_OK abandons the journey, then maps resultCode through
            // handleIdentityError.
            if (resultCode == Activity.RESULT_OK) {
                completeJourney();

            } else {
                // Abandon the journey on error
                abandonCurrentJourney();

                if (data != null) {
                    String error_code_str = data.getStringExtra("RESULT_DESCRIPTION");
                    handleIdentityError(resultCode, error_code_str);

                } else {
                    logger.error("MainActivity", "handleIDVaaSError: data in intent is null");
                    logInfo("main", "handleIDVaaSError: data in intent is null");
                    // With no intent data there is no description, so the generic service error is
                    // shown.
                    showServiceErrorDialog();
                }
            }
        }
    }

    /**
     * This method overrides the back button press on the mobile device.
     * On the finish page the leave confirmation is shown instead of going back
     */
    @Override
    public void onBackPressed() {
        logger.verbose("MainActivity", "onBackPressed Called");

        // do not back from positionFinishIdx - show the close dialog instead
        if (currentPosition == 11) {
            showLeaveConfirmation();
            return;
        }
        super.onBackPressed();
    }

    /**
     * This method checks for a savedInstanceState, and is used to reinitialise
     * the applicationState if saved values are found. Otherwise, a new
     * applicationState instance is created
     *
     * @param savedInstanceState - the state to restore a session from
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("MainActivity", "onCreate");
        SecurityChecks.run(this);
        super.onCreate(savedInstanceState);
        RootBinding rootBinding = RootBinding.inflate(getLayoutInflater());

        setContentView(rootBinding.getRoot());

        this.configureActionBar();
        setTitle(" ");
        // Cleared so restoreState always rebuilds it from the intent, the bundle or a new
        // instance.
        appSettings = null;
        appConfig = MainApp.getAppConfig();
        // appSettings must be non-null before the first page and the options menu, since both read
        // it.
        restoreState(getIntent(), savedInstanceState);

        // Check for deferred correlationId from deeplink
        DeepLinks.getInstance().resolve(getIntent())
                .addOnSuccessListener(this, this::handleDeepLink)
                .addOnFailureListener(this, this::logError);
        // Always starts at page 0, even after restoring saved state.
        navigateTo(0);
    }

    private void logError(Exception ex) {
        String message = Objects.toString(ex.getMessage(), ex.toString());
        Objects.requireNonNull(message);
        logger.error("MainActivity", message);
    }

    /**
     * Restore ApplicationState on both fresh start and after OS shut down
     *
     * @param intent The intent passed in
     * @param savedInstanceState The current state passed in
     */
    private void restoreState(Intent intent, Bundle savedInstanceState) {
        // Precedence is intent extra, then saved bundle, then a new ApplicationState.
        if (appSettings == null) {
            appSettings = intent.getParcelableExtra("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE");
        }
        // Check if we have a saved instance state
        if (appSettings == null && savedInstanceState != null) {
            // Load state
            appSettings = savedInstanceState.getParcelable("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE");
            if (appSettings != null) {
                logger.debug("MainActivity", "Loaded ApplicationState");
            }
            //Restore NavigationLog
            restoreNavigationLog(savedInstanceState);
        }
        // no state to load
        if (appSettings == null) {
            logger.debug("MainActivity", "No State to load - creating new  ApplicationState");
            // appSettings is guaranteed non-null when this method returns.
            appSettings = new ApplicationState();
        }
    }

    private void saveNavigationLog(Bundle savedInstanceState) {
        // Read back under the same key by restoreNavigationLog.
        savedInstanceState.putString("com.fenrotec.VerifyID.SAVEDSTATE_NAVIGATIONLOG", NavigationLogQueue.getInstance().toJson());
    }

    private void restoreNavigationLog(Bundle savedInstanceState) {
        String navigationHistory = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_NAVIGATIONLOG");
        NavigationLogQueue.getInstance().restore(navigationHistory);
    }

    /**
     * This method sets up the options menu
     *
     * @param menu - the options menu to populate
     * @return - the result of the parent method
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(DrawableIds.logoDrawable, menu);

        MenuItem item = menu.findItem(ViewIds.loadingView);

        //To set menu button title text
        item.setTitle(appConfig.getStringByKey(MenuText.Menu.toString()));

        if (appConfig.getImageByKey(MenuText.MenuImage.toString()) != null) {
            Bitmap logo = appConfig.getImageByKey(MenuText.MenuImage.toString());
            // Forced to 64x64 px regardless of the source aspect ratio.
            Bitmap bmp = Bitmap.createScaledBitmap(logo, 64, 64, true);

            BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);

            androidx.core.graphics.drawable.DrawableCompat.setTint(androidx.core.graphics.drawable.DrawableCompat.wrap(drawable), Color.WHITE);

            item.setIcon(drawable);
        }

        MenuItem menuclose = menu.findItem(ViewIds.menuClose);
        // Hidden, although onOptionsItemSelected still routes it to the terms of service.
        menuclose.setVisible(false);

        //To overwrite the text set for the side menu buttons
        MenuItem menuhelp = menu.findItem(ViewIds.menuHelp);
        menuhelp.setTitle(appConfig.getStringByKey(MenuText.Option1.toString()));

        MenuItem menucancel = menu.findItem(ViewIds.menuCancel);
        menucancel.setTitle(appConfig.getStringByKey(MenuText.Option2.toString()));

        MenuItem menuAccess = menu.findItem(ViewIds.retryButton);
        menuAccess.setTitle(appConfig.getStringByKey(MenuText.Option3.toString()));
        // Whether the accessibility item shows is controlled by appSettings.
        menuAccess.setVisible(appSettings.getShowAccessibilityMenuOption());


        MenuItem menuOpenSource = menu.findItem(ViewIds.progressView);
        menuOpenSource.setTitle(appConfig.getStringByKey(MenuText.Option4.toString()));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This method deals with any new incoming intents and checks whether they contain a
     * 'correlationId' parameter, in which case the journey is started again with it
     * @param intent the new intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.verbose("MainActivity", "onNewIntent start");

        Uri data = intent.getData();

        if (data != null) {
            String diverter = data.getQueryParameter("correlationId");

            logger.verbose("MainActivity", "onNewIntent with correlationId of " + diverter);

            // Only a non-empty correlationId restarts the journey. Other links are ignored.
            if (diverter != null && !diverter.isEmpty()) {
                // set the correlationId and login again
                this.correlationId = diverter;
                appSettings = null;
                // A null bundle means state comes from this intent's extra or is created fresh.
                restoreState(intent, null);
                logger.verbose("MainActivity", "onNewIntent received, stop background tasks for current fragment");
                // Lets the current page stop background work before page 0 replaces it. Requires a
                // current page to exist.
                currentFragment.onSessionReset();
                // Has no effect when page 0 is already current.
                navigateTo(0);
            }
        }
    }

    /**
     * This method will be called whenever an item in the options menu is selected.
     * The MenuItem is represented by a constant value
     *
     * @param selectedMenuItem - the MenuItem that was selected.
     * @return Return true if processed, false otherwise. This method also needs to return the value
     * from the parent method super.onOptionsItemSelected to ensure that the default menu item behaviours are maintained
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem selectedMenuItem) {
        logVerbose("main", "Menu item selected");

        int id = selectedMenuItem.getItemId();

        // If clicking the back arrow, call navigate back
        if (android.R.id.home == id) {
            // Pages without a mapped back target stay where they are. false is returned either
            // way.
            goToPreviousFragment();
            return false;
        }
        // Ids are matched as they stand: menuClose and menuHelp open terms of service, menuCancel
        // opens help, retryButton opens accessibility, and progressView opens the about box.
        if (ViewIds.menuClose == id || ViewIds.menuHelp == id) {

            // launch terms of service activity
            final Intent tos = new Intent(this, TermsOfServiceActivity.class);

            tos.putExtra("PARAMETER_IN_TITLE", appSettings.getProductName());
            tos.putExtra("PARAMETER_IN_TRAVELLER_ID", getSessionId());

            startActivity(tos);

            return true;
        }

        if (ViewIds.menuCancel == id) {

            // launch help activity
            final Intent help = new Intent(this, HelpActivity.class);

            help.putExtra("PARAMETER_IN_TITLE", appSettings.getProductName());
            help.putExtra("PARAMETER_IN_TRAVELLER_ID", getSessionId());

            startActivity(help);

            return true;
        }

        if (ViewIds.retryButton == id) {
            // launch accessibility activity
            Intent accessIntent = new Intent(this, AccessibilityActivity.class);

            accessIntent.putExtra("PARAMETER_IN_TITLE", appSettings.getProductName());
            // The accessibility screen gets the title only, with no session id.
            startActivity(accessIntent);

            return true;
        }

        if (ViewIds.progressView == id) {
            // launch about box activity
            final Intent aboutBox = new Intent(this, AboutBoxActivity.class);

            aboutBox.putExtra("PARAMETER_IN_TITLE", appSettings.getProductName());
            aboutBox.putExtra("PARAMETER_IN_TRAVELLER_ID", getSessionId());
            aboutBox.putExtra("PARAMETER_IN_OPEN_SOURCE_URL", appSettings.getOpenSourceAttestationUrl());

            startActivity(aboutBox);

            return true;
        }
        return super.onOptionsItemSelected(selectedMenuItem);
    }

    /**
     * This method is used to determine the back method in which the user takes based on
     * their current location in the page view
     * @return true if it was able to restore to the previous view
     */
    private boolean goToPreviousFragment() {

        logVerbose("main", "gotoPreviousFragment with currentPosition of " + currentPosition);

        // we override the back button in code as a result of where they are
        switch (currentPosition) {
            // Back map, all with backward animation: 2 to 1, 3 and 4 to 2, 7 to 6.
            case 2:
                // go back to onboarding from the code selector
                navigateIfChanged(1, true, false);
                return true;
            case 3:
            case 4:
                // coming back to code selection
                navigateIfChanged(2, true, false);
                return true;
            case 7: // security code - back to confirm identity
                navigateIfChanged(6, true, false);
                return true;
        }
        // Unmapped pages let handleBackKey fall back to onBackPressed.
        return false;
    }

    /**
     * Selects an appropriate WRFragmentBase type by indicating a position
     * @param position - the index of the page that needs to appear
     * @return a fragment of type WRFragmentBase depending on the given index, or null if none matches
     */

    private Fragment createFragment(int position) {
        logger.debug("MainActivity", "getFragment: position" + position);

        WRFragmentBase positionFragment = null;

        // Index numbers here are also used by the timer exclusions, goToPreviousFragment,
        // onBackPressed, onActivityResult and handleIdentityError. Renumbering means changing all
        // of them.
        switch (position) {

            case 0: // Start initialise
                logger.debug("MainActivity", "getFragment: Create Start fragment");
                positionFragment = StartFragment.newInstance(position);
                break;
            case 1: // Onboarding
                logger.debug("MainActivity", "getFragment: Create onboarding fragment");
                positionFragment = OnBoardingFragment.newInstance(position);
                break;
            case 2: // code selection
                logger.debug("MainActivity", "getFragment: Create code selector fragment");
                positionFragment = CodeSelectorFragment.newInstance(position);
                break;
            case 3: // connection code
                logger.debug("MainActivity", "getFragment: Create connection code fragment");
                positionFragment = ConnectionCodeFragment.newInstance(position);
                break;
            case 4: // QR
                logger.debug("MainActivity", "getFragment: Create QRScan fragment");
                positionFragment = QRScanFragment.newInstance(position);
                break;
            case 5: // QRWaiting
                logger.debug("MainActivity", "getFragment: Create QRWait fragment");
                positionFragment = QrWaitFragment.newInstance(position);
                break;
            case 6: // confirmIdentity
                logger.debug("MainActivity", "getFragment: Create confirm identity fragment");
                positionFragment = ConfirmIdentityFragment.newInstance(position);
                break;
            case 7: // securityCode
                logger.debug("MainActivity", "getFragment: Create security code fragment");
                positionFragment = SecurityCodeFragment.newInstance(position);
                break;
            case 8: // waitToContinue
                logger.debug("MainActivity", "getFragment: Create wait to connect fragment");
                positionFragment = WaitToConnectFragment.newInstance(position);
                break;
            case 9: // wait to continue for IDVaaS
                logger.debug("MainActivity", "getFragment: Create wait to IDVaaS wait fragment");
                positionFragment = WaitFragment.newInstance(position);
                break;
            case 10: // confirm a different way
                logger.debug("MainActivity", "getFragment: Create ConfirmDifferentWayFragment");
                positionFragment = ConfirmDifferentWayFragment.newInstance(position);
                break;
            case 11: // final
                logger.debug("MainActivity", "getFragment: Create FinishFragment");
                positionFragment = RedirectFragment.newInstance(position);
                break;
            case 12: // throttle
                logger.debug("MainActivity", "getFragment: Create ThrottlingFragment");
                positionFragment = ThrottlingFragment.newInstance(position);
                break;
            default:
                // Returns null; showFragment then skips the transaction.
                logger.error("MainActivity", "getFragment: No matching fragment");
                break;
        }
        return positionFragment;
    }

    /**
     * This method is called when the application is paused,
     * which will restart the session timer unless the session has ended
     */
    @Override
    public void onPause() {
        logger.verbose("MainActivity", "onPause");
        super.onPause();
        // Pausing restarts the full timeout unless finishDelayed has already run.
        if (!sessionEnded) {
            resetSessionTimer();
        }
    }

    /**
     * This method monitors whether the requested permission is granted for a specific permission request
     *
     * @param requestCode  application specified request code
     * @param permissions  requested permissions
     * @param grantResults granted results for requested permission
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array counts as denial. Only the first result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 100) {
                // Request code 100 expects the current page to be QRScanFragment (page 4).
                final QRScanFragment fragment = (QRScanFragment) currentFragment;
                fragment.startQrScan();
            } else {
                logger.error("MainActivity", "onRequestPermissionsResult: permission that was not requested");
            }
        } else {
            logger.debug("MainActivity", "onRequestPermissionsResult: permission was not granted");
            // Any denial ends the activity.
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.verbose("MainActivity", "onResume");
        // Re-arms the full timeout when timing is enabled.
        resetSessionTimer();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Backup app settings before saving state
        savedInstanceState.putParcelable("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE", appSettings);
        saveNavigationLog(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    public void handleIdentityError(int error_code, String error_code_str) {
        logInfo("main", "Identity finished with error code " + error_code + " and description " + error_code_str + " for session " + getSessionId());
        logger.verbose("main", "Identity finished with error code " + error_code + " and description " + error_code_str);

        switch (error_code) {
            // 101 goes back to the throttle page, 115 goes forward to page 10, and 116 closes
            // without a dialog. Unlisted codes get the generic service error.
            case WRResult.THROTTLED:
                navigateIfChanged(12, true, false);
                break;

            case WRResult.CONTEXT_ERROR:
                // Only this exact description gets the invalid-format dialog. Any other text gets
                // the not-exist dialog.
                if ("Client context invalid format".equals(error_code_str))  {
                    showInvalidCorrelationDialog();
                } else {
                    String dialogContent = getAppConfig().getStringByKey(ErrorMessageKey.contextCorrelationIdNotExistContent.toString(), getGenericErrorMessage())
                    .replaceAll("\\\\n", "<br/>");

                    final Spanned spannedText = Html.fromHtml(dialogContent);
                    // Cleared so a restart does not reuse the rejected id.
                    setCorrelationId("");

                    Dialogs.showSpannedDialog(MainActivity.this,
                        appConfig.getStringByKey(ErrorMessageKey.contextCorrelationIdNotExistPrimaryButton.toString()),
                        "",
                        appConfig.getStringByKey(ErrorMessageKey.contextCorrelationIdNotExistTitle.toString()),
                        spannedText,
                        null, null);
                }

                break;

            // The auth, no-internet and maintenance dialogs fall back to local strings where a
            // default key is given. Their retry buttons restart the app.
            case WRResult.TIMEOUT:
                // Handle Auth Failure
                Dialogs.showHtmlDialog(MainActivity.this,
                        appConfig.getStringByKey(ErrorMessageKey.authTokenExpiredPrimaryButton.toString(), getString(StringIds.defaultError)),
                        "",
                        appConfig.getStringByKey(ErrorMessageKey.authTokenExpiredTitle.toString(), getString(StringIds.helpLabel)),
                        appConfig.getStringByKey(ErrorMessageKey.authTokenExpiredBody.toString(), getString(StringIds.settingsLabel)),
                        (dialog, which) -> onAuthExpiredRetry(dialog, which), null);
                break;

            case WRResult.NO_INTERNET_CONNECTION:
                Dialogs.showHtmlDialog(MainActivity.this,
                        getAppConfig().getStringByKey(ErrorMessageKey.noInternetConnectionPrimaryButton.toString(), getString(StringIds.defaultError)),
                        "",
                        getAppConfig().getStringByKey(ErrorMessageKey.noInternetConnectionTitle.toString(), getString(StringIds.cancelLabel)),
                        getAppConfig().getStringByKey(ErrorMessageKey.noInternetConnectionBody.toString(), getString(StringIds.retryLabel)),
                        (dialog, which) -> onNoInternetRetry(dialog, which), null);

                break;

            case WRResult.MAINTENANCE_WINDOW:
                Dialogs.showHtmlDialog(MainActivity.this,
                        appConfig.getStringByKey(ErrorMessageKey.maintenanceWindowPrimaryButton.toString()),
                        "",
                        appConfig.getStringByKey(ErrorMessageKey.maintenanceWindowTitle.toString()),
                        appConfig.getStringByKey(ErrorMessageKey.maintenanceWindowDefaultBody.toString()),
                        (dialog, which) -> onMaintenanceRetry(dialog, which), null);
                break;

            case WRResult.ABANDONED:
                // Go to the confirm different way page
                navigateTo(10);
                break;

            case WRResult.CLOSED:
                finishDelayed();
                break;

            default:
                showServiceErrorDialog();
        }
    }

    /**
     * The identity library could not be loaded: its error codes are those of the journey's
     * result, so they take the same map.
     */
    public void onControllerError(int errorCode, String errorMessage) {
        handleIdentityError(errorCode, errorMessage);
    }

    /**
     * Completing the journey failed on the server or on the way: the service error dialog,
     * whose button restarts the app.
     */
    private void handleJourneyError() {
        showServiceErrorDialog();
    }

    private void showInvalidCorrelationDialog() {
        String title = appConfig.getStringByKey(ErrorMessageKey.contextInvalidCorrelationIdTitle.toString());
        SpannableString body = new SpannableString(appConfig.getStringByKey(ErrorMessageKey.contextInvalidCorrelationIdBody.toString()));
        setCorrelationId("");
        Dialogs.showSpannedDialog(this, appConfig.getStringByKey(ErrorMessageKey.contextInvalidCorrelationIdPrimaryButton.toString()), "",
                title, body, null, null);
    }

    private void showServiceErrorDialog() {
        Spanned content = ErrorHandler.fromHtml(getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorContent.toString(), getGenericErrorMessage()));
        Dialogs.showSpannedDialog(this,
                getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorPrimaryButton.toString(), getString(StringIds.defaultError)),
                "",
                getAppConfig().getStringByKey(ErrorMessageKey.serviceErrorTitle.toString(), getString(StringIds.errorTitle)),
                content,
                (dialog, which) -> onServiceErrorRetry(dialog, which), null);
    }

    private void onServiceErrorRetry(DialogInterface dialog, int which) {
        Navigator.restartApp(MainActivity.this, MainActivity.this, MainActivity.class);
    }

    private void onNoInternetRetry(DialogInterface dialog, int which) {
        Navigator.restartApp(MainActivity.this, MainActivity.this, MainActivity.class);
    }

    private void onAuthExpiredRetry(DialogInterface dialog, int which) {
        // Unlike the other retries, this passes the application context.
        Navigator.restartApp(MainActivity.this, getApplicationContext(), MainActivity.class);
    }

    private void onMaintenanceRetry(DialogInterface dialog, int which) {
        Navigator.restartApp(MainActivity.this, MainActivity.this, MainActivity.class);
    }

    /**
     * Runs when the Session timer expires.
     */
    private void onSessionTimeout() {
        logger.debug("MainActivity", "sessionTimeoutCallBack: Session timed out");
        // Dismisses only while the activity is alive and the warning is up.
        if (!isDestroyed() && !isFinishing() && sessionWarningDialog != null && sessionWarningDialog.isShowing()) {
            logger.debug("MainActivity", "sessionTimeoutCallBack: Timeout popup is showing, dismiss it");
            sessionWarningDialog.dismiss();
        }
        // A timeout always ends the activity, whether or not the warning was answered.
        finishDelayed();
    }

    private void onContinueSession(DialogInterface dialog, int which) {
        // Records the choice, then re-arms the full timeout. The reset also closes the warning.
        createRequest("Continue", "Yes").flush(this);
        resetSessionTimer();
    }

    private void onEndSession(DialogInterface dialog, int which) {
        createRequest("Continue", "No").flush(this);
        finishAfterDelay();
    }

    /**
     * A warning will be displayed if no action was taken for a certain period of time
     */
    private void showSessionWarning() {
        // While finishing, no dialog is shown and the session is closed instead.
        if (!isFinishing()) {
            createRequest("Timeout warning", "enter").flush(this);
            // Kept so resetSessionTimer and onSessionTimeout can dismiss it.
            sessionWarningDialog = Dialogs.showHtmlDialog(MainActivity.this,
                    appConfig.getStringByKey(ErrorMessageKey.sessionWarningPrimaryButton.toString()),
                    appConfig.getStringByKey(ErrorMessageKey.sessionWarningSecondaryButton.toString()),
                    appConfig.getStringByKey(ErrorMessageKey.sessionWarningTitle.toString()),
                    appConfig.getStringByKey(ErrorMessageKey.sessionWarningBody.toString()),
                    (dialog, which) -> onContinueSession(dialog, which),
                    (dialog, which) -> onEndSession(dialog, which));
        } else {
            logger.error("MainActivity", "Trying to display session warning popup but activity is being destroyed");
            finishDelayed();
        }
    }

    /**
     * Handles deep link redirect response.
     *
     * @param result Deep link result
     */
    private void handleDeepLink(DeepLinkResult result) {
        if (result != null) {
            final Uri uri = result.getUri();
            if (uri != null) {
                // Becomes null when the link has no correlationId parameter.
                this.correlationId = uri.getQueryParameter("correlationId");
            }
        }
    }

    @Override
    public void finishDelayed() {
        // A null appSettings makes resetSessionTimer use its 120 s fallback. sessionEnded stops
        // onPause from re-arming.
        appSettings = null;
        sessionEnded = true;
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.removeCallbacks(warningRunnable);
        finish();
    }
}
