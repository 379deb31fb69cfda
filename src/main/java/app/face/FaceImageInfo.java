/*
 * Value holder for the properties of one facial image: 26 nullable fields covering pixel size,
 * image and record length, colour space, device and source type, feature mask and points, pose
 * angles, quality, and flags for eye colour, hair colour and gender. Instances are made only
 * through the static of(), which passes its 26 arguments positionally to the private constructor.
 * There are no setters, so the field references are never reassigned after creation. equals,
 * hashCode and toString all read the same fields, so instances built from equal arguments compare
 * equal, hash alike and print alike.
 */
package app.face;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents the biometric properties of a facial image.
 */
public class FaceImageInfo implements Serializable {

    /**
     * Fixed stream ID for Java serialization; while it stays the same, bytes written by an earlier
     * build of this class still deserialize, and changing it makes reading them fail with
     * InvalidClassException. Serializing also requires the featurePoints list, its elements and
     * both PoseAngle values to be serializable, otherwise writeObject throws
     * NotSerializableException.
     */
    private static final long serialVersionUID = 539190L;

    /**
     * Every property uses a boxed type, so any of them may be null; the class applies no defaults
     * or range checks, and equals, hashCode and toString treat null as a distinct value.
     */
    private Integer colorSpace;
    private Integer deviceType;
    private Integer expression;
    /**
     * The four eye-colour flags are stored independently: any combination, including several true
     * or all null, is kept as given and compared flag by flag.
     */
    private Boolean eyeColorPresent;
    private Boolean eyeColorReserved;
    private Boolean eyeColorUnknown;
    private Boolean eyeColorUnspecified;
    private Integer faceImageType;
    private Integer featureMask;
    /**
     * The constructor and of() take a raw List, so nothing checks at runtime that the elements
     * really are FeaturePoint.
     */
    private List<FeaturePoint> featurePoints;
    /**
     * The three gender flags follow the same rule, with no check that they agree with each other.
     */
    private Boolean genderPresent;
    private Boolean genderUnknown;
    private Boolean genderUnspecified;
    /**
     * The four hair-colour flags are likewise independent Booleans with no cross-check.
     */
    private Boolean hairColorPresent;
    private Boolean hairColorReserved;
    private Boolean hairColorUnknown;
    private Boolean hairColorUnspecified;
    /**
     * height and width are separate Integers with no check for zero or negative values; swapping
     * them in a call to of() still compiles, because both are Integer.
     */
    private Integer height;
    private Integer imageLength;
    private String mimeType;
    private PoseAngle poseAngle;
    private PoseAngle poseAngleUncertainty;
    private Integer quality;
    /**
     * recordLength is the only Long property, while imageLength is an Integer; nothing here ties
     * the two values together.
     */
    private Long recordLength;
    private Integer sourceType;
    private Integer width;

    /**
     * Private, so of() is the only way to build an instance; it assigns each argument to the field
     * of the same name without validation.
     */
    private FaceImageInfo(Integer colorSpace, Integer deviceType, Integer expression, Boolean eyeColorPresent, Boolean eyeColorReserved, Boolean eyeColorUnknown, Boolean eyeColorUnspecified, Integer faceImageType, Integer featureMask, List featurePoints, Boolean genderPresent, Boolean genderUnknown, Boolean genderUnspecified, Boolean hairColorPresent, Boolean hairColorReserved, Boolean hairColorUnknown, Boolean hairColorUnspecified, Integer height, Integer imageLength, String mimeType, PoseAngle poseAngle, PoseAngle poseAngleUncertainty, Integer quality, Long recordLength, Integer sourceType, Integer width) {
        this.colorSpace = colorSpace;
        this.deviceType = deviceType;
        this.expression = expression;
        this.eyeColorPresent = eyeColorPresent;
        this.eyeColorReserved = eyeColorReserved;
        this.eyeColorUnknown = eyeColorUnknown;
        this.eyeColorUnspecified = eyeColorUnspecified;
        this.faceImageType = faceImageType;
        this.featureMask = featureMask;
        // Only the reference is stored, so the caller and this object share one list: adding a
        // point to the caller's list afterwards changes this object's equals and hashCode, which
        // breaks lookups if the instance is already a key in a HashMap or a member of a HashSet.
        this.featurePoints = featurePoints;
        this.genderPresent = genderPresent;
        this.genderUnknown = genderUnknown;
        this.genderUnspecified = genderUnspecified;
        this.hairColorPresent = hairColorPresent;
        this.hairColorReserved = hairColorReserved;
        this.hairColorUnknown = hairColorUnknown;
        this.hairColorUnspecified = hairColorUnspecified;
        this.height = height;
        this.imageLength = imageLength;
        this.mimeType = mimeType;
        this.poseAngle = poseAngle;
        this.poseAngleUncertainty = poseAngleUncertainty;
        this.quality = quality;
        this.recordLength = recordLength;
        this.sourceType = sourceType;
        this.width = width;
    }


