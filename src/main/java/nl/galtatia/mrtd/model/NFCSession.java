package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The chip side of a session: the files read, the document type, the features the chip offers
 * and the outcome of access control and verification. A reader fills it through the on... calls.
 */
public class NFCSession implements Serializable {

    private static final long serialVersionUID = 1L;

    /** File identifiers of EF.SOD and EF.COM on an ICAO chip, and on a driving licence chip. */
    private static final short ICAO_SOD = 0x011D;
    private static final short ICAO_COM = 0x011E;
    private static final short EDL_SOD = 0x001D;
    private static final short EDL_COM = 0x001E;

    private DocumentType documentType;
    private AccessControlStatus accessControlStatus;
    private VerificationStatus verificationStatus;
    private Set<String> features;
    private final List<NFCFile> data = new ArrayList<>();
    private final Set<Integer> failedDataGroups = new HashSet<>();

    public NFCSession() {
    }

    /** A copy of original, or an empty session when original is null. */
    public NFCSession(NFCSession original) {
        if (original != null) {
            documentType = original.documentType;
            accessControlStatus = original.accessControlStatus;
            verificationStatus = original.verificationStatus;
            features = original.features == null ? null : new LinkedHashSet<>(original.features);
            data.addAll(original.data);
            failedDataGroups.addAll(original.failedDataGroups);
        }
    }

    public NFCSession copy() {
        return new NFCSession(this);
    }

    /** Forgets all that a read has put into this session. */
    public void resetNFCSessionData() {
        documentType = null;
        accessControlStatus = null;
        verificationStatus = null;
        features = null;
        data.clear();
        failedDataGroups.clear();
    }

    /** A new read starts: what an earlier read left is dropped. */
    public void onDocumentStart(DocumentType type) {
        resetNFCSessionData();
        documentType = type;
    }

    /** The data group was not read completely; its partial content is not kept. */
    public void onDGFailed(int dataGroupNumber) {
        failedDataGroups.add(dataGroupNumber);
    }

    public void onDGFinished(int dataGroupNumber, byte[] contents) {
        if (!failedDataGroups.contains(dataGroupNumber)) {
            putFile(fileIdOf(dataGroupNumber), contents);
        }
    }

    /** Access control with the document's MRZ failed; the status that follows tells the rest. */
    public void onBACFailed() {
    }

    public void onFeaturesDiscovered(boolean activeAuthentication, boolean basicAccessControl,
            boolean basicAccessProtection, boolean chipAuthentication, boolean pace) {
        Set<String> found = new LinkedHashSet<>();
        if (activeAuthentication) found.add("AA");
        if (basicAccessControl) found.add("BAC");
        if (basicAccessProtection) found.add("BAP");
        if (chipAuthentication) found.add("EACCA");
        if (pace) found.add("PACE");
        features = found;
    }

    public void onSODFinished(byte[] sod, byte[] com) {
        boolean edl = documentType == DocumentType.EU_EDL;
        putFile(edl ? EDL_SOD : ICAO_SOD, sod);
        putFile(edl ? EDL_COM : ICAO_COM, com);
    }

    private short fileIdOf(int dataGroupNumber) {
        return (short) (documentType == DocumentType.EU_EDL ? dataGroupNumber : 0x0100 + dataGroupNumber);
    }

    private void putFile(short fid, byte[] content) {
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i).getFid() == fid) {
                data.remove(i);
            }
        }
        data.add(new NFCFile(fid, content));
    }

    public List<NFCFile> getData() {
        return data;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public AccessControlStatus getAccessControlStatus() {
        return accessControlStatus;
    }

    public void setAccessControlStatus(AccessControlStatus accessControlStatus) {
        this.accessControlStatus = accessControlStatus;
    }

    public VerificationStatus getVerificationStatus() {
        return verificationStatus;
    }

    public void setVerificationStatus(VerificationStatus verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public Set<String> getFeatures() {
        return features;
    }

    public void setFeatures(Set<String> features) {
        this.features = features;
    }
}
