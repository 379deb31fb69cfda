/*
 * Provides the field-level conversions used by the logging mappers. These include null-tolerant
 * parsing of integers, dates and log levels in UTC, and joining and de-nulling arrays and
 * collections. Exceptions become log items, and MRZ text and other strings become records made
 * mostly of presence flags, lengths and character properties. Most methods report missing or
 * unparseable input as an empty OptionalObject, OptionalInt or OptionalBoolean; a null separator,
 * a null StringCharacteristics target and a negative value passed to checkNonNegative throw
 * instead. Character analysis is delegated to the CodePointUtils provider, and sanitising and
 * truncation to LogText. A single shared instance comes from a holder class.
 */
package nl.galtatia.logging;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;

import org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor;

import net.sf.scuba.data.Gender;

import nl.galtatia.logging.data.ExceptionLogItem2;
import nl.galtatia.logging.data.LogLevel;
import nl.galtatia.logging.data.MrzOcrResult;
import nl.galtatia.logging.data.StringCharacteristics;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.ExceptionLogItem;

import org.jmrtd.lds.icao.MRZInfo;

public class FieldConverter {
    /**
     * Every Calendar and date format made here uses this zone, so years and parsed times are UTC
     * whatever the JVM default zone is.
     */
    static final TimeZone utcZone = TimeZone.getTimeZone("UTC");
    // Single-null collections, used with removeAll to strip null elements
    static final Collection nullList = Collections.unmodifiableList(new ArrayList<Long>(Arrays.asList(new Long[]{null})));
    static final Collection nullStringList = Collections.unmodifiableList(new ArrayList<String>(Arrays.asList(new String[]{null})));
    /**
     * Holds the seven listed eye colours; the capacity hint only sizes the HashSet and does not
     * limit what it holds.
     */
    static final Set eyeColors = addAllUnmodifiable(new HashSet<EyeColor>(EyeColor.values().length - 3), new EyeColor[]{EyeColor.BLACK, EyeColor.BLUE, EyeColor.BROWN, EyeColor.GRAY, EyeColor.GREEN, EyeColor.MULTI_COLORED, EyeColor.PINK});
    static final Set genders = addAllUnmodifiable(new HashSet<Gender>(2), new Gender[]{Gender.MALE, Gender.FEMALE});
    /**
     * The TreeSet built by sortedSetOf orders the codes, so iteration gives 1 through 9 ascending
     * even though they are listed out of order.
     */
    static final Set featureCodes = Collections.unmodifiableSet(sortedSetOf(new int[]{1, 2, 3, 9, 4, 5, 8, 7, 6}));
    /**
     * Source of the code-point checks and text sanitising used by fillStringCharacteristics and
     * fillMrz.
     */
    private final CodePointUtils provider;

    /**
     * Package-private, so code in this package can supply its own CodePointUtils; getInstance uses
     * the shared one.
     */
    FieldConverter(CodePointUtils provider) {
        this.provider = provider;
    }

