/*
 * Finds where a phone's NFC antenna sits from its brand and model, and delivers the answer through
 * a SuccessCallback rather than returning it. The source is fixed once in init: the server when
 * the session allows remote queries, otherwise a device table loaded from the app assets. A failed
 * server call is logged and reported as null instead of as an error.
 */
package docmetadata

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import app.document.BaseFragment
import java.io.IOException
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfclocation.DeviceDatabase
import nl.galtatia.nfclocation.DeviceLocationQuery
import nl.galtatia.nfclocation.DeviceNFCLocation
import callback.SuccessCallback

class DeviceInfoLookup(context: Context, readIDSession: ReadIDSession) {

    private val remoteDb: DeviceLocationQuery
    private val localDb: DeviceDatabase?

    init {
        remoteDb = DeviceLocationQuery(readIDSession)
        // localDb stays null whenever remote queries work, so each instance uses one source; a
        // missing asset becomes IllegalArgumentException, so construction fails instead of
        // yielding a lookup with no source.
        localDb = if (remoteDb.canQuery()) {
            // No local db, but can query remote one.
            null
        } else {
            // No remote, need local copy
            try {
                val db = context.assets.open("ddata.csv", AssetManager.ACCESS_BUFFER)
                DeviceDatabase(db, BaseFragment.deviceKey(context))
            } catch (e: IOException) {
                throw IllegalArgumentException("No database available for device info. For Client-Server: pass a valid ClientServerReadIDSession. For Client-Only: make sure you have added galtatia-mrtd-verifier-android to your dependencies.")
            }

        }
    }

    private fun lookupLocal(brand: String, model: String): DeviceNFCLocation? {
        return localDb?.getLocation(brand, model)
    }

    /**
     * Looks up the NFC read location for a device, from the server when it can be queried,
     * else from the local database.
     */
    fun fetchDeviceInfo(brand: String?, model: String?, successHandler: SuccessCallback) {
        // A null brand or model skips the server even when it can be queried and falls to the
        // local branch, which then reports null.
        if (remoteDb.canQuery() && brand != null && model != null) {
            remoteDb.getNFCLocation(brand, model, successHandler) {
                Log.w("DeviceDB", "Failed to get device info from server, returning null", it)
                successHandler.onSuccess(null)
            }
        } else {
            successHandler.onSuccess(when {
                brand != null && model != null -> lookupLocal(brand, model)
                else -> null
            })
        }
    }
}
