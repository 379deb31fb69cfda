package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Document content of an ICAO machine readable travel document.
 *
 */
public class ICAODocumentContent extends DocumentContent {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -5613696471240783363L;

    /**
     * UNKNOWN and UNSPECIFIED are separate values, and the field itself may also be null, so
     * callers must handle three kinds of "no gender".
     */
    public enum Gender {
        /** The gender of the person is male. */
        MALE,
        /** The gender of the person is female. */
        FEMALE,
        /** The gender is not known. */
        UNKNOWN,
        /** The gender is unspecified. */
        UNSPECIFIED;
    }

    /** Name(s) of agent(s)/custodian(s) of the chip. */
    private String custodian;

    /** Document code. */
    private String documentCode;

    /** Gender of person. */
    private Gender gender;

    /** Interpreted name of nationality of holder. */
    private String interpretedNationality;

    /** Primary identifier to match holder. */
    private String mrzPrimaryIdentifier;

    /** Secondary identifier to match holder. */
    private String mrzSecondaryIdentifier;

    /** Machine Readable Zone (MRZ) representation of data. */
    private String mrzString;

    /** Nationality of holder. */
    private String nationality;

    /** Optional data. */
    private String optionalData;

    /** Second optional data. */
    private String optionalData2;

    /** Other name(s) of holder. */
    private List<String> otherNames;

    /** Permanent address of holder. */
    private List<String> permanentAddress;

    /** Place of birth of holder in free format. */
    private List<String> placeOfBirth;

    /** Profession of holder. */
    private String profession;

    /** Telephone Number of holder. */
    private String telephone;

    /** Title of holder. */
    private String title;

    /** Unicode version used. */
    private String unicodeVersion;

    /**
     * The document type is fixed to ICAO_MRTD. The three lists start empty rather than null, but
     * setPermanentAddress and setPlaceOfBirth can later replace them with null. otherNames is only
     * ever appended to.
     */
    public ICAODocumentContent() {
        super(DocumentType.ICAO_MRTD);
        this.otherNames = new ArrayList<>();
        this.permanentAddress = new ArrayList<>();
        this.placeOfBirth = new ArrayList<>();
    }

    /**
     * Adds an alternative name.
     *
     * @param otherName
     *            A name.
     */
    void addOtherName(String otherName) {
        // Entries are appended with no check for null or duplicates. Adding the same name twice
        // stores it twice and changes equals and hashCode.
        this.otherNames.add(otherName);
    }

    /**
     * Builds a new instance through the builder rather than field by field. The face and signature
     * images are passed on as the same object references.
     */
    @Override
    DocumentContent copy() {
        /* @formatter:off */
        ICAODocumentContentBuilder builder = new ICAODocumentContentBuilder();

        // The superclass lists are null-checked before iteration, so a null list simply yields no
        // entries in the copy.
        List<FaceImage> faces = getFaceImages();
        if (faces != null) {
            for (FaceImage image : faces) {
                builder.withFaceImage(image);
            }
        }

        List<Image> signatures = getSignatureImages();
        if (signatures != null) {
            for (Image image : signatures) {
                builder.withSignatureImage(image);
            }
        }

        // Names go through withOtherName, which skips null, so null entries in this list are
        // dropped from the copy. They are appended to the copy's own fresh list.
        List<String> otherNames = getOtherNames();
        if (otherNames != null) {
            for (String otherName : otherNames) {
                builder.withOtherName(otherName);
            }
        }

        // Data group numbers and permanent address are wrapped in new lists, so later changes to
        // those lists in one object do not reach the other. Each call sets one independent field,
        // so the chain order does not matter.
        return builder
                .withCustodianInformation(getCustodian())
                .withDataGroupNumbers(new ArrayList<>(getDataGroupNumbers()))
                .withDateOfBirth(getDateOfBirth())
                .withDateOfExpiry(getDateOfExpiry())
                .withDateOfIssue(getDateOfIssue())
                .withDocumentCode(getDocumentCode())
                .withDocumentNumber(getDocumentNumber())
                .withFullDateOfBirth(getFullDateOfBirth())
                .withGender(getGender())
                .withInterpretedDateOfBirth(getInterpretedDateOfBirth())
                .withInterpretedDateOfExpiry(getInterpretedDateOfExpiry())
                .withInterpretedIssuingCountry(getInterpretedIssuingCountry())
                .withInterpretedNationality(getInterpretedNationality())
                .withIssuingAuthority(getIssuingAuthority())
                .withIssuingCountry(getIssuingCountry())
                .withLDSVersion(getLDSVersion())
                .withMRZPrimaryIdentifier(getMRZPrimaryIdentifier())
                .withMRZSecondaryIdentifier(getMRZSecondaryIdentifier())
                .withMRZString(getMRZString())
                .withNameOfHolder(getNameOfHolder())
                .withNationality(getNationality())
                .withPermanentAddress(getPermanentAddress() == null ? null : new ArrayList<>(getPermanentAddress()))
                .withPersonalNumber(getPersonalNumber())
                .withPlaceOfBirth(getPlaceOfBirth())
                .withPrimaryIdentifier(getPrimaryIdentifier())
                .withProfession(getProfession())
                .withSecondaryIdentifier(getSecondaryIdentifier())
                .withTelephone(getTelephone())
                .withTitle(getTitle())
                .withUnicodeVersion(getUnicodeVersion())
                .withOptionalData(getOptionalData())
                .withOptionalData2(getOptionalData2())
                .build();
        /* @formatter:on */
    }

