/*
 * Wraps a single code string so it can be passed in a Parcel.
 */
package com.fenrotec.appbase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CodeInfo implements Parcelable {
    public String code;

    /**
     * This protected parcel constructor is the only one, so code outside the package and
     * subclasses gets instances through CREATOR.
     */
    protected CodeInfo(Parcel in) {
        code = in.readString();
    }

    public static final Creator<CodeInfo> CREATOR = new Creator<CodeInfo>() {
        @Override
        public CodeInfo createFromParcel(Parcel in) {
            return new CodeInfo(in);
        }

        @Override
        public CodeInfo[] newArray(int size) {
            return new CodeInfo[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
    }
}
