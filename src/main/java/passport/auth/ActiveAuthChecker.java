/*
 * Works out which chip security features a passport or driving licence offers and how Active
 * Authentication (AA) should be run. The presence checks read the reported data-group numbers and
 * the parsed security-info entries, then record a status into a ReaderSettings or
 * ReaderSessionBuilder. createAaConfig chains readAaPublicKey and buildAaConfig to turn the raw
 * key data group into an AaConfig. requiresExtendedLength uses the one shared RSA cipher to decide
 * whether an RSA AA exchange needs extended-length APDUs. Lookup and parsing failures are logged
 * and turned into null or false rather than thrown.
 */
package passport.auth;

import app.passport.AaConfig;
import app.passport.AuthenticationResult;
import app.passport.DocumentReaderState;
import app.passport.DocumentStandard;
import org.jmrtd.Util;
import org.jmrtd.lds.icao.DG15File;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

import org.jmrtd.lds.ActiveAuthenticationInfo;

public class ActiveAuthChecker {

    private static final Logger LOG = Logger.getLogger("nl.galtatia");
    private static final Provider PROVIDER = SecurityProviderManager.getBcProvider();
    /**
     * Raw RSA cipher with no padding from the Bouncy Castle provider. It stays null if the
     * provider cannot supply it. It is re-initialised on every requiresExtendedLength call, so
     * concurrent calls on one checker share its state.
     */
    private Cipher cipher;

    public ActiveAuthChecker() {

        try {
            this.cipher = Cipher.getInstance("RSA/NONE/NoPadding", PROVIDER);
        } catch (GeneralSecurityException ex) {
            LOG.log(Level.WARNING, "Could not construct AA RSA Cipher", ex);
        }
    }

    /**
     * Maps the document standard to the data group that holds the AA public key: 15 for ICAO
     * passports and 13 for EU driving licences. Any other standard throws, and readAaPublicKey
     * catches and logs that.
     */
    private static int mrtdDataGroup(DocumentStandard documentType) throws NumberFormatException {

        switch (documentType) {

            case ICAO_MRTD:
                return 15;

            case EU_EDL:
                return 13;

            default:
                throw new NumberFormatException("Unsupported document type: " + documentType);
        }
    }

    /**
     * Looks up the key data group's bytes by its number and parses them. Returns null when the
     * standard is unsupported, the group is absent or the bytes cannot be read.
     */
    private static PublicKey readAaPublicKey(DocumentStandard documentType, Map dataGroups) {

        try {
            int number = mrtdDataGroup(documentType);
            // The map must be keyed by Integer data-group numbers holding raw byte arrays, as
            // copyDataGroups in the verification step produces; the int is boxed for the lookup.
            byte[] bytes = (byte[]) dataGroups.get(number);

            if (bytes == null) {
                return null;
            } else {
                // Both the passport DG15 and the licence DG13 bytes are parsed with the DG15
                // structure.
                return new DG15File(new ByteArrayInputStream(bytes)).getPublicKey();
            }
        } catch (NumberFormatException ex) {

            LOG.log(Level.WARNING, "Could not determine data-group number for AA", ex);
            return null;
        } catch (IOException ex) {

            LOG.log(Level.FINE, "Could not read data-group for AA", ex);
            return null;
        }
    }

    /**
     * Picks digest and signature algorithms for the key. RSA gets SHA-1 with ISO 9796-2, and EC
     * keys take theirs from the AA info in the security entries. A null key, null entries for an
     * EC key, or any other algorithm yields null.
     */
    private static AaConfig buildAaConfig(PublicKey pubKey, Collection sec) {

        if (pubKey == null) {
            LOG.info("Public key is null");
            return null;
        }

        try {

            String algorithm = pubKey.getAlgorithm();
            if ("RSA".equals(algorithm)) {
                return new AaConfig(pubKey, "SHA1", "SHA1WithRSA/ISO9796-2");
            } else if (!"EC".equals(algorithm) && !"ECDSA".equals(algorithm)) {
                LOG.log(Level.WARNING, "Unsupported public key algorithm " + algorithm);
                return null;
            } else if (sec == null) {
                return null;
            } else {
                // For EC keys the algorithms come from an ActiveAuthenticationInfo entry. Several
                // entries only cause a warning, and the first is used.
                List activeAuthInfoList = DataGroupParser.filterActiveAuthInfos(sec);
                if (activeAuthInfoList != null && !activeAuthInfoList.isEmpty()) {

                    int activeAuthInfoListLength = activeAuthInfoList.size();
                    if (activeAuthInfoListLength > 1) {
                        LOG.warning("Found " + activeAuthInfoListLength + " in EF.DG14, expected 1.");
                    }

                    ActiveAuthenticationInfo aaInfo = (ActiveAuthenticationInfo) activeAuthInfoList.get(0);
                    // The OID is turned into its mnemonic name first, because the digest is
                    // inferred from that name and the same name is passed on as the signature
                    // algorithm.
                    String oid = ActiveAuthenticationInfo.lookupMnemonicByOID(aaInfo.getSignatureAlgorithmOID());
                    String digestAlgorithm = Util.inferDigestAlgorithmFromSignatureAlgorithm(oid);
                    return new AaConfig(pubKey, digestAlgorithm, oid);
                } else {
                    // An EC key with no AA info entry still gets a config, with null digest and
                    // signature algorithm.
                    return new AaConfig(pubKey, null, null);
                }
            }
        } catch (Exception ex) {
            // Any failure here, such as an OID with no known mnemonic, is logged and yields null,
            // so a bad entry does not abort the read.
            LOG.log(Level.WARNING, "Unexpected exception", ex);
            return null;
        }
    }