    /**
     * Static factory forwarding its 26 arguments unchanged and in the same order to the private
     * constructor. Arguments are matched by position only, so passing quality where sourceType
     * belongs compiles and silently stores swapped values.
     */
    public static FaceImageInfo of(Integer colorSpace, Integer deviceType, Integer expression, Boolean eyeColorPresent, Boolean eyeColorReserved, Boolean eyeColorUnknown, Boolean eyeColorUnspecified, Integer faceImageType, Integer featureMask, List featurePoints, Boolean genderPresent, Boolean genderUnknown, Boolean genderUnspecified, Boolean hairColorPresent, Boolean hairColorReserved, Boolean hairColorUnknown, Boolean hairColorUnspecified, Integer height, Integer imageLength, String mimeType, PoseAngle poseAngle, PoseAngle poseAngleUncertainty, Integer quality, Long recordLength, Integer sourceType, Integer width) {
        return new FaceImageInfo(colorSpace, deviceType, expression, eyeColorPresent, eyeColorReserved, eyeColorUnknown, eyeColorUnspecified, faceImageType, featureMask, featurePoints, genderPresent, genderUnknown, genderUnspecified, hairColorPresent, hairColorReserved, hairColorUnknown, hairColorUnspecified, height, imageLength, mimeType, poseAngle, poseAngleUncertainty, quality, recordLength, sourceType, width);
    }

    /**
     * Part of the symmetric-equality scheme used by equals: a subclass that adds state can
     * override this to accept only its own type, so a plain FaceImageInfo and that subclass then
     * compare unequal from either side. Here it accepts any FaceImageInfo, subclasses included.
     */
    protected boolean canEqual(Object o) {
        return o instanceof FaceImageInfo;
    }

