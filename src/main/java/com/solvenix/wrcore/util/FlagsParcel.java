/*
 * Carries three step status flags across Android Parcel boundaries, using one byte per flag.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

public class FlagsParcel implements Parcelable {
    public boolean completed;
    public boolean skipped;
    public boolean performed;

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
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
     * Reads the bytes in the same order writeToParcel writes them: completed, skipped, performed.
     * Changing only one of the two orders swaps flags. Any nonzero byte reads as true.
     */
    protected FlagsParcel(Parcel in) {
        this.completed = in.readByte() != 0;
        this.skipped = in.readByte() != 0;
        this.performed = in.readByte() != 0;
    }

    /**
     * Sets all three flags at once; for example, setAll(false) resets them.
     */
    public void setAll(boolean value) {
        this.completed = value;
        this.skipped = value;
        this.performed = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.completed ? 1 : 0));
        dest.writeByte((byte) (this.skipped ? 1 : 0));
        dest.writeByte((byte) (this.performed ? 1 : 0));
    }
}
