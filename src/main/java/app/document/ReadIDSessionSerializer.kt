/*
 * Turns a ReadIDSession model and everything it holds into an org.json tree, wrapped in one outer
 * object. ReadIDSession.toJson is the entry point: it walks the session's parts and hands each one
 * to a matching toJson or toJsonArray extension, and those descend into child models the same way.
 * Most converters take a nullable receiver and return null for it, so a parent can pass the result
 * straight to a JsonUtils put helper. A ClientConfiguration is passed down to every converter that
 * writes OCR or QR code results, and a ConnectorConfiguration goes only to the library and MRTD
 * configuration. The object keeps no fields, so no state carries over between calls.
 */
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
 * The extensions are declared as members of this object, so Kotlin only resolves them where the
 * object is a dispatch receiver: inside the object, or in a with(ReadIDSessionSerializer) block or
 * an equivalent scope.
 */
object ReadIDSessionSerializer {

    // region [] VIZImage + Children --------------------------------------------------------------------------------------

    private fun vizImageToJson(
        vizImage: VIZImage?,
        readCallback: ClientConfiguration?
    ): JSONObject? {
        // A missing side of the document gives null, so the caller can pass the result to
        // putJsonObject without checking it first.
        if (vizImage == null) return null
        val vizImageJson = JSONObject()

        JsonUtils.putString(vizImageJson, "description", vizImage.description)
        // enumName writes the declared constant name, so the text does not change if the enum
        // overrides toString.
        JsonUtils.putString(vizImageJson, "captureMode", vizImage.captureMode?.enumName())
        JsonUtils.putJsonObject(vizImageJson, "qualityCriteria", vizImage.qualityCriteria?.toJson())
        JsonUtils.putJsonObject(vizImageJson, "features", vizImage.features?.toJson())
        // readCallback is passed on only to the OCR and QR code children, because those are the
        // only parts of a VIZ image that depend on it. When either child returns null because of
        // the callback, it is handed to putJsonObject as null.
        JsonUtils.putJsonObject(vizImageJson, "ocrSession", vizImage.vizocrSession?.toJson(readCallback))
        JsonUtils.putJsonObject(vizImageJson, 
            "qrCodeSession",
            vizImage.vizqrCodeSession?.toJson(readCallback)
        )

        return vizImageJson
    }

    /**
     * Serializes one detected feature. Its coordinates go through Rect.toJson, and its result
     * becomes the enum constant name.
     */
    private fun Feature.toJson(): JSONObject {
        val featureJson = JSONObject()

        JsonUtils.putJsonObject(featureJson, "coordinates", this.coordinates?.toJson())
        JsonUtils.putString(featureJson, "result", this.result?.enumName())
        JsonUtils.putBoolean(featureJson, "required", this.isRequired)

        return featureJson
    }

    /**
     * Each of the four features is optional. A missing one reaches putJsonObject as null instead
     * of as an empty object.
     */
    private fun Features.toJson(): JSONObject {
        val featuresJson = JSONObject()

        JsonUtils.putJsonObject(featuresJson, "faceImage", this.faceImage?.toJson())
        JsonUtils.putJsonObject(featuresJson, "mrz", this.mrz?.toJson())
        JsonUtils.putJsonObject(featuresJson, "qrCode", this.qrCode?.toJson())
        JsonUtils.putJsonObject(featuresJson, "document", this.document?.toJson())

        return featuresJson
    }

    /**
     * Same shape as Features.toJson, for the three image quality checks. Each check goes through
     * QualityCriterion.toJson.
     */
    private fun QualityCriteria.toJson(): JSONObject {
        val qualityCriteriaJson = JSONObject()

        JsonUtils.putJsonObject(qualityCriteriaJson, "noFinger", this.noFinger?.toJson())
        JsonUtils.putJsonObject(qualityCriteriaJson, "noGlare", this.noGlare?.toJson())
        JsonUtils.putJsonObject(qualityCriteriaJson, "sharpImage", this.sharpImage?.toJson())

        return qualityCriteriaJson
    }

    private fun QualityCriterion.toJson(): JSONObject {
        val qualityCriterionJson = JSONObject()

        JsonUtils.putBoolean(qualityCriterionJson, "required", this.isRequired)
        JsonUtils.putString(qualityCriterionJson, "result", this.result?.enumName())

        return qualityCriterionJson
    }

    /**
     * Writes the four Int fields under their own names, with no unit conversion and no range
     * check.
     */
    private fun Rect.toJson(): JSONObject {
        val rectJson = JSONObject()

        JsonUtils.putInt(rectJson, "x", this.x)
        JsonUtils.putInt(rectJson, "y", this.y)
        JsonUtils.putInt(rectJson, "width", this.width)
        JsonUtils.putInt(rectJson, "height", this.height)

        return rectJson
    }

