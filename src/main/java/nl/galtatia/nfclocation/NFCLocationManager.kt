/*
 * Answers where the NFC chip sits on an identity document or a phone, and whether a document's
 * chip is supported, by asking the document and device lookups. Each public method passes its
 * inputs to a lookup and replaces a null answer with a fixed default. It then hands the result to
 * the caller's ResultCallback through the handler.
 */
package nl.galtatia.nfclocation

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep

import docmetadata.DeviceInfoLookup
import docmetadata.DocumentInfoLookup

import nl.galtatia.mrtd.model.NFCChipSupport
import nl.galtatia.mrtd.model.ReadIDSession

@Keep
class NFCLocationManager(
        private val deviceDB: DeviceInfoLookup,
        private val documentDB: DocumentInfoLookup,
        private val handler: Handler) {

    /**
     * onResult receives NFCChipSupport for chip-support queries and DocNFCLocation for
     * document-location queries, so the receiver must know which one it asked for.
     */
    interface ResultCallback {
        fun <TReturn> onResult(result: TReturn)
    }

    /**
     * Default wiring: both lookups share the context and session, and results are delivered on the
     * main thread.
     */
    constructor(context: Context, readIDSession: ReadIDSession) : this(
            DeviceInfoLookup(context, readIDSession),
            DocumentInfoLookup(context, readIDSession),
            Handler(Looper.getMainLooper())
    )

    /**
     * Posting means the callback always runs later on the handler's thread, even when a default is
     * returned without any lookup.
     */
    private fun <TReturn> invokeCallback(callback: ResultCallback, value: TReturn) {
        handler.post { callback.onResult(value) }
    }

    fun getDocNFCChipSupport(documentType: String?,
                             firstName: String?,
                             nationality: String?,
                             dateOfBirth: String?,
                             callback: ResultCallback) {
        // A missing answer becomes NFCChipSupport.UNKNOWN.
        documentDB.fetchIcaoChipSupport(documentType, firstName, nationality, dateOfBirth) { value ->
            invokeCallback(callback, value ?: DEFAULT_CHIP_SUPPORT)
        }
    }

    fun getDocNFCLocation(documentNumber: String?,
                          firstName: String?,
                          discretionaryData: String?,
                          dateOfBirth: String?,
                          callback: ResultCallback) {
        // A missing answer falls back to a guess from the first letter of the document number.
        documentDB.fetchIcaoDocumentLocation(documentNumber, firstName, discretionaryData, dateOfBirth) { value ->
            invokeCallback(callback, value ?: getDefaultDocumentChipLocation(documentNumber))
        }
    }

    fun getDocNFCChipSupport(issuer: String?,
                             documentNumber: String?,
                             icaoProfile: String?,
                             callback: ResultCallback) {
        // A null or non-numeric profile, such as "2a", skips the lookup and reports the default
        // straight away.
        val pVersion = icaoProfile?.toIntOrNull()

        if (pVersion != null) {
            documentDB.fetchDocumentChipSupport(issuer, documentNumber, pVersion) { value ->
                invokeCallback(callback, value ?: DEFAULT_CHIP_SUPPORT)
            }
        } else {
            invokeCallback(callback, DEFAULT_CHIP_SUPPORT)
        }
    }

    fun getDocNFCLocation(issuer: String?,
                          documentNumber: String?,
                          icaoProfile: String?,
                          callback: ResultCallback) {
        val pVersion = icaoProfile?.toIntOrNull()

        // Here a missing answer defaults to EDL, not to DEFAULT_DOCUMENT_CHIP_LOCATION.
        if (pVersion != null) {
            documentDB.fetchDocumentLocation(issuer, documentNumber, pVersion) { value ->
                invokeCallback(callback, value ?: DocNFCLocation.EDL)
            }
        } else {
            invokeCallback(callback, DocNFCLocation.EDL)
        }
    }

    /**
     * Matches on the first letter and is case-sensitive. "P123" gives PASSPORT_FRONT_MIDDLE,
     * "D123" gives EDL, and I, A, T, X or C give ID_CARD. Anything else, including an empty or
     * lower-case number, gives the default.
     */
    private fun getDefaultDocumentChipLocation(documentNumber: String?): DocNFCLocation {
        if(documentNumber == null) {
            return DEFAULT_DOCUMENT_CHIP_LOCATION
        }
        return when {
            documentNumber.startsWith("I") -> {
                // ID card
                DocNFCLocation.ID_CARD
            }

            documentNumber.startsWith("A") -> {
                // ID card
                DocNFCLocation.ID_CARD
            }

            documentNumber.startsWith("T") -> {
                // ID card
                DocNFCLocation.ID_CARD
            }

            documentNumber.startsWith("X") -> {
                // ID card
                DocNFCLocation.ID_CARD
            }

            documentNumber.startsWith("C") -> {
                // ID card
                DocNFCLocation.ID_CARD
            }

            documentNumber.startsWith("P") -> {
                DocNFCLocation.PASSPORT_FRONT_MIDDLE
            }

            documentNumber.startsWith("D") -> {
                DocNFCLocation.EDL
            }

            else -> {
                DEFAULT_DOCUMENT_CHIP_LOCATION
            }
        }
    }

    /**
     * A missing answer becomes DEFAULT_DEVICE_CHIP_LOCATION, which is BACK_TOP_MIDDLE.
     */
    fun getDeviceNFCLocation(manufacturer: String?, deviceModel: String?, callback: ResultCallback) {
        deviceDB.fetchDeviceInfo(manufacturer, deviceModel) { value ->
            invokeCallback(callback, value ?: DEFAULT_DEVICE_CHIP_LOCATION)
        }
    }

    @Keep
    companion object {

        /**
         * Used when the chip location of a document is unknown.
         */
        @JvmField
        val DEFAULT_DOCUMENT_CHIP_LOCATION = DocNFCLocation.PASSPORT_FRONT_MIDDLE

        /**
         * Used when the chip location of a device is unknown.
         */
        @JvmField
        val DEFAULT_DEVICE_CHIP_LOCATION = DeviceNFCLocation.BACK_TOP_MIDDLE

        /**
         * Reported when chip support is unknown or could not be looked up.
         */
        @JvmField
        val DEFAULT_CHIP_SUPPORT = NFCChipSupport.UNKNOWN
    }
}
