/*
 * Gathers the options of one document scan in public mutable fields and turns them into the JSON
 * string handed to the document reader. toJson copies the fields into a JSONObject and leaves out
 * the five numeric limits minDPI, perspectiveAngle and the three timeouts when they are null or
 * negative. toJsonString then rewrites that object: it drops captureButtonScenario, scales the
 * timeouts into integers, decides manualCrop through shouldManualCrop and the session scenario,
 * and forces multipageProcessing when the reader allows it. The constructor and setLogEnabled both
 * write the static Logger2.enabled flag, so the last instance touched decides logging for all.
 */
package app.scan;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.internal.utils.JsonHelper;
import com.ralnevio.documentreader.api.params.FaceApiParams;

import app.docparams.FaceMetadata;
import app.docreader.result.ScanMetrics;
import app.docreader.result.ScenarioInfo;

import util.Logger2;

import session.SessionHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessParams {
    /**
     * Starts as "" but setScenario accepts null; getScenario maps null back to "", while toJson
     * passes the field as it stands.
     */
    public String scenario = "";
    public String sessionLogFolder;
    /**
     * toJson writes the raw Double, but toJsonString replaces it with (int) (timeout * 1000); for
     * example 2.5 becomes 2500 and 0.0004 truncates to 0. A null or negative value leaves the key
     * out of both outputs.
     */
    public Double timeout;
    public int[] fieldTypesFilter;
    public int[] documentIdList;
    public String[] doBarcodes;
    /**
     * Same null or negative rule and the same scaling by 1000 as timeout.
     */
    public Double timeoutFromFirstDetect;
    public Double timeoutFromFirstDocType;
    public Boolean useFaceApi;
    public Integer convertCase;
    public Boolean splitNames;
    public Integer processAuth;
    /**
     * Defaults to TRUE, so a new instance hands doFlipYAxis to the JSON as true unless a caller
     * changes it.
     */
    public Boolean doFlipYAxis = Boolean.TRUE;
    /**
     * Private so that every change goes through setLogEnabled, which keeps the static logger and
     * the reader's debug logging in step; it is serialized under the key "log".
     */
    private Boolean logEnabled;
    public Boolean debugSaveImages;
    public Boolean debugSaveLogs;
    public Boolean debugSaveRFIDSession;
    public Boolean doublePageSpread;
    public Integer barcodeParserType;
    public Boolean debugSaveCroppedImages;
    public Boolean uvTorchPresent;
    /**
     * Not sent as set: toJsonString removes the key toJson wrote and re-adds it only as true when
     * shouldManualCrop agrees and docPosition is null.
     */
    public Boolean manualCrop;
    public Boolean integralImage;
    public Double documentAreaMin;
    public Integer forceDocID;
    public Boolean alreadyCropped;
    public String dateFormat;
    public Boolean checkRequiredTextFields;
    public Boolean generateDoublePageSpreadImage;
    public String captureButtonScenario;
    /**
     * A false or null value here is replaced by true in toJsonString whenever the reader's
     * processing settings allow multiple pages.
     */
    public Boolean multipageProcessing;
    public Boolean overridePause;
    public Boolean displayParams;

    /**
     * When non-null, toJson also sends useFaceApi as TRUE whatever the useFaceApi field holds.
     */
    public FaceApiParams faceApi;
    public int[] resultTypeOutput;
    public Boolean fastDocDetect;
    /**
     * Created by the constructor; toJson calls imageQa.toJson() with no null check, so assigning
     * null here makes toJson throw NullPointerException.
     */
    public QualityThresholds imageQa;
    public Boolean updateOCRValidityByGlare;
    public Boolean disablePerforationOCR;
    public Boolean disableFocusingCheck;
    public Boolean noGraphics;
    public Boolean depersonalizeLog;
    public Boolean parseBarcodes;
    public Integer minDPI;

    public int[] documentGroupFilter;
    public Integer forceDocFormat;
    public Boolean respectImageQuality;
    public Boolean checkHologram;
    public String[] mrzFormatsFilter;
    public Boolean returnUncroppedImage;
    public Boolean returnCroppedBarcode;
    public JSONObject customParams;
    public FaceMetadata[] documentTypeRules;
    public Integer imageDpiOutMax;
    public Integer imageOutputMaxHeight;
    public Integer imageOutputMaxWidth;
    public Boolean multiDocOnImage;
    public Boolean forceReadMrzBeforeLocate;
    public Boolean matchTextFieldMask;
    public Integer shiftExpiryDate;
    public Integer minimalHolderAge;
    public Boolean returnPackageForReprocess;
    public Boolean doDetectCan;
    /**
     * When set, it is serialized through its own toJson, and toJsonString then never sends
     * manualCrop.
     */
    public ScanMetrics docPosition;
    public Integer perspectiveAngle;
    public Integer measureSystem;

    /**
     * Builds the default dateFormat from the default locale's SHORT date pattern, in localized
     * form and uppercased; a pattern such as "M/d/yy" becomes "M/D/YY". The cast expects
     * getDateInstance to return a SimpleDateFormat and throws ClassCastException otherwise.
     */
    private String defaultDateFormat() {
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String localPattern = dateFormat.toLocalizedPattern();
        return localPattern.toUpperCase();
    }

    // 1 for the countries using imperial units, 0 otherwise
    private int defaultMeasureSystem() {
        // A locale with no region gives an empty country code, which matches none of the three
        // codes and yields 0.
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return 1;
        }
        return 0;
    }

    // Constructor
    public ProcessParams() {
        // Creating any instance switches the shared static logger off, even if another instance
        // had enabled it; logEnabled stays null and the reader's debug logging is left alone until
        // setLogEnabled runs.
        Logger2.enabled = false;
        // Both defaults are read from Locale.getDefault() once, at construction, so a later locale
        // change does not update them.
        dateFormat = defaultDateFormat();
        measureSystem = defaultMeasureSystem();
        imageQa = new QualityThresholds();
    }

    public String toJsonString() {
        // captureButtonScenario stays in toJson's object but is never part of the processing
        // string.
        JSONObject obj = toJson();
        if (obj.has("captureButtonScenario")) {
            obj.remove("captureButtonScenario");
        }
        // Overwrites the Double that toJson put with the integer scaled by 1000; if put throws,
        // the exception is printed and the raw value from toJson stays in place.
        if (this.timeout != null && this.timeout >= 0) {
            try {
                obj.put("timeout", (int) (this.timeout * 1000));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // One JSONException skips the rest of this block, so a failure on the first key leaves
            // the second timeout in its unscaled toJson form.
            if (timeoutFromFirstDetect != null && timeoutFromFirstDetect >= 0) {
                obj.put("timeoutFromFirstDetect", (int) (this.timeoutFromFirstDetect * 1000));
            }
            if (timeoutFromFirstDocType != null && timeoutFromFirstDocType >= 0) {
                obj.put("timeoutFromFirstDocType", (int) (this.timeoutFromFirstDocType * 1000));
            }
        } catch (JSONException e) {
            Logger2.error(e);
        }
        // Clears whatever toJson copied from the manualCrop field, so the key is sent only as true
        // and only under the condition below.
        obj.remove("manualCrop");
        if (docPosition == null && shouldManualCrop()) {
            JsonHelper.putBoolean(obj, "manualCrop", true);
        }
        // When DocumentReader.getInstance().getProcessingSettings().isMultiPageAllowed() is true, multipageProcessing is sent as true even if it was set to
        // false.
        if ((multipageProcessing == null || !multipageProcessing) && DocumentReader.getInstance().getProcessingSettings().isMultiPageAllowed()) {
            JsonHelper.putBoolean(obj, "multipageProcessing", true);
        }

        return obj.toString();
    }

    /**
     * Starts from the finished toJsonString output, so its timeout, manualCrop and multipage rules
     * hold here too; it re-puts debugSaveRFIDSession and adds doLex as true. If the string cannot
     * be parsed back, the error is logged and "" is returned.
     */
    public String toDebugJsonString() {
        String jsonString = toJsonString();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JsonHelper.putSafely(jsonObject, "debugSaveRFIDSession", debugSaveRFIDSession);
            JsonHelper.putSafely(jsonObject, "doLex", Boolean.TRUE);
            return jsonObject.toString();
        } catch (JSONException e) {
            Logger2.error(e);
        }
        return "";
    }

    /**
     * Never returns null: a null scenario becomes "".
     */
    public String getScenario() {
        if (scenario == null) {
            return "";
        }
        return scenario;
    }

    public Boolean getLogEnabled() {
        return logEnabled;
    }

    /**
     * True only when the session's current scenario exists and has manualCrop, this manualCrop is
     * true and doublePageSpread is not true. For example manualCrop = true with doublePageSpread =
     * null gives true, and setting doublePageSpread = true turns it false. Without a session
     * scenario the field is ignored.
     */
    public boolean shouldManualCrop() {
        ScenarioInfo scenarioInfo = SessionHolder.getScenario();
        if (scenarioInfo != null && scenarioInfo.manualCrop) {
            // Needed because unboxing a null manualCrop on the next line would throw
            // NullPointerException.
            if (manualCrop == null) return false;
            return manualCrop && (doublePageSpread == null || !doublePageSpread);
        }
        return false;
    }

    /**
     * null counts as false. The flag is static, so it applies to every instance, and the same
     * value is passed on through DocumentReader.getInstance().setDebugLogging().
     */
    public void setLogEnabled(Boolean logEnabled_) {
        logEnabled = logEnabled_;
        Logger2.enabled = logEnabled != null && logEnabled;
        DocumentReader.getInstance().setDebugLogging(Logger2.enabled);
    }

    public void setScenario(String scenario_) {
        scenario = scenario_;
    }

    /**
     * Builds the unprocessed object; it still holds captureButtonScenario, the raw Double timeouts
     * and manualCrop as set, which toJsonString then rewrites. Most keys match the field names,
     * but logEnabled goes out as "log".
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        JsonHelper.putSafely(obj, "scenario", this.scenario);
        JsonHelper.putSafely(obj, "uvTorchPresent", this.uvTorchPresent);
        JsonHelper.putSafely(obj, "log", this.logEnabled);
        JsonHelper.putSafely(obj, "debugSaveImages", this.debugSaveImages);
        JsonHelper.putSafely(obj, "debugSaveLogs", this.debugSaveLogs);
        JsonHelper.putSafely(obj, "dateFormat", this.dateFormat);
        JsonHelper.putSafely(obj, "debugSaveCroppedImages", this.debugSaveCroppedImages);
        JsonHelper.putSafely(obj, "sessionLogFolder", this.sessionLogFolder);
        JsonHelper.putIntArray(obj, "documentIdList", this.documentIdList);
        JsonHelper.putStringArray(obj, "doBarcodes", this.doBarcodes);
        JsonHelper.putIntArray(obj, "fieldTypesFilter", this.fieldTypesFilter);
        JsonHelper.putSafely(obj, "disableFocusingCheck", this.disableFocusingCheck);
        JsonHelper.putSafely(obj, "captureButtonScenario", this.captureButtonScenario);
        JsonHelper.putSafely(obj, "returnUncroppedImage", this.returnUncroppedImage);
        JsonHelper.putSafely(obj, "returnCroppedBarcode", this.returnCroppedBarcode);
        JsonHelper.putSafely(obj, "customParams", this.customParams);
        JsonHelper.putSafely(obj, "debugSaveRFIDSession", this.debugSaveRFIDSession);
        JsonHelper.putSafely(obj, "doublePageSpread", this.doublePageSpread);
        JsonHelper.putSafely(obj, "barcodeParserType", this.barcodeParserType);
        JsonHelper.putSafely(obj, "manualCrop", this.manualCrop);
        JsonHelper.putSafely(obj, "multipageProcessing", this.multipageProcessing);
        JsonHelper.putSafely(obj, "integralImage", this.integralImage);
        JsonHelper.putSafely(obj, "checkHologram", this.checkHologram);
        JsonHelper.putSafely(obj, "checkRequiredTextFields", this.checkRequiredTextFields);
        JsonHelper.putSafely(obj, "depersonalizeLog", this.depersonalizeLog);

        // A negative value means leave the key out: minDPI = -1 produces no minDPI key, while 0 is
        // sent.
        if (minDPI != null && minDPI >= 0) {
            JsonHelper.putSafely(obj, "minDPI", this.minDPI);
        }
        if (perspectiveAngle != null && perspectiveAngle >= 0) {
            JsonHelper.putSafely(obj, "perspectiveAngle", this.perspectiveAngle);
        }
        if (timeout != null && timeout >= 0) {
            JsonHelper.putSafely(obj, "timeout", this.timeout);
        }
        if (timeoutFromFirstDetect != null && timeoutFromFirstDetect >= 0) {
            JsonHelper.putSafely(obj, "timeoutFromFirstDetect", this.timeoutFromFirstDetect);
        }
        if (timeoutFromFirstDocType != null && timeoutFromFirstDocType >= 0) {
            JsonHelper.putSafely(obj, "timeoutFromFirstDocType", this.timeoutFromFirstDocType);
        }

        JsonHelper.putIntArray(obj, "resultTypeOutput", this.resultTypeOutput);
        JsonHelper.putSafely(obj, "generateDoublePageSpreadImage", this.generateDoublePageSpreadImage);
        JsonHelper.putSafely(obj, "imageDpiOutMax", this.imageDpiOutMax);
        JsonHelper.putSafely(obj, "imageOutputMaxHeight", this.imageOutputMaxHeight);
        JsonHelper.putSafely(obj, "imageOutputMaxWidth", this.imageOutputMaxWidth);

        JsonHelper.putSafely(obj, "alreadyCropped", this.alreadyCropped);
        JsonHelper.putSafely(obj, "forceDocID", this.forceDocID);
        JsonHelper.putSafely(obj, "matchTextFieldMask", this.matchTextFieldMask);
        JsonHelper.putSafely(obj, "fastDocDetect", this.fastDocDetect);
        JsonHelper.putSafely(obj, "updateOCRValidityByGlare", this.updateOCRValidityByGlare);
        JsonHelper.putSafely(obj, "imageQa", this.imageQa.toJson());
        JsonHelper.putSafely(obj, "forceDocFormat", this.forceDocFormat);
        JsonHelper.putSafely(obj, "noGraphics", this.noGraphics);
        JsonHelper.putSafely(obj, "documentAreaMin", this.documentAreaMin);
        JsonHelper.putSafely(obj, "multiDocOnImage", this.multiDocOnImage);

        JsonHelper.putSafely(obj, "shiftExpiryDate", this.shiftExpiryDate);
        JsonHelper.putSafely(obj, "minimalHolderAge", this.minimalHolderAge);

        JsonHelper.putStringArray(obj, "mrzFormatsFilter", mrzFormatsFilter);
        JsonHelper.putSafely(obj, "forceReadMrzBeforeLocate", forceReadMrzBeforeLocate);
        JsonHelper.putSafely(obj, "parseBarcodes", parseBarcodes);
        JsonHelper.putSafely(obj, "returnPackageForReprocess", returnPackageForReprocess);
        JsonHelper.putSafely(obj, "doDetectCan", doDetectCan);
        JsonHelper.putSafely(obj, "measureSystem", measureSystem);

        if (docPosition != null) {
            JsonHelper.putSafely(obj, "docPosition", docPosition.toJson());
        }

        JsonHelper.putSafely(obj, "disablePerforationOCR", disablePerforationOCR);
        JsonHelper.putSafely(obj, "respectImageQuality", respectImageQuality);

        if (documentGroupFilter != null) {
            JsonHelper.putIntArray(obj, "documentGroupFilter", this.documentGroupFilter);
        }

        JsonHelper.putSafely(obj, "splitNames", this.splitNames);
        JsonHelper.putSafely(obj, "processAuth", this.processAuth);
        // A non-null faceApi sends useFaceApi as true together with its own JSON object; otherwise
        // the useFaceApi field is passed on as set and no faceApi key is written.
        if (faceApi != null) {
            JsonHelper.putSafely(obj, "useFaceApi", Boolean.TRUE);
            JsonHelper.putSafely(obj, "faceApi", faceApi.toJsonObject());
        } else {
            JsonHelper.putSafely(obj, "useFaceApi", this.useFaceApi);
        }
        JsonHelper.putSafely(obj, "convertCase", this.convertCase);
        JsonHelper.putSafely(obj, "doFlipYAxis", this.doFlipYAxis);
        return obj;
    }
}