    // endregion

    // region [] VIZImages + Children VIZImage, VIZOCRSession --------------------------------------------------------------------------------------

    private fun vizImagesToJson(
        vizImages: VIZImages?,
        readCallback: ClientConfiguration?
    ): JSONObject? {
        // The three sides all go through vizImageToJson with the same readCallback, so one
        // callback setting applies to front, back and custom images alike.
        if (vizImages == null) return null
        val vizImagesJson = JSONObject()

        JsonUtils.putJsonObject(vizImagesJson, "vizFront", vizImageToJson(vizImages.frontVizImage, readCallback))
        JsonUtils.putJsonObject(vizImagesJson, "vizBack", vizImageToJson(vizImages.backVizImage, readCallback))
        JsonUtils.putJsonObject(vizImagesJson, "vizCustom", vizImageToJson(vizImages.customVizImage, readCallback))

        return vizImagesJson
    }

    // endregion

    // region [] VIZOCRSession Children --------------------------------------------------------------------------------------

    private fun VIZOCRSession.toJson(
        readCallback: ClientConfiguration?
    ): JSONObject? {
        // A null callback means the OCR data is included. It is left out only when a callback is
        // present and its ocrCommit is false. So (null) → object, (ocrCommit=true) → object,
        // (ocrCommit=false) → null.
        if (readCallback != null && !readCallback.ocrCommit) return null
        val vizOcrSessionJson = JSONObject()

        JsonUtils.putString(vizOcrSessionJson, "mrz", this.mrz)
        JsonUtils.putString(vizOcrSessionJson, "mrzType", this.mrzType?.enumName())

        return vizOcrSessionJson
    }

    // endregion

    // region [] VIZQRCodeSession Children --------------------------------------------------------------------------------------

    private fun VIZQRCodeSession.toJson(
        readCallback: ClientConfiguration?
    ): JSONObject? {
        // Uses the same ocrCommit rule as the OCR session, so QR code results are withheld under
        // exactly the same condition as the MRZ text.
        if (readCallback != null && !readCallback.ocrCommit) return null
        val vizQrCodeSessionJson = JSONObject()

        JsonUtils.putString(vizQrCodeSessionJson, "qrResult", this.qrResult)
        JsonUtils.putString(vizQrCodeSessionJson, "qrCodeType", this.qrCodeType?.enumName())

        return vizQrCodeSessionJson
    }

    // endregion

    // region [] API Children APICall --------------------------------------------------------------------------------------

    private fun API.toJson(): JSONObject? {
        // Always returns an object, even when metadata is null, although the return type is
        // nullable. The root call relies on putObjectIfNotEmpty to decide whether the api key
        // appears.
        val apiJson = JSONObject()

        JsonUtils.putObjectIfNotEmpty(apiJson, "metadata", this.metadata?.toJson())

        return apiJson
    }


    private fun Metadata.toJson(): JSONObject? {
        val metadataJson = JSONObject()

        // Each API call result is written through putObjectIfNotEmpty, and APICall.toJson always
        // produces an object holding only duration and timeout.
        JsonUtils.putObjectIfNotEmpty(metadataJson, "getDocumentInfo", this.getDocumentInfo?.toJson())
        JsonUtils.putObjectIfNotEmpty(metadataJson, "getDeviceInfo", this.getDeviceInfo?.toJson())

        return metadataJson
    }

    private fun APICall.toJson(): JSONObject {
        val jsonObject = JSONObject()

        JsonUtils.putLong(jsonObject, "duration", this.duration)
        JsonUtils.putBoolean(jsonObject, "timeout", this.timeout)

        return jsonObject
    }

    // endregion

    // region [] VizCapture Children --------------------------------------------------------------------------------------

    fun VIZ?.toJson(): JSONObject? {
        // The front, back and custom entries are each serialized by the toJson that matches their
        // type. A missing entry is passed on as null.
        if (this == null) return null
        val vizJson = JSONObject()

        JsonUtils.putJsonObject(vizJson, "front", this.front?.toJson())
        JsonUtils.putJsonObject(vizJson, "back", this.back?.toJson())
        JsonUtils.putJsonObject(vizJson, "custom", this.custom?.toJson())

        return vizJson
    }

