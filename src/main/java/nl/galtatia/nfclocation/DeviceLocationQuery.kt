/*
 * Asks the session for a device's NFC antenna location when the session supports metadata
 * retrieval, and turns the returned index into a DeviceNFCLocation.
 */
package nl.galtatia.nfclocation

import connector.MetadataRetriever

import nl.galtatia.mrtd.model.ReadIDSession

import callback.ErrorCallback
import callback.SuccessCallback

class DeviceLocationQuery(private val readIDSession: ReadIDSession) {

    fun canQuery(): Boolean = readIDSession is MetadataRetriever

    fun getNFCLocation(manufacturer: String, deviceModel: String, successHandler: SuccessCallback, errorHandler: ErrorCallback) {
        // Callers must check canQuery() first, otherwise this throws IllegalStateException.
        check(canQuery()) { "Only call getNFCLocation() when canQuery() returns true!" }

        (readIDSession as MetadataRetriever).retrieveNFCLocation(manufacturer, deviceModel, SuccessCallback {
            // A null result, or an index with no matching location, is passed on as null.
            successHandler.onSuccess(if (it != null) DeviceNFCLocation.locationAtIndex(it as Int) else null)
        }, errorHandler)
    }
}
