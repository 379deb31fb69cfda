/*
 * Wraps a shared DocumentReader instance to capture identity documents and turn its output into
 * CaptureResult or ScanData objects. The static start call loads a license and the bundled
 * "db.dat" asset on an AsyncTask, and the reader reports back through onLicenseInitialized.
 * ScanFlags.pending makes later start calls report success without loading again. begin then
 * configures a scenario and launches capture with captureCallback, whose events pass through
 * onCaptureCompleted into handleResult, which picks the MRZ path (publishResult) or the OCR path
 * (publishOcr). The static context, authenticityEnabled and authAttempts are shared by all
 * instances, and start must run before begin so that context is set.
 */
package app.valvono;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import app.docreader.result.DocumentResult;
import app.docreader.result.FeatureResult;
import app.docreader.result.FieldGroup;
import app.docreader.result.FieldSet;
import app.docreader.result.FieldValue;
import app.docreader.result.Id3TagInfo;
import app.docreader.result.LineBlock;
import app.result.ElementBase;
import app.result.PageResult;
import app.scan.RawImageResult;
import text.TextLanguages;
import app.ui2.BaseActivity;
import app.ui2.CaptureResult;
import ble.error.DeviceErrorException;
import callbacks.ActionListener;
import com.ralnevio.documentreader.api.DocumentReader;
import com.solvenix.wrcore.restapi.DocumentAuthenticityApi.AuthenticityCheck;
import com.solvenix.wrcore.restapi.DocumentAuthenticityApi.AuthenticityChecks;
import com.solvenix.wrcore.restapi.DocumentAuthenticityApi.AuthenticityElement;
import com.solvenix.wrcore.restapi.DocumentAuthenticityApi.DocumentTypeInfo;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.DateFormatUtil;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrcore.util.TextFormatUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Instance fields hold the per-capture settings that begin assigns; the static fields survive
 * across instances so one manager can start the reader and another can run captures.
 */
public class DocumentCaptureManager {

    /**
     * NoPortrait skips the portrait image entirely, ExtractOnly only checks that an image came
     * out, and Validate also reads a portrait quality entry from the result paragraphs.
     */
    public enum PortraitMode {
        NoPortrait,
        ExtractOnly,
        Validate
    }

    /**
     * Receives the outcome of start; every path shown passes -1 as errorCode on success and 121 on
     * failure.
     */
    public interface ResultCallback {
        void onResult(boolean result, int errorCode, String errorMessage);
    }

    /**
     * onAction carries status codes: 0 for cancel, error, timeout or a thrown exception, -1 for
     * missing authenticity data, -13 for an invalid document, and -17 or -18 for portrait
     * problems. onSuccess carries MRZ results, and onOcrResult carries results without an MRZ.
     */
    public interface CaptureCallback {
        void onAction(int action);
        void onSuccess(boolean isPassport, CaptureResult result, int imageIndex);
        void onOcrResult(ScanData result, boolean isPassport, int imageIndex);
    }

    /**
     * Read in publishResult: while it is false, a documentTypeStatus of 2 ends the capture with
     * action -13 instead of a result.
     */
    private boolean allowInvalid;
    private PortraitMode portraitMode;
    private int jpegQuality;
    private boolean failOnPortraitError;
    private CaptureCallback listener;
    /**
     * Set by start and by the InitTask constructor; used for reader init, asset loading, launch
     * and localised type names, so it must be non-null before begin runs.
     */
    private static Context context;
    private BaseActivity hostContext;
    private int captureIndex;
    /**
     * Reloaded from configuration on each start and switched off by configureScenario once
     * authAttempts reaches the configured maximum; being static, that switch-off also holds for
     * later manager instances until start reloads it.
     */
    private static boolean authenticityEnabled;
    /**
     * Counts scenarios configured with authenticity enabled and is copied into each result; being
     * static, it accumulates over every capture in the process.
     */
    private static int authAttempts;
    private boolean extraFlag = false;
    /**
     * Static monitor that serialises getIntField across all instances.
     */
    private static final Object lock = new Object();
    /**
     * Kept as a field so the same listener object is handed to launch on every begin; it only
     * forwards to onCaptureCompleted.
     */
    private final ActionListener captureCallback
            = (action, result, rawResponse) -> onCaptureCompleted(action, result, rawResponse);

    public DocumentCaptureManager() {
    }

