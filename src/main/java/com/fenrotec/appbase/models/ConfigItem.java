/*
 * Holds one configuration entry: a key, a string value and a numeric type code. It writes itself
 * to and reads itself from a Parcel in the order key, value, type.
 */
package com.fenrotec.appbase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigItem implements Parcelable {
    public String key;
    public String value;
    public Integer type;

    public ConfigItem() {
    }

    public ConfigItem(Parcel in) {
        key = in.readString();
        value = in.readString();
        type = Integer.valueOf(in.readInt());
    }

    public static final Creator<ConfigItem> CREATOR = new Creator<ConfigItem>() {
        @Override
        public ConfigItem createFromParcel(Parcel in) {
            return new ConfigItem(in);
        }

        @Override
        public ConfigItem[] newArray(int size) {
            return new ConfigItem[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        // type must be set before writing, since writeInt unboxes the Integer.
        dest.writeInt(type);
    }
}
