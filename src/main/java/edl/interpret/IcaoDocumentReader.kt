/*
 * Turns parsed ICAO travel-document data groups into one ICAODocumentContent. Callers pass the
 * data group files through chainable setters, then call build. Build runs one interpret step per
 * group in a fixed order, and each step writes into the shared contentBuilder. Because DG11 is
 * read after DG1, its personal number and name can replace what DG1 set. Each data-group step
 * returns at once when its file is null and logs, rather than throws, any exception, so one
 * unreadable group leaves the others intact.
 */
package edl.interpret

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import app.passport.DocumentStandard
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder
import nl.galtatia.mrtd.model.Image
import org.jmrtd.lds.icao.MRZInfo
import passport.auth.DocumentFileReader
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG7File

class IcaoDocumentReader {
    companion object {
        /**
         * The logger is nullable, and every log call uses ?. so a null logger simply drops the
         * message.
         */
        private val logger: Logger? = Logger.getLogger("nl.galtatia.mrtd")
    }

    /**
     * Inputs filled by the setters; each stays null until set, and a null one makes its interpret
     * step do nothing.
     */
    private var dg1: DG1File? = null
    private var dg2: DG2File? = null
    private var dg7: DG7File? = null
    private var dg11: DG11File? = null
    private var dg12: DG12File? = null
    private var sod: COMFile? = null
    private var efCom: SODFile? = null
    /**
     * Shared accumulator: each interpret step adds to it, and later steps overwrite fields that
     * earlier ones set.
     */
    private val contentBuilder = ICAODocumentContentBuilder()
    /**
     * Parses the compact yyyyMMdd dates of DG11 and DG12, e.g. "19850312"; one instance is reused
     * by both steps.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.ROOT)

    /**
     * Records data group numbers, LDS version and Unicode version, preferring values from efCom
     * whenever they are non-empty and falling back to those from sod.
     */
    private fun interpretVersions() {
        val efSOD = sod
        if (efSOD == null && efCom == null) return
        val presentDG = DocumentFileReader.getPresentDataGroups(DocumentStandard.ICAO_MRTD, efSOD)
        val dgNumbers = DocumentFileReader.getDataGroupNumbers(efCom)
        // The group list from efCom wins unless it is null or empty; then the list derived from
        // sod is used.
        contentBuilder.withDataGroupNumbers((if (!dgNumbers.isNullOrEmpty()) dgNumbers else presentDG) as List<Int>)

        // Values from EF.COM take precedence over those from the security object
        val ldsVersion = efSOD?.ldsVersion
        val comLdsVersion = efCom?.ldsVersion
        contentBuilder.withLDSVersion(if (!comLdsVersion.isNullOrEmpty()) comLdsVersion else ldsVersion)

        val unicodeVersion = efSOD?.unicodeVersion
        val comUnicodeVersion = this.efCom?.unicodeVersion
        contentBuilder.withUnicodeVersion(if (!comUnicodeVersion.isNullOrEmpty()) comUnicodeVersion else unicodeVersion)
    }

