/*
 * Runs a document-reader capture and turns the reader's result into callback data. start records
 * the Context and reads the authenticity setting. Unless FlagState is already enabled, it runs
 * InitTask, whose background step loads the license and the db.dat asset into DocumentReader.
 * Reader setup then finishes in onLicenseInitialized, which reports to the InitCallback.
 * startCapture and startCaptureWithCallback store per-capture settings, call configureScenario to
 * choose the reader scenario, and launch the reader with completionListener, which sends every
 * outcome to onCaptureComplete. Scenarios 5 and 6 report an ApplicantData through AuthCallback;
 * all other scenarios report a CaptureResult or a stop code through CaptureCallback.
 */
package app.idcard;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import app.result.ElementBase;
import app.result.PageResult;
import callbacks.ActionListener;
import app.ui2.CaptureResult;
import com.ralnevio.documentreader.api.DocumentReader;
import com.solvenix.wrcore.restapi.DocumentAuthenticityApi;
import com.solvenix.wrcore.util.ConfigManager;
import com.solvenix.wrcore.util.Logger2;
import app.docreader.result.DocumentResult;
import app.docreader.result.FeatureResult;
import app.docreader.result.FieldGroup;
import app.docreader.result.FieldSet;
import app.docreader.result.FieldValue;
import app.docreader.result.Id3TagInfo;
import app.docreader.result.LineBlock;
import ble.error.DeviceErrorException;
import app.scan.RawImageResult;
import text.TextLanguages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses deprecation warnings for the class, which covers the AsyncTask base class used by
 * InitTask.
 */
