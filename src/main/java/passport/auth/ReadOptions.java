/*
 * Holds the document standard and three check flags used when reading a document; the no-argument
 * constructor selects ICAO_MRTD with every check switched on. The setters are package-private, so
 * outside code sets flags through ReadOptionsBuilder, which changes its own private copy.
 */
package passport.auth;

import app.passport.DocumentStandard;

import java.io.Serializable;

public class ReadOptions implements Serializable {

    private static final DocumentStandard DEFAULT_TYPE = DocumentStandard.ICAO_MRTD;

    /**
     * Set only by the constructors and carried over by the copy constructor.
     */
    private DocumentStandard documentType;
    private boolean chipChecked;
    private boolean signatureChecked;
    private boolean certificateChecked;

    public ReadOptions() {
        this(DEFAULT_TYPE, true, true, true);
    }

    /**
     * Copies every field, so the new instance can change its flags without affecting other.
     */
    ReadOptions(ReadOptions other) {
        this(other.documentType, other.chipChecked, other.signatureChecked, other.certificateChecked);
    }

    public ReadOptions(DocumentStandard documentType, boolean chipChecked, boolean signatureChecked, boolean certificateChecked) {
        this.documentType = documentType;
        this.chipChecked = chipChecked;
        this.signatureChecked = signatureChecked;
        this.certificateChecked = certificateChecked;
    }

    void setCertificateChecked(boolean certificateChecked) {
        this.certificateChecked = certificateChecked;
    }

    void setChipChecked(boolean chipChecked) {
        this.chipChecked = chipChecked;
    }

    void setSignatureChecked(boolean signatureChecked) {
        this.signatureChecked = signatureChecked;
    }

    public boolean isCertificateChecked() {
        return certificateChecked;
    }

    public boolean isChipChecked() {
        return chipChecked;
    }

    public boolean isSignatureChecked() {
        return signatureChecked;
    }

}
