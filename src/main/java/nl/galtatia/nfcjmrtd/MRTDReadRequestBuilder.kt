package nl.galtatia.nfcjmrtd

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import callback.SuccessCallback
import docmetadata.DocumentInfoLookup
import docmetadata.DocumentLookupResult
import docmetadata.LocalDocumentDB
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import nl.galtatia.cert.CertUtil
import nl.galtatia.cert.TrustedCertStore
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.ReadIDSession
import org.jmrtd.AccessKeySpec
import passport.NfcStateStore
import security.BKSProvider

/**
 * Builder class for the [MRTDReadRequest] class.
 */
@Keep
class MRTDReadRequestBuilder(private val context: Context) {

    private var documentType: DocumentType? = null
    private var documentCode: String? = null
    private var issuingCountryCode: String? = null
    private var dateOfBirth: String? = null
    private var dateOfExpiry: String? = null
    private var eDLVersion: String? = null
    /**
     * Defaults when not set: access control AUTO, extended length APDUs DISABLED, resuming NFC
     * reading allowed.
     */
    private var accessControlOption: AccessControlOption = AccessControlOption.AUTO
    private var extendedLengthAPDUPreference: ExtendedLengthAPDUPreference = ExtendedLengthAPDUPreference.DISABLED

    private var allowedFIDs: ArrayList<Short>? = null

    private var debugEnabled = false
    /**
     * Null means the caller never set it, which is kept distinct from false. Null is handed as is
     * to the configuration builder.
     */
    private var isAAEnabled: Boolean? = null
    private var isEaccaEnabled: Boolean? = null
    private var internalConfiguration: InternalConfiguration? = null

    private var trustedCertStores: Collection<TrustedCertStore> = emptyList()
    private var localDocumentDB: LocalDocumentDB? = null
    private var cscaKeyStoreType: String? = null
    private var allowResumeNFCReading = true

    /**
     * Builds the [MRTDReadRequest] with the currently configured settings,
     * using the access key stored for the session.
     */
    fun build(readIDSession: ReadIDSession, resultCallback: ResultCallback) {
        // Only withICAOMRZData or withEDLMRZData set documentType. This check throws
        // IllegalStateException before any access key is resolved or stored.
        check(this.documentType != null) { "Document type has not been configured" }
        // Without an explicit key, the one stored for this session is required. resolveAccessKey
        // throws IllegalArgumentException if none exists.
        val accessKeySpec = resolveAccessKey(readIDSession, null)
        val documentInfoLookup = createDocumentInfoLookup(readIDSession)
        // The request reaches resultCallback only when the lookup calls back. A null lookup result
        // still produces a request.
        getDocumentMetadata(documentInfoLookup) { documentLookupResult ->
            val readRequest = createReadRequest(readIDSession, accessKeySpec, documentLookupResult as DocumentLookupResult?)
            resultCallback.onResult(readRequest)
        }
    }

    /**
     * Builds the [MRTDReadRequest] with the currently configured settings.
     * A given access key is stored for the session; without one, the access key
     * stored for the session is used.
     */
    fun build(
        readIDSession: ReadIDSession,
        accessKeySpec: AccessKeySpec?,
        resultCallback: ResultCallback
    ) {
        check(this.documentType != null) { "Document type has not been configured" }
        // A given key is stored for the session before the lookup starts. Later build calls
        // without a key then reuse it.
        val resolvedAccessKey = resolveAccessKey(readIDSession, accessKeySpec)
        val documentInfoLookup = createDocumentInfoLookup(readIDSession)
        getDocumentMetadata(documentInfoLookup) { documentLookupResult ->
            val readRequest =
                createReadRequest(readIDSession, resolvedAccessKey, documentLookupResult as DocumentLookupResult?)
            resultCallback.onResult(readRequest)
        }
    }

    private fun createDocumentInfoLookup(readIDSession: ReadIDSession): DocumentInfoLookup {
        val localDocumentDB = this.localDocumentDB
        // A database set through withMetadataDBFromRawResource takes precedence over the default
        // lookup source.
        return if (localDocumentDB != null) {
            DocumentInfoLookup(context, localDocumentDB, readIDSession)
        } else {
            DocumentInfoLookup(context, readIDSession)
        }
    }

    private fun buildMRTDConfiguration(
        readIDSession: ReadIDSession,
        accessKey: AccessKeySpec,
        documentLookupResult: DocumentLookupResult?
    ): MRTDConfiguration {
        val configurationBuilder = MRTDConfigurationBuilder()
        configurationBuilder.setDocumentType(documentType)
            .setReadIDSession(readIDSession)
            .setAccessKey(accessKey)
            .setAllowedFIDs(allowedFIDs)
            .setExtendedLengthApduPreference(extendedLengthAPDUPreference)
            .setAccessControlOption(accessControlOption)
            .setAccessInfo(documentLookupResult)
            .setAAEnabled(isAAEnabled)
            .setEACCAEnabled(isEaccaEnabled)
            .setDebugModeEnabled(debugEnabled)
            .setInternalConfiguration(internalConfiguration)
        return configurationBuilder.build()
    }

