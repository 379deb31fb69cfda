/*
 * Turns the core engine's raw JSON result string into a map holding an action code, an optional
 * error and a parsed DocumentResult. parseCoreResults parses the string, stops early on a license
 * failure, derives the action through getAction and hands the object to parseRawResults. That
 * method walks ContainerList.List, reads each entry's header through ContainerHeader and
 * dispatches on result_type to per-container helpers. Most helpers copy the container's page_idx
 * into the child JSON before building result objects, so they change the JSON they are given.
 * Failures are logged, not thrown, and the helper returns null instead.
 */
package core.result;

import com.ralnevio.documentreader.api.DocumentReader;

import app.docreader.result.DocumentMeta;
import app.docreader.result.DocumentResult;
import app.docreader.result.FieldSet;
import app.docreader.result.GraphicsData;
import app.docreader.result.Id3TagInfo;
import app.docreader.result.LineBlock;
import app.docreader.result.OverallResult;
import app.docreader.result.PageHeader;
import app.docreader.result.ScanMetrics;

import ble.error.DeviceErrorException;

import util.Logger2;

import rfid.RfidRawData;
import rfid.RfidSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CoreResultParser {

    /**
     * Null input gives 1, ProcessingFinished 1 gives 0 and 2 gives 6; any other value goes on to
     * the lightType check. For example, ProcessingFinished 0 with lightType [6, 128] and
     * uvTorchPresent true gives 102, while ProcessingFinished 3 with no lightType gives 4.
     */
    static int getAction(JSONObject parsedResults) {
        if (parsedResults == null) {
            return 1;
        }

        int processingFinished = parsedResults.optInt("ProcessingFinished");
        switch (processingFinished) {
            case 1:
                return 0;
            case 2:
                return 6;
            default:
                JSONArray lightType = parsedResults.optJSONArray("lightType");
                boolean check0 = false;
                boolean needPA = false;
                if (lightType != null) {
                    for (int i = 0; i < lightType.length(); i++) {
                        int light = lightType.optInt(i);
                        // Each 128 entry sets needPA from the process params as they are at call
                        // time.
                        if (light == 128) {
                            needPA = DocumentReader.getInstance().getProcessParams().uvTorchPresent.booleanValue();
                        } else if (light == 6) {
                            check0 = true;
                        } else if (light == 67108870) {
                            return 5;
                        }
                    }
                }
                // 102 needs both a 128 entry with uvTorchPresent and a 6 entry; otherwise
                // ProcessingFinished 0 gives 1 and any other value gives 4.
                return (needPA && check0) ? 102 : (processingFinished != 0 ? 4 : 1);
        }
    }

    /**
     * Builds an app.result.DocumentResult, a different type from the one parseRawResults returns.
     * page_idx is copied only when the list lacks one, and a missing AuthenticityCheckList reaches
     * fromJson as null.
     */
    static app.result.DocumentResult parseAuthenticityCheck(JSONObject container) {
        if (container != null) {
            JSONObject authenticityCheck = container.optJSONObject("AuthenticityCheckList");
            if (authenticityCheck != null && !authenticityCheck.has("page_idx")) {
                try {
                    authenticityCheck.put("page_idx", container.optInt("page_idx"));
                } catch (JSONException e) {
                    Logger2.log(e);
                }
            }
            return app.result.DocumentResult.fromJson(authenticityCheck);

        }
        return null;
    }

    /**
     * Same page_idx copy as parseAuthenticityCheck, applied to DocBarCodeInfo; a missing object
     * reaches DocumentMeta.fromJson as null.
     */
    static DocumentMeta parseDocBarCode(JSONObject container) {
        if (container != null) {
            JSONObject ContainerDocBarCodeInfo = container.optJSONObject("DocBarCodeInfo");

            if (ContainerDocBarCodeInfo != null && !ContainerDocBarCodeInfo.has("page_idx")) {
                try {
                    ContainerDocBarCodeInfo.put("page_idx", container.optInt("page_idx"));
                } catch (Exception e) {
                    Logger2.log(e);
                }
            }

            return DocumentMeta.fromJson(ContainerDocBarCodeInfo);

        }
        return null;
    }

    /**
     * Maps the three position container types to their JSON keys, then builds ScanMetrics from the
     * object under that key.
     */
    static ScanMetrics parsePosition(JSONObject container, int type) {
        String tag = "";
        switch (type) {
            case ContainerType.DOCUMENT_POSITION:
                tag = "DocumentPosition";
                break;
            case ContainerType.MRZ_POSITION:
                tag = "MrzPosition";
                break;
            case ContainerType.BARCODE_POSITION:
                tag = "BarcodePosition";
                break;
        }
        if (container != null && container.has(tag)) {
            try {
                JSONObject position = container.optJSONObject(tag);
                // Unlike the other helpers, this writes page_idx even when the position already
                // has one, so the container's value replaces it. If the key holds something other
                // than an object, optJSONObject returns null and the put throws; the catch logs
                // that and the method returns null.
                position.put("page_idx", container.optInt("page_idx"));
                return ScanMetrics.fromJson(position);
            } catch (Exception e) {
                Logger2.log(e);
            }
        }
        return null;
    }

    /**
     * The returned raw Map always has action set; error is set on the failure paths and
     * docReaderResults on success. Null or empty input gives action 0 with a "No result" error.
     * Unparseable JSON gives action 4 with the JSONException wrapped. processCommandRes 5 gives
     * action 4 with a license error and no results.
     */
    public static Map parseCoreResults(String resultJSON) {
        Logger2.debug("Start parse core results");
        Map resultMap = new HashMap();
        if (resultJSON != null && !resultJSON.isEmpty()) {
            JSONObject parsedResults = null;
            try {
                parsedResults = new JSONObject(resultJSON);
            } catch (JSONException e) {
                Logger2.log(e);
                resultMap.put("action", 4);
                resultMap.put("error", new DeviceErrorException(e));
                Logger2.error("Error during convert raw results to json: " + e.getMessage());
                return resultMap;
            }

            if (parsedResults.optInt("processCommandRes") == 5) {
                resultMap.put("error", new DeviceErrorException("Something went wrong with online license processing"));
                resultMap.put("action", 4);
                Logger2.f("Bad license from core response");
                return resultMap;
            }
            // The whole raw JSON is logged only when the action is not 0.
            int action = getAction(parsedResults);
            if (action != 0) {
                Logger2.debug("Result json: " + resultJSON);
            }
            DocumentResult results = parseRawResults(parsedResults);

            // The full input string is kept on the result's comment field.
            results.comment = resultJSON;

            resultMap.put("action", action);
            resultMap.put("docReaderResults", results);
            Logger2.debug("Finished parsing core results");

        } else {
            resultMap.put("error", new DeviceErrorException("No result"));
            resultMap.put("action", 0);
            Logger2.debug("Result is null or empty");
        }
        return resultMap;
    }

    /**
     * Stamps the container's page_idx onto each object in Images.fieldList that lacks one. Then
     * builds GraphicsData from the whole Images object and returns only its items. Any missing
     * level yields null.
     */
    static List parseImages(JSONObject container) {
        if (container != null && container.has("Images")) {
            JSONObject images = container.optJSONObject("Images");
            if (images != null) {
                JSONArray array = images.optJSONArray("fieldList");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject imgItem = array.optJSONObject(i);
                        if (imgItem != null) {
                            try {
                                if (!imgItem.has("page_idx")) {
                                    imgItem.put("page_idx", container.optInt("page_idx"));
                                }
                            } catch (JSONException e) {
                                Logger2.log(e);
                            }
                        }
                    }
                }

                GraphicsData graphics = GraphicsData.fromJson(images);
                if (graphics != null) {
                    return graphics.items;
                }
            }
        }
        return null;
    }

    /**
     * Builds a LineBlock from ImageQualityCheckList after the usual page_idx copy; a failed put is
     * logged and yields null.
     */
    static LineBlock parseImageQualityCheck(JSONObject container) {
        try {
            if (container != null) {
                JSONObject imageQualityCheck = container.optJSONObject("ImageQualityCheckList");
                if (imageQualityCheck != null && !imageQualityCheck.has("page_idx")) {
                    imageQualityCheck.put("page_idx", container.optInt("page_idx"));
                }
                return LineBlock.fromJson(imageQualityCheck);
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
        return null;
    }

    /**
     * Same pattern for OneCandidate, producing an Id3TagInfo.
     */
    static Id3TagInfo parseOneCandidate(JSONObject container) {
        try {
            if (container != null) {
                JSONObject oneCandidate = container.optJSONObject("OneCandidate");
                if (oneCandidate != null && !oneCandidate.has("page_idx")) {
                    oneCandidate.put("page_idx", container.optInt("page_idx"));
                }
                return Id3TagInfo.fromJson(oneCandidate);
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
        return null;
    }

    /**
     * Copies top-level scalars into the result, then folds every container in ContainerList.List
     * into it by result_type, skipping unknown types. A missing ContainerList or List returns the
     * result with only the scalars set. The argument must be non-null, since it is read at once.
     */
    public static DocumentResult parseRawResults(JSONObject parsedResults) {

        Logger2.debug("Start parse raw results");
        long startParsingResultsTime = System.currentTimeMillis();

        DocumentResult outputResult = new DocumentResult();
        int Processing_Finished = parsedResults.optInt("ProcessingFinished");
        Logger2.debug("Process: Completed from JSON = " + Processing_Finished);
        // sessionId is set only when ppmIn is present; otherwise it keeps DocumentResult's
        // default.
        if (parsedResults.has("ppmIn")) {
            outputResult.sessionId = parsedResults.optInt("ppmIn", 0);
        }

        // Several fields take values from differently named keys, such as elapsedTime into count
        // and resultRfid into level. Missing keys give 0, and valid is true only for
        // resolutionType 1.
        outputResult.flags = Processing_Finished;
        outputResult.state = parsedResults.optInt("hologramTiltType", 0);
        outputResult.page = parsedResults.optInt("ChipPage", 0);
        outputResult.count = parsedResults.optInt("elapsedTime", 0);
        outputResult.mode = parsedResults.optInt("elapsedTimeRFID", 0);
        outputResult.index = parsedResults.optInt("morePagesAvailable");
        outputResult.level = parsedResults.optInt("resultRfid");
        outputResult.valid = parsedResults.optInt("resolutionType") == 1;

        JSONObject ContainerList = parsedResults.optJSONObject("ContainerList");
        if (ContainerList == null) {
            Logger2.error("ContainerList is null");
            return outputResult;
        }
        JSONArray List = ContainerList.optJSONArray("List");
        if (List == null) {
            Logger2.error("ContainerList doesn't have any List element");
            return outputResult;
        }

        Logger2.debug("Process: Iterating Container List, count: " + List.length());


        for (int i = 0; i < List.length(); i++) {

            JSONObject containerObj = List.optJSONObject(i);
            // Entries that are not objects, are empty, or whose header could not be read are
            // skipped.
            if (containerObj == null || containerObj.length() == 0) {
                continue;
            }

            ContainerHeader container = ContainerHeader.fromJson(containerObj);
            if (container == null) {
                continue;
            }

            int resultType = container.resultType;

            switch (resultType) {
                // Text data sets rawData on the existing session, or on a new one. The binary
                // branch below copies rawData onto the session it creates. So either order of the
                // two containers ends with one session that holds the raw data.
                case ContainerType.RFID_TEXT_DATA:
                    JSONObject TDocBinaryInfoTxt = containerObj.optJSONObject("TDocBinaryInfo");
                    if (TDocBinaryInfoTxt == null) {
                        break;
                    }
                    JSONArray RFID_BINARY_DATA_TXT = TDocBinaryInfoTxt.optJSONArray("RFID_RAW_DATA");
                    if (RFID_BINARY_DATA_TXT == null) {
                        break;
                    }
                    if (outputResult.textData == null) {
                        outputResult.textData = new RfidSession();
                    }
                    outputResult.textData.rawData = parseRfidRawData(RFID_BINARY_DATA_TXT);
                    break;
                // With RFID_Session_Data, textData is replaced by the parsed session; with
                // dftVDS_NC instead, header is filled. A session that fails to parse leaves
                // textData as it was.
                case ContainerType.RFID_BINARY_DATA:
                    JSONObject TDocBinaryInfoData = containerObj.optJSONObject("TDocBinaryInfo");
                    if (TDocBinaryInfoData == null) {
                        break;
                    }
                    JSONObject RFID_BINARY_DATAData = TDocBinaryInfoData.optJSONObject("RFID_BINARY_DATA");
                    if (RFID_BINARY_DATAData == null) {
                        break;
                    }
                    if (RFID_BINARY_DATAData.has("RFID_Session_Data")) {
                        RfidSession rfidSession = parseRfidSession(RFID_BINARY_DATAData);
                        if (outputResult.textData != null && rfidSession != null) {
                            rfidSession.rawData = outputResult.textData.rawData;
                        }
                        if (rfidSession != null) {
                            outputResult.textData = rfidSession;
                        }
                    } else if (RFID_BINARY_DATAData.has("dftVDS_NC")) {
                        JSONObject vds = RFID_BINARY_DATAData.optJSONObject("dftVDS_NC");
                        outputResult.header = PageHeader.fromJson(vds);
                    }
                    break;

                // The helper's result is added even when it is null, one entry per container in
                // list order. So words, symbols, blocks, lines and paragraphs can hold null
                // entries.
                case ContainerType.ONE_CANDIDATE:
                    outputResult.words.add(parseOneCandidate(containerObj));
                    break;

                case ContainerType.MRZ_POSITION:
                    outputResult.symbols.add(parsePosition(containerObj, ContainerType.MRZ_POSITION));
                    break;
                case ContainerType.BARCODE_POSITION:
                    outputResult.blocks.add(parsePosition(containerObj, ContainerType.BARCODE_POSITION));
                    break;
                case ContainerType.DOCUMENT_POSITION:
                    outputResult.lines.add(parsePosition(containerObj, ContainerType.DOCUMENT_POSITION));
                    break;
                // Both types share this branch. imageData is created on first sight even when the
                // helper returns null, and each container's pages are appended to it.
                case ContainerType.ImageListPrev:
                case ContainerType.AUTHENTICITY_CHECK_DATA:
                    app.result.DocumentResult meta = parseAuthenticityCheck(containerObj);
                    if (outputResult.imageData == null) {
                        outputResult.imageData = new app.result.DocumentResult();
                    }
                    if (meta != null) {
                        outputResult.imageData.pages.addAll(meta.pages);
                    }
                    break;
                case ContainerType.IMAGE_QUALITY_CHECK:
                    outputResult.paragraphs.add(parseImageQualityCheck(containerObj));
                    break;
                // The first DocBarCode result becomes meta and later ones append their items to
                // it. A null first result leaves meta null, so the next container takes its place.
                case ContainerType.DOCUMENT_BAR_CODE_INFO:
                    DocumentMeta meta1 = parseDocBarCode(containerObj);
                    if (outputResult.meta == null) {
                        outputResult.meta = meta1;
                    } else if (meta1 != null) {
                        outputResult.meta.items.addAll(meta1.items);
                    }
                    break;
                // Image items from all Images containers are joined into one GraphicsData, created
                // once a container yields a non-null list.
                case ContainerType.IMAGES:
                    List items = parseImages(containerObj);
                    if (items != null) {
                        if (outputResult.graphics == null) {
                            outputResult.graphics = new GraphicsData();
                        }
                        outputResult.graphics.items.addAll(items);
                    }
                    break;

                // layout and overallResult are assigned rather than merged, so the last TEXT or
                // STATUS container in the list wins.
                case ContainerType.TEXT:
                    outputResult.layout = TextFieldParser.parseText(containerObj);
                    break;

                case ContainerType.STATUS:
                    outputResult.overallResult = parseStatus(containerObj);
                    break;
            }
        }

        // Fields are sorted once, after all containers are merged.
        FieldSet layout = outputResult.layout;
        if (layout != null) {
            layout.sortFields(false);
        }
        Logger2.debug("Finished parsing raw results in " + (System.currentTimeMillis() - startParsingResultsTime) + " ms");
        return outputResult;
    }

    /**
     * A missing container or Status object still yields whatever OverallResult.fromJson returns
     * for null, so every STATUS container sets overallResult.
     */
    private static OverallResult parseStatus(JSONObject container) {
        if (container == null) {
            return OverallResult.fromJson(null);
        }
        JSONObject status = container.optJSONObject("Status");
        if (status == null) {
            return OverallResult.fromJson(null);
        }
        return OverallResult.fromJson(status);
    }

    /**
     * Returns an empty list, not null, for null or empty input, and skips entries that are not
     * objects.
     */
    static List parseRfidRawData(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return new ArrayList();
        }
        List list = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if (json != null) {
                list.add(RfidRawData.fromJson(json));
            }

        }
        return list;
    }

    /**
     * Copies the sibling RFID_Session_Data_Status object and the RFID_ePassp_Directory array into
     * the session object before RfidSession.fromJson reads it. An absent sibling is put as null,
     * which org.json treats as removing that key.
     */
    static RfidSession parseRfidSession(JSONObject RFID_BINARY_DATA) {
        if (!RFID_BINARY_DATA.has("RFID_Session_Data")) {
            return null;
        }
        JSONObject RFID_Session_Data = RFID_BINARY_DATA.optJSONObject("RFID_Session_Data");
        if (RFID_Session_Data == null) {
            return null;
        }

        try {
            RFID_Session_Data.put("RFID_Session_Data_Status", RFID_BINARY_DATA.optJSONObject("RFID_Session_Data_Status"));
            RFID_Session_Data.put("RFID_ePassp_Directory", RFID_BINARY_DATA.optJSONArray("RFID_ePassp_Directory"));
            return RfidSession.fromJson(RFID_Session_Data);
        } catch (Exception e) {
            Logger2.log(e);
        }
        return null;
    }

    /**
     * result_type values that parseRawResults dispatches on; ImageListPrev and
     * AUTHENTICITY_CHECK_DATA share one branch.
     */
    private static class ContainerType {
        final static int RFID_TEXT_DATA = 101;
        final static int RFID_BINARY_DATA = 104;
        final static int ONE_CANDIDATE = 9;
        final static int ImageListPrev = 20;
        final static int MRZ_POSITION = 61;
        final static int BARCODE_POSITION = 62;
        final static int DOCUMENT_POSITION = 85;
        final static int AUTHENTICITY_CHECK_DATA = 34;
        final static int IMAGE_QUALITY_CHECK = 30;
        final static int DOCUMENT_BAR_CODE_INFO = 5;
        final static int IMAGES = 37;
        final static int TEXT = 36;
        final static int STATUS = 33;
    }

}
