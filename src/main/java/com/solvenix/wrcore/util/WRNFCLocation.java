/*
 * Parcels a chip position by its constant's name: writeToParcel writes name(), and CREATOR maps
 * the string back with valueOf.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Where the chip sits on the document: the front or the back. WRNFCOptions parcels it.
 */
@Keep
public enum WRNFCLocation implements Parcelable {
    FRONT, BACK;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<WRNFCLocation> CREATOR = new Creator<WRNFCLocation>() {
        @Override
        public WRNFCLocation createFromParcel(Parcel in) {
            // valueOf throws for any name other than FRONT or BACK, so renaming a constant breaks
            // the reading of parcels written under the old name.
            return WRNFCLocation.valueOf(in.readString());
        }

        @Override
        public WRNFCLocation[] newArray(int size) {
            return new WRNFCLocation[size];
        }
    };
}