    /**
     * The superclass state is compared first, then the exact class, so instances of different
     * subclasses are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        ICAODocumentContent other = (ICAODocumentContent) o;
        // Each string field is compared null-safely: two nulls are equal, but null and a value are
        // not.
        if (mrzString == null) {
            if (other.mrzString != null) {
                return false;
            }
        } else if (!mrzString.equals(other.mrzString)) {
            return false;
        }
        if (mrzPrimaryIdentifier == null) {
            if (other.mrzPrimaryIdentifier != null) {
                return false;
            }
        } else if (!mrzPrimaryIdentifier.equals(other.mrzPrimaryIdentifier)) {
            return false;
        }
        if (mrzSecondaryIdentifier == null) {
            if (other.mrzSecondaryIdentifier != null) {
                return false;
            }
        } else if (!mrzSecondaryIdentifier.equals(other.mrzSecondaryIdentifier)) {
            return false;
        }
        if (custodian == null) {
            if (other.custodian != null) {
                return false;
            }
        } else if (!custodian.equals(other.custodian)) {
            return false;
        }
        if (documentCode == null) {
            if (other.documentCode != null) {
                return false;
            }
        } else if (!documentCode.equals(other.documentCode)) {
            return false;
        }
        // Gender is an enum, so reference comparison is sufficient, including when either side is
        // null.
        if (gender != other.gender) {
            return false;
        }
        if (interpretedNationality == null) {
            if (other.interpretedNationality != null) {
                return false;
            }
        } else if (!interpretedNationality.equals(other.interpretedNationality)) {
            return false;
        }
        if (nationality == null) {
            if (other.nationality != null) {
                return false;
            }
        } else if (!nationality.equals(other.nationality)) {
            return false;
        }
        // List equality is order-sensitive and element-wise. An empty list is not equal to null,
        // so a copy with a fresh empty list can differ from an original whose list was set to
        // null.
        if (otherNames == null) {
            if (other.otherNames != null) {
                return false;
            }
        } else if (!otherNames.equals(other.otherNames)) {
            return false;
        }
        if (permanentAddress == null) {
            if (other.permanentAddress != null) {
                return false;
            }
        } else if (!permanentAddress.equals(other.permanentAddress)) {
            return false;
        }
        if (placeOfBirth == null) {
            if (other.placeOfBirth != null) {
                return false;
            }
        } else if (!placeOfBirth.equals(other.placeOfBirth)) {
            return false;
        }
        if (profession == null) {
            if (other.profession != null) {
                return false;
            }
        } else if (!profession.equals(other.profession)) {
            return false;
        }
        if (telephone == null) {
            if (other.telephone != null) {
                return false;
            }
        } else if (!telephone.equals(other.telephone)) {
            return false;
        }
        if (title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!title.equals(other.title)) {
            return false;
        }
        if (unicodeVersion == null) {
            if (other.unicodeVersion != null) {
                return false;
            }
        } else if (!unicodeVersion.equals(other.unicodeVersion)) {
            return false;
        }
        if (optionalData == null) {
            if (other.optionalData != null) {
                return false;
            }
        } else if (!optionalData.equals(other.optionalData)) {
            return false;
        }
        if (optionalData2 == null) {
            if (other.optionalData2 != null) {
                return false;
            }
        } else if (!optionalData2.equals(other.optionalData2)) {
            return false;
        }
        return true;
    }

    /**
     * Gets the custodian.
     *
     * @return The name of the custodian.
     */
    public String getCustodian() {
        return custodian;
    }

