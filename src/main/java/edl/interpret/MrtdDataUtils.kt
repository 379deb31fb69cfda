/*
 * Converts raw machine-readable-zone (MRZ) text and jmrtd biometric records into display values.
 * It turns `<`-filled names into readable names and back, maps ICAO country codes to country or
 * nationality names, and expands six-digit `yyMMdd` dates into four-digit years, using a reference
 * date to choose the century. It also copies face image records into in-memory `FaceImage`
 * objects. The methods keep no state except the shared logger. `formatDateOfBirth` hands
 * unparsable input to `expandIncompleteDate`, and `formatDateOfExpiry` uses `getCorrectedCentury`.
 * Most methods log a failure and return their input or a default value instead of throwing.
 */
package edl.interpret

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger

import net.sf.scuba.data.Gender

import nl.galtatia.mrtd.model.FaceImage
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.Image

import org.jmrtd.lds.icao.ICAOCountry

import org.jmrtd.lds.iso19794.FaceImageInfo
import org.jmrtd.lds.iso19794.FaceInfo

object MrtdDataUtils {

    private val LOGGER: Logger = Logger.getLogger("nl.galtatia")

    /**
     * Normalize name.
     * @param name {@code String} the name
     * @param capitalize {@code boolean} whether double spaces between names become a single space
     * (otherwise they become ", ")
     * @return normalized name
     */
    fun normalizeName(name: String?, capitalize: Boolean): String? {
        if (name == null) {
            return null
        }
        // Each `<` filler becomes a space, and `trim` then strips all leading and trailing
        // characters up to and including the space character, control characters among them.
        var normalized = name.replace("<", " ")
        normalized = normalized.trim { it <= ' ' }
        // The `<<` separator between the primary and secondary names is now a double space. For
        // example, `SMITH<<JOHN<PAUL` gives `SMITH, JOHN PAUL` when the flag is false and `SMITH
        // JOHN PAUL` when it is true.
        normalized = normalized.replace("  ", if (capitalize) " " else ", ")

        // replace multiple spaces with one space
        normalized = normalized.replace(" +".toRegex(), " ")
        normalized = normalized.trim { it <= ' ' }
        return normalized
    }

    fun joinNames(lastName: String, givenNames: String): String {
        return "$lastName, $givenNames"
    }

    fun formatName(primaryName: String?, secondaryNames: String?): String {
        // Both parts are normalized with the flag set to true, so inner double spaces become
        // single spaces and only the explicit comma separates the two parts.
        return normalizeName(primaryName, true) + ", " + normalizeName(
            secondaryNames,
            true
        )
    }

    fun formatDate(
        date: Date?,
        format: DateFormat,
        defaultValue: String?
    ): String? {
        // If the date is null or cannot be formatted, `format` throws; the exception is logged and
        // `defaultValue` is returned.
        return try {
            format.format(date)
        } catch (e: Exception) {
            LOGGER.log(Level.WARNING, "Exception", e)
            LOGGER.warning("Returning input date, probably wrong format")
            defaultValue
        }
    }

    fun getCountryName(code: String?): String {
        // A null code gives an empty string. A lookup that throws, returns null or has no name
        // gives back the code unchanged.
        return code?.let {
            try {
                val minorInfo = ICAOCountry.getInstance(code)
                minorInfo?.run {
                    name ?: code
                } ?: code
            } catch (e: Exception) {
                LOGGER.log(Level.WARNING, "Unexpected exception", e)
                code
            }
        } ?: ""
    }

    fun getNationalityName(code: String?): String {
        // The nationality is preferred, then the country name, then the raw code.
        return code?.let {
            try {
                val minorInfo = ICAOCountry.getInstance(code)
                minorInfo?.run {
                    nationality ?: name ?: code
                } ?: code
            } catch (e: Exception) {
                LOGGER.log(Level.WARNING, "Unexpected exception", e)
                code
            }
        } ?: ""
    }

    /**
     * Adds 100 years at a time until the date is no longer before the bound. For example,
     * 1930-05-01 with a bound of 1985-03-12 becomes 2030-05-01. A date already on or after the
     * bound is returned as it is.
     */
    private fun getCorrectedCentury(earlyBirthDate: Date, maxPastExpiryDate: Date): Date {
        var newDate = earlyBirthDate
        val calendar = Calendar.getInstance()
        while (newDate.before(maxPastExpiryDate)) {
            calendar.time = newDate
            val year = calendar[Calendar.YEAR]
            calendar[Calendar.YEAR] = year + 100
            newDate = calendar.time
        }
        return newDate
    }

