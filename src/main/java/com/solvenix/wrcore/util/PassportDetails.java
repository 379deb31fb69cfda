/*
 * Parcelable carrier of ten string fields of passport data. writeToParcel writes them in a fixed
 * order and the Parcel constructor reads them back in the same order. CREATOR connects the two, so
 * instances survive being passed in intents or saved state.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The passport's MRZ data as the server verified it (BaseFragment.copyPassportData).
 */
public class PassportDetails implements Parcelable {
    public String documentNumber;
    public String dateOfBirth;
    public String dateOfExpiry;
    public String mrz;
    public String documentType;
    public String issuingState;
    public String surname;
    public String givenNames;
    public String gender;
    public String nationality;

    public PassportDetails() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: documentNumber first, nationality last.
     * A field added to one method but not the other misreads every later field.
     */
    protected PassportDetails(Parcel in) {
        documentNumber = in.readString();
        dateOfBirth = in.readString();
        dateOfExpiry = in.readString();
        mrz = in.readString();
        documentType = in.readString();
        issuingState = in.readString();
        surname = in.readString();
        givenNames = in.readString();
        gender = in.readString();
        nationality = in.readString();
    }

    /**
     * Fields may be null: writeString records a null and readString returns it, so unset fields
     * come back as null after a round trip rather than as empty strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(documentNumber);
        dest.writeString(dateOfBirth);
        dest.writeString(dateOfExpiry);
        dest.writeString(mrz);
        dest.writeString(documentType);
        dest.writeString(issuingState);
        dest.writeString(surname);
        dest.writeString(givenNames);
        dest.writeString(gender);
        dest.writeString(nationality);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PassportDetails> CREATOR = new Creator<PassportDetails>() {
        @Override
        public PassportDetails createFromParcel(Parcel in) {
            return new PassportDetails(in);
        }

        @Override
        public PassportDetails[] newArray(int size) {
            return new PassportDetails[size];
        }
    };
}
