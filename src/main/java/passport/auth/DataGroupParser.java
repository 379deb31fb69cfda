/*
 * Picks security infos of one kind out of a mixed collection and chooses the most preferred one.
 * Each filter returns a new list, empty for null input. Each findPreferred method filters, sorts
 * that list with a comparator built from the caller's preference enums, and returns the first
 * element, or null when nothing matched. The comparators rank key agreement, cipher or mapping
 * names through compareWithPreferences, which puts the first choice first and the second choice
 * last.
 */
package passport.auth;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.ActiveAuthenticationInfo;
import org.jmrtd.lds.TerminalAuthenticationInfo;

import passport.auth.ReaderConfig.AuthPriority;
import passport.auth.ReaderConfig.CipherPreference;
import passport.auth.ReaderConfig.KeyAgreementPreference;

/**
 * Filters security infos by type and picks the one that best matches the preferred
 * cipher, key agreement and mapping orders.
 */
public abstract class DataGroupParser {

    /**
     * Shared by the static helpers and by all three comparators.
     */
    private static final Logger logger = Logger.getLogger("nl.galtatia");

    /**
     * Orders {@code a} before {@code b} when it matches the first choice, after it when it matches the second choice.
     */
    private static int compareWithPreferences(Object firstChoice, Object secondChoice, Object a, Object b) {
        // Ranks first choice before anything else and second choice after anything else, so a
        // third value sorts between them. With "DH" first and "ECDH" second: ("DH","ECDH") gives
        // -1, ("ECDH","DH") gives 1, and ("X","ECDH") gives -1 because only b matched the second
        // choice.
        if (a.equals(b)) {
            return 0;
        } else if (firstChoice.equals(a)) {
            return -1;
        } else if (firstChoice.equals(b)) {
            return 1;
        } else if (secondChoice.equals(a)) {
            return 1;
        } else if (secondChoice.equals(b)) {
            return -1;
        } else {
            // Two different values that match neither choice compare as equal, and the stable
            // Collections.sort keeps their input order.
            logger.warning("Cannot compare " + a + " with " + b);
            return 0;
        }
    }

    public static List filterActiveAuthInfos(Collection infos) {
        List result = new ArrayList();
        if (infos == null) {
            return result;
        }
        for (Iterator it = infos.iterator(); it.hasNext(); ) {
            SecurityInfo info = (SecurityInfo) it.next();
            if (info instanceof ActiveAuthenticationInfo) {
                result.add((ActiveAuthenticationInfo) info);
            }
        }

        return result;
    }

    public static short getPolynomialOrDefault(Collection infos) {
        if (infos == null) {
            // With no infos at all the default 0x011c is returned, the same value as when no entry
            // qualifies.
            return 0x011c;
        }
        short polynomial;
        int fieldID;
        for (Iterator it = filterFieldParams(infos).iterator(); it.hasNext(); ) {
            TerminalAuthenticationInfo info = (TerminalAuthenticationInfo) it.next();
            // The first TerminalAuthenticationInfo with version 1 and a non-negative file id wins. The cast to short wraps
            // values above 32767; for example, 0x8000 becomes -32768.
            if (info.getVersion() == 1) {
                fieldID = info.getFileId();
                if (fieldID >= 0) {
                    polynomial = (short) fieldID;
                    return polynomial;
                }
            }
        }
        // Reached when no version 1 TerminalAuthenticationInfo has a non-negative file id.
        return 0x011c;
    }

    public static List filterCipherInfos(Collection infos) {
        List result = new ArrayList();
        if (infos == null) {
            return result;
        }
        for (Iterator it = infos.iterator(); it.hasNext(); ) {
            SecurityInfo info = (SecurityInfo) it.next();
            if (info instanceof ChipAuthenticationInfo) {
                result.add((ChipAuthenticationInfo) info);
            }
        }

        return result;
    }

