/*
 * Maps raw travel-document reading results (jmrtd's SODFile, certificates, active and chip
 * authentication results, verification status) onto the logging model objects, choosing which
 * fields to keep. Every converter returns an OptionalObject that is empty for a null input, and
 * callers unwrap nested results with orNull(), so a missing part becomes a null field instead of
 * stopping the whole conversion. fillVerificationStatus chains into the AA, CA and certificate
 * converters, while fillDocument runs the per-data-group converter for groups 1 to 16 and then the
 * signing certificate step. A shared FieldConverter, held by the single instance from getInstance,
 * turns principals, serial numbers, key ids and enums into strings.
 */
package nl.galtatia.logging;

import java.math.BigInteger;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.jmrtd.lds.SODFile;
import nl.galtatia.logging.data.SodFile;
import nl.galtatia.logging.data.ActiveAuthConfig;
import nl.galtatia.logging.data.ActiveAuthenticationResult2;
import nl.galtatia.logging.data.Certificate2;
import nl.galtatia.logging.data.EACCAResult2;
import nl.galtatia.logging.data.VerificationStatus2;
import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Copies data from "raw" objects to "selected fields" data model objects.
 */
public class DataGroupSelector {

    /**
     * Set once in the constructor; the shared instance uses FieldConverter.getInstance().
     */
    private final FieldConverter context;

    /**
     * Package-private; code outside the package reaches the shared instance through getInstance
     * instead.
     */
    DataGroupSelector(FieldConverter context) {
        this.context = context;
    }

    /**
     * Returns an instance of the group selector.
     * @return an instance of the group selector
     */
    public static DataGroupSelector getInstance() {
        // The holder idiom creates the instance when InstanceHolder is first initialized, on the
        // first call here, and Java class initialization runs that creation once.
        return InstanceHolder.instance;
    }

