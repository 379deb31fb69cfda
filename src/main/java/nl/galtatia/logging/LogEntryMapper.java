/*
 * Turns parsed eDL data-group files into MRTD detail records for logging, mostly recording whether
 * a field is present rather than its value. Each mapX creates a fresh detail object and hands it
 * to fillX. fillX returns empty when the file or target is null, and otherwise fills and returns
 * that same object, so a caller may pass its own target. Blank checks, check digits, years, date
 * parsing and tag-list joining go through the shared FieldConverter. compareCharacters uses
 * CodePointUtils to build a per-character match string between the MRZ and the DG12 SAI text.
 */
package nl.galtatia.logging;

import java.util.Calendar;
import java.util.Map;

import edl.ComFile;
import edl.Dg11File;
import edl.Dg12File;
import edl.Dg1File;
import edl.Dg5File;
import edl.DocumentInfo;
import mrtd.dg.Dg11Details;
import mrtd.dg.Dg12Details;
import mrtd.dg.Dg1Details;
import mrtd.dg.Dg5Details;
import mrtd.dg.EfComData;

public class LogEntryMapper {

  private abstract static class LogEntryMapperHolder {
    static final LogEntryMapper instance = new LogEntryMapper(
        FieldConverter.getInstance(),
        CodePointUtils.getInstance());
  }

  /**
   * Singleton getter
   * @return The instance.
   */
  public static LogEntryMapper getInstance() {
    return LogEntryMapperHolder.instance;
  }

  private final FieldConverter converter;
  private final CodePointUtils codePointUtils;

  /**
   * Package-private so both collaborators can be supplied directly; getInstance passes the two
   * shared singletons.
   */
  LogEntryMapper(final FieldConverter aConverter, final CodePointUtils aCodePointUtils) {
    this.converter = aConverter;
    this.codePointUtils = aCodePointUtils;
  }

  OptionalObject mapDocumentInfo(final ComFile aComFile) {
    return fillDocumentInfo(aComFile, new EfComData());
  }

  OptionalObject fillDocumentInfo(final ComFile aComFile,
                                  final EfComData aDocInfo) {
    if (null == aComFile) {
      return OptionalObject.empty();
    }
    if (null == aDocInfo) {
      return OptionalObject.empty();
    }
    aDocInfo.setLDSVersion(aComFile.getLdsVersion());
    // The tag list is joined into one string. When the converter gives empty, orNull stores null.
    final OptionalObject optTagList = converter.joinAll(aComFile.getTagList());
    aDocInfo.setTagList((String) optTagList.orNull());
    return OptionalObject.of(aDocInfo);
  }

  OptionalObject mapDetails(final Dg11File aDetailsFile) {
    return fillDetails(aDetailsFile, new Dg11Details());
  }

  OptionalObject fillDetails(final Dg11File aFile,
                             final Dg11Details aDetails) {
    if (null == aFile) {
      return OptionalObject.empty();
    }
    if (null == aDetails) {
      return OptionalObject.empty();
    }
    // Keys are the data-group tags. A tag missing from the map gives null from get(), and a null
    // map would throw here.
    @SuppressWarnings("ConstantConditions") final Map<Integer,String> tagMap = aFile.getTagMap();
    final String bsn = tagMap.get(0x80);
    aDetails.setBsnPresent(!converter.isBlank(bsn));
    aDetails.setBsnIsElevenProof(converter.checkCheckDigit(bsn).getValue());
    final String nationality = tagMap.get(0x81);
    aDetails.setNationalityPresent(!converter.isBlank(nationality));
    final String placeOfBirth = tagMap.get(0x87);
    aDetails.setPlaceOfBirthPresent(!converter.isBlank(placeOfBirth));
    final String gender = tagMap.get(0x82);
    aDetails.setGenderPresent(!converter.isBlank(gender));
    final String gbaName = tagMap.get(0x85);
    aDetails.setNameGBAPresent(!converter.isBlank(gbaName));
    final String gbaNameFirst = tagMap.get(0x86);
    aDetails.setFirstNameGBAExists(!converter.isBlank(gbaNameFirst));
    final String icaoFirstName = tagMap.get(0x84);
    aDetails.setFirstNameICAOPresent(!converter.isBlank(icaoFirstName));
    return OptionalObject.of(aDetails);
  }

  OptionalObject mapVerification(final Dg12File aDetailsFile,
                                 final String aMrzString) {
    // A fresh Dg12Details is filled with the SAI type, then with the SAI length and the match
    // string from compareCharacters.
    return fillVerification(aDetailsFile, new Dg12Details(), aMrzString);
  }

