/*
 * Represents one log record with device id, time, category and message. It passes through a Parcel
 * in the order device id, message, category, time.
 */
package com.fenrotec.appbase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LogEntry implements Parcelable {
    public String DeviceId;
    public long Epoch;
    private String Category;
    private String LogMessage;


    /**
     * Stores the category and message arguments. DeviceId and Epoch stay null and 0 until set
     * through their public fields.
     */
    public LogEntry(String logMessage, String category, String message) {
        LogMessage = message;
        Category = category;
    }

    public LogEntry(Parcel in) {
        DeviceId = in.readString();
        LogMessage = in.readString();
        Category = in.readString();
        Epoch = in.readLong();
    }

    public static final Creator<LogEntry> CREATOR = new Creator<LogEntry>() {
        @Override
        public LogEntry createFromParcel(Parcel in) {
            return new LogEntry(in);
        }

        @Override
        public LogEntry[] newArray(int size) {
            return new LogEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DeviceId);
        dest.writeString(LogMessage);
        dest.writeString(Category);
        dest.writeLong(Epoch);
    }
}
