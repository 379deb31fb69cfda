/*
 * A mutable holder of the document and holder fields, with eleven nullable strings and a nullable
 * VerificationStatus, all of which can be parcelled. writeToParcel writes the strings in a fixed
 * order and then the status. CREATOR's createFromParcel creates an empty instance and assigns each
 * field by reading in exactly that order, so the two lists must always match.
 */
package nl.galtatia.iddoc.connector.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class PassportData : Parcelable {
    var nameOfHolder: String? = null
    var primaryIdentifier: String? = null
    var secondaryIdentifier: String? = null
    var dateOfBirth: String? = null
    var dateOfExpiry: String? = null
    var issuingCountry: String? = null
    var nationality: String? = null
    var documentNumber: String? = null
    var documentCode: String? = null
    var personalNumber: String? = null
    var gender: String? = null
    var verificationStatus: VerificationStatus? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order of writes is the parcel layout. Adding, removing or reordering a write requires
     * the same change in createFromParcel, or every later field will be read from the wrong
     * position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(nameOfHolder)
        dest.writeString(primaryIdentifier)
        dest.writeString(secondaryIdentifier)
        dest.writeString(dateOfBirth)
        dest.writeString(dateOfExpiry)
        dest.writeString(issuingCountry)
        dest.writeString(nationality)
        dest.writeString(documentNumber)
        dest.writeString(documentCode)
        dest.writeString(personalNumber)
        dest.writeString(gender)
        // writeParcelable records the class name before the status's own data, and it also handles
        // a null status.
        dest.writeParcelable(verificationStatus, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PassportData> =
            object : Parcelable.Creator<PassportData> {
                override fun createFromParcel(source: Parcel): PassportData {
                    val obj = PassportData()
                    obj.nameOfHolder = source.readString()
                    obj.primaryIdentifier = source.readString()
                    obj.secondaryIdentifier = source.readString()
                    obj.dateOfBirth = source.readString()
                    obj.dateOfExpiry = source.readString()
                    obj.issuingCountry = source.readString()
                    obj.nationality = source.readString()
                    obj.documentNumber = source.readString()
                    obj.documentCode = source.readString()
                    obj.personalNumber = source.readString()
                    obj.gender = source.readString()
                    // This is read last because the status was written last. PassportData's loader
                    // is passed so that the VerificationStatus class named in the parcel can be
                    // resolved.
                    obj.verificationStatus = source.readParcelable(
                        PassportData::class.java.classLoader
                    )
                    return obj
                }

                override fun newArray(size: Int): Array<PassportData?>? {
                    return arrayOfNulls(size)
                }
            }
    }
}
