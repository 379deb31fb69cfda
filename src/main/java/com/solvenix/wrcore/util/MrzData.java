/*
 * Parcelable carrier of the editable MRZ fields, the token and the country list. writeToParcel
 * writes eight strings and then the list, and the Parcel constructor reads them back in that
 * order. CREATOR connects the two for the platform.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;
import com.solvenix.wrcore.restapi.MrzApi;

import java.util.ArrayList;

/**
 * The MRZ fields as scanned and as the user edits them on the MRZ confirm and edit pages, with
 * the scan token and the countries that the pickers offer.
 */
public class MrzData implements Parcelable {
    public String documentNumber;
    public String surname;
    public String name;
    public String dateOfBirth;
    public String dateOfExpiry;
    public String country;
    public String nationality;
    public String token;
    /**
     * A raw ArrayList, so its element type is not checked at compile time; it is written last with
     * writeList and read last with readArrayList.
     */
    public ArrayList countries;

    public MrzData() {
    }

    protected MrzData(Parcel in) {
        documentNumber = in.readString();
        surname = in.readString();
        name = in.readString();
        dateOfBirth = in.readString();
        dateOfExpiry = in.readString();
        country = in.readString();
        nationality = in.readString();
        token = in.readString();
        // The class loader lets the parcel rebuild MrzApi.Country elements. A null list written by
        // writeList reads back as null, not as an empty list.
        countries = in.readArrayList(MrzApi.Country.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(documentNumber);
        dest.writeString(surname);
        dest.writeString(name);
        dest.writeString(dateOfBirth);
        dest.writeString(dateOfExpiry);
        dest.writeString(country);
        dest.writeString(nationality);
        dest.writeString(token);
        dest.writeList(countries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MrzData> CREATOR = new Creator<MrzData>() {
        @Override
        public MrzData createFromParcel(Parcel in) {
            return new MrzData(in);
        }

        @Override
        public MrzData[] newArray(int size) {
            return new MrzData[size];
        }
    };
}
