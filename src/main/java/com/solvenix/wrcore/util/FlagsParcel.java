package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

public class FlagsParcel implements Parcelable {
    public boolean firstFlag;
    public boolean secondFlag;
    public boolean thirdFlag;

    public static final Creator<FlagsParcel> CREATOR = new Creator<FlagsParcel>() {
        @Override
        public FlagsParcel createFromParcel(Parcel in) {
            return new FlagsParcel(in);
        }

        @Override
        public FlagsParcel[] newArray(int size) {
            return new FlagsParcel[size];
        }
    };

    public FlagsParcel() {
    }

    /**
     * Each flag takes one byte, and any nonzero byte reads as true. The order must match
     * writeToParcel.
     */
    protected FlagsParcel(Parcel in) {
        this.firstFlag = in.readByte() != 0;
        this.secondFlag = in.readByte() != 0;
        this.thirdFlag = in.readByte() != 0;
    }

    public void setAll(boolean value) {
        this.firstFlag = value;
        this.secondFlag = value;
        this.thirdFlag = value;
    }

    @Override
    public int describeContents() {
        return this.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly three bytes, 1 for true and 0 for false, in the order the Parcel
        // constructor reads them.
        dest.writeByte((byte) (this.firstFlag ? 1 : 0));
        dest.writeByte((byte) (this.secondFlag ? 1 : 0));
        dest.writeByte((byte) (this.thirdFlag ? 1 : 0));
    }
}