    public static ChipAuthenticationPublicKeyInfo findChipAuthPublicKeyInfo(BigInteger keyId, Collection infos) {
        List chipAuthPublicKeyInfos = filterChipAuthPublicKeyInfos(infos);
        for (Iterator it = chipAuthPublicKeyInfos.iterator(); it.hasNext(); ) {
            ChipAuthenticationPublicKeyInfo publicKeyInfo = (ChipAuthenticationPublicKeyInfo) it.next();
            // A null keyId matches the first key info; otherwise the key ids must be equal.
            if (keyId == null || keyId.equals(publicKeyInfo.getKeyId())) {
                return publicKeyInfo;
            }
        }

        logger.warning("No ChipAuthenticationPublicKeyInfo found for keyId " + keyId);

        // When no key id matches, the first key info is returned anyway after the warning, so null
        // comes back only when there are no key infos.
        if (!chipAuthPublicKeyInfos.isEmpty()) {
            return (ChipAuthenticationPublicKeyInfo) chipAuthPublicKeyInfos.get(0);
        }
        return null;
    }

    public static List filterChipAuthPublicKeyInfos(Collection infos) {
        List result = new ArrayList();
        if (infos == null) {
            return result;
        }
        for (Iterator it = infos.iterator(); it.hasNext(); ) {
            SecurityInfo info = (SecurityInfo) it.next();
            if (info instanceof ChipAuthenticationPublicKeyInfo) {
                result.add((ChipAuthenticationPublicKeyInfo) info);
            }
        }

        return result;
    }

    public static List filterPaceInfos(Collection infos) {
        List result = new ArrayList();
        if (infos == null) {
            return result;
        }
        for (Iterator it = infos.iterator(); it.hasNext(); ) {
            SecurityInfo info = (SecurityInfo) it.next();
            if (info instanceof PACEInfo) {
                result.add((PACEInfo) info);
            }
        }

        return result;
    }

    public static ChipAuthenticationInfo findPreferredCipherInfo(Collection infos, CipherPreference cipherOrder, KeyAgreementPreference keyOrder) {
        List cipherInfos = filterCipherInfos(infos);
        if (cipherInfos == null || cipherInfos.isEmpty()) {
            return null;
        }
        // After sorting, index 0 holds the most preferred info under the agreement and then the
        // cipher order.
        Collections.sort(cipherInfos, new CipherInfoComparator(cipherOrder, keyOrder));
        return (ChipAuthenticationInfo) cipherInfos.get(0);
    }

    public static ChipAuthenticationPublicKeyInfo findPreferredChipAuthPublicKeyInfo(Collection infos, KeyAgreementPreference keyOrder) {
        List chipAuthPublicKeyInfos = filterChipAuthPublicKeyInfos(infos);
        if (chipAuthPublicKeyInfos == null || chipAuthPublicKeyInfos.isEmpty()) {
            return null;
        }
        // Ordering uses only the key agreement preference.
        Collections.sort(chipAuthPublicKeyInfos, new ChipAuthComparator(keyOrder));
        return (ChipAuthenticationPublicKeyInfo) chipAuthPublicKeyInfos.get(0);
    }

    public static PACEInfo findPreferredPaceInfo(Collection infos, AuthPriority paceMappingOrder, KeyAgreementPreference agreementOrder) {
        List paceInfos = filterPaceInfos(infos);
        if (paceInfos == null || paceInfos.isEmpty()) {
            return null;
        }
        // Sorts by mapping type first; the key agreement order decides only between infos with the
        // same mapping.
        Collections.sort(paceInfos, new PaceInfoComparator(paceMappingOrder, agreementOrder));
        return (PACEInfo) paceInfos.get(0);
    }

    public static List filterFieldParams(Collection infos) {
        List result = new ArrayList();
        if (infos == null) {
            return result;
        }
        for (Iterator it = infos.iterator(); it.hasNext(); ) {
            SecurityInfo info = (SecurityInfo) it.next();
            if (info instanceof TerminalAuthenticationInfo) {
                result.add((TerminalAuthenticationInfo) info);
            }
        }

        return result;
    }

    /**
     * Nulls sort last; infos with equal mappings are ranked by key agreement, and all others by
     * the mapping order.
     */
    private static class PaceInfoComparator implements Comparator, Serializable {

        private final AuthPriority mappingOrder;
        private final KeyAgreementPreference agreementOrder;

