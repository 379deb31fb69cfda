package app.document

import android.util.Log

import connector.ConnectorConfiguration

import org.json.JSONArray
import org.json.JSONObject

import nl.galtatia.mrtd.model.API
import nl.galtatia.mrtd.model.App
import nl.galtatia.mrtd.model.Chip
import nl.galtatia.mrtd.model.DeviceInfo
import nl.galtatia.mrtd.model.Dimension
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.mrtd.model.ExceptionLogItem
import nl.galtatia.mrtd.model.Feature
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.MRTDConfigurationPreferences
import nl.galtatia.mrtd.model.NFC
import nl.galtatia.mrtd.model.NFCAttempt
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCount
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCounts
import nl.galtatia.mrtd.model.NFCPerformanceMetric
import nl.galtatia.mrtd.model.NFCPerformanceMetrics
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.OCRConfiguration
import nl.galtatia.mrtd.model.OCRSession
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.mrtd.model.QualityCriterion
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.Rect
import nl.galtatia.mrtd.model.VIZ
import nl.galtatia.mrtd.model.VIZCapture
import nl.galtatia.mrtd.model.VIZCaptureRequest
import nl.galtatia.mrtd.model.VIZCaptureResult
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZImages
import nl.galtatia.mrtd.model.VIZOCRSession
import nl.galtatia.mrtd.model.VIZQRCodeSession
import nl.galtatia.mrtd.model.api.APICall
import nl.galtatia.mrtd.model.api.Metadata

/**
 * The toJson and toJsonArray extensions are members of this object, so code outside it can call
 * them only where the object is in scope, for example inside with(ReadIDSessionSerializer) { ...
 * }.
 */
object ReadIDSessionSerializer {

    // region [] VIZImage + Children --------------------------------------------------------------------------------------

    private fun vizImageToJson(
        vizImage: VIZImage?,
        readCallback: ReadCallback?
    ): JSONObject? {
        // Null stands for an image that was not captured; the caller receives null for that side.
        if (vizImage == null) return null
        val vizImageJson = JSONObject()

        vizImageJson.putString("description", vizImage.description)
        vizImageJson.putString("captureMode", vizImage.captureMode?.enumName())
        vizImageJson.putJsonObject("qualityCriteria", vizImage.qualityCriteria?.toJson())
        vizImageJson.putJsonObject("features", vizImage.features?.toJson())
        // The OCR and QR code sub-sessions may come back null because of the callback, even when
        // the image itself has them.
        vizImageJson.putJsonObject("ocrSession", vizImage.vizocrSession?.toJson(readCallback))
        vizImageJson.putJsonObject(
            "qrCodeSession",
            vizImage.vizqrCodeSession?.toJson(readCallback)
        )

        return vizImageJson
    }

    private fun Feature.toJson(): JSONObject {
        val featureJson = JSONObject()

        featureJson.putJsonObject("coordinates", this.coordinates?.toJson())
        featureJson.putString("result", this.result?.enumName())
        featureJson.putBoolean("required", this.isRequired)

        return featureJson
    }

    private fun Features.toJson(): JSONObject {
        val featuresJson = JSONObject()

        featuresJson.putJsonObject("faceImage", this.faceImage?.toJson())
        featuresJson.putJsonObject("mrz", this.mrz?.toJson())
        featuresJson.putJsonObject("qrCode", this.qrCode?.toJson())
        featuresJson.putJsonObject("document", this.document?.toJson())

        return featuresJson
    }

    private fun QualityCriteria.toJson(): JSONObject {
        val qualityCriteriaJson = JSONObject()

        qualityCriteriaJson.putJsonObject("noFinger", this.noFinger?.toJson())
        qualityCriteriaJson.putJsonObject("noGlare", this.noGlare?.toJson())
        qualityCriteriaJson.putJsonObject("sharpImage", this.sharpImage?.toJson())

        return qualityCriteriaJson
    }

    private fun QualityCriterion.toJson(): JSONObject {
        val qualityCriterionJson = JSONObject()

        qualityCriterionJson.putBoolean("required", this.isRequired)
        qualityCriterionJson.putString("result", this.result?.enumName())

        return qualityCriterionJson
    }

    private fun Rect.toJson(): JSONObject {
        val rectJson = JSONObject()

        rectJson.putInt("x", this.x)
        rectJson.putInt("y", this.y)
        rectJson.putInt("width", this.width)
        rectJson.putInt("height", this.height)

        return rectJson
    }

