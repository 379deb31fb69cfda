/*
 * Parcelable carrier of the eight string fields the summary shows. writeToParcel writes them in
 * declaration order, the Parcel constructor reads them back in that same order, and CREATOR
 * connects the two for the platform.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the summary page shows of the person: names, country, nationality, date of birth and
 * submission time.
 */
public class SummaryData implements Parcelable {
    /**
     * fullName is kept beside firstName, middleName and surname, and nothing here derives one from
     * the others. Whoever fills the object must keep the names consistent.
     */
    public String fullName;
    public String firstName;
    public String middleName;
    public String surname;
    public String country;
    public String nationality;
    public String submitTime;
    public String dob;

    public SummaryData() {
    }

    /**
     * Order must match writeToParcel field for field, from fullName to dob; the parcel carries no
     * names to catch a mismatch.
     */
    protected SummaryData(Parcel in) {
        fullName = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        surname = in.readString();
        country = in.readString();
        nationality = in.readString();
        submitTime = in.readString();
        dob = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullName);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(surname);
        dest.writeString(country);
        dest.writeString(nationality);
        dest.writeString(submitTime);
        dest.writeString(dob);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SummaryData> CREATOR = new Creator<SummaryData>() {
        @Override
        public SummaryData createFromParcel(Parcel in) {
            return new SummaryData(in);
        }

        @Override
        public SummaryData[] newArray(int size) {
            return new SummaryData[size];
        }
    };
}
