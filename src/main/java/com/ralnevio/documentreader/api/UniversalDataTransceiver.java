/*
 * Answers requests that the native core sends through CoreWrapper.DataTransceiver.send, each
 * identified by an integer command. send registers a fresh UUID key with a CountDownLatch in
 * RequestRegistry, then fills the response object the registry holds for that key either directly
 * (APDU exchange with nfcTag, GUID bytes, key-management session, WLT image decoding) or from a
 * background thread (HTTP). It waits on the latch for the commands isAsyncRequest marks, then
 * removes both registry entries and returns the response. notifyCommandExecuted lets other code
 * complete a pending request by its key. nfcTag, rfidCompletion and NfcState.nfcSession are set
 * outside send and read during it.
 */
package com.ralnevio.documentreader.api;

import android.Manifest;
import android.util.Base64;

import androidx.annotation.Keep;

import auth.ChipAuthChallenge;
import auth.ChipAuthProtocol;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.documentreader.api.internal.utils.ByteUtils;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.core.PKDCertificate;

import network.HttpClient;

import app.docreader.result.DocumentResult;
import app.docreader.result.PackedValue;

import util.ContextProvider;
import util.Logger2;
import util.PermissionChecks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rfid.ReadCallback;
import rfid.ReadParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A UniversalDataTransceiver class that executes requests from the core and returns data
 */
class UniversalDataTransceiver implements CoreWrapper.DataTransceiver {

    /**
     * UniversalDataTransceiver reference
     */
    static final String UNIVERSAL_DATA_TRANSCEIVER = "UDT_ExtraParam";
    /**
     * UniversalDataTransceiver hash reference
     */
    static final String UNIVERSAL_DATA_TRANSCEIVER_HASH = "UDT_ExtraParam_Hash";
    /**
     * UniversalDataTransceiver sync reference
     */
    static final String UNIVERSAL_DATA_TRANSCEIVER_SYNC = "UDT_ExtraParam_Sync";
    /**
     * Tag used for APDU exchanges; when null, APDU requests return command 1 with no buffer.
     */
    IUniversalNfcTag nfcTag;
    /**
     * Receives RFID notifications (command 101) on a separate thread; while null, those
     * notifications are dropped.
     */
    ReadCallback rfidCompletion;
    ReadParams rfidRequestCompletion;
    private final String RFID_RESOURCES_TYPE_PA_RESOURCES = "PA_Resources";
    private final String RFID_RESOURCES_TYPE_TA_RESOURCES = "TA_Resources";
    private final String RFID_RESOURCES_TYPE_TA_SIGNATURE = "TA_Signature";
    private final String RFID_RESOURCES_TYPE_KEY_MANAGEMENT = "KeyManagement";

    UniversalDataTransceiver() {
    }

    /**
     * Runs a http request to get a response
     *
     * @param request request data
     * @return response data
     */
    private RequestResponseData executeHttpRequest(RequestResponseData request) {
        // The request JSON supplies "url", "method" and an optional "http_headers" array of "Name:
        // value" strings. For example, "Accept: text/html" maps Accept to text/html, and an entry
        // without ": " maps the whole string to "". If parsing fails, url stays empty and method
        // stays GET.
        String json = request.getJson();
        Logger2.debug("Http request: " + json);

        String url = "";
        String method = "GET";
        Map<String, String> headers = null;

        try {
            JSONObject inputJSONObject = new JSONObject(json);
            url = inputJSONObject.optString("url");
            method = inputJSONObject.optString("method");
            if (inputJSONObject.has("http_headers")) {
                headers = new HashMap<>();
                JSONArray httpHeaders = inputJSONObject.getJSONArray("http_headers");
                for (int i = 0; i < httpHeaders.length(); i++) {
                    String header = httpHeaders.optString(i);
                    String[] parts = header.split(": ");
                    headers.put(parts[0], parts.length > 1 ? parts[1] : "");
                }
            }
        } catch (JSONException e) {
            Logger2.error(e);
        }

        Logger2.debug("Http request method: " + method);
        Logger2.debug("Http request url: " + url);
        RequestResponseData response;
        // Only the exact string "POST" sends the request buffer as the body; any other method,
        // including the empty string optString returns when "method" is missing, results in a GET.
        if (method.equals("POST")) {
            Logger2.debug("Http request buffer: " + Arrays.toString(request.buffer));
            response = HttpClient.post(url, request.buffer, headers);
        } else {
            response = HttpClient.get(url, headers);
        }

        return response;
    }

