/*
 * Holds view id constants from the generated R class for the reader screens' layouts, copied when
 * the class is first loaded. The fields are public and not final, so any code can reassign one,
 * and every later reader of that field sees the new id. The ids come in two naming styles,
 * snake_case such as button_close and camelCase such as closeButton, and each field keeps the
 * exact name of the id it copies.
 */
package com.ralnevio.documentreader.api;

/**
 * All constants in this class are only references to view resources.
 */
public abstract class ViewIds {
    /**
     * Each initializer reads R.id without an import, so the generated R class must sit in this
     * same package for these lines to compile.
     */
    public static int activityMain = R.id.activity_main;
    public static int bottomPanel = R.id.bottom_panel;
    public static int buttonBack = R.id.button_back;
    public static int buttonClose = R.id.button_close;
    public static int cameraView = R.id.camera_view;
    public static int captureDialog = R.id.capture_dialog;
    public static int captureMode = R.id.capture_mode;
    public static int compactLabel = R.id.compact_label;
    public static int confirmName = R.id.confirm_name;
    public static int customView = R.id.customView;
    public static int defaultText = R.id.default_text;
    public static int documentPreview = R.id.document_preview;
    public static int dummyOverlay = R.id.dummy_overlay;
    public static int firstDialogControls = R.id.first_dialog_controls;
    public static int firstDialogMessage = R.id.first_dialog_message;
    public static int firstDialogProgress = R.id.first_dialog_progress;
    public static int icBackBackground = R.id.ic_back_background;
    public static int icBackButton = R.id.ic_back_button;
    public static int icNextButton = R.id.ic_next_button;
    public static int image = R.id.image;
    public static int layOut = R.id.lay_out;
    public static int mainHeaderText = R.id.main_header_text;
    public static int nfcAnimation = R.id.nfc_animation;
    public static int nfcAnimationImage = R.id.nfc_animation_image;
    public static int nfcAnimationLayout = R.id.nfc_animation_layout;
    public static int nfcAnimationText = R.id.nfc_animation_text;
    public static int authIcon = R.id.auth_icon;
    public static int response = R.id.response;
    public static int background = R.id.background;
    public static int rfidImage = R.id.rfidImage;
    public static int backText = R.id.back_text;
    public static int ringLayout = R.id.ring_layout;
    public static int buttonFlash = R.id.button_flash;
    public static int buttonTorch = R.id.button_torch;
    public static int cameraContainer = R.id.camera_container;
    public static int cameraLayout = R.id.camera_layout;
    public static int cancelButton = R.id.cancel_button;
    public static int cardView = R.id.card_view;
    public static int confirmDescription = R.id.confirm_description;
    public static int controlPanel = R.id.control_panel;
    public static int degreesDisplay = R.id.degrees_display;
    public static int documentIcon = R.id.document_icon;
    public static int documentName = R.id.document_name;
    public static int hintButton = R.id.hint_button;
    public static int infoButton = R.id.info_button;
    public static int infoLayout = R.id.info_layout;
    public static int nextButton = R.id.next_button;
    public static int processingDialog = R.id.processing_dialog;
    public static int progressBar = R.id.progressBar;
    public static int qualityBar = R.id.quality_bar;
    public static int rect = R.id.rect;
    public static int relativeLayout = R.id.relative_layout;
    public static int rfidErrorButton = R.id.rfid_error_button;
    public static int rfidSuccessButton = R.id.rfid_success_button;
    public static int ring = R.id.ring;

    /**
     * Views that the scan, chip-reading, crop and Bluetooth screens look up.
     */
    public static int backButton = R.id.backButton;
    public static int bluetoothButton = R.id.bluetoothButton;
    public static int captionText = R.id.captionText;
    public static int captureButton = R.id.captureButton;
    public static int cardFrame = R.id.cardFrame;
    public static int closeButton = R.id.closeButton;
    public static int controlsLayout = R.id.controlsLayout;
    public static int cropFragmentContainer = R.id.cropFragmentContainer;
    public static int cropImage = R.id.cropImage;
    public static int cropLoadingView = R.id.cropLoadingView;
    public static int cropProgressBar = R.id.cropProgressBar;
    public static int customLayoutFirst = R.id.customLayoutFirst;
    public static int customLayoutSecond = R.id.customLayoutSecond;
    public static int docImage = R.id.docImage;
    public static int faceImage = R.id.faceImage;
    public static int flashButton = R.id.flashButton;
    public static int frameModeButton = R.id.frameModeButton;
    public static int galleryButton = R.id.galleryButton;
    public static int guideline = R.id.guideline;
    public static int headerLayout = R.id.headerLayout;
    public static int helpButton = R.id.helpButton;
    public static int imageDevice = R.id.imageDevice;
    public static int leftImage = R.id.leftImage;
    public static int locationButton = R.id.locationButton;
    public static int maskView = R.id.maskView;
    public static int messageText = R.id.messageText;
    public static int overlayContainer = R.id.overlayContainer;
    public static int permissionButton = R.id.permissionButton;
    public static int pointOneText = R.id.pointOneText;
    public static int pointThreeText = R.id.pointThreeText;
    public static int pointTwoText = R.id.pointTwoText;
    public static int polygon = R.id.polygon;
    public static int primaryImage = R.id.primaryImage;
    public static int progress = R.id.progress;
    public static int ratingImage = R.id.ratingImage;
    public static int rectangleOverlay = R.id.rectangleOverlay;
    public static int resultIcon = R.id.resultIcon;
    public static int resultText = R.id.resultText;
    public static int rfidBluetoothIcon = R.id.rfidBluetoothIcon;
    public static int rfidComments = R.id.rfidComments;
    public static int rfidFrontLayout = R.id.rfidFrontLayout;
    public static int rfidIcon = R.id.rfidIcon;
    public static int rfidInfoLayout = R.id.rfidInfoLayout;
    public static int rfidPercentIcon = R.id.rfidPercentIcon;
    public static int rfidTextContent = R.id.rfidTextContent;
    public static int rfidTextHeader = R.id.rfidTextHeader;
    public static int rightImage = R.id.rightImage;
    public static int rootContainer = R.id.rootContainer;
    public static int sdkInfo = R.id.sdkInfo;
    public static int settingsButton = R.id.settingsButton;
    public static int setupTitle = R.id.setupTitle;
    public static int skipButton = R.id.skipButton;
    public static int statusView = R.id.statusView;
    public static int switchCameraButton = R.id.switchCameraButton;
    public static int tintImage = R.id.tintImage;
    public static int titleText = R.id.titleText;
    public static int torchButton = R.id.torchButton;
    public static int bleIndicator = R.id.bleIndicator;
}