    /**
     * Compares all 26 fields with null-safe value equality and returns false at the first
     * mismatch; the scalar fields are checked first, then featurePoints, mimeType, poseAngle and
     * poseAngleUncertainty, the same order hashCode uses.
     */
    @Override
    public boolean equals(Object o) {
        // Identity shortcut: an instance always equals itself without reading any field.
        if (o == this) {
            return true;
        } else if (!(o instanceof FaceImageInfo)) {
            // Also reached when o is null, because instanceof is false for null, so equals(null)
            // returns false without a NullPointerException.
            return false;
        } else {
            FaceImageInfo o1 = (FaceImageInfo) o;
            // Asks the other object, not this one, whether it accepts the comparison; a subclass
            // overriding canEqual can thus veto equality even when this side is the plain class.
            if (!o1.canEqual(this)) {
                return false;
            } else {
                // Each labelled block handles one field: breaking out of the block means the field
                // matches (both null, or equal by equals), while falling through to the return
                // false below means exactly one side is null or the values differ. For example,
                // colorSpace null on this side and 3 on the other skips the inner break and
                // returns false.
                label209:
                {
                    Integer colorSpace = this.colorSpace;
                    Integer colorSpace2 = o1.colorSpace;
                    // Integers are compared with equals rather than ==, because == compares boxes;
                    // two separately boxed values of 1000 can be different objects even though
                    // they hold the same number.
                    if (colorSpace == null) {
                        if (colorSpace2 == null) {
                            break label209;
                        }
                    } else if (colorSpace.equals(colorSpace2)) {
                        break label209;
                    }

                    return false;
                }

                label202:
                {
                    Integer deviceType = this.deviceType;
                    Integer deviceType2 = o1.deviceType;
                    if (deviceType == null) {
                        if (deviceType2 == null) {
                            break label202;
                        }
                    } else if (deviceType.equals(deviceType2)) {
                        break label202;
                    }

                    return false;
                }

                label195:
                {
                    Integer expression = this.expression;
                    Integer expression2 = o1.expression;
                    if (expression == null) {
                        if (expression2 == null) {
                            break label195;
                        }
                    } else if (expression.equals(expression2)) {
                        break label195;
                    }

                    return false;
                }

                label188:
                {
                    // Boolean comparison is by value, so Boolean.TRUE and any other Boolean
                    // holding true match, while null stays distinct from false.
                    Boolean eyeColorPresent = this.eyeColorPresent;
                    Boolean eyeColorPresent2 = o1.eyeColorPresent;
                    if (eyeColorPresent == null) {
                        if (eyeColorPresent2 == null) {
                            break label188;
                        }
                    } else if (eyeColorPresent.equals(eyeColorPresent2)) {
                        break label188;
                    }

                    return false;
                }

                label181:
                {
                    Boolean eyeColorReserved = this.eyeColorReserved;
                    Boolean eyeColorReserved2 = o1.eyeColorReserved;
                    if (eyeColorReserved == null) {
                        if (eyeColorReserved2 == null) {
                            break label181;
                        }
                    } else if (eyeColorReserved.equals(eyeColorReserved2)) {
                        break label181;
                    }

                    return false;
                }

                label174:
                {
                    Boolean eyeColorUnknown = this.eyeColorUnknown;
                    Boolean eyeColorUnknown2 = o1.eyeColorUnknown;
                    if (eyeColorUnknown == null) {
                        if (eyeColorUnknown2 == null) {
                            break label174;
                        }
                    } else if (eyeColorUnknown.equals(eyeColorUnknown2)) {
                        break label174;
                    }

                    return false;
                }

                label167:
                {
                    Boolean eyeColorUnspecified = this.eyeColorUnspecified;
                    Boolean eyeColorUnspecified2 = o1.eyeColorUnspecified;
                    if (eyeColorUnspecified == null) {
                        if (eyeColorUnspecified2 == null) {
                            break label167;
                        }
                    } else if (eyeColorUnspecified.equals(eyeColorUnspecified2)) {
                        break label167;
                    }

                    return false;
                }

                label160:
                {
                    Integer faceImageType = this.faceImageType;
                    Integer faceImageType2 = o1.faceImageType;
                    if (faceImageType == null) {
                        if (faceImageType2 == null) {
                            break label160;
                        }
                    } else if (faceImageType.equals(faceImageType2)) {
                        break label160;
                    }

                    return false;
                }

                label153:
                {
                    // featureMask is compared as one whole Integer, so two masks match only when
                    // every bit is the same.
                    Integer featureMask = this.featureMask;
                    Integer featureMask2 = o1.featureMask;
                    if (featureMask == null) {
                        if (featureMask2 == null) {
                            break label153;
                        }
                    } else if (featureMask.equals(featureMask2)) {
                        break label153;
                    }

                    return false;
                }

                label146:
                {
                    Boolean genderPresent = this.genderPresent;
                    Boolean genderPresent2 = o1.genderPresent;
                    if (genderPresent == null) {
                        if (genderPresent2 == null) {
                            break label146;
                        }
                    } else if (genderPresent.equals(genderPresent2)) {
                        break label146;
                    }

                    return false;
                }

                label139:
                {
                    Boolean genderUnknown = this.genderUnknown;
                    Boolean genderUnknown2 = o1.genderUnknown;
                    if (genderUnknown == null) {
                        if (genderUnknown2 == null) {
                            break label139;
                        }
                    } else if (genderUnknown.equals(genderUnknown2)) {
                        break label139;
                    }

                    return false;
                }

                label132:
                {
                    Boolean genderUnspecified = this.genderUnspecified;
                    Boolean genderUnspecified2 = o1.genderUnspecified;
                    if (genderUnspecified == null) {
                        if (genderUnspecified2 == null) {
                            break label132;
                        }
                    } else if (genderUnspecified.equals(genderUnspecified2)) {
                        break label132;
                    }

                    return false;
                }

                label125:
                {
                    Boolean hairColorPresent = this.hairColorPresent;
                    Boolean hairColorPresent2 = o1.hairColorPresent;
                    if (hairColorPresent == null) {
                        if (hairColorPresent2 == null) {
                            break label125;
                        }
                    } else if (hairColorPresent.equals(hairColorPresent2)) {
                        break label125;
                    }

                    return false;
                }

                label118:
                {
                    Boolean hairColorReserved = this.hairColorReserved;
                    Boolean hairColorReserved2 = o1.hairColorReserved;
                    if (hairColorReserved == null) {
                        if (hairColorReserved2 == null) {
                            break label118;
                        }
                    } else if (hairColorReserved.equals(hairColorReserved2)) {
                        break label118;
                    }

                    return false;
                }

                label111:
                {
                    Boolean hairColorUnknown = this.hairColorUnknown;
                    Boolean hairColorUnknown2 = o1.hairColorUnknown;
                    if (hairColorUnknown == null) {
                        if (hairColorUnknown2 == null) {
                            break label111;
                        }
                    } else if (hairColorUnknown.equals(hairColorUnknown2)) {
                        break label111;
                    }

                    return false;
                }

                label104:
                {
                    Boolean hairColorUnspecified = this.hairColorUnspecified;
                    Boolean hairColorUnspecified2 = o1.hairColorUnspecified;
                    if (hairColorUnspecified == null) {
                        if (hairColorUnspecified2 == null) {
                            break label104;
                        }
                    } else if (hairColorUnspecified.equals(hairColorUnspecified2)) {
                        break label104;
                    }

                    return false;
                }

                label97:
                {
                    Integer height = this.height;
                    Integer height2 = o1.height;
                    if (height == null) {
                        if (height2 == null) {
                            break label97;
                        }
                    } else if (height.equals(height2)) {
                        break label97;
                    }

                    return false;
                }

                label90:
                {
                    Integer imageLength = this.imageLength;
                    Integer imageLength2 = o1.imageLength;
                    if (imageLength == null) {
                        if (imageLength2 == null) {
                            break label90;
                        }
                    } else if (imageLength.equals(imageLength2)) {
                        break label90;
                    }

                    return false;
                }

                label83:
                {
                    Integer quality = this.quality;
                    Integer quality2 = o1.quality;
                    if (quality == null) {
                        if (quality2 == null) {
                            break label83;
                        }
                    } else if (quality.equals(quality2)) {
                        break label83;
                    }

                    return false;
                }

                label76:
                {
                    // Long.equals is true only for another Long with the same value; both sides
                    // here are Long fields, so a recordLength of 5 on each side matches.
                    Long recordLength = this.recordLength;
                    Long recordLength2 = o1.recordLength;
                    if (recordLength == null) {
                        if (recordLength2 == null) {
                            break label76;
                        }
                    } else if (recordLength.equals(recordLength2)) {
                        break label76;
                    }

                    return false;
                }

                label69:
                {
                    Integer sourceType = this.sourceType;
                    Integer sourceType2 = o1.sourceType;
                    if (sourceType == null) {
                        if (sourceType2 == null) {
                            break label69;
                        }
                    } else if (sourceType.equals(sourceType2)) {
                        break label69;
                    }

                    return false;
                }

                label62:
                {
                    Integer width = this.width;
                    Integer width2 = o1.width;
                    if (width == null) {
                        if (width2 == null) {
                            break label62;
                        }
                    } else if (width.equals(width2)) {
                        break label62;
                    }

                    return false;
                }

                // List.equals compares size and elements pairwise in order, using each element's
                // own equals, so the same points in a different order make the instances unequal.
                List featurePoints = this.featurePoints;
                List featurePoints2 = o1.featurePoints;
                // A null list and an empty list are not equal: null on this side with an empty
                // list on the other returns false here.
                if (featurePoints == null) {
                    if (featurePoints2 != null) {
                        return false;
                    }
                } else if (!featurePoints.equals(featurePoints2)) {
                    return false;
                }

                // Compared with String.equals, which is case-sensitive, so "image/jpeg" and
                // "image/JPEG" make two instances unequal.
                String mimeType = this.mimeType;
                String mimeType2 = o1.mimeType;
                if (mimeType == null) {
                    if (mimeType2 != null) {
                        return false;
                    }
                } else if (!mimeType.equals(mimeType2)) {
                    return false;
                }

                // PoseAngle values are compared through PoseAngle's own equals, so what counts as
                // a match is decided by that class.
                PoseAngle poseAngle = this.poseAngle;
                PoseAngle poseAngle2 = o1.poseAngle;
                if (poseAngle == null) {
                    if (poseAngle2 != null) {
                        return false;
                    }
                } else if (!poseAngle.equals(poseAngle2)) {
                    return false;
                }

                // The same applies to PoseAngle.equals for the uncertainty value.
                PoseAngle poseAngleUncertainty = this.poseAngleUncertainty;
                PoseAngle poseAngleUncertainty2 = o1.poseAngleUncertainty;
                if (poseAngleUncertainty == null) {
                    if (poseAngleUncertainty2 != null) {
                        return false;
                    }
                } else if (!poseAngleUncertainty.equals(poseAngleUncertainty2)) {
                    return false;
                }

                // Reached only when all 26 fields matched.
                return true;
            }
        }
    }

