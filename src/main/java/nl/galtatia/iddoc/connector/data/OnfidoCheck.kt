/*
 * An immutable pair of nullable status and result strings that can be parcelled. writeToParcel
 * writes status and then result. The private Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package nl.galtatia.iddoc.connector.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class OnfidoCheck(
    val status: String?, val result: String?
) : Parcelable {
    /**
     * Reads must stay in the same order as the writes; swapping them would swap status and result
     * after unparcelling.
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
        val CREATOR: Parcelable.Creator<OnfidoCheck> =
            object : Parcelable.Creator<OnfidoCheck> {
                override fun createFromParcel(source: Parcel): OnfidoCheck {
                    return OnfidoCheck(source)
                }

                override fun newArray(size: Int): Array<OnfidoCheck?>? {
                    return arrayOfNulls(size)
                }
            }
    }
}