    fun formatDateOfBirth(
        defaultValue: String?,
        maxPastExpiryDate: Date?,
        outputDateFormat: String?
    ): String? {
        try {
            val calendar = Calendar.getInstance()
            calendar.time = maxPastExpiryDate
            // The two-digit-year window starts 100 years before the reference date, so a parsed
            // year falls in the century that ends at that date. With a reference of 2024-06-01,
            // `850312` gives 1985-03-12 and `150312` gives 2015-03-12.
            calendar.add(Calendar.YEAR, -100)
            val earlyBirthDate = calendar.time
            val inputDateFormat = SimpleDateFormat("yyMMdd", Locale.ROOT)
            inputDateFormat.set2DigitYearStart(earlyBirthDate)
            val outputDateFormatted = SimpleDateFormat(outputDateFormat, Locale.ROOT)
            return try {
                val date = inputDateFormat.parse(defaultValue)
                outputDateFormatted.format(date)
            } catch (pe: ParseException) {
                LOGGER.log(Level.FINEST, "Parse exception in date", pe)
                expandIncompleteDate(defaultValue, maxPastExpiryDate, inputDateFormat, outputDateFormatted)
            }
        } catch (e: Exception) {
            LOGGER.log(Level.WARNING, "Exception", e)
            LOGGER.warning("Returning input date, probably wrong format")
        }
        return defaultValue
    }

    fun formatDateOfExpiry(
        yymmdd: String,
        nearFutureExpiryDate: Date?,
        defaultValue: String?,
        outputDatePattern: String?
    ): String {
        try {
            val calendar = Calendar.getInstance()
            // This first parse uses `SimpleDateFormat`'s default two-digit-year window, which is
            // based on the current time.
            var date = SimpleDateFormat("yyMMdd").parse(yymmdd)
            var outputDateFormat = SimpleDateFormat(outputDatePattern)
            calendar.time = nearFutureExpiryDate
            calendar[Calendar.YEAR] = calendar[Calendar.YEAR] - 100
            // The date is formatted in the output pattern and parsed back. The window starting at
            // `nearFutureExpiryDate` only matters when the output pattern itself has a two-digit
            // year.
            outputDateFormat.set2DigitYearStart(nearFutureExpiryDate)
            var interpretedDateOfExpiry = outputDateFormat.parse(outputDateFormat.format(date))
            // The lower bound is 2000-01-01 unless `defaultValue` parses in the output pattern;
            // the log message treats that value as the date of birth.
            var lowerBoundDate = GregorianCalendar(2000, Calendar.JANUARY, 1).time
            try {
                lowerBoundDate = outputDateFormat.parse(defaultValue)
            } catch (pe: ParseException) {
                LOGGER.log(Level.FINEST,
                    "Failed to parse date of birth, falling back to lower bound date $lowerBoundDate",
                    pe)
            }
            // An expiry date earlier than the bound is moved forward by whole centuries until it
            // is not.
            interpretedDateOfExpiry = getCorrectedCentury(interpretedDateOfExpiry, lowerBoundDate)
            return outputDateFormat.format(interpretedDateOfExpiry)
        } catch (e: Exception) {
            LOGGER.log(Level.WARNING, "Exception", e)
            LOGGER.warning("Returning input date, probably wrong format")
        }
        return yymmdd
    }

    fun expandIncompleteDate(
        defaultValue: String?,
        maxPastExpiryDate: Date?,
        inputDateFormat: SimpleDateFormat,
        dateFormat: SimpleDateFormat?
    ): String? = try {
        var result: String? = defaultValue
        when {
            // Only two shapes are accepted: `YY<<<<`, where month and day are unknown, and
            // `YYMM<<`, where the day is unknown.
            defaultValue == null || (!defaultValue.matches("[0-9]{2}<<<<".toRegex()) && !defaultValue.matches("[0-9]{4}<<".toRegex())) -> {
                throw IllegalArgumentException("Unsupported incomplete date format")
            }
            defaultValue.matches("[0-9]{2}<<<<".toRegex()) -> { // YY....
                val centuryStr = defaultValue.substring(0, 2)
                val cal = Calendar.getInstance()
                // The year is resolved through the caller's century window by parsing January 1 of
                // that two-digit year.
                val date = inputDateFormat.parse("$centuryStr" + "0101")
                cal.time = date
                val year = cal[Calendar.YEAR]

                val month = "00"
                val day = "00"
                val sYear = String.format("%04d", year)
                // Unknown parts are written as zeros in a fixed `dd.MM.yyyy` layout, whatever
                // output format the caller uses. For example, `85<<<<` gives `00.00.1985` when the
                // window places 85 in the 1900s.
                result = day + "." + month + "." + sYear
            }
            defaultValue.matches("[0-9]{4}<<".toRegex()) -> { // YYMM..
                val yearStr = defaultValue.substring(0, 2)
                val monthStr = defaultValue.substring(2, 4)
                val cal = Calendar.getInstance()
                val date = inputDateFormat.parse("$yearStr" + monthStr + "01")
                cal.time = date
                val year = cal[Calendar.YEAR]
                // `Calendar.MONTH` is zero-based, so 1 is added back. For example, `8503<<` gives
                // `00.03.1985`.
                val month = String.format("%02d", cal[Calendar.MONTH] + 1)

                val day = "00"
                val sYear = String.format("%04d", year)
                result = day + "." + month + "." + sYear
            }
            else -> throw IllegalArgumentException("Unsupported incomplete date format")
        }
        result
    } catch (e: ParseException) {
        LOGGER.log(Level.WARNING, "Returning input date, probably wrong format", e)
        defaultValue
    }