    /**
     * Builds the hash from the same 26 fields as equals, so equal instances always get equal
     * hashes; a field added to equals must also be added here, or hashing collections will miss
     * matches.
     */
    @Override
    public int hashCode() {
        // Seed value 1; each step multiplies the running result by 59 and adds the field's hash,
        // or 43 when the field is null.
        byte result = 1;
        Integer colorSpace = this.colorSpace;
        // Worked example: with colorSpace 2 the first step gives 1 * 59 + 2 = 61, and a null
        // deviceType then gives 61 * 59 + 43 = 3642. A null and an Integer holding 43 contribute
        // the same amount, which is allowed because only equal objects must share a hash.
        int result1 = result * 59 + (colorSpace == null ? 43 : colorSpace.hashCode());
        Integer deviceType = this.deviceType;
        result1 = result1 * 59 + (deviceType == null ? 43 : deviceType.hashCode());
        Integer expression = this.expression;
        result1 = result1 * 59 + (expression == null ? 43 : expression.hashCode());
        Boolean eyeColorPresent = this.eyeColorPresent;
        // Boolean.hashCode is 1231 for true and 1237 for false, so each flag adds one of three
        // amounts: 1231, 1237, or 43 for null.
        result1 = result1 * 59 + (eyeColorPresent == null ? 43 : eyeColorPresent.hashCode());
        Boolean eyeColorReserved = this.eyeColorReserved;
        result1 = result1 * 59 + (eyeColorReserved == null ? 43 : eyeColorReserved.hashCode());
        Boolean eyeColorUnknown = this.eyeColorUnknown;
        result1 = result1 * 59 + (eyeColorUnknown == null ? 43 : eyeColorUnknown.hashCode());
        Boolean eyeColorUnspecified = this.eyeColorUnspecified;
        result1 = result1 * 59 + (eyeColorUnspecified == null ? 43 : eyeColorUnspecified.hashCode());
        Integer faceImageType = this.faceImageType;
        result1 = result1 * 59 + (faceImageType == null ? 43 : faceImageType.hashCode());
        Integer featureMask = this.featureMask;
        result1 = result1 * 59 + (featureMask == null ? 43 : featureMask.hashCode());
        Boolean genderPresent = this.genderPresent;
        result1 = result1 * 59 + (genderPresent == null ? 43 : genderPresent.hashCode());
        Boolean genderUnknown = this.genderUnknown;
        result1 = result1 * 59 + (genderUnknown == null ? 43 : genderUnknown.hashCode());
        Boolean genderUnspecified = this.genderUnspecified;
        result1 = result1 * 59 + (genderUnspecified == null ? 43 : genderUnspecified.hashCode());
        Boolean hairColorPresent = this.hairColorPresent;
        result1 = result1 * 59 + (hairColorPresent == null ? 43 : hairColorPresent.hashCode());
        Boolean hairColorReserved = this.hairColorReserved;
        result1 = result1 * 59 + (hairColorReserved == null ? 43 : hairColorReserved.hashCode());
        Boolean hairColorUnknown = this.hairColorUnknown;
        result1 = result1 * 59 + (hairColorUnknown == null ? 43 : hairColorUnknown.hashCode());
        Boolean hairColorUnspecified = this.hairColorUnspecified;
        result1 = result1 * 59 + (hairColorUnspecified == null ? 43 : hairColorUnspecified.hashCode());
        Integer height = this.height;
        result1 = result1 * 59 + (height == null ? 43 : height.hashCode());
        Integer imageLength = this.imageLength;
        result1 = result1 * 59 + (imageLength == null ? 43 : imageLength.hashCode());
        Integer quality = this.quality;
        result1 = result1 * 59 + (quality == null ? 43 : quality.hashCode());
        Long recordLength = this.recordLength;
        // Long.hashCode folds the upper 32 bits into the lower ones as (int) (value ^ (value >>>
        // 32)), so a non-negative recordLength below 2^31 contributes its own value.
        result1 = result1 * 59 + (recordLength == null ? 43 : recordLength.hashCode());
        Integer sourceType = this.sourceType;
        result1 = result1 * 59 + (sourceType == null ? 43 : sourceType.hashCode());
        Integer width = this.width;
        result1 = result1 * 59 + (width == null ? 43 : width.hashCode());
        List featurePoints = this.featurePoints;
        // The list's hash is built from its elements in order, so reordering the points or
        // changing an element changes this hash as well.
        result1 = result1 * 59 + (featurePoints == null ? 43 : featurePoints.hashCode());
        String mimeType = this.mimeType;
        result1 = result1 * 59 + (mimeType == null ? 43 : mimeType.hashCode());
        PoseAngle poseAngle = this.poseAngle;
        result1 = result1 * 59 + (poseAngle == null ? 43 : poseAngle.hashCode());
        PoseAngle poseAngleUncertainty = this.poseAngleUncertainty;
        result1 = result1 * 59 + (poseAngleUncertainty == null ? 43 : poseAngleUncertainty.hashCode());
        // The repeated multiplication overflows int and wraps around silently, so the result can
        // be negative and is still a valid hash.
        return result1;
    }