    fun VIZCapture?.toJson(): JSONObject? {
        if (this == null) return null
        val vizCaptureJson = JSONObject()

        // Each allowed page configuration is copied into the array as-is, with no conversion, so
        // whatever JSONArray.put accepts for that element type ends up in the output. When the
        // list itself is null, the key is not written at all.
        if (allowedPageConfigurations != null) {
            val pageConfigsJsonArray = JSONArray()
            for (currentPageConfig in allowedPageConfigurations) {
                pageConfigsJsonArray.put(currentPageConfig)
            }
            JsonUtils.putArray(vizCaptureJson, "allowedPageConfigurations", pageConfigsJsonArray)
        }



        JsonUtils.putString(vizCaptureJson, "failureCase", this.failureCause)
        JsonUtils.putLong(vizCaptureJson, "cancelledAfter", this.cancelledAfter)
        JsonUtils.putString(vizCaptureJson, "completion", this.completion?.enumName())
        JsonUtils.putJsonObject(vizCaptureJson, "request", this.request?.toJson())
        JsonUtils.putJsonObject(vizCaptureJson, "result", this.result?.toJson())

        return vizCaptureJson
    }

    /**
     * Copies the capture request's flags and limits one to one. Only the JSON key names are chosen
     * here.
     */
    fun VIZCaptureRequest?.toJson(): JSONObject? {
        if (this == null) return null
        val vizCaptureRequestJson = JSONObject()

        JsonUtils.putString(vizCaptureRequestJson, "description", this.description)
        JsonUtils.putBoolean(vizCaptureRequestJson, "requireSharpImage", this.requireSharpImage)
        JsonUtils.putBoolean(vizCaptureRequestJson, "requireNoGlareOnDocument", this.requireNoGlareOnDocument)
        JsonUtils.putBoolean(vizCaptureRequestJson, "requireNoFingerOnDocument", this.requireNoFingerOnDocument)
        JsonUtils.putBoolean(vizCaptureRequestJson, "requireMRZ", this.requireMRZ)
        JsonUtils.putBoolean(vizCaptureRequestJson, "requireQRCode", this.requireQRCode)
        JsonUtils.putBoolean(vizCaptureRequestJson, "requireFaceImage", this.requireFaceImage)
        JsonUtils.putBoolean(vizCaptureRequestJson, "allowLoweringQualityRequirements", this.allowLoweringQualityRequirements)
        JsonUtils.putBoolean(vizCaptureRequestJson, "allowDisregardingMRZRequirement", this.allowDisregardingMRZRequirement)
        JsonUtils.putBoolean(vizCaptureRequestJson, "allowDisregardingQRCodeRequirement", this.allowDisregardingQRCodeRequirement)
        JsonUtils.putBoolean(vizCaptureRequestJson, "allowDisregardingFaceImageRequirement", this.allowDisregardingFaceImageRequirement)
        JsonUtils.putLong(vizCaptureRequestJson, "allowManualCaptureAfter", this.allowManualCaptureAfter)

        // mrzValidation goes through putValue instead of a typed helper, so its representation
        // depends on JsonUtils.putValue and the field's runtime type.
        JsonUtils.putValue(vizCaptureRequestJson, "mrzValidation", this.mrzValidation)

        return vizCaptureRequestJson
    }

    fun VIZCaptureResult?.toJson(): JSONObject? {
        if (this == null) return null
        val vizCaptureResultJson = JSONObject()

        JsonUtils.putString(vizCaptureResultJson, "pageCaptureConfigurationName", this.pageCaptureConfigurationName)
        JsonUtils.putLong(vizCaptureResultJson, "documentFirstSeenAfter", this.documentFirstSeenAfter)
        JsonUtils.putLong(vizCaptureResultJson, "documentCapturedAfter", this.documentCapturedAfter)
        JsonUtils.putInt(vizCaptureResultJson, "numberOfFullResAttempts", this.numberOfFullResAttempts)
        JsonUtils.putInt(vizCaptureResultJson, "fileSize", this.fileSize)

        // The dimension is flattened to a single string by toDimensionString. When it is null or
        // incomplete, that function logs an error and returns null.
        JsonUtils.putString(vizCaptureResultJson, "dimension", this.dimension.toDimensionString())
        return vizCaptureResultJson
    }

