/*
 * Stand-in for the app's REST server (https://mobile.example/mobileapi/, com.fenrotec.appbase.restapi),
 * which this machine can't have. HTTPS on 127.0.0.1 with the key in server.p12 (its certificate is
 * res/raw/root.crt, the app's pin); texts, pictures and settings it hands out are in content.json.
 * It starts sessions (GET/POST init/), binds a session to the person's journey by correlation id or by
 * a connection code that the person claims on the website (claimCode), sends security codes to the
 * person's contacts (securityCodeSentTo reads them as the phone or inbox would) and checks them,
 * judges a document's eligibility, ends sessions and records the telemetry it is sent. Its attestation
 * settings turn the Play Integrity step off: only Google can read an integrity token.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {
    public static final String KEY_STORE_PASSWORD = "appserver";
    /** Error codes in ErrorResponse bodies; 12615 is the one the app tells apart. */
    static final int UNKNOWN_CORRELATION_ID = 12614, ALREADY_APPLIED = 12615, CODE_NOT_REGISTERED = 12616,
            INVALID_DOCUMENT = 12617, NOT_CONFIRMED = 12618, NO_SUCH_CONTACT = 12619;
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** What POST Context/ and POST Context/Code answer: a CorrelationContext. */
    static class Journey {
        String clientContextId = UUID.randomUUID().toString();
        String correlationId = UUID.randomUUID().toString();
        Contact primaryContact;
        Contact secondaryContact;
        transient boolean applied;
    }

    static class Contact {
        String email;
        String mobile;

        Contact(String email, String mobile) {
            this.email = email;
            this.mobile = mobile;
        }
    }

    static class Session {
        final String id = UUID.randomUUID().toString();
        final String nonce;
        String token;
        boolean allowed;
        Journey journey;
        String connectionCode;
        Journey claimed;
        final Map<String, String> pins = new HashMap<>();
        int pinsSent;
        int pinFailures;
        boolean confirmed;
        String end;

        Session(String token, String nonce) {
            this.token = token;
            this.nonce = nonce;
        }
    }

    private final Path dir;
    private final JsonObject content;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Journey> journeys = new ConcurrentHashMap<>();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final Map<String, List<Long>> startsByAddress = new ConcurrentHashMap<>();
    /** Telemetry received, one "kind body" line a post: kind is navigation, handOff or app. */
    public final List<String> telemetry = new CopyOnWriteArrayList<>();
    /** An app older than this is told to update (failure type 3). */
    public volatile String minimumAppVersion = "0";
    /** Starts allowed from one address within an hour; past it the app is throttled (failure type 5). */
    public volatile int startsPerHour = 20;

    /** Serves from dir (server.p12 and content.json, e.g. stubs/appserver) on a free port of 127.0.0.1. */
    public AppServer(Path dir) throws IOException, GeneralSecurityException {
        this.dir = dir;
        content = JsonParser.parseString(Files.readString(dir.resolve("content.json"))).getAsJsonObject();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keys.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        server = loopbackHttps(keys, KEY_STORE_PASSWORD.toCharArray());
        server.createContext("/mobileapi/", this::handle);
        server.start();
    }

    /** An HTTPS server, not yet started, on a free port of 127.0.0.1 under the key in keys (the stand-ins' and the tests'). */
    public static HttpsServer loopbackHttps(KeyStore keys, char[] password) throws IOException, GeneralSecurityException {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return server;
    }

    /** The base URL to give the app in place of https://mobile.example/mobileapi/. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/mobileapi/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The person's journey as the website opens it; returns the correlation id its QR code and link carry. */
    public String openJourney(String email, String mobile, String secondaryEmail, String secondaryMobile) {
        Journey journey = new Journey();
        journey.primaryContact = new Contact(email, mobile);
        // The app reads both contacts; a person without a second one has it empty.
        journey.secondaryContact = new Contact(secondaryEmail, secondaryMobile);
        journeys.put(journey.correlationId, journey);
        return journey.correlationId;
    }

    /** The client context that the journey with this correlation id hands to the identity check. */
    public String clientContextId(String correlationId) {
        return journeys.get(correlationId).clientContextId;
    }

    /** The person types the app's connection code on the website for their journey; false if no session shows it. */
    public boolean claimCode(String code, String correlationId) {
        Journey journey = journeys.get(correlationId);
        for (Session session : sessions.values()) {
            if (journey != null && code.equals(session.connectionCode)) {
                session.claimed = journey;
                return true;
            }
        }
        return false;
    }

    /** The last security code sent to this phone number or e-mail address, or null. */
    public String securityCodeSentTo(String address) {
        return sentCodes.get(address);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestURI().getPath().substring("/mobileapi/".length()).replaceAll("/$", "");
            String method = exchange.getRequestMethod();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (route.equals("init") && method.equals("GET")) {
                startSession(exchange);
                return;
            }
            String sessionId = query.containsKey("sessionId") ? query.get("sessionId") : query.get("sessionid");
            Session session = sessionId == null ? null : sessions.get(sessionId);
            String bearer = exchange.getRequestHeaders().getFirst("Authorization");
            JsonObject json = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            if (session == null || !("Bearer " + session.token).equals(bearer)) {
                send(exchange, 401, null);
            } else if (route.startsWith("telemetry/") && method.equals("POST")) {
                // Taken for any session the token opens, from its start to after its end.
                telemetry.add(route.substring(10) + " " + body);
                send(exchange, 204, null);
            } else if (session.end != null) {
                send(exchange, 401, null);
            } else if (route.equals("init") && method.equals("POST")) {
                String appVersion = query.getOrDefault("appVersion", exchange.getRequestHeaders().getFirst("App-Version"));
                initialize(exchange, session, json, appVersion, exchange.getRequestHeaders().getFirst("Client-Platform"));
            } else if (!session.allowed) {
                send(exchange, 401, null);
            } else if (route.equals("Context") && method.equals("POST")) {
                Journey journey = journeys.get(text(json, "correlationId"));
                bind(exchange, session, journey, UNKNOWN_CORRELATION_ID, "Correlation id not found");
            } else if (route.equals("Context/Code") && method.equals("GET")) {
                session.connectionCode = newCode();
                session.claimed = null;
                send(exchange, 200, Map.of("code", session.connectionCode));
            } else if (route.equals("Context/Code") && method.equals("POST")) {
                if (session.connectionCode == null || !session.connectionCode.equals(text(json, "code"))) {
                    send(exchange, 400, error(CODE_NOT_REGISTERED, "Connection code not registered"));
                } else if (session.claimed == null) {
                    send(exchange, 204, null);
                } else {
                    bind(exchange, session, session.claimed, CODE_NOT_REGISTERED, "Connection code not registered");
                }
            } else if (route.startsWith("pin/")) {
                securityCode(exchange, session, route.substring(4), method, text(json, "pin"));
            } else if (route.equals("document") && method.equals("POST")) {
                document(exchange, json);
            } else if (route.equals("session/complete") || route.equals("session/abandon")) {
                if (route.endsWith("complete") && !session.confirmed) {
                    send(exchange, 400, error(NOT_CONFIRMED, "The person's contact is not confirmed"));
                    return;
                }
                session.end = route.substring(8);
                if (route.endsWith("complete")) {
                    session.journey.applied = true;
                }
                send(exchange, 204, null);
            } else {
                send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error(0, String.valueOf(e)));
        }
    }

    private void startSession(HttpExchange exchange) throws IOException {
        byte[] nonce = new byte[24];
        random.nextBytes(nonce);
        Session session = new Session(UUID.randomUUID().toString(), Base64.getUrlEncoder().withoutPadding().encodeToString(nonce));
        sessions.put(session.id, session);
        List<Long> starts = startsByAddress.computeIfAbsent(exchange.getRemoteAddress().getAddress().getHostAddress(), a -> new CopyOnWriteArrayList<>());
        starts.add(System.currentTimeMillis());
        starts.removeIf(time -> time < System.currentTimeMillis() - 3600_000L);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", session.token);
        answer.add("attestationConfigurations", content.get("attestationConfigurations"));
        answer.addProperty("nonce", session.nonce);
        answer.addProperty("sessionId", session.id);
        send(exchange, 200, answer);
    }

    /** The go/no-go: the nonce issued to this session, the device's data, the app's version, the start rate. */
    private void initialize(HttpExchange exchange, Session session, JsonObject request, String appVersion, String client) throws IOException {
        JsonObject device = request.has("device") && request.get("device").isJsonObject() ? request.getAsJsonObject("device") : new JsonObject();
        String platform = text(device, "devicePlatform");
        int failure = 0;
        if (!session.nonce.equals(text(request, "nonce"))) {
            failure = 4;
        } else if (!"Android".equals(client) || !("Android".equals(platform) || "Amazon".equals(platform)) || text(device, "deviceModel") == null
                || device.has("deviceIsVirtual") && device.get("deviceIsVirtual").getAsBoolean()) {
            failure = 2;
        } else if (compareVersions(appVersion, minimumAppVersion) < 0) {
            failure = 3;
        } else if (startsByAddress.get(exchange.getRemoteAddress().getAddress().getHostAddress()).size() > startsPerHour) {
            failure = 5;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("allowed", failure == 0);
        answer.add("resources", resources());
        if (failure == 0) {
            session.allowed = true;
            session.token = UUID.randomUUID().toString();
            answer.add("configurations", content.get("configurations"));
            answer.addProperty("token", session.token);
        } else {
            session.end = "refused";
            JsonObject reason = new JsonObject();
            reason.addProperty("type", failure);
            reason.addProperty("message", new String[]{"", "", "Device not allowed", "App out of date", "Integrity check failed", "Too many starts"}[failure]);
            answer.add("failure", reason);
        }
        send(exchange, 200, answer);
    }

    private void bind(HttpExchange exchange, Session session, Journey journey, int unknownCode, String unknownMessage) throws IOException {
        if (journey == null) {
            send(exchange, 400, error(unknownCode, unknownMessage));
        } else if (journey.applied) {
            send(exchange, 400, error(ALREADY_APPLIED, "Correlation id already applied"));
        } else {
            session.journey = journey;
            session.confirmed = false;
            session.pins.clear();
            send(exchange, 200, journey);
        }
    }

    /** GET sends a fresh code to the contact of this type (PrimaryMobile, SecondaryEmail, ...); POST checks one. */
    private void securityCode(HttpExchange exchange, Session session, String type, String method, String pin) throws IOException {
        Contact contact = session.journey == null ? null : type.startsWith("Primary") ? session.journey.primaryContact
                : type.startsWith("Secondary") ? session.journey.secondaryContact : null;
        String address = contact == null ? null : type.endsWith("Mobile") ? contact.mobile : type.endsWith("Email") ? contact.email : null;
        if (address == null) {
            send(exchange, 400, error(NO_SUCH_CONTACT, "No such contact"));
            return;
        }
        int maxAttempts = configuration("SecurityCodeMaxAttempts", 5);
        if (method.equals("GET")) {
            boolean spent = session.pinsSent >= maxAttempts;
            if (!spent) {
                String code = String.format("%06d", random.nextInt(1_000_000));
                session.pinsSent++;
                session.pins.put(type, code);
                sentCodes.put(address, code);
            }
            send(exchange, 200, Map.of("maxAttemptsReached", spent));
            return;
        }
        boolean pass = pin != null && pin.equals(session.pins.get(type));
        if (pass) {
            session.confirmed = true;
            session.pins.remove(type);
        } else if (++session.pinFailures >= maxAttempts) {
            session.pins.remove(type);
        }
        send(exchange, 200, Map.of("pass", pass));
    }

    /** Machine-readable passports are eligible; a British National (Overseas) or Hong Kong one is flagged. */
    private void document(HttpExchange exchange, JsonObject request) throws IOException {
        String code = text(request, "documentCode"), issuer = text(request, "issuerIcao");
        String nationality = text(request, "nationalityIcao"), number = text(request, "documentNumber");
        if (code == null || issuer == null || nationality == null || number == null || !issuer.matches("[A-Z<]{3}")
                || !nationality.matches("[A-Z<]{3}") || !number.matches("[A-Z0-9<]{1,9}")) {
            send(exchange, 400, error(INVALID_DOCUMENT, "Document fields are missing or malformed"));
            return;
        }
        boolean passed = code.startsWith("P");
        JsonObject answer = new JsonObject();
        answer.addProperty("passed", passed);
        answer.addProperty("isHKSAR", passed && (nationality.equals("GBN") || nationality.equals("HKG") || issuer.equals("HKG")));
        answer.addProperty("eligibleDocuments", passed ? null : content.get("eligibleDocuments").getAsString());
        send(exchange, 200, answer);
    }

    /** content.json's resources; a picture (type 2 or 3) names its file there and goes out in Base64. */
    private JsonArray resources() throws IOException {
        JsonArray resources = new JsonArray();
        for (JsonElement element : content.getAsJsonArray("resources")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            if (item.get("type").getAsInt() != 1) {
                item.addProperty("value", Base64.getEncoder().encodeToString(Files.readAllBytes(dir.resolve(item.get("value").getAsString()))));
            }
            resources.add(item);
        }
        return resources;
    }

    private int configuration(String key, int otherwise) {
        for (JsonElement item : content.getAsJsonArray("configurations")) {
            if (item.getAsJsonObject().get("key").getAsString().equals(key)) {
                return item.getAsJsonObject().get("value").getAsInt();
            }
        }
        return otherwise;
    }

    private String newCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
        }
        return code.toString();
    }

    /** Dotted versions compared number by number; a missing or blank part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = (a == null ? "" : a).split("\\."), right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = number(left, i) - number(right, i);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static Map<String, Object> error(int code, String message) {
        return Map.of("code", code, "message", message);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int at = pair.indexOf('=');
            values.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), StandardCharsets.UTF_8),
                    at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