    /**
     * Gets the document code.
     *
     * @return A code.
     */
    public String getDocumentCode() {
        return documentCode;
    }

    /**
     * Gets the gender of the holder.
     *
     * @return A {@linkplain nl.galtatia.mrtd.model.ICAODocumentContent.Gender gender}
     *         or {@code null}.
     */
    public Gender getGender() {
        return gender;
    }

    /**
     * Gets the interpreted nationality.
     *
     * @return A nationality or {@code null}.
     */
    public String getInterpretedNationality() {
        return interpretedNationality;
    }

    /**
     * Gets the MRZ primary identifier.
     *
     * @return The primary identifier of the holder printed in the MRZ or {@code null}.
     */
    public String getMRZPrimaryIdentifier() {
        return mrzPrimaryIdentifier;
    }

    /**
     * Gets the MRZ secondary indentifier.
     *
     * @return The secondary identifier of the holder printed in the MRZ
     *         or {@code null}.
     */
    public String getMRZSecondaryIdentifier() {
        return mrzSecondaryIdentifier;
    }

    /**
     * Gets the MRZ of the document.
     *
     * @return The MRZ or {@code null}.
     */
    public String getMRZString() {
        return mrzString;
    }

    /**
     * Gets the holder's nationality.
     *
     * @return The nationality or {@code null}.
     */
    public String getNationality() {
        return nationality;
    }

    /**
     * Gets the optional data.
     *
     * @return Optional data or {@code null}.
     */
    public String getOptionalData() {
        return optionalData;
    }

    /**
     * Gets the second set of optional data.
     *
     * @return Optional data or {@code null}.
     */
    public String getOptionalData2() {
        return optionalData2;
    }

    /**
     * Gets the other names of the holder.
     *
     * @return A list of names.
     */
    public List<String> getOtherNames() {
        // The live field is returned, not a copy. Changing it alters this object's equals and
        // hashCode, which matters if it is a key in a hash-based collection.
        return otherNames;
    }

    /**
     * Gets the permanent address of the holder.
     *
     * @return An address.
     */
    public List<String> getPermanentAddress() {
        return permanentAddress;
    }

    /**
     * Gets a list of strings indicating the place of birth.
     *
     * @return A list of strings.
     */
    public List<String> getPlaceOfBirth() {
        return placeOfBirth;
    }

    /**
     * Gets the profession of the holder.
     *
     * @return A profession.
     */
    public String getProfession() {
        return profession;
    }

    /**
     * Gets the holder's telephone number.
     *
     * @return A telephone number.
     */
    public String getTelephone() {
        return telephone;
    }

    /**
     * Gets the title.
     *
     * @return A title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the version of unicode.
     *
     * @return A unicode version.
     */
    public String getUnicodeVersion() {
        return unicodeVersion;
    }

