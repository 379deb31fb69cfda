/*
 * Stand-in for the chip-reading connector server (the OData service that MrtdConnector points at,
 * used by MrtdSessionManager, ClientServerSession, ClientServerNFCSession and SessionService) and
 * for the remote log collector of LoggerConfiguration, which this machine can't have. HTTPS on
 * 127.0.0.1 with the key in stubs/appserver/server.p12. It hands out the client configuration and
 * fresh random active authentication challenges, each opening a session with its own token; it
 * computes server-blinded chip authentication parameters from a session's DG14 and keeps their
 * secure messaging keys, so that the commit's chip response is checked against them; it takes the
 * $batch commit (the session JSON and its images), keeps it and answers with the committed session,
 * its verdicts on the chip computed from what was sent (data group hashes and signature of EF.SOD,
 * active authentication over the session's challenge, chip authentication) and the document
 * content read from its DG1 and DG2;
 * it answers metadata lookups from the records it is given, and records analytics and collected logs.
 */
package connectorserver;

import appserver.AppServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import net.sf.scuba.tlv.TLVUtil;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;

import org.jmrtd.Util;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.SignedDataUtil;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.SecureMessagingWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.interfaces.DHPublicKey;

public class ConnectorServer {
    /** How long a challenge, and the session it opens, stays valid. */
    static final long SESSION_LIFETIME_MS = 15 * 60 * 1000;
    private static final Pattern CHALLENGES = Pattern.compile("getChallenges\\(number=(\\d+)\\)");

    /** A session opened by a challenge: what the server asked, gave and was sent. */
    public static class Session {
        public final String id = UUID.randomUUID().toString();
        public final byte[] challenge = new byte[8];
        public final String token = UUID.randomUUID().toString();
        public final long expiryTime = System.currentTimeMillis() + SESSION_LIFETIME_MS;
        transient SecureMessagingWrapper caWrapper;
        /** The session as committed and answered; null until then. */
        public volatile JsonObject committed;
        /** Images of the commit by their path below the session, e.g. vizSession/frontImage/image. */
        public final Map<String, byte[]> images = new ConcurrentHashMap<>();
        public final List<String> analytics = new CopyOnWriteArrayList<>();
    }

    private final HttpsServer server;
    private final String accessKey;
    private final SecureRandom random = new SecureRandom();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** What getConfig hands out; analytics posting is on. */
    public volatile boolean analyticsEnabled = true, excludeVizAndDataGroupsData = false, vizCommit = true, ocrCommit = true;
    /** Data groups a commit is to carry ("DG1", ...); empty for all. */
    public final List<String> dgsFilter = new CopyOnWriteArrayList<>();
    /** NFC antenna location (1-13) by "manufacturer|model"; an unknown phone is answered 404. */
    public final Map<String, Integer> antennaLocations = new ConcurrentHashMap<>();
    /** Metadata database bytes by the lookup's fields joined with '|' (icao|code|country|primary|secondary, edl|code|country|version). */
    public final Map<String, byte[]> documentMetadata = new ConcurrentHashMap<>();
    /** Bodies posted to the log collector. */
    public final List<String> collectedLogs = new CopyOnWriteArrayList<>();