    /**
     * Level.parse accepts a known level name or an integer string, so "INFO" and "800" both give
     * the INFO level. Unknown text throws IllegalArgumentException, which is turned into null.
     * Null is checked first because Level.parse rejects it.
     */
    private LogLevel parseLevel(String text) {
        if (text == null) {
            return null;
        } else {
            try {
                return this.toLogItem(Level.parse(text));
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
    }

    /**
     * Calendar field 1 is YEAR, read on a UTC calendar. An instant just before midnight UTC on the
     * last day of a year counts toward that year, even where local time has already reached the
     * next.
     */
    private int getYear(long timeInMillis) {
        Calendar cal = this.newCalendar();
        cal.setTimeInMillis(timeInMillis);
        return cal.get(1);
    }

    /**
     * Adds the items to the given set and returns a read-only view over that same set.
     */
    private static Set addAllUnmodifiable(Set set, Object[] objects) {
        Collections.addAll(set, objects);
        return Collections.unmodifiableSet(set);
    }

    /**
     * Null and empty input both give an immutable empty set; otherwise the boxed values go into a
     * TreeSet, which drops duplicates and sorts ascending.
     */
    static Set sortedSetOf(int... input) {
        if (input == null) {
            return Collections.emptySet();
        } else if (input.length == 0) {
            return Collections.emptySet();
        } else {
            TreeSet retval = new TreeSet();
            int[] values = input;
            int count = input.length;

            for (int index = 0; index < count; ++index) {
                int i = values[index];
                retval.add(Integer.valueOf(i));
            }

            return retval;
        }
    }

    /**
     * Copies the name, numeric value and resource bundle name of a java.util.logging Level into a
     * LogLevel; a null level gives null.
     */
    private LogLevel toLogItem(Level level) {
        if (level == null) {
            return null;
        } else {
            LogLevel retval = new LogLevel();
            retval.setName(level.getName());
            retval.setValue(level.intValue());
            retval.setResourceBundleName(level.getResourceBundleName());
            return retval;
        }
    }

    /**
     * The varargs values are added first and first is appended last, so toLongArray(1, 2, 3)
     * returns [2, 3, 1]; a null others array gives just [first].
     */
    long[] toLongArray(long first, long... others) {
        ArrayList collector;
        if (others == null) {
            collector = new ArrayList(1);
        } else {
            collector = new ArrayList(others.length + 1);
        }

        if (others != null) {
            this.addAllLongs(collector, others);
        }

        collector.add(Long.valueOf(first));
        return this.toPrimitiveLongs(collector);
    }

    /**
     * Makes a new UTC calendar on each call, so no mutable Calendar is shared between callers.
     */
    Calendar newCalendar() {
        return Calendar.getInstance(utcZone);
    }

    public boolean isEmptyBytes(byte[] input) {
        return input == null || input.length == 0;
    }

    public static FieldConverter getInstance() {
        return FieldConverter.ConverterHolder.instance;
    }

    /**
     * Gives the year of the date's instant in UTC, through getYear; a null date gives empty.
     */
    public OptionalInt toYear(Date date) {
        if (date == null) {
            return OptionalInt.empty();
        } else {
            int year = this.getYear(date.getTime());
            return OptionalInt.of(year);
        }
    }

    /**
     * Integer.parseInt accepts an optional leading sign and throws NumberFormatException for null,
     * blank, non-numeric or out-of-range text; all of these end up as empty.
     */
    OptionalInt parseInteger(String input) {
        try {
            int number = Integer.parseInt(input);
            return OptionalInt.of(number);
        } catch (NumberFormatException ignored) {
            return OptionalInt.empty();
        }
    }

    public boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    StringCharacteristics toStringCharacteristics(String input) {
        return this.fillStringCharacteristics(input, new StringCharacteristics());
    }

    /**
     * Nulls are removed from the caller's collection itself, because removeAll with the one-null
     * list drops every null. The elements must be Long values, and the array follows the
     * collection's iteration order.
     */
    long[] toPrimitiveLongs(Collection collection) {
        if (collection == null) {
            return new long[0];
        } else {
            collection.removeAll(nullList);
            if (collection.isEmpty()) {
                return new long[0];
            } else {
                long[] retval = new long[collection.size()];
                int index = -1;
                Iterator iterator = collection.iterator();

                while (iterator.hasNext()) {
                    Long next = (Long) iterator.next();
                    ++index;
                    retval[index] = next.longValue();
                }

                return retval;
            }
        }
    }

    /**
     * Parsing is strict, so day 31 in February fails and gives empty instead of rolling into
     * March. DateFormat.parse(String) may stop before the end of the text, so trailing characters
     * after a complete match are ignored. A null format throws from the SimpleDateFormat
     * constructor.
     */
    OptionalObject parseDate(String date, String format) {
        if (date == null) {
            return OptionalObject.empty();
        } else {
            Calendar cal = this.newCalendar();
            cal.setLenient(false);
            DateFormat parser = new SimpleDateFormat(format);
            parser.setTimeZone(utcZone);
            parser.setLenient(false);

            try {
                Date e = parser.parse(date);
                cal.setTime(e);
                return OptionalObject.of(cal);
            } catch (ParseException ignored) {
                return OptionalObject.empty();
            }
        }
    }

    OptionalObject parseDateYyyyMMdd(String input) {
        return this.parseDate(input, "yyyyMMdd");
    }

    /**
     * Works on a copy, so the caller's collection is left unchanged; nulls are removed, order
     * follows the collection's iterator, and every element must be a String.
     */
    String[] toStringArray(Collection collection) {
        if (collection == null) {
            return new String[0];
        } else {
            ArrayList collector = new ArrayList(collection);
            collector.removeAll(nullStringList);
            if (collector.isEmpty()) {
                return new String[0];
            } else {
                String[] retval = new String[collector.size()];

                for (int i = 0; i < collector.size(); ++i) {
                    retval[i] = (String) collector.get(i);
                }

                return retval;
            }
        }
    }

    /**
     * Expects year, month, day, hour, minute and second with no separators, fourteen digits in
     * all, read as UTC.
     */
    OptionalObject parseDateTime(String dateTime) {
        return this.parseDate(dateTime, "yyyyMMddHHmmss");
    }

    /**
     * A null separator throws even when there is nothing to join. nonEmptyStrings turns the
     * elements into strings, dropping nulls and empty results, and the rest are joined in order.
     * For example, joinValues("-", {"a", null, "", 5}) gives "a-5", and a single remaining element
     * is returned without any separator.
     */
    OptionalObject joinValues(String separator, Object[] objects) {
        if (separator == null) {
            throw new NullPointerException("Separator should not be null");
        } else if (objects == null) {
            return OptionalObject.empty();
        } else if (objects.length == 0) {
            return OptionalObject.empty();
        } else {
            OptionalObject something = this.nonEmptyStrings(objects);
            if (!something.isPresent()) {
                return OptionalObject.empty();
            } else {
                List nonEmptyStrings = (List) something.get();
                if (nonEmptyStrings.size() == 1) {
                    return OptionalObject.ofNullable((String) nonEmptyStrings.get(0));
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append((String) nonEmptyStrings.get(0));

                    for (int index = 1; index < nonEmptyStrings.size(); ++index) {
                        builder.append(separator);
                        builder.append((String) nonEmptyStrings.get(index));
                    }

                    return OptionalObject.of(builder.toString());
                }
            }
        }
    }

    /**
     * Uses name(), the declared constant name, so an enum that overrides toString is still logged
     * by its constant.
     */
    public String enumName(Enum e) {
        return e == null ? null : e.name();
    }

    /**
     * Trims first; blank input or a width below 1 gives null. The "%<width>s" format right-aligns
     * with spaces, so leftPad(" 42 ", 5, '0') gives "00042". Input longer than width comes back
     * trimmed but not cut.
     */
    String leftPad(String input, int width, char padding) {
        if (input == null) {
            return null;
        } else {
            String trimmed = input.trim();
            if (trimmed.isEmpty()) {
                return null;
            } else if (width < 1) {
                return null;
            } else {
                // Every space, also those inside the input, becomes the padding character
                return String.format(String.format("%%%ds", Integer.valueOf(width)), trimmed).replace(' ', padding);
            }
        }
    }

    /**
     * A null or blank MRZ returns previous unchanged, which is empty when previous is null;
     * otherwise previous is filled in place, or a new result is made.
     */
    public OptionalObject parseMrz(String mrz, MrzOcrResult previous) {
        if (mrz == null) {
            return OptionalObject.ofNullable(previous);
        } else {
            String text = mrz.trim();
            if (text.isEmpty()) {
                return OptionalObject.ofNullable(previous);
            } else {
                MrzOcrResult target = previous;
                if (previous == null) {
                    target = new MrzOcrResult();
                }

                // Lines are split only on \n. The line count is always recorded, but the line
                // length only when every line is as long as the first: two lines of 44 record 44,
                // while lines of 30, 30 and 29 leave the length unset.
                String[] mrzLines = text.split("\n");
                target.setMrzLineCount(mrzLines.length);
                int length = mrzLines[0].length();
                // The flag ends true only when every line has the first line's length; the loop
                // stops at the first mismatch.
                boolean containsVariableLength = true;
                String[] lines = mrzLines;
                int count = mrzLines.length;

                for (int index = 0; index < count; ++index) {
                    String line = lines[index];
                    if (line.length() == length) {
                        containsVariableLength = true;
                    } else {
                        containsVariableLength = false;
                        break;
                    }
                }

                if (containsVariableLength) {
                    target.setMrzLineLength(length);
                }

                // A single 30-character line starting with D1 or D< is handled without MRZInfo.
                // Only positions 0-1, 2-4 and 5 are copied, as document code, issuing state and
                // version, and the type is set to EU_EDL.
                String firstLine = mrzLines[0].trim();
                if (mrzLines.length == 1 && firstLine.length() == 30 && (firstLine.startsWith("D1") || firstLine.startsWith("D<"))) {
                    target.setDocumentType(DocumentType.EU_EDL.name());
                    target.setDocumentCode(firstLine.substring(0, 2));
                    target.setIssuingStateOrOrganization(firstLine.substring(2, 5));
                    target.setDocumentVersion(firstLine.substring(5, 6));
                    return OptionalObject.of(target);
                } else {
                    // Other input is joined into one string without line breaks for MRZInfo. If
                    // MRZInfo rejects it with IllegalArgumentException, the target is returned
                    // with only the line count and length added above.
                    text = text.replace("\n", "");
                    try {
                        MRZInfo mrzInfo = new MRZInfo(text);
                        return this.fillMrz(mrzInfo, target);
                    } catch (IllegalArgumentException ignored) {
                        return OptionalObject.of(target);
                    }
                }
            }
        }
    }

    /**
     * Parses with the yyyyMMddHHmmss pattern; unparseable text gives false, and a parsed year must
     * be after 1880, so the year 1880 itself is rejected.
     */
    boolean isPlausibleDate(String date) {
        OptionalObject parsedDate = this.parseDateTime(date);
        if (!parsedDate.isPresent()) {
            return false;
        } else {
            Calendar cal = (Calendar) parsedDate.get();
            return cal.get(1) > 1880;
        }
    }

    /**
     * Only null and zero-length strings count as blank; a string of spaces does not.
     */
    boolean isBlank(String input) {
        return input == null || input.length() == 0;
    }

    /**
     * Null becomes the marker text <<NULL>>; any other object uses its toString.
     */
    String nullSafeString(Object object) {
        return Objects.toString(object, "<<NULL>>");
    }

    /**
     * A null separator throws before the collection is checked; the elements then go through
     * joinValues, so nulls and empty strings are skipped.
     */
    OptionalObject joinCollection(String separator, Collection collection) {
        if (separator == null) {
            throw new NullPointerException("Separator should not be null");
        } else if (collection == null) {
            return OptionalObject.empty();
        } else if (collection.isEmpty()) {
            return OptionalObject.empty();
        } else {
            Object[] objects = collection.toArray();
            return this.joinObjects(separator, objects);
        }
    }

    OptionalObject joinInts(int... ints) {
        return this.joinIntsWith(", ", ints);
    }

    /**
     * Each int becomes its decimal text, which is never empty. So a non-empty array with a
     * non-null separator always gives a joined string in array order: joinInts(3, 1, 2) gives "3,
     * 1, 2", with no sorting.
     */
    OptionalObject joinIntsWith(String separator, int... ints) {
        if (ints == null) {
            return OptionalObject.empty();
        } else if (ints.length == 0) {
            return OptionalObject.empty();
        } else {
            List list = new ArrayList(ints.length);
            int[] values = ints;
            int count = ints.length;

            for (int index = 0; index < count; ++index) {
                int value = values[index];
                String stringValue = Integer.toString(value);
                list.add(stringValue);
            }

            return this.joinCollection(separator, list);
        }
    }

    OptionalObject joinObjects(String separator, Object... objects) {
        return this.joinValues(separator, objects);
    }

    OptionalObject joinStrings(String separator, String... strings) {
        return this.joinValues(separator, strings);
    }

    /**
     * Builds the model's ExceptionLogItem, with the level as sanitized text. The timestamp is the
     * time of this call, not when the exception was thrown. The stack trace text comes from
     * LogText.stackTrace with a limit argument of 8192.
     */
    OptionalObject toExceptionLogItem(Throwable exception, String category, Level level) {
        if (exception == null) {
            return OptionalObject.empty();
        } else {
            ExceptionLogItem item = new ExceptionLogItem();
            item.setTimestamp(System.currentTimeMillis());
            item.setCategory(LogText.getInstance().sanitize(category));
            item.setMessage(LogText.getInstance().sanitize(exception.getMessage()));
            if (level != null) {
                item.setLevel(LogText.getInstance().sanitize(level.toString()));
            }
            item.setStackTrace(LogText.getInstance().stackTrace(exception, 8192));
            return OptionalObject.of(item);
        }
    }

    /**
     * Works like toExceptionLogItem but builds an ExceptionLogItem2, whose level is the structured
     * LogLevel from toLogItem; a null level stays null.
     */
    OptionalObject toLogItemFromException(Throwable exceptionItem, String category, Level level) {
        if (exceptionItem == null) {
            return OptionalObject.empty();
        } else {
            ExceptionLogItem2 retval = new ExceptionLogItem2();
            retval.setTimestamp(System.currentTimeMillis());
            retval.setCategory(LogText.getInstance().sanitize(category));
            retval.setMessage(LogText.getInstance().sanitize(exceptionItem.getMessage()));
            retval.setLevel(this.toLogItem(level));
            retval.setStackTrace(LogText.getInstance().stackTrace(exceptionItem, 8192));
            return OptionalObject.of(retval);
        }
    }

    /**
     * Elements must be Short. Nulls are dropped and duplicates merged by the HashSet, so [3, null,
     * 1, 3] gives the int array [1, 3]; a list holding only nulls gives empty.
     */
    OptionalObject toShortSet(List list) {
        if (list == null) {
            return OptionalObject.empty();
        } else if (list.isEmpty()) {
            return OptionalObject.empty();
        } else {
            Set set = new HashSet(list.size());
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                Short objects = (Short) iterator.next();
                if (objects != null) {
                    set.add(objects);
                }
            }

            if (set.isEmpty()) {
                return OptionalObject.empty();
            } else {
                return this.toSortedIntArray(set);
            }
        }
    }

    /**
     * Joins with ", "; joinValues skips nulls and empty strings, and an empty collection gives
     * empty.
     */
    OptionalObject joinAll(Collection objects) {
        return objects == null?OptionalObject.empty():this.joinObjects(", ", objects.toArray());
    }

    /**
     * Each element is cast to Short and unboxed, so the set must hold non-null Short values; the
     * array is sorted ascending afterwards because set order is arbitrary.
     */
    OptionalObject toSortedIntArray(Set values) {
        int[] collector = new int[values.size()];
        int index = -1;
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            Short v = (Short) iterator.next();
            ++index;
            collector[index] = v.intValue();
        }

        Arrays.sort(collector);
        return OptionalObject.of(collector);
    }