        PaceInfoComparator(AuthPriority mappingOrder, KeyAgreementPreference agreementOrder) {
            this.mappingOrder = mappingOrder;
            this.agreementOrder = agreementOrder;
        }

        public int compareInfos(PACEInfo a, PACEInfo b) {
            if (a != null && b == null) {
                return -1;
            }
            if (a == null && b != null) {
                return 1;
            }
            if (a == null && b == null) {
                return 0;
            }

            PACEInfo.MappingType aMapping = PACEInfo.toMappingType(a.getObjectIdentifier());
            PACEInfo.MappingType bMapping = PACEInfo.toMappingType(b.getObjectIdentifier());

            // When the agreement order hits the default case, control falls through to the mapping
            // switch, which returns 0 because both mappings are equal.
            if (aMapping == bMapping) {
                String a_agreement = PACEInfo.toKeyAgreementAlgorithm(a.getObjectIdentifier());
                String b_agreement = PACEInfo.toKeyAgreementAlgorithm(b.getObjectIdentifier());
                switch (agreementOrder) {
                    case PREFER_DH_OVER_ECDH:
                        return DataGroupParser.compareWithPreferences("DH", "ECDH", a_agreement, b_agreement);
                    case PREFER_ECDH_OVER_DH:
                        return DataGroupParser.compareWithPreferences("ECDH", "DH", a_agreement, b_agreement);
                    default:
                        logger.warning("Unexpected agreement type preferred order: " + agreementOrder);
                }
            }

            // Each case passes only the first and last mapping of its name, and the middle one
            // sorts between them. For PREFER_GM_OVER_CAM_OVER_IM, GM against CAM gives -1 and CAM
            // against IM gives -1, so the order is GM, CAM, IM.
            switch (mappingOrder) {
                case PREFER_GM_OVER_CAM_OVER_IM:
                    return DataGroupParser.compareWithPreferences(PACEInfo.MappingType.GM, PACEInfo.MappingType.IM, aMapping, bMapping);
                case PREFER_IM_OVER_CAM_OVER_GM:
                    return DataGroupParser.compareWithPreferences(PACEInfo.MappingType.IM, PACEInfo.MappingType.GM, aMapping, bMapping);
                case PREFER_GM_OVER_IM_OVER_CAM:
                    return DataGroupParser.compareWithPreferences(PACEInfo.MappingType.GM, PACEInfo.MappingType.CAM, aMapping, bMapping);
                case PREFER_IM_OVER_GM_OVER_CAM:
                    return DataGroupParser.compareWithPreferences(PACEInfo.MappingType.IM, PACEInfo.MappingType.CAM, aMapping, bMapping);
                case PREFER_CAM_OVER_GM_OVER_IM:
                    return DataGroupParser.compareWithPreferences(PACEInfo.MappingType.CAM, PACEInfo.MappingType.IM, aMapping, bMapping);
                case PREFER_CAM_OVER_IM_OVER_GM:
                    return DataGroupParser.compareWithPreferences(PACEInfo.MappingType.CAM, PACEInfo.MappingType.GM, aMapping, bMapping);
                default:
                    logger.warning("Unexpected mapping preferred order: " + mappingOrder);
            }

            // Reached only when the mapping order matches none of the six cases, since each case
            // returns.
            logger.warning("Cannot compare " + a + " with " + b);
            return 0;
        }

        /**
         * Casts both elements, so a list holding anything but PACEInfo throws ClassCastException
         * during the sort.
         */
        public int compare(Object o1, Object o2) {
            PACEInfo a = (PACEInfo) o1;
            PACEInfo b = (PACEInfo) o2;
            return compareInfos(a, b);
        }
    }

    /**
     * Orders chip authentication public key infos only by the key agreement algorithm named in
     * their object identifier.
     */
    private static class ChipAuthComparator implements Comparator, Serializable {

        private final KeyAgreementPreference agreementOrder;

        public ChipAuthComparator(KeyAgreementPreference agreementOrder) {
            this.agreementOrder = agreementOrder;
        }