    /**
     * Three outcomes: null gives empty; a non-X.509 certificate keeps only its class name, with
     * every detail null and the final flag false; an X.509 certificate has its details copied,
     * with the flag true, so the flag tells whether the details were read.
     */
    OptionalObject convertCertificate(Certificate cert) {
        if (cert == null) {
            return OptionalObject.empty();
        } else if (!(cert instanceof X509Certificate)) {
            // Only the runtime class name is available for this kind of certificate, so every
            // X.509-specific field stays null.
            return OptionalObject.of(Certificate2.create(
                    cert.getClass().getName(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false));
        } else {
            X509Certificate x509 = (X509Certificate) cert;
            // Issuer, serial number and subject pass through nullSafeString; the validity dates,
            // signature algorithm name and version are copied as returned.
            return OptionalObject.of(Certificate2.create(
                    cert.getClass().getName(),
                    context.nullSafeString(x509.getIssuerDN()),
                    x509.getNotAfter(),
                    x509.getNotBefore(),
                    context.nullSafeString(x509.getSerialNumber()),
                    x509.getSigAlgName(),
                    context.nullSafeString(x509.getSubjectDN()),
                    x509.getVersion(),
                    true));
        }
    }

    /**
     * Raw list whose elements are treated as Certificate; an element of another type throws
     * ClassCastException when assigned from iter.next(). Null elements are dropped because
     * convertCertificate returns empty for them, so a chain of [null, x509] yields a one-element
     * Certificate2 array.
     */
    OptionalObject convertCertificates(List certList) {
        if (certList == null || certList.isEmpty()) {
            return OptionalObject.empty();
        }
        List<Certificate2> newList = new ArrayList<>(certList.size());
        Iterator<Certificate> iter = (Iterator) certList.iterator();
        while (iter.hasNext()) {
            Certificate cert = iter.next();
            OptionalObject result = convertCertificate(cert);
            if (result.isPresent()) {
                newList.add((Certificate2)result.get());
            }
        }
        // A list with no convertible entries gives empty rather than a zero-length array, so the
        // chain field ends up null.
        if (newList.isEmpty()) {
            return OptionalObject.empty();
        } else {
            return OptionalObject.of(newList.toArray(new Certificate2[newList.size()]));
        }
    }

    /**
     * If needed, select only raw bytes of a data group
     * while doing the conversion.
     */
    OptionalObject convertDataGroup(
            Set exclusions,
            Map dgBytes,
            int dgId) {
        // A null map means every data group comes out empty.
        if (dgBytes == null) {
            return OptionalObject.empty();
        }
        // Exclusion names are "DG" plus the number and match by exact string, so "DG7" excludes
        // group 7 but "dg7" does not. exclusions must be non-null here; fillDocument substitutes
        // an empty set first.
        String key = "DG" + dgId;
        if (exclusions.contains(key)) {
            return OptionalObject.empty();
        }
        // The int id is boxed to Integer for the lookup, so only Integer keys match; a value that
        // is not a byte[] throws ClassCastException.
        byte[] bytes = (byte[]) dgBytes.get(dgId);
        if (bytes == null) {
            return OptionalObject.empty();
        } else {
            return OptionalObject.of(bytes);
        }
    }

    /**
     * A missing key or key encoding leaves publicKey null while both algorithm names are still
     * kept.
     */
    OptionalObject convertAAConfig(AAConfig aa) {
        if (aa == null) {
            return OptionalObject.empty();
        } else {
            return OptionalObject.of(ActiveAuthConfig.create(
                    aa.getDigestAlgorithm(),
                    (byte[]) convertPublicKey(aa).orNull(),
                    aa.getSignatureAlgorithm()));
        }
    }

    /**
     * Each convert method creates a fresh target and delegates to the matching fill method, which
     * can also populate a caller-supplied object.
     */
    OptionalObject convertActiveAuthResult(ActiveAuthenticationResult aaResult) {
        return fillActiveAuthResult(aaResult, new ActiveAuthenticationResult2());
    }

    OptionalObject fillActiveAuthResult(
            ActiveAuthenticationResult aaResult,
            ActiveAuthenticationResult2 newObject) {
        if (aaResult == null) {
            return OptionalObject.empty();
        }
        // No copy of the challenge and response arrays is made here; the getters' results are
        // stored directly.
        newObject.setChallenge(aaResult.getChallenge());
        newObject.setResponse(aaResult.getResponse());
        // A null AA config yields a null field, not an empty result for the whole object.
        newObject.setAAConfig(
                (ActiveAuthConfig) convertAAConfig(aaResult.getAAConfig()).orNull());
        return OptionalObject.of(newObject);
    }

    OptionalObject convertCAResult(CAResult result) {
        return fillCAResult(result, new EACCAResult2());
    }

    OptionalObject fillCAResult(CAResult result, EACCAResult2 newObject) {
        if (result == null) {
            return OptionalObject.empty();
        }
        if (newObject == null) {
            return OptionalObject.empty();
        }
        // The key hash is always null; only the key id, through nullSafeString, and the OID are
        // taken from the result.
        newObject.setKeyHash(null);
        newObject.setKeyId(context.nullSafeString(result.getKeyId()));
        newObject.setOID(result.getOid());
        return OptionalObject.of(newObject);
    }

    /**
     * Verdict and reason enums for AA, CS, DS, EACCA and HT each go through enumName, while the AA
     * result, the EACCA result and the certificate chain come from their converters and are null
     * when those return empty.
     */
    OptionalObject fillVerificationStatus(VerificationStatus reference,
            VerificationStatus2 newObject) {
        if (reference == null) {
            return OptionalObject.empty();
        }
        if (newObject == null) {
            return OptionalObject.empty();
        }
        newObject.setAAReason(context.enumName(reference.getAAReason()));
        newObject.setAAVerdict(context.enumName(reference.getAA()));
        newObject.setAAResult((ActiveAuthenticationResult2)
                convertActiveAuthResult(reference.getAAResult()).orNull());
        newObject.setCSReason(context.enumName(reference.getCSReason()));
        newObject.setCSVerdict(context.enumName(reference.getCS()));
        newObject.setDSReason(context.enumName(reference.getDSReason()));
        newObject.setDSVerdict(context.enumName(reference.getDS()));
        newObject.setEACCAReason(context.enumName(reference.getEACCAReason()));
        newObject.setEACCAVerdict(context.enumName(reference.getEACCA()));
        newObject.setEACCAResult((EACCAResult2)
                convertCAResult(reference.getEACCAResult()).orNull());
        newObject.setHTReason(context.enumName(reference.getHTReason()));
        newObject.setHTVerdict(context.enumName(reference.getHT()));
        // A null, empty or wholly unconvertible chain becomes a null array.
        List certChain = reference.getCertificateChain();
        newObject.setCertificateChain((Certificate2[])
                convertCertificates(certChain).orNull());

        return OptionalObject.of(newObject);
    }

    /**
     * Convenience method for the case that we do not know if we can
     * supply public key bytes.
     */
    OptionalObject convertPublicKey(AAConfig aa) {
        if (aa == null) {
            return OptionalObject.empty();
        }

        Key publicKey = aa.getPublicKey();
        if (publicKey == null) {
            return OptionalObject.empty();
        }

        // Key.getEncoded returns null for a key with no encoding; ofNullable turns that into
        // empty.
        return OptionalObject.ofNullable(publicKey.getEncoded());
    }

    /**
     * Create a SodFile instance based on a SODFile.
     * This involves selecting fields we are going to log.
     * @param sodFile raw input
     * @return something that can be logged
     */
    OptionalObject convertDocument(byte[] sodFile, SODFile source, Set exclusions) {
        // Always fills a new SodFile, so the result is empty only when source is null.
        return fillDocument(sodFile, source, new SodFile(), exclusions);
    }

    /**
     * fillDocument does the work to map the original raw input towards
     * what is going to be logged. The exclusions parameter names the
     * data groups to leave out of logging.
     *
     * @param exclusions optional names of data groups to exclude (such as
     *    "DG7"); when not empty, the raw input bytes are left out as well.
     */
    OptionalObject fillDocument(
            byte[] sodFile,
            SODFile source,
            SodFile newObject,
            Set exclusions) {
        // With an empty set, convertDataGroup can call contains safely and the raw SOD bytes are
        // kept.
        if (exclusions == null) {
            exclusions = new HashSet();
        }

        if (source == null) {
            return OptionalObject.empty();
        }
        if (newObject == null) {
            return OptionalObject.empty();
        }
        // setSodFile is skipped when sodFile is null or any exclusion is given, leaving the
        // target's earlier value in place.
        if (sodFile != null) {
            if (exclusions.isEmpty()) {
                newObject.setSodFile(sodFile);
            }
        }

        // The values stored in the DataGroupBytes fields come from the SOD's data group hash map,
        // keyed by group number; only numbers 1 to 16 are looked up, so other entries are not
        // copied.
        Map dgBytes = source.getDataGroupHashes();

        newObject.setDataGroupBytes1((byte[]) convertDataGroup(
                exclusions, dgBytes, 1).orNull());

        newObject.setDataGroupBytes2((byte[]) convertDataGroup(
                exclusions, dgBytes, 2).orNull());

        newObject.setDataGroupBytes3((byte[]) convertDataGroup(
                exclusions, dgBytes, 3).orNull());

        newObject.setDataGroupBytes4((byte[]) convertDataGroup(
                exclusions, dgBytes, 4).orNull());

        newObject.setDataGroupBytes5((byte[]) convertDataGroup(
                exclusions, dgBytes, 5).orNull());

        newObject.setDataGroupBytes6((byte[]) convertDataGroup(
                exclusions, dgBytes, 6).orNull());

        newObject.setDataGroupBytes7((byte[]) convertDataGroup(
                exclusions, dgBytes, 7).orNull());

        newObject.setDataGroupBytes8((byte[]) convertDataGroup(
                exclusions, dgBytes, 8).orNull());

        newObject.setDataGroupBytes9((byte[]) convertDataGroup(
                exclusions, dgBytes, 9).orNull());

        newObject.setDataGroupBytes10((byte[]) convertDataGroup(
                exclusions, dgBytes, 10).orNull());

        newObject.setDataGroupBytes11((byte[]) convertDataGroup(
                exclusions, dgBytes, 11).orNull());

        newObject.setDataGroupBytes12((byte[]) convertDataGroup(
                exclusions, dgBytes, 12).orNull());

        newObject.setDataGroupBytes13((byte[]) convertDataGroup(
                exclusions, dgBytes, 13).orNull());

        newObject.setDataGroupBytes14((byte[]) convertDataGroup(
                exclusions, dgBytes, 14).orNull());

        newObject.setDataGroupBytes15((byte[]) convertDataGroup(
                exclusions, dgBytes, 15).orNull());

        newObject.setDataGroupBytes16((byte[]) convertDataGroup(
                exclusions, dgBytes, 16).orNull());

        // jmrtd's SODFile exposes no document type, security options or unsigned attributes.
        newObject.setDocumentType(null);

        newObject.setDigestAlgorithm(source.getDigestAlgorithm());

        // Certificate errors are recorded in the error field rather than thrown, so the remaining
        // fields are still filled.
        fillDocumentSigningCertificate(source, newObject);

        newObject.setSecurityOptions(null);

        // Stored in encoded form; a null principal skips the setter and leaves the target's
        // earlier value.
        X500Principal x500 = source.getIssuerX500Principal();
        if (x500 != null) {
            newObject.setIssuerX500Principal(x500.getEncoded());
        }

        BigInteger bi = source.getSerialNumber();
        // The SOD version field takes the LDS version reported by jmrtd.
        newObject.setSodVersion(source.getLDSVersion());

        // A serial number is logged in decimal, so BigInteger 255 becomes "255"; null stays null.
        String value;
        if (bi == null) {
            value = null;
        } else {
            value = bi.toString();
        }
        newObject.setSerialNumber(value);

        // The signed-data signature algorithm field takes jmrtd's digest encryption algorithm.
        newObject.setSignedDataSignatureAlgorithm(source.getDigestEncryptionAlgorithm());

        newObject.setUnsignedAttributes(null);

        return OptionalObject.of(newObject);

    }

    public OptionalObject fillDocumentSigningCertificate(SODFile source, SodFile newObject) {
        if (source == null) {
            return OptionalObject.empty();
        }
        if (newObject == null) {
            return OptionalObject.empty();
        }

        // On the success path getDocSigningCertificate is called twice, and either call may throw.
        // A null certificate records a fixed message and leaves the certificate field unchanged;
        // success clears the error so a reused target carries no stale message.
        try {
            /* Getting the certificate may fail, if the contents
             * are not cooperating. */
            if (source.getDocSigningCertificate() == null) {
                newObject.setDocSigningCertificateError("DocSigningCertificate is null");
            } else {
                newObject.setDocSigningCertificate(source.getDocSigningCertificate().getEncoded());
                newObject.setDocSigningCertificateError(null);
            }
        } catch (CertificateException certEx) {
            // After an exception the certificate field is cleared and the exception message
            // becomes the error text.
            newObject.setDocSigningCertificate(null);
            newObject.setDocSigningCertificateError(certEx.getMessage());
        }
        return OptionalObject.of(newObject);
    }

    /**
     * Abstract and never instantiated; it exists only to hold the lazily created static instance.
     */
    private static abstract class InstanceHolder {
        static final DataGroupSelector instance =
                new DataGroupSelector(FieldConverter.getInstance());
    }

}