    /**
     * This must cover exactly the fields compared in equals. If all seventeen are null, the result
     * is the superclass hash multiplied by 31 seventeen times, wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((mrzString == null) ? 0 : mrzString.hashCode());
        result = prime * result + ((mrzPrimaryIdentifier == null) ? 0 : mrzPrimaryIdentifier.hashCode());
        result = prime * result + ((mrzSecondaryIdentifier == null) ? 0 : mrzSecondaryIdentifier.hashCode());
        result = prime * result + ((custodian == null) ? 0 : custodian.hashCode());
        result = prime * result + ((documentCode == null) ? 0 : documentCode.hashCode());
        result = prime * result + ((gender == null) ? 0 : gender.hashCode());
        result = prime * result + ((interpretedNationality == null) ? 0 : interpretedNationality.hashCode());
        result = prime * result + ((nationality == null) ? 0 : nationality.hashCode());
        result = prime * result + ((otherNames == null) ? 0 : otherNames.hashCode());
        result = prime * result + ((permanentAddress == null) ? 0 : permanentAddress.hashCode());
        result = prime * result + ((placeOfBirth == null) ? 0 : placeOfBirth.hashCode());
        result = prime * result + ((profession == null) ? 0 : profession.hashCode());
        result = prime * result + ((telephone == null) ? 0 : telephone.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((unicodeVersion == null) ? 0 : unicodeVersion.hashCode());
        result = prime * result + ((optionalData == null) ? 0 : optionalData.hashCode());
        result = prime * result + ((optionalData2 == null) ? 0 : optionalData2.hashCode());
        return result;
    }

    /**
     * Sets the custodian information.
     *
     * @param custodian
     *            Custodian information.
     */
    void setCustodianInformation(String custodian) {
        // The setters are package-private, so these fields change only from code in this package,
        // such as ICAODocumentContentBuilder.
        this.custodian = custodian;
    }

    /**
     * Sets the document code.
     *
     * @param documentCode
     *            The document code of the travel document.
     */
    void setDocumentCode(String documentCode) {
        this.documentCode = documentCode;
    }

    /**
     * Sets the gender.
     *
     * @param gender
     *            The gender.
     */
    void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Sets the interpreted nationality.
     *
     * @param interpretedNationality
     *            The interpreted nationality.
     */
    void setInterpretedNationality(String interpretedNationality) {
        this.interpretedNationality = interpretedNationality;
    }

    /**
     * Sets the MRZ primary identifier.
     *
     * @param mrzPrimaryIdentifier
     *            The primary identifier of the holder.
     */
    void setMRZPrimaryIdentifier(String mrzPrimaryIdentifier) {
        this.mrzPrimaryIdentifier = mrzPrimaryIdentifier;
    }

    /**
     * Sets the MRZ secondary identifier.
     *
     * @param mrzSecondaryIdentifier
     *            The secondary identifier of the holder.
     */
    void setMRZSecondaryIdentifier(String mrzSecondaryIdentifier) {
        this.mrzSecondaryIdentifier = mrzSecondaryIdentifier;
    }

    /**
     * Sets the MRZ string.
     *
     * @param mrzString
     *            A machine readable zone.
     */
    void setMRZString(String mrzString) {
        this.mrzString = mrzString;
    }

    /**
     * Sets the nationality of the holder.
     *
     * @param nationality
     *            The nationality of the holder of the document.
     */
    void setNationality(String nationality) {
        this.nationality = nationality;
    }

    /**
     * Sets the optional data.
     *
     * @param optionalData
     *            Optional data.
     */
    void setOptionalData(String optionalData) {
        this.optionalData = optionalData;
    }

    /**
     * Sets the optional data 2.
     *
     * @param optionalData2
     *            More optional data.
     */
    void setOptionalData2(String optionalData2) {
        this.optionalData2 = optionalData2;
    }

    /**
     * Sets a list of strings indicating the permanent address.
     *
     * @param permanentAddress
     *            A list of strings.
     */
    void setPermanentAddress(List<String> permanentAddress) {
        // The list is stored by reference and null is accepted. After a null, getPermanentAddress
        // returns null and copy passes null on.
        this.permanentAddress = permanentAddress;
    }

    /**
     * Sets a list of strings indicating the place of birth.
     *
     * @param placeOfBirth
     *            A list of strings.
     */
    void setPlaceOfBirth(List<String> placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    /**
     * Sets the profession.
     *
     * @param profession
     *            The profession.
     */
    void setProfession(String profession) {
        this.profession = profession;
    }

    /**
     * Sets the telephone number.
     *
     * @param telephone
     *            A telephone number.
     */
    void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Sets the title.
     *
     * @param title
     *            Title of the document holder.
     */
    void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the unicode version.
     *
     * @param unicodeVersion
     *            The version of the unicode in use.
     */
    void setUnicodeVersion(String unicodeVersion) {
        this.unicodeVersion = unicodeVersion;
    }

}
