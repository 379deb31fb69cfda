/*
 * A parcelable report that holds a nullable status string and a nullable result string. Both are
 * written in declaration order and read back by the private Parcel constructor, which CREATOR
 * calls.
 */
package nl.galtatia.iddoc.connector.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class OnfidoReport(
    val status: String?, val result: String?
) : Parcelable {
    /**
     * The first readString fills status and the second fills result, matching the order used in
     * writeToParcel.
     */
    private constructor(source: Parcel) : this(
        source.readString(), source.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        dest.writeString(result)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OnfidoReport> =
            object : Parcelable.Creator<OnfidoReport> {
                override fun createFromParcel(source: Parcel): OnfidoReport {
                    return OnfidoReport(source)
                }

                override fun newArray(size: Int): Array<OnfidoReport?>? {
                    return arrayOfNulls(size)
                }
            }
    }
}
