/*
 * Turns the server's versioned client configuration JSON into a settings object whose setters are
 * private, so fromJson is the only place values are filled in. Each version threshold adds fields
 * on top of the defaults, and a later block can overwrite an earlier one, as version 5 does with
 * the analytics flags. A missing required field, or a version below 2, ends in
 * IllegalArgumentException.
 */
package app.document

import app.document.JsonUtils.getDataGroupSet
import app.document.JsonUtils.parseCertificate
import nl.galtatia.mrtd.model.DGsEnum
import nl.galtatia.mrtd.model.SessionType
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.security.cert.Certificate

open class ClientConfiguration : Serializable {
    var analyticsEnabled: Boolean = false
        private set
    var excludeVizAndDataGroupsData: Boolean = false
        private set
    var ocrCommit: Boolean = true
        private set
    var vizCommit: Boolean = true
        private set

    var sessionType: SessionType = SessionType.STANDARD
        private set
    var icaoDgsFilter: Set<DGsEnum>? = emptySet<DGsEnum>()
        get() {
            // A null or empty filter reads back as null. Callers therefore see null both when no
            // filter was parsed and when the server sent an empty set.
            if (field.isNullOrEmpty()) {
                return null
            }
            return field
        }
        private set

    var transportEncryptionCertificate: Certificate? = null
        private set

    companion object {
        fun fromJson(json: JSONObject): ClientConfiguration {
            val config: ClientConfiguration = ClientConfiguration()

            try {
                val finalConfigJson: JSONObject = json.getJSONObject("config")
                // version is read from the outer object, while every setting comes from the nested
                // config object.
                val version = json.getInt("version")
                // Customization is only support for version 2 and up!
                val customizationSupported = version >= 2
                if (customizationSupported) {
                    // Parse the session type
                    try {
                        // An absent or unknown session type name makes valueOf throw
                        // IllegalArgumentException, which is caught so the type falls back to
                        // STANDARD.
                        config.sessionType = SessionType.valueOf(
                            finalConfigJson.optString(
                                "application_session_type"
                            )
                        )
                    } catch (e: IllegalArgumentException) {
                        config.sessionType = SessionType.STANDARD
                    }
                    // getBoolean throws if dgs_filter_enabled is missing, so every config from
                    // version 2 on must carry it. When it is false, the filter keeps its empty
                    // default and reads as null.
                    if (finalConfigJson.getBoolean("dgs_filter_enabled")) {
                        config.icaoDgsFilter = finalConfigJson.getDataGroupSet(
                            "icao_dgs_filter"
                        )
                    }
                }
                // Customization is only support for version 3 (not for 2) and up!
                val customizationPanelSupported = version >= 3
                if (customizationPanelSupported) {
                    // View commit or rollback
                    config.vizCommit = finalConfigJson.getJSONObject("viz").getBoolean("commit")
                    config.ocrCommit = finalConfigJson.getJSONObject("ocr").getBoolean("commit")
                }
                // Version 4 has the analytics flag at the top level of the config
                if (version == 4) {
                    // The check is for exactly version 4, so this top-level flag is not read for
                    // version 5 and up, which take analytics from a nested object instead.
                    config.analyticsEnabled = finalConfigJson.getBoolean("analytics_posting_enabled")

                    // Version 4 has no exclusion setting, so data is never excluded
                    config.excludeVizAndDataGroupsData = false
                }
                // transport_encryption_certificate is only available from
                // version 4 onwards!
                val canHaveTransportEncryption = version >= 4
                if (canHaveTransportEncryption) {
                    // get the transport encryption cert
                    config.transportEncryptionCertificate = finalConfigJson.parseCertificate(
                        "transport_encryption_certificate"
                    )
                }
                // Analytics config is only present from version 5 onwards!
                val hasAnalyticsConfig = version >= 5
                // For example, version 5 takes analyticsEnabled from analytics.posting_enabled,
                // while version 4 takes it from analytics_posting_enabled and forces the exclusion
                // flag to false.
                if (hasAnalyticsConfig) {
                    val analyticsJson: JSONObject = finalConfigJson.getJSONObject("analytics")
                    config.analyticsEnabled = analyticsJson.getBoolean("posting_enabled")
                    config.excludeVizAndDataGroupsData = analyticsJson.getBoolean(
                        "exclude_viz_and_data_groups_data"
                    )
                }

                // Versions below 2 skip every block above and are rejected here. For example,
                // version 1 with a valid config object still throws.
                if (!customizationSupported) {
                    // Not supported, throw
                    throw IllegalArgumentException(
                        "No longer supported config version (" +
                                version +
                                ")!"
                    )
                }
            } catch (e: JSONException) {
                // A missing or mistyped required field becomes the same exception type as the
                // version check, so callers handle both cases alike.
                throw IllegalArgumentException("Unable to parse client configuration!")
            }
            return config
        }
    }
}