    // endregion

    // region [] VIZImages + Children VIZImage, VIZOCRSession --------------------------------------------------------------------------------------

    private fun vizImagesToJson(
        vizImages: VIZImages?,
        readCallback: ReadCallback?
    ): JSONObject? {
        // A missing VIZImages gives null; a missing single side gives null only for that side.
        if (vizImages == null) return null
        val vizImagesJson = JSONObject()

        vizImagesJson.putJsonObject("vizFront", vizImageToJson(vizImages.frontVizImage, readCallback))
        vizImagesJson.putJsonObject("vizBack", vizImageToJson(vizImages.backVizImage, readCallback))
        vizImagesJson.putJsonObject("vizCustom", vizImageToJson(vizImages.customVizImage, readCallback))

        return vizImagesJson
    }

    // endregion

    // region [] VIZOCRSession Children --------------------------------------------------------------------------------------

    private fun VIZOCRSession.toJson(
        readCallback: ReadCallback?
    ): JSONObject? {
        // The MRZ result is written when no callback is given or when the callback has isOcrCommit
        // set; a callback with it unset drops the whole block, not just the MRZ text.
        if (readCallback != null && !readCallback.isOcrCommit) return null
        val vizOcrSessionJson = JSONObject()

        vizOcrSessionJson.putString("mrz", this.mrz)
        vizOcrSessionJson.putString("mrzType", this.mrzType?.enumName())

        return vizOcrSessionJson
    }

    // endregion

    // region [] VIZQRCodeSession Children --------------------------------------------------------------------------------------

    private fun VIZQRCodeSession.toJson(
        readCallback: ReadCallback?
    ): JSONObject? {
        // Same rule as the OCR session: a callback whose isOcrCommit is unset drops the QR code
        // result entirely.
        if (readCallback != null && !readCallback.isOcrCommit) return null
        val vizQrCodeSessionJson = JSONObject()

        vizQrCodeSessionJson.putString("qrResult", this.qrResult)
        vizQrCodeSessionJson.putString("qrCodeType", this.qrCodeType?.enumName())

        return vizQrCodeSessionJson
    }

    // endregion

    // region [] API Children APICall --------------------------------------------------------------------------------------

    private fun API.toJson(): JSONObject? {
        val apiJson = JSONObject()

        apiJson.putObjectIfNotEmpty("metadata", this.metadata?.toJson())

        return apiJson
    }


    /**
     * Each API call is nested under its own key; the caller decides whether an empty result is
     * kept.
     */
    private fun Metadata.toJson(): JSONObject? {
        val metadataJson = JSONObject()

        metadataJson.putObjectIfNotEmpty("getDocumentInfo", this.getDocumentInfo?.toJson())
        metadataJson.putObjectIfNotEmpty("getDeviceInfo", this.getDeviceInfo?.toJson())

        return metadataJson
    }

    private fun APICall.toJson(): JSONObject {
        val jsonObject = JSONObject()

        jsonObject.putLong("duration", this.duration)
        jsonObject.putBoolean("timeout", this.timeout)

        return jsonObject
    }

    // endregion

    // region [] VizCapture Children --------------------------------------------------------------------------------------

    fun VIZ?.toJson(): JSONObject? {
        if (this == null) return null
        val vizJson = JSONObject()

        vizJson.putJsonObject("front", this.front?.toJson())
        vizJson.putJsonObject("back", this.back?.toJson())
        vizJson.putJsonObject("custom", this.custom?.toJson())

        return vizJson
    }

    fun VIZCapture?.toJson(): JSONObject? {
        if (this == null) return null
        val vizCaptureJson = JSONObject()

        if (allowedPageConfigurations != null) {
            val pageConfigsJsonArray = JSONArray()
            // Page configurations are copied as-is, keeping their order.
            for (currentPageConfig in allowedPageConfigurations) {
                pageConfigsJsonArray.put(currentPageConfig)
            }
            vizCaptureJson.putArray("allowedPageConfigurations", pageConfigsJsonArray)
        }



        vizCaptureJson.putString("failureCase", this.failureCause)
        vizCaptureJson.putLong("cancelledAfter", this.cancelledAfter)
        vizCaptureJson.putString("completion", this.completion?.enumName())
        vizCaptureJson.putJsonObject("request", this.request?.toJson())
        vizCaptureJson.putJsonObject("result", this.result?.toJson())

        return vizCaptureJson
    }