    /**
     * Builder fields are read when this runs, which is inside the lookup callback. Changes made to
     * the builder after build returns but before that callback are included.
     */
    private fun createReadRequest(
        readIDSession: ReadIDSession,
        accessKeySpec: AccessKeySpec,
        documentLookupResult: DocumentLookupResult?
    ): MRTDReadRequest {
        val configuration =
            buildMRTDConfiguration(readIDSession, accessKeySpec, documentLookupResult)
        return MRTDReadRequest(
            readIDSession,
            accessKeySpec,
            accessControlOption,
            extendedLengthAPDUPreference,
            configuration,
            trustedCertStores,
            cscaKeyStoreType,
            allowResumeNFCReading,
        )
    }

    private fun getDocumentMetadata(
        documentInfoLookup: DocumentInfoLookup,
        callback: SuccessCallback
    ) {
        // A null documentType falls to the else branch, but both build methods reject that case
        // first.
        when (documentType) {
            DocumentType.ICAO_MRTD -> documentInfoLookup.queryIcaoDocument(
                documentCode,
                issuingCountryCode,
                dateOfBirth,
                dateOfExpiry,
                callback
            )
            // A null version is queried as 0; "3" is queried as 3. A non-numeric version such as
            // "v3" ends in the catch. The catch also covers any NumberFormatException raised
            // inside queryDocument.
            DocumentType.EU_EDL -> try {
                val version = eDLVersion
                documentInfoLookup.queryDocument(
                    documentCode,
                    issuingCountryCode,
                    version?.toInt() ?: 0,
                    callback
                )
            } catch (ex: NumberFormatException) {
                // An unparsable eDL version yields no metadata
                callback.onSuccess(null)
            }
            else -> callback.onSuccess(null)
        }
    }

    private fun resolveAccessKey(
        readIDSession: ReadIDSession,
        accessKeySpec: AccessKeySpec?
    ): AccessKeySpec {
        // A given key is persisted for the session as well as returned.
        return if (accessKeySpec != null) {
            NfcStateStore.setAccessKey(accessKeySpec, readIDSession)
            accessKeySpec
        } else {
            val profileAccessKey = NfcStateStore.getAccessKey(readIDSession)
            requireNotNull(profileAccessKey) { "No access-key was set" }
            profileAccessKey
        }
    }

    /**
     * Sets the access control option which determines the authentication mechanism
     * to use for the attempt to read the chip.
     * @param accessControlOption The [AccessControlOption] to set.
     * @return this [MRTDReadRequestBuilder] for chaining calls.
     */
    fun withAccessControlOption(accessControlOption: AccessControlOption): MRTDReadRequestBuilder {
        this.accessControlOption = accessControlOption
        return this
    }

    fun withAllowResumeNFCReading(allowResumeNFCReading: Boolean): MRTDReadRequestBuilder {
        this.allowResumeNFCReading = allowResumeNFCReading
        return this
    }

    /**
     * Adds a data group FID to the set of allowed FIDs that can be read from the chip.
     * Any data group FIDs not included in this list will get blocked when reading from a chip.
     * @param fid The FID to add to the set of allowed FIDs that can be read from the chip.
     * @return this [MRTDReadRequestBuilder] for chaining calls.
     */
    fun withAllowedFID(fid: Short): MRTDReadRequestBuilder {
        // The list is created on first use. Duplicates are kept because it is a plain list.
        if (allowedFIDs == null) {
            allowedFIDs = ArrayList()
        }
        allowedFIDs?.add(fid)
        return this
    }

    /**
     * Sets the list of data group FIDs that can be read from the chip, overwriting any values set in
     * prior calls to either [withAllowedFIDs] or [withAllowedFID].
     * Any data group FIDs not included in this list will get blocked when reading from a chip.
     * @param fids The FIDs to be set as the allowed FIDs that can be read from the chip.
     * @return this [MRTDReadRequestBuilder] for chaining calls.
     */
    fun withAllowedFIDs(fids: List<Short>?): MRTDReadRequestBuilder {
        // Copies the caller's list, so later changes to it do not affect this builder. Null clears
        // any FIDs added before.
        allowedFIDs = fids?.let { ArrayList(it) }
        return this
    }

    /**
     * Sets the [TrustedCertStore]s to use as CSCA sources.
     * @param trustedCertStores The collection of [TrustedCertStore]s to use.
     * @return this [MRTDReadRequestBuilder] for chaining calls.
     */
    fun withCSCAFromTrustedCertStores(trustedCertStores: Collection<TrustedCertStore>): MRTDReadRequestBuilder {
        // Replaces, not merges. Whichever of this and withCSCAKeyStoreFromRawResource runs last
        // wins.
        this.trustedCertStores = trustedCertStores
        return this
    }

