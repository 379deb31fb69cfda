/*
 * Turns jmrtd data-group objects from a travel document chip into app.passport.icao summary
 * objects. These mostly hold presence flags, lengths, character-class flags and code-point ranges
 * rather than the raw text. Every map method returns an empty OptionalObject when its source or
 * target is null; otherwise it fills the target through FieldConverter, CodePointUtils or
 * DocumentDataMapper and returns it. Most map methods come in pairs, where the short form creates
 * a fresh target and delegates to the Into form. For DG1, a provided MRZ string is compared code
 * point by code point with the chip MRZ, giving a bit string and one randomly chosen mismatching
 * character, and DG11 names can be checked against the DG1 identifiers. The three collaborators
 * are the only state and are never reassigned after construction.
 */
package nl.galtatia.logging;

import java.security.Key;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import net.sf.scuba.data.Gender;

import nl.galtatia.logging.data.StringCharacteristics;

import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.icao.MRZInfo;

import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG7File;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG15File;
import app.passport.icao.CharMismatch;
import app.passport.icao.DataGroup1;
import app.passport.icao.DataGroup11;
import app.passport.icao.DataGroup12;
import app.passport.icao.DataGroup14;
import app.passport.icao.DataGroup15;
import app.passport.icao.DataGroup2;
import app.passport.icao.DataGroup7;
import app.passport.icao.EfComFile;

public class DocumentMapper {