    fun VIZCaptureRequest?.toJson(): JSONObject? {
        if (this == null) return null
        val vizCaptureRequestJson = JSONObject()

        vizCaptureRequestJson.putString("description", this.description)
        vizCaptureRequestJson.putBoolean("requireSharpImage", this.requireSharpImage)
        vizCaptureRequestJson.putBoolean("requireNoGlareOnDocument", this.requireNoGlareOnDocument)
        vizCaptureRequestJson.putBoolean("requireNoFingerOnDocument", this.requireNoFingerOnDocument)
        vizCaptureRequestJson.putBoolean("requireMRZ", this.requireMRZ)
        vizCaptureRequestJson.putBoolean("requireQRCode", this.requireQRCode)
        vizCaptureRequestJson.putBoolean("requireFaceImage", this.requireFaceImage)
        vizCaptureRequestJson.putBoolean("allowLoweringQualityRequirements", this.allowLoweringQualityRequirements)
        vizCaptureRequestJson.putBoolean("allowDisregardingMRZRequirement", this.allowDisregardingMRZRequirement)
        vizCaptureRequestJson.putBoolean("allowDisregardingQRCodeRequirement", this.allowDisregardingQRCodeRequirement)
        vizCaptureRequestJson.putBoolean("allowDisregardingFaceImageRequirement", this.allowDisregardingFaceImageRequirement)
        vizCaptureRequestJson.putLong("allowManualCaptureAfter", this.allowManualCaptureAfter)

        vizCaptureRequestJson.putValue("mrzValidation", this.mrzValidation)

        return vizCaptureRequestJson
    }

    fun VIZCaptureResult?.toJson(): JSONObject? {
        if (this == null) return null
        val vizCaptureResultJson = JSONObject()

        vizCaptureResultJson.putString("pageCaptureConfigurationName", this.pageCaptureConfigurationName)
        vizCaptureResultJson.putLong("documentFirstSeenAfter", this.documentFirstSeenAfter)
        vizCaptureResultJson.putLong("documentCapturedAfter", this.documentCapturedAfter)
        vizCaptureResultJson.putInt("numberOfFullResAttempts", this.numberOfFullResAttempts)
        vizCaptureResultJson.putInt("fileSize", this.fileSize)

        // The dimension is written as one string rather than as an object; toDimensionString holds
        // the format and the null cases.
        vizCaptureResultJson.putString("dimension", this.dimension.toDimensionString())
        return vizCaptureResultJson
    }

    fun Dimension?.toDimensionString(): String? {
        return if (this != null) {
            // Local copies give stable values for the null check, since properties of a class from
            // another module cannot be smart-cast.
            val width: Int? = this.width
            val height: Int? = this.height

            // Both sides must be present; width 1920 and height 1080 give "1920 x 1080". A missing
            // side, or a missing dimension, is logged and yields null.
            if (width != null && height != null) {
                "${this.width} x ${this.height}"
            } else {
                Log.e("CSRIDSessionSerializer", "Invalid dimension, width or height is null")
                null
            }
        } else {
            Log.e("CSRIDSessionSerializer", "Dimension is null")
            null
        }
    }

    // endregion

    fun NFCCommunicationStatusCodeCount?.toJson(): JSONObject? {
        if (this == null) return null
        val nfcStatusCodeCountJson = JSONObject()

        nfcStatusCodeCountJson.putInt("count", this.count)
        nfcStatusCodeCountJson.putString("statusCode", this.statusCode)

        return nfcStatusCodeCountJson
    }

    fun Collection<NFCCommunicationStatusCodeCount>?.toJsonArray(): JSONArray? {
        // A null or empty collection gives null rather than an empty array, so callers can leave
        // the key out.
        if (this.isNullOrEmpty()) return null

        val nfcStatusCodeCountJsonArray = JSONArray()
        for (nfcStatusCodeCount in this) {
            val json = nfcStatusCodeCount.toJson()
            // Entries that serialize to an empty object are skipped, so the array holds only
            // entries with content.
            if (json.isEmptyObject()) {
                continue
            }
            nfcStatusCodeCountJsonArray.put(json)
        }
        // If every entry was skipped, the result is null as well, matching the empty-input case.
        return nfcStatusCodeCountJsonArray.takeIf {
            nfcStatusCodeCountJsonArray.length() != 0
        }
    }

