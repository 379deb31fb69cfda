/*
 * Maps ISO 19794 face records from jmrtd into app.face value objects for logging, along the chain
 * mapDocuments, mapDocument, mapPersonList, mapPerson, mapRecords and mapRecord. Pose angles go
 * through mapDate and mapOtherDate. Each level returns empty for null input and drops entries that
 * map to empty, and a list in which nothing mapped becomes empty instead of an empty list. Eye
 * colour, gender and hair colour are reduced to flags by testing them against sets held by
 * FieldConverter and against special values. The mapper holds no state; the holder supplies one
 * shared instance.
 */
package nl.galtatia.logging;

import java.util.LinkedList;
import java.util.List;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor;
import org.jmrtd.lds.iso19794.FaceImageInfo.FeaturePoint;
import org.jmrtd.lds.iso19794.FaceInfo;

public class DocumentDataMapper {

  public static DocumentDataMapper getInstance() {
    return DocumentDataMapperHolder.instance;
  }

  DocumentDataMapper() {
  }

  OptionalObject mapPersonList(final List<FaceImageInfo> aPersons) {
    if (null == aPersons) {
      return OptionalObject.empty();
    }
    // A zero-length list and a list whose entries all fail to map both give empty, so callers
    // cannot tell the two apart.
    if (aPersons.isEmpty()) {
      return OptionalObject.empty();
    }
    //noinspection CollectionWithoutInitialCapacity
    final List<app.face.FaceImageInfo> retval = new LinkedList<>();
    for (FaceImageInfo person : aPersons) {
      final OptionalObject opt = mapPerson(person);
      if (!opt.isPresent()) {
        continue;
      }
      retval.add((app.face.FaceImageInfo) opt.get());
    }
    if (retval.isEmpty()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(retval);
  }

  OptionalObject mapRecord(final FeaturePoint aRecord) {
    if (null == aRecord) {
      return OptionalObject.empty();
    }
    @SuppressWarnings("ConstantConditions")
    final app.face.FeaturePoint fr = app.face.FeaturePoint
        .of(aRecord.getMajorCode(), aRecord.getMinorCode(), aRecord.getX(), aRecord.getY());
    return OptionalObject.of(fr);
  }

  OptionalObject mapPerson(final FaceImageInfo aPerson) {
    if (null == aPerson) {
      return OptionalObject.empty();
    }
    // imgType holds the eye colour and feature the hair colour code. Eye colour yields three
    // flags: in eyeColors, UNKNOWN, UNSPECIFIED. Gender follows the same pattern.
    @SuppressWarnings("ConstantConditions") final EyeColor imgType = aPerson.getEyeColor();
    @SuppressWarnings("ConstantConditions") final int feature = aPerson.getHairColor();
    @SuppressWarnings("ConstantConditions") final Gender gender = aPerson.getGender();
    @SuppressWarnings("ConstantConditions") final Integer value1 = aPerson.getColorSpace();
    @SuppressWarnings("ConstantConditions") final Integer value2 = aPerson.getDeviceType();
    @SuppressWarnings("ConstantConditions") final Integer value3 = aPerson.getExpression();
    @SuppressWarnings("ConstantConditions") final Integer value4 = aPerson.getFaceImageType();
    @SuppressWarnings("ConstantConditions") final Integer value5 = aPerson.getFeatureMask();
    // With no feature points, orNull passes null below. Hair colour becomes four flags: in
    // featureCodes; outside it and neither 0xFF nor 0; exactly 0xFF; exactly 0. A code outside
    // featureCodes therefore sets exactly one of the last three.
    final OptionalObject opt = mapRecords(aPerson.getFeaturePoints());
    //noinspection ConstantConditions
    final app.face.FaceImageInfo fi =
        app.face.FaceImageInfo.of(value1,
            value2,
            value3,
            FieldConverter.eyeColors.contains(imgType),
            null,
            EyeColor.UNKNOWN.equals(imgType),
            EyeColor.UNSPECIFIED.equals(imgType),
            value4,
            value5,
            (List<app.face.FeaturePoint>) opt.orNull(),
            FieldConverter.genders.contains(gender),
            Gender.UNKNOWN.equals(gender),
            Gender.UNSPECIFIED.equals(gender),
            FieldConverter.featureCodes.contains(feature),
            !FieldConverter.featureCodes.contains(feature) &&
                0xFF != feature && 0 != feature,
            0xFF == feature,
            0 == feature,
            aPerson.getHeight(),
            aPerson.getImageLength(),
            aPerson.getMimeType(),
            (app.face.PoseAngle) mapDate(aPerson.getPoseAngle()).orNull(),
            (app.face.PoseAngle) mapOtherDate(aPerson.getPoseAngleUncertainty()).orNull(),
            aPerson.getQuality(),
            aPerson.getRecordLength(),
            aPerson.getSourceType(),
            aPerson.getWidth());
    return OptionalObject.of(fi);
  }


  OptionalObject mapDocument(final FaceInfo aFaceInfo) {
    if (null == aFaceInfo) {
      return OptionalObject.empty();
    }
    // A FaceInfo with no mappable images gives empty, so mapDocuments leaves it out.
    final OptionalObject personList = mapPersonList(aFaceInfo.getFaceImageInfos());
    if (!personList.isPresent()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(app.face.FaceInfo.of((List<app.face.FaceImageInfo>) personList.get()));
  }

  OptionalObject mapDate(final int[] aDate) {
    if (null == aDate) {
      return OptionalObject.empty();
    }
    if (3 != aDate.length) {
      return OptionalObject.empty();
    }
    // The values are reordered: {10, 20, 30} becomes PoseAngle.of(20, 30, 10). Any length other
    // than 3 gives empty.
    final app.face.PoseAngle date = app.face.PoseAngle.of(aDate[1], aDate[2], aDate[0]);
    return OptionalObject.of(date);
  }

  OptionalObject mapRecords(final FeaturePoint[] aRecords) {
    if (null == aRecords) {
      return OptionalObject.empty();
    }
    //noinspection CollectionWithoutInitialCapacity
    final List<app.face.FeaturePoint> retval = new LinkedList<>();
    for (FeaturePoint record : aRecords) {
      final OptionalObject opt = mapRecord(record);
      if (!opt.isPresent()) {
        continue;
      }
      retval.add((app.face.FeaturePoint) opt.get());
    }
    if (retval.isEmpty()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(retval);
  }

  OptionalObject mapDocuments(final List<FaceInfo> aFaces) {
    //noinspection CollectionWithoutInitialCapacity
    List<app.face.FaceInfo> retval = new LinkedList<>();
    // The list is created before the null check, but a null input still returns empty.
    if (null == aFaces) {
      return OptionalObject.empty();
    }
    for (FaceInfo face : aFaces) {
      // mapDocument runs twice per face, once for the check and once for the value, and builds new
      // objects each time.
      if (mapDocument(face).isPresent()) {
        retval.add((app.face.FaceInfo) mapDocument(face).get());
      }
    }
    if (retval.isEmpty()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(retval);
  }

  OptionalObject mapOtherDate(final int[] aDate) {
    if (null == aDate) {
      return OptionalObject.empty();
    }
    if (3 != aDate.length) {
      return OptionalObject.empty();
    }
    // Uses the same length check and reordering as mapDate, applied to the pose-angle uncertainty.
    app.face.PoseAngle date = app.face.PoseAngle.of(aDate[1], aDate[2], aDate[0]);
    return OptionalObject.of(date);
  }


  private abstract static class DocumentDataMapperHolder {

    static final DocumentDataMapper instance = new DocumentDataMapper();
  }

}