    /**
     * Records chip-auth presence through setKeyOptions. A missing DG14 means not supported, DG14
     * announced but not read means unknown, and DG14 without chip-auth public keys means not
     * present.
     */
    private static void checkChipAuthPresence(DocumentStandard documentType, Collection dataGroups, Collection files, Collection sec, ReaderSettings authSettings) {

        if (!dataGroups.contains(14)) {
            authSettings.setKeyOptions(DocumentReaderState.CheckStatus.NOT_PRESENT, DocumentReaderState.VerificationResult.NOT_SUPPORTED, null);
        } else if (!files.contains(14)) {
            authSettings.setKeyOptions(DocumentReaderState.CheckStatus.UNKNOWN, DocumentReaderState.VerificationResult.UNKNOWN, null);
        } else {

            Collection chipAuthList = DataGroupParser.filterChipAuthPublicKeyInfos(sec);
            if (chipAuthList.isEmpty()) {
                // No chip authentication public keys found
                authSettings.setKeyOptions(DocumentReaderState.CheckStatus.NOT_PRESENT, DocumentReaderState.VerificationResult.NOT_SUPPORTED, null);
                return;
            }

            // Presence is recorded only while the capture mode is still UNKNOWN, so an earlier
            // checked or failed result is kept.
            if (authSettings.getCaptureMode() == DocumentReaderState.CheckStatus.UNKNOWN) {
                authSettings.setKeyOptions(DocumentReaderState.CheckStatus.PRESENT_NOT_CHECKED, DocumentReaderState.VerificationResult.PRESENCE_DETECTED, null);
            }
        }
    }

    /**
     * Records PACE and EAC presence on the session builder. A present feature only replaces a
     * state that is still UNKNOWN, but an absent one is always written as NOT_PRESENT.
     */
    private static void checkStatusPresence(DocumentStandard documentType, Collection dataGroups, Collection sec, ReaderSessionBuilder statusBuilder) {

        Collection paceList = DataGroupParser.filterPaceInfos(sec);
        if (paceList.isEmpty()) {
            statusBuilder.withPace(AuthenticationResult.PresenceStatus.NOT_PRESENT, AuthenticationResult.AuthStatus.NOT_SUPPORTED, null, null, null);
        } else {

            AuthenticationResult.PresenceStatus paceState = statusBuilder.getPaceState();

            if (paceState == AuthenticationResult.PresenceStatus.UNKNOWN) {
                statusBuilder.withPace(AuthenticationResult.PresenceStatus.PRESENT_NOT_PERFORMED, AuthenticationResult.AuthStatus.PRESENCE_DETECTED, null, null, null);

            }
        }

        // EAC is judged per standard. Passports need DG14 and at least one field-parameter entry,
        // licences always report it as not present, and any other standard is set to UNKNOWN.
        switch (documentType) {
            case ICAO_MRTD:
                if (!dataGroups.contains(14)) {
                    statusBuilder.withEac(AuthenticationResult.PresenceStatus.NOT_PRESENT, AuthenticationResult.AuthStatus.NOT_SUPPORTED, null);
                } else {

                    List entries = DataGroupParser.filterFieldParams(sec);
                    if (entries.isEmpty()) {
                        statusBuilder.withEac(AuthenticationResult.PresenceStatus.NOT_PRESENT, AuthenticationResult.AuthStatus.NOT_SUPPORTED, null);
                    } else if (statusBuilder.getEacState() == AuthenticationResult.PresenceStatus.UNKNOWN) {
                        statusBuilder.withEac(AuthenticationResult.PresenceStatus.PRESENT_NOT_PERFORMED, AuthenticationResult.AuthStatus.PRESENCE_DETECTED, null);
                    }
                }
                return;

            case EU_EDL:
                statusBuilder.withEac(AuthenticationResult.PresenceStatus.NOT_PRESENT, AuthenticationResult.AuthStatus.NOT_SUPPORTED, null);
                return;

            default:
                statusBuilder.withEac(AuthenticationResult.PresenceStatus.UNKNOWN, AuthenticationResult.AuthStatus.UNKNOWN, null);
                return;
        }
    }

