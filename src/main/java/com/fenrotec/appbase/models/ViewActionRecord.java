/*
 * A view name and action with a timestamp, parcelable for passing between Android components.
 * Parcel order is ViewName, Action, Epoch, and the Parcel constructor reads them back in that
 * order.
 */
package com.fenrotec.appbase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ViewActionRecord implements Parcelable {
  public long   Epoch;
  public String ViewName;
  public String Action;

  public ViewActionRecord() {
  }

  /**
   * Argument order matches the parcel order, with epoch last.
   */
  public ViewActionRecord(String viewName, String action, long epoch) {
    ViewName = viewName;
    Action = action;
    Epoch = epoch;
  }

  // Parcelable

  public ViewActionRecord(Parcel in) {
    // Must follow writeToParcel's order exactly, or ViewName and Action swap and Epoch reads
    // wrong.
    ViewName = in.readString();
    Action = in.readString();
    Epoch = in.readLong();
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Write order here is the contract the Parcel constructor depends on.
   */
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(ViewName);
    out.writeString(Action);
    out.writeLong(Epoch);
  }

  /**
   * Android looks up this static CREATOR field by name to rebuild ViewActionRecord instances.
   */
  public static final Parcelable.Creator<ViewActionRecord> CREATOR =
      new Parcelable.Creator<ViewActionRecord>() {
        public ViewActionRecord createFromParcel(Parcel in) {
          return new ViewActionRecord(in);
        }

        public ViewActionRecord[] newArray(int size) {
          return new ViewActionRecord[size];
        }
      };
}