    /**
     * A null or empty log gives null; otherwise each item becomes one object, in log order.
     */
    fun List<ExceptionLogItem>?.toJsonArray(): JSONArray? {
        if (this.isNullOrEmpty()) return null
        val exceptionLogArray = JSONArray()
        for (exceptionLogItem in this) {
            val exceptionLogItemJson = JSONObject()
            exceptionLogItemJson.putString("level", exceptionLogItem.level)
            exceptionLogItemJson.putString("category", exceptionLogItem.category)
            exceptionLogItemJson.putString("message", exceptionLogItem.message)
            exceptionLogItemJson.putString("stackTrace", exceptionLogItem.stackTrace)
            exceptionLogItemJson.putLong("timestamp", exceptionLogItem.timestamp)
            exceptionLogArray.put(exceptionLogItemJson)
        }

        return exceptionLogArray
    }


    fun App?.toJson(): JSONObject? {
        if (this == null) return null
        val appJson = JSONObject()
        appJson.putString("appVersion", this.appVersion)
        appJson.putString("customerName", this.customerName)
        appJson.putString("packageName", this.packageName)
        return appJson
    }

    fun Chip?.toJson(): JSONObject? {
        if (this == null) return null
        val chipJson = JSONObject()
        if (this.chipTypes != null) {
            val chipTypeArray = JSONArray()
            val chipTypeSet = this.chipTypes
            for (chipType in chipTypeSet) {
                // Null chip types are skipped; the rest are written using their toString() form.
                if (chipType != null) {
                    chipTypeArray.put(chipType.toString())
                }
            }
            chipJson.putArray("chipTypes", chipTypeArray)
        }

        chipJson.putBoolean("chipRead", this.chipRead)
        chipJson.putBoolean("extendedLengthAPDUSupported", this.extendedLengthAPDUSupported)
        return chipJson
    }

    fun DeviceInfo?.toJson(): JSONObject? {
        if (this == null) return null
        val deviceInfoJson = JSONObject()
        deviceInfoJson.putString("brand", this.brand)
        deviceInfoJson.putBoolean("extendedLengthApduSupported", this.extendedLengthApduSupported)
        deviceInfoJson.putString("manufacturer", this.manufacturer)
        deviceInfoJson.putInt("maxTransceiveLength", this.maxTransceiveLength)
        deviceInfoJson.putString("model", this.model)
        deviceInfoJson.putString("OSVersion", this.osVersion)
        deviceInfoJson.putString("platform", this.platform)
        return deviceInfoJson
    }

    fun DocumentMetadata?.toJson(): JSONObject? {
        // When all six fields are null there is nothing to report, so no object is produced
        // instead of an empty one.
        if (
            this == null || (
            this.accessControlLimitation == null &&
            this.extendedLengthAPDUFallbackSupport == null &&
            this.nfcReadLocation == null &&
            this.nfcChipSupport == null &&
            this.creationTimestamp == null &&
            this.source == null)
        )
            return null

        val documentMetadataJson = JSONObject()
        documentMetadataJson.putBoolean(
            "extendedLengthAPDUFallbackSupport",
            this.extendedLengthAPDUFallbackSupport
        )
        documentMetadataJson.putString(
            "accessControlLimitation",
            this.accessControlLimitation?.enumName()
        )
        documentMetadataJson.putString("nfcReadLocation", this.nfcReadLocation?.enumName())
        documentMetadataJson.putString("nfcChipSupport", this.nfcChipSupport?.enumName())
        documentMetadataJson.putString("source", this.source?.enumName())
        documentMetadataJson.putLong("creationTimestamp", this.creationTimestamp)

        return documentMetadataJson
    }

    /**
     * name is the declared constant identifier and ignores any toString override, so renaming an
     * enum constant changes the serialized value.
     */
    private fun Enum<*>.enumName() = this.name

    /**
     * The connector configuration is used only by the MRTD configuration; the other library fields
     * do not depend on it.
     */
    fun Lib?.toJson(connectorConfiguration: ConnectorConfiguration?): JSONObject? {
        if (this == null) return null
        val libJson = JSONObject()

        libJson.putString("coreVersion", this.coreVersion)
        libJson.putString("mobileCountryCode", this.mobileCountryCode)
        libJson.putString("ocrVersion", this.ocrVersion)
        libJson.putString("nfcVersion", this.nfcVersion)

        libJson.putJsonObject("ocrConfiguration", this.ocrConfiguration?.toJson())
        libJson.putString("mobileCountryCode", this.mobileCountryCode)
        libJson.putString("ocrVersion", this.ocrVersion)
        libJson.putString("nfcVersion", this.nfcVersion)
        libJson.putJsonObject("mrtdConfiguration", this.mrtdConfiguration.toJson(connectorConfiguration))
        libJson.putJsonObject("mrtdConfigurationPreferences", this.mrtdConfigurationPreferences.toJson())

        return libJson
    }