    /**
     * Non-null Integers are appended to the caller's list, and anything already in it stays and is
     * sorted with them. The same list is returned, so a list that already had items is returned
     * even when every new element was null.
     */
    OptionalObject collectSortedIntegers(Collection integers, List collector) {
        if (integers == null) {
            return OptionalObject.empty();
        } else if (integers.isEmpty()) {
            return OptionalObject.empty();
        } else if (collector == null) {
            return OptionalObject.empty();
        } else {
            Iterator iterator = integers.iterator();

            while (iterator.hasNext()) {
                Integer integer = (Integer) iterator.next();
                if (integer != null) {
                    collector.add(integer);
                }
            }

            if (collector.isEmpty()) {
                return OptionalObject.empty();
            } else {
                Collections.sort(collector);
                return OptionalObject.of(collector);
            }
        }
    }

    /**
     * Returns a new formatter on each call, so no instance is shared between threads; the zzz
     * letters print the UTC zone name.
     */
    SimpleDateFormat newDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS zzz");
        format.setTimeZone(utcZone);
        return format;
    }

    OptionalObject convertLogItem(ExceptionLogItem input) {
        return this.fillLogItem(input, new ExceptionLogItem2());
    }

    /**
     * The level text is parsed back into a LogLevel, and unknown text gives null. The message is
     * sanitized again and the stack trace is cut by LogText.truncate at 8192, while the category
     * is copied without sanitizing.
     */
    OptionalObject fillLogItem(ExceptionLogItem input, ExceptionLogItem2 target) {
        if (input == null) {
            return OptionalObject.empty();
        } else if (target == null) {
            return OptionalObject.empty();
        } else {
            target.setCategory(input.getCategory());
            target.setLevel(this.parseLevel(input.getLevel()));
            target.setMessage(LogText.getInstance().sanitize(input.getMessage()));
            target.setStackTrace(LogText.getInstance().truncate(input.getStackTrace(), 8192));
            target.setTimestamp(input.getTimestamp());
            return OptionalObject.of(target);
        }
    }

    /**
     * Expects a non-null target, as parseMrz passes. Names are reduced to presence flags and
     * lengths, while the document code, issuing state and expiry date are copied as text.
     */
    OptionalObject fillMrz(MRZInfo source, MrzOcrResult target) {
        target.setDocumentCode(source.getDocumentCode());
        // The date of birth is in YYMMDD form, so only its first two characters, the two-digit
        // year, are kept.
        String dateOfBirth = (String) this.provider.sanitizeText(false, source.getDateOfBirth()).orNull();
        target.setDateOfBirthPresent(!this.isBlank(dateOfBirth));
        if (!this.isBlank(dateOfBirth) && dateOfBirth.length() >= 2) {
            target.setYearOfBirth(dateOfBirth.substring(0, 2));
        }

        target.setGenderPresent(source.getGender() != null);
        // This flag comes from comparing nationality with issuing state through
        // checkDocumentNumber.
        target.setIssuingStateOrOrganizationEqualsNationality(this.checkDocumentNumber(source).getValue());
        target.setIssuingStateOrOrganization(source.getIssuingState());
        target.setDateOfExpiry(source.getDateOfExpiry());
        target.setNationalityPresent(!this.isBlank((String) this.provider.sanitizeText(true, source.getNationality()).orNull()));
        target.setOptionalData1Present(!this.isBlank((String) this.provider.sanitizeText(true, source.getOptionalData1()).orNull()));
        target.setOptionalData2Present(!this.isBlank((String) this.provider.sanitizeText(true, source.getOptionalData2()).orNull()));
        String primaryIdentifier = (String) this.provider.sanitizeText(true, source.getPrimaryIdentifier()).orNull();
        if (!this.isBlank(primaryIdentifier)) {
            target.setPrimaryIdentifierPresent(Boolean.TRUE);
            target.setPrimaryIdentifierCount(primaryIdentifier.length());
        } else {
            target.setPrimaryIdentifierPresent(Boolean.FALSE);
        }

        String secondaryIdentifier = (String) this.provider.sanitizeText(true, source.getSecondaryIdentifier()).orNull();
        if (!this.isBlank(secondaryIdentifier)) {
            target.setSecondaryIdentifierPresent(Boolean.TRUE);
            target.setSecondaryIdentifierCount(secondaryIdentifier.length());
        } else {
            target.setSecondaryIdentifierPresent(Boolean.FALSE);
        }

        // Fixed markers set on every successful parse: OCR was used, QR and manual entry were not,
        // and the type is ICAO_MRTD.
        target.setQrUsed(Boolean.FALSE);
        target.setManualkeyUsed(Boolean.FALSE);
        target.setOcrUsed(Boolean.TRUE);
        target.setDocumentType(DocumentType.ICAO_MRTD.name());
        return OptionalObject.of(target);
    }

    /**
     * Order is kept. An element whose toString is empty, such as "", is skipped, and if nothing
     * remains the result is empty rather than an empty list.
     */
    OptionalObject nonEmptyStrings(Object... objects) {
        if (objects == null) {
            return OptionalObject.empty();
        } else if (objects.length == 0) {
            return OptionalObject.empty();
        } else {
            ArrayList nonEmptyStrings = new ArrayList();
            Object[] values = objects;
            int count = objects.length;

            for (int index = 0; index < count; ++index) {
                Object string = values[index];
                if (string != null) {
                    String output = string.toString();
                    if (output != null && !output.isEmpty()) {
                        nonEmptyStrings.add(output);
                    }
                }
            }

            if (nonEmptyStrings.isEmpty()) {
                return OptionalObject.empty();
            } else {
                return OptionalObject.of(nonEmptyStrings);
            }
        }
    }

    /**
     * An empty string gives empty rather than true; otherwise the result is true only if every
     * character can be encoded in US-ASCII.
     */
    OptionalBoolean checkAscii(String input) {
        return input == null ? OptionalBoolean.empty() : (input.isEmpty() ? OptionalBoolean.empty() : OptionalBoolean.of(StandardCharsets.US_ASCII.newEncoder().canEncode(input)));
    }

    // Eleven-test over a 9-digit number; 8-digit input is left-padded with a zero
    OptionalBoolean checkCheckDigit(String checkDigit) {
        if (checkDigit == null) {
            return OptionalBoolean.empty();
        } else {
            String input = checkDigit.trim();
            // Weights 9 down to 2 apply to the first eight digits, and the ninth digit is
            // subtracted. For 123456782 the weighted sum is 156, minus 2 gives 154, and 154 % 11
            // is 0, so it passes.
            if (input.length() >= 8 && input.length() <= 9) {
                if (input.length() == 8) {
                    input = "0" + input;
                }

                // parseInteger only confirms that the nine characters form an int; other lengths
                // were already rejected above.
                if (!this.parseInteger(input).isPresent()) {
                    return OptionalBoolean.empty();
                } else {
                    int sum = 0;

                    for (int result = 0; result < 8; ++result) {
                        sum += Character.getNumericValue(input.charAt(result)) * (9 - result);
                    }

                    int remainder = (sum - Character.getNumericValue(input.charAt(8))) % 11;
                    return OptionalBoolean.of(remainder == 0);
                }
            } else {
                return OptionalBoolean.empty();
            }
        }
    }

    /**
     * The comparison is case-sensitive; either side being null gives empty.
     */
    OptionalBoolean equalsResult(String left, String right) {
        if (left == null) {
            return OptionalBoolean.empty();
        } else if (right == null) {
            return OptionalBoolean.empty();
        } else {
            boolean result = left.equals(right);
            return OptionalBoolean.of(result);
        }
    }

    OptionalBoolean checkDocumentNumber(MRZInfo input) {
        return input == null ? OptionalBoolean.empty() : this.equalsResult(input.getNationality(), input.getIssuingState());
    }

    /**
     * A null target throws, and a null input sets only present to false; if the provider gives no
     * code points, only the present flag is set. Count is String.length in UTF-16 units, so a
     * character outside the Basic Multilingual Plane counts 2. Absent block or script lists end up
     * as null through joinStrings.
     */
    StringCharacteristics fillStringCharacteristics(String input, StringCharacteristics target) {
        if (target == null) {
            throw new NullPointerException("Provided StringCharacteristics should not be null");
        } else {
            target.setPresent(!this.isBlank(input));
            if (input != null) {
                OptionalObject letterCharacters = this.provider.toCodePointArray(input);
                if (!letterCharacters.isPresent()) {
                    return target;
                }

                int[] unboxedInput = (int[]) letterCharacters.get();
                target.setCodePoints(unboxedInput);
                target.setAllAlphaNummeric(this.provider.isAlphanumeric(unboxedInput, true).getValue());
                target.setAllLetterCharactersAreUpperCase(this.provider.isUpperCase(unboxedInput).getValue());
                target.setAllMRZ(this.provider.isMrzAlphabet(unboxedInput).getValue());
                target.setAllUpperLowerCaseAZ(this.provider.isLatinAlphabet(unboxedInput, true).getValue());
                target.setAllDefinedCodePoints(this.provider.isAllDefined(unboxedInput).getValue());
                target.setContainsMRZFiller(this.provider.containsFiller(unboxedInput).getValue());
                target.setContainsWhitespace(this.provider.containsWhitespace(unboxedInput).getValue());
                target.setCount(input.length());
                target.setUnicodeBlocks((String) this.joinStrings(",", (String[]) this.provider.getUnicodeBlocks(unboxedInput).orNull()).orNull());
                target.setUnicodeScripts((String) this.joinStrings(",", (String[]) this.provider.getUnicodeScripts(unboxedInput).orNull()).orNull());
                target.setContainsAllASCII(this.checkAscii(input).getValue());
                target.setContainsDiacritics(this.provider.hasDiacritics(input).getValue());
            }

            return target;
        }
    }

    /**
     * name is used as the format pattern for the value, so checkNonNegative(-1, "width %d") throws
     * with "width -1"; a null name gives a message of just the number.
     */
    void checkNonNegative(int input, String name) {
        if (input < 0) {
            String pattern = name != null?name:"%s";
            String message = String.format(pattern, new Object[]{Integer.valueOf(input)});
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Null or empty arguments do nothing; the values are boxed as Long so that toPrimitiveLongs
     * can read them back.
     */
    void addAllLongs(Collection collector, long... longs) {
        if (collector != null) {
            if (longs != null) {
                if (longs.length != 0) {
                    long[] values = longs;
                    int count = longs.length;

                    for (int index = 0; index < count; ++index) {
                        long l = values[index];
                        collector.add(Long.valueOf(l));
                    }

                }
            }
        }
    }

    /**
     * Holder class whose static field creates the shared converter on first access, wired to the
     * shared CodePointUtils.
     */
    private abstract static class ConverterHolder {
        static final FieldConverter instance = new FieldConverter(CodePointUtils.getInstance());
    }
}
