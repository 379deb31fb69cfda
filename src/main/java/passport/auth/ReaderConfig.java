/*
 * Holds the settings for one document read: document type, data groups to read, protocol switches,
 * cipher, key agreement and authentication-order preferences, timeout, retry and length limits,
 * and ATR bytes. Getters are public while setters are package-private, so outside this package a
 * config is set up through its constructors or ReaderConfigBuilder. Every constructor routes
 * values through the setters, which copy the list and array and replace null preferences with
 * defaults. equals and hashCode look at only part of the fields.
 */
package passport.auth;

import app.passport.DocumentStandard;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReaderConfig implements Serializable {
    private static final DocumentStandard DEFAULT_DOCUMENT_TYPE = DocumentStandard.ICAO_MRTD;
    /**
     * Null data groups and a null ATR are the defaults, and the setters keep a null as null.
     */
    private static final List DEFAULT_DATA_GROUPS = null;
    private static final byte[] DEFAULT_ATR = null;
    private static final CipherPreference DEFAULT_CIPHER_PREFERENCE = CipherPreference.PREFER_AES_OVER_DESEDE;
    private static final KeyAgreementPreference DEFAULT_KEY_AGREEMENT = KeyAgreementPreference.PREFER_ECDH_OVER_DH;
    /**
     * Chip authentication key agreement defaults to the same preference as key agreement.
     */
    private static final KeyAgreementPreference DEFAULT_CHIP_AUTH_KEY_AGREEMENT = DEFAULT_KEY_AGREEMENT;
    private static final AuthPriority DEFAULT_AUTH_PRIORITY = AuthPriority.PREFER_GM_OVER_CAM_OVER_IM;
    private DocumentStandard documentType;
    private List dataGroups;
    private boolean paceEnabled;
    private boolean activeAuthEnabled;
    private boolean chipAuthEnabled;
    private boolean eacEnabled;
    private boolean sodCheckEnabled;
    private boolean strictVerification;
    private int readTimeout;
    private int readRetries;
    private int maxReadLength;
    private boolean skipRecovery;
    private boolean chipAuthRequired;
    private boolean secureMessagingEnabled;
    private boolean extendedLengthEnabled;
    private boolean fastReadEnabled;
    private KeyAgreementPreference keyAgreement;
    private CipherPreference cipherPreference;
    private KeyAgreementPreference chipAuthKeyAgreement;
    private AuthPriority authPriority;
    /**
     * Transient, so a deserialized config has null ATR bytes; equals and hashCode ignore it.
     */
    private transient byte[] atrBytes;

    public ReaderConfig() {
        // Traced against the parameter list, the positional arguments are: pace true, active auth
        // true, chip auth false, SOD check true, EAC false, chip auth required true, secure
        // messaging false, extended length false, fast read true. Next come the defaults for
        // cipher, both key agreements, auth priority and ATR. The rest are strict verification
        // false, read timeout 256, read retries 223, max read length 1373, skip recovery true.
        this(DEFAULT_DOCUMENT_TYPE, DEFAULT_DATA_GROUPS, true, true, false, true, false, true, false, false, true, DEFAULT_CIPHER_PREFERENCE, DEFAULT_KEY_AGREEMENT, DEFAULT_CHIP_AUTH_KEY_AGREEMENT, DEFAULT_AUTH_PRIORITY, DEFAULT_ATR, false, 256, 223, 1373, true);
    }

    /**
     * Copies every field through the main constructor, so the copy gets its own data group list
     * and ATR array. ReaderConfigBuilder relies on this to keep its config apart from the seed and
     * from the configs it builds.
     */
    ReaderConfig(ReaderConfig readerConfig) {
        this(readerConfig.documentType, readerConfig.dataGroups, readerConfig.paceEnabled, readerConfig.activeAuthEnabled, readerConfig.chipAuthEnabled, readerConfig.sodCheckEnabled, readerConfig.eacEnabled, readerConfig.chipAuthRequired, readerConfig.secureMessagingEnabled, readerConfig.extendedLengthEnabled, readerConfig.fastReadEnabled, readerConfig.cipherPreference, readerConfig.keyAgreement, readerConfig.chipAuthKeyAgreement, readerConfig.authPriority, readerConfig.atrBytes, readerConfig.strictVerification, readerConfig.readTimeout, readerConfig.readRetries, readerConfig.maxReadLength, readerConfig.skipRecovery);
    }

    /**
     * Parameter order differs from field order, for example sodCheckEnabled comes before
     * eacEnabled and strictVerification after atrBytes. The booleans are all positional, so a swap
     * still compiles.
     */
    public ReaderConfig(DocumentStandard documentType, List dataGroups, boolean paceEnabled, boolean activeAuthEnabled, boolean chipAuthEnabled, boolean sodCheckEnabled, boolean eacEnabled, boolean chipAuthRequired, boolean secureMessagingEnabled, boolean extendedLengthEnabled, boolean fastReadEnabled, CipherPreference cipherPreference, KeyAgreementPreference keyAgreement, KeyAgreementPreference chipAuthKeyAgreement, AuthPriority authPriority, byte[] atrBytes, boolean strictVerification, int readTimeout, int readRetries, int maxReadLength, boolean skipRecovery) {
        setDocumentType(documentType);
        setDataGroups(dataGroups);
        setPaceEnabled(paceEnabled);
        setActiveAuthEnabled(activeAuthEnabled);
        setChipAuthEnabled(chipAuthEnabled);
        setSodCheck(sodCheckEnabled);
        setEacEnabled(eacEnabled);
        setChipAuthRequired(chipAuthRequired);
        setSecureMessaging(secureMessagingEnabled);
        setExtendedLength(extendedLengthEnabled);
        setFastRead(fastReadEnabled);
        setCipherPreference(cipherPreference == null ? DEFAULT_CIPHER_PREFERENCE : cipherPreference);
        setKeyAgreement(keyAgreement == null ? DEFAULT_KEY_AGREEMENT : keyAgreement);
        setChipAuthKeyAgreement(chipAuthKeyAgreement == null ? DEFAULT_CHIP_AUTH_KEY_AGREEMENT : chipAuthKeyAgreement);
        setAuthPriority(authPriority == null ? DEFAULT_AUTH_PRIORITY : authPriority);
        setAtrBytes(atrBytes);
        setStrictVerification(strictVerification);
        // The int settings are stored without range checks, so zero or negative timeout, retries
        // and length are kept as given.
        setReadTimeout(readTimeout);
        setReadRetries(readRetries);
        setMaxReadLength(maxReadLength);
        setSkipRecovery(skipRecovery);
    }

    public DocumentStandard getDocumentType() {
        return this.documentType;
    }

    public KeyAgreementPreference getKeyAgreement() {
        return this.keyAgreement;
    }

    public CipherPreference getCipherPreference() {
        return this.cipherPreference;
    }

    public int getReadRetries() {
        return this.readRetries;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public KeyAgreementPreference getChipAuthKeyAgreement() {
        return this.chipAuthKeyAgreement;
    }

    public AuthPriority getAuthPriority() {
        return this.authPriority;
    }

    public int getMaxReadLength() {
        return this.maxReadLength;
    }

    void setSodCheck(boolean sodCheckEnabled) {
        this.sodCheckEnabled = sodCheckEnabled;
    }

    void setStrictVerification(boolean strictVerification) {
        this.strictVerification = strictVerification;
    }

    public boolean isChipAuthRequired() {
        return this.chipAuthRequired;
    }

    public boolean isPaceEnabled() {
        return this.paceEnabled;
    }

    public boolean isActiveAuthEnabled() {
        return this.activeAuthEnabled;
    }

    public boolean isSecureMessagingEnabled() {
        return this.secureMessagingEnabled;
    }

    public boolean isEacEnabled() {
        return this.eacEnabled;
    }

    public boolean isChipAuthEnabled() {
        return this.chipAuthEnabled;
    }

    public boolean isSodCheckEnabled() {
        return this.sodCheckEnabled;
    }

    public boolean isStrictVerification() {
        return this.strictVerification;
    }

    void setSkipRecovery(boolean skipRecovery) {
        this.skipRecovery = skipRecovery;
    }

    void setFastRead(boolean fastReadEnabled) {
        this.fastReadEnabled = fastReadEnabled;
    }

    public boolean isSkipRecovery() {
        return this.skipRecovery;
    }

    void setReadRetries(int readRetries) {
        this.readRetries = readRetries;
    }

    public boolean isFastReadEnabled() {
        return this.fastReadEnabled;
    }

    /**
     * Stores a copy, so later changes to the caller's list don't reach the config; null stays
     * null.
     */
    void setDataGroups(List list) {
        this.dataGroups = list == null ? null : new ArrayList(list);
    }

    /**
     * Null falls back to the default. The key agreement, auth priority, cipher and chip auth key
     * agreement fields are set only through setters like this one, so their getters never return
     * null.
     */
    void setKeyAgreement(KeyAgreementPreference keyAgreementPreference) {
        if (keyAgreementPreference == null) {
            this.keyAgreement = DEFAULT_KEY_AGREEMENT;
        } else {
            this.keyAgreement = keyAgreementPreference;
        }
    }

    void setAuthPriority(AuthPriority authPriority) {
        if (authPriority == null) {
            this.authPriority = DEFAULT_AUTH_PRIORITY;
        } else {
            this.authPriority = authPriority;
        }
    }

    void setCipherPreference(CipherPreference cipherPreference) {
        if (cipherPreference == null) {
            this.cipherPreference = DEFAULT_CIPHER_PREFERENCE;
        } else {
            this.cipherPreference = cipherPreference;
        }
    }

    /**
     * Compares data groups, extended length, document type, chip auth required, pace, secure
     * messaging, EAC, chip auth, chip auth key agreement, auth priority and strict verification.
     * Two configs that differ only in other fields, such as timeouts or cipher preference, are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ReaderConfig readerConfig = (ReaderConfig) obj;
        // Null data groups equal only null, and lists compare element by element in order.
        if (this.dataGroups == null) {
            if (readerConfig.dataGroups != null) {
                return false;
            }
        } else if (!this.dataGroups.equals(readerConfig.dataGroups)) {
            return false;
        }
        if (this.extendedLengthEnabled != readerConfig.extendedLengthEnabled) {
            return false;
        }
        // Enum constants are singletons, so reference comparison is enough.
        if (this.documentType != readerConfig.documentType) {
            return false;
        }
        if (this.chipAuthRequired != readerConfig.chipAuthRequired) {
            return false;
        }
        if (this.paceEnabled != readerConfig.paceEnabled) {
            return false;
        }
        if (this.secureMessagingEnabled != readerConfig.secureMessagingEnabled) {
            return false;
        }
        if (this.eacEnabled != readerConfig.eacEnabled) {
            return false;
        }
        if (this.chipAuthEnabled != readerConfig.chipAuthEnabled) {
            return false;
        }
        if (this.chipAuthKeyAgreement != readerConfig.chipAuthKeyAgreement) {
            return false;
        }
        if (this.authPriority != readerConfig.authPriority) {
            return false;
        }
        return this.strictVerification == readerConfig.strictVerification;
    }

    void setDocumentType(DocumentStandard documentStandard) {
        this.documentType = documentStandard;
    }

    void setChipAuthRequired(boolean chipAuthRequired) {
        this.chipAuthRequired = chipAuthRequired;
    }

    /**
     * Keeps its own copy, so later writes to the caller's array don't change the config; null
     * clears it.
     */
    void setAtrBytes(byte[] atrBytes) {
        if (atrBytes == null) {
            this.atrBytes = null;
            return;
        }
        this.atrBytes = new byte[atrBytes.length];
        System.arraycopy(atrBytes, 0, this.atrBytes, 0, atrBytes.length);
    }

    /**
     * Hashes the same fields as equals, in the same order, so equal configs hash alike. 1231 and
     * 1237 are the values Boolean.hashCode gives for true and false.
     */
    @Override
    public int hashCode() {
        int dataGroupsHash;
        int chipAuthKeyAgreementHash = 0;
        if (this.dataGroups == null) {
            dataGroupsHash = 0;
        } else {
            dataGroupsHash = this.dataGroups.hashCode();
        }
        // With null data groups and extended length off this starts as (0 + 31) * 31 + 1237 =
        // 2198, before the next multiply by 31; int overflow wraps silently.
        int result = ((((dataGroupsHash + 31) * 31) + (this.extendedLengthEnabled ? 1231 : 1237)) * 31) + (this.documentType == null ? 0 : this.documentType.hashCode());
        result = ((((((((((result * 31) + (this.chipAuthRequired ? 1231 : 1237)) * 31) + (this.paceEnabled ? 1231 : 1237)) * 31) + (this.secureMessagingEnabled ? 1231 : 1237)) * 31) + (this.eacEnabled ? 1231 : 1237)) * 31) + (this.chipAuthEnabled ? 1231 : 1237)) * 31;
        if (this.chipAuthKeyAgreement != null) {
            chipAuthKeyAgreementHash = this.chipAuthKeyAgreement.hashCode();
        }
        // A null chip auth key agreement or auth priority would hash as 0.
        return ((((result + chipAuthKeyAgreementHash) * 31) + (this.authPriority != null ? this.authPriority.hashCode() : 0)) * 31) + (this.strictVerification ? 1231 : 1237);
    }

    void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    void setChipAuthKeyAgreement(KeyAgreementPreference keyAgreementPreference) {
        if (keyAgreementPreference == null) {
            this.chipAuthKeyAgreement = DEFAULT_CHIP_AUTH_KEY_AGREEMENT;
        } else {
            this.chipAuthKeyAgreement = keyAgreementPreference;
        }
    }

    void setPaceEnabled(boolean paceEnabled) {
        this.paceEnabled = paceEnabled;
    }

    void setMaxReadLength(int maxReadLength) {
        this.maxReadLength = maxReadLength;
    }

    void setActiveAuthEnabled(boolean activeAuthEnabled) {
        this.activeAuthEnabled = activeAuthEnabled;
    }

    void setExtendedLength(boolean extendedLengthEnabled) {
        this.extendedLengthEnabled = extendedLengthEnabled;
    }

    public boolean isExtendedLengthEnabled() {
        return this.extendedLengthEnabled;
    }

    void setSecureMessaging(boolean secureMessagingEnabled) {
        this.secureMessagingEnabled = secureMessagingEnabled;
    }

    void setEacEnabled(boolean eacEnabled) {
        this.eacEnabled = eacEnabled;
    }

    void setChipAuthEnabled(boolean chipAuthEnabled) {
        this.chipAuthEnabled = chipAuthEnabled;
    }

    public byte[] getAtrBytes() {
        return this.atrBytes;
    }

    /**
     * Returns a read-only view of the internal list, or null when none is set.
     */
    public List getDataGroups() {
        return this.dataGroups == null ? null : Collections.unmodifiableList(this.dataGroups);
    }

    /**
     * Each constant lists the same three options in a different order; the default is
     * PREFER_GM_OVER_CAM_OVER_IM.
     */
    public enum AuthPriority {
        PREFER_CAM_OVER_GM_OVER_IM,
        PREFER_CAM_OVER_IM_OVER_GM,
        PREFER_GM_OVER_IM_OVER_CAM,
        PREFER_IM_OVER_GM_OVER_CAM,
        PREFER_GM_OVER_CAM_OVER_IM,
        PREFER_IM_OVER_CAM_OVER_GM
    }

    public enum CipherPreference {
        PREFER_DESEDE_OVER_AES,
        PREFER_AES_OVER_DESEDE
    }

    public enum KeyAgreementPreference {
        PREFER_ECDH_OVER_DH,
        PREFER_DH_OVER_ECDH
    }
}
