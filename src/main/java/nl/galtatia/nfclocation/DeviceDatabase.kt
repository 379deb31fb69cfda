/*
 * Looks up where a phone's NFC antenna sits, using a bundled comma-separated table of hashed
 * device names. The constructor loads the table into a map and builds a MAC for the given version.
 * getLocation then normalizes the manufacturer and model and MACs that text. The first 15 bytes of
 * the MAC, in Base64, form the map key, and byte 15 is an XOR mask over the stored number, which
 * is resolved to a DeviceNFCLocation.
 */
package nl.galtatia.nfclocation

import android.util.Base64
import android.util.Log

import passport.ChipMacFactory

import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.util.HashMap
import java.util.Locale

import javax.crypto.Mac

class DeviceDatabase(inputStream: InputStream, version: String) {

    private val TAG = "LocalDeviceDB"

    private val index: Map<String, Int>
    private val mac: Mac

    /**
     * Crypto setup errors come out as IllegalStateException, so callers do not have to handle
     * checked security exceptions.
     */
    init {
        try {
            index = init(inputStream)
            mac = ChipMacFactory.createMac(version)
        } catch (e: GeneralSecurityException) {
            throw IllegalStateException("Could not create device database because of crypto problem", e)
        }
    }

    /**
     * Each line must be key,number. Extra fields are ignored, a later duplicate key overwrites an
     * earlier one, and malformed lines are logged and skipped. Read failures are logged, not
     * thrown, so the index can come back empty.
     */
    private fun init(stream: InputStream): Map<String, Int> {
        val searchIndex: MutableMap<String, Int> = HashMap()

        try {
            stream.bufferedReader(Charsets.UTF_8).use { reader ->
                reader.readLines().forEach { currentLine ->
                    val splitLine = currentLine.split(",")
                    try {
                        val key = splitLine[0]
                        val value = splitLine[1].toInt()

                        searchIndex[key] = value
                    } catch (e: IndexOutOfBoundsException) {
                        Log.w(TAG, "Error with index out of bounds", e)
                    } catch (e: NumberFormatException) {
                        Log.w(TAG, "Error parsing integer", e)
                    }
                }
            }
        } catch (e: IOException) {
            Log.w(TAG, "Error reading file content", e)
        }
        return searchIndex
    }

    private fun findLocationByHash(query: String): DeviceNFCLocation? {
        try {
            val bytes = query.toByteArray(Charsets.UTF_8)
            val queryHashed = mac.doFinal(bytes)
            val queryLength = queryHashed?.size ?: 0
            // At least 16 bytes are needed: 15 for the lookup key and one for the mask.
            if (queryHashed == null || queryLength < 16) {
                Log.w(TAG, "Query string hashed length either null or the length is less than 16")
                return null // not possible to find
            }
            val pseudonym = queryHashed.copyOf(15)
            val pseudonymEncoded = Base64.encodeToString(pseudonym, Base64.NO_WRAP)
            val obfuscation = queryHashed[15].toInt()

            return decodeLocation(pseudonymEncoded, obfuscation)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Problem encrypting query", e)
        }

        return null
    }

    private fun decodeLocation(pseudonym: String, obfuscation: Int): DeviceNFCLocation? {
        try {
            val location = index[pseudonym] ?: return null
            // Only the low 8 bits of the XOR are kept, so the sign extension of the mask byte
            // cancels out. For example, a stored 10 xor mask 3 gives 9, which is
            // BACK_MIDDLE_RIGHT, while a result of 128 or more turns negative and matches no
            // location.
            val result = (location xor obfuscation).toByte()

            return DeviceNFCLocation.locationAtIndex(result.toInt())
        } catch (e: NumberFormatException) {
            Log.w(TAG, "Error with parsing string to number", e)
        }

        return null
    }

    /**
     * Builds the text that is hashed: "abc" and "x1" give "ABC X1", and with no model only "ABC".
     */
    private fun normalizeQuery(manufacturer: String?, deviceModel: String?): String? {
        if (manufacturer == null) {
            return null
        }

        // Uppercasing uses the root locale, so the same input hashes the same on every device.
        val locale = Locale.ROOT

        return if (deviceModel == null) {
            manufacturer.uppercase(locale)
        } else {
            "${manufacturer.uppercase(locale)} ${deviceModel.uppercase(locale)}"
        }
    }

    /**
     * Tries the manufacturer-plus-model entry first and falls back to the manufacturer-only entry
     * when that finds nothing. A null manufacturer returns null without hashing.
     */
    fun getLocation(manufacturer: String?, deviceModel: String?): DeviceNFCLocation? {
        if (manufacturer == null) {
            return null
        }

        if (deviceModel != null) {
            val query = normalizeQuery(manufacturer, deviceModel)
            if (query != null) {
                val location = findLocationByHash(query)
                if (location != null) {
                    return location
                }
            }
        }

        val query = normalizeQuery(manufacturer, null)
        return if (query != null)
            findLocationByHash(query)
        else
            null
    }
}
