/*
 * A parcelable record of one action on a named view with a timestamp. The Parcel constructor reads
 * ViewName, Action and Epoch in the same order writeToParcel writes them, and CREATOR rebuilds
 * instances through that constructor.
 */
package app.telemetry;

import android.os.Parcel;
import android.os.Parcelable;

/*
    ViewAction stores an action connected to a View.
*/
public class ViewAction implements Parcelable {

    // Instance Data
    public String ViewName;                 // View where event occurred
    public String Action;                   // Type of event
    /**
     * No unit is set anywhere in this class; it holds whatever the creator assigns.
     */
    public long Epoch;

    public ViewAction() {
    }

    /**
     * Reads in writeToParcel's order; reordering either side shifts the fields.
     */
    public ViewAction(Parcel in) {
        ViewName = in.readString();
        Action = in.readString();
        Epoch = in.readLong();
    }

    public static final Creator<ViewAction> CREATOR = new Creator<ViewAction>() {
        @Override
        public ViewAction createFromParcel(Parcel in) {
            return new ViewAction(in);
        }

        @Override
        public ViewAction[] newArray(int size) {
            return new ViewAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(ViewName);
        dest.writeString(Action);
        dest.writeLong(Epoch);
    }
}