    fun MRTDConfiguration?.toJson(connectorConfiguration: ConnectorConfiguration?): JSONObject? {
        if (this == null) return null
        val mrtdConfigJson = JSONObject()
        if (this.allowedFIDs != null) {
            val allowedFIDs = this.allowedFIDs
            val contentArray = JSONArray()
            for (currentFID in allowedFIDs) {
                // toShort() keeps only the low 16 bits of a wider integer, so an Int FID of 286 is
                // written as 286, while 65535 would be written as -1.
                contentArray.put(currentFID.toShort())
            }
            mrtdConfigJson.putArray("allowedFids", contentArray)
        }

        mrtdConfigJson.putBoolean("AAEnabled", this.aaEnabled)
        mrtdConfigJson.putBoolean("BACByDefaultEnabled", this.bacByDefaultEnabled)
        // The three connector settings are written only when a configuration is passed; otherwise
        // these keys are absent from the MRTD configuration.
        if (connectorConfiguration != null) {
            mrtdConfigJson.putValue("clientServerBaseURL", connectorConfiguration.clientServerBaseURL)
            mrtdConfigJson.putInt("clientServerHttpRetries", connectorConfiguration.clientServerHttpRetries)
            mrtdConfigJson.putLong("clientServerHttpWaitPeriod", connectorConfiguration.clientServerHttpWaitPeriod)
        }

        mrtdConfigJson.putString("CSCAKeyStoreTypeName", this.cscaKeyStoreTypeName)
        mrtdConfigJson.putBoolean("debugModeEnabled", this.debugModeEnabled)
        mrtdConfigJson.putBoolean("extendedLengthAPDUEnabled", this.extendedLengthAPDUEnabled)
        mrtdConfigJson.putBoolean("DSCSEnabled", this.dscsEnabled)
        mrtdConfigJson.putBoolean("EACCAEnabled", this.eaccaEnabled)
        mrtdConfigJson.putString("documentType", this.documentType?.toString())
        mrtdConfigJson.putInt("extendedLengthMaxBufferBlockSize", this.extendedLengthMaxBufferBlockSize)
        mrtdConfigJson.putInt("NFCReaderModePresenceCheckDelay", this.nfcReaderModePresenceCheckDelay)
        mrtdConfigJson.putBoolean("PACEEnabled", this.paceEnabled)
        mrtdConfigJson.putInt("NFCMinimalIsoDepTimeout", this.nfcMinimalIsoDepTimeout)
        mrtdConfigJson.putValue("accessControlPriority", this.accessControlPriority)
        return mrtdConfigJson
    }

    fun MRTDConfigurationPreferences?.toJson(): JSONObject? {
        val extendedLengthAPDUPreference = this?.extendedLengthAPDUPreference
        val accessControlPreference = this?.accessControlPreference
        // Likewise, no object is produced when neither preference is set.
        if (this == null || (extendedLengthAPDUPreference == null && accessControlPreference == null)) {
            return null
        }
        val mrtdPrefsJson = JSONObject()
        mrtdPrefsJson.putString(
            "extendedLengthAPDUPreference",
            extendedLengthAPDUPreference?.enumName()
        )
        mrtdPrefsJson.putString("accessControlPreference", accessControlPreference?.enumName())
        return mrtdPrefsJson
    }

    fun NFCPerformanceMetric?.toJson(): JSONObject? {
        if (this == null) return null
        val nfcPerformanceMetricJson = JSONObject()

        nfcPerformanceMetricJson.putInt("apduEventCount", this.apduEventCount)
        nfcPerformanceMetricJson.putInt("bytesReceived", this.bytesReceived)
        nfcPerformanceMetricJson.putInt("bytesSent", this.bytesSent)
        nfcPerformanceMetricJson.putInt("duration", this.duration)
        nfcPerformanceMetricJson.putInt("maxCommandAPDUSize", this.maxCommandAPDUSize)
        nfcPerformanceMetricJson.putInt("maxResponseAPDUSize", this.maxResponseAPDUSize)
        nfcPerformanceMetricJson.putString("readerStatus", this.readerStatus)
        return nfcPerformanceMetricJson
    }

