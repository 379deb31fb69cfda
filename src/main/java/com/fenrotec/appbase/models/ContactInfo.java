/*
 * Holds an email address and a mobile number and carries them through a Parcel, email first.
 */
package com.fenrotec.appbase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactInfo implements Parcelable {
    public String email;
    public String mobile;

    public ContactInfo() {

    }

    /**
     * Package-private, so code outside this package rebuilds instances through CREATOR. The read
     * order must match writeToParcel.
     */
    ContactInfo(Parcel in) {
        email = in.readString();
        mobile = in.readString();
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(mobile);
    }
}
