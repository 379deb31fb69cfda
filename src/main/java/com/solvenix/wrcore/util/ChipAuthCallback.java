/*
 * Carries one document's MRZ fields between Android components as a Parcelable. writeToParcel
 * writes the ten string fields in a fixed order, and the Parcel constructor reads them back in
 * that same order. CREATOR connects the two so the platform can rebuild instances and arrays.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The MRZ fields of one scanned document (IdvJourneyState.primaryDocument / secondaryDocument),
 * which the chip read takes its access keys from.
 */
public class ChipAuthCallback implements Parcelable {
    public String mrz;
    public String documentNumber;
    public String issuingState;
    public String nationality;
    public String surname;
    public String givenNames;
    public String sex;
    public String dateOfBirth;
    public String expiryDate;
    public String personalNumber;
    /**
     * Not part of the parcel form, because neither writeToParcel nor the Parcel constructor
     * touches it. A copy rebuilt from a parcel therefore has nameRecord null.
     */
    public IdRecord nameRecord;

    public ChipAuthCallback() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, since the parcel holds no field names.
     * Adding or moving a field means changing both methods together, or every later field lands in
     * the wrong slot.
     */
    protected ChipAuthCallback(Parcel in) {
        mrz = in.readString();
        documentNumber = in.readString();
        issuingState = in.readString();
        nationality = in.readString();
        surname = in.readString();
        givenNames = in.readString();
        sex = in.readString();
        dateOfBirth = in.readString();
        expiryDate = in.readString();
        personalNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mrz);
        dest.writeString(documentNumber);
        dest.writeString(issuingState);
        dest.writeString(nationality);
        dest.writeString(surname);
        dest.writeString(givenNames);
        dest.writeString(sex);
        dest.writeString(dateOfBirth);
        dest.writeString(expiryDate);
        dest.writeString(personalNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChipAuthCallback> CREATOR = new Creator<ChipAuthCallback>() {
        @Override
        public ChipAuthCallback createFromParcel(Parcel in) {
            return new ChipAuthCallback(in);
        }

        @Override
        public ChipAuthCallback[] newArray(int size) {
            return new ChipAuthCallback[size];
        }
    };
}