  OptionalObject fillVerification(final Dg12File aDetailsFile,
                                  final Dg12Details aDetails,
                                  final String aMrzString) {
    if (null == aDetailsFile) {
      return OptionalObject.empty();
    }
    if (null == aDetails) {
      return OptionalObject.empty();
    }
    aDetails.setMethod(aDetailsFile.getSaiType());
    compareCharacters(aDetails, aMrzString, aDetailsFile.getSaiString());
    return OptionalObject.of(aDetails);
  }

  OptionalObject mapDocument(final Dg1File aFile) {
    return fillDocument(aFile, new Dg1Details());
  }

  OptionalObject fillDocument(final Dg1File aFile,
                              final Dg1Details aDetails) {
    if (null == aFile) {
      return OptionalObject.empty();
    }
    if (null == aDetails) {
      return OptionalObject.empty();
    }
    // The chip identifier is set before the docInfo check, so a file without document info still
    // gives details with only this field set.
    aDetails.setChipIdentifier(aFile.getChipIdentifier());
    final DocumentInfo docInfo = aFile.getDocumentInfo();
    if (null == docInfo) {
      return OptionalObject.of(aDetails);
    }
    aDetails.setCountryCode(docInfo.getIssuingCountry());
    aDetails.setBirthPlaceExists(!converter.isBlank(docInfo.getPlaceOfBirth()));
    aDetails.setDocumentNumberExists(!converter.isBlank(docInfo.getDocumentNumber()));
    aDetails.setGivenNamesExists(!converter.isBlank(docInfo.getGivenNames()));
    aDetails.setLastNameExists(!converter.isBlank(docInfo.getLastName()));
    aDetails.setYearOfBirth(converter.toYear(docInfo.getDateOfBirth()).getValue());
    aDetails.setIssuer(docInfo.getIssuingAuthority());
    // Dates are stored as epoch milliseconds of the parsed Calendar. A date that does not parse
    // leaves the field unset instead of failing.
    final OptionalObject optExpiryDate = parseDate(docInfo.getDateOfExpiry());
    if (optExpiryDate.isPresent()) {
      aDetails.setDateOfExpiry(((Calendar)optExpiryDate.get()).getTimeInMillis());
    }
    final OptionalObject optIssuedDate = parseDate(docInfo.getDateOfIssue());
    if (optIssuedDate.isPresent()) {
      aDetails.setDateOfIssue(((Calendar)optIssuedDate.get()).getTimeInMillis());
    }
    return OptionalObject.of(aDetails);
  }

  OptionalObject mapFile(final Dg5File aFile) {
    return fillFile(aFile, new Dg5Details());
  }

  OptionalObject fillFile(final Dg5File aFile,
                          final Dg5Details aDetails) {
    if (null == aFile) {
      return OptionalObject.empty();
    }
    if (null == aDetails) {
      return OptionalObject.empty();
    }
    // Only the image length and MIME type are logged, never the image bytes.
    final byte[] image = aFile.getImageBytes();
    if (null != image) {
      aDetails.setImageLength(image.length);
    }
    aDetails.setMimeType(aFile.getMimeType());
    return OptionalObject.of(aDetails);
  }

  OptionalObject parseDate(final String aStr) {
    // The format is day, month and four-digit year with no separators, eight characters in all.
    return converter.parseDate(aStr, "ddMMyyyy");
  }

  void compareCharacters(final Dg12Details aDetails,
                         final String aCheck,
                         final String aSai) {
    if (null == aSai) {
      return;
    }
    if (null == aDetails) {
      return;
    }
    // The SAI length is recorded after removing newlines and trimming, even when no MRZ string is
    // given.
    final String sai = aSai.replace("\n", "").trim();
    aDetails.setSaiLength(sai.length());
    if (null == aCheck) {
      return;
    }
    final String check = aCheck.replace("\n", "").trim();
    // A length mismatch leaves the bit string unset, since the position-by-position comparison
    // below needs equal lengths.
    if (check.length() != sai.length()) {
      return;
    }
    final OptionalObject optCheck = codePointUtils.toCodePointArray(check);
    final OptionalObject optSai = codePointUtils.toCodePointArray(sai);
    final int[] checkCps = (int[]) optCheck.get();
    final int[] saiCps = (int[]) optSai.get();
    final StringBuilder sb = new StringBuilder(checkCps.length);
    // Each position gives '1' on a match and '0' otherwise, so MRZ "AB<" against SAI "AX<" yields
    // "101".
    for (int i = 0; i < saiCps.length; i++) {
      if (checkCps[i] == saiCps[i]) {
        sb.append(1);
      } else {
        sb.append(0);
      }
    }
    aDetails.setSaiBitString(sb.toString());
  }

}