    fun getFaceImages(faceInfo: FaceInfo, isBaseTechnicalCheck: Boolean): List<FaceImage?> {
        val faceImageInfos = faceInfo.getFaceImageInfos()
        // A null or empty list of image infos gives an empty result.
        val result: MutableList<FaceImage?> = ArrayList(faceImageInfos?.size ?: 0)
        if (faceImageInfos != null && !faceImageInfos.isEmpty()) {
            if (faceImageInfos.size != 1) {
                LOGGER.info("Found " + faceImageInfos.size + " face image infos in face info")
            }
            for (faceImageInfo in faceImageInfos) {
                // A record that fails with an IOException is logged and skipped, so the result can
                // be shorter than the input. Other exceptions are not caught and propagate.
                try {
                    result.add(getFaceImage(faceImageInfo, isBaseTechnicalCheck))
                } catch (e: IOException) {
                    LOGGER.log(Level.WARNING, "Error interpreting face image info", e)
                }
            }
        } else {
            LOGGER.info("No face image infos in face info")
        }
        return result
    }

    /**
     * Reads the whole image into memory so the source stream can be closed in `finally` while the
     * returned `FaceImage` keeps its own `ByteArrayInputStream` over the copied bytes. `readFully`
     * throws an `EOFException` if the stream ends before `getImageLength()` bytes are read.
     */
    @Throws(IOException::class)
    fun getFaceImage(faceImageInfo: FaceImageInfo, isBaseTechnicalCheck: Boolean): FaceImage {
        var data: DataInputStream? = null
        return try {
            val dataLength = faceImageInfo.getImageLength()
            val dataArray = ByteArray(dataLength)

            val dataInputStream = faceImageInfo.getImageInputStream()
            data = DataInputStream(dataInputStream)
            data.readFully(dataArray)
            // Each integer code is used as an enum ordinal. A code outside the enum's range throws
            // `ArrayIndexOutOfBoundsException`.
            val dataType = Image.ImageDataType.values()[faceImageInfo.getImageDataType()]
            val color = Image.ImageColorSpace.values()[faceImageInfo.getColorSpace()]
            val sourceType = FaceImage.SourceType.values()[faceImageInfo.getSourceType()]
            FaceImage(faceImageInfo.getWidth(),
                faceImageInfo.getHeight(),
                dataType,
                color,
                sourceType,
                ByteArrayInputStream(dataArray),
                isBaseTechnicalCheck)
        } finally {
            data?.close()
        }
    }

    fun toIcaoGender(gender: Gender?): nl.galtatia.mrtd.model.ICAODocumentContent.Gender {
        // A null gender or any value not listed maps to UNKNOWN.
        return when (gender) {
            Gender.MALE -> ICAODocumentContent.Gender.MALE
            Gender.FEMALE -> ICAODocumentContent.Gender.FEMALE
            Gender.UNSPECIFIED -> ICAODocumentContent.Gender.UNSPECIFIED
            else -> ICAODocumentContent.Gender.UNKNOWN
        }
    }

    /**
     * Convert the text to a MRZ-name,
     *
     * @param text the text to use as the subject
     * @return the text in the format a MRZ-name
     */
    fun toMrzName(text: String?): String? {
        if (text == null) {
            return null
        }
        var result: String = text
        // Uppercasing follows the default locale of the running platform.
        result = result.uppercase(Locale.getDefault())
        // This is the reverse of `normalizeName` with the flag set to false. For example, `Smith,
        // John Paul` becomes `SMITH<<JOHN<PAUL`.
        result = result.replace(", ", "  ")
        result = result.trim { it <= ' ' }
        result = result.replace(" ", "<")
        return result
    }

    /**
     * Reorder a date from DDMMYYYY to YYYYMMDD
     */
    fun reorderDate(dateOfBirth: String?): String? {
        // Any value that is not exactly 8 characters long is returned unchanged. The characters
        // are not checked to be digits.
        if (dateOfBirth == null || dateOfBirth.length != 8) {
            LOGGER.warning("Unexpected date format")
            return dateOfBirth
        }
        val day = dateOfBirth.substring(0, 2)
        val month = dateOfBirth.substring(2, 4)
        val year = dateOfBirth.substring(4, 8)
        // For example, `12031985` becomes `19850312`.
        return year + month + day
    }
}
