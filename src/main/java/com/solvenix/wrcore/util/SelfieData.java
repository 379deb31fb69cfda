/*
 * Parcelable with no state. writeToParcel writes nothing and the Parcel constructor reads nothing,
 * so every parceled instance rebuilds as a new, empty object.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The selfie step's record in IdvJourneyState; it carries no fields of its own yet.
 */
public class SelfieData implements Parcelable {
    public SelfieData() {
    }

    /**
     * Once fields are added, this must read them in the order writeToParcel writes them.
     */
    protected SelfieData(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelfieData> CREATOR = new Creator<SelfieData>() {
        @Override
        public SelfieData createFromParcel(Parcel in) {
            return new SelfieData(in);
        }

        @Override
        public SelfieData[] newArray(int size) {
            return new SelfieData[size];
        }
    };
}
