/*
 * Abstract activity base that gives screens a shared session timeout, exit and close confirmation
 * dialogs, localized string lookup, service-status gating and log reporting. A single Handler
 * schedules a warning runnable and a timeout runnable. Lifecycle callbacks, startActivity and
 * finishAndRemoveTask arm, re-arm or cancel these runnables, and the errorShown and intentLaunched
 * flags record why they are off. Confirmed exits and timeouts end in showErrorAndFinish, which
 * cancels both runnables and finishes with a result code. The journey setters, getCardConfig and
 * hasContextStep dereference the IdvSession in state without a null check, so setState must come
 * before them.
 */
package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.logging.AppLogTask;
import app.logging.IddLogQueue;
import app.logging.LivenessLogQueue;
import app.logging.MrzLogQueue;
import app.logging.NavigationLogQueue;
import app.logging.NfcLogQueue;
import app.logging.SelfieLogQueue;
import app.session.ConnectionSettings;
import docreader.error.ErrorCode;

import com.solvenix.wrcore.HelpActivity;
import com.solvenix.wrcore.restapi.AppLogApi;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.FragmentNavigator;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.NfcUtil;
import com.solvenix.wrcore.util.ResourceManager;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

public abstract class BaseActivity extends AppCompatActivity {
    // Logging
    protected Logger2 settings = Logger2.getInstance();
    // State
    protected String travellerId = "00000000-0000-0000-0000-000000000000";
    /**
     * Session data read by the timer, the reporting levels and the journey setters; it stays null
     * until setState is called.
     */
    private IdvSession state;
    // Handlers
    public IntentHandler intentHandler;
    // Local variables
    private boolean remoteStrings = false;
    /**
     * 1,800,000 ms is 30 minutes; it only takes effect once setSessionTimeout enables the timer,
     * and that call also replaces it.
     */
    private int sessionTimeoutMillis = 1800000;
    /**
     * Warning dialog from showSessionWarning, kept so that a reset or a timeout can dismiss it.
     */
    private androidx.appcompat.app.AlertDialog timeoutDialog;
    /**
     * False until setSessionTimeout runs; while false, resetSessionTimer and suspendTimers do
     * nothing.
     */
    private boolean sessionTimerEnabled = false;
    /**
     * Set by suspendTimers when another activity is started, so onPause does not re-arm the
     * timers; onResume and setSessionTimeout clear it.
     */
    private boolean intentLaunched = false;
    /**
     * Created without a Looper argument, so it posts to the thread that constructed the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Set by showErrorAndFinish and never cleared; from then on onPause no longer re-arms the
     * timers.
     */
    private boolean errorShown = false;
    /**
     * Set by closeJourney while the delayed finish is pending.
     */
    private boolean journeyClosing = false;

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Screen security is applied before super.onCreate, and it only changes the window when
        // state already holds a ShareScreenMode value.
        applyScreenSecurity();
        super.onCreate(savedInstance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground clears the startActivity suspension and restarts the full
        // window, so time spent in a launched activity is not counted.
        intentLaunched = false;
        resetSessionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restarts the timers on pause unless an error already cancelled them or startActivity
        // suspended them; re-arming either case would let a warning or timeout fire behind the
        // finished activity or the launched one.
        // A finishing activity has its timers cancelled instead.
        if (isFinishing()) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(warningRunnable);
        } else if (!errorShown && !intentLaunched) {
            resetSessionTimer();
        }
    }

    @Override
    public void finishAndRemoveTask() {
        // The timers stop and every log queue is flushed before the task is removed, so no warning
        // fires into a removed task.
        suspendTimers();
        clearServiceListeners();
        super.finishAndRemoveTask();
    }

    @Override
    public void startActivity(Intent intent) {
        // Suspending sets intentLaunched, which keeps onPause from re-arming the timers; onResume
        // restarts them on return. Link taps in loadHtmlContent also come through here.
        suspendTimers();
        super.startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Scans all input devices on every key-up; 0 means no external keyboard-only device was
        // found.
        int scannerDeviceId = getExternalDeviceId();

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key is always consumed, even when no menu button view exists.
                return handleMenuKey();

            case KeyEvent.KEYCODE_BACK:
                // Back counts as an exit only when it comes from the external keyboard device. The
                // != 0 test stops an event with device id 0 from matching the "none found" value.
                // Any other back press falls through to super.onKeyUp.
                if (scannerDeviceId == event.getDeviceId() && scannerDeviceId != 0) {
                    return handleExternalBack();
                }
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        settings.debug("WRActivityBase", "onBackPressed Called");
        // Back never navigates; it always asks to exit, and the answer goes to onExitConfirmed or
        // onExitCancelled.
        showExitConfirmation();
    }

    /**
     * Adds an event to the shared navigation queue and returns that queue, so callers can chain
     * flush as the dialog handlers do.
     */
    public NavigationLogQueue recordAction(String action, String value) {
        NavigationLogQueue navQueue = NavigationLogQueue.getInstance();
        navQueue.addNavigationEvent(action, value);
        return navQueue;
    }

    /**
     * Applies the remote connection settings to the session and finishes with a result code at the
     * first blocking condition; it returns true only when none applies. A null session or a
     * disabled service fails first. The rest run in a fixed order: maintenance, blocked device,
     * NFC (only when requested), outdated library, failed integrity, throttling. For example, a
     * device that is both blocked and out of date finishes with DEVICE_BLOCKED.
     */
    public boolean checkServiceStatus(ConnectionSettings connectionSettings, IdvSession sessionData, String language) {
        if (sessionData == null) {
            ActivityResultUtil.finishWithResult(BaseActivity.this, WRResult.NON_RECOVERABLE, "Service unavailable");
            return false;
        }

        // isReady is written to the session before the check, so a disabled service leaves the
        // shared session marked not ready.
        sessionData.isReady = connectionSettings.isEnabled();
        if (!sessionData.isReady) {
            ActivityResultUtil.finishWithResult(BaseActivity.this, WRResult.NON_RECOVERABLE, "Service unavailable");
            return false;
        }

        // The log level becomes the session mode that reportLevel1 to reportLevel3 compare
        // against.
        sessionData.mode = connectionSettings.getLogLevel();

        boolean maintenance = connectionSettings.isMaintenanceWindow();
        boolean upToDate = connectionSettings.isAllowConnection();
        boolean deviceSafe = connectionSettings.isDeviceIntegrity();
        boolean shouldCheckNfc = connectionSettings.isCheckNFCCapabilityOnStart();
        boolean blacklisted = connectionSettings.isDeviceBlocked();
        boolean throttled = connectionSettings.getSettings().Throttled;

        if (maintenance) {
            ActivityResultUtil.finishWithResult(BaseActivity.this, WRResult.MAINTENANCE_WINDOW, "Service under maintenance");
            return false;
        } else if (blacklisted) {
            ActivityResultUtil.finishWithResult(BaseActivity.this, WRResult.DEVICE_BLOCKED, "Device not supported");
            return false;
        } else if (shouldCheckNfc && !NfcUtil.isNfcAvailable(BaseActivity.this)) {
            settings.println(Log.WARN, "WRActivityBase", "Device has no NFC capability");
            ActivityResultUtil.finishWithResult(BaseActivity.this, WRResult.NFC_NOT_AVAILABLE, "NFC not supported by the device");
            return false;
        } else if (!upToDate) {
            ActivityResultUtil.finishWithResult(BaseActivity.this, WRResult.LIBRARY_OUT_OF_DATE, "Library version outdated");
            return false;
        } else if (!deviceSafe) {
            // Only the integrity failure flushes the navigation queue before finishing.
            NavigationLogQueue.getInstance().flush(BaseActivity.this);
            ActivityResultUtil.finishWithResult(BaseActivity.this, WRResult.INSECURE_DEVICE, "Device security checks failed");
            return false;
        } else if (throttled) {
            ActivityResultUtil.finishWithResult(BaseActivity.this, WRResult.THROTTLED, "System busy - Throttled");
            return false;
        }

        return true;
    }

    /**
     * Sends an app log entry when the session mode is at least 1; reportLevel2 and reportLevel3
     * need 2 and 3. A mode of 2 therefore sends levels 1 and 2 but not 3, and with no state
     * nothing is sent.
     */
    public void reportLevel1(String phase, String errorStatus) {
        if (getState() != null && getState().mode >= 1) {
            sendRequest(phase, errorStatus);
        }
    }

    public void reportLevel2(String phase, String errorStatus) {
        if (getState() != null && getState().mode >= 2) {
            sendRequest(phase, errorStatus);
        }
    }

    public void reportLevel3(String phase, String errorStatus) {
        if (getState() != null && getState().mode >= 3) {
            sendRequest(phase, errorStatus);
        }
    }

    /**
     * Restarts the session clock: it cancels pending callbacks, dismisses a showing warning, then
     * posts the warning warningSeconds before the timeout. With the 30 minute default and the 120
     * s default, the warning is posted at 1,680,000 ms and the timeout at 1,800,000 ms.
     */
    public void resetSessionTimer() {
        if (sessionTimerEnabled) {
            // Removing both callbacks first keeps only one pair scheduled, however often this is
            // called.
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(warningRunnable);

            if (timeoutDialog != null && timeoutDialog.isShowing()) {
                timeoutDialog.dismiss();
            }

            int warningSeconds = 120;
            if (getState() != null && getState().deviceInfo != null) {
                // The server value replaces the 120 s default only when device info is present.
                warningSeconds = getState().deviceInfo.SessionTimeoutWarning;
            }

            // If the warning period is longer than the timeout, the delay is negative and the
            // Handler runs the warning as soon as it can.
            long warningDelay = sessionTimeoutMillis - (warningSeconds * 1000L);
            handler.postDelayed(warningRunnable, warningDelay);
            handler.postDelayed(timeoutRunnable, sessionTimeoutMillis);
        }
    }

    private String buildHtmlPage(String regularFontName, String boldFontName) {
        int[] stylePropertyId = new int[]{android.R.attr.textSize};
        TypedArray typedArray = obtainStyledAttributes(StyleIds.htmlText, stylePropertyId);
        // textSize is read as a string ending in "sp", and the text before "sp" is parsed.
        // Headings get baseSize × 0.0624 em, so a size of 16 gives 0.9984 em.
        String fontSize = typedArray.getString(0);
        fontSize = fontSize.split("sp")[0];
        double baseSize = Double.parseDouble(fontSize);

        double size = 0.0624;

        StringBuilder html = new StringBuilder();
        html.append("<html>\n" +
                "\t<head>\n" +
                "\t\t<style type='text/css'>\n" +
                "\t\t@font-face {font-family: 'regular';");
        // The src url is written only for a non-blank name and points at fonts/<name>.ttf in the
        // app assets.
        if (!TextFormatUtil.isBlank(regularFontName))
            html.append("src: url('file:///android_asset/fonts/").append(regularFontName).append(".ttf'");
        html.append(")}");
        html.append("\t\t@font-face {font-family: 'boldFont';");
        if (!TextFormatUtil.isBlank(boldFontName))
            html.append("src: url('file:///android_asset/fonts/").append(boldFontName).append(".ttf'");
        html.append(")}")
                .append("\t\t\th1 {font-size: ").append(baseSize * size).append("em;font-family: 'boldFont'; margin-bottom: 5em; display: inline;text-align: left;color:%1$s} \n")
                .append("\t\t\th2 {font-size: ").append(baseSize * size).append("em;font-family: 'boldFont'; margin-bottom: 5em; display: inline;text-align: left;color:%1$s} \n")
                .append("\t\t\tspan { font-size: 1em; margin-top: 0em; font-family: 'regular'; line-height: 1.25em;text-align: left;color:%1$s}\n")
                .append("\t\t\tstrong {font-size: 1em;font-family: 'boldFont'; margin-bottom: -1em; text-align: left;color:%1$s} \n")
                .append("\t\t\ta {color: #0000FF;}\n")
                .append("\t\t\tbody { font-size: 1em; margin-top: 1em; font-family: 'regular'; line-height: 1.25em;text-align: left;color:%1$s}\n")
                .append("\t\t</style>\n")
                .append("\t</head>\n<body>");
        // The styled attributes are recycled after the single read.
        typedArray.recycle();
        return html.toString();
    }

    public ConfigManager getIdvHelper() {
        return ConfigManager.getInstance();
    }

    public ResourceManager getResourceManager() {
        return ResourceManager.getInstance(this);
    }

    /**
     * Writes into the session's journeyState, as do the setters and getter below; each needs
     * setState to have run first.
     */
    public void setAccessLevel(int level) {
        getState().journeyState.accessLevel = level;
    }

    public ErrorCode getCardConfig() {
        return getState().journeyState.errorType;
    }

    public void setCardConfig(ErrorCode cardConfig) {
        getState().journeyState.errorType = cardConfig;
    }

    public void setRetryLimit(int limit) {
        getState().journeyState.retryLimit = limit;
    }

    public void setPollInterval(int interval) {
        getState().journeyState.pollInterval = interval;
    }

    public FragmentNavigator getFragmentHelper() {
        // Navigator bound to this activity's support fragment manager.
        return FragmentNavigator.getInstance(getSupportFragmentManager());
    }

    /**
     * Compares step without regard to case against the StepName of each catalog step in the
     * session config; it returns false when none matches.
     */
    public boolean hasContextStep(String step) {
        for (UserJourneyApi.ContextStepItem stepObj : getState().config.ContextCatalogSteps) {
            if (stepObj.StepName.equalsIgnoreCase(step))
                return true;
        }
        return false;
    }

    /**
     * Marks the journey as closing and flushes every log queue, then finishes with closureCode
     * after 500 ms. The finish is posted on a separate Handler, so the timer cancellations do not
     * remove it.
     */
    private void closeJourney(int closureCode, String closeMessage) {
        journeyClosing = true;
        clearServiceListeners();
        new Handler().postDelayed(() -> {
            showErrorDelayed(closureCode, closeMessage);
        }, 500);
    }

    protected void setupActionBar() {
        // With a null title the action bar keeps its default title.
        setupActionBarWithTitle(null);
    }

    protected void setupActionBarWithTitle(String headerText) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getResourceManager().styleActionBar(actionBar);
            if (!TextFormatUtil.isBlank(headerText))
                getResourceManager().setActionBarTitle(actionBar, headerText);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeActionContentDescription(StringIds.homeDescription);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The image source is looked up under the logo key. A non-blank result is
            // Base64-decoded, scaled to 100×100 px and tinted with the nav bar text colour. It
            // replaces the up indicator only when a colour theme exists.
            String logo = getResourceManager().getImageSource(getLocalizedString(StringIds.navBarLogoKey));
            if (!TextFormatUtil.isBlank(logo)) {
                byte[] decodedString = Base64.decode(logo, Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                Bitmap d = Bitmap.createScaledBitmap(decodedBitmap, 100, 100, true);
                Drawable resizedLogo = new BitmapDrawable(getResources(), d);
                if (getResourceManager().getColorTheme() != null) {
                    resizedLogo.setColorFilter(
                            android.graphics.Color.parseColor(getResourceManager().getThemeData(ResourceManager.ThemeSlot.NavBar).text), android.graphics.PorterDuff.Mode.SRC_ATOP
                    );
                    actionBar.setHomeAsUpIndicator(resizedLogo);
                }
            }
        }
    }

    protected boolean getRemoteStrings() {
        return remoteStrings;
    }

    protected void setRemoteStrings(boolean remoteStrings) {
        this.remoteStrings = remoteStrings;
    }

    /**
     * With remoteStrings the resource text is used as a translation key; otherwise the resource
     * text itself is returned.
     */
    public String getLocalizedString(int translationStringId) {
        return remoteStrings ? getResourceManager().translate(getString(translationStringId)) : getString(translationStringId);
    }

    /**
     * Returns the translation only when it differs from the resource text; when remoteStrings is
     * off, or the translation is unchanged, fallback is returned.
     */
    public String getLocalizedStringOr(int translationStringId, String fallback) {
        String str = remoteStrings ? getResourceManager().translate(getString(translationStringId)) : getString(translationStringId);
        return !str.equals(getString(translationStringId)) ? str : fallback;
    }

    /**
     * Both ids are first resolved to resource text. With remoteStrings, the translation is
     * returned if it differs from the key text or if either is empty. An unchanged translation, or
     * remoteStrings being off, yields the fallback resource text.
     */
    public String getLocalizedStringPair(int translationStringId, int fallbackResourceStringId) {
        String str = getString(translationStringId);
        String fallbackValue = getString(fallbackResourceStringId);

        if (remoteStrings) {
            String rawStr = getResourceManager().translate(str);
            if (rawStr.isEmpty() || str.isEmpty() || !rawStr.equals(str)) {
                return rawStr;
            }
            else {
                return fallbackValue;
            }
        }
        return fallbackValue;
    }

    public String getTravellerId() {
        return travellerId;
    }

    public void setTravellerId(String travellerId) {
        this.travellerId = travellerId;
    }

    protected void setState(IdvSession state) {
        this.state = state;
    }

    public IdvSession getState() {
        return state;
    }

    private void showExitConfirmation() {
        // The positive choice goes to onExitConfirmed and the negative one to onExitCancelled.
        DialogHelper.showHtmlDialog(this,
                getLocalizedStringPair(StringIds.exitTitleKey, StringIds.defaultTitle),
                getLocalizedStringPair(StringIds.exitActionKey, StringIds.defaultAction),
                getLocalizedStringPair(StringIds.exitNoTextKey, StringIds.exitNoTextDefault),
                getLocalizedStringPair(StringIds.exitMessageKey, StringIds.exitMessageDefault),
                (dialog, which) -> {
                    onExitConfirmed(dialog, which);
                }, (dialog, which) -> {
                    onExitCancelled(dialog, which);
                }
        );
    }

    /**
     * Follows the exit dialog's flow, but its strings come from getLocalizedString, which has no
     * fallback.
     */
    protected void showCloseConfirmation() {
        DialogHelper.showHtmlDialog(this,
                getLocalizedString(StringIds.closeTitle),
                getLocalizedString(StringIds.closeAction),
                getLocalizedString(StringIds.closeNoText),
                getLocalizedString(StringIds.closeMessage),
                (dialog, which) -> {
                    onCloseConfirmed(dialog, which);
                }, (dialog, which) -> {
                    onCloseCancelled(dialog, which);
                }
        );
    }

    /**
     * Builds one log entry carrying the traveller id, phase and status, and hands it to a new
     * AppLogTask.
     */
    private void sendRequest(String phase, String errorStatus) {
        AppLogApi.AppLogEntry appLogItem = new AppLogApi.AppLogEntry(getTravellerId(), phase, errorStatus);
        new AppLogTask(BaseActivity.this).execute(appLogItem);
    }

    /**
     * Resets the shared information dialog, then finishes; onPause sees isFinishing and cancels
     * the timers.
     */
    public void exitApp() {
        AlertDialogHelper.getInstance().resetInformationDialog();
        finish();
    }

    /**
     * Enables the timer and starts it: minutes × 60 × 1000, so 15 minutes gives 900,000 ms.
     */
    public void setSessionTimeout(int minutes) {
        sessionTimeoutMillis = minutes * 60 * 1000;
        sessionTimerEnabled = true;
        intentLaunched = false;
        resetSessionTimer();
    }

    private void suspendTimers() {
        // intentLaunched is set only when the timer is enabled, so without a timer onPause's
        // condition is not affected.
        if (sessionTimerEnabled) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(warningRunnable);
            intentLaunched = true;
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        settings.debug("WRActivityBase", "exitCatch: about to call finish");
        // The user's choice is logged and flushed before the broadcast and close, so the record
        // goes out even though the activity finishes.
        recordAction("Close app", "Yes").flush(this);
        Intent intent = new Intent("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING");
        // A local broadcast, so only receivers registered in this app process hear the exit.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(((Dialog) dialog).getContext()).sendBroadcast(intent);
        closeJourney(116, "IDV journey closed by user");
    }

    private void onExitCancelled(DialogInterface dialog, int which) {
        recordAction("Close app", "No").flush(this);
    }

    private void onCloseConfirmed(DialogInterface dialog, int which) {
        settings.debug("WRActivityBase", "exitOnConfirmation: about to call finish");
        // Same sequence as onExitConfirmed: log, broadcast the exit, then close after the 500 ms
        // delay.
        recordAction("Close app", "Yes").flush(this);
        Intent intent = new Intent("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(((Dialog) dialog).getContext()).sendBroadcast(intent);
        closeJourney(116, "IDV journey closed by user");
    }

    private void onCloseCancelled(DialogInterface dialog, int which) {
        recordAction("Close app", "No").flush(this);
    }

    /**
     * Runs when the full timeout elapses. A showing warning is dismissed only while the window is
     * still live, and the activity then always finishes with 105.
     */
    private void onSessionTimeout() {
        settings.info("WRActivityBase", "sessionTimeoutCallBack: Session timed out");
        if (!isDestroyed() && !isFinishing()) {
            if (timeoutDialog != null && timeoutDialog.isShowing()) {
                settings.info("WRActivityBase", "sessionTimeoutCallBack: Timeout popup is showing, dismiss it");
                timeoutDialog.dismiss();
            }
        }
        showErrorAndFinish(105, "Session time-out");
    }

    private void onContinueSession(DialogInterface dialog, int which) {
        // continue
        recordAction("Continue", "Yes").flush(BaseActivity.this);
        // Continuing restarts the whole timeout window, and that also dismisses the warning.
        resetSessionTimer();
    }

    private void onEndSession(DialogInterface dialog, int which) {
        // end journey
        recordAction("Continue", "No").flush(BaseActivity.this);
        // Ending takes the same close path as a confirmed exit.
        closeJourney(116, "IDV journey closed by user");
    }

    /**
     * Runs from warningRunnable. The dialog is kept in timeoutDialog so that a reset or the
     * timeout can dismiss it. A finishing activity skips the dialog and finishes with the timeout
     * code directly.
     */
    private void showSessionWarning() {
        if (!isFinishing()) {
            recordAction("Timeout warning", "None").flush(BaseActivity.this);
            timeoutDialog = DialogHelper.showHtmlDialog(this,
                    getLocalizedStringPair(StringIds.timeoutTitleKey, StringIds.defaultTitle),
                    getLocalizedStringPair(StringIds.timeoutActionKey, StringIds.defaultAction),
                    getLocalizedStringPair(StringIds.timeoutNoTextKey, StringIds.timeoutNoTextDefault),
                    getLocalizedStringPair(StringIds.timeoutMessageKey, StringIds.timeoutMessageDefault),
                    (dialog, which) -> {
                        onContinueSession(dialog, which);
                    }, (dialog, which) -> {
                        onEndSession(dialog, which);
                    }
            );
        } else {
            settings.error("WRActivityBase", "Trying to display session warning popup but activity is being destroyed");
            showErrorAndFinish(105, "Session time-out");
        }
    }

    /**
     * Held as fields so removeCallbacks matches the same instances that postDelayed scheduled; a
     * fresh method reference would be a different object and would not be removed.
     */
    private final Runnable timeoutRunnable = this::onSessionTimeout;
    private final Runnable warningRunnable = this::showSessionWarning;

    private void showErrorDelayed(int resultCode, String errorMessage) {
        showErrorAndFinish(resultCode, errorMessage);
    }

    protected void showErrorAndFinish(int resultCode, String errorMessage) {
        // Setting errorShown first keeps onPause from re-arming the timers while the activity
        // finishes.
        errorShown = true;
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(warningRunnable);
        ActivityResultUtil.finishWithResult(BaseActivity.this, resultCode, errorMessage);
    }

    private void clearServiceListeners() {
        // Each log queue is flushed in turn, with the navigation queue last.
        MrzLogQueue.getInstance().flush(BaseActivity.this);
        NfcLogQueue.getInstance().flush(BaseActivity.this);
        IddLogQueue.getInstance().flush(BaseActivity.this);
        LivenessLogQueue.getInstance().flush(BaseActivity.this);
        SelfieLogQueue.getInstance().flush(BaseActivity.this);
        NavigationLogQueue.getInstance().flush(BaseActivity.this);
    }

    protected void loadHtmlContent(WebView browser, String contentCode, String environment) {
        String htmlText = buildHtmlPage(getResourceManager().getFontTheme().regular, getResourceManager().getFontTheme().bold);
        htmlText = String.format(htmlText, getResourceManager().getThemeData(ResourceManager.ThemeSlot.Page).text);
        htmlText += contentCode + "</body></html>";
        browser.getSettings().setDefaultFontSize(18);
        browser.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", "");
        BaseActivity currentActivity = this;

        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent intent = null;
                if (request.getUrl().toString().equals("internal://help")) {
                    intent = new Intent(currentActivity, HelpActivity.class);
                    intent.putExtra("PARAMETER_IN_TRAVELLER_ID", travellerId);
                    intent.putExtra("PARAMETER_IN_ENVIRONMENT", environment);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                }

                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Returns the id of the last device whose sources equal exactly SOURCE_KEYBOARD and whose
     * description contains "Location: external", or 0 when none does. Because the test is
     * equality, a device that also reports other sources is excluded.
     */
    protected int getExternalDeviceId() {
        int externalDeviceId = 0;
        final int[] ids = InputDevice.getDeviceIds();

        // Find an external device whose only source is a keyboard.
        for (int deviceId : ids) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            if (dev.getSources() == InputDevice.SOURCE_KEYBOARD) {
                String devName = dev.toString();
                if (devName.contains("Location: external")) {
                    externalDeviceId = deviceId;
                }
            }
        }

        return externalDeviceId;
    }

    protected boolean handleMenuKey() {
        // Forwards the menu key as a click on the menu button view, when that view exists.
        View view = findViewById(ViewIds.menuButton);

        if (view != null) {
            view.performClick();
        }

        return true;
    }

    protected boolean handleExternalBack() {
        // Back from the external scanner exits without the confirmation that onBackPressed shows.
        exitApp();
        return true;
    }

    /**
     * Acts only when ShareScreenMode is set: true clears FLAG_SECURE and false adds it, which
     * blocks screenshots and non-secure displays. A null value leaves the window unchanged.
     */
    private void applyScreenSecurity() {
        if (getState() != null && getState().deviceInfo != null && getState().deviceInfo.ShareScreenMode != null) {
            if (getState().deviceInfo.ShareScreenMode) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * Single-method callback type for the public intentHandler field.
     */
    public interface IntentHandler {
        void handleIntent(Intent intent);
    }
}
