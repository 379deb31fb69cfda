package edl.interpret

import edl.ComFile
import edl.Dg11File
import edl.Dg12File
import edl.Dg1File
import edl.Dg5File
import org.jmrtd.lds.icao.DG2File

import java.io.ByteArrayInputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger

import nl.galtatia.mrtd.model.CategoryInfo
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder
import nl.galtatia.mrtd.model.Image

/**
 * Interprets EDL document data
 */
class EdlDocumentInterpreter {

  private var com: ComFile? = null
  private var dg1: Dg1File? = null
  private var dg5: Dg5File? = null
  private var dg6: DG2File? = null
  private var dg11: Dg11File? = null
  private var dg12: Dg12File? = null
  private val builder = EDLDocumentContentBuilder()

  private fun applyComData() {
    val com = this.com ?: return
    builder.withDataGroupNumbers(com.dataGroups)
      .withLDSVersion(com.ldsVersion)
  }

  private fun interpretDg1() {
    val dg1 = this.dg1 ?: return
    try {
      // DG1 dates are day-month-year. SimpleDateFormat is lenient by default, so an out-of-range
      // day rolls over instead of failing.
      val fmt = SimpleDateFormat("ddMMyyyy", Locale.ROOT)
      val mrtdFmt = SimpleDateFormat("yyyyMMdd", Locale.ROOT)
      val displayFmt = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT)
      val documentInfo = dg1.documentInfo

      // A bad date is logged and left null, so the other fields are still filled.
      val dateOfIssue = try {
        fmt.parse(documentInfo.dateOfIssue)
      } catch (e: ParseException) {
        logger.log(Level.WARNING, "Parse error in date of issue", e)
        null
      }
      val asciiDateOfIssue = MrtdDataUtils.reorderDate(documentInfo.dateOfIssue)

      val dateOfExpiry = try {
        fmt.parse(documentInfo.dateOfExpiry)
      } catch (e: ParseException) {
        logger.log(Level.WARNING, "Parse error in date of expiry", e)
        null
      }
      val asciiDateOfExpiry = MrtdDataUtils.reorderDate(documentInfo.dateOfExpiry)

      val lastName = documentInfo.lastName
      // Trims characters up to and including the space character
      val primaryIdentifier = run {
        // '<' filler becomes a space, then leading and trailing characters up to ' ' are dropped,
        // e.g. "SMITH<<" gives "SMITH" and "VAN<DER" gives "VAN DER". An empty name skips the loop
        // and yields "".
        val sb: CharSequence = lastName.replace("<", " ")
        var startIndex = 0
        var endIndex = sb.length - 1
        var startFound = false
        while (startIndex <= endIndex) {
          val index = if (startFound) endIndex else startIndex
          val match = sb[index].code <= ' '.code
          if (!startFound) {
            if (!match) startFound = true else startIndex++
          } else {
            if (!match) break else endIndex--
          }
        }
        sb.subSequence(startIndex, endIndex + 1).toString()
      }

      val givenNames = documentInfo.givenNames
      val secondaryIdentifier = run {
        // Same trimming as for the primary identifier, e.g. "ANNA<MARIA<<" gives "ANNA MARIA".
        val sb: CharSequence = givenNames.replace("<", " ")
        var startIndex = 0
        var endIndex = sb.length - 1
        var startFound = false
        while (startIndex <= endIndex) {
          val index = if (startFound) endIndex else startIndex
          val match = sb[index].code <= ' '.code
          if (!startFound) {
            if (!match) startFound = true else startIndex++
          } else {
            if (!match) break else endIndex--
          }
        }
        sb.subSequence(startIndex, endIndex + 1).toString()
      }

      builder.withPrimaryIdentifier(primaryIdentifier)
        .withSecondaryIdentifier(secondaryIdentifier)
        .withNameOfHolder(MrtdDataUtils.joinName(documentInfo.lastName, documentInfo.givenNames))
        .withDateOfBirth(MrtdDataUtils.formatDate(documentInfo.dateOfBirth, mrtdFmt, ""))
        .withFullDateOfBirth(documentInfo.dateOfBirth)
        .withInterpretedDateOfBirth(MrtdDataUtils.formatDate(documentInfo.dateOfBirth, displayFmt, ""))
        .withDocumentNumber(documentInfo.documentNumber)
        .withIssuingCountry(documentInfo.issuingCountry)
        .withInterpretedIssuingCountry(MrtdDataUtils.getCountryName(documentInfo.issuingCountry))
        .withDateOfIssue(asciiDateOfIssue)
        .withFullDateOfIssue(dateOfIssue)
        .withInterpretedDateOfIssue(MrtdDataUtils.formatDate(dateOfIssue, displayFmt, ""))
        .withDateOfExpiry(asciiDateOfExpiry)
        .withFullDateOfExpiry(dateOfExpiry)
        .withInterpretedDateOfExpiry(MrtdDataUtils.formatDate(dateOfExpiry, displayFmt, ""))
        .withIssuingAuthority(documentInfo.issuingAuthority)
        .withPlaceOfBirth(documentInfo.placeOfBirth)
        .withPlaceOfBirthAlt(documentInfo.placeOfBirth) // Place of Birth ALT
      val categories = dg1.categories
      // The builder is a field reused by every build() call, so categories are cleared first to
      // avoid repeating them on a second build.
      builder.clearCategories()
      for (info in categories) {
        val erratumPage = info.category.toString()
        // A null or empty date is not parsed and gives a null date and an empty display string.
        val dateOfIssueOfAddition = info.dateOfIssue.let {
          if (it != null && it.isNotEmpty()) {
            try {
              fmt.parse(it)
            } catch (e: ParseException) {
              logger.log(Level.WARNING, "Parse error in date of issue", e)
              null
            }
          } else null
        }
        val asciiDateOfIssueOfAddition = MrtdDataUtils.reorderDate(info.dateOfIssue)
        val dateOfExpiryOfAddition = info.dateOfExpiry.let {
          if (it != null && it.isNotEmpty()) {
            try {
              fmt.parse(it)
            } catch (e: ParseException) {
              logger.log(Level.WARNING, "Parse error in date of expiry", e)
              null
            }
          } else null
        }
        val asciiDateOfExpiryOfAddition = MrtdDataUtils.reorderDate(info.dateOfExpiry)
        builder.withCategory(
          CategoryInfo(
            erratumPage,
            asciiDateOfIssueOfAddition,
            dateOfIssueOfAddition,
            if (dateOfIssueOfAddition == null) ""
            else MrtdDataUtils.formatDate(dateOfIssueOfAddition, displayFmt, ""),
            asciiDateOfExpiryOfAddition,
            dateOfExpiryOfAddition,
            if (dateOfExpiryOfAddition == null) ""
            else MrtdDataUtils.formatDate(dateOfExpiryOfAddition, displayFmt, ""),
          )
        )
      }
    } catch (e: Exception) {
      // Any other failure stops DG1 interpretation, but the fields already passed to the builder
      // stay.
      logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", e)
    }
  }

  private fun interpretDg11() {
    val dg11 = this.dg11 ?: return
    try {
      // Personal Number
      var personalNumber: String?
      personalNumber = dg11.getTagValue(0x80)
      if (personalNumber != null) {
        builder.withPersonalNumber(personalNumber)
      }

      // Place of Birth
      personalNumber = dg11.getTagValue(0x87)
      if (personalNumber != null) {
        builder.withPlaceOfBirth(personalNumber)
      }

      // Country of Birth
      personalNumber = dg11.getTagValue(0x88)
      if (personalNumber != null) {
        builder.withCountryOfBirth(personalNumber)
      }
    } catch (e: Exception) {
      logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG11", e)
    }
  }

  private fun interpretDg12() {
    val dg12 = this.dg12 ?: return
    try {
      builder.withSAIString(dg12.saiString)
        .withSAIType(dg12.saiType)
    } catch (e: Exception) {
      logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", e)
    }
  }

  private fun interpretDg5() {
    val dg5 = this.dg5 ?: return
    try {
      val image = Image(
        0, 0, dg5.mimeType,
        ByteArrayInputStream(dg5.imageBytes)
      )
      // Replaces any signature image from an earlier build() with the single DG5 image.
      builder.clearSignatureImages().withSignatureImage(image)
    } catch (e: Exception) {
      logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG5", e)
    }
  }

  private fun interpretDg6() {
    val dg6 = this.dg6 ?: return
    try {
      val faceInfos = dg6.faceInfos
      if (faceInfos.isNullOrEmpty()) {
        logger.info("No face infos in EF.DG6")
        return
      }
      // More than one face info is only logged; images from all of them are added.
      if (faceInfos.size != 1) {
        logger.info("Found " + faceInfos.size + " face infos in EF.DG6")
      }
      // Cleared only once at least one face info exists, so repeated build() calls do not
      // duplicate images.
      builder.clearFaceImages()
      for (fi in faceInfos) {
        val faceImages = MrtdDataUtils.getFaceImages(fi, true)
        for (faceImage in faceImages) {
          builder.withFaceImage(faceImage)
        }
      }
    } catch (e: Exception) {
      logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG6", e)
    }
  }

  /**
   * Each setter returns this for chaining; passing null makes build() skip that group.
   */
  fun setCom(com: ComFile?): EdlDocumentInterpreter {
    this.com = com
    return this
  }

  fun setDg11(dg11: Dg11File?): EdlDocumentInterpreter {
    this.dg11 = dg11
    return this
  }

  fun setDg12(dg12: Dg12File?): EdlDocumentInterpreter {
    this.dg12 = dg12
    return this
  }

  fun setDg1(dg1: Dg1File?): EdlDocumentInterpreter {
    this.dg1 = dg1
    return this
  }

  fun setDg5(dg5: Dg5File?): EdlDocumentInterpreter {
    this.dg5 = dg5
    return this
  }

  fun setDg6(dg6: DG2File?): EdlDocumentInterpreter {
    this.dg6 = dg6
    return this
  }

  fun build(): EDLDocumentContent {
    applyComData()
    interpretDg1()
    interpretDg5()
    interpretDg6()
    // Runs after interpretDg1 so that a place of birth under DG11 tag 0x87 replaces the DG1 value;
    // the ALT field keeps the DG1 value.
    interpretDg11()
    interpretDg12()
    return builder.build() as EDLDocumentContent
  }

  companion object {
    private val logger = Logger.getLogger("nl.galtatia.mrtd")
  }
}