    /**
     * Records AA presence through setReaderMode from the key data group alone: DG15 for passports,
     * DG13 for licences. Unlike the other checks, it overwrites any earlier state.
     */
    private static void checkAaPresence(DocumentStandard documentType, Collection dataGroups, ReaderSettings authSettings) {

        switch (documentType) {

            case ICAO_MRTD:
                boolean dg15Present = dataGroups.contains(15);
                if (dg15Present) {
                    authSettings.setReaderMode(DocumentReaderState.CheckStatus.PRESENT_NOT_CHECKED, DocumentReaderState.VerificationResult.PRESENCE_DETECTED, null);
                } else {
                    authSettings.setReaderMode(DocumentReaderState.CheckStatus.NOT_PRESENT, DocumentReaderState.VerificationResult.NOT_SUPPORTED, null);
                }
                return;

            case EU_EDL:
                boolean dg13Present = dataGroups.contains(13);
                if (dg13Present) {
                    authSettings.setReaderMode(DocumentReaderState.CheckStatus.PRESENT_NOT_CHECKED, DocumentReaderState.VerificationResult.PRESENCE_DETECTED, null);
                } else {
                    authSettings.setReaderMode(DocumentReaderState.CheckStatus.NOT_PRESENT, DocumentReaderState.VerificationResult.NOT_SUPPORTED, null);
                }
                return;

            default:
                authSettings.setReaderMode(DocumentReaderState.CheckStatus.NOT_PRESENT, DocumentReaderState.VerificationResult.NOT_SUPPORTED, null);
                return;
        }
    }

    /**
     * Decides whether the RSA AA response may not fit a short APDU. Non-RSA keys return false, and
     * a security exception also returns false.
     */
    public boolean requiresExtendedLength(AaConfig config) {

        Key pubKey = config.getPublicKey();

        try {

            String algorithm = pubKey.getAlgorithm();

            if (!"RSA".equals(algorithm)) {
                return false;
            } else {

                // Mode 1 is Cipher.ENCRYPT_MODE. Initialising with the public key ties the block
                // and output sizes to the key.
                this.cipher.init(1, pubKey);
                int blockSize = this.cipher.getBlockSize();
                // A block size of 255 bytes or more means extended length at once. Below that, the
                // output size for a 20-byte input decides: an output of 128 bytes returns false
                // and one of 256 returns true.
                if (blockSize < 255) {
                    int maxAllowedOutputSize = this.cipher.getOutputSize(20);
                    return maxAllowedOutputSize >= 256;
                } else {
                    return true;
                }
            }
        } catch (GeneralSecurityException ex) {
            LOG.log(Level.WARNING, "Unexpected security exception", ex);
            return false;
        }
    }

    /**
     * Passes its third argument to checkStatusPresence as the collection that is filtered for PACE
     * and field-parameter entries.
     */
    public void checkSecurityObjects(DocumentStandard documentType, Collection hash, Collection files, ReaderSessionBuilder statusBuilder) {
        checkStatusPresence(documentType, hash, files, statusBuilder);
    }

    /**
     * Chip-auth presence is recorded before AA presence. The two write into the same settings
     * object through different setters.
     */
    public void checkPresence(DocumentStandard documentType, Collection hash, Collection files, Collection sec, ReaderSettings authSettings) {
        checkChipAuthPresence(documentType, hash, files, sec, authSettings);
        checkAaPresence(documentType, hash, authSettings);
    }

    /**
     * Returns null when the key is missing or unparsable or its algorithm cannot be configured.
     * runChipAuth records a null result as a failed AA.
     */
    public AaConfig createAaConfig(DocumentStandard documentType, Map dataGroups, Collection sec) {
        PublicKey pubKey = readAaPublicKey(documentType, dataGroups);
        return buildAaConfig(pubKey, sec);
    }
}
