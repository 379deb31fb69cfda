/*
 * JSON helpers used around the document code. Extension functions read a Base64 certificate, a set
 * of data groups and a timestamp from a JSONObject. The put helpers all return null when given a
 * null object, throw IllegalArgumentException for an empty label, and otherwise return the object
 * itself so calls can be chained. Their emptiness checks let putArrayIfNotEmpty and
 * putObjectIfNotEmpty skip arrays and objects that hold nothing.
 */
package app.document

import android.util.Base64
import android.util.Log
import org.jmrtd.Util
import java.io.ByteArrayInputStream
import java.security.GeneralSecurityException
import java.security.cert.Certificate
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import java.util.Locale
import nl.galtatia.mrtd.model.DGsEnum
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {

    /**
     * Returns null when the field is missing or JSON null, when reading the field throws
     * JSONException, or when the factory rejects the bytes with a GeneralSecurityException, such
     * as CertificateException.
     */
    fun JSONObject.parseCertificate(fieldName: String): Certificate? {
        return try {
            if (!isNull(fieldName)) {
                val certificateString = this.getString(fieldName)
                val certificateFactory = Util.getCertificateFactory("X509")
                certificateFactory.generateCertificate(ByteArrayInputStream(Base64.decode(certificateString, Base64.DEFAULT)))
            } else {
                null
            }
        } catch (e: JSONException) {
            Log.i("JSONUtils", "No public key present in configuration", e)
            null
        } catch (e: GeneralSecurityException) {
            Log.i("JSONUtils", "Could not parse public key in configuration", e)
            null
        }
    }

    /**
     * getJSONArray throws JSONException when the field is missing. Entries are upper-cased with
     * the default locale, must start with "DG" and must match a DGsEnum constant name; any other
     * entry is logged and skipped. Duplicates collapse in the HashSet.
     */
    fun JSONObject.getDataGroupSet(fieldName: String): Set<DGsEnum> {
        val dgsFilterJson = this.getJSONArray(fieldName)
        val dgsFilter = HashSet<DGsEnum>()
        val dgsCount = dgsFilterJson.length()

        for (i in 0 until dgsCount) {
            val dgJson = dgsFilterJson.getString(i)
            if (dgJson == null) {
                Log.i("JSONUtils", "Ignoring DG filter entry: null")
                continue
            }
            val dg = dgJson.uppercase(Locale.getDefault())

            if (!dg.startsWith("DG")) {
                Log.i("JSONUtils", "Ignoring DG filter entry: $dg")
                continue
            }

            try {
                val dg1 = DGsEnum.valueOf(dg)
                dgsFilter.add(dg1)
            } catch (e: IllegalArgumentException) {
                Log.i("JSONUtils", "Ignoring DG entry: $dg", e)
            }

        }

        return dgsFilter
    }

    /**
     * A null collection gives null rather than an empty array. Null elements are dropped, so the
     * array can be shorter than the collection.
     */
    fun toJsonArray(collection: Collection<*>?): JSONArray? {
        if (collection == null) {
            return null
        } else {
            val jsonArray = JSONArray()
            for (o in collection) {
                if (o != null) {
                    jsonArray.put(o)
                }
            }

            return jsonArray
        }
    }

    /**
     * The checks run in a fixed order: a null object returns null, then an empty label throws,
     * then a null value returns the object unchanged. Otherwise put stores the value and returns
     * the same object.
     */
    @Throws(IllegalArgumentException::class)
    fun putBoolean(json: JSONObject?, label: String, value: Boolean?): JSONObject? {
        return if (json == null) {
            null
        } else if (label.length <= 0) {
            throw IllegalArgumentException("Label is empty")
        } else {
            val data = value ?: return json
            json.put(label, data)
        }
    }

    /**
     * Same null, label and value rules as putBoolean.
     */
    fun putInt(json: JSONObject?, label: String, value: Int?): JSONObject? {
        return if (json == null) {
            null
        } else if (label.length <= 0) {
            throw IllegalArgumentException("Label is empty")
        } else {
            val data = value ?: return json
            json.put(label, data)
        }
    }

    /**
     * Same null, label and value rules as putBoolean.
     */
    fun putLong(json: JSONObject?, label: String, value: Long?): JSONObject? {
        return if (json == null) {
            null
        } else if (label.length <= 0) {
            throw IllegalArgumentException("Label is empty")
        } else {
            val data = value ?: return json
            json.put(label, data)
        }
    }

    /**
     * Unlike the other put helpers, a null value returns null instead of the object, and the label
     * is only checked when both object and value are non-null. The value is stored as its toString
     * text, so 5 becomes "5".
     */
    @Throws(IllegalArgumentException::class)
    fun putValue(json: JSONObject?, label: String, value: Any?): JSONObject? {
        return if (json != null && value != null) {
            if (label.length <= 0) {
                throw IllegalArgumentException("Label is empty")
            } else {
                json.put(label, value.toString())
            }
        } else {
            null
        }
    }

    /**
     * Same rules as putBoolean, for String values.
     */
    @Throws(IllegalArgumentException::class)
    fun putString(json: JSONObject?, label: String, value: String?): JSONObject? {
        return if (json == null) {
            null
        } else if (label.length <= 0) {
            throw IllegalArgumentException("Label is empty")
        } else {
            val data = value ?: return json
            json.put(label, data)
        }
    }

    /**
     * A null array leaves the object unchanged but still returns it.
     */
    fun putArray(json: JSONObject?, label: String, array: JSONArray?): JSONObject? {
        return if (json == null) {
            null
        } else if (label.length <= 0) {
            throw IllegalArgumentException("Label is empty")
        } else {
            if (array != null) {
                json.put(label, array)
            }

            return json
        }
    }

    /**
     * A null value leaves the object unchanged but still returns it.
     */
    fun putJsonObject(json: JSONObject?, label: String, value: JSONObject?): JSONObject? {
        return if (json == null) {
            null
        } else if (label.length <= 0) {
            throw IllegalArgumentException("Label is empty")
        } else {
            if (value != null) {
                json.put(label, value)
            }

            return json
        }
    }

    fun isEmptyArray(array: JSONArray?): Boolean {
        return array == null || array.length() == 0
    }

    /**
     * An object whose keys all map to JSON null counts as empty, so {"a": null} gives true.
     */
    fun isEmptyObject(json: JSONObject?): Boolean {
        if (json == null) {
            return true
        } else {
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next() as String
                if (!json.isNull(key)) {
                    return false
                }
            }

            return true
        }
    }

    /**
     * An empty or null array returns the object without checking the label.
     */
    fun putArrayIfNotEmpty(json: JSONObject?, label: String, array: JSONArray?): JSONObject? {
        return if (!isEmptyArray(array)) putArray(json, label, array) else json
    }

    /**
     * The label is checked first, even when the object is null. A null object then gives null
     * through the safe call.
     */
    @Throws(IllegalArgumentException::class)
    fun putObjectIfNotEmpty(json: JSONObject?, label: String, value: JSONObject?): JSONObject? {
        return if (label.length <= 0) {
            throw IllegalArgumentException("Label is empty")
        } else {
            if (!isEmptyObject(value)) json?.put(label, value) else json
        }
    }

    /**
     * optString gives an empty string for a missing field, so missing, null and empty fields all
     * return null.
     */
    fun JSONObject.getDate(fieldName: String): Date? {
        val dateString = optString(fieldName)
        if (!isNull(fieldName) && !dateString.isEmpty()) {
            // Every "Z" becomes "+0000", so the Z pattern letter can parse a UTC suffix.
            var adjusted = dateString.replace("Z", "+0000")
            if (!adjusted.contains(".")) {
                try {
                    // The first 19 characters hold the date and seconds. ".000" is inserted after
                    // them so the SSS part of the pattern can match, and a shorter string throws
                    // JSONException.
                    adjusted = adjusted.substring(0, 19) + ".000" + adjusted.substring(19)
                } catch (e: IndexOutOfBoundsException) {
                    throw JSONException("Unable to parse date $adjusted")
                }
            }

            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())

            return try {
                dateFormat.parse(adjusted)
            } catch (e: ParseException) {
                throw JSONException("Unable to parse date $adjusted")
            }
        } else {
            return null
        }
    }
}
