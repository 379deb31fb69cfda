/*
 * A Parcelable holder for two strings, either of which may be null.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

public class StringPairParcel implements Parcelable {
    public String first;
    public String second;

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Creator<StringPairParcel> CREATOR = new Creator<StringPairParcel>() {
        @Override
        public StringPairParcel createFromParcel(Parcel in) {
            return new StringPairParcel(in);
        }

        @Override
        public StringPairParcel[] newArray(int size) {
            return new StringPairParcel[size];
        }
    };

    public StringPairParcel() {
    }

    /**
     * Reads first before second, matching writeToParcel. Parcel string reads and writes carry
     * null, so a null field comes back null.
     */
    public StringPairParcel(Parcel in) {
        this.first = in.readString();
        this.second = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.first);
        dest.writeString(this.second);
    }
}
