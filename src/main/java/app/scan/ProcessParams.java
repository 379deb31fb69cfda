package app.scan;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.internal.utils.d_2;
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
     * Starts as "" rather than null. getScenario() also returns "" if null is set later.
     */
    public String scenario = "";
    public String sessionLogFolder;
    public Double timeout;
    public int[] fieldTypesFilter;
    public int[] documentIdList;
    public String[] doBarcodes;
    public Double timeoutFromFirstDetect;
    public Double timeoutFromFirstDocType;
    public Boolean useFaceApi;
    public Integer convertCase;
    public Boolean splitNames;
    public Integer processAuth;
    public Boolean doFlipYAxis = Boolean.TRUE;
    private Boolean logEnabled;
    public Boolean debugSaveImages;
    public Boolean debugSaveLogs;
    public Boolean debugSaveRFIDSession;
    public Boolean doublePageSpread;
    public Integer barcodeParserType;
    public Boolean debugSaveCroppedImages;
    public Boolean uvTorchPresent;
    public Boolean manualCrop;
    public Boolean integralImage;
    public Double documentAreaMin;
    public Integer forceDocID;
    public Boolean alreadyCropped;
    public String dateFormat;
    public Boolean checkRequiredTextFields;
    public Boolean generateDoublePageSpreadImage;
    public String captureButtonScenario;
    public Boolean multipageProcessing;
    public Boolean overridePause;
    public Boolean displayParams;

    public FaceApiParams faceApi;
    public int[] resultTypeOutput;
    public Boolean fastDocDetect;
    /**
     * Must stay non-null: toJson() calls imageQa.toJson() without a check, so a null here makes
     * serialization throw a NullPointerException.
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
    public ScanMetrics docPosition;
    public Integer perspectiveAngle;
    public Integer measureSystem;

    private String defaultDateFormat() {
        // Uses the default locale's short date pattern, upper-cased, so a pattern such as "M/d/yy"
        // is sent as "M/D/YY". The pattern is taken when the object is built and does not follow
        // later locale changes.
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String localPattern = dateFormat.toLocalizedPattern();
        return localPattern.toUpperCase();
    }

    // 1 for the countries using imperial units, 0 otherwise
    private int defaultMeasureSystem() {
        // A locale without a country gives an empty string here and so the metric value 0.
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return 1;
        }
        return 0;
    }

    // Constructor
    public ProcessParams() {
        // The logging switch is static, so creating any ProcessParams turns logging off for the
        // whole process. This includes logging enabled through an earlier instance.
        // setLogEnabled() turns it back on.
        Logger2.enabled = false;
        dateFormat = defaultDateFormat();
        measureSystem = defaultMeasureSystem();
        imageQa = new QualityThresholds();
    }

    public String toJsonString() {
        JSONObject obj = toJson();
        // captureButtonScenario is kept in toJson() but never sent by this method.
        if (obj.has("captureButtonScenario")) {
            obj.remove("captureButtonScenario");
        }
        // Timeouts are held in seconds but sent here in whole milliseconds, truncated: 2.5 becomes
        // 2500 and 0.0004 becomes 0. A null or negative value is left out entirely, as it was in
        // toJson().
        if (this.timeout != null && this.timeout >= 0) {
            try {
                obj.put("timeout", (int) (this.timeout * 1000));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            if (timeoutFromFirstDetect != null && timeoutFromFirstDetect >= 0) {
                obj.put("timeoutFromFirstDetect", (int) (this.timeoutFromFirstDetect * 1000));
            }
            if (timeoutFromFirstDocType != null && timeoutFromFirstDocType >= 0) {
                obj.put("timeoutFromFirstDocType", (int) (this.timeoutFromFirstDocType * 1000));
            }
        } catch (JSONException e) {
            Logger2.error(e);
        }
        // The caller's manualCrop is never sent as given. It is dropped and put back as true only
        // when no docPosition is set and shouldManualCrop() holds, so a false value is simply
        // absent.
        obj.remove("manualCrop");
        if (docPosition == null && shouldManualCrop()) {
            d_2.d(obj, "manualCrop", true);
        }
        // When DocumentReader.getInstance().getProcessingSettings().isMultiPageAllowed() is true, multipageProcessing is sent as true even if it was set to
        // false.
        if ((multipageProcessing == null || !multipageProcessing) && DocumentReader.getInstance().getProcessingSettings().isMultiPageAllowed()) {
            d_2.d(obj, "multipageProcessing", true);
        }

        return obj.toString();
    }

    /**
     * Returns "" instead of throwing when the JSON cannot be rebuilt.
     */
    public String toDebugJsonString() {
        String jsonString = toJsonString();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            d_2.h(jsonObject, "debugSaveRFIDSession", debugSaveRFIDSession);
            d_2.h(jsonObject, "doLex", Boolean.TRUE);
            return jsonObject.toString();
        } catch (JSONException e) {
            Logger2.error(e);
        }
        return "";
    }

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
     * True only when the session's scenario allows manual crop, manualCrop is true and
     * doublePageSpread is not true. A null manualCrop counts as false, while a null
     * doublePageSpread does not block it.
     */
    public boolean shouldManualCrop() {
        ScenarioInfo scenarioInfo = SessionHolder.getScenario();
        if (scenarioInfo != null && scenarioInfo.manualCrop) {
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

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        d_2.h(obj, "scenario", this.scenario);
        d_2.h(obj, "uvTorchPresent", this.uvTorchPresent);
        d_2.h(obj, "log", this.logEnabled);
        d_2.h(obj, "debugSaveImages", this.debugSaveImages);
        d_2.h(obj, "debugSaveLogs", this.debugSaveLogs);
        d_2.h(obj, "dateFormat", this.dateFormat);
        d_2.h(obj, "debugSaveCroppedImages", this.debugSaveCroppedImages);
        d_2.h(obj, "sessionLogFolder", this.sessionLogFolder);
        d_2.e(obj, "documentIdList", this.documentIdList);
        d_2.g(obj, "doBarcodes", this.doBarcodes);
        d_2.e(obj, "fieldTypesFilter", this.fieldTypesFilter);
        d_2.h(obj, "disableFocusingCheck", this.disableFocusingCheck);
        d_2.h(obj, "captureButtonScenario", this.captureButtonScenario);
        d_2.h(obj, "returnUncroppedImage", this.returnUncroppedImage);
        d_2.h(obj, "returnCroppedBarcode", this.returnCroppedBarcode);
        d_2.h(obj, "customParams", this.customParams);
        d_2.h(obj, "debugSaveRFIDSession", this.debugSaveRFIDSession);
        d_2.h(obj, "doublePageSpread", this.doublePageSpread);
        d_2.h(obj, "barcodeParserType", this.barcodeParserType);
        d_2.h(obj, "manualCrop", this.manualCrop);
        d_2.h(obj, "multipageProcessing", this.multipageProcessing);
        d_2.h(obj, "integralImage", this.integralImage);
        d_2.h(obj, "checkHologram", this.checkHologram);
        d_2.h(obj, "checkRequiredTextFields", this.checkRequiredTextFields);
        d_2.h(obj, "depersonalizeLog", this.depersonalizeLog);

        // minDPI, perspectiveAngle and the three timeouts are left out when null or negative, but
        // 0 is still sent. Timeouts are in seconds here, and toJsonString() overwrites them in
        // milliseconds.
        if (minDPI != null && minDPI >= 0) {
            d_2.h(obj, "minDPI", this.minDPI);
        }
        if (perspectiveAngle != null && perspectiveAngle >= 0) {
            d_2.h(obj, "perspectiveAngle", this.perspectiveAngle);
        }
        if (timeout != null && timeout >= 0) {
            d_2.h(obj, "timeout", this.timeout);
        }
        if (timeoutFromFirstDetect != null && timeoutFromFirstDetect >= 0) {
            d_2.h(obj, "timeoutFromFirstDetect", this.timeoutFromFirstDetect);
        }
        if (timeoutFromFirstDocType != null && timeoutFromFirstDocType >= 0) {
            d_2.h(obj, "timeoutFromFirstDocType", this.timeoutFromFirstDocType);
        }

        d_2.e(obj, "resultTypeOutput", this.resultTypeOutput);
        d_2.h(obj, "generateDoublePageSpreadImage", this.generateDoublePageSpreadImage);
        d_2.h(obj, "imageDpiOutMax", this.imageDpiOutMax);
        d_2.h(obj, "imageOutputMaxHeight", this.imageOutputMaxHeight);
        d_2.h(obj, "imageOutputMaxWidth", this.imageOutputMaxWidth);

        d_2.h(obj, "alreadyCropped", this.alreadyCropped);
        d_2.h(obj, "forceDocID", this.forceDocID);
        d_2.h(obj, "matchTextFieldMask", this.matchTextFieldMask);
        d_2.h(obj, "fastDocDetect", this.fastDocDetect);
        d_2.h(obj, "updateOCRValidityByGlare", this.updateOCRValidityByGlare);
        d_2.h(obj, "imageQa", this.imageQa.toJson());
        d_2.h(obj, "forceDocFormat", this.forceDocFormat);
        d_2.h(obj, "noGraphics", this.noGraphics);
        d_2.h(obj, "documentAreaMin", this.documentAreaMin);
        d_2.h(obj, "multiDocOnImage", this.multiDocOnImage);

        d_2.h(obj, "shiftExpiryDate", this.shiftExpiryDate);
        d_2.h(obj, "minimalHolderAge", this.minimalHolderAge);

        d_2.g(obj, "mrzFormatsFilter", mrzFormatsFilter);
        d_2.h(obj, "forceReadMrzBeforeLocate", forceReadMrzBeforeLocate);
        d_2.h(obj, "parseBarcodes", parseBarcodes);
        d_2.h(obj, "returnPackageForReprocess", returnPackageForReprocess);
        d_2.h(obj, "doDetectCan", doDetectCan);
        d_2.h(obj, "measureSystem", measureSystem);

        if (docPosition != null) {
            d_2.h(obj, "docPosition", docPosition.toJson());
        }

        d_2.h(obj, "disablePerforationOCR", disablePerforationOCR);
        d_2.h(obj, "respectImageQuality", respectImageQuality);

        if (documentGroupFilter != null) {
            d_2.e(obj, "documentGroupFilter", this.documentGroupFilter);
        }

        d_2.h(obj, "splitNames", this.splitNames);
        d_2.h(obj, "processAuth", this.processAuth);
        // A non-null faceApi forces useFaceApi to true, whatever the field holds.
        if (faceApi != null) {
            d_2.h(obj, "useFaceApi", Boolean.TRUE);
            d_2.h(obj, "faceApi", faceApi.toJsonObject());
        } else {
            d_2.h(obj, "useFaceApi", this.useFaceApi);
        }
        d_2.h(obj, "convertCase", this.convertCase);
        d_2.h(obj, "doFlipYAxis", this.doFlipYAxis);
        return obj;
    }
}
