/*
 * Stand-in for the journey's REST server (https://idv.example/public-api/ + v5/, com.solvenix.wrcore.restapi),
 * which this machine can't have. HTTPS on 127.0.0.1 with a given PKCS#12 key store, whose certificate must be
 * the one the journey pins (res/raw/root). Its settings, texts and configs are in journey.json beside this file;
 * each client context (addContext) carries its catalog of steps. It keeps one session a device (cookie IdvToken,
 * sent again with every answer): it starts it (Initialize), hands out settings, resources and the journey
 * context, checks MRZ check digits and the edited fields against them, checks chip and DTC data groups
 * against their EF.SOD hashes, issues and takes liveness tokens, sends and checks security codes, takes
 * selfies, documents and the summary (every catalog step must have been done), then signs the journey's
 * STO with its key, hands it to the polling app, confirms and verifies it. Logs posted are recorded.
 */
package journeyserver;

import appserver.AppServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Serves a JSON API over HTTPS on 127.0.0.1. Settings and texts come from journey.json, which the
 * constructor reads. One Session is kept per device, keyed by the IdvToken cookie: a request to
 * Initialize.svc without a known cookie creates it, and send hands the cookie back. handle takes
 * the path after /public-api/v5/, answer routes it by service and call, and each step handler adds
 * its step name to the session's done set. summary checks that set against the catalog that
 * addContext registered before it marks the session submitted. The first STO poll after that signs
 * the session's data with the key store's key, and later confirm and verify calls check the hash
 * and signature against it. A Refusal becomes a 422 with its code, any other runtime failure a
 * 500, and a session-bound call without a session a 401.
 */
public class JourneyServer {
    /** The step names that the journey's catalog walk (MainActivity.moveToNextStep) shows a screen for. */
    public static final List<String> STEPS = Arrays.asList("Info", "Doc", "Mrz", "Nfc", "Nfc2", "Idd", "Liv1", "Slf");
    /** Codes in 422 ErrorResponse bodies; -1, -2 and -3 are the ones the journey tells apart. */
    static final int BAD_CONTEXT_FORMAT = -1, NO_SUCH_CONTEXT = -2, BAD_CORRELATION_ID = -3, BAD_MRZ = 1,
            MRZ_MISMATCH = 2, BAD_CHIP_DATA = 3, BAD_TOKEN = 4, STEPS_MISSING = 5, BAD_IMAGE = 6, NO_CODE = 7;
    /** STOStatus values the app's poll knows: pending, ready, none for this traveller. */
    static final int STO_PENDING = 0, STO_READY = 1, STO_NONE = -1;
    private static final String COOKIE = "IdvToken";
    private static final Pattern GUID = Pattern.compile("[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}");
    private static final DateTimeFormatter YYMMDD = DateTimeFormatter.ofPattern("yyMMdd");

    static class Session {
        final String token = UUID.randomUUID().toString();
        final String travellerId = UUID.randomUUID().toString();
        final String sessionId = UUID.randomUUID().toString();
        String context;
        String correlationId;
        int mrzAttempts;
        JsonObject mrz;
        String mrzLine;
        String bioPage;
        String selfie;
        String dtc;
        String email;
        String securityCode;
        boolean emailConfirmed;
        long codeSentAt;
        String livenessToken;
        boolean enrolled;
        final Set<String> done = ConcurrentHashMap.newKeySet();
        boolean submitted;
        String sto;
    }

    private final JsonObject content;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final PrivateKey signingKey;
    private final PublicKey verifyingKey;
    private final String signatureAlgorithm;
    private final HttpsServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> catalogs = new ConcurrentHashMap<>();
    private final Map<String, Integer> catalogIds = new ConcurrentHashMap<>();
    private final Map<String, List<Long>> startsByAddress = new ConcurrentHashMap<>();
    /** Security codes sent, by e-mail address, as the inbox would show them. */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** Logs received, one "path body" line a post (AppLog.svc and TelemetryLog.svc). */
    public final List<String> logs = new CopyOnWriteArrayList<>();

    // Liveness (Liv1): each submission's "liveness" record (result code, token, error message), as it came.
    public final List<JsonObject> livenessSubmissions = new CopyOnWriteArrayList<>();
    /** An app version older than this is told it may not connect (110). */
    public volatile String minimumAppVersion = "0";
    /** Starts allowed from one address within an hour; past it the app is throttled (101). */
    public volatile int startsPerHour = 60;
    /** While set, Initialize answers with the maintenance window (111). */
    public volatile boolean maintenance;
    /** Device models refused (112). */
    public final Set<String> blockedModels = ConcurrentHashMap.newKeySet();
    /** Whether a virtual device fails the device integrity check (114). */
    public volatile boolean refuseVirtualDevices;