        public int compareInfos(ChipAuthenticationPublicKeyInfo a, ChipAuthenticationPublicKeyInfo b) {
            String a_agreement = ChipAuthenticationPublicKeyInfo.toKeyAgreementAlgorithm(a.getObjectIdentifier());
            String b_agreement = ChipAuthenticationPublicKeyInfo.toKeyAgreementAlgorithm(b.getObjectIdentifier());

            switch (agreementOrder) {
                case PREFER_DH_OVER_ECDH:
                    return DataGroupParser.compareWithPreferences("DH", "ECDH", a_agreement, b_agreement);
                case PREFER_ECDH_OVER_DH:
                    return DataGroupParser.compareWithPreferences("ECDH", "DH", a_agreement, b_agreement);
                default:
                    logger.warning("Cannot compare. Unexpected agreement type preferred order: " + agreementOrder);
                    // An unknown order makes every pair equal, leaving the list in its input
                    // order.
                    return 0;
            }
        }

        public int compare(Object o1, Object o2) {
            ChipAuthenticationPublicKeyInfo a = (ChipAuthenticationPublicKeyInfo) o1;
            ChipAuthenticationPublicKeyInfo b = (ChipAuthenticationPublicKeyInfo) o2;
            return compareInfos(a, b);
        }
    }

    /**
     * Nulls sort last; the key agreement algorithm is compared first, and the cipher algorithm
     * decides only when the agreements match.
     */
    private static class CipherInfoComparator implements Comparator, Serializable {

        private final CipherPreference cipherOrder;
        private final KeyAgreementPreference agreementOrder;

        public CipherInfoComparator(CipherPreference cipherOrder, KeyAgreementPreference agreementOrder) {
            this.cipherOrder = cipherOrder;
            this.agreementOrder = agreementOrder;
        }

        public int compareInfos(ChipAuthenticationInfo a, ChipAuthenticationInfo b) {
            if (a != null && b == null) {
                return -1;
            }
            if (a == null && b != null) {
                return 1;
            }
            if (a == null && b == null) {
                return 0;
            }

            String a_protocol = a.getObjectIdentifier();
            String b_protocol = b.getObjectIdentifier();

            String a_agreement = ChipAuthenticationInfo.toKeyAgreementAlgorithm(a_protocol);
            String b_agreement = ChipAuthenticationInfo.toKeyAgreementAlgorithm(b_protocol);
            // With equal agreements, an unknown cipher order falls through to the agreement
            // switch, which returns 0 for the equal pair.
            if (a_agreement.equals(b_agreement)) {
                String a_cipher = ChipAuthenticationInfo.toCipherAlgorithm(a_protocol);
                String b_cipher = ChipAuthenticationInfo.toCipherAlgorithm(b_protocol);

                switch (cipherOrder) {
                    case PREFER_AES_OVER_DESEDE:
                        return DataGroupParser.compareWithPreferences("AES", "DESede", a_cipher, b_cipher);
                    case PREFER_DESEDE_OVER_AES:
                        return DataGroupParser.compareWithPreferences("DESede", "AES", a_cipher, b_cipher);
                    default:
                        logger.warning("Unexpected cipher algorithm preferred order: " + cipherOrder);
                }
            }

            // Example: under PREFER_ECDH_OVER_DH an ECDH info gets -1 against a DH info and so
            // sorts ahead of it, whatever their ciphers.
            switch (agreementOrder) {
                case PREFER_DH_OVER_ECDH:
                    return DataGroupParser.compareWithPreferences("DH", "ECDH", a_agreement, b_agreement);
                case PREFER_ECDH_OVER_DH:
                    return DataGroupParser.compareWithPreferences("ECDH", "DH", a_agreement, b_agreement);
                default:
                    logger.warning("Unexpected agreement type preferred order: " + agreementOrder);
            }

            logger.warning("Cannot compare " + a + " with " + b);
            return 0;
        }

        public int compare(Object o1, Object o2) {
            ChipAuthenticationInfo a = (ChipAuthenticationInfo) o1;
            ChipAuthenticationInfo b = (ChipAuthenticationInfo) o2;

            return compareInfos(a, b);
        }
    }
}