    /** Serves on a free port of 127.0.0.1 with the key in keyStore; requests must carry accessKey. */
    public ConnectorServer(Path keyStore, String password, String accessKey) throws IOException, GeneralSecurityException {
        this.accessKey = accessKey;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        server = AppServer.loopbackHttps(keys, password.toCharArray());
        server.createContext("/connector/", this::handle);
        server.createContext("/collector/", exchange -> {
            collectedLogs.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, null, null);
        });
        server.start();
    }

    /** The base URL to give MrtdConnector (setServerUrl). */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/connector/";
    }

    /** The URL to give LoggerConfiguration.setUrl. */
    public String collectorUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/collector/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestURI().getPath().substring("/connector/".length());
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Matcher challenges = CHALLENGES.matcher(route);
            if (!accessKey.equals(exchange.getRequestHeaders().getFirst("X-Galtatia-Authorization"))) {
                send(exchange, 401, null, null);
            } else if (route.equals("getConfig()") && method.equals("GET")) {
                sendJson(exchange, 200, config());
            } else if (challenges.matches() && method.equals("GET")) {
                sendJson(exchange, 200, challenges(Integer.parseInt(challenges.group(1))));
            } else if (route.equals("getBlindedCAParameters") && method.equals("POST")) {
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                Session session = live(request.has("sessionId") ? request.get("sessionId").getAsString() : null);
                if (session == null || session.committed != null) {
                    send(exchange, 404, null, null);
                } else {
                    sendJson(exchange, 200, blindedCaParameters(session, Base64.getMimeDecoder().decode(request.get("dg14Contents").getAsString())));
                }
            } else if (route.equals("$batch") && method.equals("POST")) {
                batch(exchange, body);
            } else if (method.equals("POST")) {
                Session session = bySessionToken(exchange.getRequestHeaders().getFirst("X-Galtatia-Session-Authorization"));
                if (session == null) {
                    send(exchange, 401, null, null);
                } else if (route.equals("analytics/events")) {
                    session.analytics.add(new String(body, StandardCharsets.UTF_8));
                    send(exchange, 201, null, null);
                } else {
                    lookup(exchange, route, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            } else {
                send(exchange, 404, null, null);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject config() {
        JsonObject config = new JsonObject();
        config.addProperty("application_session_type", "STANDARD");
        config.addProperty("dgs_filter_enabled", !dgsFilter.isEmpty());
        JsonArray filter = new JsonArray();
        dgsFilter.forEach(filter::add);
        config.add("icao_dgs_filter", filter);
        config.add("viz", flag("commit", vizCommit));
        config.add("ocr", flag("commit", ocrCommit));
        config.add("transport_encryption_certificate", JsonNull.INSTANCE);
        JsonObject analytics = flag("posting_enabled", analyticsEnabled);
        analytics.addProperty("exclude_viz_and_data_groups_data", excludeVizAndDataGroupsData);
        config.add("analytics", analytics);
        JsonObject answer = new JsonObject();
        answer.addProperty("version", 5);
        answer.add("config", config);
        return answer;
    }

    private static JsonObject flag(String name, boolean value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    private JsonObject challenges(int number) {
        JsonArray value = new JsonArray();
        for (int i = 0; i < number; i++) {
            Session session = new Session();
            random.nextBytes(session.challenge);
            sessions.put(session.id, session);
            JsonObject challenge = new JsonObject();
            challenge.addProperty("challenge", Base64.getEncoder().encodeToString(session.challenge));
            challenge.addProperty("expiryTime", session.expiryTime);
            challenge.addProperty("sessionId", session.id);
            challenge.addProperty("jwtToken", session.token);
            value.add(challenge);
        }
        JsonObject answer = new JsonObject();
        answer.add("value", value);
        return answer;
    }

    /**
     * Chip authentication done for the reader: an ephemeral key on the domain of the chip's key in
     * DG14, and READ BINARY wrapped under the session keys that the chip will derive from it.
     */
    private JsonObject blindedCaParameters(Session session, byte[] dg14) throws GeneralSecurityException {
        DG14File file;
        try {
            file = new DG14File(new ByteArrayInputStream(dg14));
        } catch (IOException e) {
            throw new IllegalArgumentException("DG14 unreadable", e);
        }
        ChipAuthenticationPublicKeyInfo keyInfo = null;
        for (ChipAuthenticationPublicKeyInfo info : file.getChipAuthenticationPublicKeyInfos()) {
            if (keyInfo == null || info.getSubjectPublicKey() instanceof ECPublicKey) keyInfo = info;
        }
        if (keyInfo == null) throw new IllegalArgumentException("DG14 holds no chip authentication key");
        String oid = SecurityInfo.ID_PK_DH.equals(keyInfo.getObjectIdentifier())
                ? SecurityInfo.ID_CA_DH_3DES_CBC_CBC : SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC;
        for (ChipAuthenticationInfo info : file.getChipAuthenticationInfos()) {
            if (info.getKeyId() == null || keyInfo.getKeyId() == null || keyInfo.getKeyId().equals(info.getKeyId())) oid = info.getObjectIdentifier();
        }
        String agreement = ChipAuthenticationInfo.toKeyAgreementAlgorithm(oid);
        PublicKey chipKey = keyInfo.getSubjectPublicKey();
        KeyPairGenerator generator = KeyPairGenerator.getInstance(agreement, Util.getBouncyCastleProvider());
        generator.initialize(chipKey instanceof ECPublicKey ? ((ECPublicKey) chipKey).getParams() : ((DHPublicKey) chipKey).getParams());
        KeyPair ephemeral = generator.generateKeyPair();
        SecureMessagingWrapper wrapper = EACCAProtocol.restartSecureMessaging(oid,
                EACCAProtocol.computeSharedSecret(agreement, chipKey, ephemeral.getPrivate()), 256, true);
        byte[] challenge = wrapper.wrap(new CommandAPDU(0x00, 0xB0, 0x8E, 0x00, 200)).getBytes();
        session.caWrapper = wrapper;
        JsonObject answer = new JsonObject();
        if (keyInfo.getKeyId() == null) {
            answer.add("keyId", JsonNull.INSTANCE);
        } else {
            answer.addProperty("keyId", Base64.getEncoder().encodeToString(Util.i2os(keyInfo.getKeyId())));
        }
        answer.addProperty("oid", oid);
        answer.addProperty("pcdPublicKeyBytes", Base64.getEncoder().encodeToString(ephemeral.getPublic().getEncoded()));
        answer.addProperty("challengeBytes", Base64.getEncoder().encodeToString(challenge));
        return answer;
    }

    /**
     * The OData batch: a newSession POST with the session JSON, then PUTs of its images. Each part
     * is answered in order inside a multipart/mixed reply.
     */
    private void batch(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!contentType.startsWith("multipart/mixed") || !boundary.find()) {
            send(exchange, 415, null, null);
            return;
        }
        Session session = null;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        String replyBoundary = "batchresponse_" + UUID.randomUUID();
        for (byte[] part : split(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1))) {
            // The part's own headers (application/http), then the embedded request.
            int request = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
            int head = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), request);
            if (request < 4 || head < 0) continue;
            String[] requestLine = new String(part, request, head - request, StandardCharsets.UTF_8).split("\r\n")[0].split(" ");
            byte[] content = java.util.Arrays.copyOfRange(part, head + 4, part.length);
            String status;
            byte[] answer = null;
            if (requestLine[0].equals("POST") && requestLine[1].equals("newSession")) {
                JsonObject sent = JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("session");
                session = live(sent.has("sessionId") ? sent.get("sessionId").getAsString() : null);
                if (session == null) {
                    status = "404 Not Found";
                } else if (session.committed != null) {
                    status = "409 Conflict";
                } else {
                    session.committed = commit(session, sent);
                    status = "201 Created";
                    answer = session.committed.toString().getBytes(StandardCharsets.UTF_8);
                }
            } else if (requestLine[0].equals("PUT") && session != null && session.committed != null
                    && requestLine[1].startsWith("Sessions('" + session.id + "')/")) {
                session.images.put(requestLine[1].substring(requestLine[1].indexOf('/') + 1), content);
                status = "204 No Content";
            } else {
                status = "404 Not Found";
            }
            StringBuilder text = new StringBuilder("--" + replyBoundary + "\r\nContent-Type: application/http\r\n"
                    + "Content-Transfer-Encoding: binary\r\n\r\nHTTP/1.1 " + status + "\r\n");
            if (answer != null) {
                text.append("Content-Type: application/json\r\nContent-Length: ").append(answer.length).append("\r\n");
            }
            reply.write(text.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (answer != null) reply.write(answer);
            reply.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        reply.write(("--" + replyBoundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        send(exchange, 200, "multipart/mixed; boundary=" + replyBoundary, reply.toByteArray());
    }

    /**
     * The session as kept: what was sent, its dates, and the verdicts on the chip from what it
     * sent: each data group against EF.SOD (HT), EF.SOD's signature (DS), the chip's signature
     * over this session's challenge (AA) and chip authentication (EACCA).
     */
    private JsonObject commit(Session session, JsonObject sent) {
        JsonObject committed = sent.deepCopy();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        committed.addProperty("creationDate", iso.format(new Date()));
        committed.addProperty("expiryDate", iso.format(new Date(session.expiryTime)));
        JsonObject nfc = committed.has("nfcSession") ? committed.getAsJsonObject("nfcSession") : null;
        JsonObject verification = nfc != null && nfc.has("verificationStatus") ? nfc.getAsJsonObject("verificationStatus") : null;
        Map<Integer, byte[]> files = new HashMap<>();
        if (nfc != null && nfc.has("data")) {
            for (JsonElement file : nfc.getAsJsonArray("data")) {
                files.put(file.getAsJsonObject().get("fid").getAsInt(), Base64.getDecoder().decode(file.getAsJsonObject().get("data").getAsString()));
            }
        }
        JsonElement caResult = verification == null ? null : verification.getAsJsonObject().get("CAResult");
        if (verification != null && caResult != null && caResult.getAsJsonObject().has("encryptedResponseBytes")) {
            String verdict = "PRESENT_FAILED";
            try {
                ResponseAPDU response = session.caWrapper.unwrap(new ResponseAPDU(
                        Base64.getDecoder().decode(caResult.getAsJsonObject().get("encryptedResponseBytes").getAsString())));
                if (response.getSW() == 0x9000) verdict = "PRESENT_SUCCEEDED";
            } catch (RuntimeException e) {
                // No parameters were given to this session, or the chip's answer doesn't unwrap under them.
            }
            verification.addProperty("EACCA", verdict);
        }
        if (verification != null) {
            passiveAuthentication(verification, files);
            activeAuthentication(verification, session.challenge,
                    files.get("EU_EDL".equals(field(nfc, "documentType")) ? 0x000D : 0x010F));
        }
        if (files.containsKey(0x0101) && !committed.has("documentContent")) {
            committed.add("documentContent", documentContent(session, files.get(0x0101), files.get(0x0102)));
        }
        return committed;
    }

    /**
     * HT, each data group sent against its hash in EF.SOD, and DS, EF.SOD's signature under its
     * document signer's key over signed attributes that hold its content's digest. Without an
     * EF.SOD the verdicts stay as the reader sent them.
     */
    private static void passiveAuthentication(JsonObject verification, Map<Integer, byte[]> files) {
        byte[] encoded = null;
        for (Map.Entry<Integer, byte[]> file : files.entrySet()) {
            if ((file.getKey() & 0xFF) == 0x1D) encoded = file.getValue();
        }
        if (encoded == null) return;
        String ht = "PRESENT_FAILED", htReason = "READ_ERROR_SOD_FAILURE", ds = ht, dsReason = htReason;
        JsonArray hashResults = new JsonArray();
        try {
            SODFile sod = new SODFile(new ByteArrayInputStream(encoded));
            Map<Integer, byte[]> stored = sod.getDataGroupHashes();
            MessageDigest digest = MessageDigest.getInstance(sod.getDigestAlgorithm(), Util.getBouncyCastleProvider());
            htReason = "ALL_HASHES_MATCH";
            for (Map.Entry<Integer, byte[]> file : files.entrySet()) {
                int dataGroup = file.getKey() & 0xFF;
                if (dataGroup < 1 || dataGroup > 16) continue;
                byte[] computed = digest.digest(file.getValue());
                JsonObject result = new JsonObject();
                result.addProperty("dataGroup", dataGroup);
                result.addProperty("computedHash", Base64.getEncoder().encodeToString(computed));
                if (stored.containsKey(dataGroup)) result.addProperty("storedHash", Base64.getEncoder().encodeToString(stored.get(dataGroup)));
                hashResults.add(result);
                if (!Arrays.equals(computed, stored.get(dataGroup)) && htReason.equals("ALL_HASHES_MATCH")) {
                    htReason = stored.containsKey(dataGroup) ? "HASH_MISMATCH_FAILURE" : "STORED_HASH_NOT_FOUND_FAILURE";
                }
            }
            ht = htReason.equals("ALL_HASHES_MATCH") ? "PRESENT_SUCCEEDED" : "PRESENT_FAILED";
            dsReason = "SIGNATURE_FAILURE";
            if (signatureHolds(sod, encoded)) {
                ds = "PRESENT_SUCCEEDED";
                dsReason = "SIGNATURE_CHECKED";
            }
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            // An EF.SOD that doesn't parse, or whose algorithms aren't known, fails with the reason reached.
        }
        verification.addProperty("HT", ht);
        verification.addProperty("HTReason", htReason);
        verification.add("hashResults", hashResults);
        verification.addProperty("DS", ds);
        verification.addProperty("DSReason", dsReason);
    }

    private static boolean signatureHolds(SODFile sod, byte[] encoded) throws IOException, GeneralSecurityException {
        SignedData signedData = SignedDataUtil.readSignedData(new ByteArrayInputStream(TLVUtil.unwrapDO(0x77, encoded)));
        ASN1Set attributes = SignedDataUtil.getSignerInfo(signedData).getAuthenticatedAttributes();
        if (attributes != null) {
            // The signed attributes (what getEContent then gives) hold the digest of the content itself.
            Attribute digest = new AttributeTable(attributes).get(CMSAttributes.messageDigest);
            byte[] content = ASN1OctetString.getInstance(signedData.getEncapContentInfo().getContent()).getOctets();
            if (digest == null || !Arrays.equals(ASN1OctetString.getInstance(digest.getAttrValues().getObjectAt(0)).getOctets(),
                    MessageDigest.getInstance(sod.getSignerInfoDigestAlgorithm(), Util.getBouncyCastleProvider()).digest(content))) {
                return false;
            }
        }
        String algorithm = sod.getDigestEncryptionAlgorithm();
        if (!algorithm.contains("with")) algorithm = sod.getSignerInfoDigestAlgorithm().replace("-", "") + "with" + algorithm;
        Signature signature = Signature.getInstance(algorithm, Util.getBouncyCastleProvider());
        if (sod.getDigestEncryptionAlgorithmParams() != null) signature.setParameter(sod.getDigestEncryptionAlgorithmParams());
        signature.initVerify(sod.getDocSigningCertificate());
        signature.update(sod.getEContent());
        return signature.verify(sod.getEncryptedDigest());
    }

    /**
     * AA: the chip's answer to this session's challenge against the active authentication key
     * file's RSA key (ISO/IEC 9796-2, SHA-1). Without that file the verdict stays as the reader sent it.
     */
    private static void activeAuthentication(JsonObject verification, byte[] challenge, byte[] keyFile) {
        if (keyFile == null) return;
        JsonObject aaResult = verification.has("AAResult") ? verification.getAsJsonObject("AAResult") : new JsonObject();
        String verdict = "PRESENT_FAILED", reason = "SIGNATURE_FAILURE";
        try {
            PublicKey key = new DG15File(new ByteArrayInputStream(keyFile)).getPublicKey();
            if (!(key instanceof RSAPublicKey)) {
                reason = "UNSUPPORTED_KEY_TYPE_FAILURE";
            } else if (aaResult.has("response")) {
                ISO9796d2Signer signer = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest());
                signer.init(false, new RSAKeyParameters(false, ((RSAPublicKey) key).getModulus(), ((RSAPublicKey) key).getPublicExponent()));
                signer.update(challenge, 0, challenge.length);
                if (signer.verifySignature(Base64.getDecoder().decode(aaResult.get("response").getAsString()))) {
                    verdict = "PRESENT_SUCCEEDED";
                    reason = "SIGNATURE_CHECKED";
                }
            }
        } catch (IOException e) {
            reason = "UNEXPECTED_EXCEPTION_FAILURE";
        } catch (RuntimeException e) {
            // An answer that isn't a signature under this key.
        }
        aaResult.addProperty("challenge", Base64.getEncoder().encodeToString(challenge));
        verification.add("AAResult", aaResult);
        verification.addProperty("AA", verdict);
        verification.addProperty("AAReason", reason);
    }

    /** The document content that the connector reads from a passport's DG1 (its MRZ) and DG2 (its face). */
    private static JsonObject documentContent(Session session, byte[] dg1, byte[] dg2) {
        JsonObject content = new JsonObject();
        try {
            MRZInfo mrz = new DG1File(new ByteArrayInputStream(dg1)).getMRZInfo();
            content.addProperty("@odata.type", "#nl.galtatia.mrtd.model.ICAODocumentContent");
            content.addProperty("documentCode", mrz.getDocumentCode());
            content.addProperty("documentNumber", mrz.getDocumentNumber());
            content.addProperty("issuingCountry", mrz.getIssuingState());
            content.addProperty("nationality", mrz.getNationality());
            content.addProperty("dateOfBirth", mrz.getDateOfBirth());
            content.addProperty("dateOfExpiry", mrz.getDateOfExpiry());
            content.addProperty("gender", mrz.getGender().name());
            content.addProperty("personalNumber", mrz.getPersonalNumber());
            content.addProperty("primaryIdentifier", mrz.getPrimaryIdentifier());
            content.addProperty("secondaryIdentifier", mrz.getSecondaryIdentifier().replace('<', ' ').trim());
            content.addProperty("mrzPrimaryIdentifier", mrz.getPrimaryIdentifier());
            content.addProperty("mrzSecondaryIdentifier", mrz.getSecondaryIdentifier());
            content.addProperty("MRZString", mrz.toString());
            if (dg2 != null) {
                FaceImageInfo face = new DG2File(new ByteArrayInputStream(dg2)).getFaceInfos().get(0).getFaceImageInfos().get(0);
                JsonObject image = new JsonObject();
                image.addProperty("width", face.getWidth());
                image.addProperty("height", face.getHeight());
                image.addProperty("mimeType", face.getMimeType());
                image.addProperty("original", "Sessions('" + session.id + "')/documentContent/faceImages(0)");
                JsonArray faces = new JsonArray();
                faces.add(image);
                content.add("faceImages", faces);
            }
        } catch (IOException | RuntimeException e) {
            // A DG1 that doesn't parse gives the session no document content, a DG2 that doesn't no face.
        }
        return content;
    }

    private void lookup(HttpExchange exchange, String route, JsonObject request) throws IOException {
        if (route.equals("metadata/device/nfclocation")) {
            Integer location = antennaLocations.get(field(request, "manufacturer") + "|" + field(request, "model"));
            if (location == null) {
                send(exchange, 404, null, null);
            } else {
                send(exchange, 200, "text/plain", String.valueOf(location).getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String key;
        if (route.equals("metadata/document/icao/information")) {
            key = String.join("|", "icao", field(request, "documentCode"), field(request, "issuingCountry"),
                    field(request, "primaryIdentifier"), field(request, "secondaryIdentifier"));
        } else if (route.equals("metadata/document/edl/information")) {
            key = String.join("|", "edl", field(request, "documentCode"), field(request, "issuingCountry"), field(request, "version"));
        } else {
            send(exchange, 404, null, null);
            return;
        }
        byte[] metadata = documentMetadata.get(key);
        send(exchange, metadata == null ? 404 : 200, "application/octet-stream", metadata);
    }

    private static String field(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    /** The session of this id while its challenge is valid, else null. */
    private Session live(String id) {
        Session session = id == null ? null : sessions.get(id);
        return session != null && session.expiryTime > System.currentTimeMillis() ? session : null;
    }

    private Session bySessionToken(String authorization) {
        for (Session session : sessions.values()) {
            if (("Bearer " + session.token).equals(authorization)) return session;
        }
        return null;
    }

    /** The body parts between the delimiters, without the line breaks that belong to them. */
    private static List<byte[]> split(byte[] body, byte[] delimiter) {
        List<byte[]> parts = new java.util.ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = indexOf(body, new byte[]{'\n'}, start) + 1;
            int next = indexOf(body, delimiter, start);
            if (start == 0 || next < 0) break;
            int end = next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            parts.add(java.util.Arrays.copyOfRange(body, start, end));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        exchange.getResponseHeaders().set("X-Galtatia-Date", date.format(new Date()));
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }
}