    /**
     * Serves on a free port of 127.0.0.1 with the key in keyStore (PKCS#12), whose certificate must be the
     * journey's pin, res/raw/root; journey.json is read from dir.
     */
    public JourneyServer(Path dir, Path keyStore, char[] password) throws IOException, GeneralSecurityException {
        content = JsonParser.parseString(Files.readString(dir.resolve("journey.json"))).getAsJsonObject();
        // The journey's configs carry the same theme as Resource.svc, as a JSON string.
        content.getAsJsonObject("configs").addProperty("UITheme", content.get("theme").toString());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, password);
        }
        String alias = keys.aliases().nextElement();
        signingKey = (PrivateKey) keys.getKey(alias, password);
        verifyingKey = keys.getCertificate(alias).getPublicKey();
        signatureAlgorithm = "EC".equals(signingKey.getAlgorithm()) ? "SHA256withECDSA" : "SHA256with" + signingKey.getAlgorithm();
        server = AppServer.loopbackHttps(keys, password);
        server.createContext("/public-api/v5/", this::handle);
        server.start();
    }

    /** The URL to give WRController.startIdentity in place of https://idv.example/public-api/. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/public-api/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Opens the client context guid (as the app's server hands it to the app) with its catalog, the steps in
     * journey order, named as in STEPS.
     */
    public void addContext(String guid, String... steps) {
        for (String step : steps) {
            if (!STEPS.contains(step)) {
                throw new IllegalArgumentException("The journey knows no step " + step);
            }
        }
        catalogs.put(guid, Arrays.asList(steps));
        catalogIds.putIfAbsent(guid, catalogIds.size() + 1);
    }

    /** Sets one of the configs the journey context hands out (journey.json's "configs"), e.g. the liveness service's URL. */
    public void setConfig(String key, Object value) {
        content.getAsJsonObject("configs").add(key, gson.toJsonTree(value));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/public-api/v5/".length()).split("/");
        Session session = sessions.get(cookie(exchange));
        if (session == null && "Initialize.svc".equals(parts[0])) {
            session = new Session();
            sessions.put(session.token, session);
        }
        Object answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            answer = answer(exchange, parts, request, session);
        } catch (Refusal refusal) {
            JsonObject error = new JsonObject();
            error.add("Errors", gson.toJsonTree(List.of(Map.of("Code", refusal.code, "Message", refusal.getMessage()))));
            send(exchange, session, 422, error);
            return;
        } catch (RuntimeException e) {
            send(exchange, session, 500, new JsonObject());
            return;
        }
        if (answer == null) {
            send(exchange, null, 401, new JsonObject());
        } else {
            send(exchange, session, 200, answer);
        }
    }

    /** Returns the answer's body, or null when the call needs a session and has none (401). */
    private Object answer(HttpExchange exchange, String[] parts, JsonObject request, Session session) throws Refusal {
        String service = parts[0];
        String call = parts.length > 1 ? parts[1] : "";
        boolean get = "GET".equals(exchange.getRequestMethod());
        switch (service) {
            case "Initialize.svc":
                return get ? attest(session) : initialize(exchange, call, request, session);
            case "ApplicationConfig.svc":
                return content.get("settings");
            case "Resource.svc":
                if (parts.length > 2 && !catalogs.containsKey(call)) {
                    throw new Refusal(NO_SUCH_CONTEXT, "Client context doesn't exist");
                }
                return resources(parts[parts.length - 1], parts.length > 2);
            case "STO.svc":
                return sto(call, request, session);
            case "AppLog.svc":
            case "TelemetryLog.svc":
                logs.add(String.join("/", parts) + " " + request);
                return Map.of("Id", UUID.randomUUID().toString());
            default:
                break;
        }
        if (session == null) {
            return null;
        }
        switch (service) {
            case "GetUserJourneyContext.svc":
                return journeyContext(request, session);
            case "MRZ.svc":
                return mrz(call, request, session);
            case "NFC.svc":
                return nfc(request, session);
            case "DTC.svc":
                return dtc(call, request, session);
            case "Liveness.svc":
                return liveness(get, call, request, session);
            case "Selfie.svc":
                session.selfie = base64Image(string(request, "base64Photo"));
                session.done.add("Slf");
                return Map.of("Id", session.sessionId, "SelfiePhoto", session.selfie);
            case "IDDocument.svc":
                return idDocument(call, request, session);
            case "DocumentAuthenticity.svc":
                // Checks are needed only while the journey's own setting asks for them.
                if (!request.has("authenticity") && content.getAsJsonObject("configs").get("DocumentAuthenticityCheck").getAsBoolean()) {
                    throw new Refusal(0, "No authenticity checks");
                }
                return "Received";
            case "SecurityCode.svc":
                return securityCode(call, request, session);
            case "Info.svc":
                boolean valid = session.emailConfirmed && string(request, "phoneNumber").replaceAll("[ ()-]", "").matches("\\+?[0-9]{7,15}");
                if (valid) {
                    session.done.add("Info");
                }
                return valid;
            case "Summary.svc":
                return summary(session);
            default:
                throw new Refusal(0, "No such service: " + service);
        }
    }

    private Object attest(Session session) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("Id", session.travellerId);
        config.put("Enabled", false);
        config.put("MaxAttempts", 0);
        return config;
    }

    private Object initialize(HttpExchange exchange, String appVersion, JsonObject request, Session session) throws Refusal {
        String context = string(request, "clientContext");
        if (!context.isEmpty() && !catalogs.containsKey(context)) {
            // The loading page reads -1 from Initialize as an unknown client context (102).
            throw new Refusal(BAD_CONTEXT_FORMAT, "Client context doesn't exist");
        }
        session.context = context;
        session.correlationId = string(request, "correlationId");
        JsonObject device = request.has("deviceInfo") ? request.getAsJsonObject("deviceInfo") : new JsonObject();
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        long now = System.currentTimeMillis();
        List<Long> starts = startsByAddress.computeIfAbsent(address, a -> new CopyOnWriteArrayList<>());
        starts.removeIf(start -> start < now - 3_600_000L);
        starts.add(now);
        List<String> catalog = catalogs.getOrDefault(context, List.of());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Id", session.sessionId);
        answer.put("MaintenanceWindow", maintenance);
        answer.put("AllowConnection", compareVersions(appVersion, minimumAppVersion) >= 0);
        answer.put("DeviceIntegrity", !(refuseVirtualDevices && device.has("deviceIsVirtual") && device.get("deviceIsVirtual").getAsBoolean()));
        answer.put("CheckNFCCapabilityOnStart", catalog.contains("Nfc") || catalog.contains("Nfc2"));
        answer.put("Throttled", starts.size() > startsPerHour);
        answer.put("TimeToRetry", starts.size() > startsPerHour ? 3600 : 0);
        answer.put("DeviceBlocked", blockedModels.contains(string(device, "deviceModel")));
        answer.put("LogLevel", content.get("logLevel").getAsInt());
        return answer;
    }

    private Object resources(String culture, boolean withTerms) {
        JsonObject texts = content.getAsJsonObject("resources");
        String known = texts.has(culture) ? culture : "en-CA";
        JsonObject answer = new JsonObject();
        answer.add("Resources", entries(texts.getAsJsonObject(known), "ResourceCode", "ResourceValue"));
        answer.add("ResourceImages", entries(content.getAsJsonObject("images"), "ResourceImageCode", "Image"));
        answer.addProperty("UITheme", content.get("theme").toString());
        if (withTerms) {
            JsonObject terms = new JsonObject();
            terms.addProperty("TermsOfServiceContent", content.getAsJsonObject("terms").get(known).getAsString());
            terms.addProperty("TermsOfServiceVersion", content.getAsJsonObject("settings").getAsJsonObject("TermsOfService").get("Version").getAsInt());
            JsonArray list = new JsonArray();
            list.add(terms);
            answer.add("TermsOfServices", list);
        }
        return answer;
    }

    private Object journeyContext(JsonObject request, Session session) throws Refusal {
        String context = string(request, "clientContextGUID");
        String correlationId = string(request, "correlationId");
        if (!GUID.matcher(context).matches()) {
            throw new Refusal(BAD_CONTEXT_FORMAT, "Client context invalid format");
        }
        if (!catalogs.containsKey(context)) {
            throw new Refusal(NO_SUCH_CONTEXT, "Client context doesn't exist");
        }
        if (!GUID.matcher(correlationId).matches()) {
            throw new Refusal(BAD_CORRELATION_ID, "Correlation Id invalid");
        }
        session.context = context;
        session.correlationId = correlationId;
        List<String> catalog = catalogs.get(context);
        int catalogId = catalogIds.get(context);
        JsonArray steps = new JsonArray();
        for (int i = 0; i < catalog.size(); i++) {
            JsonObject step = new JsonObject();
            step.addProperty("ContextCatalogId", catalogId);
            step.addProperty("ContextStepId", STEPS.indexOf(catalog.get(i)) + 1);
            step.addProperty("ContextStepOrder", i + 1);
            step.addProperty("StepName", catalog.get(i));
            step.addProperty("StepDescription", catalog.get(i));
            steps.add(step);
        }
        JsonArray configs = new JsonArray();
        for (Map.Entry<String, JsonElement> config : content.getAsJsonObject("configs").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("Key", config.getKey());
            item.add("Value", config.getValue());
            JsonElement value = config.getValue();
            item.addProperty("ValueType", value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() ? 1
                    : value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? 2 : 0);
            configs.add(item);
        }
        String culture = content.getAsJsonObject("resources").has(string(request, "culture")) ? string(request, "culture") : "en-CA";
        JsonObject answer = new JsonObject();
        answer.addProperty("Id", session.travellerId);
        answer.add("Configs", configs);
        answer.add("ContextCatalogSteps", steps);
        answer.add("Cultures", content.get("cultures"));
        answer.add("Documents", content.get("documents"));
        answer.add("Resources", entries(content.getAsJsonObject("resources").getAsJsonObject(culture), "ResourceCode", "ResourceValue"));
        answer.add("ResourceImages", entries(content.getAsJsonObject("images"), "ResourceImageCode", "Image"));
        JsonArray terms = new JsonArray();
        for (Map.Entry<String, JsonElement> text : content.getAsJsonObject("terms").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("CultureCode", text.getKey());
            item.add("TermsOfServiceContent", text.getValue());
            terms.add(item);
        }
        answer.add("TermsOfService", terms);
        answer.addProperty("BioPagePhotoMode", 1);
        answer.addProperty("PhotoValidation", content.getAsJsonObject("settings").get("PhotoValidationType").getAsString());
        return answer;
    }

    private Object mrz(String call, JsonObject request, Session session) throws Refusal {
        // The app's scan joins the MRZ lines with '^' (app.idcard.DocumentCapture); typed ones may hold spaces.
        String line = string(request, "mrzLine").replaceAll("[\\s^]", "");
        switch (call) {
            case "Verify": {
                int allowed = content.getAsJsonObject("configs").get("MRZRetries").getAsInt();
                session.mrzAttempts++;
                MRZInfo info = checkedMrz(line);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("Id", session.sessionId);
                answer.put("MrzData", mrzData(line, info));
                answer.put("MrzAttemptsRemaining", Math.max(0, allowed - session.mrzAttempts));
                answer.put("ShowLastAttemptWarning", allowed - session.mrzAttempts == 1);
                answer.put("ShowMaxAttemptsWarning", allowed - session.mrzAttempts <= 0);
                return answer;
            }
            case "": {
                MRZInfo info = checkedMrz(line);
                session.mrzLine = line;
                session.mrz = gson.toJsonTree(mrzData(line, info)).getAsJsonObject();
                session.bioPage = string(request, "bioPage1Image");
                session.done.add("Mrz");
                session.done.add("Doc");
                LocalDate birth = birthDate(info.getDateOfBirth(), null);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("Id", session.sessionId);
                answer.put("CalculatedCentury", String.valueOf(birth.getYear() / 100));
                answer.put("IsUnderAge", birth.plusYears(18).isAfter(LocalDate.now()));
                answer.put("CheckLivenessForThisAge", livenessAge(birth));
                answer.put("IsNameTruncated", !nameField(line).endsWith("<"));
                answer.put("AccessControlSequence", content.getAsJsonObject("settings").get("AccessControlSequence").getAsString());
                answer.put("Nationalities", content.get("countries"));
                return answer;
            }
            case "Update": {
                if (session.mrz == null) {
                    throw new Refusal(BAD_MRZ, "No MRZ submitted");
                }
                if (!string(request, "surname").isEmpty()) {
                    session.mrz.addProperty("Surname", string(request, "surname"));
                }
                if (!string(request, "givenNames").isEmpty()) {
                    session.mrz.addProperty("GivenNames", string(request, "givenNames"));
                }
                LocalDate birth = birthDate(session.mrz.get("DateOfBirth").getAsString(), string(request, "dobCentury"));
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("Id", session.sessionId);
                answer.put("CheckLivenessForThisAge", livenessAge(birth));
                return answer;
            }
            case "Confirm": {
                MRZInfo info = checkedMrz(line);
                // An edited document number or date must have the check digit printed for it in the MRZ.
                int[] digits = line.length() == 88 ? new int[] {53, 63, 71} : line.length() == 90 ? new int[] {14, 36, 44} : new int[] {45, 55, 63};
                String[] edited = {string(request, "manualMRZDocumentNumber"), string(request, "manualMRZDateOfBirth"), string(request, "manualMRZDateOfExpiry")};
                edited[0] = edited[0].isEmpty() ? "" : String.format("%-9s", edited[0]).replace(' ', '<');
                for (int i = 0; i < digits.length; i++) {
                    if (!edited[i].isEmpty() && MRZInfo.checkDigit(edited[i]) != line.charAt(digits[i])) {
                        throw new Refusal(MRZ_MISMATCH, "An edited field doesn't agree with the MRZ's check digit at " + digits[i]);
                    }
                }
                session.mrzLine = line;
                session.mrz = gson.toJsonTree(mrzData(line, info)).getAsJsonObject();
                for (String[] field : new String[][] {{"manualMRZDocumentNumber", "DocumentNumber"}, {"manualMRZDateOfBirth", "DateOfBirth"},
                        {"manualMRZDateOfExpiry", "DateOfExpiry"}, {"manualMRZSurname", "Surname"}, {"manualMRZGivennames", "GivenNames"},
                        {"manualMRZCountryOfIssue", "IssuingState"}, {"manualMRZNationality", "Nationality"}}) {
                    if (!string(request, field[0]).isEmpty()) {
                        session.mrz.addProperty(field[1], string(request, field[0]));
                    }
                }
                session.done.add("Mrz");
                return Map.of("Id", session.sessionId);
            }
            case "SubmitImage":
                session.bioPage = base64Image(string(request, "bioPage2Image"));
                session.done.add("Doc");
                return Map.of("Id", session.sessionId);
            default:
                throw new Refusal(0, "No such MRZ call: " + call);
        }
    }

    /** Parses a TD1, TD2 or TD3 MRZ (lines joined) and checks every check digit, the composite one included. */
    static MRZInfo checkedMrz(String line) throws Refusal {
        // Each field: where its check digit stands, then the ranges it covers.
        int[][] fields;
        switch (line.length()) {
            case 88:
                fields = new int[][] {{53, 44, 53}, {63, 57, 63}, {71, 65, 71}, {86, 72, 86}, {87, 44, 54, 57, 64, 65, 87}};
                break;
            case 90:
                fields = new int[][] {{14, 5, 14}, {36, 30, 36}, {44, 38, 44}, {59, 5, 30, 30, 37, 38, 45, 48, 59}};
                break;
            case 72:
                fields = new int[][] {{45, 36, 45}, {55, 49, 55}, {63, 57, 63}, {71, 36, 46, 49, 56, 57, 71}};
                break;
            default:
                throw new Refusal(BAD_MRZ, "Not an MRZ");
        }
        for (int[] field : fields) {
            StringBuilder data = new StringBuilder();
            for (int i = 1; i + 1 < field.length; i += 2) {
                data.append(line, field[i], field[i + 1]);
            }
            char digit = line.charAt(field[0]);
            // A TD3's personal number that is all fillers may have a filler for its check digit.
            boolean emptyPersonalNumber = field[0] == 86 && digit == '<' && data.toString().matches("<*");
            if (MRZInfo.checkDigit(data.toString()) != digit && !emptyPersonalNumber) {
                throw new Refusal(BAD_MRZ, "MRZ check digit wrong at " + field[0]);
            }
        }
        try {
            return new MRZInfo(line);
        } catch (RuntimeException e) {
            throw new Refusal(BAD_MRZ, "Not an MRZ");
        }
    }

    private static Map<String, Object> mrzData(String line, MRZInfo info) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("MRZ", line);
        data.put("IssuingState", info.getIssuingState());
        data.put("DocumentNumber", info.getDocumentNumber());
        data.put("DocumentType", info.getDocumentCode());
        data.put("Surname", info.getPrimaryIdentifier());
        data.put("GivenNames", info.getSecondaryIdentifier());
        data.put("DateOfBirth", info.getDateOfBirth());
        data.put("Gender", info.getGender().toString());
        data.put("Nationality", info.getNationality());
        data.put("DateOfExpiry", info.getDateOfExpiry());
        return data;
    }

    private static String nameField(String line) {
        return line.length() == 88 ? line.substring(5, 44) : line.length() == 90 ? line.substring(60) : line.substring(5, 36);
    }

    /** A YYMMDD birth date: the given century ("19", "20"), else the latest one that is not in the future. */
    private static LocalDate birthDate(String yymmdd, String century) {
        LocalDate date = LocalDate.parse(yymmdd, YYMMDD);
        if (century != null && century.matches("\\d{2}")) {
            return date.withYear(Integer.parseInt(century) * 100 + date.getYear() % 100);
        }
        return date.isAfter(LocalDate.now()) ? date.minusYears(100) : date;
    }

    private boolean livenessAge(LocalDate birth) {
        int minimum = content.getAsJsonObject("configs").get("LivenessMinimumAge").getAsInt();
        return !birth.plusYears(minimum).isAfter(LocalDate.now());
    }

    private Object nfc(JsonObject request, Session session) throws Refusal {
        if (request.has("noNFC") && request.get("noNFC").getAsBoolean()) {
            session.done.add("Nfc");
            return Map.of("Id", session.sessionId, "Skipped", true);
        }
        JsonObject scan = request.has("nfcScan") && request.get("nfcScan").isJsonObject() ? request.getAsJsonObject("nfcScan") : new JsonObject();
        Map<Integer, byte[]> groups = new LinkedHashMap<>();
        groups.put(1, decode(string(scan, "EF_DG1")));
        if (!string(scan, "EF_DG2").isEmpty()) {
            groups.put(2, decode(string(scan, "EF_DG2")));
        }
        String number = checkDataGroups(groups, decode(string(scan, "EF_SOD"))).getDocumentNumber();
        if (session.mrz != null && !MRZInfo.equalsModuloFillerChars(number, session.mrz.get("DocumentNumber").getAsString())) {
            throw new Refusal(MRZ_MISMATCH, "The chip belongs to another document");
        }
        session.done.add("Nfc");
        return Map.of("Id", session.sessionId);
    }

    /** Checks each data group against its hash in EF.SOD and returns DG1's MRZ. */
    private static MRZInfo checkDataGroups(Map<Integer, byte[]> groups, byte[] sod) throws Refusal {
        try {
            SODFile sodFile = new SODFile(new ByteArrayInputStream(sod));
            MessageDigest digest = MessageDigest.getInstance(sodFile.getDigestAlgorithm());
            for (Map.Entry<Integer, byte[]> group : groups.entrySet()) {
                byte[] expected = sodFile.getDataGroupHashes().get(group.getKey());
                if (expected == null || !Arrays.equals(expected, digest.digest(group.getValue()))) {
                    throw new Refusal(BAD_CHIP_DATA, "DG" + group.getKey() + " doesn't match EF.SOD");
                }
            }
            return new DG1File(new ByteArrayInputStream(groups.get(1))).getMRZInfo();
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            throw new Refusal(BAD_CHIP_DATA, "Unreadable chip data");
        }
    }

    /** A DTC file: the Base64 of its EF.SOD (77), DG1 (61) and DG2 (75) one after another. */
    private Map<String, Object> readDtc(String text, boolean check) {
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(text.trim());
            Map<Integer, byte[]> files = new LinkedHashMap<>();
            for (int at = 0; at < bytes.length; ) {
                int tag = bytes[at] & 0xff;
                int length = bytes[at + 1] & 0xff;
                int header = 2;
                if (length > 0x80) {
                    header += length - 0x80;
                    length = 0;
                    for (int i = 2; i < header; i++) {
                        length = length << 8 | bytes[at + i] & 0xff;
                    }
                }
                files.put(tag, Arrays.copyOfRange(bytes, at, at + header + length));
                at += header + length;
            }
            Map<Integer, byte[]> groups = new LinkedHashMap<>();
            groups.put(1, files.get(0x61));
            groups.put(2, files.get(0x75));
            MRZInfo info = check ? checkDataGroups(groups, files.get(0x77)) : new DG1File(new ByteArrayInputStream(files.get(0x61))).getMRZInfo();
            FaceImageInfo face = new DG2File(new ByteArrayInputStream(files.get(0x75))).getFaceInfos().get(0).getFaceImageInfos().get(0);
            String photo = Base64.getEncoder().encodeToString(face.getImageInputStream().readAllBytes());
            String mrz = info.toString().replaceAll("\\s", "");
            answer.put("valid", true);
            answer.put("mrz", mrz);
            answer.put("info", mrzData(mrz, info));
            answer.put("photo", photo);
            Map<String, String> nfc = new LinkedHashMap<>();
            nfc.put("DTCSOD", files.containsKey(0x77) ? Base64.getEncoder().encodeToString(files.get(0x77)) : null);
            nfc.put("DTCDG1", Base64.getEncoder().encodeToString(files.get(0x61)));
            nfc.put("DTCDG2", Base64.getEncoder().encodeToString(files.get(0x75)));
            answer.put("nfc", nfc);
        } catch (Refusal | IOException | RuntimeException e) {
            answer.put("valid", false);
        }
        return answer;
    }

    private Object dtc(String call, JsonObject request, Session session) throws Refusal {
        Map<String, Object> dtc = readDtc(string(request, "content"), !"Decode".equals(call));
        boolean valid = (Boolean) dtc.get("valid");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("isValid", valid);
        if ("Decode".equals(call) && valid) {
            answer.put("DTCMrz", dtc.get("mrz"));
            answer.put("DTCPhoto", dtc.get("photo"));
        } else if ("Validate".equals(call) && valid) {
            answer.put("MrzData", dtc.get("info"));
            answer.put("DTCNfcData", dtc.get("nfc"));
            answer.put("DTCPhoto", dtc.get("photo"));
        } else if ("Submit".equals(call) && valid) {
            session.dtc = string(request, "content");
            session.mrzLine = (String) dtc.get("mrz");
            session.mrz = gson.toJsonTree(dtc.get("info")).getAsJsonObject();
            session.done.add("Mrz");
            session.done.add("Nfc");
        }
        return answer;
    }

    private Object liveness(boolean get, String call, JsonObject request, Session session) throws Refusal {
        if (get) {
            session.livenessToken = UUID.randomUUID().toString();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("Id", session.sessionId);
            answer.put("UserName", session.travellerId);
            // A face enrolled once in this journey is verified against from then on.
            answer.put(session.enrolled ? "VerifyToken" : "Token", session.livenessToken);
            return answer;
        }
        if ("Invalidate".equals(call)) {
            if (string(request, "token").equals(session.livenessToken)) {
                session.livenessToken = null;
            }
            return Map.of();
        }
        boolean skipped = request.has("noLiveness") && request.get("noLiveness").getAsBoolean();
        JsonObject result = request.has("liveness") ? request.getAsJsonObject("liveness") : new JsonObject();
        livenessSubmissions.add(result);
        String token = string(result, "token").isEmpty() ? string(result, "verifyToken") : string(result, "token");
        if (!skipped && (session.livenessToken == null || !session.livenessToken.equals(token))) {
            throw new Refusal(BAD_TOKEN, "Unknown liveness token");
        }
        session.livenessToken = null;
        session.enrolled |= !skipped;
        session.done.add("Liv1");
        return Map.of("Id", session.sessionId);
    }

    private Object idDocument(String call, JsonObject request, Session session) throws Refusal {
        if ("Verify".equals(call)) {
            String type = string(request, "idDocumentTypeRegula");
            for (JsonElement document : content.getAsJsonArray("documents")) {
                if (type.toUpperCase().contains(document.getAsJsonObject().get("DocumentTypeIdentifierTerm").getAsString())) {
                    return Map.of("DocumentTypeRegulaDescriptor", document.getAsJsonObject().get("DocumentTypeCode").getAsString());
                }
            }
            return Map.of("DocumentTypeRegulaDescriptor", "");
        }
        JsonObject scan = request.has("iddScan") ? request.getAsJsonObject("iddScan") : new JsonObject();
        JsonObject ocr = scan.has("idDocumentScanOCRData") ? scan.getAsJsonObject("idDocumentScanOCRData") : new JsonObject();
        base64Image(string(scan, "documentImageFront"));
        boolean liveness = true;
        String birth = string(ocr, "dateOfBirth").replaceAll("\\D", "");
        if (birth.length() == 8) {
            liveness = livenessAge(LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE));
        }
        session.done.add("Idd");
        session.done.add("Doc");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Id", session.sessionId);
        answer.put("CheckLivenessForThisAge", liveness);
        answer.put("ErrorCode", 0);
        return answer;
    }

    private Object securityCode(String call, JsonObject request, Session session) throws Refusal {
        if ("request".equals(call)) {
            String email = string(request, "email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Refusal(NO_CODE, "Not an e-mail address");
            }
            session.email = email;
            session.emailConfirmed = false;
            session.securityCode = String.format("%06d", random.nextInt(1_000_000));
            session.codeSentAt = System.currentTimeMillis();
            sentCodes.put(email, session.securityCode);
            return Map.of("Id", session.sessionId);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        int error = session.securityCode == null || !session.securityCode.equals(string(request, "code")) ? 1
                : System.currentTimeMillis() - session.codeSentAt > 600_000L ? 2 : 0;
        session.emailConfirmed |= error == 0;
        answer.put("IsValid", error == 0);
        answer.put("ErrorCode", error);
        return answer;
    }

    private Object summary(Session session) throws Refusal {
        List<String> missing = new ArrayList<>(catalogs.getOrDefault(session.context, List.of()));
        missing.replaceAll(step -> "Nfc2".equals(step) ? "Nfc" : step);
        missing.removeAll(session.done);
        if (!missing.isEmpty()) {
            throw new Refusal(STEPS_MISSING, "Steps not done: " + missing);
        }
        session.submitted = true;
        return Map.of("Id", session.travellerId);
    }

    private Object sto(String call, JsonObject request, Session session) throws Refusal {
        switch (call) {
            case "verify":
                return verifySto(string(request, "sto"));
            case "decode": {
                Map<String, Object> dtc = readDtc(string(request, "dtcBase64"), true);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("DecodeDTCSuccessful", dtc.get("valid"));
                answer.put("DTCMrz", dtc.get("mrz"));
                answer.put("DTCPhoto", dtc.get("photo"));
                return answer;
            }
            case "confirm":
                for (Session each : sessions.values()) {
                    if (each.sto != null && string(JsonParser.parseString(each.sto).getAsJsonObject(), "hash").equals(string(request, "hashKeyBase64"))) {
                        return Map.of("Confirmed", true);
                    }
                }
                return Map.of("Confirmed", false);
            default: {
                // The app knows its traveller by the id that Initialize or its MRZ answer gave (the session's).
                Session traveller = session != null && (call.equals(session.travellerId) || call.equals(session.sessionId)) ? session : null;
                for (Session each : sessions.values()) {
                    traveller = traveller == null && (call.equals(each.travellerId) || call.equals(each.sessionId)) ? each : traveller;
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("STOStatus", traveller == null ? STO_NONE : traveller.submitted ? STO_READY : STO_PENDING);
                if (traveller != null && traveller.submitted) {
                    if (traveller.sto == null) {
                        traveller.sto = signSto(traveller, string(request, "hashKeyBase64"));
                    }
                    answer.put("STO", traveller.sto);
                }
                return answer;
            }
        }
    }

    /** The journey's STO: what it established, with the hash the app computed, signed with the server's key. */
    private String signSto(Session session, String hash) throws Refusal {
        JsonObject sto = new JsonObject();
        sto.addProperty("mrz", session.mrzLine);
        sto.addProperty("bioPage", session.bioPage);
        sto.addProperty("livenessPhoto", session.done.contains("Liv1") ? session.selfie : null);
        sto.addProperty("selfie", session.selfie);
        sto.addProperty("dtc", session.dtc);
        sto.addProperty("expiry", LocalDate.now().plusYears(1).toString());
        JsonObject signed = new JsonObject();
        signed.addProperty("hash", hash);
        signed.addProperty("algorithm", signatureAlgorithm);
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(signingKey);
            signature.update((hash + gson.toJson(sto)).getBytes(StandardCharsets.UTF_8));
            signed.addProperty("signature", Base64.getEncoder().encodeToString(signature.sign()));
        } catch (GeneralSecurityException e) {
            throw new Refusal(0, "Can't sign: " + e);
        }
        signed.add("sto", sto);
        return gson.toJson(signed);
    }

    private Object verifySto(String text) {
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean verified = false;
        try {
            JsonObject signed = JsonParser.parseString(text).getAsJsonObject();
            JsonObject sto = signed.getAsJsonObject("sto");
            Signature signature = Signature.getInstance(string(signed, "algorithm"));
            signature.initVerify(verifyingKey);
            signature.update((string(signed, "hash") + gson.toJson(sto)).getBytes(StandardCharsets.UTF_8));
            verified = signature.verify(Base64.getDecoder().decode(string(signed, "signature")))
                    && !LocalDate.parse(string(sto, "expiry")).isBefore(LocalDate.now());
            if (verified) {
                answer.put("MRZ", string(sto, "mrz"));
                answer.put("BioPage", string(sto, "bioPage"));
                answer.put("Expiry", string(sto, "expiry"));
                answer.put("Selfie", string(sto, "selfie"));
                answer.put("LivenessPhoto", string(sto, "livenessPhoto"));
                if (!string(sto, "dtc").isEmpty()) {
                    Map<String, Object> dtc = readDtc(string(sto, "dtc"), true);
                    answer.put("DTC", Map.of("DecodeDTCSuccessful", dtc.get("valid"), "DTCMrz", dtc.getOrDefault("mrz", ""),
                            "DTCPhoto", dtc.getOrDefault("photo", "")));
                }
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            verified = false;
        }
        answer.put("Verified", verified);
        return answer;
    }

    /** The session token among the Cookie headers, which the journey sends back as it got them, attributes included. */
    private static String cookie(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && COOKIE.equals(nameValue[0])) {
                    return nameValue[1];
                }
            }
        }
        return "";
    }

    private void send(HttpExchange exchange, Session session, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        if (session != null && !session.token.equals(cookie(exchange))) {
            // Only a request that lacks the session's cookie gets it.
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session.token + "; Path=/; Secure; HttpOnly");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonArray entries(JsonObject map, String keyName, String valueName) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty(keyName, entry.getKey());
            item.add(valueName, entry.getValue());
            list.add(item);
        }
        return list;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value instanceof JsonNull ? "" : value.getAsString();
    }

    private static byte[] decode(String base64) throws Refusal {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Refusal(BAD_CHIP_DATA, "Not Base64");
        }
    }

    /** Refuses what is not the Base64 of a JPEG or PNG image. */
    private static String base64Image(String base64) throws Refusal {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Refusal(BAD_IMAGE, "Not Base64");
        }
        boolean jpeg = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        boolean png = bytes.length > 8 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        if (!jpeg && !png) {
            throw new Refusal(BAD_IMAGE, "Not an image");
        }
        return base64;
    }

    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length && left[i].matches("\\d+") ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length && right[i].matches("\\d+") ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    /** A call the server answers with 422 and an ErrorResponse. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