    /**
     * Returns true for null or whitespace-only text, e.g. "  " gives true and " a" gives false.
     */
    private boolean isBlank(String check) {
        if(null != check) {
            try {
                if (!check.trim().isEmpty())
                    return false;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    // passport document code and a two-line MRZ (44 + separator + 44)
    private boolean isValidPassport(CaptureResult result) {
        // indexOf('P') == 0 requires the code to start with P, so "P<" passes and "ID" fails; the
        // length check applies to the MRZ after buildDocumentData has replaced newlines with '^'.
        return null != result.documentCode
                && null != result.mrz
                && result.documentCode.indexOf('P') == 0
                && result.mrz.length() == 89;
    }

    /**
     * Runs as the completion callback of launchWithParams: it applies feature and processing
     * settings, reports to the caller, and only then records success in ScanFlags so that later
     * start calls skip loading.
     */
    private static void onLicenseInitialized(ResultCallback callback, boolean success, DeviceErrorException ex) {
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withClickable(true).apply();
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withVisible(true).apply();
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withEnabled(false).apply();
        DocumentReader.getInstance().getProcessingSettings().toBuilder().withRotation(2).build();
        DocumentReader.getInstance().getProcessingSettings().toBuilder().withDocumentCheck(false).build();
        DocumentReader.getInstance().getProcessingSettings().toBuilder().withAutoCapture(false).build();
        DocumentReader.getInstance().getProcessParams().timeout = 0.0;
        DocumentReader.getInstance().getProcessParams().doBarcodes = new String[]{
                TextLanguages.getLanguage(5)
        };

        // Stays empty unless the reader supplied an exception, so a clean success reports an empty
        // message.
        String result = "";
        if (ex != null) {
            result = ex.getMessage();
        }

        Logger2.instance.println(4, "WRDocumentCapture_Doc", "License expiry date:" + DocumentReader.getInstance().getNfcHandler().getExpiryDate());

        Logger2.instance.println(4, "WRDocumentCapture_Doc", "DocumentCapture Initialize: success = " + success + ", error = " + result);
        // On success the message is the exception text or ""; on failure it is always "Invalid
        // license" with code 121, whatever the exception said.
        callback.onResult(success, success ? -1 : 121, (success ? result : "Invalid license"));

        // start and InitTask both test ScanFlags.pending, so after a successful load every further
        // start answers immediately with success.
        ScanFlags.setPending(success);
    }

    /**
     * Exceptions are logged and reach the listener as action 0.
     */
    private void onCaptureCompleted(int action, DocumentResult result, DeviceErrorException rawResponse){

        // Dispatches on the reader's action code; codes 3, 4 and 6 all map to onAction(0), so the
        // listener sees cancel, error and timeout alike, while code 1 only logs the current title
        // and subtitle.
        try {

            Logger2.instance.println(4, "WRDocumentCapture_Doc", "onCompleteCallback: action = " + action);
            if (action == 0) {
                Logger2.instance.println(4, "WRDocumentCapture_Doc", "IMAGE CAPTURE COMPLETE ");
                // Stores the page before handleResult so that onSuccess and onOcrResult report the
                // page this result belongs to.
                captureIndex = result.page;
                handleResult(result, false);

            } else if (action == 2) {
                Logger2.instance.println(4, "WRDocumentCapture_Doc", "onCompleted: action = MORE_PAGES_AVAILABLE ");
                // Switches the hint and guide to the next-page strings, then handles the result as
                // partial; a partial result without an MRZ is dropped in handleResult.
                setHintText(hostContext.getLocalizedString(StringIds.nextPageHint));
                setGuideText(hostContext.getLocalizedString(StringIds.nextPageGuide));
                handleResult(result, true);

            } else if (action == 3) {
                Logger2.instance.println(6, "WRDocumentCapture_Doc", "IMAGE CAPTURE CANCELLED ");
                Logger2.instance.println(4, "WRDocumentCapture_Doc", "onCompleted: action = CANCEL ");
                listener.onAction(0);

            } else if (action == 4) {
                Logger2.instance.println(4, "WRDocumentCapture_Doc", "onCompleted: action = ERROR");
                Logger2.instance.println(6, "WRDocumentCapture_Doc", "IMAGE CAPTURE ERROR: " + rawResponse);
                listener.onAction(0);

            } else if (action == 6) {
                Logger2.instance.println(4, "WRDocumentCapture_Doc", "onCompleted: action = TIMEOUT");
                Logger2.instance.println(6, "WRDocumentCapture_Doc", "IMAGE CAPTURE TIMEOUT");
                listener.onAction(0);

            } else if (action == 1) {
                Logger2.instance.println(4, "WRDocumentCapture_Doc", "onCompleted: action = PROCESS"
                        +"status " + DocumentReader.getInstance().getFeatureSettings().getTitle()
                        +"result status " + DocumentReader.getInstance().getFeatureSettings().getSubtitle());
            }

        } catch (Exception e) {
            Logger2.instance.println(6, "WRDocumentCapture_Doc", " EXCEPTION: " + e.getMessage());
            listener.onAction(0);
        }

    }

    /**
     * Returns null for null or non-numeric input, because Integer.parseInt throws in both cases,
     * e.g. "2015" gives 2015 and "n/a" gives null.
     */
    private Integer parseIntOrNull(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reports ExtractionFailed as -17 and ValidationFailed as -18 through onAction and returns
     * false for them; every other value returns true with no callback.
     */
    private boolean checkValidation(CaptureResult.PortraitValidation result) {

        switch (result) {
            case ExtractionFailed:
                listener.onAction(-17);
                return false;
            case ValidationFailed:
                listener.onAction(-18);
                return false;
        }
        return true;
    }

    /**
     * Decodes the base64 image, scales it to 100x100 and installs it as a preview; rearImage
     * selects the border drawable, otherwise the loading drawable. Blank input leaves the current
     * drawable in place.
     */
    private void setPhotoPreview(String encodedImage, boolean rearImage) {

        if(TextFormatUtil.isBlank(encodedImage)) {
            return;
        }

        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, 100, 100, true);
        BitmapDrawable drawable = new BitmapDrawable(hostContext.getResources(), scaledBitmap);
        if (rearImage) {
            DocumentReader.getInstance().getFeatureSettings().toBuilder().withBorderDrawable(drawable).apply();
        } else {
            DocumentReader.getInstance().getFeatureSettings().toBuilder().withLoadingDrawable(drawable).apply();
        }
    }

    private void fillImages(CaptureResult dto, DocumentResult result) {

        // Index 0 becomes documentImage and index 1 becomes backImage; a missing bitmap yields ""
        // through encodeBitmapToBase64.
        dto.documentImage = encodeBitmapToBase64(result.getBitmapByTypeAndIndex(207, 1, 0));
        dto.backImage = encodeBitmapToBase64(result.getBitmapByTypeAndIndex(207, 1, 1));
        // With NoPortrait the portrait is never read and stays "", which evaluatePortraitQuality
        // never inspects in that mode.
        dto.portraitImage = PortraitMode.NoPortrait.equals(portraitMode)
                ? ""
                : encodeBitmapToBase64(result.getBitmapByType(201, 6));
    }

    /**
     * Called after a partial passport result is accepted: it disables focus and reinitialises the
     * reader with the static context, ending the multi-page session.
     */
    private void resetCapture() {
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withFocusable(false).apply();
        DocumentReader.getInstance().init(context);
    }

    /**
     * Produces single-line base64 (NO_WRAP) of a JPEG at jpegQuality; a null bitmap, failed
     * compression or any exception gives "", which evaluatePortraitQuality reads as a failed
     * extraction.
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {

        String encodedString = "";
        if (null != bitmap) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                try {
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos)) {
                        byte[] imageBytes = baos.toByteArray();
                        byte[] encoded = Base64.encode(imageBytes, Base64.NO_WRAP);
                        encodedString = new String(encoded);
                    }
                } catch (Exception e) {
                    Logger2.instance.println(6, "WRDocumentCapture_Doc", "Error compressing image: " + e.getMessage());
                }
            } catch (IOException e) {
                Logger2.instance.println(6, "WRDocumentCapture_Doc", "Error compressing image: " + e.getMessage());
            }
        }
        return encodedString;
    }

    /**
     * Builds one AuthenticityCheck per page and one AuthenticityElement per element of that page,
     * copying the raw codes and resolving their names through the static context. handleResult
     * only calls it when imageData is non-null.
     */
    private AuthenticityChecks buildAuthenticityResult(DocumentResult result) {

        AuthenticityChecks dto = new AuthenticityChecks();

        dto.status = result.imageData.combinedResult();
        dto.checks = new ArrayList<>();

        for (PageResult check : (List<PageResult>) result.imageData.pages) {
            AuthenticityCheck checkResult = new AuthenticityCheck();
            checkResult.type = check.type;
            checkResult.typeName = check.typeText(context);
            checkResult.status = check.combinedResult();
            checkResult.elements = new ArrayList<>();
            for (ElementBase element : (List<ElementBase>) check.elements) {
                AuthenticityElement checkElement = new AuthenticityElement();
                checkElement.status = element.result;
                checkElement.elementType = element.type;
                checkElement.elementTypeName = element.typeText(context);
                checkElement.elementDiagnose = element.diagnose;
                checkElement.elementDiagnoseName = element.diagnoseText(context);
                checkResult.elements.add(checkElement);
            }
            dto.checks.add(checkResult);
        }

        return dto;
    }

    /**
     * Builds one DocumentTypeInfo per words entry, in list order, so index 0 matches the entry
     * that buildOcrResult and publishOcr read.
     */
    private ArrayList buildDocumentTypes(DocumentResult documentResult) {

        ArrayList<DocumentTypeInfo> documentTypes = new ArrayList<>();
        for (Id3TagInfo wordInfo : (List<Id3TagInfo>) documentResult.words) {

            DocumentTypeInfo documentTypeInfo = new DocumentTypeInfo();
            documentTypeInfo.name = wordInfo.name;
            documentTypeInfo.documentId = String.valueOf(wordInfo.documentId);
            documentTypeInfo.ICAOCode = wordInfo.icao;
            documentTypeInfo.FDSID = new ArrayList<>();
            // A null fdsIds array leaves FDSID as an empty list, never null.
            if(null != wordInfo.fdsIds)  {
                for (int i : wordInfo.fdsIds)
                    documentTypeInfo.FDSID.add(i);
            }
            documentTypeInfo.dType = wordInfo.dType;
            documentTypeInfo.dFormat = wordInfo.dFormat;
            documentTypeInfo.dMRZ = wordInfo.dMRZ;
            documentTypeInfo.dDescription = wordInfo.dDescription;
            // A non-numeric year text becomes null rather than aborting the loop.
            documentTypeInfo.dYear = parseIntOrNull(wordInfo.yearText);
            documentTypeInfo.dCountryName = wordInfo.countryName;
            documentTypeInfo.isDeprecated = wordInfo.deprecated;
            documentTypeInfo.pageIndex = wordInfo.pageIndex;
            documentTypes.add(documentTypeInfo);
        }
        return documentTypes;
    }

    private ScanData buildOcrResult(DocumentResult result) {
        ScanData dto = new ScanData();
        OcrData ocrFields = new OcrData();
        OcrData barcodeFields = new OcrData();

        try {
            // Image extraction runs first and any exception is swallowed, so a failure here still
            // lets the text fields below be filled; a null result also throws here, and the null
            // check below then returns dto without text data.
            dto.documentImageRear = encodeBitmapToBase64(result.getBitmapByTypeAndIndex(207, 1, 1));
            dto.documentImageFront = encodeBitmapToBase64(result.getBitmapByTypeAndIndex(207, 1, 0));

        } catch (Exception ignored) {
        }

        if (null != result && null != result.layout) {
            // The first words entry supplies documentType and regulaDocumentType; with no entries
            // the type becomes "FIX_DOCUMENT_TYPE", which publishOcr never counts as a passport.
            if (result.words.size() > 0) {
                dto.documentType = String.valueOf(((Id3TagInfo) result.words.get(0)).dType);
                dto.regulaDocumentType = String.valueOf(((Id3TagInfo) result.words.get(0)).name);
            } else {
                dto.documentType = "FIX_DOCUMENT_TYPE";
            }

            Logger2.instance.println(4, "WRDocumentCapture_Doc", "Storing OCR data...");
            // verified is set false here and true before the barcode block, so any result with a
            // layout ends with verified true.
            dto.verified = false;

            ocrFields.documentNumber = result.getTextByType(2, 17);
            ocrFields.personalNumber = result.getTextByType(3, 17);
            ocrFields.dateOfBirth = result.getTextByType(4, 17);
            ocrFields.dateOfExpiry = result.getTextByType(5, 17);
            ocrFields.issuingStateName = result.getTextByType(8, 17);
            ocrFields.surname = result.getTextByType(9, 17);
            ocrFields.nationality = result.getTextByType(12, 17);
            ocrFields.optionalData = result.getTextByType(185, 17);
            ocrFields.surnameAndGivenNames = result.getTextByType(25, 17);
            ocrFields.dateOfIssue = result.getTextByType(38, 17);
            ocrFields.documentType = result.getTextByType(1, 17);
            ocrFields.givenNames = result.getTextByType(76, 17);
            ocrFields.addressStreet = result.getTextByType(77, 17);
            ocrFields.placeOfBirth = result.getTextByType(78, 17);
            ocrFields.sex = result.getTextByType(79, 17);

            // Falls back to the first line of the full text, e.g. "ANNA\nMARIA" gives "ANNA"; if
            // that text is null too, givenNames stays null.
            if (null == ocrFields.givenNames) {
                String tmp = result.getText(17);
                if (null != tmp) {
                    String firstLine = tmp.split("\n")[0];
                    ocrFields.givenNames = null == firstLine ? null : firstLine;
                }
            }

            try {
                // Adds every layout field that isOcrField accepts as an AdditionalField, skipping
                // any name already present; an exception is logged and keeps whatever entries were
                // added before it.
                for (FieldGroup field : (List<FieldGroup>) result.layout.fields) {

                    if (isOcrField(field.type)) {
                        if(!containsName(ocrFields.additionalData,field.getName(context)))
                            ocrFields.additionalData.add(new AdditionalField(field.getName(context), result.getText(field.type)));
                    }
                }
            } catch (Exception ex) {
                Logger2.instance.println(6, "WRDocumentCapture_Doc", ex.getMessage());
            }

            // The portrait is encoded from result.getBitmap(201) here, not through getBitmapByType
            // as in fillImages.
            dto.portraitImage = encodeBitmapToBase64(result.getBitmap(201));

            Logger2.instance.println(4, "WRDocumentCapture_Doc", "Storing barcode data...");
            dto.verified = true;

            // Reads the same fifteen field types as above, with 18 instead of 17 as the second
            // argument, into barcodeFields.
            barcodeFields.documentNumber = result.getTextByType(2, 18);
            barcodeFields.personalNumber = result.getTextByType(3, 18);
            barcodeFields.dateOfBirth = result.getTextByType(4, 18);
            barcodeFields.dateOfExpiry = result.getTextByType(5, 18);
            barcodeFields.issuingStateName = result.getTextByType(8, 18);
            barcodeFields.surname = result.getTextByType(9, 18);
            barcodeFields.nationality = result.getTextByType(12, 18);
            barcodeFields.optionalData = result.getTextByType(185, 18);
            barcodeFields.surnameAndGivenNames = result.getTextByType(25, 18);
            barcodeFields.dateOfIssue = result.getTextByType(38, 18);
            barcodeFields.documentType = result.getTextByType(1, 18);
            barcodeFields.givenNames = result.getTextByType(76, 18);
            barcodeFields.addressStreet = result.getTextByType(77, 18);
            barcodeFields.placeOfBirth = result.getTextByType(78, 18);
            barcodeFields.sex = result.getTextByType(79, 18);

            try {
                // Values again come from getText(field.type) with no second argument, so this list
                // is built the same way as the OCR one.
                for (FieldGroup field : (List<FieldGroup>) result.layout.fields) {

                    if (isOcrField(field.type)) {
                        if(!containsName(barcodeFields.additionalData,field.getName(context)))
                            barcodeFields.additionalData.add(new AdditionalField(field.getName(context), result.getText(field.type)));
                    }
                }
            } catch (Exception ex) {
                Logger2.instance.println(6, "WRDocumentCapture_Doc", ex.getMessage());
            }
            // ocrData and barcodeData are only attached when the result has a layout.
            dto.ocrData = ocrFields;
            dto.barcodeData = barcodeFields;
        }

        return dto;

    }

    /**
     * Text fields are filled only when getGroup(51) is non-null, while the images are filled in
     * either case; a null mrz afterwards sends handleResult down the OCR path.
     */
    private CaptureResult buildDocumentData(DocumentResult result) {

        CaptureResult dto = new CaptureResult();

        if (null != result.getGroup(51)) {
            dto.documentCode = result.getText(0);
            dto.documentCodeStatus = getIntField(0, result);
            dto.documentNumber = result.getText(1);
            dto.issuingState = result.getText(2);
            dto.documentTypeStatus = getIntField(2, result);
            // Converts from the yyyyMMdd format set in configureScenario to yyMMdd, e.g.
            // "19850412" becomes "850412".
            dto.dateOfBirth = DateFormatUtil.reformatDate(
                    result.getText(3),
                    "yyyyMMdd",
                    "yyMMdd");

            dto.dateOfBirthCheckDigit = getIntField(3, result);

            dto.dateOfExpiry = DateFormatUtil.reformatDate(
                    result.getText(5),
                    "yyyyMMdd",
                    "yyMMdd");

            dto.dateOfExpiryCheckDigit = getIntField(5, result);
            dto.surname = result.getText(8);
            dto.givenNames = result.getText(9);

            // When both surname and given names are blank, surname takes the text of type 25
            // instead.
            if (isBlank(dto.surname) && isBlank(dto.givenNames))
                dto.surname = result.getText(25);

            dto.nationality = result.getText(12);
            dto.optionalDataLine = result.getText(26);

            dto.mrz = result.getText(51);
            // Joins the MRZ lines into one string: two lines of 44 characters become 44 + '^' +
            // 44, which is 89 characters.
            if (null != dto.mrz)
                dto.mrz = dto.mrz.replace('\n', '^');

            dto.mrzStatus = getIntField(51, result);
            dto.personalData1 = result.getText(32);
            dto.personalData2 = result.getText(33);
            dto.personalData3 = result.getText(34);
        }

        fillImages(dto, result);
        return dto;
    }

    /**
     * Base64-decodes the license, reads the whole "db.dat" asset and hands both to
     * launchWithParams, whose callback finishes the work in onLicenseInitialized. Exceptions here
     * report code 121: "Unable to load DB" when the message equals "db.dat", otherwise "Invalid
     * license".
     */
    private static void initDocumentReader(ResultCallback callback, String encoded) {

        byte[] decodedStream = Base64.decode(encoded, 0);
        AssetManager assetManager = context.getAssets();
        try (InputStream databaseStream = assetManager.open("db.dat")) {

            byte[] data = new byte[databaseStream.available()];
            databaseStream.read(data);

            // license bytes plus the database bundled in the assets
            RawImageResult response = new RawImageResult(decodedStream, data);
            // Disables the check on the bytes before launch.
            response.setCheckResult(false);
            DocumentReader.getInstance().launchWithParams(context, response, (success, ex)
                    -> onLicenseInitialized(callback, success, ex));
        }
        catch (Exception e) {
            Logger2.instance.println(3, "WRDocumentCapture_Doc", "Initialize failed: " + e.getMessage());
            if ("db.dat".equals(e.getMessage()))
                callback.onResult(false, 121, "Unable to load DB");
            else
                callback.onResult(false, 121, "Invalid license");
        }
    }

    /**
     * Stores the context and reloads the authenticity switch on every call. When an earlier load
     * succeeded it answers at once with -1 and ""; otherwise InitTask runs, and its callbacks can
     * then arrive on the background thread rather than the caller's.
     */
    public static void start(Context ctx, ResultCallback callback, String encodedLicense) {

        context = ctx;
        authenticityEnabled = ConfigManager.getInstance().getBoolean("DocumentAuthenticityCheck");
        if (ScanFlags.pending) {
            callback.onResult(true, -1, "");
        } else {
            new DocumentCaptureManager().new InitTask(context, callback, encodedLicense).execute();
        }
    }

    /**
     * The guide goes into the subtitle setting; the action 1 log in onCaptureCompleted reads it
     * back.
     */
    static void setGuideText(String text) {
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withSubtitle(text).apply();
    }

    /**
     * Requires hostContext to be set, because it reads localised strings and preview images. It
     * sets the processing parameters, then optionally switches to the authenticity scenario, and
     * starts a new session last so the session picks up every setting.
     */
    private void configureScenario() {

        DocumentReader.getInstance().getProcessingSettings().toBuilder().withVideoEnabled(false).build();
        // Assigns TRUE to multipageProcessing and keeps the same value in enabled, which later
        // becomes checkHologram.
        Boolean enabled = DocumentReader.getInstance().getProcessParams().multipageProcessing = Boolean.TRUE;
        DocumentReader.getInstance().getProcessingSettings().toBuilder().withBarcodeEnabled(false).build();
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withFocusable(true).apply();

        Logger2.instance.println(4, "WRDocumentCapture_Doc", "SET SCENARIO: FullProcess");
        DocumentReader.getInstance().getProcessParams().scenario = "FullProcess";

        setPhotoPreview(hostContext.getResourceManager().getImageSource(hostContext.getLocalizedString(StringIds.rearPreviewImage)), true);
        setPhotoPreview(hostContext.getResourceManager().getImageSource(hostContext.getLocalizedString(StringIds.frontPreviewImage)), false);

        Logger2.getInstance().debug("WRDocumentCapture_Doc", "DocumentAuthenticityCheck attempts at " + authAttempts);

        // With a configured maximum of 3, calls with 0, 1 and 2 attempts run FullAuth and
        // increment the counter, and the fourth call sees 3 and turns authenticity off until start
        // reloads it.
        if (authenticityEnabled && authAttempts >= ConfigManager.getInstance().getInteger("DocumentAuthenticityCheckMaxAttempts")) {
            Logger2.getInstance().debug("WRDocumentCapture_Doc", "DocumentAuthenticityCheck disabled");
            authenticityEnabled = false;
        }

        if (authenticityEnabled) {

            authAttempts++;
            Logger2.getInstance().debug("WRDocumentCapture_Doc", "DocumentAuthenticityCheck enabled");
            DocumentReader.getInstance().getProcessParams().checkHologram = enabled;
            // Replaces the FullProcess scenario set above, so authenticity captures run FullAuth.
            DocumentReader.getInstance().getProcessParams().scenario = "FullAuth";
            DocumentReader.getInstance().getProcessParams().processAuth = 16777215;
        }

        // Must match the input pattern "yyyyMMdd" used by buildDocumentData when it reformats
        // dates.
        DocumentReader.getInstance().getProcessParams().dateFormat = "yyyyMMdd";

        setHintText(hostContext.getLocalizedString(StringIds.firstPageHint));
        setGuideText(hostContext.getLocalizedString(StringIds.firstPageGuide));

        DocumentReader.getInstance().startNewSession();

    }

    /**
     * The hint goes into the title setting, which the action 1 log reads back.
     */
    static void setHintText(String text) {
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withTitle(text).apply();
    }

    /**
     * Reinitialises the reader with the static context without touching feature settings, unlike
     * resetCapture.
     */
    static void resetReader() {
        DocumentReader.getInstance().init(context);
    }

    /**
     * While authenticity is on, a result without imageData ends the capture with action -1.
     * Otherwise a non-null MRZ goes to publishResult, partial or final, a final result without an
     * MRZ goes to publishOcr, and a partial one without an MRZ is ignored.
     */
    private void handleResult(DocumentResult result, boolean isPartialResult) {

        if (authenticityEnabled && result.imageData == null) {
            Logger2.getInstance().println(5, "WRDocumentCapture_Doc", "Document capture missing authenticity results");
            listener.onAction(-1);
            return;
        }

        ArrayList documentTypes = buildDocumentTypes(result);
        AuthenticityChecks authenticityResult = authenticityEnabled && result.imageData != null ? buildAuthenticityResult(result) : null;
        CaptureResult dto = buildDocumentData(result);

        if (null != dto.mrz) {
            publishResult(isPartialResult, dto, result, authenticityResult, documentTypes);
        } else {
            if (!isPartialResult) {
                publishOcr(result, authenticityResult, documentTypes);
            }
        }
    }

    /**
     * Linear scan by equals on idDocumentCode; buildOcrResult uses it to keep each field name at
     * most once per additionalData list.
     */
    private boolean containsName(final List<AdditionalField> list, final String name){
        for(AdditionalField item : list){
            if(item.idDocumentCode.equals(name)){
                return true;
            }
        }
        return false;
    }

    /**
     * Status -1 means "best available": it tries 3, then 18, then 17, so a field whose values have
     * statuses 17 and 18 yields the 18 value. Any other status returns the first value with
     * exactly that status, or null.
     */
    private FieldValue findField(FieldGroup field, int status) {
        if (status == -1) {
            FieldValue value = findField(field, 3);
            if (value != null)
                return value;

            value = findField(field, 18);
            if (value != null)
                return value;

            return findField(field, 17);
        } else {
            for (Object item : field.fieldValues) {
                FieldValue fieldValue = (FieldValue) item;
                if (fieldValue.status == status)
                    return fieldValue;
            }
        }
        return null;
    }

    /**
     * Returns the first field of the given type with subType 0; a field of that type with another
     * subType is never returned.
     */
    private FieldGroup findFirstField(int type, FieldSet fieldSet) {

        for (Object item : fieldSet.fields) {
            FieldGroup field = (FieldGroup) item;
            if (field.type == type && field.subType == 0)
                return field;
        }

        return null;
    }

    /**
     * Validate mode treats an empty portrait as ExtractionFailed. Otherwise the first item of type
     * 7 found in the paragraphs decides: result 0 or 2 fails, while 1 or any other value succeeds.
     * With no such item the portrait counts as valid. portraitBase64 must be non-null outside
     * NoPortrait.
     */
    private CaptureResult.PortraitValidation evaluatePortraitQuality(PortraitMode portraitMode, DocumentResult result, String portraitBase64) {

        if (PortraitMode.NoPortrait.equals(portraitMode)) {

            return CaptureResult.PortraitValidation.NotApplicable;

        } else if (PortraitMode.ExtractOnly.equals(portraitMode)) {

            return portraitBase64.equals("")
                    ? CaptureResult.PortraitValidation.ExtractionFailed
                    : CaptureResult.PortraitValidation.ExtractionSucceeded;
        }

        // if extracting didn't produce an image
        if (portraitBase64.equals("")) {
            return CaptureResult.PortraitValidation.ExtractionFailed;
        }

        List<LineBlock> paragraphs = result.paragraphs;

        for (int i = 0; i < paragraphs.size(); i++) {

            for (int j = 0; j < paragraphs.get(i).items.size(); j++) {

                FeatureResult textFieldValue = (FeatureResult) paragraphs.get(i).items.get(j);

                if (textFieldValue.type == 7) {

                    switch (textFieldValue.result) {
                        case 0:
                            Log.i("WRDocumentCapture_Doc", "Portrait image quality: error");
                            return CaptureResult.PortraitValidation.ValidationFailed;
                        case 1:
                            Log.i("WRDocumentCapture_Doc", "Portrait image quality: ok");
                            return CaptureResult.PortraitValidation.ValidationSucceeeded;
                        case 2:
                            Log.i("WRDocumentCapture_Doc", "Portrait image quality: not done");
                            return  CaptureResult.PortraitValidation.ValidationFailed;
                        default:
                            Log.i("WRDocumentCapture_Doc", "Portrait image quality: unknown");
                            return CaptureResult.PortraitValidation.ValidationSucceeeded;
                    }
                }
            }
        }
        // no portrait quality check found
        return CaptureResult.PortraitValidation.ValidationSucceeeded;
    }

    /**
     * Returns the pageIndex of the value findField prefers for the field type, or 0 when the
     * layout, the field or the value is missing.
     */
    private int getIntField(int fieldID, DocumentResult result)
    {
        synchronized (lock)
        {
            if(result.layout != null)
            {
                FieldGroup field = findFirstField(fieldID, result.layout);
                if(field != null)
                {
                    FieldValue value = findField(field, -1);
                    if(value != null)
                        return value.pageIndex;
                }
            }
        }
        return 0;
    }

    /**
     * Attaches the authenticity data and document types, then decides the portrait outcome before
     * the invalid-document check, so the listener can get -17 or -18 and then -13 for the same
     * result.
     */
    private void publishResult(boolean partial, CaptureResult result, DocumentResult documentResult, AuthenticityChecks authenticityChecks, ArrayList documentTypes) {

        result.authAttempts = authAttempts;
        result.authenticity = authenticityChecks;
        result.documentTypes = documentTypes;

        result.portraitValidation = evaluatePortraitQuality(portraitMode, documentResult, result.portraitImage);

        if (!PortraitMode.NoPortrait.equals(portraitMode)) {

            // Without failOnPortraitError the listener is told of the failure but processing
            // continues to onSuccess; with it, nothing is reported and a failed portrait is only
            // blanked.
            if (!failOnPortraitError) {

                // Do not abort processing
                checkValidation(result.portraitValidation);

            } else if (CaptureResult.PortraitValidation.ExtractionFailed.equals(result.portraitValidation)
                    || CaptureResult.PortraitValidation.ValidationFailed.equals(result.portraitValidation)) {

                // Extraction failed or returned poor quality image - get rid of the dodgy image
                result.portraitImage = "";
            }
        }

        // Check overall document status
        if (result.documentTypeStatus == 2 && allowInvalid == false) {
            Logger2.instance.println(4, "WRDocumentCapture_Doc", "finish with invalid document");
            listener.onAction(-13);
            return;
        }

        // A partial result is accepted only if some words entry has dMRZ set and the passport
        // checks pass; the reader is then reset and onSuccess reports true. Otherwise it returns
        // and waits for the next page.
        if (partial) {

            if (!hasAuthenticityFlag(documentResult)) {
                return;
            }
            if (isValidPassport(result)) {
                resetCapture();
                listener.onSuccess(true, result, captureIndex);
            } else {
                return;
            }
        } else {
            // A final result always reaches onSuccess, with the passport check passed as the flag.
            boolean validPassport = isValidPassport(result);
            listener.onSuccess(validPassport, result, captureIndex);
        }
    }

    /**
     * Builds the OCR data and reuses its fields to carry authAttempts, the authenticity checks and
     * the document types to the listener.
     */
    private void publishOcr(DocumentResult documentResult, AuthenticityChecks authenticityChecks, ArrayList documentTypes) {

        ScanData dto = buildOcrResult(documentResult);
        dto.captureDuration = authAttempts;
        dto.regulaResult = authenticityChecks;
        dto.additionalFields = documentTypes;

        // A type of "0" counts as a passport, and "49" only when the first words entry has that
        // exact documentId. Since "49" can only come from words.get(0), the list is non-empty
        // whenever that lookup runs.
        boolean isPassport = null != dto.documentType && (
                dto.documentType.equals("0")
                        || (dto.documentType.equals("49") && ((Id3TagInfo) documentResult.words.get(0)).documentId == 1558210128));

        listener.onOcrResult(dto, isPassport, captureIndex);
    }

    private boolean isOcrField(int type) {

        // Accepts any type except the fourteen read into named fields; type 185 is not excluded,
        // so it lands both in optionalData and in additionalData.
        return type != 1 && type != 2 && type != 3 && type != 4 && type != 5 && type != 8 && type != 9
                && type != 12 && type != 25 && type != 38 && type != 76 && type != 77 && type != 78 && type != 79;
    }

    /**
     * True as soon as one words entry has dMRZ set; a null result or an empty list gives false.
     */
    private boolean hasAuthenticityFlag(DocumentResult result) {

        if (result == null)
            return false;

        for (Id3TagInfo wordInfo : (List<Id3TagInfo>) result.words)
            if (wordInfo.dMRZ)
                return true;

        return false;
    }

    void begin(BaseActivity context, PortraitMode portraitMode, boolean failOnPortraitError, int jpegQuality, CaptureCallback listener) {
        // hostContext has to be set before configureScenario, which reads strings through it, and
        // captureIndex stays -1 until the first completion event sets a page. The launch uses the
        // static context from start, not the activity passed here.
        this.hostContext = context;
        configureScenario();
        this.listener = listener;
        this.portraitMode = portraitMode;
        this.jpegQuality = jpegQuality;
        this.failOnPortraitError = failOnPortraitError;
        captureIndex = -1;
        DocumentReader.getInstance().launch(DocumentCaptureManager.context, 0, captureCallback);
    }

    /**
     * Runs the license load off the main thread; its constructor also overwrites the static
     * context.
     */
    private class InitTask extends AsyncTask<Void, Void, Void> {

        ResultCallback callback;
        String license;

        private InitTask(Context context, ResultCallback callback, String license) {
            DocumentCaptureManager.context = context;
            this.callback = callback;
            this.license = license;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Checks the flag again because a load may have succeeded between start and this task
            // running; the callback here runs on the background thread.
            if (ScanFlags.pending)
                callback.onResult(true, -1, "");
            else
                initDocumentReader(callback, license);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Logger2.instance.println(4, "WRDocumentCapture_Doc", "onPostExecute: BioPage initialized, broadcasting");
        }
    }
}