    fun withCSCAKeyStoreFromRawResource(resourceId: Int): MRTDReadRequestBuilder {
        try {
            // use closes the resource stream even on failure. If opening or loading fails,
            // trustedCertStores and cscaKeyStoreType keep their earlier values.
            context.resources.openRawResource(resourceId).use { keyStoreInput ->
                KeyStore.getInstance("BKS", BKSProvider.getProvider()).apply {
                    load(keyStoreInput, "".toCharArray())
                    try {
                        // On GeneralSecurityException the previous stores stay in place, yet
                        // cscaKeyStoreType below is still set to the loaded store's type.
                        trustedCertStores =
                            setOf(CertUtil.createTrustedCertStore("csca", this))
                    } catch (ex: GeneralSecurityException) {
                        Log.w(
                            "MRTDReadRequestBuilder",
                            "Could not set keystore as trusted certificate store",
                            ex
                        )
                    }
                    cscaKeyStoreType = this.type
                }
            }
        } catch (e: Exception) {
            // Every failure is only logged, and the builder is returned for chaining as usual.
            Log.w(
                "MRTDReadRequestBuilder",
                "Exception during CSCA keystore loading, continuing with null keystore.",
                e
            )
        }
        return this
    }

    /**
     * Sets whether debug mode is enabled.
     * @param debugEnabled Whether debug mode is enabled.
     * @return this [MRTDReadRequestBuilder] for chaining calls.
     */
    fun withDebugEnabled(debugEnabled: Boolean): MRTDReadRequestBuilder {
        this.debugEnabled = debugEnabled
        return this
    }

    fun withEACCAEnabled(isEaccaEnabled: Boolean): MRTDReadRequestBuilder {
        this.isEaccaEnabled = isEaccaEnabled
        return this
    }

    /**
     * Switches to EU_EDL and clears the ICAO dates. Whichever MRZ setter runs last decides the
     * document type.
     */
    fun withEDLMRZData(documentCode: String?, issuingCountryCode: String?, eDLVersion: String?): MRTDReadRequestBuilder {
        documentType = DocumentType.EU_EDL
        this.documentCode = documentCode
        this.issuingCountryCode = issuingCountryCode
        dateOfBirth = null
        dateOfExpiry = null
        this.eDLVersion = eDLVersion
        return this
    }

    fun withExtendedLengthAPDUPreference(
        extendedLengthAPDUPreference: ExtendedLengthAPDUPreference
    ): MRTDReadRequestBuilder {
        this.extendedLengthAPDUPreference = extendedLengthAPDUPreference
        return this
    }

    /**
     * Sets the ICAO MRZ data used to look up the document metadata.
     * @param documentCode The document code from the MRZ.
     * @param issuingCountryCode The issuing country code from the MRZ.
     * @param dateOfBirth The date of birth from the MRZ.
     * @param dateOfExpiry The date of expiry from the MRZ.
     * @return this [MRTDReadRequestBuilder] for chaining calls.
     */
    fun withICAOMRZData(
        documentCode: String?,
        issuingCountryCode: String?,
        dateOfBirth: String?,
        dateOfExpiry: String?
    ): MRTDReadRequestBuilder {
        // Switches to ICAO_MRTD and clears the eDL version, so stale fields from the other
        // document type never reach the lookup.
        documentType = DocumentType.ICAO_MRTD
        this.documentCode = documentCode
        this.issuingCountryCode = issuingCountryCode
        this.dateOfBirth = dateOfBirth
        this.dateOfExpiry = dateOfExpiry
        eDLVersion = null
        return this
    }

    fun withInternalConfiguration(configuration: InternalConfiguration): MRTDReadRequestBuilder {
        internalConfiguration = configuration
        return this
    }

    fun withAAEnabled(enabled: Boolean): MRTDReadRequestBuilder {
        isAAEnabled = enabled
        return this
    }

    /**
     * The IOException comes from constructing LocalDocumentDB from the stream. On failure the
     * previously set database stays.
     */
    @Throws(IOException::class)
    internal fun withMetadataDBFromRawResource(rawResource: InputStream): MRTDReadRequestBuilder {
        localDocumentDB = LocalDocumentDB(rawResource, "", null)
        return this
    }

    /**
     * Enum for indicating a preference for the access control authentication mechanism.
     */
    @Keep
    enum class AccessControlOption {
        AUTO,
        BAC_PREFERRED,
        PACE_PREFERRED,
        BAC_ONLY,
        PACE_ONLY
    }

    /**
     * Enum for indicating a preference for using extended length APDUs.
     */
    @Keep
    enum class ExtendedLengthAPDUPreference {
        AUTO,
        DISABLED
    }

    @Keep
    interface ResultCallback {
        /**
         * Callback indicating that the MRTD read request has been created.
         * @param readRequest The created [MRTDReadRequest] that can be used to start reading the MRTD.
         */
        fun onResult(readRequest: MRTDReadRequest)
    }

}
