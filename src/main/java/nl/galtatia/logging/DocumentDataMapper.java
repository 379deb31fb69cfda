package nl.galtatia.logging;

import java.util.LinkedList;
import java.util.List;

import net.sf.scuba.data.Gender;

import facedata.FaceImageInfo;
import facedata.FaceImageInfo.ImageType;
import facedata.FaceImageInfo.Record;
import facedata.FaceInfo;

/**
 * Maps facedata face structures to their facelog counterparts. Missing input always gives an empty
 * OptionalObject, never null.
 */
public class DocumentDataMapper {

  public static DocumentDataMapper getInstance() {
    return DocumentDataMapperHolder.instance;
  }

  DocumentDataMapper() {
  }

  /**
   * Null persons are dropped. If none remain the result is empty rather than an empty list.
   */
  OptionalObject mapPersonList(final List<FaceImageInfo> aPersons) {
    if (null == aPersons) {
      return OptionalObject.empty();
    }
    if (aPersons.isEmpty()) {
      return OptionalObject.empty();
    }
    //noinspection CollectionWithoutInitialCapacity
    final List<facelog.FaceImageInfo> retval = new LinkedList<>();
    for (FaceImageInfo person : aPersons) {
      final OptionalObject opt = mapPerson(person);
      if (!opt.isPresent()) {
        continue;
      }
      retval.add((facelog.FaceImageInfo) opt.get());
    }
    if (retval.isEmpty()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(retval);
  }

  OptionalObject mapRecord(final Record aRecord) {
    if (null == aRecord) {
      return OptionalObject.empty();
    }
    @SuppressWarnings("ConstantConditions")
    final facelog.FaceRecord fr = facelog.FaceRecord
        .of(aRecord.getValue1(), aRecord.getValue2(), aRecord.getValue3(), aRecord.getValue4());
    return OptionalObject.of(fr);
  }

  OptionalObject mapPerson(final FaceImageInfo aPerson) {
    if (null == aPerson) {
      return OptionalObject.empty();
    }
    // Each coded field is logged as category flags. For example, feature 0xFF sets only the 0xFF
    // flag, 0 sets only the zero flag, and any other code missing from featureCodes sets the flag
    // after the contains check.
    @SuppressWarnings("ConstantConditions") final ImageType imgType = aPerson.getImageType();
    @SuppressWarnings("ConstantConditions") final int feature = aPerson.getFeatureCode();
    @SuppressWarnings("ConstantConditions") final Gender gender = aPerson.getGender();
    @SuppressWarnings("ConstantConditions") final Integer value1 = aPerson.getValue1();
    @SuppressWarnings("ConstantConditions") final Integer value2 = aPerson.getValue2();
    @SuppressWarnings("ConstantConditions") final Integer value3 = aPerson.getValue3();
    @SuppressWarnings("ConstantConditions") final Integer value4 = aPerson.getValue4();
    @SuppressWarnings("ConstantConditions") final Integer value5 = aPerson.getValue5();
    // A null array, or one with only null records, passes null to FaceImageInfo.of rather than an
    // empty list.
    final OptionalObject opt = mapRecords(aPerson.getRecords());
    //noinspection ConstantConditions
    final facelog.FaceImageInfo fi =
        facelog.FaceImageInfo.of(value1,
            value2,
            value3,
            FieldConverter.eyeColors.contains(imgType),
            null,
            ImageType.UNKNOWN.equals(imgType),
            ImageType.UNSPECIFIED.equals(imgType),
            value4,
            value5,
            (List<facelog.FaceRecord>) opt.orNull(),
            FieldConverter.genders.contains(gender),
            Gender.UNKNOWN.equals(gender),
            Gender.UNSPECIFIED.equals(gender),
            FieldConverter.featureCodes.contains(feature),
            !FieldConverter.featureCodes.contains(feature) &&
                0xFF != feature && 0 != feature,
            0xFF == feature,
            0 == feature,
            aPerson.getValue6(),
            aPerson.getValue7(),
            aPerson.getLabel(),
            (facelog.FaceDate) mapDate(aPerson.getDate()).orNull(),
            (facelog.FaceOtherDate) mapOtherDate(aPerson.getOtherDate()).orNull(),
            aPerson.getValue8(),
            aPerson.getTimestamp(),
            aPerson.getValue9(),
            aPerson.getValue10());
    return OptionalObject.of(fi);
  }


  /**
   * A document with no mappable persons gives empty, so mapDocuments leaves it out.
   */
  OptionalObject mapDocument(final FaceInfo aFaceInfo) {
    if (null == aFaceInfo) {
      return OptionalObject.empty();
    }
    final OptionalObject personList = mapPersonList(aFaceInfo.getFaceImages());
    if (!personList.isPresent()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(facelog.FaceInfo.of((List<facelog.FaceImageInfo>) personList.get()));
  }

  /**
   * Needs exactly three ints. Element 0 is passed last, so {a, b, c} becomes of(b, c, a).
   */
  OptionalObject mapDate(final int[] aDate) {
    if (null == aDate) {
      return OptionalObject.empty();
    }
    if (3 != aDate.length) {
      return OptionalObject.empty();
    }
    final facelog.FaceDate date = facelog.FaceDate.of(aDate[1], aDate[2], aDate[0]);
    return OptionalObject.of(date);
  }

  OptionalObject mapRecords(final Record[] aRecords) {
    if (null == aRecords) {
      return OptionalObject.empty();
    }
    //noinspection CollectionWithoutInitialCapacity
    final List<facelog.FaceRecord> retval = new LinkedList<>();
    for (Record record : aRecords) {
      final OptionalObject opt = mapRecord(record);
      if (!opt.isPresent()) {
        continue;
      }
      retval.add((facelog.FaceRecord) opt.get());
    }
    if (retval.isEmpty()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(retval);
  }

  /**
   * Entries that map to empty are left out. A null list, or no mapped entries, gives empty.
   */
  OptionalObject mapDocuments(final List<FaceInfo> aFaces) {
    //noinspection CollectionWithoutInitialCapacity
    List<facelog.FaceInfo> retval = new LinkedList<>();
    if (null == aFaces) {
      return OptionalObject.empty();
    }
    for (FaceInfo face : aFaces) {
      if (mapDocument(face).isPresent()) {
        retval.add((facelog.FaceInfo) mapDocument(face).get());
      }
    }
    if (retval.isEmpty()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(retval);
  }

  /**
   * Same layout rule as mapDate: {a, b, c} becomes of(b, c, a).
   */
  OptionalObject mapOtherDate(final int[] aDate) {
    if (null == aDate) {
      return OptionalObject.empty();
    }
    if (3 != aDate.length) {
      return OptionalObject.empty();
    }
    facelog.FaceOtherDate date = facelog.FaceOtherDate.of(aDate[1], aDate[2], aDate[0]);
    return OptionalObject.of(date);
  }


  private abstract static class DocumentDataMapperHolder {

    static final DocumentDataMapper instance = new DocumentDataMapper();
  }

}
