/*
 * Carries the settings for one chip read as plain properties, each a boxed or reference type that
 * stays null until set, so an unset value stays distinct from false or zero.
 * createMRTDConfiguration returns a fresh instance with every property null, and callers fill it
 * through the setters. Each setter stores its value on its own, with no range check and no link
 * between related properties such as the PACE flag and the access-control priority. equals and
 * hashCode cover all seventeen properties, so two configurations are equal only when every one
 * matches.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * How the chip is read: access control, verification steps and NFC tuning.
 */
public class MRTDConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Which access control is tried, and in which order. */
    public enum AccessControlPriority { BAC, BAC_PACE, PACE, PACE_BAC }

    /**
     * Returns a new, empty instance on each call, the same as the implicit public no-argument
     * constructor gives.
     */
    public static MRTDConfiguration createMRTDConfiguration() {
        return new MRTDConfiguration();
    }

    /**
     * Boolean rather than boolean, so null stays possible next to true and false; unboxing a null
     * flag into a boolean throws NullPointerException, so readers check for null first.
     */
    private Boolean aaEnabled;
    /**
     * Stored by reference: this object and the caller share the list, so a later change to it also
     * changes equals and hashCode results.
     */
    private List<Short> allowedFIDs;
    private Boolean bacByDefaultEnabled;
    /**
     * Kept as a plain string with no check on its form.
     */
    private String clientServerBaseUrl;
    /**
     * No range check applies: zero or negative retry counts and wait periods are stored as given.
     */
    private Integer clientServerHttpRetries;
    private Integer clientServerHttpWaitPeriod;
    private String cscaKeyStoreTypeName;
    private Boolean debugModeEnabled;
    /**
     * Takes ICAO_MRTD or EU_EDL from DocumentType, or stays null when none was chosen.
     */
    private DocumentType documentType;
    private Boolean dscsEnabled;
    private Boolean eaccaEnabled;
    /**
     * The extended-length flag and the block size are set independently, so a block size can be
     * present while the flag is false or null.
     */
    private Boolean extendedLengthAPDUEnabled;
    private Integer extendedLengthMaxBufferBlockSize;
    /**
     * Both NFC tuning values are Integer, so null stays possible; this class fixes no unit for
     * them.
     */
    private Integer nfcMinimalIsoDepTimeout;
    private Integer nfcReaderModePresenceCheckDelay;
    private Boolean paceEnabled;
    /**
     * One of BAC, BAC_PACE, PACE or PACE_BAC, or null.
     */
    private AccessControlPriority accessControlPriority;

    public Boolean getAAEnabled() {
        return aaEnabled;
    }

    public void setAAEnabled(Boolean aaEnabled) {
        this.aaEnabled = aaEnabled;
    }

    public List<Short> getAllowedFIDs() {
        return allowedFIDs;
    }

    public void setAllowedFIDs(List<Short> allowedFIDs) {
        this.allowedFIDs = allowedFIDs;
    }

    public Boolean getBACByDefaultEnabled() {
        return bacByDefaultEnabled;
    }

    public void setBACByDefaultEnabled(Boolean bacByDefaultEnabled) {
        this.bacByDefaultEnabled = bacByDefaultEnabled;
    }

    public String getClientServerBaseUrl() {
        return clientServerBaseUrl;
    }

    public void setClientServerBaseUrl(String clientServerBaseUrl) {
        this.clientServerBaseUrl = clientServerBaseUrl;
    }

    public Integer getClientServerHttpRetries() {
        return clientServerHttpRetries;
    }

    public void setClientServerHttpRetries(Integer clientServerHttpRetries) {
        this.clientServerHttpRetries = clientServerHttpRetries;
    }

    public Integer getClientServerHttpWaitPeriod() {
        return clientServerHttpWaitPeriod;
    }

    public void setClientServerHttpWaitPeriod(Integer clientServerHttpWaitPeriod) {
        this.clientServerHttpWaitPeriod = clientServerHttpWaitPeriod;
    }

    public String getCSCAKeyStoreTypeName() {
        return cscaKeyStoreTypeName;
    }

    public void setCSCAKeyStoreTypeName(String cscaKeyStoreTypeName) {
        this.cscaKeyStoreTypeName = cscaKeyStoreTypeName;
    }

    public Boolean getDebugModeEnabled() {
        return debugModeEnabled;
    }

    public void setDebugModeEnabled(Boolean debugModeEnabled) {
        this.debugModeEnabled = debugModeEnabled;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public Boolean getDSCSEnabled() {
        return dscsEnabled;
    }

    public void setDSCSEnabled(Boolean dscsEnabled) {
        this.dscsEnabled = dscsEnabled;
    }

    public Boolean getEACCAEnabled() {
        return eaccaEnabled;
    }

    public void setEACCAEnabled(Boolean eaccaEnabled) {
        this.eaccaEnabled = eaccaEnabled;
    }

    public Boolean getExtendedLengthAPDUEnabled() {
        return extendedLengthAPDUEnabled;
    }

    public void setExtendedLengthAPDUEnabled(Boolean extendedLengthAPDUEnabled) {
        this.extendedLengthAPDUEnabled = extendedLengthAPDUEnabled;
    }

    public Integer getExtendedLengthMaxBufferBlockSize() {
        return extendedLengthMaxBufferBlockSize;
    }

    public void setExtendedLengthMaxBufferBlockSize(Integer extendedLengthMaxBufferBlockSize) {
        this.extendedLengthMaxBufferBlockSize = extendedLengthMaxBufferBlockSize;
    }

    public Integer getNFCMinimalIsoDepTimeout() {
        return nfcMinimalIsoDepTimeout;
    }

    public void setNFCMinimalIsoDepTimeout(Integer nfcMinimalIsoDepTimeout) {
        this.nfcMinimalIsoDepTimeout = nfcMinimalIsoDepTimeout;
    }

    public Integer getNFCReaderModePresenceCheckDelay() {
        return nfcReaderModePresenceCheckDelay;
    }

    public void setNFCReaderModePresenceCheckDelay(Integer nfcReaderModePresenceCheckDelay) {
        this.nfcReaderModePresenceCheckDelay = nfcReaderModePresenceCheckDelay;
    }

    public Boolean getPACEEnabled() {
        return paceEnabled;
    }

    public void setPACEEnabled(Boolean paceEnabled) {
        this.paceEnabled = paceEnabled;
    }

    public AccessControlPriority getAccessControlPriority() {
        return accessControlPriority;
    }

    public void setAccessControlPriority(AccessControlPriority accessControlPriority) {
        this.accessControlPriority = accessControlPriority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MRTDConfiguration other = (MRTDConfiguration) o;
        // Each property goes through Objects.equals, so two nulls match and a null never matches a
        // value; allowedFIDs compares as lists, in order.
        return Objects.equals(aaEnabled, other.aaEnabled)
                && Objects.equals(allowedFIDs, other.allowedFIDs)
                && Objects.equals(bacByDefaultEnabled, other.bacByDefaultEnabled)
                && Objects.equals(clientServerBaseUrl, other.clientServerBaseUrl)
                && Objects.equals(clientServerHttpRetries, other.clientServerHttpRetries)
                && Objects.equals(clientServerHttpWaitPeriod, other.clientServerHttpWaitPeriod)
                && Objects.equals(cscaKeyStoreTypeName, other.cscaKeyStoreTypeName)
                && Objects.equals(debugModeEnabled, other.debugModeEnabled)
                && Objects.equals(documentType, other.documentType)
                && Objects.equals(dscsEnabled, other.dscsEnabled)
                && Objects.equals(eaccaEnabled, other.eaccaEnabled)
                && Objects.equals(extendedLengthAPDUEnabled, other.extendedLengthAPDUEnabled)
                && Objects.equals(extendedLengthMaxBufferBlockSize, other.extendedLengthMaxBufferBlockSize)
                && Objects.equals(nfcMinimalIsoDepTimeout, other.nfcMinimalIsoDepTimeout)
                && Objects.equals(nfcReaderModePresenceCheckDelay, other.nfcReaderModePresenceCheckDelay)
                && Objects.equals(paceEnabled, other.paceEnabled)
                && Objects.equals(accessControlPriority, other.accessControlPriority);
    }

    @Override
    public int hashCode() {
        // Hashes the same seventeen properties that equals compares; a property added to the class
        // goes into both methods to keep them in step.
        return Objects.hash(aaEnabled, allowedFIDs, bacByDefaultEnabled, clientServerBaseUrl, clientServerHttpRetries, clientServerHttpWaitPeriod, cscaKeyStoreTypeName, debugModeEnabled, documentType, dscsEnabled, eaccaEnabled, extendedLengthAPDUEnabled, extendedLengthMaxBufferBlockSize, nfcMinimalIsoDepTimeout, nfcReaderModePresenceCheckDelay, paceEnabled, accessControlPriority);
    }
}