    /**
     * The raw issue date is stored first so it survives a failed parse; a parsable one, e.g.
     * "20200115", additionally gets an interpreted form built with the dd.MM.yyyy pattern.
     */
    private fun interpretDg12() {
        try {
            val dg12 = this.dg12 ?: return
            val dateTimeOrigin = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT)
            dg12.dateOfIssue?.let { dateOfIssue ->
                contentBuilder.withDateOfIssue(dateOfIssue)
                try {
                    dateFormat.parse(dateOfIssue)?.let { date ->
                        contentBuilder.withDateOfIssue(dateOfIssue)
                            .withInterpretedDateOfIssue(MrtdDataUtils.formatDate(date, dateTimeOrigin, null))
                    }
                } catch (e: Exception) {
                    // A parse failure only logs; the raw date set above stays, and the issuing
                    // authority is still read.
                    logger?.log(Level.WARNING, "Unable to parse full date of issue $dateOfIssue", e)
                }

            }

            dg12.issuingAuthority?.let {
                contentBuilder.withIssuingAuthority(it)
            }

        } catch (e: Exception) {
            logger?.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", e)
        }
    }

    /**
     * Empty strings for personal number, birth date, other names, address and place of birth are
     * skipped, while profession, telephone and title are copied whenever non-null.
     */
    private fun interpretDg11() {
        try {
            val dg11 = this.dg11 ?: return
            dg11.personalNumber?.takeIf { it.isNotEmpty() }?.let {
                contentBuilder.withPersonalNumber(it)
            }
            dg11.custodyInformation?.let {
                contentBuilder.withCustodianInformation(it)
            }
            val nameOfHolder = dg11.nameOfHolder
            if (nameOfHolder != null) {
                this.dg1?.also { dg1 ->
                    val surname = dg1!!.mrzInfo.primaryIdentifier
                    val nameSuffix = dg1!!.mrzInfo.secondaryIdentifier
                    // Builds the comparison value from DG1's MRZ identifiers, e.g. surname "DOE"
                    // and given names "JOHN" give "DOE<<JOHN"; without DG1 both arguments are
                    // null.
                    setNameIdentifiers(surname, surname + (nameSuffix?.takeIf { it != null }?.let { "<<$it" } ?: ""), nameOfHolder)
                } ?: setNameIdentifiers(null, null, nameOfHolder)
            }

            // Only a parsable yyyyMMdd date reaches the builder; a malformed one is logged and the
            // following fields are still read.
            dg11.fullDateOfBirth?.takeIf { it.isNotEmpty() }?.let {
                try {
                    dateFormat.parse(it)?.also { date ->
                        contentBuilder.withFullDateOfBirth(date)
                    }
                } catch (e: Exception) {
                    logger?.log(Level.WARNING, "Unable to parse full date of birth $it", e)
                }
            }

            dg11.otherNames?.takeIf { it.isNotEmpty() }?.let { nvps ->
                contentBuilder.withOtherNames(nvps)
            }

            dg11.permanentAddress?.takeIf { it.isNotEmpty() }?.let { permanentAddress ->
                contentBuilder.withPermanentAddress(permanentAddress)
            }
            dg11.placeOfBirth?.takeIf { it.isNotEmpty() }?.let { placeOfBirth ->
                contentBuilder.withPlaceOfBirth(placeOfBirth)
            }
            dg11.profession?.let { profession ->
                contentBuilder.withProfession(profession)
            }
            dg11.telephone?.let { telephone ->
                contentBuilder.withTelephone(telephone)
            }
            dg11.title?.let { title ->
                contentBuilder.withTitle(title)
            }

        } catch (e: Exception) {
            // Any exception, including one thrown from setNameIdentifiers, ends DG11 handling
            // here, so fields after the failing line are not copied.
            logger?.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG11", e)
        }
    }

    /**
     * DG11's name only replaces the DG1 identifiers when it contains '<' and the second argument
     * is null or starts with something other than '<'. If it is non-null, the DG11 name must also
     * start with the MRZ form of the surname. Otherwise only the name of holder changes.
     */
    private fun setNameIdentifiers(
        surname: String?,
        nameSuffix: String?,
        mrzName: String,
    ) {
        // A name without '<' is taken as-is for the name of holder, and the identifiers keep their
        // DG1 values.
        if(!mrzName.contains("<")) {

            contentBuilder.withNameOfHolder(mrzName)
        } else {

            // With no DG1 surname this becomes the MRZ form of an empty string, and the startsWith
            // check below is skipped because nameSuffix is then null.
            val promarySurname = MrtdDataUtils.toMrzName(surname ?: "")
            contentBuilder.withNameOfHolder(MrtdDataUtils.normalizeName(mrzName, false))
            if (nameSuffix == null || !nameSuffix.startsWith("<")) {
                if (nameSuffix == null || mrzName.startsWith(promarySurname!!)) {
                    // Surname comes before the first "<<", given names after it
                    val splitedNames = mrzName.split("<<")
                    // Trailing empty pieces are dropped, e.g. "DOE<<JOHN<<" splits to
                    // ["DOE","JOHN",""] and keeps the first two; a name made only of '<' leaves
                    // the list empty, and names[0] then throws.
                    val lastIndex = splitedNames.indexOfLast { it.isNotEmpty() }
                    val names = if (lastIndex >= 0) splitedNames.take(lastIndex + 1) else emptyList()
                    val mrzSurname = MrtdDataUtils.normalizeName(names[0], true)!!
                    val mrzGivenName =
                        MrtdDataUtils.normalizeName(mrzName.substring(mrzSurname.length), true)
                    contentBuilder.withPrimaryIdentifier(mrzSurname)
                        .withSecondaryIdentifier(mrzGivenName)

                }
            }
        }
    }

    /**
     * Replaces all signature images with those in DG7, copying the width, height, MIME type and
     * stream of each; a null or empty image list only logs and leaves any earlier images in place.
     */
    private fun interpretDg7() {
        try {
            val dg7 = this.dg7 ?: return
            val images = dg7.images
            if (images.isNullOrEmpty()) {
                logger?.info("No images in EF.DG7")
            } else {
                contentBuilder.clearSignatureImages()
                for (image in images) {
                    contentBuilder.withSignatureImage(
                        Image(
                            image.width,
                            image.height,
                            image.mimeType,
                            image.imageInputStream
                        )
                    )
                }
            }

        } catch (e: Exception) {
            logger?.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG7", e)
        }
    }

    /**
     * Earlier face images are cleared, then every image from every face info is added in order; a
     * count other than one is logged but still used.
     */
    private fun interpretDg2() {
        try {
            val dg2 = this.dg2 ?: return
            val faceInfos = dg2.faceInfos
            if (faceInfos.isNullOrEmpty()) {
                logger?.info("No face infos in EF.DG2")
            } else {
                if (faceInfos.size != 1) {
                    logger?.info("Found " + faceInfos.size + " face infos in EF.DG2")
                }
                contentBuilder.clearFaceImages()
                for (info in faceInfos) {
                    for (image in MrtdDataUtils.getFaceImages(info, true)) {
                        contentBuilder.withFaceImage(image)
                    }
                }
            }

        } catch (e: Exception) {
            logger?.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG2", e)
        }
    }

    /**
     * The plain primary and secondary identifiers and the name of holder set here are the ones
     * DG11 may later replace, while the MRZ-prefixed identifiers keep the DG1 values.
     */
    private fun interpretDg1() {
        try {
            val dg1 = this.dg1 ?: return
            val mrzInfo = dg1.mrzInfo

            // Both interpreted dates are computed against the current date at build time, and the
            // expiry interpretation also receives this interpreted birth date.
            val dob = MrtdDataUtils.formatDateOfBirth(mrzInfo.dateOfBirth, Date(), "dd.MM.yyyy")

            val primaryIdentifier = MrtdDataUtils.normalizeName(mrzInfo.primaryIdentifier, true)
            val secondaryIdentifier = MrtdDataUtils.normalizeName(mrzInfo.secondaryIdentifier, true)

            // The builder calls run in sequence, so an exception in a later argument, such as
            // optional data extraction on a short MRZ line, leaves earlier fields set and later
            // ones, including the MRZ string, unset.
            contentBuilder
                .withMRZPrimaryIdentifier(primaryIdentifier)
                .withMRZSecondaryIdentifier(secondaryIdentifier)
                .withPrimaryIdentifier(primaryIdentifier)
                .withSecondaryIdentifier(secondaryIdentifier)
                .withNameOfHolder(MrtdDataUtils.formatName(mrzInfo.primaryIdentifier, mrzInfo.secondaryIdentifier))
                .withDateOfBirth(mrzInfo.dateOfBirth)
                .withInterpretedDateOfBirth(dob)
                .withInterpretedNationality(MrtdDataUtils.getNationalityName(mrzInfo.nationality))
                .withGender(MrtdDataUtils.toIcaoGender(mrzInfo.gender))
                .withDocumentCode(mrzInfo.documentCode)
                .withPersonalNumber(mrzInfo.personalNumber)
                .withDocumentNumber(mrzInfo.documentNumber)
                .withIssuingCountry(mrzInfo.issuingState)
                .withInterpretedIssuingCountry(MrtdDataUtils.getCountryName(mrzInfo.issuingState))
                .withDateOfExpiry(mrzInfo.dateOfExpiry)
                .withInterpretedDateOfExpiry(
                    MrtdDataUtils.formatDateOfExpiry(
                        mrzInfo.dateOfExpiry,
                        Date(),
                        dob,
                        "dd.MM.yyyy"
                    )
                )
                .withNationality(mrzInfo.nationality)
                .withInterpretedNationality(MrtdDataUtils.getNationalityName(mrzInfo.nationality))
                .withOptionalData(getOptionalData(mrzInfo))
                .withOptionalData2(getOptionalData2(mrzInfo))
                .withMRZString(Regex("\n").replace(mrzInfo.toString(), ""))


        } catch (e: Exception) {
            logger?.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", e)
        }
    }

    /**
     * Returns null for document types with no known layout; otherwise returns the fixed-position
     * slice of the printed MRZ.
     */
    private fun getOptionalData(mrzInfo: MRZInfo): String? {
        val optionalDataLayout = resolveOptionalDataLayout(mrzInfo) ?: return null
        return optionalDataLayout.extract(mrzInfo)
    }

    private fun getOptionalData2(mrzInfo: MRZInfo): String? {
        val optionalData2Layout = resolveOptionalData2Layout(mrzInfo) ?: return null
        return optionalData2Layout.extract(mrzInfo)
    }

    /**
     * Maps MRZInfo.documentType to the layout of its optional data field; any other value yields
     * null, so no optional data is stored.
     */
    private fun resolveOptionalDataLayout(mrzInfo: MRZInfo): OptionalDataLayout? {
        return when (mrzInfo.documentType) {
            1 -> OptionalDataLayout.OPTIONAL_DATA_TD1
            2 -> OptionalDataLayout.OPTIONAL_DATA_TD2
            3 -> OptionalDataLayout.OPTIONAL_DATA_TD3
            4 -> OptionalDataLayout.OPTIONAL_DATA_MRVA
            5 -> OptionalDataLayout.OPTIONAL_DATA_MRVB
            else -> null
        }
    }

    /**
     * Only document type 1 has a second optional data field.
     */
    private fun resolveOptionalData2Layout(mrzInfo: MRZInfo): OptionalDataLayout? {
        return when (mrzInfo.documentType) {
            1 -> OptionalDataLayout.OPTIONAL_DATA2_TD1
            else -> null
        }
    }

    // Position of an optional data field within the printed MRZ lines
    private enum class OptionalDataLayout(
        private val lineIndex: Int,
        private val offset: Int,
        private val length: Int
    ) {
        OPTIONAL_DATA_TD1(0, 15, 15),
        OPTIONAL_DATA_TD2(1, 28, 7),
        /**
         * For example, for TD3 the field is characters 28 to 41 of the second MRZ line, which is
         * 14 characters.
         */
        OPTIONAL_DATA_TD3(1, 28, 14),
        OPTIONAL_DATA_MRVA(1, 28, 16),
        OPTIONAL_DATA_MRVB(1, 28, 8),
        OPTIONAL_DATA2_TD1(1, 18, 11);

        /**
         * Relies on MRZInfo.toString printing its lines separated by '\n'; a line shorter than
         * offset + length makes substring throw, which the catch in interpretDg1 handles.
         */
        fun extract(mrzInfo: MRZInfo): String {
            val lines = mrzInfo.toString().split('\n')
            val line = lines[lineIndex]
            return line.substring(offset, offset + length)
        }
    }

    /**
     * Each setter stores its file and returns this so calls can be chained before build; passing
     * null clears a previous value.
     */
    fun setSod(sod: COMFile?): IcaoDocumentReader {
        this.sod = sod
        return this
    }

    fun setDg11(dg11: DG11File?): IcaoDocumentReader {
        this.dg11 = dg11
        return this
    }

    fun setDg12(dg12: DG12File?): IcaoDocumentReader {
        this.dg12 = dg12
        return this
    }

    fun setDg1(dg1: DG1File?): IcaoDocumentReader {
        this.dg1 = dg1
        return this
    }

    fun setDg2(dg2: DG2File?): IcaoDocumentReader {
        this.dg2 = dg2
        return this
    }

    fun setDg7(dg7: DG7File?): IcaoDocumentReader {
        this.dg7 = dg7
        return this
    }

    /**
     * The step order sets precedence: DG1 fills the names first, then DG11 may override them. The
     * builder is never reset, so a second call reapplies the steps on top of the first result.
     */
    fun build(): ICAODocumentContent {
        interpretVersions()
        interpretDg1()
        interpretDg2()
        interpretDg7()
        interpretDg11()
        interpretDg12()

        return contentBuilder.build() as ICAODocumentContent
        }
}
