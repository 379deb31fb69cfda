/*
 * Holds one setting, an NFC location defaulting to FRONT, and parcels it as a nested Parcelable;
 * @Keep stops code shrinking from removing or renaming the class and field.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class WRNFCOptions implements Parcelable {

    @Keep
    public WRNFCLocation nfcLocation = WRNFCLocation.FRONT;

    public WRNFCOptions() {
        super();
    }

    protected WRNFCOptions(Parcel in) {
        // Replaces the FRONT default with the parcelled value, which is null if null was written.
        nfcLocation = in.readParcelable(WRNFCLocation.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(nfcLocation, flags);
    }


    public static final Creator<WRNFCOptions> CREATOR = new Creator<WRNFCOptions>() {
        @Override
        public WRNFCOptions createFromParcel(Parcel in) {
            return new WRNFCOptions(in);
        }

        @Override
        public WRNFCOptions[] newArray(int size) {
            return new WRNFCOptions[size];
        }
    };

}