    /**
     * Prepare JSON with certificates for core
     *
     * @param data data
     * @param type request type
     * @return JSON with certificates
     */
    private String getCertificatesJson(Object[] data, String type) {
        // Builds {"SDK_Scenario_Step": {key: [entries]}}, one entry per element of data. Two PA
        // certificates give
        // {"SDK_Scenario_Step":{"PA_Certificate":[{"Data":"..."},{"Data":"..."}]}}. An element
        // whose binary data is null yields an empty object, and with an empty data array the key
        // is never set. JSON errors are logged and the partly built object is returned.
        JSONObject result = new JSONObject();
        try {
            String key = "";
            JSONArray array = new JSONArray();
            for (Object object : data) {
                JSONObject objectValue = new JSONObject();
                // PA and TA entries take Data from the certificate's Base64-encoded binary data;
                // TA entries also carry the Base64 private key, and signature entries encode the
                // byte array itself.
                if (type.equals(RFID_RESOURCES_TYPE_PA_RESOURCES) || type.equals(RFID_RESOURCES_TYPE_TA_RESOURCES)) {
                    PKDCertificate certificate = (PKDCertificate) object;
                    if (certificate.binaryData != null) {
                        objectValue.put("Data", Base64.encodeToString(certificate.binaryData, Base64.NO_WRAP));
                    }
                }
                switch (type) {
                    case RFID_RESOURCES_TYPE_PA_RESOURCES:
                        key = "PA_Certificate";
                        break;
                    case RFID_RESOURCES_TYPE_TA_RESOURCES:
                        key = "TA_Certificate";
                        PKDCertificate certificate = (PKDCertificate) object;
                        if (certificate.privateKey != null) {
                            objectValue.put("PrivateKey", Base64.encodeToString(certificate.privateKey, Base64.NO_WRAP));
                        }
                        break;
                    case RFID_RESOURCES_TYPE_TA_SIGNATURE:
                        key = "TA_Signature";
                        if (object != null) {
                            objectValue.put("Data", Base64.encodeToString((byte[]) object, Base64.NO_WRAP));
                        }
                        break;
                }
                array.put(objectValue);
            }
            JSONObject scenarioObject = new JSONObject();
            scenarioObject.put(key, array);
            result.put("SDK_Scenario_Step", scenarioObject);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        String resultString = result.toString();
        Logger2.debug("Certificates json length: " + resultString.length());
        return resultString;

    }

    /**
     * Decides whether send blocks on the latch. APDU, notification and GUID requests are answered
     * synchronously, so they return false. Commands 102, 200 and 300 wait only when the INTERNET
     * permission is granted, so a request that cannot reach the network returns at once. Every
     * unlisted command waits.
     */
    private boolean isAsyncRequest(int command) {
        switch (command) {
            case 100: //APDU
            case 101: //RFID notification
            case 400: //guid
                return false;
            case 102: //PKD resource request
            case 200:
            case 300: //internet request
                boolean hasInternetPermission = PermissionChecks.hasPermission(ContextProvider.get(), Manifest.permission.INTERNET);
                Logger2.debug("Internet permission granted: " + hasInternetPermission);
                if (hasInternetPermission) {
                    return true;
                } else {
                    return false; //return false for permission error
                }
        }
        return true; //wait for all other requests
    }

    /**
     * Stores the result of an executed command and releases the waiting request
     */
    static synchronized void notifyCommandExecuted(RequestResponseData requestResponseData, String hash) {
        // Keys registered by send are UUID strings of 36 characters, so a longer hash is cut to
        // its first 36 to match.
        if (hash.length() > 36) hash = hash.substring(0, 36);
        Logger2.debug("notifyCommandExecuted: " + hash);
        final CountDownLatch latch = RequestRegistry.getInstance().getLatch(hash);
        final RequestResponseData response = RequestRegistry.getInstance().getResponse(hash);
        if (latch == null || response == null) return;
        if (requestResponseData == null) {
            latch.countDown();
            return;
        }
        response.command = requestResponseData.command;
        response.json = requestResponseData.json;
        response.buffer = requestResponseData.buffer;
        latch.countDown();
    }

    /**
     * Decodes the request's "image" field. On success the response gets command 0 and the JSON
     * {"image": decoded} as bytes; a null decode result sets command 1. A JSON error leaves the
     * response untouched.
     */
    private void wltToBtm(RequestResponseData requestResponseData, RequestResponseData responseData) {
        String json = requestResponseData.getJson();
        JSONObject responseJsonObject = new JSONObject();

        try {
            JSONObject inputJSONObject = new JSONObject(json);
            String wlt2btm = WltDecoderBridge.decodeWltToImage(inputJSONObject.getString("image"));

            if (wlt2btm != null) {
                responseJsonObject.put("image", wlt2btm);
                responseData.command = 0;
                responseData.json = responseJsonObject.toString().getBytes();
            } else {
                responseData.command = 1;
            }

        } catch (JSONException e) {
            Logger2.error(e);
        }

    }

    @Override
    @Keep
    public RequestResponseData send(RequestResponseData requestResponseData) {
        // A new key for each call ties the latch and response together; both entries are removed
        // before returning, so each one lives only for a single send.
        final String hash = UUID.randomUUID().toString();
        final CountDownLatch latch = new CountDownLatch(1);
        // Seconds to wait on the latch; raised to 60 for HTTP requests.
        int timeout = 10;
        boolean needWait = isAsyncRequest(requestResponseData.command);
        // Registered before the switch so the branches and the background threads they start can
        // find the latch and response by key.
        RequestRegistry.getInstance().register(latch, hash);
        Logger2.debug("Core code command: " + requestResponseData.command + ", hash: " + hash);
        switch (requestResponseData.command) {
            case 101: //RFID notification
                if (rfidCompletion != null) {
                    final PackedValue packedValue = new PackedValue();
                    try {
                        // If parsing fails, the packed value keeps its default fields and is still
                        // delivered.
                        JSONObject jsonObject = new JSONObject(requestResponseData.getJson());
                        int code = jsonObject.getInt("code");
                        int value = jsonObject.getInt("value");
                        Logger2.debug("Core code command: " + requestResponseData.command + " | code: " + code + " | value: " + value);
                        packedValue.value = code;
                        packedValue.extra = value;
                    } catch (JSONException e) {
                        Logger2.error(e);
                    }
                    DocumentResult lastResults = DocumentReader.getInstance().lastResults;
                    if (lastResults == null) {
                        lastResults = new DocumentResult();
                    }
                    lastResults.bounds = packedValue;

                    // Delivered on its own thread so send does not wait for the callback.
                    // rfidCompletion is checked again inside because it may be cleared in the
                    // meantime; shutdown lets the queued task finish and then ends the thread.
                    ExecutorService notificationExecutor = Executors.newSingleThreadExecutor();
                    notificationExecutor.execute(() -> {
                        if (rfidCompletion == null) return;
                        rfidCompletion.onNotification(packedValue);
                    });
                    notificationExecutor.shutdown();
                }
                break;
            case 300: //internet
                boolean hasInternetPermission = PermissionChecks.hasPermission(ContextProvider.get(), Manifest.permission.INTERNET);
                if (hasInternetPermission) {
                    // The HTTP call runs on a background thread while send waits up to 60 seconds.
                    // If send has already timed out and removed its entries, the registry lookup
                    // returns null and the result is discarded. A null HTTP response never
                    // releases the latch, so send waits the full timeout and returns the response
                    // unchanged.
                    ExecutorService httpExecutor = Executors.newSingleThreadExecutor();
                    httpExecutor.execute(() -> {
                        Logger2.debug("Start execute internet send");
                        RequestResponseData response = executeHttpRequest(requestResponseData);
                        RequestResponseData request = RequestRegistry.getInstance().getResponse(hash);
                        if (response != null && request != null) {
                            request.command = response.command;
                            request.json = response.json;
                            request.buffer = response.buffer;
                            final CountDownLatch latch1 = RequestRegistry.getInstance().getLatch(hash);
                            if (latch1 == null) return;
                            latch1.countDown();
                        }
                    });
                    httpExecutor.shutdown();
                    timeout = 60;
                } else {
                    Logger2.debug("Internet permission is not granted");
                }
                break;
            case 100: //APDU
                // Defaults to command 1 until the tag returns a non-empty reply.
                RequestRegistry.getInstance().getResponse(hash).command = 1;
                if (nfcTag != null) {
                    RequestResponseData data = RequestRegistry.getInstance().getResponse(hash);

                    // While a key-management session is active, this APDU is not sent to the tag:
                    // the response keeps command 1 and the session is marked inactive, so the next
                    // APDU reaches the tag again.
                    if (NfcState.nfcSession != null && NfcState.nfcSession.active) {
                        Logger2.warn("Interrupted rfid reading by API");
                        data.command = 1;
                        NfcState.nfcSession.active = false;
                        break;
                    }

                    byte[] bytes = nfcTag.sendApduCommand(requestResponseData.buffer);
                    // An empty or missing reply gets a fixed two-byte buffer while command stays
                    // 1, and NfcState.nfcEnabled is set; a non-empty reply is returned as-is with
                    // command 0.
                    if (bytes == null || bytes.length == 0) {
                        Logger2.debug("Buffer from TAG is null or empty");
                        if (data != null) {
                            data.buffer = new byte[]{111, 0x00};
                        }
                        NfcState.nfcEnabled = true;
                    } else {
                        if (data != null) {
                            Logger2.debug("APDU response was set to response object");
                            data.command = 0;
                            data.buffer = bytes;
                        }
                    }
                } else {
                    Logger2.debug("Nfc tag is null");
                }
                break;
            case 400: //guid
                // Concatenates the bytes of the high half of one random UUID with the low half of
                // a second random UUID.
                byte[] buffer = ByteUtils.concat(ByteUtils.longToBytes(UUID.randomUUID().getMostSignificantBits()), ByteUtils.longToBytes(UUID.randomUUID().getLeastSignificantBits()));
                RequestRegistry.getInstance().getResponse(hash).command = 0;
                Logger2.debug("Guid: " + Arrays.toString(buffer));
                RequestRegistry.getInstance().getResponse(hash).buffer = buffer;
                break;
            case 102: //pkd resource request
                String type = null;
                JSONObject requestObject = null;
                try {
                    // "@Type" is read from SDK_Scenario_Step.SDK_Request; if the JSON fails to
                    // parse, type stays null and no session is created.
                    requestObject = new JSONObject(requestResponseData.getJson());
                    JSONObject scenarioStep = requestObject.optJSONObject("SDK_Scenario_Step");
                    requestObject = scenarioStep.optJSONObject("SDK_Request");
                    type = requestObject.optString("@Type");
                } catch (JSONException e) {
                    Logger2.logException(e);
                }
                Logger2.debug("Certificate type: " + type);
                JSONObject resultObject = new JSONObject();
                // When the request parsed, the response is command 0 with an empty JSON object.
                RequestRegistry.getInstance().getResponse(hash).command = 0;
                if (requestObject != null) {
                    RequestRegistry.getInstance().getResponse(hash).json = resultObject.toString().getBytes();
                }
                if (type != null && type.equals(RFID_RESOURCES_TYPE_KEY_MANAGEMENT)) {
                    switch (type) {
                        case RFID_RESOURCES_TYPE_TA_SIGNATURE:
                            JSONObject challenge = requestObject.optJSONObject("Challenge");
                            ChipAuthProtocol.parse(challenge);
                            final String finalType1 = type;
                            new Object() {
                                public void onSignatureReceived(byte[] signature) {
                                    RequestResponseData responseData = RequestRegistry.getInstance().getResponse(hash);
                                    if (responseData == null) return;
                                    if (signature != null) {
                                        responseData.json = getCertificatesJson(new Object[]{signature}, finalType1).getBytes();
                                    }
                                    final CountDownLatch latch1 = RequestRegistry.getInstance().getLatch(hash);
                                    if (latch1 != null) latch1.countDown();
                                }
                            };
                            throw null;
                        case RFID_RESOURCES_TYPE_PA_RESOURCES:
                            JSONObject issuer = requestObject.optJSONObject("Issuer");
                            ChipAuthChallenge.parse(issuer);
                            String serialNumberDec = requestObject.optJSONObject("SerialNumber").optString("#text");
                            byte[] serialNumberBytes = serialNumberDec.getBytes();

                            final String finalType = type;
                            new Object() {
                                public void onCertificatesReceived(PKDCertificate[] certificates) {
                                    RequestResponseData responseData = RequestRegistry.getInstance().getResponse(hash);
                                    if (responseData == null) return;
                                    if (certificates != null) {
                                        responseData.json = getCertificatesJson(certificates, finalType).getBytes();
                                    }
                                    final CountDownLatch latch1 = RequestRegistry.getInstance().getLatch(hash);
                                    if (latch1 != null) latch1.countDown();
                                }
                            };
                            throw null;
                        case RFID_RESOURCES_TYPE_TA_RESOURCES:
                            String CAR = requestObject.optString("CAR");
                            final  String finalType2 = type;
                            new Object() {
                                public void onCertificatesReceived(PKDCertificate[] certificates) {
                                    RequestResponseData responseData = RequestRegistry.getInstance().getResponse(hash);
                                    if (responseData == null) return;
                                    if (certificates != null) {
                                        responseData.json = getCertificatesJson(certificates, finalType2).getBytes();
                                    }
                                    final CountDownLatch latch1 = RequestRegistry.getInstance().getLatch(hash);
                                    if (latch1 != null) latch1.countDown();
                                }
                            };
                            throw null;
                        case RFID_RESOURCES_TYPE_KEY_MANAGEMENT:
                            // The session stores PwdManagementStatus as attempt and
                            // PACEPasswordType as timeout (optInt gives 0 when a field is
                            // missing). handleNfcResult later copies attempt into the result
                            // level, and the active flag stops the next APDU.
                            final NfcState.NfcSession session = new NfcState.NfcSession();
                            session.attempt = requestObject.optInt("PwdManagementStatus");
                            session.active = true;
                            session.timeout = requestObject.optInt("PACEPasswordType");
                            NfcState.nfcSession = session;
                            break;
                    }
                }
                // Forced false regardless of isAsyncRequest, so a resource request returns at once
                // with the response set above.
                needWait = false;
                break;
            case 401:
                // Decoding is done synchronously here, but 401 is not listed in isAsyncRequest, so
                // send still blocks on the latch afterwards.
                RequestResponseData responseData = RequestRegistry.getInstance().getResponse(hash);
                wltToBtm(requestResponseData, responseData);
                break;
            default:
                break;
        }

        // Commands that keep needWait true block until the latch is released or the timeout
        // passes. The timeout result is not checked, so the response is returned as filled so far
        // either way.
        if (needWait) {
            try {
                latch.await(timeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger2.error(e);
            }
        }

        RequestResponseData data = RequestRegistry.getInstance().getResponse(hash);
        // With the entries removed, late completions from the HTTP thread or notifyCommandExecuted
        // find nothing and are dropped.
        RequestRegistry.getInstance().removeResponse(hash);
        RequestRegistry.getInstance().removeLatch(hash);
        Logger2.debug("Return async value for hash: " + hash);
        return data;
    }
}