    fun NFCPerformanceMetrics?.toJson(): JSONObject? {
        val nfcCommunicationStatusCodeCounts = this
        if (this == null) return null
        val nfcPerformanceMetricsJson = JSONObject()
        nfcPerformanceMetricsJson.putJsonObject("accessControl", nfcCommunicationStatusCodeCounts.accessControl?.toJson())
        nfcPerformanceMetricsJson.putJsonObject("document", nfcCommunicationStatusCodeCounts.document?.toJson())
        nfcPerformanceMetricsJson.putJsonObject("ldsBuffering", nfcCommunicationStatusCodeCounts.ldsBuffering?.toJson())
        nfcPerformanceMetricsJson.putJsonObject("verification", nfcCommunicationStatusCodeCounts.verification?.toJson())
        return nfcPerformanceMetricsJson
    }

    /**
     * Returns null when none of the status code groups holds any entry.
     */
    fun NFCCommunicationStatusCodeCounts?.toJson(): JSONObject? {
        // Each group is converted first, so the all-empty check below can see whether anything
        // survived the skipping of empty entries.
        if (this == null) return null
        val accessControlArray = this.accessControl.toJsonArray()
        val ldsBufferingArray = this.ldsBuffering.toJsonArray()
        val verificationArray = this.verification.toJsonArray()
        val documentArray = this.document.toJsonArray()
        if (accessControlArray.isEmptyArray() &&
            ldsBufferingArray.isEmptyArray() &&
            verificationArray.isEmptyArray() &&
            documentArray.isEmptyArray()
        ) {
            return null
        }
        val statusCodeCountsJson = JSONObject()
        statusCodeCountsJson.putArrayIfNotEmpty("accessControl", accessControlArray)
        statusCodeCountsJson.putArrayIfNotEmpty("ldsBuffering", ldsBufferingArray)
        statusCodeCountsJson.putArrayIfNotEmpty("verification", verificationArray)
        statusCodeCountsJson.putArrayIfNotEmpty("document", documentArray)
        return statusCodeCountsJson
    }

    fun NFC?.toJson(): JSONObject? {
        if (this == null) return null
        val nfcJson = JSONObject()
        nfcJson.putLong("findTime", this.findTime)
        // The performance metrics and status code counts are nested objects, kept only when they
        // hold content.
        nfcJson.putObjectIfNotEmpty("nfcPerformanceMetrics", this.nfcPerformanceMetrics?.toJson())
        nfcJson.putBoolean("NFCTypeA", this.nfcTypeA)
        nfcJson.putBoolean("NFCTypeB", this.nfcTypeB)
        nfcJson.putLong("readTime", this.readTime)

        // Tag timestamps are converted with the shared list helpers, which give null for an empty
        // list, so these keys are left out when nothing was recorded.
        nfcJson.putArrayIfNotEmpty("tagLostTimestamps", this.tagLostTimestamps.toJsonArray())
        nfcJson.putArrayIfNotEmpty(
            "tagFoundTimestamps",
            this.tagFoundTimestamps.toJsonArray()
        )

        nfcJson.putArray("tagTechnology", this.tagTechnology?.toJsonArray())
        nfcJson.putBoolean(
            "extendedLengthFallBackTriggered", this.isExtendedLengthFallbackTriggered
        )

        nfcJson.putObjectIfNotEmpty(
            "nfcCommunicationStatusCodeCounts",
            this.nfcCommunicationStatusCodeCounts?.toJson()
        )

        nfcJson.putArrayIfNotEmpty("attempts", this.attempts?.toJsonArray())

        return nfcJson
    }

    private fun NFCAttempt.toJson(): JSONObject {
        val nfcAttemptJson = JSONObject()
        nfcAttemptJson.put("accessControlPriority", this.accessControlPriority.toString())
        nfcAttemptJson.put("extendedLengthEnabled", this.extendedLengthEnabled)
        nfcAttemptJson.put("timestamp", this.timestamp)
        return nfcAttemptJson
    }

