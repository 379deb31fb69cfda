/*
 * Holds the contents of EF.SOD as plain values, so a log keeps them without the parsed security
 * object. The raw bytes, the bytes of each data group, the signature details and the signer's
 * certificate sit side by side.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import lombok.Data;

/**
 * EF.SOD as logged: the data groups it holds hashes of, its signature details and the document signer's certificate.
 */
@Data
public class SodFile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The raw bytes of EF.SOD.
     */
    private byte[] sodFile;
    /**
     * There is one field for each data group number from 1 to 16. Lombok's equals compares these
     * arrays by content, and its setters keep the caller's array itself.
     */
    private byte[] dataGroupBytes1;
    private byte[] dataGroupBytes2;
    private byte[] dataGroupBytes3;
    private byte[] dataGroupBytes4;
    private byte[] dataGroupBytes5;
    private byte[] dataGroupBytes6;
    private byte[] dataGroupBytes7;
    private byte[] dataGroupBytes8;
    private byte[] dataGroupBytes9;
    private byte[] dataGroupBytes10;
    private byte[] dataGroupBytes11;
    private byte[] dataGroupBytes12;
    private byte[] dataGroupBytes13;
    private byte[] dataGroupBytes14;
    private byte[] dataGroupBytes15;
    private byte[] dataGroupBytes16;
    private String documentType;
    private String digestAlgorithm;
    private String securityOptions;
    private byte[] issuerX500Principal;
    private String sodVersion;
    private String serialNumber;
    private String signedDataSignatureAlgorithm;
    private String unsignedAttributes;
    /**
     * The certificate bytes can sit next to docSigningCertificateError, which holds text about the
     * same certificate.
     */
    private byte[] docSigningCertificate;
    private String docSigningCertificateError;
}
