/*
 * Holds a client context id, a correlation id and two contacts, and lets Android carry them
 * between components as a Parcelable. writeToParcel writes the four fields in a fixed order, and
 * CREATOR rebuilds an instance through the Parcel constructor, which reads them back in that same
 * order.
 */
package com.fenrotec.appbase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CorrelationContext implements Parcelable {
  public String clientContextId;
  public String correlationId;
  public ContactInfo primaryContact;
  public ContactInfo secondaryContact;

  public CorrelationContext() {
  }

  // Parcelable

  CorrelationContext(Parcel in) {
    // Reads must match the order in writeToParcel exactly; changing either side alone misassigns
    // or corrupts fields.
    clientContextId = in.readString();
    correlationId = in.readString();
    // ContactInfo's class loader lets the nested Parcelable be re-created; a contact written as
    // null reads back as null.
    primaryContact = in.readParcelable(ContactInfo.class.getClassLoader());
    secondaryContact = in.readParcelable(ContactInfo.class.getClassLoader());
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeString(clientContextId);
    out.writeString(correlationId);
    out.writeParcelable(primaryContact, flags);
    out.writeParcelable(secondaryContact, flags);
  }

  /**
   * Android looks up this static CREATOR field by name to unparcel instances.
   */
  public static final Parcelable.Creator<CorrelationContext> CREATOR =
      new Parcelable.Creator<CorrelationContext>() {
        public CorrelationContext createFromParcel(Parcel in) {
          return new CorrelationContext(in);
        }

        public CorrelationContext[] newArray(int size) {
          return new CorrelationContext[size];
        }
      };
}