    // MRZ alphabet, in the column order of the per-character weight rows
    private static final char[] mrzAlphabet = {
        '<', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
        'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    /**
     * Supplies text joining, date parsing, blank and empty checks, string characteristics and the
     * document-number check used by almost every mapping step.
     */
    private final FieldConverter projectSupport;
    /**
     * Used only for DG2, to turn face infos into the image info list.
     */
    private final DocumentDataMapper bioMetricsProjector;
    /**
     * Sanitizes and filler-trims MRZ and DG11 text, and converts strings to code-point arrays for
     * comparison and description.
     */
    private final CodePointUtils codePointQueries;

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds the shared mapper, only
     * on the first getInstance call, and class initialisation is thread-safe without explicit
     * locking.
     */
    private abstract static class InstanceHolder {
        static final DocumentMapper instance = new DocumentMapper(
            FieldConverter.getInstance(),
            DocumentDataMapper.getInstance(),
            CodePointUtils.getInstance());
    }

    /**
     * Package-private, so code in this package can pass its own collaborators, while getInstance
     * uses the collaborators' shared instances. Each argument is checked in turn, and a
     * NullPointerException naming the first missing one is thrown before any field is set.
     */
    DocumentMapper(FieldConverter projectSupport, DocumentDataMapper bioMetricsProjector,
        CodePointUtils codePointQueries) {
        if (projectSupport == null) {
            throw new NullPointerException("ProjectSupport should not be null");
        }
        if (bioMetricsProjector == null) {
            throw new NullPointerException("BioMetricsProjector should not be null");
        }
        if (codePointQueries == null) {
            throw new NullPointerException("CodePointQueries should not be null");
        }
        this.projectSupport = projectSupport;
        this.bioMetricsProjector = bioMetricsProjector;
        this.codePointQueries = codePointQueries;
    }

    /**
     * True for null, for the empty string, and for any value that MRZInfo.equalsModuloFillerChars
     * reports equal to the empty string. It drives the optional-data and date-of-birth presence
     * flags in mapMrzDetails.
     */
    private static boolean isBlankField(String value) {
        return value == null || value.isEmpty() || MRZInfo.equalsModuloFillerChars("", value);
    }

    public static DocumentMapper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Renders each flag as 1 or 0 in order, so {true, false, true} becomes "101". A null array, as
     * matchCharacters returns for unequal or empty input, gives null, and that null is then stored
     * as the match bits.
     */
    private String toBitString(boolean[] flags) {
        if (flags == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(flags.length);
        for (boolean flag : flags) {
            builder.append(flag ? 1 : 0);
        }
        return builder.toString();
    }

    /**
     * Adds name-match filter flags to a DG11 object based on the MRZ.
     */
    private DataGroup11 applyFilterFlags(DG11File dg11,
            DataGroup11 target, DG1File dg1) {
        // Without MRZ info, the target is returned with none of the name-match flags written, so
        // each keeps whatever value the target already held.
        MRZInfo info = dg1.getMRZInfo();
        if (info == null) {
            return target;
        }

        // Both sides of each comparison go through sanitizeText in the same mode: false for names,
        // true for personal numbers.
        OptionalObject mrzPrimary = codePointQueries.sanitizeText(false, info.getPrimaryIdentifier());
        OptionalObject mrzSecondary = codePointQueries.sanitizeText(false, info.getSecondaryIdentifier());
        OptionalObject mrzThird = codePointQueries.sanitizeText(true, info.getPersonalNumber());

        OptionalObject dg11Third = codePointQueries.sanitizeText(true, dg11.getPersonalNumber());
        OptionalObject dg11Names = codePointQueries.sanitizeText(false, dg11.getNameOfHolder());

        // Other names are concatenated with no separator, so ["ANNA", "MARIE"] is searched as
        // "ANNAMARIE", and a contains match may span two entries.
        List list = dg11.getOtherNames();
        OptionalObject dg11Joined;
        if (list == null) {
            dg11Joined = OptionalObject.empty();
        } else {
            dg11Joined = projectSupport.joinObjects("", list.toArray(new Object[0]));
        }

        // Each flag is written only when both the DG11 text and the matching MRZ identifier are
        // present; otherwise it is left untouched. The starts-with and contains checks are plain
        // case-sensitive String operations on the sanitized text.
        if (dg11Names.isPresent()) {
            if (mrzPrimary.isPresent()) {
                target.setNameOfHolderStartsWithPrimaryIdentifier(((String) dg11Names.get())
                    .startsWith((String) mrzPrimary.get()));
                target.setNameOfHolderContainsPrimaryIdentifier(((String) dg11Names.get())
                    .contains((CharSequence) mrzPrimary.get()));
            }
            if (mrzSecondary.isPresent()) {
                target.setNameOfHolderStartsWithSecondaryIdentifier(((String) dg11Names.get())
                    .startsWith((String) mrzSecondary.get()));
                target.setNameOfHolderContainsSecondaryIdentifier(((String) dg11Names.get())
                    .contains((CharSequence) mrzSecondary.get()));
            }
        }

        if (dg11Joined.isPresent()) {
            if (mrzPrimary.isPresent()) {
                target.setOtherNamesContainPrimaryIdentifier(((String) dg11Joined.get())
                    .contains((CharSequence) mrzPrimary.get()));
            }
            if (mrzSecondary.isPresent()) {
                target.setOtherNamesContainSecondaryIdentifier(((String) dg11Joined.get())
                    .contains((CharSequence) mrzSecondary.get()));
            }
        }

        // Personal numbers must be exactly equal after sanitizing; containment is not enough here.
        if (dg11Third.isPresent() && mrzThird.isPresent()) {
            target.setPersonalNumberMatchesMrz(((String) mrzThird.get()).equals(dg11Third.get()));
        }
        return target;
    }

    /**
     * Picks a random mismatching position and records both characters and their weights.
     */
    private CharMismatch pickRandomMismatch(String first, String second,
            boolean[] matches, float[][] weights) {
        // Every index whose match entry is false becomes a candidate position.
        List candidates = new ArrayList();
        int cursor = 0;
        for (int i = 0; i < matches.length; ++i) {
            if (matches[i]) {
                continue;
            }
            candidates.add(i);
        }

        // When every position matched, null is returned, and applyMatchResult stores that null as
        // the mismatch.
        if (candidates.isEmpty()) {
            return null;
        }

        // A single candidate is taken directly; otherwise a new Random picks one uniformly, so
        // repeated calls on the same input can report different positions. For example, matches
        // [true, false, true, false] gives candidates [1, 3], and either may be chosen.
        int position = (Integer)candidates.get(
            (candidates.size() == 1) ? 0 : new Random().nextInt(candidates.size()));

        CharMismatch mismatch = new CharMismatch();
        // The position comes from the match array and is used here as a char index into both
        // strings.
        char firstChar = first.charAt(position);
        char secondChar = second.charAt(position);
        mismatch.setSourceChar(String.valueOf(firstChar));
        mismatch.setTargetChar(String.valueOf(secondChar));

        // Weights are attached only when a row exists for this position. Each row is indexed by
        // the character's column in mrzAlphabet.
        if (weights != null && weights.length > position) {
            int firstIndex = -1;
            int secondIndex = -1;
            // The scan always covers the whole alphabet, and each character appears in it once, so
            // each index ends as that character's single column or stays -1. For example, '<'
            // gives 0, 'B' gives 2 and '8' gives 35.
            while (cursor < mrzAlphabet.length) {
                char entry = mrzAlphabet[cursor];
                if (entry == firstChar) {
                    firstIndex = cursor;
                }
                if (entry == secondChar) {
                    secondIndex = cursor;
                }
                ++cursor;
            }

            // A character outside the alphabet, such as a lowercase letter, or a row too short for
            // the larger column, leaves both weights unset while the two characters stay recorded.
            // For 'B' against '8', the row needs at least 36 entries.
            if (firstIndex != -1 && secondIndex != -1
                    && weights[position].length > Math.max(firstIndex, secondIndex)) {
                mismatch.setSourceWeight(weights[position][firstIndex]);
                mismatch.setTargetWeight(weights[position][secondIndex]);
            }
        }

        return mismatch;
    }

    /**
     * Collects the identifier of each PACE entry among the given security infos.
     */
    private String[] extractPaceProtocols(Collection securityInfos) {
        // Never returns null: a null or empty collection, or one without PACE entries, gives an
        // empty array.
        if (securityInfos == null) {
            return new String[0];
        }
        if (securityInfos.isEmpty()) {
            return new String[0];
        }
        List paceOids = new ArrayList();
        // Only PACEInfo entries contribute, and their object identifier strings are kept in the
        // collection's iteration order.
        for (org.jmrtd.lds.SecurityInfo info : (Collection<org.jmrtd.lds.SecurityInfo>) securityInfos) {
            if (info instanceof PACEInfo) {
                paceOids.add(info.getObjectIdentifier());
            }
        }
        if (paceOids.isEmpty()) {
            return new String[0];
        }
        return (String[])paceOids
            .toArray(new String[0]);
    }

    /**
     * Removes every "\n" anywhere in the text and then trims surrounding whitespace, so "AB\nCD "
     * becomes "ABCD". A null value would throw, which applyMatchResult avoids by checking for null
     * first.
     */
    String stripLineBreaks(String value) {
        return value.replace("\n", "").trim();
    }

    /**
     * A null or empty other-names list, or an empty join, only sets the present flag to FALSE and
     * leaves every other other-names field unchanged.
     */
    void applyRecordFromList(DG11File source, DataGroup11 target) {
        List list = source.getOtherNames();
        if (list == null) {
            target.setOtherNamesPresent(Boolean.FALSE);
            return;
        }
        if (list.isEmpty()) {
            target.setOtherNamesPresent(Boolean.FALSE);
            return;
        }

        // The entries are analysed as one joined string, while count is the number of list
        // entries: ["ANNA", "MARIE"] gives count 2 and analyses "ANNAMARIE".
        OptionalObject joined = projectSupport.joinObjects("", list.toArray(new Object[0]));
        if (!joined.isPresent()) {
            target.setOtherNamesPresent(Boolean.FALSE);
            return;
        }

        StringCharacteristics characteristics = projectSupport.toStringCharacteristics(
            (String) joined.get());
        target.setOtherNamesPresent(characteristics.isPresent());
        target.setOtherNamesLength(characteristics.getLength());
        target.setOtherNamesHasUppercase(characteristics.hasUppercase());
        target.setOtherNamesHasDigits(characteristics.hasDigits());
        target.setOtherNamesHasWhitespace(characteristics.hasWhitespace());
        target.setOtherNamesHasLowercase(characteristics.hasLowercase());
        target.setOtherNamesHasPunctuation(characteristics.hasPunctuation());
        target.setOtherNamesHasNonAscii(characteristics.hasNonAscii());
        target.setOtherNamesHasNonLatin(characteristics.hasNonLatin());
        target.setOtherNamesCount(list.size());
        target.setOtherNamesMinCodePoint(characteristics.getMinCodePoint());
        target.setOtherNamesMaxCodePoint(characteristics.getMaxCodePoint());
        target.setOtherNamesHasFillerChars(characteristics.hasFillerChars());
        target.setOtherNamesHasLineBreaks(characteristics.hasLineBreaks());
    }

    /**
     * Summarises the permanent address like other names, but an empty list is not rejected up
     * front, so whether it counts as absent depends on what joinObjects returns. Filler and
     * line-break flags are not recorded for this field.
     */
    void applyRecordFromOptList(DG11File source, DataGroup11 target) {
        List list = source.getPermanentAddress();
        if (list == null) {
            target.setPermanentAddressPresent(Boolean.FALSE);
            return;
        }
        OptionalObject joined = projectSupport.joinObjects("", list.toArray(new Object[0]));
        if (!joined.isPresent()) {
            target.setPermanentAddressPresent(Boolean.FALSE);
            return;
        }

        StringCharacteristics characteristics = projectSupport.toStringCharacteristics(
            (String) joined.get());
        target.setPermanentAddressPresent(characteristics.isPresent());
        target.setPermanentAddressLength(characteristics.getLength());
        target.setPermanentAddressHasUppercase(characteristics.hasUppercase());
        target.setPermanentAddressHasDigits(characteristics.hasDigits());
        target.setPermanentAddressHasWhitespace(characteristics.hasWhitespace());
        target.setPermanentAddressHasLowercase(characteristics.hasLowercase());
        target.setPermanentAddressHasPunctuation(characteristics.hasPunctuation());
        target.setPermanentAddressHasNonAscii(characteristics.hasNonAscii());
        target.setPermanentAddressHasNonLatin(characteristics.hasNonLatin());
        target.setPermanentAddressCount(list.size());
        target.setPermanentAddressMinCodePoint(characteristics.getMinCodePoint());
        target.setPermanentAddressMaxCodePoint(characteristics.getMaxCodePoint());
    }

    /**
     * The raw personal number, possibly null, goes straight to toStringCharacteristics, and every
     * field is copied from that one result. No count is recorded because the field is a single
     * string.
     */
    void applyPersonalNumber(DG11File source, DataGroup11 target) {
        StringCharacteristics characteristics = projectSupport.toStringCharacteristics(
            source.getPersonalNumber());
        target.setPersonalNumberPresent(characteristics.isPresent());
        target.setPersonalNumberLength(characteristics.getLength());
        target.setPersonalNumberHasUppercase(characteristics.hasUppercase());
        target.setPersonalNumberHasDigits(characteristics.hasDigits());
        target.setPersonalNumberHasWhitespace(characteristics.hasWhitespace());
        target.setPersonalNumberHasLowercase(characteristics.hasLowercase());
        target.setPersonalNumberHasPunctuation(characteristics.hasPunctuation());
        target.setPersonalNumberHasNonAscii(characteristics.hasNonAscii());
        target.setPersonalNumberHasNonLatin(characteristics.hasNonLatin());
        target.setPersonalNumberMinCodePoint(characteristics.getMinCodePoint());
        target.setPersonalNumberMaxCodePoint(characteristics.getMaxCodePoint());
    }

    /**
     * Same single-string summary as applyPersonalNumber, applied to the personal summary.
     */
    void applyPersonalSummary(DG11File source, DataGroup11 target) {
        StringCharacteristics characteristics = projectSupport.toStringCharacteristics(
            source.getPersonalSummary());
        target.setPersonalSummaryPresent(characteristics.isPresent());
        target.setPersonalSummaryLength(characteristics.getLength());
        target.setPersonalSummaryHasUppercase(characteristics.hasUppercase());
        target.setPersonalSummaryHasDigits(characteristics.hasDigits());
        target.setPersonalSummaryHasWhitespace(characteristics.hasWhitespace());
        target.setPersonalSummaryHasLowercase(characteristics.hasLowercase());
        target.setPersonalSummaryHasPunctuation(characteristics.hasPunctuation());
        target.setPersonalSummaryHasNonAscii(characteristics.hasNonAscii());
        target.setPersonalSummaryHasNonLatin(characteristics.hasNonLatin());
        target.setPersonalSummaryMinCodePoint(characteristics.getMinCodePoint());
        target.setPersonalSummaryMaxCodePoint(characteristics.getMaxCodePoint());
    }

    /**
     * Place of birth is a list handled like the permanent address: a null list or an empty join
     * sets only the present flag to FALSE, and count is the number of entries.
     */
    void applyPlaceOfBirth(DG11File source, DataGroup11 target) {
        List list = source.getPlaceOfBirth();
        if (list == null) {
            target.setPlaceOfBirthPresent(Boolean.FALSE);
            return;
        }
        OptionalObject joined = projectSupport.joinObjects("", list.toArray(new Object[0]));
        if (!joined.isPresent()) {
            target.setPlaceOfBirthPresent(Boolean.FALSE);
            return;
        }

        StringCharacteristics characteristics = projectSupport.toStringCharacteristics(
            (String) joined.get());
        target.setPlaceOfBirthPresent(characteristics.isPresent());
        target.setPlaceOfBirthLength(characteristics.getLength());
        target.setPlaceOfBirthHasUppercase(characteristics.hasUppercase());
        target.setPlaceOfBirthHasDigits(characteristics.hasDigits());
        target.setPlaceOfBirthHasWhitespace(characteristics.hasWhitespace());
        target.setPlaceOfBirthHasLowercase(characteristics.hasLowercase());
        target.setPlaceOfBirthHasPunctuation(characteristics.hasPunctuation());
        target.setPlaceOfBirthHasNonAscii(characteristics.hasNonAscii());
        target.setPlaceOfBirthHasNonLatin(characteristics.hasNonLatin());
        target.setPlaceOfBirthCount(list.size());
        target.setPlaceOfBirthMinCodePoint(characteristics.getMinCodePoint());
        target.setPlaceOfBirthMaxCodePoint(characteristics.getMaxCodePoint());
    }

    /**
     * Same single-string summary as applyPersonalNumber, applied to the profession.
     */
    void applyProfession(DG11File source, DataGroup11 target) {
        StringCharacteristics characteristics = projectSupport.toStringCharacteristics(
            source.getProfession());
        target.setProfessionPresent(characteristics.isPresent());
        target.setProfessionLength(characteristics.getLength());
        target.setProfessionHasUppercase(characteristics.hasUppercase());
        target.setProfessionHasDigits(characteristics.hasDigits());
        target.setProfessionHasWhitespace(characteristics.hasWhitespace());
        target.setProfessionHasLowercase(characteristics.hasLowercase());
        target.setProfessionHasPunctuation(characteristics.hasPunctuation());
        target.setProfessionHasNonAscii(characteristics.hasNonAscii());
        target.setProfessionHasNonLatin(characteristics.hasNonLatin());
        target.setProfessionMinCodePoint(characteristics.getMinCodePoint());
        target.setProfessionMaxCodePoint(characteristics.getMaxCodePoint());
    }

    /**
     * Only whether the proof-of-citizenship bytes are non-empty is recorded, never the bytes
     * themselves.
     */
    void applyNonEmptyFlag(DG11File source, DataGroup11 target) {
        byte[] bytes = source.getProofOfCitizenship();
        target.setHasProofOfCitizenship(!projectSupport.isEmptyBytes(bytes));
    }

    /**
     * Same single-string summary as applyPersonalNumber, applied to the telephone number.
     */
    void applyTelephone(DG11File source, DataGroup11 target) {
        StringCharacteristics characteristics = projectSupport.toStringCharacteristics(
            source.getTelephone());
        target.setTelephonePresent(characteristics.isPresent());
        target.setTelephoneLength(characteristics.getLength());
        target.setTelephoneHasUppercase(characteristics.hasUppercase());
        target.setTelephoneHasDigits(characteristics.hasDigits());
        target.setTelephoneHasWhitespace(characteristics.hasWhitespace());
        target.setTelephoneHasLowercase(characteristics.hasLowercase());
        target.setTelephoneHasPunctuation(characteristics.hasPunctuation());
        target.setTelephoneHasNonAscii(characteristics.hasNonAscii());
        target.setTelephoneHasNonLatin(characteristics.hasNonLatin());
        target.setTelephoneMinCodePoint(characteristics.getMinCodePoint());
        target.setTelephoneMaxCodePoint(characteristics.getMaxCodePoint());
    }

    /**
     * Same single-string summary as applyPersonalNumber, applied to the title.
     */
    void applyTitle(DG11File source, DataGroup11 target) {
        StringCharacteristics characteristics = projectSupport.toStringCharacteristics(
            source.getTitle());
        target.setTitlePresent(characteristics.isPresent());
        target.setTitleLength(characteristics.getLength());
        target.setTitleHasUppercase(characteristics.hasUppercase());
        target.setTitleHasDigits(characteristics.hasDigits());
        target.setTitleHasWhitespace(characteristics.hasWhitespace());
        target.setTitleHasLowercase(characteristics.hasLowercase());
        target.setTitleHasPunctuation(characteristics.hasPunctuation());
        target.setTitleHasNonAscii(characteristics.hasNonAscii());
        target.setTitleHasNonLatin(characteristics.hasNonLatin());
        target.setTitleMinCodePoint(characteristics.getMinCodePoint());
        target.setTitleMaxCodePoint(characteristics.getMaxCodePoint());
    }

    /**
     * Returns "" when the value cannot be parsed, so callers always get a string. Otherwise the
     * parsed Calendar's instant is formatted with the format FieldConverter supplies.
     */
    String formatDate(String value) {
        OptionalObject parsed = projectSupport.parseDateTime(value);
        if (!parsed.isPresent()) {
            return "";
        }
        return projectSupport.newDateFormat().format(((Calendar)parsed.get()).getTime());
    }

    OptionalObject mapBasicInfo(COMFile document) {
        return mapBasicInto(document, new EfComFile());
    }

    /**
     * Both document and target must be non-null; the versions are copied exactly as the COM file
     * reports them.
     */
    OptionalObject mapBasicInto(COMFile document, EfComFile target) {
        if (document == null) {
            return OptionalObject.empty();
        }
        if (target == null) {
            return OptionalObject.empty();
        }
        target.setLdsVersion(document.getLDSVersion());
        target.setUnicodeVersion(document.getUnicodeVersion());

        // The COM tag list is joined into one string, and an empty join result stores null as the
        // tag list.
        OptionalObject tagList = projectSupport
            .joinInts(document.getTagList());
        target.setTagList((String) tagList.orNull());
        return OptionalObject.of(target);
    }

    OptionalObject mapDocument(DG11File source, DG1File dg1) {
        return mapFullRecord(source, new DataGroup11(), dg1);
    }

    OptionalObject mapImageInfo(DG12File source) {
        return mapImageInto(source, new DataGroup12());
    }

    OptionalObject mapImageInto(DG12File source, DataGroup12 target) {
        if (source == null) {
            return OptionalObject.empty();
        }
        if (target == null) {
            return OptionalObject.empty();
        }
        // The issue date is parsed as yyyyMMdd, and the present flag reflects whether parsing
        // succeeded, so an unparseable value counts as absent.
        OptionalObject issueDate = projectSupport
            .parseDateYyyyMMdd(source.getDateOfIssue());
        target.setDateOfIssuePresent(issueDate.isPresent());
        // Presence flags only: text fields count when not blank, images when their byte arrays are
        // not empty, and other persons when their list is not empty.
        target.setEndorsementsObservationsPresent(!projectSupport.isBlank(source.getEndorsementsAndObservations()));
        target.setImageOfBackPresent(!projectSupport.isEmptyBytes(source.getImageOfRear()));
        target.setImageOfFrontPresent(!projectSupport.isEmptyBytes(source.getImageOfFront()));
        target.setIssuingAuthorityPresent(!projectSupport.isBlank(source.getIssuingAuthority()));
        target.setOtherPersonDetailsPresent(!projectSupport.isEmptyList(source.getNamesOfOtherPersons()));

        // Tag presence entries are collected into a new list in sorted order, and null is stored
        // when the collection yields nothing.
        OptionalObject tagList = projectSupport
            .collectSortedIntegers(source.getTagPresenceList(), new ArrayList());
        target.setTagPresenceList((List) tagList.orNull());
        if (issueDate.isPresent()) {
            // Calendar.get(1) reads Calendar.YEAR, so an issue date of 20190105 gives 2019.
            target.setYearOfIssue(((Calendar)issueDate.get()).get(1));
        }
        // Personalisation time and device serial are set only when usable; otherwise the target
        // keeps its previous values for them.
        if (projectSupport.isPlausibleDate(source.getDateAndTimeOfPersonalization())) {
            target.setPersonalisationTime(formatDate(source.getDateAndTimeOfPersonalization()));
        }
        if (!projectSupport.isBlank(source.getPersonalizationSystemSerialNumber())) {
            target.setPersonalizationDeviceSerialNumber(source.getPersonalizationSystemSerialNumber());
        }
        target.setTaxExitRequirementsPresent(!projectSupport.isBlank(source.getTaxOrExitRequirements()));
        return OptionalObject.of(target);
    }

    /**
     * Here side chooses which match-bit field receives the comparison, provided is the MRZ text
     * compared with the chip's, and weights holds one row per MRZ position for the mismatch
     * report.
     */
    OptionalObject mapMrzDetails(DG1File source, DataGroup1 target,
            ScanSide side, String provided, float[][] weights) {
        if (source == null) {
            return OptionalObject.empty();
        }
        if (target == null) {
            return OptionalObject.empty();
        }
        MRZInfo info = source.getMRZInfo();
        // Without MRZ info, the target is still returned as present, only unfilled.
        if (info == null) {
            return OptionalObject.of(target);
        }
        // The chip MRZ text is the expected side of the comparison; applyMatchResult removes its
        // line breaks first.
        String mrzValue = info.toString();
        if (mrzValue != null) {
            applyMatchResult(target, side, provided, mrzValue, weights);
        }
        target.setDateOfExpiry(info.getDateOfExpiry());
        target.setDocumentType(info.getDocumentCode());

        Gender gender = info.getGender();
        // Unknown and unspecified are recorded separately from membership in
        // FieldConverter.genders.
        target.setHasKnownGender(FieldConverter.genders.contains(gender));
        target.setGenderUnknown(Gender.UNKNOWN.equals(gender));
        target.setGenderUnspecified(Gender.UNSPECIFIED.equals(gender));
        // Only the boolean outcome of the document-number check is kept.
        target.setDocumentNumberValid(projectSupport
            .checkDocumentNumber(info).getValue());
        target.setIssuingState(info.getIssuingState());
        target.setHasOptionalData1(!isBlankField(info.getOptionalData1()));
        target.setHasOptionalData2(!isBlankField(info.getOptionalData2()));
        // The third optional-data flag is taken from the personal number field.
        target.setHasOptionalData3(!isBlankField(info.getPersonalNumber()));
        applyFirstFieldDetails(target, info);
        applySecondFieldDetails(target, info);

        // The sanitized date of birth sets the presence flag. When it is not blank and has at
        // least two characters, its first two are kept as the birth year, so "850312" gives "85".
        OptionalObject birth = codePointQueries.sanitizeText(false,
            info.getDateOfBirth());
        String safeDob = (String) birth.orNull();
        target.setHasDateOfBirth(!isBlankField(safeDob));
        if (!isBlankField(safeDob) && safeDob.length() >= 2) {
            target.setBirthYear(safeDob.substring(0, 2));
        }
        return OptionalObject.of(target);
    }

    OptionalObject mapSecondaryInfo(DG2File source) {
        return mapSecondaryInto(source, new DataGroup2());
    }

    OptionalObject mapSecondaryInto(DG2File source, DataGroup2 target) {
        if (source == null) {
            return OptionalObject.empty();
        }
        if (target == null) {
            return OptionalObject.empty();
        }
        // Face infos go to DocumentDataMapper, and an empty result stores null as the image infos.
        OptionalObject images = bioMetricsProjector
            .mapDocuments(source.getFaceInfos());
        target.setImageInfos((List) images.orNull());
        return OptionalObject.of(target);
    }

    OptionalObject mapCheckInfo(DG7File source) {
        return mapCheckInto(source, new DataGroup7());
    }

    OptionalObject mapCheckInto(DG7File source, DataGroup7 target) {
        if (source == null) {
            return OptionalObject.empty();
        }
        if (target == null) {
            return OptionalObject.empty();
        }
        // A null image list and an empty one both give FALSE.
        List images = source.getImages();
        if (images == null) {
            target.setHasImages(Boolean.FALSE);
        } else {
            target.setHasImages(!images.isEmpty());
        }
        return OptionalObject.of(target);
    }

    OptionalObject mapProtocolInfo(byte[] rawData, DG14File source) {
        return mapProtocolInto(rawData, source, new DataGroup14());
    }

    OptionalObject mapProtocolInto(byte[] rawData, DG14File source, DataGroup14 target) {
        if (source == null) {
            return OptionalObject.empty();
        }
        if (target == null) {
            return OptionalObject.empty();
        }
        // The raw bytes are stored as given, beside the PACE identifiers found in the security
        // infos.
        target.setRawData(rawData);
        target.setSupportedPACEAlgorithmOIDs(extractPaceProtocols(source.getSecurityInfos()));
        return OptionalObject.of(target);
    }

    OptionalObject mapKeyInfo(byte[] rawData, DG15File source) {
        return mapKeyInto(rawData, source, new DataGroup15());
    }

    OptionalObject mapKeyInto(byte[] rawData, DG15File source, DataGroup15 target) {
        if (source == null) {
            return OptionalObject.empty();
        }
        if (target == null) {
            return OptionalObject.empty();
        }
        target.setRawData(rawData);
        Key key = source.getPublicKey();
        // Only the public key's algorithm name is kept, and a missing key gives "".
        target.setTypeOfPublicKey(key != null ? key.getAlgorithm() : "");
        return OptionalObject.of(target);
    }

    void applyMatchResult(DataGroup1 target, ScanSide side,
            String provided, String expected, float[][] weights) {
        // Nothing is written when either MRZ text is null, so the earlier fields of the target
        // stay as they were.
        if (provided == null || expected == null) {
            return;
        }

        // Both strings are cleaned the same way, so line breaks and surrounding whitespace do not
        // cause a length mismatch. The MRZ length recorded is that of the cleaned expected text.
        String expectedClean = stripLineBreaks(expected);
        String providedClean = stripLineBreaks(provided);
        target.setMrzLength(expectedClean.length());
        // A null match array, from unequal or empty input, leaves the mismatch unchanged and
        // stores null bits.
        boolean[] matches = matchCharacters(providedClean, expectedClean);
        if (matches != null) {
            target.setCharMismatch(pickRandomMismatch(providedClean, expectedClean,
                matches, weights));
        }

        String bits = toBitString(matches);
        // With no side, the generic match bits are set; otherwise only that side's field is set.
        // For example, provided "P<NLO" against expected "P<NLD" on FRONT stores "11110" in the
        // front bits.
        if (side == null) {
            target.setMatchBits(bits);
        } else {
            switch (side) {
                case FRONT:
                    target.setFrontMatchBits(bits);
                    break;
                case BACK:
                    target.setBackMatchBits(bits);
                    break;
                case CUSTOM:
                    target.setCustomMatchBits(bits);
                    break;
            }
        }
    }

    /**
     * Describes the MRZ primary identifier after trimFiller. When it is absent, the flag becomes
     * FALSE and the length and both descriptions are set to null, so nothing from an earlier fill
     * of the target remains.
     */
    void applyFirstFieldDetails(DataGroup1 target, MRZInfo info) {
        OptionalObject name = codePointQueries
            .trimFiller(info.getPrimaryIdentifier());
        if (!name.isPresent()) {
            target.setHasPrimaryIdentifier(Boolean.FALSE);
            target.setPrimaryIdentifierLength(null);
            target.setPrimaryIdentifierHigherCodePoints(null);
            target.setPrimaryIdentifierLowerCodePoints(null);
            return;
        }

        target.setHasPrimaryIdentifier(Boolean.TRUE);
        // Length counts UTF-16 chars of the trimmed name, not code points.
        target.setPrimaryIdentifierLength(((String)name.get()).length());
        OptionalObject codePoints = codePointQueries.toCodePointArray(
            (String) name.get());
        int[] points = (int[]) codePoints.get();

        // The higher and lower code-point descriptions are each joined with commas into one
        // string, and null is stored when joining yields nothing.
        OptionalObject higher = codePointQueries.describeHigherCodePoints(points);
        target.setPrimaryIdentifierHigherCodePoints((String) projectSupport.joinStrings(",", (String[]) higher.orNull())
            .orNull());
        OptionalObject lower = codePointQueries.describeLowerCodePoints(points);
        target.setPrimaryIdentifierLowerCodePoints((String) projectSupport.joinStrings(",", (String[]) lower.orNull())
            .orNull());
    }

    /**
     * Same single-string summary as applyPersonalNumber, applied to the custody information.
     */
    void applyCustodyInformation(DG11File source, DataGroup11 target) {
        StringCharacteristics characteristics = projectSupport.toStringCharacteristics(
            source.getCustodyInformation());
        target.setCustodyInformationPresent(characteristics.isPresent());
        target.setCustodyInformationLength(characteristics.getLength());
        target.setCustodyInformationHasUppercase(characteristics.hasUppercase());
        target.setCustodyInformationHasDigits(characteristics.hasDigits());
        target.setCustodyInformationHasWhitespace(characteristics.hasWhitespace());
        target.setCustodyInformationHasLowercase(characteristics.hasLowercase());
        target.setCustodyInformationHasPunctuation(characteristics.hasPunctuation());
        target.setCustodyInformationHasNonAscii(characteristics.hasNonAscii());
        target.setCustodyInformationHasNonLatin(characteristics.hasNonLatin());
        target.setCustodyInformationMinCodePoint(characteristics.getMinCodePoint());
        target.setCustodyInformationMaxCodePoint(characteristics.getMaxCodePoint());
    }

    final boolean[] matchCharacters(String provided, String expected) {
        // Requires equal String lengths and non-empty input; null signals an unusable pair, not a
        // total mismatch.
        if (provided.length() != expected.length()) {
            return null;
        }
        if (provided.isEmpty()) {
            return null;
        }

        OptionalObject providedPoints = codePointQueries.toCodePointArray(provided);
        int[] providedArray = (int[]) providedPoints.get();
        OptionalObject expectedPoints = codePointQueries.toCodePointArray(expected);
        int[] expectedArray = (int[]) expectedPoints.get();
        // Equal char counts can still give different code-point counts when one string holds
        // surrogate pairs, so the arrays are compared again.
        if (providedArray.length != expectedArray.length) {
            return null;
        }

        // The result marks each code-point index, so "P<NLO" against "P<NLD" gives [true, true,
        // true, true, false].
        boolean[] matches = new boolean[expectedArray.length];
        for (int i = 0; i < expectedArray.length; ++i) {
            matches[i] = providedArray[i] == expectedArray[i];
        }
        return matches;
    }

    OptionalObject mapFullRecord(DG11File source, DataGroup11 target, DG1File dg1) {
        if (source == null) {
            return OptionalObject.empty();
        }
        if (target == null) {
            return OptionalObject.empty();
        }

        // Each apply step writes its own distinct fields, so their order does not change the
        // result. Name matching against DG1 runs last, and only when dg1 is given.
        applyCustodyInformation(source, target);
        applyNameOfHolder(source, target);
        applyRecordFromOptList(source, target);
        applyPersonalNumber(source, target);
        applyPersonalSummary(source, target);
        applyPlaceOfBirth(source, target);
        applyProfession(source, target);
        applyNonEmptyFlag(source, target);
        applyTelephone(source, target);
        applyTitle(source, target);
        applyRecordFromList(source, target);

        OptionalObject birthDate = projectSupport.parseDateYyyyMMdd(
            source.getFullDateOfBirth());
        target.setHasFullDateOfBirth(birthDate.isPresent());
        if (birthDate.isPresent()) {
            // Calendar.get(1) reads Calendar.YEAR, so a full date of birth of 19850312 gives 1985.
            target.setYearOfBirth(((Calendar)birthDate.get()).get(1));
        }
        // The two flags differ for an empty list, which is present because it is non-null but has
        // no numbers.
        target.setHasOtherValidTDNumbers(!projectSupport.isEmptyList(source.getOtherValidTDNumbers()));
        target.setOtherValidTDNumbersPresent(source.getOtherValidTDNumbers() != null);
        target.setTagPresenceList((List) projectSupport.collectSortedIntegers(source.getTagPresenceList(), new ArrayList())
            .orNull());

        // Without DG1, the target is returned without any of the name-match flags.
        if (dg1 == null) {
            return OptionalObject.of(target);
        }
        return OptionalObject.of(applyFilterFlags(source, target, dg1));
    }

    /**
     * Mirrors applyFirstFieldDetails for the secondary identifier, including nulling every field
     * when it is absent.
     */
    void applySecondFieldDetails(DataGroup1 target, MRZInfo info) {
        OptionalObject secondary = codePointQueries
            .trimFiller(info.getSecondaryIdentifier());
        if (!secondary.isPresent()) {
            target.setHasSecondaryIdentifier(Boolean.FALSE);
            target.setSecondaryIdentifierLength(null);
            target.setSecondaryIdentifierHigherCodePoints(null);
            target.setSecondaryIdentifierLowerCodePoints(null);
            return;
        }

        target.setHasSecondaryIdentifier(Boolean.TRUE);
        target.setSecondaryIdentifierLength(((String)secondary.get()).length());
        OptionalObject codePoints = codePointQueries.toCodePointArray(
            (String) secondary.get());
        int[] points = (int[]) codePoints.get();

        OptionalObject higher = codePointQueries.describeHigherCodePoints(points);
        target.setSecondaryIdentifierHigherCodePoints((String) projectSupport.joinStrings(",", (String[]) higher.orNull())
            .orNull());
        OptionalObject lower = codePointQueries.describeLowerCodePoints(points);
        target.setSecondaryIdentifierLowerCodePoints((String) projectSupport.joinStrings(",", (String[]) lower.orNull())
            .orNull());
    }

    /**
     * Same single-string summary as applyPersonalNumber, applied to the name of holder, and it
     * also records the filler-character and line-break flags.
     */
    void applyNameOfHolder(DG11File source, DataGroup11 target) {
        StringCharacteristics characteristics = projectSupport.toStringCharacteristics(
            source.getNameOfHolder());
        target.setNameOfHolderPresent(characteristics.isPresent());
        target.setNameOfHolderLength(characteristics.getLength());
        target.setNameOfHolderHasUppercase(characteristics.hasUppercase());
        target.setNameOfHolderHasDigits(characteristics.hasDigits());
        target.setNameOfHolderHasWhitespace(characteristics.hasWhitespace());
        target.setNameOfHolderHasLowercase(characteristics.hasLowercase());
        target.setNameOfHolderHasPunctuation(characteristics.hasPunctuation());
        target.setNameOfHolderHasNonAscii(characteristics.hasNonAscii());
        target.setNameOfHolderHasNonLatin(characteristics.hasNonLatin());
        target.setNameOfHolderMinCodePoint(characteristics.getMinCodePoint());
        target.setNameOfHolderMaxCodePoint(characteristics.getMaxCodePoint());
        target.setNameOfHolderHasFillerChars(characteristics.hasFillerChars());
        target.setNameOfHolderHasLineBreaks(characteristics.hasLineBreaks());
    }
}
