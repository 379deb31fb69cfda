/*
 * Collects the TelemetryEvents of one validation session with its total time and retry count.
 * Events are appended in call order, and the session is parceled as totalTime, retryCount, then
 * the typed event list, which the Parcel constructor reads back in that order. clear resets all
 * three for reuse.
 */
package app.telemetry;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/* Telemetry data for an ID Validation Session
 */
public class TelemetrySession implements Parcelable {


    // Instance data
    public int totalTime;               // Complete time for validate session
    public List<TelemetryEvent> eventLog;

    public int retryCount;


    public TelemetrySession() {
        // Created here so addToEvent and clear work on a new session; the Parcel constructor gets
        // its list from createTypedArrayList instead.
        this.eventLog = new ArrayList<TelemetryEvent>();
    }


    /**
     * Appends the event as given, keeping whatever Epoch the caller set.
     */
    public void addToEvent(TelemetryEvent telemetEvent) {
        eventLog.add(telemetEvent);
    }

    public void addToEvent(String eventName, String eventObject) {
        TelemetryEvent telemetEvent = new TelemetryEvent();
        telemetEvent.Event = eventName;
        telemetEvent.Data = eventObject;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Milliseconds since the epoch, unlike DeviceTelemetry's seconds.
        telemetEvent.Epoch = System.currentTimeMillis();
        eventLog.add(telemetEvent);
    }


    public TelemetrySession(Parcel in) {
        // Order must match writeToParcel: two ints first, then the event list.
        totalTime = in.readInt();
        retryCount = in.readInt();
        eventLog = in.createTypedArrayList(TelemetryEvent.CREATOR);
    }

    public static final Creator<TelemetrySession> CREATOR = new Creator<TelemetrySession>() {
        @Override
        public TelemetrySession createFromParcel(Parcel in) {
            return new TelemetrySession(in);
        }

        @Override
        public TelemetrySession[] newArray(int size) {
            return new TelemetrySession[size];
        }
    };

    public void clear() {
        totalTime = 0;
        retryCount = 0;
        // Empties the existing list instead of replacing it, so references held elsewhere see it
        // empty.
        eventLog.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalTime);
        dest.writeInt(this.retryCount);
        dest.writeTypedList(eventLog);
    }
}
