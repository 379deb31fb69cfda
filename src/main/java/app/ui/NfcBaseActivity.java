/*
 * Base activity that routes the back, menu and Enter keys, exit confirmations, network checks and
 * log forwarding through the shared dialogs and singletons. Exit dialogs record the user's choice
 * in NavigationLogQueue before reaching closeActivity, either directly or after a 500 ms delay.
 * closeActivity also resets the information alert tracked by AlertDialogManager. appConfig and
 * appSettings are public fields read by the config, session and logging methods.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenrotec.appbase.models.ApplicationResource;
import com.fenrotec.appbase.models.ApplicationState;
import com.fenrotec.appbase.models.ErrorMessageKey;
import com.fenrotec.appbase.models.LogEntry;

import util.AppLogger;
import app.util.KeyboardUtils;
import app.telemetry.DeviceTelemetry;
import logging.AppLogTask;
import logging.NavigationLogQueue;

public abstract class NfcBaseActivity extends BaseAppActivity {

    public ApplicationResource appConfig;

    public ApplicationState appSettings;

    public AppLogger logger = AppLogger.getInstance();

    /**
     * Set by finishAfterDelay, never cleared here, and reported by isExitInProgress.
     */
    private boolean finishing = false;

    public void configureActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setHomeActionContentDescription(StringResIds.stringK);
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Returns true to continue and false to stop. Result 1 shows a one-button information alert
     * with no listeners and still returns true. Result 2 shows a dialog whose button closes the
     * activity and returns false. Any other value returns true with no dialog.
     */
    public boolean checkNetworkAllowed() {
        int netResult = DeviceTelemetry.hasPoorNetworkPerformance(this);
        if (1 == netResult) {
            Dialogs.showHtmlDialog(this, getString(StringResIds.stringC),
                    null, getString(StringResIds.stringO),
                    getString(StringResIds.stringN), null, null);
            return true;
        } else if (2 == netResult) {
            Dialogs.showDialog(this, getString(StringResIds.stringC),
                    null, getString(StringResIds.stringF),
                    this::onNetworkPoorExit, null);
            return false;
        } else {
            return true;
        }
    }

    private void onNetworkPoorExit(DialogInterface dialog, int which) {
        closeActivity();
    }

    public void finishAfterDelay() {
        finishing = true;
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. closeActivity then runs 500 ms later.
        new Handler().postDelayed(this::finishDelayed, 500);
    }

    public void finishDelayed() {
        closeActivity();
    }

    private void showExitConfirmation() {
        // Both buttons have listeners, so this is never an information alert and is never
        // suppressed.
        Dialogs.showHtmlDialog(this, getString(StringResIds.stringT),
                getString(StringResIds.stringM),
                getString(StringResIds.stringJ),
                getString(StringResIds.stringG),
                this::onCloseAppConfirmed, this::onCloseAppDeclined);
    }

    /**
     * Records and flushes the choice, sends the exit broadcast, then schedules finishing. The
     * DialogInterface given to an AlertDialog button listener is the dialog itself, so casting it
     * to Dialog yields its Context.
     */
    private void onCloseAppConfirmed(DialogInterface dialog, int which) {
        logger.info("WRNFCFragmentBase",
                "exitCatch: about to call finish");
        createRequest("Close app", "Yes").flush(this);
        Intent intent = new
                Intent("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING");
        // Send local broadcast
        LocalBroadcastManager.getInstance(((Dialog) dialog).getContext())
                .sendBroadcast(intent);
        finishAfterDelay();
    }

    private void onCloseAppDeclined(DialogInterface dialog, int which) {
        createRequest("Close app", "No").flush(this);
    }

    protected void showLeaveConfirmation() {
        Dialogs.showHtmlDialog(this, getString(StringResIds.stringT),
                getString(StringResIds.stringM),
                getString(StringResIds.stringI),
                getString(StringResIds.stringH),
                this::onExitConfirmed,
                this::onExitDeclined);
    }

    /**
     * Same steps as onCloseAppConfirmed, reached from showLeaveConfirmation.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        logger.info("WRNFCFragmentBase",
                "exitOnConfirmation: about to call finish");
        createRequest("Close app", "Yes").flush(this);
        Intent intent = new
                Intent("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING");
        // Send local broadcast
        LocalBroadcastManager.getInstance(((Dialog) dialog).getContext())
                .sendBroadcast(intent);
        finishAfterDelay();
    }

    private void onExitDeclined(DialogInterface dialog, int which) {
        createRequest("Close app", "No").flush(this);
    }

    public void closeActivity() {
        // Resetting first stops the information alert tracked for this activity from blocking
        // information alerts shown after it finishes.
        AlertDialogManager.getInstance().resetInfoAlert();
        finish();
    }

    /**
     * Returns the id of an external keyboard device, or 0 if there is none.
     */
    protected int findExternalDeviceId() {
        // Only devices whose sources equal SOURCE_KEYBOARD exactly qualify, so one that also
        // reports other sources is skipped. The external test reads InputDevice.toString, and if
        // several devices match, the last one wins.
        int[] deviceIds = InputDevice.getDeviceIds();
        int externalDevId = 0;
        for (int devId : deviceIds) {
            InputDevice inputDevice = InputDevice.getDevice(devId);
            if (inputDevice.getSources() == InputDevice.SOURCE_KEYBOARD) {
                String inputDeviceString = inputDevice.toString();
                if (inputDeviceString.contains("Location: external")) {
                    externalDevId = devId;
                }
            }
        }

        return externalDevId;
    }

    protected void hideKeyboard() {
        logger.debug("WRNFCFragmentBase",
                "hideKeyboard: Hiding keyboard");
        KeyboardUtils.hideKeyboard(getApplicationContext(), this);
    }

    public boolean isExitInProgress() {
        return finishing;
    }

    public String getSessionId() {
        return appSettings.sessionId;
    }

    protected boolean handleBackKey() {
        closeActivity();
        return true;
    }

    protected boolean handleMenuKey() {
        // Clicks the viewIdLowerP0 view when the current layout has one, and reports the key as
        // handled either way.
        View menuButton = findViewById(ViewIds.viewIdLowerP0);
        if (menuButton != null) {
            menuButton.performClick();
        }

        return true;
    }

    public void logInfo(String tag, String msg) {
        // Example: appLogLevel 2 forwards logInfo messages (threshold 1) but drops logVerbose ones
        // (threshold 3). A null appSettings drops both, which also keeps getSessionId from being
        // reached.
        if (appSettings != null &&
                appSettings.appLogLevel >= 1) {
            sendLogEntry(tag, msg);
        }
    }

    public void logVerbose(String tag, String msg) {
        if (appSettings != null &&
                appSettings.appLogLevel >= 3) {
            sendLogEntry(tag, msg);
        }
    }

    private void sendLogEntry(String tag, String msg) {
        LogEntry entry = new LogEntry(getSessionId(), tag, msg);
        new AppLogTask(this).execute(entry);
    }

    public NavigationLogQueue createRequest(String title, String code) {
        // Uses the shared NavigationLogQueue singleton and returns it so callers can chain flush.
        NavigationLogQueue logQueue = NavigationLogQueue.getInstance();
        logQueue.addNavigation(title, code);
        return logQueue;
    }

    public void showExitPrompt() {
        Dialogs.showHtmlDialog(this, getString(StringResIds.stringC), "",
                getString(StringResIds.stringB),
                getString(StringResIds.stringA), this::onExitPromptConfirmed
                , null);
    }

    private void onExitPromptConfirmed(DialogInterface dialog, int which) {
        closeActivity();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Fires for both the down and up Enter events, and the event is still dispatched normally
        // afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard();
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onBackPressed() {
        logger.info("WRNFCFragmentBase",
                "onBackPressed Called");
        // Replaces the default back behaviour, so this path always asks for confirmation instead
        // of finishing.
        showExitConfirmation();
    }

    @Override
    public ApplicationResource getAppConfig() {
        return appConfig;
    }

    @Override
    public String getGenericErrorMessage() {
        // Falls back to the stringP resource until appConfig is set.
        if (null == this.appConfig) {
            return getString(StringResIds.stringP);
        } else {
            return this.appConfig.getStringByKey(ErrorMessageKey.genericErrorBody
                    .toString());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        int hardwareDevId = this.findExternalDeviceId();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only a back key from the external keyboard found above closes the activity at
                // once, with no confirmation. The test against 0 stops a device id of 0 from
                // matching when no keyboard was found. Other back keys get the default handling.
                if (hardwareDevId == event.getDeviceId() && hardwareDevId != 0) {
                    return handleBackKey();
                }
                return super.onKeyUp(keyCode, event);

            case KeyEvent.KEYCODE_MENU:
                return handleMenuKey();

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

}
