/*
 * An immutable certificate summary: every field is private with no setters, and the private Lombok
 * constructor is reachable only through create, so all values are fixed when it is built.
 */
package nl.galtatia.logging.data;

import static lombok.AccessLevel.PRIVATE;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

@AllArgsConstructor(access = PRIVATE)
@EqualsAndHashCode(callSuper = false)
public class Certificate2 implements Serializable {

	private static final long serialVersionUID = 721300L;

	private String className;
	private String issuerDN;
	private Date notAfter;
	private Date notBefore;
	private String serialNumber;
	private String signatureAlgorithm;
	private String subjectDN;
	private Integer version;
	private Boolean X509Certificate;


	/**
	 * The Lombok constructor takes its parameters in field declaration order, so this argument
	 * order must match it; notAfter and notBefore are both Date, so swapping them would compile
	 * but store the dates reversed.
	 */
	public static Certificate2 create(String className, String issuerDN, Date notAfter, Date notBefore, String serialNumber, String signatureAlgorithm, String subjectDN, Integer version, Boolean X509Certificate) {
		return new Certificate2(className, issuerDN, notAfter, notBefore, serialNumber, signatureAlgorithm, subjectDN, version, X509Certificate);
	}

	@Override
	public String toString() {
		return "Certificate(className=" + className + ", issuerDN=" + issuerDN + ", notAfter=" + notAfter
				+ ", notBefore=" + notBefore + ", serialNumber=" + serialNumber + ", signatureAlgorithm="
				+ signatureAlgorithm + ", subjectDN=" + subjectDN + ", version=" + version + ", X509Certificate="
				+ X509Certificate + ")";
	}

}