@SuppressWarnings("deprecation")
public class DocumentCapture {
    /**
     * NoPortrait skips portrait extraction and checks, ExtractOnly only needs a non-empty portrait
     * image, and Validate also reads the quality check result in resolvePortraitStatus.
     */
    public enum PortraitMode {
        NoPortrait,
        ExtractOnly,
        Validate
    }
    /**
     * Used for every scenario except 5 and 6. onStop receives 0 for cancel, error or exception, -1
     * when authenticity data is missing, and -10 to -18 from the MRZ, document-type, strict and
     * portrait checks in onCaptureComplete.
     */
    public interface CaptureCallback {
        void onResult(CaptureResult result);
        void onStop(int errorCode);
    }
    /**
     * Used only for scenarios 5 and 6. onStop receives -1 when authenticity data is missing, and 0
     * for cancel, reader error or an exception while building the result.
     */
    public interface AuthCallback {
        void onResult(ApplicantData result, boolean isGBR);
        void onStop(int reason);
    }
    /**
     * start and initialize report through this: code -1 with success, and 121 with a failure
     * message.
     */
    public interface InitCallback {
        void onInitialized(boolean b, int code, String s);
    }
    /**
     * Chooses both the reader configuration in configureScenario and the result path in
     * onCaptureComplete; the values 0 to 6 are handled.
     */
    private int scenario;
    private boolean mrzOnly;
    private boolean strictChecks;
    private boolean acceptInvalid;
    private PortraitMode portraitMode;
    /**
     * Chooses how a failed portrait is treated: false stops the capture through checkPortrait,
     * true only blanks the portrait image and keeps going.
     */
    private boolean portraitValidation;
    /**
     * Static, so it is shared by every instance. start and the InitTask constructor set it, and
     * launches, re-initialization and localized type names read it.
     */
    private static Context context;
    /**
     * Static, so getFieldStatus calls are serialized across all instances, not just within one.
     */
    private static final Object lock = new Object();
    private CaptureCallback captureCallback;
    private AuthCallback processCallback;
    /**
     * Static counter that outlives instances. configureScenario adds one for each session started
     * with authenticity on, and the value is copied into every result.
     */
    private static int authAttempts;
    private int jpegQuality;
    private boolean locateOnly = false;
    /**
     * Static. start loads it from configuration, and configureScenario turns it off once
     * authAttempts reaches the configured maximum; it stays off until start reads the
     * configuration again.
     */
    private static boolean authenticityEnabled;
    /**
     * One method reference is passed to every launch, so all reader outcomes for this instance
     * arrive in onCaptureComplete.
     */
    private final ActionListener completionListener = this::onCaptureComplete;
    public DocumentCapture() {}
    /**
     * locateOnly is only read for scenario 6, where it selects the "Locate" reader scenario
     * instead of "Barcode".
     */
    public DocumentCapture(boolean locateOnly) {
        this.locateOnly = locateOnly;
    }
    /**
     * Accepts a code that starts with a, c or i in any case, unless it is IR or CR issued by GBR.
     * For example, "ID"/"FRA" passes, "CR"/"GBR" fails and "P"/"GBR" fails. A null documentCode
     * throws.
     */
    private boolean isIdCardAllowed(String documentCode, String issuingState) {
        return !isIrGbr(documentCode, issuingState) && !isCrGbr(documentCode, issuingState) && (documentCode.toLowerCase().startsWith("a") || documentCode.toLowerCase().startsWith("c") || documentCode.toLowerCase().startsWith("i") );
    }
    /**
     * Null and whitespace-only strings count as blank; the catch branch returns false.
     */
    private boolean isBlank(String str){
        try {
            return (str == null || str.trim().isEmpty());
        }catch (Exception ex){
            return false;
        }
    }
    /**
     * Completion callback of launchWithParams in initialize. It applies the reader's feature and
     * processing settings before the outcome is reported, so they are in place for the first
     * capture.
     */
    private static void onLicenseInitialized(InitCallback initInBackground, boolean success, DeviceErrorException error) {
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withClickable(true).apply();
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withVisible(true).apply();
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withEnabled(false).apply();
        DocumentReader.getInstance().getProcessingSettings().toBuilder().withRotation(2).build();
        DocumentReader.getInstance().getProcessingSettings().toBuilder().withDocumentCheck(false).build();
        DocumentReader.getInstance().getProcessingSettings().toBuilder().withAutoCapture(false).build();
        DocumentReader.getInstance().getProcessParams().timeout = 0.0;
        DocumentReader.getInstance().getProcessParams().doBarcodes = new String[]{TextLanguages.getLanguage(5)};
        // The message stays empty unless the reader passed an error.
        String message = "";
        if(error != null){
            message = error.getMessage();
        }
        Logger2.instance.println(Log.INFO, "DocumentCapture", "License expiry date:" + DocumentReader.getInstance().getNfcHandler().getExpiryDate());
        Logger2.instance.println(Log.INFO, "DocumentCapture", "DocumentCapture Initialize: success = " + success + ", error = " + message);
        // For success true the call is (true, -1, error text or ""); for failure it is always
        // (false, 121, "Invalid license"), whatever the reader's error said.
        initInBackground.onInitialized(success, success?-1:121, (!success?"Invalid license":message));
        // The outcome is stored in FlagState, which start and InitTask read to skip initialization
        // on later calls.
        FlagState.setEnabled(success);
    }
    // action: 0 complete, 1 processing, 3 cancelled, 4 error
    private void onCaptureComplete(int action, DocumentResult result, DeviceErrorException error) {
        // The whole handler runs in one try, so any exception while building a result still ends
        // the session with onStop(0) on the callback that matches the scenario.
        try {
            Logger2 logger = Logger2.instance;
            logger.println(Log.INFO, "DocumentCapture", "onCompleteCallback: action = " + action);
            if (action == 0) {
                logger.println(Log.INFO, "DocumentCapture", "IMAGE CAPTURE COMPLETE ");

                DocumentAuthenticityApi.AuthenticityChecks authenticityChecks = null;
                ArrayList<DocumentAuthenticityApi.DocumentTypeInfo> documentTypes = null;
                // With authenticity on, a result without imageData stops with -1 instead of
                // reporting data without authenticity checks.
                if(authenticityEnabled && result.imageData == null)
                {
                    Logger2.getInstance().println(Log.WARN, "DocumentCapture", "Document capture missing authenticity results");
                    if(scenario == 5 || scenario == 6){
                        processCallback.onStop(-1);
                    }
                    else{
                        captureCallback.onStop(-1);
                    }
                }
                else
                {
                    // Authenticity details are attached only when they exist; otherwise the result
                    // fields stay null.
                    if(authenticityEnabled && result.imageData != null) {
                        authenticityChecks = buildAuthenticityResult(result);
                        documentTypes = buildDocumentTypes(result);
                    }

                    if (scenario == 5 || scenario == 6) {
                        ApplicantData applicantData = buildResult(result, scenario);
                        applicantData.authAttempts = authAttempts;
                        applicantData.authenticity = authenticityChecks;
                        applicantData.documentTypes = documentTypes;

                        // firstName holds the first document type's dType as text, which
                        // buildResult sets. isGBR is true for "0", or for "49" when the first
                        // type's documentId equals this constant. A "49" value implies words is
                        // non-empty, so get(0) is reached only then.
                        boolean isGBR = applicantData.firstName != null
                                && (applicantData.firstName.equals("0")
                                || (applicantData.firstName.equals("49") && ((Id3TagInfo) result.words.get(0)).documentId == 1558210128));
                        processCallback.onResult(applicantData, isGBR);
                    } else {
                        CaptureResult captureResult = buildDocumentData(result);
                        captureResult.authAttempts = authAttempts;
                        captureResult.authenticity = authenticityChecks;
                        captureResult.documentTypes = documentTypes;

                        // Without an MRZ, scenarios 0 and 1 stop with -10 and -11; other scenarios
                        // go on to the portrait checks. mrzOnly only adds a log line here.
                        if (captureResult.mrz == null) {
                            logger.println(Log.INFO, "DocumentCapture", "MRZ not found");
                            if (mrzOnly) {
                                logger.println(Log.INFO, "DocumentCapture", "MRZ only scenario but MRZ not found, continue");
                            }
                            if (scenario == 0 || scenario == 1) {
                                logger.println(Log.INFO, "DocumentCapture", "asking for passport or mrz side of id card");
                                if(scenario == 0){
                                    logger.println(Log.INFO, "DocumentCapture", "finish -10");
                                    captureCallback.onStop(-10);
                                } else{
                                    logger.println(Log.INFO, "DocumentCapture", "finish -11");
                                    captureCallback.onStop(-11);
                                }
                                return;
                            }
                        } else {
                            logger.println(Log.INFO, "DocumentCapture", "MRZ found");
                            // Scenario 2 stops with -12 when an MRZ is found and mrzOnly is false.
                            if (scenario == 2 && !mrzOnly) {
                                logger.println(Log.INFO, "DocumentCapture", "asking for non-mrz side of id card");
                                logger.println(Log.INFO, "DocumentCapture", "finish -12");
                                captureCallback.onStop(-12);
                                return;
                            }
                        }

                        // The status is computed for every mode, including NoPortrait
                        // (NotApplicable), and stored on the result before any portrait check can
                        // stop the flow.
                        CaptureResult.PortraitValidation portraitValidation = resolvePortraitStatus(portraitMode, result, captureResult.portraitImage);
                        captureResult.portraitValidation = portraitValidation;

                        // With portraitValidation false, scenario 1 skips the portrait check and
                        // other scenarios stop with -17 or -18 through checkPortrait. With it
                        // true, a failed portrait only empties portraitImage.
                        if (!PortraitMode.NoPortrait.equals(portraitMode)) {
                            if (!this.portraitValidation) {
                                if (scenario != 1) {
                                    if (!checkPortrait(portraitValidation)) {
                                        return;
                                    }
                                }
                            } else {
                                if (CaptureResult.PortraitValidation.ExtractionFailed.equals(portraitValidation) || CaptureResult.PortraitValidation.ValidationFailed.equals(portraitValidation)) {
                                    captureResult.portraitImage = "";
                                }
                            }
                        }


                        if (captureResult.mrz != null) {
                            // documentTypeStatus comes from getFieldStatus(2, ...); the value 2
                            // ends with -13 unless acceptInvalid is set.
                            if (captureResult.documentTypeStatus == 2 && !acceptInvalid) {
                                logger.println(Log.INFO, "DocumentCapture", "finish with invalid document");
                                captureCallback.onStop(-13);
                                return;
                            }

                            // The length is counted on the MRZ after buildDocumentData replaced
                            // each newline with '^', so the separators are included in 89, 92 and
                            // 73.
                            boolean isPassport = captureResult.documentCode.indexOf('P') == 0 && captureResult.mrz.length() == 89;
                            logger.println(Log.INFO, "DocumentCapture", "isPassport :" + isPassport);
                            boolean isTravellCard = captureResult.documentCode.indexOf('P') != 0 && (captureResult.mrz.length() == 92 || captureResult.mrz.length() == 73);
                            logger.println(Log.INFO, "DocumentCapture", "isTravellCard :" + isTravellCard);


                            // && binds tighter than ||, so this is two separate rules: scenario 0
                            // needs a passport, and scenario 1 needs isIdCardAllowed. Either
                            // failure stops with -14.
                            if (strictChecks) {
                                if ((scenario == 0 && !isPassport) || scenario == 1 && !isIdCardAllowed(captureResult.documentCode, captureResult.issuingState)) {
                                    captureCallback.onStop(-14);
                                    return;
                                }

                                // Scenario 4 accepts only CR documents issued by GBR and scenario
                                // 3 only IR ones. Matching is case-insensitive through isCrGbr and
                                // isIrGbr.
                                if (scenario == 4 && !isCrGbr(captureResult.documentCode, captureResult.issuingState)) {
                                    logger.println(Log.INFO, "DocumentCapture", "finish -15");
                                    captureCallback.onStop(-15);
                                    return;
                                }

                                if (scenario == 3 && !isIrGbr(captureResult.documentCode, captureResult.issuingState)) {
                                    logger.println(Log.INFO, "DocumentCapture", "finish -16");
                                    captureCallback.onStop(-16);
                                    return;
                                }
                            }

                            // Reached only after every stop condition above has passed for a
                            // result with an MRZ.
                            captureCallback.onResult(captureResult);
                        }
                        else if(!mrzOnly){
                            captureCallback.onResult(captureResult);
                            logger.println(Log.INFO, "DocumentCapture", "finish non-mrz");
                        }
                    }
                }
            } else {
                // A cancel is reported as onStop(0), the same code used for reader errors and
                // exceptions.
                if (action == 3) {
                    logger.println(Log.ERROR, "DocumentCapture", "IMAGE CAPTURE CANCELLED ");
                    logger.println(Log.INFO, "DocumentCapture", "onCompleted: action = CANCEL ");
                    if(scenario == 5 || scenario == 6){
                        processCallback.onStop(0);
                    }
                    else{
                        captureCallback.onStop(0);
                    }
                } else {
                    if (action == 4) {
                        logger.println(Log.INFO, "DocumentCapture", "onCompleted: action = ERROR");
                        logger.println(Log.ERROR, "DocumentCapture", "IMAGE CAPTURE ERROR: " + error);
                        if(scenario == 5 || scenario == 6){
                            processCallback.onStop(0);
                        }
                        else{
                            captureCallback.onStop(0);
                        }
                    } else {
                        // A processing notice only logs reader state. No callback is called, and
                        // the session continues until a later action arrives.
                        if (action == 1) {
                            logger.println(Log.INFO, "DocumentCapture", "onCompleted: action = PROCESS" + "status " + DocumentReader.getInstance().isInitialized()
                                    + "result status " + DocumentReader.getInstance().isReady());
                        }
                    }
                }
            }
        }
        catch (Exception ex){
            // getMessage may be null, which is then logged as the text "null".
            Logger2.instance.println(Log.ERROR, "DocumentCapture", " EXCEPTION: " + ex.getMessage());
            if(scenario == 5 || scenario == 6){
                processCallback.onStop(0);
            }
            else{
                captureCallback.onStop(0);
            }
        }
    }
    /**
     * Returns null on unparsable input instead of throwing. For example, "1998" gives 1998, while
     * "n/a" or null gives null.
     */
    private Integer parseIntOrNull(String input) {
        try {
            return Integer.parseInt(input);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns false after calling onStop, with -17 when extraction failed and -18 when validation
     * failed. Succeeded and NotApplicable return true without a callback.
     */
    private boolean checkPortrait(CaptureResult.PortraitValidation status){
        boolean result = true;
        switch (status) {
            case ExtractionFailed:
                captureCallback.onStop(-17);
                result = false;
                break;

            case ValidationSucceeeded:
                break;

            case ValidationFailed:
                captureCallback.onStop(-18);
                result = false;
                break;

            case ExtractionSucceeded:
                break;

            case NotApplicable:
                break;
        }
        return result;
    }
    /**
     * Compresses at jpegQuality and Base64-encodes with NO_WRAP, so the text has no line breaks. A
     * null bitmap, a compress call that returns false, or an exception all give "".
     * resolvePortraitStatus reads that empty string as a failed extraction.
     */
    private String toBase64Jpeg(Bitmap bitmap){
        String result = "";
        if(bitmap != null){
            try (ByteArrayOutputStream baos=new ByteArrayOutputStream()) {
                try {
                    if(bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos)){
                        result = new String(Base64.encode(baos.toByteArray(), Base64.NO_WRAP));
                    }
                }catch (Exception ex){
                    Logger2.instance.println(Log.ERROR, "DocumentCapture", "Error compressing image: " + ex.getMessage());
                }
            }catch (IOException ioEx){
                Logger2.instance.println(Log.ERROR, "DocumentCapture", "Error compressing image: " + ioEx.getMessage());
            }
        }
        return result;
    }
    /**
     * Needs a non-null imageData, which the caller checks first. Each page becomes one check
     * holding one entry per element, with names resolved through the static context.
     */
    private DocumentAuthenticityApi.AuthenticityChecks buildAuthenticityResult(DocumentResult result) {
        DocumentAuthenticityApi.AuthenticityChecks authenticityChecks = new DocumentAuthenticityApi.AuthenticityChecks();
        authenticityChecks.status = result.imageData.combinedResult();
        authenticityChecks.checks = new ArrayList<>();
        for(PageResult pageResult:result.imageData.pages) {
            DocumentAuthenticityApi.AuthenticityCheck check = new DocumentAuthenticityApi.AuthenticityCheck();
            check.type = pageResult.type;
            check.typeName = pageResult.typeText(context);
            check.status = pageResult.combinedResult();

            check.elements = new ArrayList<>();
            for(ElementBase elementBase:pageResult.elements) {
                DocumentAuthenticityApi.AuthenticityElement element = new DocumentAuthenticityApi.AuthenticityElement();
                element.status=elementBase.result;
                element.elementType=elementBase.type;
                element.elementTypeName = elementBase.typeText(context);
                element.elementDiagnose=elementBase.diagnose;
                element.elementDiagnoseName = elementBase.diagnoseText(context);
                check.elements.add(element);
            }
            authenticityChecks.checks.add(check);
        }
        return authenticityChecks;
    }
    /**
     * Produces one DocumentTypeInfo for each entry in words, in order; an empty words list gives
     * an empty list.
     */
    private ArrayList<DocumentAuthenticityApi.DocumentTypeInfo> buildDocumentTypes(DocumentResult result){
        ArrayList<DocumentAuthenticityApi.DocumentTypeInfo> documentTypes = new ArrayList<>();
        for(Id3TagInfo id3TagInfo:(List<Id3TagInfo>) result.words){
            DocumentAuthenticityApi.DocumentTypeInfo typeInfo = new DocumentAuthenticityApi.DocumentTypeInfo();

            typeInfo.name = id3TagInfo.name;
            typeInfo.documentId = String.valueOf(id3TagInfo.documentId);
            typeInfo.ICAOCode = id3TagInfo.icao;
            typeInfo.FDSID = new ArrayList<>();
            // A null fdsIds array leaves FDSID as an empty list rather than null.
            if(id3TagInfo.fdsIds!=null) {
                for(int fdsID:id3TagInfo.fdsIds){
                    typeInfo.FDSID.add(fdsID);
                }
            }
            typeInfo.dType = id3TagInfo.dType;
            typeInfo.dFormat = id3TagInfo.dFormat;
            typeInfo.dMRZ = id3TagInfo.dMRZ;
            typeInfo.dDescription=id3TagInfo.dDescription;
            // A year text that is not numeric becomes null through parseIntOrNull.
            typeInfo.dYear = parseIntOrNull(id3TagInfo.yearText);
            typeInfo.dCountryName = id3TagInfo.countryName;
            typeInfo.isDeprecated = id3TagInfo.deprecated;
            typeInfo.pageIndex = id3TagInfo.pageIndex;

            documentTypes.add(typeInfo);
        }
        return documentTypes;
    }
    private ApplicantData buildResult(DocumentResult result, int scenario) {
        ApplicantData document = new ApplicantData();
        OcrData ocrData = new OcrData();
        BarcodeData barcodeData = new BarcodeData();
        // Scenario 5 reads the document's front, 6 its back; the ID document pages merge the two.
        document.isBackSide = scenario == 6;
        // The document points to itself as either its back side or its front side, depending on
        // the scenario.
        if (document.isBackSide) document.backSide = document; else document.frontSide = document;

        // The bitmap of type 207 is stored as Base64 in documentNumber for scenario 6 and in
        // middleName for scenario 5. Any exception is swallowed and leaves that field null.
        try {
            if(scenario == 6){
                document.documentNumber = toBase64Jpeg(result.getBitmap(207));
            }
            else if(scenario == 5){
                document.middleName = toBase64Jpeg(result.getBitmap(207));
            }
        } catch (Exception ex) {
        }

        if (result != null) {
            if (result.layout != null) {
                // When words is empty, firstName gets the text "FIX_DOCUMENT_TYPE", so the isGBR
                // check in onCaptureComplete sees neither "0" nor "49".
                if(result.words.size() > 0){
                    document.firstName = String.valueOf(((Id3TagInfo) result.words.get(0)).dType);
                }
                else{
                    document.firstName = "FIX_DOCUMENT_TYPE";
                }
                // The OCR branch needs the reader scenario to be "FullProcess" and meta to be
                // null; other results fall through to the barcode check.
                if (DocumentReader.getInstance().getProcessParams().scenario.equals("FullProcess") && result.meta==null) {
                    Logger2.instance.println(Log.INFO, "DocumentCapture", "Storing OCR data...");
                    document.isBarcode = false;

                    ocrData.documentCode = result.getText(2);
                    // Dates pass through reorderDate, so "12-05-1990" is stored as "19900512" and
                    // a missing date as "".
                    ocrData.issueDate = reorderDate(result.getText(3));
                    ocrData.expiryDate = reorderDate(result.getText(4));
                    ocrData.birthDate = reorderDate(result.getText(5));
                    ocrData.surname = result.getText(8);
                    ocrData.givenNames = result.getText(9);
                    ocrData.nationality = result.getText(12);
                    ocrData.sex = result.getText(185);
                    ocrData.issuingState = result.getText(25);
                    ocrData.personalNumber = result.getText(38);
                    ocrData.documentNumber = result.getText(1);
                    ocrData.line1 = result.getText(76);
                    ocrData.line2 = result.getText(77);
                    ocrData.line3 = result.getText(78);
                    ocrData.line4 = result.getText(79);
                    // When field 76 is absent, line1 takes the first newline-separated line of
                    // field 17.
                    if (ocrData.line1 == null) {
                        String mrz = result.getText(17);
                        if (mrz != null) {
                            String[] mrzAllLines = mrz.split("\n");
                            ocrData.line1 = (mrzAllLines[0] == null ? null : mrzAllLines[0]);
                        }
                    }
                    try {
                        // Every layout field that isOcrField accepts is added once per localized
                        // name, and the first occurrence wins. An exception is logged and stops
                        // the loop, keeping the fields added so far.
                        for (FieldGroup record : (List<FieldGroup>) result.layout.fields) {
                            if (isOcrField(record.type)) {
                                if (!containsName(ocrData.extraFields, record.getName(context))) {
                                    ocrData.extraFields.add(new KeyValue(record.getName(context), result.getText(record.type)));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger2.instance.println(Log.ERROR, "DocumentCapture", ex.getMessage());
                    }
                    // lastName stores the bitmap of type 201 as Base64, or "" when it is missing.
                    document.lastName = toBase64Jpeg(result.getBitmap(201));
                    document.address = ocrData;
                    document.document = barcodeData;
                } else {
                    // Barcode data is read only when the reader scenario is "Barcode" and meta is
                    // present; otherwise both data objects stay empty.
                    if (DocumentReader.getInstance().getProcessParams().scenario.equals("Barcode") && result.meta != null) {
                        Logger2.instance.println(Log.INFO, "DocumentCapture", "Storing barcode data...");
                        document.isBarcode = true;

                        barcodeData.documentCode = result.getText(2);
                        barcodeData.issueDate = reorderDate(result.getText(3));
                        barcodeData.expiryDate = reorderDate(result.getText(4));
                        barcodeData.birthDate = reorderDate(result.getText(5));
                        barcodeData.surname = result.getText(8);
                        barcodeData.givenNames = result.getText(9);
                        barcodeData.nationality = result.getText(12);
                        barcodeData.sex = result.getText(185);
                        barcodeData.issuingState = result.getText(25);
                        barcodeData.personalNumber = result.getText(38);
                        barcodeData.documentNumber = result.getText(1);
                        barcodeData.line1 = result.getText(76);
                        barcodeData.line2 = result.getText(77);
                        barcodeData.line3 = result.getText(78);
                        barcodeData.line4 = result.getText(79);
                        try {
                            for (FieldGroup record : (List<FieldGroup>) result.layout.fields) {
                                if (isOcrField(record.type)) {
                                    if (!containsName(barcodeData.extraFields, record.getName(context))) {
                                        barcodeData.extraFields.add(new KeyValue(record.getName(context), result.getText(record.type)));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Logger2.instance.println(Log.ERROR, "DocumentCapture", ex.getMessage());
                        }
                    }
                    // Both holders are attached in either case, so address and document are
                    // non-null whenever layout is non-null.
                    document.address = ocrData;
                    document.document = barcodeData;
                }
            }
        }
        return document;
    }
    private CaptureResult buildDocumentData(DocumentResult documentResult) {
        CaptureResult capture = new CaptureResult();
        // Text fields are filled only when group 51 exists and its best value has format 0.
        // Otherwise mrz stays null, and onCaptureComplete takes its no-MRZ path.
        FieldGroup mrz = documentResult.getGroup(51);
        if (mrz != null) {
            if (mrz.getBestValue().format == 0) {
                capture.documentCode = documentResult.getText(0);
                capture.documentCodeStatus = getFieldStatus(0, documentResult);
                capture.documentNumber = documentResult.getText(1);
                capture.documentType = documentResult.getText(2);
                capture.documentTypeStatus = getFieldStatus(2, documentResult);
                capture.issuingState = documentResult.getText(3);
                capture.issuingStateStatus = getFieldStatus(3, documentResult);
                capture.surname = documentResult.getText(5);
                capture.surnameStatus = getFieldStatus(5, documentResult);
                capture.lastName = documentResult.getText(8);
                capture.firstName = documentResult.getText(9);
                // When both name fields are blank, field 25 is used as lastName instead.
                if((isBlank(capture.lastName)) && (isBlank(capture.firstName))){
                    capture.lastName = documentResult.getText(25);
                }
                capture.nationality = documentResult.getText(12);
                capture.middleName = documentResult.getText(26);
                capture.mrz = documentResult.getText(51);
                if(capture.mrz != null){
                    // Newlines become '^' so the MRZ is a single line; the length checks in
                    // onCaptureComplete count these separators.
                    capture.mrz = capture.mrz.replace('\n','^');
                }
                capture.mrzStatus = getFieldStatus(51, documentResult);
                capture.dateOfBirth = documentResult.getText(32);
                capture.sex = documentResult.getText(33);
                capture.dateOfExpiry = documentResult.getText(34);
            }
        }

        // Images are encoded only when mrzOnly is false. backImage is always "", and the portrait
        // is skipped for NoPortrait.
        if(!mrzOnly) {
            capture.documentImage = toBase64Jpeg(documentResult.getBitmapByTypeAndIndex(207, 1, 0));
            capture.backImage = "";
            capture.portraitImage = (PortraitMode.NoPortrait.equals(portraitMode) ? "" : toBase64Jpeg(documentResult.getBitmapByTypeAndIndex(201, 6, 0)));
        }
        else{
            capture.documentImage = "";
            capture.backImage = "";
            capture.portraitImage = "";
        }

        return capture;
    }

    /**
     * Must run before any capture, because startCapture and startCaptureWithCallback launch with
     * the static context that is set here.
     */
    public static void start(Context context, InitCallback initCallback, String licenseInfo){
        DocumentCapture.context = context;
        authenticityEnabled = ConfigManager.getInstance().getBoolean("DocumentAuthenticityCheck");
        // Once FlagState reports an earlier successful initialization, the callback fires right
        // away and no InitTask is created.
        if (FlagState.enabled){
            initCallback.onInitialized(true, -1, "");
        }
        else {
            // InitTask is an inner class, so a throwaway DocumentCapture instance is created just
            // to own it.
            new DocumentCapture().new InitTask(DocumentCapture.context, initCallback, licenseInfo).execute();
        }
    }
    /**
     * Sets the reader's feature subtitle; setSessionTag sets the title the same way.
     */
    static void setSessionValue(String sessionValue){
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withSubtitle(sessionValue).apply();
    }
    /**
     * Scenarios 0, 1, 3 and 4 use "Mrz" or "MrzAndLocate" with dates as yyMMdd. Scenario 2 uses
     * "MrzAndLocate", 5 uses "FullProcess", and 6 uses "Locate" or "Barcode". Any other value
     * keeps the previous reader scenario.
     */
    private void configureScenario(){
        DocumentReader.getInstance().getProcessingSettings().toBuilder().withVideoEnabled(true).build();
        DocumentReader.getInstance().getProcessParams().multipageProcessing = Boolean.FALSE;
        switch (scenario) {
            case 0:
            case 1:
            case 4:
            case 3:
                if (mrzOnly) {
                    DocumentReader.getInstance().getProcessParams().scenario = "Mrz";
                    Logger2.instance.println(Log.INFO, "DocumentCapture", "SET SCENARIO: Mrz");
                } else {
                    DocumentReader.getInstance().getProcessParams().scenario = "MrzAndLocate";
                    Logger2.instance.println(Log.INFO, "DocumentCapture", "SET SCENARIO: MrzAndLocate");
                }
                DocumentReader.getInstance().getProcessParams().dateFormat = "yyMMdd";
                Logger2.instance.println(Log.INFO, "DocumentCapture", "SET DATE FORMAT: yyMMdd");
                break;
            case 2:
                DocumentReader.getInstance().getProcessParams().scenario = "MrzAndLocate";
                Logger2.instance.println(Log.INFO, "DocumentCapture", "SET SCENARIO: MrzAndLocate");
                break;
            case 5:
                DocumentReader.getInstance().getProcessParams().scenario = "FullProcess";
                Logger2.instance.println(Log.INFO, "DocumentCapture", "SET SCENARIO: FullProcess");
                DocumentReader.getInstance().getProcessParams().dateFormat = "dd-mm-yyyy";
                break;
            case 6:
                if(locateOnly){
                    DocumentReader.getInstance().getProcessParams().scenario = "Locate";
                    Logger2.instance.println(Log.INFO, "DocumentCapture", "SET SCENARIO: Locate");
                }
                else{
                    DocumentReader.getInstance().getProcessParams().scenario = "Barcode";
                    Logger2.instance.println(Log.INFO, "DocumentCapture", "SET SCENARIO: Barcode");
                }
                DocumentReader.getInstance().getProcessParams().dateFormat = "dd-mm-yyyy";
                break;
        }
        Logger2.getInstance().debug("DocumentCapture", "DocumentAuthenticityCheck attempts at " + authAttempts);
        // With a maximum of 3, the first three sessions run with authenticity and raise
        // authAttempts to 3. The fourth call then turns authenticity off for every later session
        // until start reloads the setting.
        if(authenticityEnabled && authAttempts >= ConfigManager.getInstance().getInteger("DocumentAuthenticityCheckMaxAttempts").intValue()){
            Logger2.getInstance().debug("DocumentCapture", "DocumentAuthenticityCheck disabled");
            authenticityEnabled = false;
        }
        // Authenticity replaces the scenario chosen above with "FullAuth" and turns on the
        // hologram check.
        if(authenticityEnabled){
            authAttempts++;
            Logger2.getInstance().debug("DocumentCapture", "DocumentAuthenticityCheck enabled");
            DocumentReader.getInstance().getProcessParams().checkHologram = Boolean.TRUE;
            DocumentReader.getInstance().getProcessParams().scenario = "FullAuth";
            DocumentReader.getInstance().getProcessParams().processAuth = 16777215;
        }
        // The session is started only after all parameters are set, so the new session uses them.
        DocumentReader.getInstance().startNewSession();
    }
    static void setSessionTag(String tag){
        DocumentReader.getInstance().getFeatureSettings().toBuilder().withTitle(tag).apply();
    }
    /**
     * Re-initializes the reader with the context last stored by start or InitTask.
     */
    static void release(){
        DocumentReader.getInstance().init(context);
    }
    /**
     * Compares keys with equals, so the match is exact and case-sensitive.
     */
    private boolean containsName(final List<KeyValue> list, final String name) {
        return list.stream().anyMatch(o -> o.key.equals(name));
    }
    /**
     * For -1 it tries the statuses 3, 18 and 17 in that order and returns the first value found.
     * Any other type scans for a value with exactly that status. It returns null when nothing
     * matches.
     */
    private FieldValue findElement(FieldGroup field, int type) {
        if (type == -1) {
            FieldValue result = findElement(field, 3);
            if (result != null) {
                return result;
            }
            result = findElement(field, 18);
            if (result != null) {
                return result;
            }
            result = findElement(field, 17);
            if (result != null) {
                return result;
            }
        } else {
            for (FieldValue element : (List<FieldValue>) field.fieldValues) {
                if (element.status == type) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first field of the given type whose subType is 0, or null.
     */
    private FieldGroup findRecord(int fieldType, FieldSet rfidSession) {
        for (FieldGroup record : (List<FieldGroup>) rfidSession.fields) {
            if (record.type == fieldType)
                if (record.subType == 0)
                    return record;
        }
        return null;
    }
    /**
     * Splits on '-' and joins the parts in reverse without separators. Input with fewer than three
     * parts throws ArrayIndexOutOfBoundsException, which ends in the catch of onCaptureComplete.
     */
    private String reorderDate(String date){
        if(date == null){
            return "";
        }
        String[] datePart = date.split("-");
        return datePart[2] + datePart[1] + datePart[0];
    }
    /**
     * portraitImage is never null here, because buildDocumentData always assigns a string to it.
     */
    private CaptureResult.PortraitValidation resolvePortraitStatus(PortraitMode portraitMode, DocumentResult documentResult, String portraitImage){
        CaptureResult.PortraitValidation result = null;

        if(PortraitMode.NoPortrait.equals(portraitMode)){
            result = CaptureResult.PortraitValidation.NotApplicable;
        }
        else {
            if(PortraitMode.ExtractOnly.equals(portraitMode)){
                result = (portraitImage.equals("") ? CaptureResult.PortraitValidation.ExtractionFailed : CaptureResult.PortraitValidation.ExtractionSucceeded);
            }
            else {
                if (portraitImage.equals("")) {
                    result = CaptureResult.PortraitValidation.ExtractionFailed;
                }
                else{
                    // In Validate mode the first matching quality feature decides the status:
                    // result 1 or an unknown value means succeeded, while 0 or 2 means failed.
                    List<LineBlock> paragraphs = documentResult.paragraphs;
                    // The labeled break leaves both loops at the first matching feature, so later
                    // features are ignored.
                    label:
                    for (int j = 0; j < paragraphs.size(); j++) {
                        for (int k = 0; k < paragraphs.get(j).items.size(); k++) {
                            FeatureResult feature = (FeatureResult) paragraphs.get(j).items.get(k);
                            // only the portrait quality check is evaluated
                            if (feature.type != 7) {
                                continue;
                            }
                            switch (feature.result) {
                                case 0:
                                    Log.i("DocumentCapture", "Portrait image quality: error");
                                    result = CaptureResult.PortraitValidation.ValidationFailed;
                                    break label;
                                case 1:
                                    Log.i("DocumentCapture", "Portrait image quality: ok");
                                    result = CaptureResult.PortraitValidation.ValidationSucceeeded;
                                    break label;
                                case 2:
                                    Log.i("DocumentCapture", "Portrait image quality: not done");
                                    result = CaptureResult.PortraitValidation.ValidationFailed;
                                    break label;
                                default:
                                    Log.i("DocumentCapture", "Portrait image quality: unknown");
                                    result = CaptureResult.PortraitValidation.ValidationSucceeeded;
                                    break label;
                            }
                        }
                    }
                    // When no quality feature is present, the status counts as succeeded.
                    if(result == null){
                        result = CaptureResult.PortraitValidation.ValidationSucceeeded;
                    }
                }
            }
        }

        return result;
    }
    /**
     * Looks up the field with subType 0, picks its value through findElement(-1), and returns that
     * value's pageIndex. It returns 0 when the layout, the field or the value is missing.
     * onCaptureComplete treats 2 from field 2 as an invalid document.
     */
    private int getFieldStatus(final int fieldType, DocumentResult documentResult) {
        synchronized(lock) {
            final FieldSet documentFields = documentResult.layout;
            if (documentFields != null) {
                final FieldGroup field = this.findRecord(fieldType, documentFields);
                if (field != null) {
                    final FieldValue element = this.findElement(field, -1);
                    if (element != null) {
                        return element.pageIndex;
                    }
                }
            }
            return 0;
        }
    }
    // true for fields that are not stored in a dedicated property
    private boolean isOcrField(int fieldId) {
        // A listed id returns false and is left out of extraFields. Any other type, such as 17,
        // returns true.
        switch (fieldId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 12:
            case 25:
            case 38:
            case 76:
            case 77:
            case 78:
            case 79:
                return false;
            default:
                return true;
        }
    }
    /**
     * Both isCrGbr and isIrGbr compare case-insensitively and throw on a null documentCode; a null
     * issuingState simply fails to match.
     */
    private boolean isCrGbr(String documentCode, String issuingState){
        return (documentCode.equalsIgnoreCase("cr") && issuingState.equalsIgnoreCase("gbr"));
    }
    private boolean isIrGbr(String documentCode, String issuingState){
        return (documentCode.equalsIgnoreCase("ir") && issuingState.equalsIgnoreCase("gbr"));
    }
    /**
     * Stores the per-capture settings read later by onCaptureComplete. The callback is set before
     * launch because results arrive asynchronously through completionListener.
     */
    void startCapture(int scenario, PortraitMode portraitMode, boolean portraitValidation, boolean mrzOnly, boolean acceptInvalid, int jpegQuality, CaptureCallback callback){
        this.scenario = scenario;
        this.mrzOnly = false;
        this.portraitMode = portraitMode;
        this.acceptInvalid = acceptInvalid;
        this.strictChecks = true;
        this.jpegQuality = jpegQuality;
        this.portraitValidation = portraitValidation;
        captureCallback = callback;
        configureScenario();
        DocumentReader.getInstance().launch(context, 0, completionListener);
    }
    /**
     * Intended for scenarios 5 and 6, which report through processCallback. Portrait, MRZ and
     * strict settings are not touched and keep any earlier values on this instance.
     */
    void startCaptureWithCallback(int scenario, int jpegQuality, AuthCallback callback){
        this.scenario = scenario;
        this.jpegQuality = jpegQuality;
        processCallback = callback;
        configureScenario();
        DocumentReader.getInstance().launch(context, 0, completionListener);
    }
    private static void initialize(InitCallback initInBackground, String licenseInfo){
        // The license arrives as Base64 text and is decoded to bytes before it is combined with
        // the database asset.
        byte[] licenseResponse = Base64.decode(licenseInfo, Base64.DEFAULT);
        AssetManager assetMan = context.getAssets();
        try(InputStream dbResource = assetMan.open("db.dat")) {
            // The buffer is sized by available(), and the asset is read with one read call before
            // both byte arrays go into RawImageResult.
            byte[] data = new byte[dbResource.available()];
            dbResource.read(data);
            RawImageResult custom = new RawImageResult(licenseResponse, data);
            custom.setCheckResult(false);
            // The reader's completion goes to onLicenseInitialized, which reports success or
            // failure to the same InitCallback.
            DocumentReader.getInstance().launchWithParams(
                    context,
                    custom,
                    (b, e) -> onLicenseInitialized(initInBackground, b, e)
            );
        }catch (Exception ex){
            Logger2.instance.println(Log.DEBUG, "DocumentCapture", "Initialize failed: " + ex.getMessage());
            // An exception whose message is "db.dat" is reported as a database load failure; every
            // other exception is reported as an invalid license, both with code 121.
            if("db.dat".equals(ex.getMessage())){
                initInBackground.onInitialized(false, 121, "Unable to load DB");
            }
            else{
                initInBackground.onInitialized(false, 121, "Invalid license");
            }
        }
    }
    /**
     * Runs initialize off the main thread. The InitCallback is called from doInBackground or from
     * the reader's completion callback, never from onPostExecute.
     */
    private class InitTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the Base64 license text that is passed to initialize.
         */
        String onInitFinished;
        InitCallback initInBackground;
        /**
         * Also overwrites the static context, so the latest start call decides which context every
         * instance uses.
         */
        private InitTask(Context context, InitCallback initCallback, String licenseInfo){
            DocumentCapture.context = context;
            initInBackground = initCallback;
            onInitFinished = licenseInfo;
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // FlagState is checked again because a parallel initialization may have succeeded
            // between start and the moment this task runs.
            if (FlagState.enabled){
                initInBackground.onInitialized(true,-1, "");
            }
            else {
                initialize(initInBackground, onInitFinished);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            Logger2.instance.println(Log.INFO, "DocumentCapture", "onPostExecute: BioPage initialized, broadcasting");
        }
    }
}
