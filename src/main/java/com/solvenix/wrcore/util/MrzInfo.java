/*
 * Parcelable carrier of the document's MRZ as ten separate string fields. writeToParcel and the
 * Parcel constructor move the fields in one fixed order, and CREATOR lets the platform rebuild
 * single instances and arrays from a parcel.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The MRZ of the scanned document, field by field; the journey hands it back to the host as the
 * document JSON.
 */
public class MrzInfo implements Parcelable {
    public String mrzLine;
    public String documentCode;
    public String documentNumber;
    public String issuingState;
    public String surname;
    public String givenNames;
    public String nationality;
    public String sex;
    public String dateOfBirth;
    public String dateOfExpiry;

    /**
     * Leaves every field null, for code that fills the fields one by one after construction.
     */
    public MrzInfo() {
    }

    /**
     * Field order here mirrors writeToParcel exactly. The parcel has no field names, so any
     * mismatch shifts every later value; for example, swapping the surname and givenNames reads
     * would put each name into the other's field.
     */
    protected MrzInfo(Parcel in) {
        mrzLine = in.readString();
        documentCode = in.readString();
        documentNumber = in.readString();
        issuingState = in.readString();
        surname = in.readString();
        givenNames = in.readString();
        nationality = in.readString();
        sex = in.readString();
        dateOfBirth = in.readString();
        dateOfExpiry = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mrzLine);
        dest.writeString(documentCode);
        dest.writeString(documentNumber);
        dest.writeString(issuingState);
        dest.writeString(surname);
        dest.writeString(givenNames);
        dest.writeString(nationality);
        dest.writeString(sex);
        dest.writeString(dateOfBirth);
        dest.writeString(dateOfExpiry);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MrzInfo> CREATOR = new Creator<MrzInfo>() {
        @Override
        public MrzInfo createFromParcel(Parcel in) {
            return new MrzInfo(in);
        }

        @Override
        public MrzInfo[] newArray(int size) {
            return new MrzInfo[size];
        }
    };
}
