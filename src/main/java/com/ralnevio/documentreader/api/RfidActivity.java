/*
 * Runs the chip-reading screen: it reads a document chip either through the phone's own NFC
 * adapter or through an external Bluetooth card reader held in bleWrapper. onCreate binds the
 * views and subscribes to the view model, whose loading, progress, message, result, status and
 * timeout values drive the screen from then on. For Bluetooth, callbacks step from connection
 * through battery level, MTU and polling to power-on and the ATR. The ATR stores a
 * BleApduTransport in the view model and relaunches this activity single-top, so onNewIntent
 * starts the read. The shared isNeedToStopPolling flag decides whether unbindBleService stops the
 * reader's polling.
 */
package com.ralnevio.documentreader.api;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.documentreader.api.internal.utils.NfcForegroundHelper;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.nfc.IsoDepTag;

import device.callbacks.CardReaderCallbackAdapter;
import app.ui3.Id3Helper;
import ble.error.DeviceCodeException;
import ble.error.DeviceErrorException;
import app.text.ErrorMessages;
import app.docreader.callback.ReaderProcessor;
import app.docreader.result.DocumentResult;
import app.docreader.result.PackedValue;
import app.smartcard.SmartCardListener;
import nfc.ble.BleApduTransport;
import util.DeviceInfo2;
import util.Logger2;
import util.PermissionChecks;
import reader.viewmodel.NfcReaderViewModel;
import reader.viewmodel.NfcReaderViewModelFactory;
import reader.viewmodel.RfidEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RfidActivity extends BleActivity {
    /**
     * Survives configuration changes, so its loading value seeds processing again in onCreate.
     */
    private NfcReaderViewModel viewModel;

    /**
     * True while a chip read is underway; startAnimation returns early while it is set, so the
     * prompt animation never restarts during a read.
     */
    private boolean processing;

    private NfcAdapter nfcAdapter;

    /**
     * Read by unbindBleService: set true on skip, back, setup failure and final results so polling
     * stops, and false once the reader connects, polling starts or a read begins.
     */
    public boolean isNeedToStopPolling = true;

    private ImageButton skipButton;
    private Button settingsButton;
    private ProgressBar progressBar;
    private TextView rfidComments;
    private RelativeLayout rfidTextHeader;
    private LinearLayout rfidFrontLayout;
    private ImageView rfidIcon;
    private TextView rfidTextContent;
    private ImageView imageDevice;
    private ImageView resultIcon;
    private TextView sdkInfo;
    private View rfidInfoLayout;
    private ImageView rfidPercentIcon;
    private ImageView rfidBluetoothIcon;

    /**
     * Replaced on every startAnimation call after the old set is cancelled; setProcessing(true)
     * cancels whichever set is current.
     */
    AnimatorSet animatorSet = new AnimatorSet();

    /**
     * A single thread, so progress values reach the processor in arrival order and off the main
     * thread; it is shut down in onDestroy.
     */
    private final ExecutorService progressExecutor = Executors.newSingleThreadExecutor();

    /**
     * Registered in onResume and unregistered in onPause. When NFC is switched on while Bluetooth
     * is needed, the connected reader stops polling; when it is switched off, a ready Bluetooth
     * link asks for MTU, which leads to polling again.
     */
    private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                boolean isNfcEnabled = isNfcEnabled();
                if (needsBle()) {
                    if (isNfcEnabled) {
                        if (bleWrapper != null && bleWrapper.isConnected()) {
                            bleWrapper.stopPolling();
                        }
                    } else if (ensureBleReady()) {
                        requestMtu();
                    }
                }
                updateSettingsButton();
            }
        }
    };

    /**
     * Three cases: on compatible hardware the button shows only while NFC is on; without
     * Bluetooth, NFC on hides it and enables foreground dispatch if RFID is enabled and permitted,
     * NFC off shows it; otherwise its visibility is left as it was.
     */
    private void updateSettingsButton() {
        if (ScanSettings.isCompatibleHardware(bleWrapper)) {
            settingsButton.setVisibility(!isNfcEnabled() ? View.GONE : View.VISIBLE);
        } else if (!needsBle()) {
            if (isNfcEnabled()) {
                settingsButton.setVisibility(View.GONE);
                if (DocumentReader.getInstance().getProcessingSettings().isRfidEnabled()
                        && PermissionChecks.hasPermission(getApplicationContext(), Manifest.permission.NFC)) {
                    NfcForegroundHelper.enableForeground(this, nfcAdapter);
                }
            } else {
                settingsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Bounce distance is the device image height minus the full icon height for the two generic
     * document icons, or minus half of it for any other icon. Example: a 400 px device and a 200
     * px icon give 200 px for a generic document and 300 px for the USA icon.
     */
    private float computeTranslationY() {
        return imageDevice.getHeight() - (getImageTag(rfidIcon) != IconIds.documentIcon
                && getImageTag(rfidIcon) != IconIds.defaultDocumentIcon ? rfidIcon.getHeight() / 2 : rfidIcon.getHeight());
    }

    /**
     * Relies on setupViews having stored an Integer resource id as the tag; with no tag, unboxing
     * null throws NullPointerException.
     */
    private int getImageTag(ImageView imageView) {
        return ((Integer) imageView.getTag());
    }

    /**
     * Wires both buttons, chooses the document icon from the last results, then lays out the
     * device image and prompt through updateViews.
     */
    private void setupViews() {

        settingsButton.setOnClickListener(view -> {
            Intent settingsIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivity(settingsIntent);
        });

        // The flag is set before unbinding so unbindBleService stops polling; the reader then
        // fails the step with action 3 and no error.
        skipButton.setOnClickListener(v -> {
            Logger2.log("Clicked on skip button");
            isNeedToStopPolling = true;
            unbindBleService();
            DocumentReader.getInstance().failAndFinish(this, 3, null);
        });

        if (DocumentReader.getInstance().getProcessingSettings().isFeatureEnabled()) {
            rfidInfoLayout.setVisibility(View.VISIBLE);
            rfidComments.setTextColor(getResources().getColor(ColorIds.primaryColor));
        }

        // Stays hidden unless updateViews finds compatible hardware and shows it.
        rfidFrontLayout.setVisibility(View.INVISIBLE);
        // Tag type 2 with country "USA" selects the USA icon, type 2 otherwise the document icon,
        // any other type the default icon. The resource id is also stored as the tag so
        // computeTranslationY can tell the icons apart.
        int primaryType = Id3Helper.getTagType(DocumentReader.getInstance().lastResults);
        String country = getCountry();
        if (country != null && primaryType == 2 && country.equals("USA")) {
            rfidIcon.setImageResource(IconIds.usaDocumentIcon);
            rfidIcon.setTag(IconIds.usaDocumentIcon);
        } else if (primaryType == 2) {
            rfidIcon.setImageResource(IconIds.documentIcon);
            rfidIcon.setTag(IconIds.documentIcon);
        } else {
            rfidIcon.setImageResource(IconIds.defaultDocumentIcon);
            rfidIcon.setTag(IconIds.defaultDocumentIcon);
        }
        updateViews();
    }

    /**
     * Compatible hardware draws the Bluetooth device with the document icon in front of it;
     * otherwise the NFC phone image is drawn in front of the icon. updateMessage then resets the
     * prompt and restarts the animation.
     */
    private void updateViews() {
        if (ScanSettings.isCompatibleHardware(bleWrapper)) {
            rfidFrontLayout.setVisibility(View.VISIBLE);
            settingsButton.setText(DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.settingsLabel));
            imageDevice.setImageResource(IconIds.bleDeviceImage);
            rfidIcon.bringToFront();
        } else {
            imageDevice.setImageResource(IconIds.nfcDeviceImage);
            imageDevice.bringToFront();
        }

        updateMessage();
    }

    private boolean isNfcEnabled() {
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    private static void consumeEvent(RfidEvent processingEvent) {
    }

    public static void handleEvent(RfidEvent rfidEvent) {
        consumeEvent(rfidEvent);
    }

    /**
     * Observers ignore null values, which leave the current state as it was.
     */
    private void onProcessingChanged(Boolean value) {
        if (value == null) return;

        setProcessing(value);
    }

    private void onMessageChanged(String value) {
        if (value == null) return;

        sdkInfo.setText(value);
    }

    /**
     * Runs on progressExecutor, not the main thread.
     */
    private static void dispatchAction(PackedValue packedValue) {
        ((ReaderProcessor) DocumentReader.getInstance().processor).process(packedValue);
    }

    /**
     * Only values from 0 to 100 move the bar, but every value is still dispatched to the
     * processor; for example, 150 leaves the bar as it was and is still passed on.
     */
    private void onProgressUpdated(PackedValue value) {
        if (value == null) return;
        int progress = value.getMaskedExtra();
        if (progress >= 0 && progress <= 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
        progressExecutor.execute(() -> dispatchAction(value));
    }

    /**
     * Ends the activity with action 6, the last results and a timeout exception; the Void
     * parameter only matches the timeout observer.
     */
    private void timeout(Void aVoid) {
        DocumentReader reader = DocumentReader.getInstance();
        reader
                .finishWithResult(this, 6, reader.lastResults, new DeviceErrorException("Rfid reader timeout"));
    }

    /**
     * Posted after the retry delay by onProcessingFinished: it clears processing so the prompt and
     * animation come back, then resets the view model for the next tag.
     */
    private void onRetry() {
        processing = false;
        updateMessage();
        viewModel.reset();
    }

    /**
     * Called 300 ms after the result message is shown, so the user sees it before the activity
     * closes.
     */
    private void finishProcessing(int action, DeviceErrorException error) {
        Logger2
                .log(String
                        .format("Processing finished: finished with %s action, exception: %s", action, error));
        DocumentReader.getInstance().failAndFinish(this, action, error);
    }

    /**
     * Does nothing while phone NFC is on. If the MTU is already at its maximum, it calls
     * onMtuChanged(512) directly to start polling without a round trip; otherwise it requests the
     * maximum and waits for that callback.
     */
    private void requestMtu() {
        if (isNfcEnabled()) {
            return;
        }
        if (bleWrapper.isMtuValueMax()) {
            bleCallback.onMtuChanged(512);
        } else {
            bleWrapper.requestMaxMtu();
        }
    }

    private void startAnimation() {
        if (processing) {
            return;
        }

        // Posted to the icon so it runs after layout, when the heights read by computeTranslationY
        // are measured.
        rfidIcon.post(() -> {
            String country = getCountry();

            // Fades the icon in, then bounces it back and forth forever: 2250 ms per pass for USA
            // documents, 2000 ms otherwise.
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(rfidIcon, View.ALPHA, 0.0f, 1.0f);
            fadeAnim.setDuration(getResources().getInteger(LayoutIds.fadeInDuration));

            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(rfidIcon,
                    View.TRANSLATION_Y, computeTranslationY());
            translationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            translationAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            if (country != null && country.equals("USA")) {
                translationAnimator.setDuration(2250);
            } else {
                translationAnimator.setDuration(2000);
            }

            // Cancelled before replacement so two sets never drive the same view at once.
            animatorSet.cancel();
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(fadeAnim, translationAnimator);

            rfidIcon.setVisibility(View.VISIBLE);
            animatorSet.start();
        });
    }

    /**
     * Starting a read shows the processing text, hides skip and the result header, stops the
     * animation and keeps polling on unbind; ending it restarts the animation and shows skip
     * again.
     */
    private void setProcessing(boolean isProcessing) {
        this.processing = isProcessing;
        if (isProcessing) {
            isNeedToStopPolling = false;
            handler.removeCallbacks(this::updateMessage);
            sdkInfo.setText(DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.processingMessage));
            skipButton.setVisibility(View.GONE);
            rfidTextContent.setVisibility(View.VISIBLE);
            rfidTextHeader.setVisibility(View.GONE);
            animatorSet.cancel();
        } else {
            startAnimation();
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text field 1 of the last results, or null when there are none; callers compare it with
     * "USA".
     */
    private String getCountry() {
        return DocumentReader.getInstance().lastResults != null
                ? DocumentReader.getInstance().lastResults.getText(1) : null;
    }

    /**
     * The processor is started before the tag is checked, even when the method then returns early.
     * A tech-discovered intent yields an IsoDepTag from the intent's tag; a missing tag or a tag
     * without IsoDep support ends the call silently. Any other intent, such as the single-top
     * relaunch after an ATR, reads with the tag already in the view model.
     */
    private void handleIntent(Intent intent, boolean isTest) {
        Logger2.log("Intent received");
        ((ReaderProcessor) DocumentReader.getInstance().processor).start();

        IUniversalNfcTag tag;
        if (isTest) {
            String action = intent.getAction();
            Logger2.log("NfcAdapter.ACTION: " + action);
            if (action != null) {
                if (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
                    Logger2.log("Chip reading started!");

                    Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    Logger2.log("nfcTag extracted from NfcAdapter.EXTRA_TAG");
                    if (nfcTag == null) {
                        return;
                    }
                    IsoDep isoDep = IsoDep.get(nfcTag);
                    Logger2.log("IsoDep.get(nfcTag) successful");
                    if (isoDep == null) {
                        return;
                    }
                    Logger2.log("Passing to fragment");
                    tag = new IsoDepTag(isoDep);
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            tag = viewModel.getTag();
        }
        viewModel.startReading(tag, null);
    }

    /**
     * Receives the view model's error value. A retryable code, or SdkFlags.isTimeoutShown, reports
     * the error, schedules onRetry and keeps the activity open; otherwise it finishes, with action
     * 0 only for code 1 and action 4 for any other code. Example: code 1 that is not retryable
     * shows the success icon, then calls finishProcessing(0, null) after 300 ms.
     */
    public void onProcessingFinished(DocumentResult results) {
        if (results == null) {
            return;
        }
        rfidTextContent.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // Moves the icon back to its resting place now that the bounce has stopped.
        rfidIcon.animate().translationX(0).translationY(0);
        String messageString;
        int action = 0;
        boolean shouldFinish;
        DeviceErrorException error = null;
        int iconId;

        int errorCode = results.level;

        if (NfcForegroundHelper.shouldRetry(errorCode) || SdkFlags.isTimeoutShown) {
            Logger2.log("Processing finished: failed with retry attempt");
            ((ReaderProcessor) DocumentReader.getInstance().processor).handleError(new DeviceCodeException(errorCode));
            handler.postDelayed(this::onRetry, getResources().getInteger(LayoutIds.retryDelay));
            skipButton.setVisibility(View.VISIBLE);
            shouldFinish = false;
            action = 4;
        } else {
            Logger2.log("Processing finished: closing RFIDActivity, code: " + errorCode);
            shouldFinish = true;
            if (errorCode != 1) {
                action = 4;
            }
            isNeedToStopPolling = true;
        }

        // Action 4 shows the localized error title above the message for the code; the exception
        // is built on the retry path too but is only passed on when finishing.
        if (action == 4) {
            messageString = DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.errorTitle) +
                    "\n" + ErrorMessages.getMessage(this, errorCode);
            error = new DeviceErrorException(messageString);
            iconId = IconIds.errorIcon;
        } else {
            messageString = DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.finishedMessage);
            iconId = IconIds.successIcon;
        }

        showMessage(iconId, messageString);

        if (shouldFinish) {
            // Final copies for the lambda; the delay keeps the result message visible before
            // closing.
            final int finishAction = action;
            final DeviceErrorException finishError = error;
            handler.postDelayed(() -> finishProcessing(finishAction, finishError), 300);
        }
    }

    /**
     * Picks the Bluetooth prompt on compatible hardware and the default prompt otherwise.
     */
    void updateMessage() {
        String localizedDefaultMsg = DocumentReader.getInstance().getLocalizedString(this, null,
                ScanSettings.isCompatibleHardware(bleWrapper) ?
                        StringResIds.bleMessage : StringResIds.defaultMessage);

        // on legacy devices the model number in the message is replaced
        String message = DeviceInfo2.isLegacyDevice() && ScanSettings.isCompatibleHardware(bleWrapper)
                ? localizedDefaultMsg.replace("1120", "1110") : localizedDefaultMsg;

        sdkInfo.setText(message);
        // Hides the result header so the prompt replaces any earlier result.
        rfidTextHeader.setVisibility(View.GONE);
        startAnimation();
    }

    /**
     * Runs after the base checks. With an NFC adapter and no infrared scanning, the NFC permission
     * is required; with infrared scanning, the compact layout is required; with neither an adapter
     * nor infrared, it always fails. A failure fails the step with action 4 and code 600 and
     * returns false.
     */
    @Override
    protected boolean isReaderReady() {
        if (!super.isReaderReady()) {
            return false;
        }

        boolean showError = false;
        String errorMessage = null;
        if (nfcAdapter != null || ScanSettings.isInfraredScanning()) {
            if (!ScanSettings.isInfraredScanning()) {
                if (!PermissionChecks.hasPermission(getApplicationContext(), Manifest.permission.NFC)) {
                    errorMessage = Manifest.permission.NFC + " permission is missing in the AndroidManifest.xml";
                    showError = true;
                }
            } else {
                if (!ScanSettings.isCompactLayout()) {
                    errorMessage = "BTDevice API is absent. You should include BTDevice API to your project for working with external Rfid device.";
                    showError = true;
                }
            }
        } else {
            errorMessage = "Please, turn on parameter uvTorchEnable from functionality to read RFID with torch";
            showError = true;
        }

        if (showError) {
            isNeedToStopPolling = true;
            Logger2.log(errorMessage);
            DocumentReader.getInstance().failAndFinish(this, 4, new DeviceErrorException(600, errorMessage));
            return false;
        } else {
            return true;
        }
    }

    /**
     * The header is brought to the front so the result covers the animated icon.
     */
    private void showMessage(int icon, String message) {
        sdkInfo.setText(message);
        resultIcon.setImageResource(icon);
        rfidTextHeader.setVisibility(View.VISIBLE);
        rfidTextHeader.bringToFront();
    }

    /**
     * Called from onResume; tints the layer at index 2 of the progress drawable with the primary
     * color, and getDrawable throws if the drawable has fewer layers.
     */
    @Override
    public void onResultsReady() {
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable progressDrawable = layerDrawable.getDrawable(2);
        progressDrawable.setColorFilter(getResources().getColor(ColorIds.primaryColor), PorterDuff.Mode.SRC);
    }

    @Override
    public void onTransceiverRequest(RequestResponseData requestData, boolean insecureMessaging, String logMessage) {

    }

    /**
     * Polling is stopped only when the flag allows it, so a read in progress keeps the reader
     * polling.
     */
    @Override
    protected void unbindBleService() {
        Logger2.log("completeUsingBleDevice: isNeedToStopPolling=" + isNeedToStopPolling);
        if (bleWrapper != null && isNeedToStopPolling) {
            Logger2.log("Stop polling");
            bleWrapper.stopPolling();
        }
        super.unbindBleService();
    }

    @Override
    protected SmartCardListener getBleCallback() {
        return bleCallback;
    }

    /**
     * Callbacks for the Bluetooth reader. Connection or battery level leads to MTU, MTU starts
     * polling, the parameters response powers the card on, and the ATR hands a transport to the
     * view model.
     */
    private final SmartCardListener bleCallback = new CardReaderCallbackAdapter() {

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            Logger2.log("BLE has connected");
            isNeedToStopPolling = false;

            if (bleDialog != null && bleDialog.isAdded()) {
                bleDialog.dismiss();
            }

            rfidBluetoothIcon.setColorFilter(Color.GREEN);
            if (bleWrapper != null) {
                setBatteryLevel(bleWrapper.getBatteryValue(), rfidPercentIcon);
            }
        }

        @Override
        public void onDeviceStopSearching() {
            Logger2.log("onDeviceStopSearching");
            // Searching stopped without a connection, so the user is shown the permission dialog.
            if (!bleWrapper.isConnected()) {
                showPermissionDialog();
            }
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device) {
            showPermissionDialog();
        }

        @Override
        public void onLinkLossOccurred(BluetoothDevice device) {
            Logger2.log("Connection loss");
            onDeviceDisconnected(device);
        }

        @Override
        public void onMtuChanged(int maxCBLESize) {
            isNeedToStopPolling = false;
            bleWrapper.startPolling();
        }

        @Override
        public void onParametersResponse(byte[] parametersResponse) {
            bleWrapper.powerOn();
        }

        @Override
        public void onReceivedATRResponse(byte[] atr) {
            viewModel.setTag(new BleApduTransport(bleWrapper));
            Intent intent = new Intent(RfidActivity.this, RfidActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        @Override
        public void onCardStatusChanged(byte[] status, boolean flagStarted) {
            if (!flagStarted) {
                ((BleApduTransport) viewModel.getTag()).cancel();
            } else {
                bleWrapper.powerOff();
            }
        }

        @Override
        public void onBatteryValueReceived(int value) {
            Logger2.log("onCharacteristicNotified battery level: " + value);
            requestMtu();
            bleCallback.onDeviceConnected(null);
        }
    };

    @Override
    protected void notifyIfConnected() {
        updateViews();
        updateSettingsButton();

        if (viewModel.getTag() instanceof BleApduTransport) {
            super.notifyIfConnected();
        } else if (bleWrapper != null && bleWrapper.isConnected()) {
            rfidBluetoothIcon.setColorFilter(Color.GREEN);

            if (batteryValueRequested) {
                bleCallback.onDeviceConnected(null);
            } else if (ScanSettings.isKnownReader(bleWrapper)) {
                Logger2.log("Read battery level");
                bleWrapper.readBatteryLevel();
            } else {
                Logger2.log("Request new mtu");
                requestMtu();
            }
        }
    }

    @Override
    protected boolean needsBle() {
        return ScanSettings.isBleScanActive();
    }

    @Override
    public void onBackPressed() {
        isNeedToStopPolling = true;
        DocumentReader.getInstance().transceiver.nfcTag = null;
        SessionManager.getInstance().clear();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        super.onCreate(savedInstanceState);
        if (initFailed) {
            return;
        }

        setContentView(LayoutIds2.activityRfid);
        // Bounded modes 2, 3 and 4 lock landscape and mode 1 locks portrait; any other mode keeps
        // the default orientation.
        if (ScanSettings.getBoundedMode() == 2
                || ScanSettings.getBoundedMode() == 3
                || ScanSettings.getBoundedMode() == 4) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (ScanSettings.getBoundedMode() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        skipButton = findViewById(ViewIds.skipButton);
        settingsButton = findViewById(ViewIds.settingsButton);
        progressBar = findViewById(ViewIds.progressBar);
        rfidFrontLayout = findViewById(ViewIds.rfidFrontLayout);
        rfidPercentIcon = findViewById(ViewIds.rfidPercentIcon);
        rfidBluetoothIcon = findViewById(ViewIds.rfidBluetoothIcon);

        if (!ScanSettings.isSoundEnabled()) {
            skipButton.setVisibility(View.GONE);
        }
        rfidTextHeader = findViewById(ViewIds.rfidTextHeader);
        sdkInfo = findViewById(ViewIds.sdkInfo);
        sdkInfo.setText(DocumentReader.getInstance().getLocalizedString(this, null, StringResIds.defaultMessage));
        rfidTextContent = findViewById(ViewIds.rfidTextContent);
        rfidIcon = findViewById(ViewIds.rfidIcon);
        imageDevice = findViewById(ViewIds.imageDevice);
        resultIcon = findViewById(ViewIds.resultIcon);
        rfidComments = findViewById(ViewIds.rfidComments);
        rfidInfoLayout = findViewById(ViewIds.rfidInfoLayout);

        viewModel = new ViewModelProvider(this, new NfcReaderViewModelFactory(getApplication())).get(NfcReaderViewModel.class);
        // Seeded before setupViews so that recreating the activity during a read does not restart
        // the animation through updateMessage.
        this.processing = Boolean.TRUE.equals(viewModel.getLoading().getValue());
        setupViews();
        // All results from here on arrive through these observers, scoped to this activity's
        // lifecycle.
        viewModel.getLoading().observe(this, value -> onProcessingChanged((Boolean) value));
        viewModel.getResultText().observe(this, value -> onMessageChanged((String) value));
        viewModel.getProgress().observe(this, value -> onProgressUpdated((PackedValue) value));
        viewModel.getError().observe(this, value -> onProcessingFinished((DocumentResult) value));
        viewModel.getStatus().observe(this, new EventObserver());
        viewModel.getTimeout().observe(this, value -> timeout((Void) value));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        progressExecutor.shutdown();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.log("onNewIntent");
        String action = intent.getAction();
        boolean isacardTest = action != null && action.equals(NfcAdapter.ACTION_TECH_DISCOVERED);
        handleIntent(intent, isacardTest);
        isNeedToStopPolling = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.log("onPause");
        if (isNfcEnabled() && PermissionChecks.hasPermission(getApplicationContext(), Manifest.permission.NFC)) {
            NfcForegroundHelper.disableForeground(this, nfcAdapter);
        }

        try {
            unregisterReceiver(adapterStateReceiver);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        if (bleWrapper != null) {
            bleWrapper.removeCallback(bleCallback);
        }
        Logger2.log("OnPause: all reg_done");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.log("onResume");
        onResultsReady();
        try {
            IntentFilter adapterStateFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);

            registerReceiver(adapterStateReceiver, adapterStateFilter);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        updateSettingsButton();
    }
}