    /**
     * Lists every field as name=value in the same order as the constructor parameters; the list
     * and PoseAngle values appear through their own toString.
     */
    @Override
    public String toString() {
        // String concatenation turns each null field into the text null instead of throwing.
        return "FaceImageInfo(colorSpace=" + this.colorSpace + ", deviceType=" + this.deviceType + ", expression=" + this.expression + ", eyeColorPresent=" + this.eyeColorPresent + ", eyeColorReserved=" + this.eyeColorReserved + ", eyeColorUnknown=" + this.eyeColorUnknown + ", eyeColorUnspecified=" + this.eyeColorUnspecified + ", faceImageType=" + this.faceImageType + ", featureMask=" + this.featureMask + ", featurePoints=" + this.featurePoints + ", genderPresent=" + this.genderPresent + ", genderUnknown=" + this.genderUnknown + ", genderUnspecified=" + this.genderUnspecified + ", hairColorPresent=" + this.hairColorPresent + ", hairColorReserved=" + this.hairColorReserved + ", hairColorUnknown=" + this.hairColorUnknown + ", hairColorUnspecified=" + this.hairColorUnspecified + ", height=" + this.height + ", imageLength=" + this.imageLength + ", mimeType=" + this.mimeType + ", poseAngle=" + this.poseAngle + ", poseAngleUncertainty=" + this.poseAngleUncertainty + ", quality=" + this.quality + ", recordLength=" + this.recordLength + ", sourceType=" + this.sourceType + ", width=" + this.width + ")";
    }
}
