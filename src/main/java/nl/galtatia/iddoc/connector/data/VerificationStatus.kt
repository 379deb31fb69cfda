/*
 * A parcelable form of the base model VerificationStatus. Because writeToParcel writes nothing,
 * the parcel made by PassportData holds only the class entry added by writeParcelable. CREATOR
 * then builds a fresh instance without reading any fields.
 */
package nl.galtatia.iddoc.connector.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class VerificationStatus(parcel: Parcel?) : nl.galtatia.mrtd.model.VerificationStatus(), Parcelable
/* The status itself is currently disregarded. */ {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<nl.galtatia.mrtd.model.VerificationStatus> = object : Parcelable.Creator<nl.galtatia.mrtd.model.VerificationStatus> {
            override fun createFromParcel(parcel: Parcel) = VerificationStatus(parcel)

            override fun newArray(size: Int) = arrayOfNulls<nl.galtatia.mrtd.model.VerificationStatus>(size)
        }
    }
}