    /**
     * Both this and the ExceptionLogItem overload take a nullable List receiver, which erases to
     * the same JVM signature; the distinct JVM name keeps the two declarations from clashing at
     * compile time.
     */
    @JvmName("attemptsToJsonArray")
    private fun List<NFCAttempt>?.toJsonArray(): JSONArray? {
        // Unlike the other list converters, an empty attempts list gives an empty array rather
        // than null; only a null list gives null here.
        if (this == null) return null
        val nfcAttemptArray = JSONArray()
        for (nfcAttempt in this) {
            nfcAttemptArray.put(nfcAttempt.toJson())
        }
        return nfcAttemptArray
    }

    fun NFCSession?.toJson(): JSONObject? {
        // Only an AccessParameters session can fill its own fields, so any other NFCSession, and
        // null, yield no nfcSession object at all.
        if (this !is AccessParameters) return null
        val nfcSessionJson = JSONObject()
        this.fillJson(nfcSessionJson)
        return nfcSessionJson
    }

    fun OCRConfiguration?.toJson(): JSONObject? {
        if (this == null) return null
        val ocrConfigurationJson = JSONObject()

        ocrConfigurationJson.putInt("diligence", this.diligence)
        ocrConfigurationJson.putString("focusMode", this.focusMode)
        ocrConfigurationJson.putString("scaleMode", this.scaleMode)
        ocrConfigurationJson.putBoolean(
            "defaultCorrectnessCriterionUsed", this.defaultCorrectnessCriterionUsed
        )
        if (this.allowedSizes != null) {
            val dimensionsArray = JSONArray()
            for (dimension in this.allowedSizes) {
                // Null sizes are skipped; each remaining dimension goes in as its "width x height"
                // string from toDimensionString.
                if (dimension != null) {
                    dimensionsArray.put(dimension.toDimensionString())
                }
            }
            ocrConfigurationJson.putArray("allowedSizes", dimensionsArray)
        }

        return ocrConfigurationJson
    }

    /**
     * A null session gives null regardless of the callback.
     */
    fun OCRSession?.toJson(readCallback: ReadCallback?): JSONObject? {
        if (this == null) {
            return null;
        }

        // OCR data is left out only when a callback is given that does not allow it
        if (readCallback == null || readCallback.isOcrCommit) {
            val ocrSessionJson = JSONObject()
            ocrSessionJson.putString("mrz", this.mrz)

            // The MRZ type is written only when known, using its toString() form.
            this.mrzType?.let {
                ocrSessionJson.putString("mrzType", it.toString())
            }
            return ocrSessionJson
        } else {
            return null
        }
    }

    /**
     * Serializes the session and wraps it under a "session" key.
     */
    fun ReadIDSession.toJson(readCallback: ReadCallback?, connectorConfiguration: ConnectorConfiguration?): JSONObject {
        // Identifiers come first, then one key per sub-model; each sub-model converter returns
        // null for a missing model.
        val telRoot = JSONObject()
        telRoot.putString("clientId", this.clientId)
        telRoot.putString("deviceId", this.deviceId)
        telRoot.putString("instanceId", this.instanceId)
        telRoot.putString("sessionId", this.sessionId)
        telRoot.putString("opaqueId", this.opaqueId)

        telRoot.putJsonObject("nfcSession", this.nfcSession.toJson())
        // A null callback keeps the OCR data; only a callback with isOcrCommit unset removes it.
        telRoot.putJsonObject("ocrSession", this.ocrSession.toJson(readCallback))
        telRoot.putJsonObject("app", this.app.toJson())
        telRoot.putJsonObject("chip", this.chip.toJson())
        telRoot.putJsonObject("deviceInfo", this.deviceInfo.toJson())
        telRoot.putJsonObject("lib", this.lib.toJson(connectorConfiguration))
        telRoot.putJsonObject("NFC", this.nfc.toJson())
        telRoot.putArray("exceptions", this.exceptions.toJsonArray())
        telRoot.putJsonObject("documentMetadata", this.documentMetadata.toJson())
        telRoot.putJsonObject("viz", this.viz.toJson())
        // The callback is passed down so the OCR and QR code results inside each VIZ image follow
        // the same isOcrCommit rule as the top-level OCR session.
        telRoot.putJsonObject("vizImages", vizImagesToJson(this.vizImages, readCallback))
        telRoot.putObjectIfNotEmpty("api", this.api?.toJson())

        val readIDSessionWrapperJson = JSONObject()
        readIDSessionWrapperJson.put("session", telRoot)

        return readIDSessionWrapperJson
    }
}     // end singleton object
