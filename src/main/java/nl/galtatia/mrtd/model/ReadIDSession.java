/*
 * Gathers what one verification session holds: identifiers for the session, client, device and
 * application reference, the session type and chip data group filter, creation and expiry dates,
 * and the results of chip, OCR and visual reads along with app, device, library and API details.
 * Each field is a plain reference that its setter and getter store and return as they are, with no
 * checks between fields. Alongside the serialized data it keeps a transient map.
 * ReadIDSessionInternalStateProxy reads and writes that map while holding the session's monitor,
 * and the map does not survive serialization.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One identity verification session: who reads, what was read from the chip and by OCR, and how
 * the read went. Readers and loggers keep their own working state in it through
 * ReadIDSessionInternalStateProxy.
 */
public class ReadIDSession implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No equals or hashCode is defined here, so two sessions compare by identity even when every
     * field matches.
     */
    private String sessionId;
    private String instanceId;
    private String clientId;
    private String deviceId;
    private String opaqueId;
    private String customerApplicationReference;
    private SessionType sessionType;
    private Set<DGsEnum> icaoDgsFilter;
    /**
     * Date objects are mutable and stored by reference, so changing a Date returned by
     * getCreationDate or getExpiryDate changes this session too.
     */
    private Date creationDate;
    private Date expiryDate;
    private DocumentContent documentContent;
    private ConsolidatedIdentityData consolidatedIdentityData;
    /**
     * Stored by reference. NFCSession offers copy() for a detached copy, which setNFCSession and
     * getNFCSession do not make.
     */
    private NFCSession nfcSession;
    private OCRSession ocrSession;
    private VIZSession vizSession;
    private VIZImages vizImages;
    private VIZ viz;
    private App app;
    private Chip chip;
    private DeviceInfo deviceInfo;
    private Lib lib;
    private NFC nfc;
    /**
     * Starts as an empty list, so exceptions can be appended through getExceptions() without a
     * null check. setExceptions can still replace it with null.
     */
    private List<ExceptionLogItem> exceptions = new ArrayList<>();
    private DocumentMetadata documentMetadata;
    private API api;
    /**
     * Transient, so it is left out of serialization and is null after deserialization.
     * internalState() then creates a fresh empty map, and any earlier working state is gone.
     */
    private transient Map<String, Object> internalState;

    /**
     * Package-private, so only classes in this package, such as ReadIDSessionInternalStateProxy,
     * reach the map. It creates the HashMap on first use. The check-then-create step is not
     * synchronized here, so callers must hold the session's lock as the proxy does. Otherwise two
     * threads could each install a map, and the entries put into one of them would be lost.
     */
    Map<String, Object> internalState() {
        if (internalState == null) {
            internalState = new HashMap<>();
        }
        return internalState;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOpaqueId() {
        return opaqueId;
    }

    public void setOpaqueId(String opaqueId) {
        this.opaqueId = opaqueId;
    }

    public String getCustomerApplicationReference() {
        return customerApplicationReference;
    }

    public void setCustomerApplicationReference(String customerApplicationReference) {
        this.customerApplicationReference = customerApplicationReference;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public Set<DGsEnum> getIcaoDgsFilter() {
        return icaoDgsFilter;
    }

    public void setIcaoDgsFilter(Set<DGsEnum> icaoDgsFilter) {
        this.icaoDgsFilter = icaoDgsFilter;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public DocumentContent getDocumentContent() {
        return documentContent;
    }

    public void setDocumentContent(DocumentContent documentContent) {
        this.documentContent = documentContent;
    }

    public ConsolidatedIdentityData getConsolidatedIdentityData() {
        return consolidatedIdentityData;
    }

    public void setConsolidatedIdentityData(ConsolidatedIdentityData consolidatedIdentityData) {
        this.consolidatedIdentityData = consolidatedIdentityData;
    }

    public NFCSession getNFCSession() {
        return nfcSession;
    }

    public void setNFCSession(NFCSession nfcSession) {
        this.nfcSession = nfcSession;
    }

    public OCRSession getOCRSession() {
        return ocrSession;
    }

    public void setOCRSession(OCRSession ocrSession) {
        this.ocrSession = ocrSession;
    }

    public VIZSession getVizSession() {
        return vizSession;
    }

    public void setVizSession(VIZSession vizSession) {
        this.vizSession = vizSession;
    }

    public VIZImages getVIZImages() {
        return vizImages;
    }

    public void setVIZImages(VIZImages vizImages) {
        this.vizImages = vizImages;
    }

    public VIZ getViz() {
        return viz;
    }

    public void setViz(VIZ viz) {
        this.viz = viz;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public Chip getChip() {
        return chip;
    }

    public void setChip(Chip chip) {
        this.chip = chip;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public Lib getLib() {
        return lib;
    }

    public void setLib(Lib lib) {
        this.lib = lib;
    }

    public NFC getNFC() {
        return nfc;
    }

    public void setNFC(NFC nfc) {
        this.nfc = nfc;
    }

    public List<ExceptionLogItem> getExceptions() {
        return exceptions;
    }

    public void setExceptions(List<ExceptionLogItem> exceptions) {
        this.exceptions = exceptions;
    }

    public DocumentMetadata getDocumentMetadata() {
        return documentMetadata;
    }

    public void setDocumentMetadata(DocumentMetadata documentMetadata) {
        this.documentMetadata = documentMetadata;
    }

    public API getApi() {
        return api;
    }

    public void setApi(API api) {
        this.api = api;
    }
}
