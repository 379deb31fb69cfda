/*
 * Wraps one nullable PassportData so it can be carried in an Android Parcel. writeToParcel writes
 * the wrapped value with writeParcelable. CREATOR builds an empty instance and reads that value
 * back, so a null that was written comes back as null.
 */
package nl.galtatia.iddoc.connector.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class DocumentContent : Parcelable {
    var documentContent: PassportData? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(documentContent, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentContent> =
            object : Parcelable.Creator<DocumentContent> {
                override fun createFromParcel(source: Parcel): DocumentContent {
                    val obj = DocumentContent()
                    // The class's own loader is passed so that readParcelable can resolve the
                    // PassportData class named in the parcel.
                    obj.documentContent = source.readParcelable(
                        DocumentContent::class.java.classLoader
                    )

                    return obj
                }

                override fun newArray(size: Int): Array<DocumentContent?>? {
                    return arrayOfNulls(size)
                }
            }
    }
}