    /**
     * Formats a width and height as "W x H". For example, width 1920 and height 1080 give "1920 x
     * 1080". If either value is null, or the receiver itself is null, the function logs an error
     * and returns null instead of throwing.
     */
    fun Dimension?.toDimensionString(): String? {
        return if (this != null) {
            val width: Int? = this.width
            val height: Int? = this.height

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
        // Serializes one status code together with how many times it occurred.
        if (this == null) return null
        val nfcStatusCodeCountJson = JSONObject()

        JsonUtils.putInt(nfcStatusCodeCountJson, "count", this.count)
        JsonUtils.putString(nfcStatusCodeCountJson, "statusCode", this.statusCode)

        return nfcStatusCodeCountJson
    }

    /**
     * Returns null for a null or empty collection. Otherwise it converts each entry and skips any
     * whose JSON JsonUtils.isEmptyObject reports as empty. If every entry was skipped, it also
     * returns null. For example, three entries with one empty give an array of two, and two empty
     * entries give null.
     */
    fun Collection<NFCCommunicationStatusCodeCount>?.toJsonArray(): JSONArray? {
        if (this.isNullOrEmpty()) return null

        val nfcStatusCodeCountJsonArray = JSONArray()
        for (nfcStatusCodeCount in this) {
            val json = nfcStatusCodeCount.toJson()
            if (JsonUtils.isEmptyObject(json)) {
                continue
            }
            nfcStatusCodeCountJsonArray.put(json)
        }
        return nfcStatusCodeCountJsonArray.takeIf {
            nfcStatusCodeCountJsonArray.length() != 0
        }
    }

    /**
     * Returns null for a null or empty list, but unlike the status code version it keeps every
     * item. An item with all fields null is still added as an object. Items keep their list order.
     */
    fun List<ExceptionLogItem>?.toJsonArray(): JSONArray? {
        if (this.isNullOrEmpty()) return null
        val exceptionLogArray = JSONArray()
        for (exceptionLogItem in this) {
            val exceptionLogItemJson = JSONObject()
            JsonUtils.putString(exceptionLogItemJson, "level", exceptionLogItem.level)
            JsonUtils.putString(exceptionLogItemJson, "category", exceptionLogItem.category)
            JsonUtils.putString(exceptionLogItemJson, "message", exceptionLogItem.message)
            JsonUtils.putString(exceptionLogItemJson, "stackTrace", exceptionLogItem.stackTrace)
            JsonUtils.putLong(exceptionLogItemJson, "timestamp", exceptionLogItem.timestamp)
            exceptionLogArray.put(exceptionLogItemJson)
        }

        return exceptionLogArray
    }


    /**
     * Writes the three app identification strings.
     */
    fun App?.toJson(): JSONObject? {
        if (this == null) return null
        val appJson = JSONObject()
        JsonUtils.putString(appJson, "appVersion", this.appVersion)
        JsonUtils.putString(appJson, "customerName", this.customerName)
        JsonUtils.putString(appJson, "packageName", this.packageName)
        return appJson
    }

    fun Chip?.toJson(): JSONObject? {
        if (this == null) return null
        val chipJson = JSONObject()
        // A null chipTypes set leaves out the key. A non-null set is written as an array, in
        // iteration order, with null elements skipped and each element turned into text with
        // toString. A set that holds only nulls gives an empty array.
        if (this.chipTypes != null) {
            val chipTypeArray = JSONArray()
            val chipTypeSet = this.chipTypes
            for (chipType in chipTypeSet) {
                if (chipType != null) {
                    chipTypeArray.put(chipType.toString())
                }
            }
            JsonUtils.putArray(chipJson, "chipTypes", chipTypeArray)
        }

        JsonUtils.putBoolean(chipJson, "chipRead", this.chipRead)
        JsonUtils.putBoolean(chipJson, "extendedLengthAPDUSupported", this.extendedLengthAPDUSupported)
        return chipJson
    }

    /**
     * Copies device details one to one. Note that the key is spelled OSVersion while the field is
     * osVersion.
     */
    fun DeviceInfo?.toJson(): JSONObject? {
        if (this == null) return null
        val deviceInfoJson = JSONObject()
        JsonUtils.putString(deviceInfoJson, "brand", this.brand)
        JsonUtils.putBoolean(deviceInfoJson, "extendedLengthApduSupported", this.extendedLengthApduSupported)
        JsonUtils.putString(deviceInfoJson, "manufacturer", this.manufacturer)
        JsonUtils.putInt(deviceInfoJson, "maxTransceiveLength", this.maxTransceiveLength)
        JsonUtils.putString(deviceInfoJson, "model", this.model)
        JsonUtils.putString(deviceInfoJson, "OSVersion", this.osVersion)
        JsonUtils.putString(deviceInfoJson, "platform", this.platform)
        return deviceInfoJson
    }

    fun DocumentMetadata?.toJson(): JSONObject? {
        // Returns null when all six metadata fields are null. In that case the root's
        // putJsonObject receives null instead of an empty object. If even one field is set, all
        // six keys are passed to the put helpers.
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
        JsonUtils.putBoolean(documentMetadataJson, 
            "extendedLengthAPDUFallbackSupport",
            this.extendedLengthAPDUFallbackSupport
        )
        JsonUtils.putString(documentMetadataJson, 
            "accessControlLimitation",
            this.accessControlLimitation?.enumName()
        )
        JsonUtils.putString(documentMetadataJson, "nfcReadLocation", this.nfcReadLocation?.enumName())
        JsonUtils.putString(documentMetadataJson, "nfcChipSupport", this.nfcChipSupport?.enumName())
        JsonUtils.putString(documentMetadataJson, "source", this.source?.enumName())
        JsonUtils.putLong(documentMetadataJson, "creationTimestamp", this.creationTimestamp)

        return documentMetadataJson
    }

    /**
     * Enum.name is final in Kotlin, so this always yields the declared constant name, whatever
     * toString returns.
     */
    private fun Enum<*>.enumName() = this.name

    /**
     * connectorConfiguration is used only to decide what MRTDConfiguration.toJson writes. The rest
     * of the library block ignores it.
     */
    fun Lib?.toJson(connectorConfiguration: ConnectorConfiguration?): JSONObject? {
        if (this == null) return null
        val libJson = JSONObject()

        JsonUtils.putString(libJson, "coreVersion", this.coreVersion)
        JsonUtils.putString(libJson, "mobileCountryCode", this.mobileCountryCode)
        JsonUtils.putString(libJson, "ocrVersion", this.ocrVersion)
        JsonUtils.putString(libJson, "nfcVersion", this.nfcVersion)

        // A later put with a key that is already present replaces the earlier value in a
        // JSONObject, so only the last write of a key survives.
        JsonUtils.putJsonObject(libJson, "ocrConfiguration", this.ocrConfiguration?.toJson())
        JsonUtils.putString(libJson, "mobileCountryCode", this.mobileCountryCode)
        JsonUtils.putString(libJson, "ocrVersion", this.ocrVersion)
        JsonUtils.putString(libJson, "nfcVersion", this.nfcVersion)
        JsonUtils.putJsonObject(libJson, "mrtdConfiguration", this.mrtdConfiguration.toJson(connectorConfiguration))
        JsonUtils.putJsonObject(libJson, "mrtdConfigurationPreferences", this.mrtdConfigurationPreferences.toJson())

        return libJson
    }

    fun MRTDConfiguration?.toJson(connectorConfiguration: ConnectorConfiguration?): JSONObject? {
        if (this == null) return null
        val mrtdConfigJson = JSONObject()
        // A null allowedFIDs leaves out the allowedFids key. Otherwise each FID is narrowed with
        // toShort before it is stored, so the array holds Short values in the list's iteration
        // order.
        if (this.allowedFIDs != null) {
            val allowedFIDs = this.allowedFIDs
            val contentArray = JSONArray()
            for (currentFID in allowedFIDs) {
                contentArray.put(currentFID.toShort())
            }
            JsonUtils.putArray(mrtdConfigJson, "allowedFids", contentArray)
        }

        JsonUtils.putBoolean(mrtdConfigJson, "AAEnabled", this.aaEnabled)
        JsonUtils.putBoolean(mrtdConfigJson, "BACByDefaultEnabled", this.bacByDefaultEnabled)
        // Only whether connectorConfiguration is non-null matters here: it decides if the
        // client-server URL, retry count and wait period are written. The configuration's own
        // contents are not read.
        if (connectorConfiguration != null) {
            JsonUtils.putValue(mrtdConfigJson, "clientServerBaseURL", this.clientServerBaseUrl)
            JsonUtils.putInt(mrtdConfigJson, "clientServerHttpRetries", this.clientServerHttpRetries)
            // The safe call keeps a null wait period null, so toLong only runs on a present value.
            JsonUtils.putLong(mrtdConfigJson, "clientServerHttpWaitPeriod", this.clientServerHttpWaitPeriod?.toLong())
        }

        JsonUtils.putString(mrtdConfigJson, "CSCAKeyStoreTypeName", this.cscaKeyStoreTypeName)
        JsonUtils.putBoolean(mrtdConfigJson, "debugModeEnabled", this.debugModeEnabled)
        JsonUtils.putBoolean(mrtdConfigJson, "extendedLengthAPDUEnabled", this.extendedLengthAPDUEnabled)
        JsonUtils.putBoolean(mrtdConfigJson, "DSCSEnabled", this.dscsEnabled)
        JsonUtils.putBoolean(mrtdConfigJson, "EACCAEnabled", this.eaccaEnabled)
        // documentType uses toString, not enumName, so its text follows that type's toString.
        JsonUtils.putString(mrtdConfigJson, "documentType", this.documentType?.toString())
        JsonUtils.putInt(mrtdConfigJson, "extendedLengthMaxBufferBlockSize", this.extendedLengthMaxBufferBlockSize)
        JsonUtils.putInt(mrtdConfigJson, "NFCReaderModePresenceCheckDelay", this.nfcReaderModePresenceCheckDelay)
        JsonUtils.putBoolean(mrtdConfigJson, "PACEEnabled", this.paceEnabled)
        JsonUtils.putInt(mrtdConfigJson, "NFCMinimalIsoDepTimeout", this.nfcMinimalIsoDepTimeout)
        // accessControlPriority is passed raw to putValue, so its JSON form depends on that
        // helper.
        JsonUtils.putValue(mrtdConfigJson, "accessControlPriority", this.accessControlPriority)
        return mrtdConfigJson
    }

    fun MRTDConfigurationPreferences?.toJson(): JSONObject? {
        // Both preferences are read through safe calls before the null check, so they are already
        // null when the receiver is null.
        val extendedLengthAPDUPreference = this?.extendedLengthAPDUPreference
        val accessControlPreference = this?.accessControlPreference
        // Returns null when the receiver is null or both preferences are null. If only one is set,
        // an object is still built and the other key is handed over as null.
        if (this == null || (extendedLengthAPDUPreference == null && accessControlPreference == null)) {
            return null
        }
        val mrtdPrefsJson = JSONObject()
        JsonUtils.putString(mrtdPrefsJson, 
            "extendedLengthAPDUPreference",
            extendedLengthAPDUPreference?.enumName()
        )
        JsonUtils.putString(mrtdPrefsJson, "accessControlPreference", accessControlPreference?.enumName())
        return mrtdPrefsJson
    }

    /**
     * Serializes one metric group's counters, duration and reader status as they are stored,
     * without conversion.
     */
    fun NFCPerformanceMetric?.toJson(): JSONObject? {
        if (this == null) return null
        val nfcPerformanceMetricJson = JSONObject()

        JsonUtils.putInt(nfcPerformanceMetricJson, "apduEventCount", this.apduEventCount)
        JsonUtils.putInt(nfcPerformanceMetricJson, "bytesReceived", this.bytesReceived)
        JsonUtils.putInt(nfcPerformanceMetricJson, "bytesSent", this.bytesSent)
        JsonUtils.putInt(nfcPerformanceMetricJson, "duration", this.duration)
        JsonUtils.putInt(nfcPerformanceMetricJson, "maxCommandAPDUSize", this.maxCommandAPDUSize)
        JsonUtils.putInt(nfcPerformanceMetricJson, "maxResponseAPDUSize", this.maxResponseAPDUSize)
        JsonUtils.putString(nfcPerformanceMetricJson, "readerStatus", this.readerStatus)
        return nfcPerformanceMetricJson
    }

    fun NFCPerformanceMetrics?.toJson(): JSONObject? {
        // The alias refers to the NFCPerformanceMetrics receiver itself, not to a status code
        // counts object. The four groups below each go through NFCPerformanceMetric.toJson.
        val nfcCommunicationStatusCodeCounts = this
        if (this == null) return null
        val nfcPerformanceMetricsJson = JSONObject()
        JsonUtils.putJsonObject(nfcPerformanceMetricsJson, "accessControl", nfcCommunicationStatusCodeCounts.accessControl?.toJson())
        JsonUtils.putJsonObject(nfcPerformanceMetricsJson, "document", nfcCommunicationStatusCodeCounts.document?.toJson())
        JsonUtils.putJsonObject(nfcPerformanceMetricsJson, "ldsBuffering", nfcCommunicationStatusCodeCounts.ldsBuffering?.toJson())
        JsonUtils.putJsonObject(nfcPerformanceMetricsJson, "verification", nfcCommunicationStatusCodeCounts.verification?.toJson())
        return nfcPerformanceMetricsJson
    }

    /**
     * Returns null when none of the status code groups holds any entry.
     */
    fun NFCCommunicationStatusCodeCounts?.toJson(): JSONObject? {
        if (this == null) return null
        // All four arrays are built before any put, so the all-empty check can decide whether the
        // object is created at all. Each array is already null when its group had nothing worth
        // writing.
        val accessControlArray = this.accessControl.toJsonArray()
        val ldsBufferingArray = this.ldsBuffering.toJsonArray()
        val verificationArray = this.verification.toJsonArray()
        val documentArray = this.document.toJsonArray()
        if (JsonUtils.isEmptyArray(accessControlArray) &&
            JsonUtils.isEmptyArray(ldsBufferingArray) &&
            JsonUtils.isEmptyArray(verificationArray) &&
            JsonUtils.isEmptyArray(documentArray)
        ) {
            return null
        }
        val statusCodeCountsJson = JSONObject()
        // After the early return at least one array has content, so the result is never empty.
        // Only the groups that have entries are added through putArrayIfNotEmpty.
        JsonUtils.putArrayIfNotEmpty(statusCodeCountsJson, "accessControl", accessControlArray)
        JsonUtils.putArrayIfNotEmpty(statusCodeCountsJson, "ldsBuffering", ldsBufferingArray)
        JsonUtils.putArrayIfNotEmpty(statusCodeCountsJson, "verification", verificationArray)
        JsonUtils.putArrayIfNotEmpty(statusCodeCountsJson, "document", documentArray)
        return statusCodeCountsJson
    }

    fun NFC?.toJson(): JSONObject? {
        if (this == null) return null
        val nfcJson = JSONObject()
        JsonUtils.putLong(nfcJson, "findTime", this.findTime)
        // Metrics and status code counts go through putObjectIfNotEmpty. tagTechnology uses a
        // plain putArray and extendedLengthFallBackTriggered a plain putBoolean, so those keys do
        // not get the same emptiness handling.
        JsonUtils.putObjectIfNotEmpty(nfcJson, "nfcPerformanceMetrics", this.nfcPerformanceMetrics?.toJson())
        JsonUtils.putBoolean(nfcJson, "NFCTypeA", this.nfcTypeA)
        JsonUtils.putBoolean(nfcJson, "NFCTypeB", this.nfcTypeB)
        JsonUtils.putLong(nfcJson, "readTime", this.readTime)

        // Timestamp lists are converted with JsonUtils.toJsonArray and added through
        // putArrayIfNotEmpty.
        JsonUtils.putArrayIfNotEmpty(nfcJson, "tagLostTimestamps", JsonUtils.toJsonArray(this.tagLostTimestamps))
        JsonUtils.putArrayIfNotEmpty(nfcJson, 
            "tagFoundTimestamps",
            JsonUtils.toJsonArray(this.tagFoundTimestamps)
        )

        JsonUtils.putArray(nfcJson, "tagTechnology", JsonUtils.toJsonArray(this.tagTechnology))
        JsonUtils.putBoolean(nfcJson, 
            "extendedLengthFallBackTriggered", this.isExtendedLengthFallbackTriggered
        )

        JsonUtils.putObjectIfNotEmpty(nfcJson, 
            "nfcCommunicationStatusCodeCounts",
            this.nfcCommunicationStatusCodeCounts?.toJson()
        )

        // Attempts use the List<NFCAttempt> overload. It returns an empty array, not null, for an
        // empty list, and putArrayIfNotEmpty is then what decides whether the key is written.
        JsonUtils.putArrayIfNotEmpty(nfcJson, "attempts", this.attempts?.toJsonArray())

        return nfcJson
    }

    /**
     * Writes straight to JSONObject.put instead of JsonUtils, so these three keys are added even
     * when accessControlPriority's toString gives plain text.
     */
    private fun NFCAttempt.toJson(): JSONObject {
        val nfcAttemptJson = JSONObject()
        nfcAttemptJson.put("accessControlPriority", this.accessControlPriority.toString())
        nfcAttemptJson.put("extendedLengthEnabled", this.extendedLengthEnabled)
        nfcAttemptJson.put("timestamp", this.timestamp)
        return nfcAttemptJson
    }

    /**
     * Both this and the exception log converter extend a List, which erases to the same JVM
     * signature. The distinct JvmName keeps the two declarations from clashing.
     */
    @JvmName("attemptsToJsonArray")
    private fun List<NFCAttempt>?.toJsonArray(): JSONArray? {
        // Unlike the other list converters, this returns null only for a null list. An empty list
        // gives an empty array.
        if (this == null) return null
        val nfcAttemptArray = JSONArray()
        for (nfcAttempt in this) {
            nfcAttemptArray.put(nfcAttempt.toJson())
        }
        return nfcAttemptArray
    }

    fun NFCSession?.toJson(): JSONObject? {
        // Only a ClientServerNFCSession is serialized. A null or any other NFCSession subtype
        // fails the is check and gives null. The session fills the object itself through fillJson,
        // so its keys are defined by that class.
        if (this !is ClientServerNFCSession) return null
        val nfcSessionJson = JSONObject()
        this.fillJson(nfcSessionJson)
        return nfcSessionJson
    }

    /**
     * Copies the OCR settings one to one, plus an optional list of allowed image sizes.
     */
    fun OCRConfiguration?.toJson(): JSONObject? {
        if (this == null) return null
        val ocrConfigurationJson = JSONObject()

        JsonUtils.putInt(ocrConfigurationJson, "diligence", this.diligence)
        JsonUtils.putString(ocrConfigurationJson, "focusMode", this.focusMode)
        JsonUtils.putString(ocrConfigurationJson, "scaleMode", this.scaleMode)
        JsonUtils.putBoolean(ocrConfigurationJson, 
            "defaultCorrectnessCriterionUsed", this.defaultCorrectnessCriterionUsed
        )
        // When allowedSizes is null, the key is not written. Otherwise null entries are skipped,
        // but an entry that is missing width or height still reaches put as the null that
        // toDimensionString returns, after that function logs an error.
        if (this.allowedSizes != null) {
            val dimensionsArray = JSONArray()
            for (dimension in this.allowedSizes) {
                if (dimension != null) {
                    dimensionsArray.put(dimension.toDimensionString())
                }
            }
            JsonUtils.putArray(ocrConfigurationJson, "allowedSizes", dimensionsArray)
        }

        return ocrConfigurationJson
    }

    fun OCRSession?.toJson(readCallback: ClientConfiguration?): JSONObject? {
        if (this == null) {
            return null;
        }

        // OCR data is left out only when a callback is given that does not allow it
        if (readCallback == null || readCallback.ocrCommit) {
            val ocrSessionJson = JSONObject()
            JsonUtils.putString(ocrSessionJson, "mrz", this.mrz)

            // mrzType is written only when it is present, and it uses toString rather than
            // enumName, unlike the VIZ OCR session's mrzType.
            this.mrzType?.let {
                JsonUtils.putString(ocrSessionJson, "mrzType", it.toString())
            }
            return ocrSessionJson
        } else {
            return null
        }
    }

    /**
     * Serializes the session and wraps it under a "session" key.
     */
    fun ReadIDSession.toJson(readCallback: ClientConfiguration?, connectorConfiguration: ConnectorConfiguration?): JSONObject {
        // Identifiers come first, then each part of the session. readCallback reaches only
        // ocrSession and vizImages, and connectorConfiguration reaches only lib. Every child
        // converter returns null for a missing part, so putJsonObject can take its result
        // directly.
        val telRoot = JSONObject()
        JsonUtils.putString(telRoot, "clientId", this.clientId)
        JsonUtils.putString(telRoot, "deviceId", this.deviceId)
        JsonUtils.putString(telRoot, "instanceId", this.instanceId)
        JsonUtils.putString(telRoot, "sessionId", this.sessionId)
        JsonUtils.putString(telRoot, "opaqueId", this.opaqueId)

        JsonUtils.putJsonObject(telRoot, "nfcSession", this.nfcSession.toJson())
        JsonUtils.putJsonObject(telRoot, "ocrSession", this.ocrSession.toJson(readCallback))
        JsonUtils.putJsonObject(telRoot, "app", this.app.toJson())
        JsonUtils.putJsonObject(telRoot, "chip", this.chip.toJson())
        JsonUtils.putJsonObject(telRoot, "deviceInfo", this.deviceInfo.toJson())
        JsonUtils.putJsonObject(telRoot, "lib", this.lib.toJson(connectorConfiguration))
        JsonUtils.putJsonObject(telRoot, "NFC", this.nfc.toJson())
        // exceptions.toJsonArray returns null for an empty list as well as a null one, so the
        // value handed to putArray here is null in both cases.
        JsonUtils.putArray(telRoot, "exceptions", this.exceptions.toJsonArray())
        JsonUtils.putJsonObject(telRoot, "documentMetadata", this.documentMetadata.toJson())
        JsonUtils.putJsonObject(telRoot, "viz", this.viz.toJson())
        JsonUtils.putJsonObject(telRoot, "vizImages", vizImagesToJson(this.vizImages, readCallback))
        // api?.toJson runs only when api is set. Since API.toJson always builds an object,
        // putObjectIfNotEmpty is what decides whether an api with no metadata shows up.
        JsonUtils.putObjectIfNotEmpty(telRoot, "api", this.api?.toJson())

        val readIDSessionWrapperJson = JSONObject()
        // Uses JSONObject.put directly. telRoot is always non-null, so the wrapper always holds
        // exactly the one session key.
        readIDSessionWrapperJson.put("session", telRoot)

        return readIDSessionWrapperJson
    }
}     // end singleton object
