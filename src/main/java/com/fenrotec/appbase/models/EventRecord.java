/*
 * A timestamped event name with optional data, parcelable so it can be passed between Android
 * components. The string constants are the event names this type defines for QR code, connection
 * code and deep link flows. Parcel order is Event, Data, Epoch, which differs from the field
 * declaration order.
 */
package com.fenrotec.appbase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EventRecord implements Parcelable {
  /**
   * Event names for the QR code flow: start, finish, timeout, cancel and error.
   */
  public static final String QR_CODE_START = "qrCodeStart";
  public static final String QR_CODE_FINISH = "qrCodeFinish";
  public static final String QR_CODE_TIMEOUT = "qrCodeTimeout";
  public static final String QR_CODE_CANCELLED = "qrCodeCancelled";
  public static final String QR_CODE_ERROR = "qrCodeError";

  /**
   * Event names for the connection code flow, including waiting and a separate error for getting
   * the code.
   */
  public static final String CONNECTION_CODE_START = "connectionCodeStart";
  public static final String CONNECTION_CODE_CANCELLED = "connectionCodeCancelled";
  public static final String CONNECTION_CODE_WAITING = "connectionCodeWaiting";
  public static final String CONNECTION_CODE_FINISH = "connectionCodeFinish";
  public static final String CONNECTION_CODE_TIMEOUT = "connectionCodeTimeout";
  public static final String CONNECTION_CODE_ERROR = "connectionCodeError";
  public static final String CONNECTION_CODE_GET = "connectionCodeGet";
  public static final String CONNECTION_CODE_GET_ERROR = "connectionCodeGetError";

  /**
   * Event names for the deep link flow.
   */
  public static final String DEEP_LINK_START = "deepLinkStart";
  public static final String DEEP_LINK_FINISH = "deepLinkFinish";
  public static final String DEEP_LINK_ERROR = "deepLinkError";
  /**
   * Stored as a long; its unit is not fixed by this class.
   */
  public long   Epoch;
  public String Event;
  public String Data;

  public EventRecord() {
  }

  /**
   * Arguments come as event, data, epoch, in the same order the parcel uses.
   */
  public EventRecord(String event, String data, long epoch) {
    Event = event;
    Data = data;
    Epoch = epoch;
  }

  // Parcelable

  public EventRecord(Parcel in) {
    // Epoch is read last because writeToParcel writes it last; the reads must stay in step with
    // the writes.
    Event = in.readString();
    Data = in.readString();
    Epoch = in.readLong();
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Write order here is the contract the Parcel constructor depends on.
   */
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(Event);
    out.writeString(Data);
    out.writeLong(Epoch);
  }

  /**
   * Android looks up this static CREATOR field by name to rebuild EventRecord instances.
   */
  public static final Parcelable.Creator<EventRecord> CREATOR =
      new Parcelable.Creator<EventRecord>() {
        public EventRecord createFromParcel(Parcel in) {
          return new EventRecord(in);
        }

        public EventRecord[] newArray(int size) {
          return new EventRecord[size];
        }
      };
}
