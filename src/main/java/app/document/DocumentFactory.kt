/*
 * Turns JSON objects from the connector's OData service into model objects: document content, OCR
 * and VIZ session data, NFC session and verification results, library configuration, consolidated
 * identity data, and device, app and chip info. The public read methods each take an
 * already-fetched JSONObject and walk it with small private helpers, each pairing a JSON field
 * with a parse step (enum lookup, Base64 decode, certificate parsing or URL building) and a setter
 * or builder call. Images are not read from the JSON itself; they become image objects built from
 * the ConnectorConfiguration, size, MIME type and a URL resolved against the connector base URL.
 * The object keeps no state between calls, so its methods can be called in any order. Many
 * single-field parse failures are logged and become null, while some malformed values raise
 * JSONException or IllegalArgumentException to the caller.
 */
package app.document

import android.util.Base64
import android.util.Log
import app.document.JsonUtils.getDate
import connector.ConnectorConfiguration
import org.jmrtd.Util
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.ActiveAuthenticationResult
import nl.galtatia.mrtd.model.App
import nl.galtatia.mrtd.model.CAResult
import nl.galtatia.mrtd.model.CaptureMode
import nl.galtatia.mrtd.model.CategoryInfo
import nl.galtatia.mrtd.model.Chip
import nl.galtatia.mrtd.model.ChipType
import nl.galtatia.mrtd.model.ConsolidatedIdentityData
import nl.galtatia.mrtd.model.ConsolidatedValue
import nl.galtatia.mrtd.model.DeviceInfo
import nl.galtatia.mrtd.model.Dimension
import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.DocumentContentBuilder
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder
import nl.galtatia.mrtd.model.FaceImage
import nl.galtatia.mrtd.model.Feature
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.HashMatchResult
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.MRZType
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.OCRConfiguration
import nl.galtatia.mrtd.model.OCRSession
import nl.galtatia.mrtd.model.QRCodeType
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.mrtd.model.QualityCriterion
import nl.galtatia.mrtd.model.Rect
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZImages
import nl.galtatia.mrtd.model.VIZOCRSession
import nl.galtatia.mrtd.model.VIZQRCodeSession
import nl.galtatia.mrtd.model.VIZSession
import nl.galtatia.mrtd.model.VerificationStatus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.Serializable
import java.math.BigInteger
import java.net.MalformedURLException
import java.net.URL
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.TreeSet

/**
 * Class for creating complex model objects from JSON-structures. These structures are based on the Schema of the
 * connector server and therefore these methods are able to interpret/read the context from the OData-service (e.g.
 * DocumentContent or LibData).
 */
object DocumentFactory {

    /**
     * Tag passed to every Log.e call in this object, so all parse warnings from the factory can be
     * filtered together.
     */
    private const val TAG = "DocumentFactory"

    /**
     * Retrieves a `DocumentContent` instance (ICAO or EDL) from JSON data.
     * @param connectorConfiguration the configuration for the connector service from which the data was fetched
     * @param json the JSONObject containing the DocumentContent Model e.g. the data from the OData service of the
     *      connector
     * @return the [DocumentContent]
     * @throws IllegalArgumentException if the JSON contains neither ICAODocumentContent nor EDLDocumentContent
     */
    @Throws(JSONException::class)
    fun readDocumentContent(connectorConfiguration: ConnectorConfiguration, json: JSONObject): DocumentContent {
        // The content type describes the exact class of the deserialised object
        val type = json.optStringOrNull("@odata.type")

        // First we create the Builder that will be used to read the JSON responses
        val builder = if (type != null && type == "#nl.galtatia.mrtd.model.ICAODocumentContent") {
            // The exact '@odata.type' string picks the builder; any other value, including a
            // missing type that optStringOrNull turns into null, falls through to the exception,
            // so a new content subtype needs its own branch here before anything else is read.
            ICAODocumentContentBuilder()
        } else if (type != null && type == "#nl.galtatia.mrtd.model.EDLDocumentContent") {
            EDLDocumentContentBuilder()
        } else {
            // Thrown before any field is read, so callers never receive a partly filled object for
            // an unknown type; this exception is outside the JSONException the method declares.
            throw IllegalArgumentException("JSON data does not contain ICAODocumentContent or EDLDocumentContent")
        }

        // Read the base fields
        populateDocumentFields(builder, json)

        // Next, the images
        if (!json.isNull("faceImages")) {
            // isNull above is true for both an absent key and an explicit JSON null; once the key
            // is present, getJSONArray throws JSONException if the value is not an array.
            val faceImagesJSON = json.getJSONArray("faceImages")
            for (i in 0 until faceImagesJSON.length()) {
                val faceImageJSON: JSONObject = faceImagesJSON.getJSONObject(i)
                // readFaceImage returns null when the entry has no usable 'original' URL, and that
                // null is passed to the builder as is rather than skipped; images are added in
                // array order.
                val faceImage = readFaceImage(connectorConfiguration, faceImageJSON)
                builder.withFaceImage(faceImage)
            }
        }
        if (!json.isNull("signatureImages")) {
            val signatureImagesJSON = json.getJSONArray("signatureImages")
            for (i in 0 until signatureImagesJSON.length()) {
                val signatureImageJSON: JSONObject = signatureImagesJSON.getJSONObject(i)
                // Same pattern as the face images: array order is kept and a null image from a
                // missing or malformed URL still reaches withSignatureImage.
                val signatureImage = readSignatureImage(connectorConfiguration, signatureImageJSON)
                builder.withSignatureImage(signatureImage)
            }
        }

        // Now for the ICAO fields
        if (builder is ICAODocumentContentBuilder) {
            // The `is` checks smart-cast the builder; the ICAO fields are added here and the
            // shared build() at the end of the method then runs.
            populateIcaoFields(builder, json)
        }

        // and for the EDL fields
        if (builder is EDLDocumentContentBuilder) {
            // The EDL branch returns here so its result keeps the EDLDocumentContent type; only
            // the ICAO path reaches the final build() below.
            return buildEdlContent(builder, json)
        }

        // And build it
        return builder.build()
    }

    /**
     * Inserts the DocumentContent fields into the builder
     */
    @Throws(JSONException::class)
    private fun populateDocumentFields(builder: DocumentContentBuilder<*, *>, json: JSONObject) {
        // Fields shared by ICAO and EDL content. Each optStringOrNull call yields null for an
        // absent or JSON-null key, and a non-string JSON value such as a number is passed on in
        // its string form.
        builder.withDateOfBirth(json.optStringOrNull("dateOfBirth"))
        builder.withDateOfExpiry(json.optStringOrNull("dateOfExpiry"))
        builder.withDateOfIssue(json.optStringOrNull("dateOfIssue"))
        builder.withDocumentNumber(json.optStringOrNull("documentNumber"))
        // fullDateOfBirth goes through JsonUtils.getDate rather than optStringOrNull, so any
        // JSONException it raises propagates out of readDocumentContent.
        builder.withFullDateOfBirth(json.getDate("fullDateOfBirth"))
        builder.withIssuingCountry(json.optStringOrNull("issuingCountry"))
        builder.withInterpretedDateOfBirth(json.optStringOrNull("interpretedDateOfBirth"))
        builder.withInterpretedDateOfExpiry(json.optStringOrNull("interpretedDateOfExpiry"))
        builder.withInterpretedDateOfIssue(json.optStringOrNull("interpretedDateOfIssue"))
        builder.withInterpretedIssuingCountry(json.optStringOrNull("interpretedIssuingCountry"))
        builder.withNameOfHolder(json.optStringOrNull("nameOfHolder"))
        builder.withPersonalNumber(json.optStringOrNull("personalNumber"))
        builder.withPrimaryIdentifier(json.optStringOrNull("primaryIdentifier"))
        builder.withSecondaryIdentifier(json.optStringOrNull("secondaryIdentifier"))
        // readDataGroupNumbers returns an empty collection when 'datagroupNumbers' is absent, so
        // the builder always receives a list here, never null.
        builder.withDataGroupNumbers(readDataGroupNumbers(json).toList())
    }

    /**
     * Inserts the Icao fields from the JSON into the builder
     */
    private fun populateIcaoFields(builder: ICAODocumentContentBuilder, json: JSONObject) {
        // ICAO-only fields. Gender is parsed to the enum by readGender, so an unknown name becomes
        // null instead of failing the whole document.
        builder.withDocumentCode(json.optStringOrNull("documentCode"))
        builder.withGender(readGender(json, "gender"))
        builder.withCustodianInformation(json.optStringOrNull("custodian"))
        builder.withNationality(json.optStringOrNull("nationality"))
        builder.withInterpretedNationality(json.optStringOrNull("interpretedNationality"))
        builder.withUnicodeVersion(json.optStringOrNull("unicodeVersion"))
        builder.withLDSVersion(json.optStringOrNull("ldsVersion"))
        builder.withMRZString(json.optStringOrNull("MRZString"))
        builder.withMRZPrimaryIdentifier(json.optStringOrNull("mrzPrimaryIdentifier"))
        builder.withMRZSecondaryIdentifier(json.optStringOrNull("mrzSecondaryIdentifier"))
        // toStringList keeps the null-versus-empty distinction: a missing 'placeOfBirthList'
        // reaches the builder as null, an empty array as an empty list.
        builder.withPlaceOfBirth(json.getArrayOrNull("placeOfBirthList").toStringList())
        builder.withProfession(json.optStringOrNull("profession"))
        builder.withPermanentAddress(json.getArrayOrNull("permanentAddress").toStringList())
        builder.withTelephone(json.optStringOrNull("telephone"))
        builder.withTitle(json.optStringOrNull("title"))
        // Unlike placeOfBirth and permanentAddress, withOtherNames is called only when
        // 'otherNames' is present, so an absent key leaves whatever the builder already holds.
        json.getArrayOrNull("otherNames").toStringList()?.let {  builder.withOtherNames(it) }
    }

    /**
     * Converts a JSONArray to a nullable list of strings.
     */
    private fun JSONArray?.toStringList(): List<String>? {
        // A null receiver (array absent) returns null rather than an empty list;
        // populateIcaoFields uses this to skip withOtherNames entirely.
        if (this == null) {
            return null
        }
        val list: MutableList<String> = arrayListOf()
        val length = this.length()
        for (i in 0 until length) {
            // optString with a null fallback lets the loop drop entries that yield null instead of
            // throwing; kept entries stay in array order.
            val item = this.optString(i, null)
            if (item != null) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * Builds the EDL content from the JSON data and outputs the built EDLDocumentContent.
     */
    private fun buildEdlContent(builder: EDLDocumentContentBuilder, json: JSONObject): EDLDocumentContent {
        // EDL-only fields, read after the shared fields and images so the builder is complete
        // before build().
        builder.withCountryOfBirth(json.optStringOrNull("countryOfBirth"))
        builder.withIssuingAuthority(json.optStringOrNull("issuingAuthority"))
        builder.withNameOfHolderAlt1(json.optStringOrNull("nameOfHolderAlt1"))
        builder.withNameOfHolderAlt2(json.optStringOrNull("nameOfHolderAlt2"))
        builder.withPlaceOfBirth(json.optStringOrNull("placeOfBirth"))
        builder.withPlaceOfBirthAlt(json.optStringOrNull("placeOfBirthAlt"))
        builder.withSAIString(json.optStringOrNull("SAIString"))
        builder.withSAIType(json.optStringOrNull("SAIType"))
        // ldsVersion is set on both paths: here for EDL and in populateIcaoFields for ICAO.
        builder.withLDSVersion(json.optStringOrNull("ldsVersion"))

        // Categories are added one by one in array order; entries that readCategories dropped
        // never reach the builder.
        readCategories(json).forEach { builder.withCategory(it) }

        // The cast depends on build() of an EDLDocumentContentBuilder returning an
        // EDLDocumentContent; any other runtime type would throw ClassCastException here.
        return builder.build() as EDLDocumentContent
    }

    /**
     * Collects the integers of 'datagroupNumbers' in array order, keeping duplicates; an absent or
     * JSON-null key yields an empty collection, and an entry getInt cannot convert throws
     * JSONException to the caller.
     */
    @Throws(JSONException::class)
    private fun readDataGroupNumbers(json: JSONObject): Collection<Int> {
        val result: MutableCollection<Int> = LinkedList()
        if (!json.isNull("datagroupNumbers")) {
            val arr = json.getJSONArray("datagroupNumbers")
            for (i in 0 until arr.length()) {
                result.add(arr.getInt(i))
            }
        }
        return result
    }

    /**
     * In the case of an [org.json.JSONException] it will log an error and continue with the next entry.
     */
    private fun readCategories(json: JSONObject): List<CategoryInfo> {
        // A missing 'categories' key, or one whose value is not an array, makes optJSONArray
        // return null and the empty list is returned straight away.
        val categories: MutableList<CategoryInfo> = ArrayList()
        val categoriesJSON = json.optJSONArray("categories") ?: return categories
        for (i in 0 until categoriesJSON.length()) {
            // Entries that are not objects make optJSONObject return null and are skipped
            // silently, without a log line.
            val categoryJSON = categoriesJSON.optJSONObject(i)
            if (categoryJSON != null) {
                try {
                    // The string fields use optString, so an absent key becomes an empty string,
                    // not null; the two getDate calls are the JSON reads here that can throw the
                    // JSONException caught below.
                    val category = CategoryInfo(
                        categoryJSON.optString("category"),
                        categoryJSON.optString("dateOfIssuance"),
                        categoryJSON.getDate("fullDateOfIssuance"),
                        categoryJSON.optString("interpretedDateOfIssuance"),
                        categoryJSON.optString("dateOfExpiry"),
                        categoryJSON.getDate("fullDateOfExpiry"),
                        categoryJSON.optString("interpretedDateOfExpiry")
                    )
                    categories.add(category)
                } catch (e: JSONException) {
                    // Catching per entry means one bad date drops only that category; the rest of
                    // the array is still read.
                    Log.e(TAG, "Unable to parse date String, skip that entry and continue.")
                }
            }
        }
        return categories
    }

    private fun readGender(json: JSONObject, jsonField: String): ICAODocumentContent.Gender? {
        // Shared by populateIcaoFields and readGenderValue, with the field name passed in. Absent
        // or JSON null gives null without logging; a value that is not exactly one of the Gender
        // constant names (valueOf is case-sensitive) is logged and also gives null.
        if (!json.isNull(jsonField)) {
            val strGender = json.optString(jsonField)
            return try {
                ICAODocumentContent.Gender.valueOf(strGender)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Error parsing ICAODocumentContent.Gender: $strGender")
                null
            }
        }
        return null
    }

    private fun readFaceImage(connectorConfiguration: ConnectorConfiguration, json: JSONObject): FaceImage? {
        // Width and height default to 0 through optInt when missing or non-numeric; colour space
        // and source type fall back to null through their own readers.
        val colorSpace = readColorSpace(json)
        val sourceType = readSourceType(json)
        val mimeType = json.optStringOrNull("mimeType")
        val width = json.optInt("width")
        val height = json.optInt("height")
        // The URL comes from the JSON's 'original' field resolved against the connector base URL;
        // a missing field or malformed result gives null and so no image at all.
        val url = resolveUrl(connectorConfiguration.getBaseUrl(), json.optStringOrNull("original"))
        return if (url == null) null else ConnectorFaceImage(
            connectorConfiguration,
            width,
            height,
            mimeType,
            colorSpace,
            sourceType,
            url
        )
    }

    private fun readSignatureImage(connectorConfiguration: ConnectorConfiguration, json: JSONObject): Image? {
        val mimeType = json.optStringOrNull("mimeType")
        val width = json.optInt("width")
        val height = json.optInt("height")
        val url = resolveUrl(connectorConfiguration.getBaseUrl(), json.optStringOrNull("original"))
        // Signature images carry no colour space or source type, so they become plain BitmapImage
        // objects rather than ConnectorFaceImage.
        return if (url == null) null else BitmapImage(connectorConfiguration, width, height, mimeType, url)
    }

    private fun readColorSpace(json: JSONObject): Image.ImageColorSpace? {
        // Absent or JSON null returns null silently and an unmatched name is logged and also
        // returns null, so callers cannot tell the two cases apart; readSourceType follows the
        // same rule.
        if (!json.isNull("colorSpace")) {
            val strColorSpace = json.optString("colorSpace")
            try {
                return Image.ImageColorSpace.valueOf(strColorSpace)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Error parsing Image.ImageColorSpace: $strColorSpace")
            }
        }
        return null
    }

    /**
     * Reads the FaceImage.SourceType from a JSON document.
     * @param json The JSON document from which the source type is read.
     * @return The FaceImage.SourceType read from the JSON document, or null if no source type could be found, or if the
     * value of the JSON field didn't match any of the possible values from the FaceImage.SourceType enumeration.
     */
    private fun readSourceType(json: JSONObject): FaceImage.SourceType? {
        if (!json.isNull("source")) {
            val strSourceType = json.optString("source")
            try {
                return FaceImage.SourceType.valueOf(strSourceType)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Error parsing FaceImage.SourceType: $strSourceType")
            }
        }
        return null
    }

    /**
     * Builds an OCRSession only when both 'mrz' and 'mrzType' are present; the MRZ image is
     * optional. The image location is not taken from the JSON but rebuilt from the session id in
     * readImage, so the JSON's image object only supplies MIME type and size.
     */
    fun readOcrSession(
        connectorConfiguration: ConnectorConfiguration,
        sessionId: String,
        ocrSession: JSONObject
    ): OCRSession? {
        // Get optional MRZ data
        val mrz = ocrSession.optStringOrNull("mrz")
        // Unlike parseMrzType, valueOf here is not wrapped in a try, so an unrecognised 'mrzType'
        // throws IllegalArgumentException out of this method instead of yielding null.
        val mrzType = ocrSession.optStringOrNull("mrzType")?.let { MRZType.valueOf(it) }

        // Get optional MRZ image
        val mrzImageJSON = ocrSession.optJSONObject("mrzImage")
        val image = mrzImageJSON?.let { readImage(connectorConfiguration, it, SessionImageKind.MRZ, sessionId) }

        // Both MRZ parts are required; if either is missing the whole session is null even when an
        // MRZ image was read.
        return if (mrzType == null || mrz == null) null else OCRSession.withMRZ(mrzType, mrz, image)
    }

    /**
     * Returns a VIZSession in every case; an absent 'frontImage' or 'backImage' object leaves the
     * matching setter uncalled, while a present object whose URL cannot be built passes null to
     * the setter.
     */
    fun readVizSession(connectorConfiguration: ConnectorConfiguration, sessionId: String, vizSession: JSONObject):
            VIZSession {
        return VIZSession().apply {
            // Get front image data
            vizSession.optJSONObject("frontImage")?.let { frontImageJSON ->
                setFrontImage(readImage(connectorConfiguration, frontImageJSON, SessionImageKind.VIZ_FRONT, sessionId))
            }

            // Get optional back image data
            vizSession.optJSONObject("backImage")?.let { backImageJSON ->
                setBackImage(readImage(connectorConfiguration, backImageJSON, SessionImageKind.VIZ_BACK, sessionId))
            }
        }
    }

    /**
     * Shared by the OCR, VIZ session and VIZ image readers. Only MIME type, width and height come
     * from the JSON; the location is the fixed session path for the given kind.
     */
    private fun readImage(connectorConfiguration: ConnectorConfiguration, json: JSONObject, kind: SessionImageKind, sessionId: String): Image? {
        // Get plain data
        val mimeType = json.optStringOrNull("mimeType")
        val width = json.optInt("width")
        val height = json.optInt("height")

        // Construct URL for image data
        val host = connectorConfiguration.getBaseUrl()
        val imagePath = sessionImagePath(kind, sessionId)

        return try {
            // URL(base, path) resolves by java.net.URL context rules, so the path replaces the
            // last segment of the base path: with sessionId 'A1' and kind MRZ, a base ending in
            // 'odata/' gives 'odata/Sessions('A1')/ocrSession/mrzImage/image', while a base ending
            // in 'odata' without the slash loses 'odata'. This differs from resolveUrl, which
            // joins strings.
            val imageUrl = URL(host, imagePath)

            // Build image
            BitmapImage(connectorConfiguration, width, height, mimeType, imageUrl)
        } catch (e: MalformedURLException) {
            // We should not be able reach this point if connectorConfiguration.getBaseUrl() returned a valid URL
            Log.e(TAG, "We should not be able to reach this point with a bad base URL", e)
            null
        }
    }

    /**
     * Each of the three VIZ images is optional and stays null when its key is absent or not an
     * object; a VIZImages is always returned, possibly with all three null.
     */
    fun readVizImages(connectorConfiguration: ConnectorConfiguration, sessionId: String, jsonVIZImages: JSONObject): VIZImages {
        // Get front image data
        val vizFront = jsonVIZImages.optJSONObject("vizFront")?.let { vizFrontJSON ->
            readVizImage(connectorConfiguration, sessionId, vizFrontJSON, SessionImageKind.VIZ_IMAGE_FRONT)
        }

        // Get optional back image data
        val vizBack = jsonVIZImages.optJSONObject("vizBack")?.let { vizBackJSON ->
            readVizImage(connectorConfiguration, sessionId, vizBackJSON, SessionImageKind.VIZ_IMAGE_BACK)
        }

        // Get optional custom image
        val vizCustom = jsonVIZImages.optJSONObject("vizCustom")?.let { vizCustomJSON ->
            readVizImage(connectorConfiguration, sessionId, vizCustomJSON, SessionImageKind.VIZ_IMAGE_CUSTOM)
        }

        return VIZImages(vizFront, vizBack, vizCustom)
    }

    /**
     * Every part of a VIZ image is optional; each nested object goes to its own reader only when
     * present, so a sparse JSON gives a VIZImage full of nulls rather than an error.
     */
    private fun readVizImage(connectorConfiguration: ConnectorConfiguration, sessionId: String, json: JSONObject, kind: SessionImageKind): VIZImage {
        // Get plain data
        val description = json.optStringOrNull("description")
        // An unknown capture mode is logged and becomes null through parseCaptureMode; the value
        // has to match a CaptureMode constant name exactly.
        val captureMode = json.optStringOrNull("captureMode")?.let { parseCaptureMode(it) }
        val qualityCriteria = json.optJSONObject("qualityCriteria")?.let { qualityCriteriaJSON ->
            readQualityCriteria(qualityCriteriaJSON)
        }

        // Get features
        val features = json.optJSONObject("features")?.let { featuresJSON ->
            readFeatures(featuresJSON)
        }

        // Get optional image data
        val image = json.optJSONObject("image")?.let { imageJSON ->
            readImage(connectorConfiguration, imageJSON, kind, sessionId)
        }

        // Get optional OCR session data
        val ocrSession = json.optJSONObject("ocrSession")?.let { ocrSessionJSON ->
            readVizOcrSession(ocrSessionJSON)
        }

        // Get optional QR code session data
        val qrCodeSession = json.optJSONObject("qrCodeSession")?.let { qrCodeSessionJSON ->
            readVizQrCodeSession(qrCodeSessionJSON)
        }

        // Build VIZ image
        return VIZImage(
            description,
            captureMode,
            qualityCriteria,
            features,
            image,
            ocrSession,
            qrCodeSession
        )
    }

    /**
     * Same log-and-null rule as the other enum parsers in this object: only an exact constant name
     * matches, anything else returns null.
     */
    private fun parseCaptureMode(captureModeStr: String): CaptureMode? {
        return try {
            CaptureMode.valueOf(captureModeStr)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Error parsing CaptureMode: $captureModeStr")
            null
        }
    }

    /**
     * Each criterion is optional and read by readQualityCriterion; the constructor takes them in
     * the order noGlare, sharpImage, noFinger.
     */
    private fun readQualityCriteria(json: JSONObject): QualityCriteria {
        val noGlare = json.optJSONObject("noGlare")?.let { noGlareJSON ->
            readQualityCriterion(noGlareJSON)
        }

        val sharpImage = json.optJSONObject("sharpImage")?.let { sharpImageJSON ->
            readQualityCriterion(sharpImageJSON)
        }

        val noFinger = json.optJSONObject("noFinger")?.let { noFingerJSON ->
            readQualityCriterion(noFingerJSON)
        }

        return QualityCriteria(noGlare, sharpImage, noFinger)
    }

    private fun readQualityCriterion(json: JSONObject): QualityCriterion {
        // optBoolean gives false when 'required' is absent, so a missing flag reads the same as an
        // explicit false.
        val required = json.optBoolean("required")
        val result = json.optStringOrNull("result")?.let { parseQualityResult(it) }
        return QualityCriterion(required, result)
    }

    private fun parseQualityResult(resultStr: String): QualityCriterion.Result? {
        return try {
            QualityCriterion.Result.valueOf(resultStr)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Error parsing QualityCriterium.Result: $resultStr")
            null
        }
    }

    /**
     * The face feature is read from the 'faceImage' key. Features takes document first even though
     * it is read last here, so keep the argument order in line with the constructor when adding
     * features.
     */
    private fun readFeatures(json: JSONObject): Features {
        val face = json.optJSONObject("faceImage")?.let { faceJSON ->
            readFeature(faceJSON)
        }

        val mrz = json.optJSONObject("mrz")?.let { mrzJSON ->
            readFeature(mrzJSON)
        }

        val qrCode = json.optJSONObject("qrCode")?.let { qrCodeJSON ->
            readFeature(qrCodeJSON)
        }

        val document = json.optJSONObject("document")?.let { documentJSON ->
            readFeature(documentJSON)
        }

        return Features(document, face, mrz, qrCode)
    }

    private fun readFeature(json: JSONObject): Feature {
        val required = json.optBoolean("required")
        // A bounding box needs all four coordinates; readRect returns null otherwise and the
        // Feature is still built without one.
        val boundingBox = json.optJSONObject("coordinates")?.let { coordinatesJSON ->
            readRect(coordinatesJSON)
        }
        val result = json.optStringOrNull("result")?.let { parseFeatureResult(it) }
        return Feature(required, boundingBox, result)
    }

    private fun parseFeatureResult(resultStr: String): Feature.Result? {
        return try {
            Feature.Result.valueOf(resultStr)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Error parsing Feature.Result: $resultStr")
            null
        }
    }

    private fun readRect(json: JSONObject): Rect? {
        // -1 marks a missing or non-numeric value. Example: {x:10, y:20, width:100} has no height,
        // so height is -1 and no Rect is built; a coordinate sent as -1 is treated the same way.
        val x: Int = json.optInt("x", -1)
        val y: Int = json.optInt("y", -1)
        val width: Int = json.optInt("width", -1)
        val height: Int = json.optInt("height", -1)

        if (x == -1 || y == -1 || width == -1 || height == -1) {
            return null
        }

        return Rect(x, y, width, height)
    }

    private fun readVizOcrSession(json: JSONObject): VIZOCRSession {
        // Get optional MRZ data
        val mrz = json.optStringOrNull("mrz")
        // In the VIZ OCR session, unlike readOcrSession, an unknown mrzType is logged and becomes
        // null, and the session is built even when both parts are missing.
        val mrzType = json.optStringOrNull("mrzType")?.let { parseMrzType(it) }

        return VIZOCRSession(mrzType, mrz)
    }

    private fun parseMrzType(mrzTypeStr: String): MRZType? {
        return try {
            MRZType.valueOf(mrzTypeStr)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Error parsing MRZType: $mrzTypeStr")
            null
        }
    }

    private fun readVizQrCodeSession(json: JSONObject): VIZQRCodeSession {
        // Get QR code data
        val qrResult = json.optStringOrNull("qrResult")
        // The QR session is always built; an unrecognised type is logged and becomes null while
        // the raw 'qrResult' string is kept.
        val qrCodeType = json.optStringOrNull("qrCodeType")?.let { parseQrCodeType(it) }

        return VIZQRCodeSession(qrCodeType, qrResult)
    }

    private fun parseQrCodeType(qrCodeTypeStr: String): QRCodeType? {
        return try {
            QRCodeType.valueOf(qrCodeTypeStr)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Error parsing QRCodeType: $qrCodeTypeStr")
            null
        }
    }

    /**
     * Reads the Library information from a JSONObject
     * @param jsonLib the JSONObject containing the Library data
     * @return the library data.
     */
    fun readLib(jsonLib: JSONObject): Lib {
        // Get LibData fields
        val lib = Lib()
        // Version and country-code fields are plain strings; absent keys give null.
        lib.setCoreVersion(jsonLib.optStringOrNull("coreVersion"))
        lib.setMobileCountryCode(jsonLib.optStringOrNull("mobileCountryCode"))
        lib.setOCRVersion(jsonLib.optStringOrNull("ocrVersion"))
        lib.setNFCVersion(jsonLib.optStringOrNull("nfcVersion"))

        // Get OCR config
        val ocrConfiguration = readOcrConfiguration(jsonLib)
        // Each configuration setter runs only when its sub-object exists, so a Lib read from JSON
        // without it keeps whatever the Lib constructor put there.
        if (ocrConfiguration != null) {
            lib.setOCRConfiguration(ocrConfiguration)
        }

        // Get MRTD config
        val mrtdConfiguration = readMrtdConfiguration(jsonLib)
        if (mrtdConfiguration != null) {
            lib.setMRTDConfiguration(mrtdConfiguration)
        }

        return lib
    }

    /**
     * Reads the MRTD configuration from the library data.
     * @param json the JSONObject containing the LibData.
     * @return the MRTDConfiguration, or null if the JSON contains no "mrtdConfiguration" object.
     */
    private fun readMrtdConfiguration(json: JSONObject): MRTDConfiguration? {
        // Returns null when 'mrtdConfiguration' is absent or not an object, so readLib leaves the
        // MRTD configuration unset.
        val config = json.optJSONObject("mrtdConfiguration") ?: return null
        val mrtdConfiguration = MRTDConfiguration()
        // Each FID goes through optInt and toShort: a non-numeric entry becomes 0, and toShort
        // keeps only the low 16 bits, so 65537 becomes 1 and 40000 becomes -25536. Order and
        // duplicates are kept.
        config.optJSONArray("allowedFids")?.let { fids ->
            val mrtdFids: MutableList<Short> = ArrayList<Short>()
            for (i in 0 until fids.length()) {
                mrtdFids.add(fids.optInt(i).toShort())
            }
            mrtdConfiguration.setAllowedFIDs(mrtdFids)
        }
        // optBoolean and optInt default to false and 0, so each boolean and integer setting below
        // is always written, with absent keys stored as false or 0 rather than skipped.
        config.optBoolean("AAEnabled").let { mrtdConfiguration.setAAEnabled(it) }
        config.optBoolean("BACByDefaultEnabled").let { mrtdConfiguration.setBACByDefaultEnabled(it) }
        mrtdConfiguration.setClientServerBaseUrl(config.optStringOrNull("clientServerBaseURL"))
        config.optInt("clientServerHttpRetries").let { mrtdConfiguration.setClientServerHttpRetries(it) }
        config.optInt("clientServerHttpWaitPeriod").let { mrtdConfiguration.setClientServerHttpWaitPeriod(it) }
        mrtdConfiguration.setCSCAKeyStoreTypeName(config.optStringOrNull("CSCAKeyStoreTypeName"))
        config.optBoolean("debugModeEnabled").let { mrtdConfiguration.setDebugModeEnabled(it) }
        config.optBoolean("extendedLengthAPDUEnabled").let { mrtdConfiguration.setExtendedLengthAPDUEnabled(it) }
        config.optBoolean("DSCSEnabled").let { mrtdConfiguration.setDSCSEnabled(it) }
        config.optBoolean("EACCAEnabled").let { mrtdConfiguration.setEACCAEnabled(it) }
        try {
            // An unknown document type name is logged and leaves the document type unset; the
            // settings after it are still applied.
            config.optStringOrNull("documentType")?.let { mrtdConfiguration.setDocumentType(DocumentType.valueOf(it)) }
        } catch (iae: IllegalArgumentException) {
            Log.e(TAG, "Unable to parse String to DocumentType!")
        }
        config.optInt("extendedLengthMaxBufferBlockSize").let {
            mrtdConfiguration.setExtendedLengthMaxBufferBlockSize(it)
        }
        config.optInt("NFCReaderModePresenceCheckDelay").let {
            mrtdConfiguration.setNFCReaderModePresenceCheckDelay(it)
        }
        config.optBoolean("PACEEnabled").let { mrtdConfiguration.setPACEEnabled(it) }
        config.optInt("NFCMinimalIsoDepTimeout").let {
            mrtdConfiguration.setNFCMinimalIsoDepTimeout(it)
        }
        return mrtdConfiguration
    }

    /**
     * Reads the OCR configuration from the library data.
     * @param json the JSONObject containing the LibData.
     * @return the OCRConfiguration, or null if the JSON contains no "ocrConfiguration" object.
     */
    private fun readOcrConfiguration(json: JSONObject): OCRConfiguration? {
        // Returns null when 'ocrConfiguration' is absent or not an object.
        val config = json.optJSONObject("ocrConfiguration") ?: return null
        val ocrConfiguration = OCRConfiguration()
        // diligence defaults to 0 and defaultCorrectnessCriterionUsed to false when absent; focus
        // and scale modes stay null.
        ocrConfiguration.setDiligence(config.optInt("diligence"))
        ocrConfiguration.setFocusMode(config.optStringOrNull("focusMode"))
        ocrConfiguration.setScaleMode(config.optStringOrNull("scaleMode"))
        ocrConfiguration.setDefaultCorrectnessCriterionUsed(config.optBoolean("defaultCorrectnessCriterionUsed"))
        val allowedSizesJSONArr = config.optJSONArray("allowedSizes")
        if (allowedSizesJSONArr != null) {
            val allowedSizes: MutableSet<Dimension> = TreeSet<Dimension>()
            for (i in 0 until allowedSizesJSONArr.length()) {
                val allowedSize = allowedSizesJSONArr.optString(i)
                if (allowedSize != null) {
                    // Each size string is split on 'x' and needs exactly two parts, the first
                    // going to height and the second to width: '1080x1920' gives height 1080 and
                    // width 1920; '1080' or '1x2x3' is skipped without a log line, while
                    // '1080xabc' is logged and skipped.
                    val allowedSizeSplit = allowedSize.split("x").toTypedArray()
                    if (allowedSizeSplit.size == 2) {
                        try {
                            val dimension = Dimension()
                            dimension.setHeight(allowedSizeSplit[0].toInt())
                            dimension.setWidth(allowedSizeSplit[1].toInt())
                            allowedSizes.add(dimension)
                        } catch (nfe: NumberFormatException) {
                            Log.e(TAG, "Unable to parse allowed size String to Dimension, skip that entry and continue.")
                        }
                    }
                }
            }
            // The set is stored even when every entry was skipped, so an array of unusable sizes
            // gives an empty set rather than leaving allowed sizes unset.
            ocrConfiguration.setAllowedSizes(allowedSizes)
        }
        return ocrConfiguration
    }

    /**
     * Reads information from NFCSession.
     * @param nfcSession the JSONObject with the NFCSession data.
     * @return the NFCSession
     */
    @Throws(JSONException::class)
    fun readNfcSession(nfcSession: JSONObject): NFCSession {
        // Each section is optional and set only when present, so an empty JSON object still yields
        // a session.
        val session = NFCSession()
        val accessControlJSON = nfcSession.optJSONObject("accessControlStatus")
        if (accessControlJSON != null) {
            session.setAccessControlStatus(readAccessControlStatus(accessControlJSON))
        }
        val documentType = nfcSession.optStringOrNull("documentType")
        if (documentType != null) {
            try {
                // An unknown document type prints the stack trace and leaves the type unset; the
                // rest of the session is still read.
                session.setDocumentType(DocumentType.valueOf(documentType))
            } catch (iae: IllegalArgumentException) {
                iae.printStackTrace()
            }
        }
        val features = nfcSession.optJSONArray("features")
        if (features != null) {
            // A HashSet drops duplicate feature names and keeps no order. getString throws
            // JSONException for an entry it cannot read, which ends the whole read.
            val list: MutableSet<String> = HashSet<String>()
            var i = 0
            val l = features.length()
            while (i < l) {
                val feature = features.getString(i)
                list.add(feature)
                i++
            }
            session.setFeatures(list)
        }
        val verificationStatusJSON = nfcSession.optJSONObject("verificationStatus")
        if (verificationStatusJSON != null) {
            // readVerificationStatus can throw JSONException and, for verdict or reason names that
            // match no constant, IllegalArgumentException; both leave this method.
            session.setVerificationStatus(readVerificationStatus(verificationStatusJSON))
        }
        return session
    }

    /**
     * This reader and the four below differ only in how the value field is parsed; each hands the
     * parsed value to buildConsolidatedValue, which attaches the source type and source name.
     */
    private fun readStringValue(
        json: JSONObject,
        consolidatedValueField: String,
        sourceField: String,
        sourceNameField: String
    ): ConsolidatedValue<String>? {
        return buildConsolidatedValue(
            json,
            json.optStringOrNull(consolidatedValueField),
            sourceField,
            sourceNameField
        )
    }

    private fun readGenderValue(
        json: JSONObject,
        consolidatedValueField: String,
        sourceField: String,
        sourceNameField: String
    ): ConsolidatedValue<ICAODocumentContent.Gender>? {
        return buildConsolidatedValue(
            json,
            readGender(json, consolidatedValueField),
            sourceField,
            sourceNameField
        )
    }

    private fun readStatusValue(
        json: JSONObject,
        consolidatedValueField: String,
        sourceField: String,
        sourceNameField: String
    ): ConsolidatedValue<ConsolidatedIdentityData.Status>? {
        return buildConsolidatedValue(
            json,
            readStatus(json, consolidatedValueField),
            sourceField,
            sourceNameField
        )
    }

    private fun readOptionalValue(
        json: JSONObject,
        consolidatedValueField: String,
        sourceField: String,
        sourceNameField: String
    ): ConsolidatedValue<ConsolidatedIdentityData.OptionalStatus>? {
        return buildConsolidatedValue(
            json,
            readOptionalStatus(json, consolidatedValueField),
            sourceField,
            sourceNameField
        )
    }

    private fun readMandatoryValue(
        json: JSONObject,
        consolidatedValueField: String,
        sourceField: String,
        sourceNameField: String
    ): ConsolidatedValue<ConsolidatedIdentityData.MandatoryStatus>? {
        return buildConsolidatedValue(
            json,
            readMandatoryStatus(json, consolidatedValueField),
            sourceField,
            sourceNameField
        )
    }

    private fun readApprovalValue(
        json: JSONObject,
        consolidatedValueField: String,
        sourceField: String,
        sourceNameField: String
    ): ConsolidatedValue<ConsolidatedIdentityData.ApprovalStatus>? {
        return buildConsolidatedValue(
            json,
            readApprovalStatus(json, consolidatedValueField),
            sourceField,
            sourceNameField
        )
    }

    /**
     * This reader and the three below follow readGender: absent or JSON null gives null silently,
     * and a name matching no constant is logged and gives null.
     */
    private fun readStatus(json: JSONObject, jsonField: String): ConsolidatedIdentityData.Status? {
        if (!json.isNull(jsonField)) {
            val strStatus = json.optString(jsonField)
            return try {
                ConsolidatedIdentityData.Status.valueOf(strStatus)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Error parsing ConsolidatedIdentityData.Status: $strStatus")
                null
            }
        }
        return null
    }

    private fun readOptionalStatus(json: JSONObject, jsonField: String): ConsolidatedIdentityData.OptionalStatus? {
        if (!json.isNull(jsonField)) {
            val strStatus = json.optString(jsonField)
            return try {
                ConsolidatedIdentityData.OptionalStatus.valueOf(strStatus)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Error parsing ConsolidatedIdentityData.OptionalStatus: $strStatus")
                null
            }
        }
        return null
    }

    private fun readMandatoryStatus(json: JSONObject, jsonField: String): ConsolidatedIdentityData.MandatoryStatus? {
        if (!json.isNull(jsonField)) {
            val strStatus = json.optString(jsonField)
            return try {
                ConsolidatedIdentityData.MandatoryStatus.valueOf(strStatus)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Error parsing ConsolidatedIdentityData.MandatoryStatus: $strStatus")
                null
            }
        }
        return null
    }

    private fun readApprovalStatus(json: JSONObject, jsonField: String): ConsolidatedIdentityData.ApprovalStatus? {
        if (!json.isNull(jsonField)) {
            val strStatus = json.optString(jsonField)
            return try {
                ConsolidatedIdentityData.ApprovalStatus.valueOf(strStatus)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Error parsing ConsolidatedIdentityData.ApprovalStatus: $strStatus")
                null
            }
        }
        return null
    }

    /**
     * Returns null unless the value, the source-type field and the source-name field are all
     * present and the source type matches a SourceType constant. Example: a parsed gender with
     * 'genderSource' absent still gives null. Every value built here gets the same constant 1f as
     * its second constructor argument.
     */
    private fun <T : Serializable> buildConsolidatedValue(
        json: JSONObject,
        value: T?,
        sourceField: String,
        sourceNameField: String
    ): ConsolidatedValue<T>? {
        // a consolidated value should always have a source
        val sourceStr: String? = json.optStringOrNull(sourceField)
        val source: String? = json.optStringOrNull(sourceNameField)
        if (value == null || sourceStr == null || source == null) {
            return null
        }
        return try {
            val sourceType: ConsolidatedValue.SourceType = ConsolidatedValue.SourceType.valueOf(sourceStr)
            ConsolidatedValue(value, 1f, ConsolidatedValue.Source(sourceType, source))
        } catch (iae: IllegalArgumentException) {
            Log.e(TAG, "Error parsing ConsolidatedValue.SourceType (\"$sourceField\"): $sourceStr")
            null
        }
    }

    /**
     * BAC, PACE and EAC-TA each get a verdict and a reason code from paired keys; the remaining
     * setter arguments are passed as null, so only what the JSON carries is filled.
     */
    private fun readAccessControlStatus(json: JSONObject): AccessControlStatus {
        val accessControlStatus = AccessControlStatus()
        val bacVerdict = readAccessVerdict(json, "BAC")
        val bacReasonCode = readAccessReasonCode(json, "BACReason")
        accessControlStatus.setBAC(bacVerdict, bacReasonCode, null, null)
        val paceVerdict = readAccessVerdict(json, "PACE")
        val paceReasonCode = readAccessReasonCode(json, "PACEReason")
        accessControlStatus.setPACE(paceVerdict, paceReasonCode, null, null, null)
        val tiVerdict = readAccessVerdict(json, "EACTA")
        val taReasonCode = readAccessReasonCode(json, "EACTAReason")
        accessControlStatus.setEACTA(tiVerdict, taReasonCode, null)
        return accessControlStatus
    }

    /**
     * Unlike readVerdict, a missing or unknown verdict yields null here rather than an UNKNOWN
     * constant, and an unknown name is logged.
     */
    private fun readAccessVerdict(json: JSONObject, jsonField: String): AccessControlStatus.Verdict? {
        if (!json.isNull(jsonField)) {
            val strVerdict = json.optString(jsonField)
            try {
                return AccessControlStatus.Verdict.valueOf(strVerdict)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Error parsing AccessControlStatus.Verdict: $strVerdict")
            }
        }
        return null
    }

    private fun readAccessReasonCode(json: JSONObject, jsonField: String): AccessControlStatus.ReasonCode? {
        if (!json.isNull(jsonField)) {
            val strReasonCode = json.optString(jsonField)
            try {
                return AccessControlStatus.ReasonCode.valueOf(strReasonCode)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "Error parsing AccessControlStatus.ReasonCode: $strReasonCode")
            }
        }
        return null
    }

    @Throws(JSONException::class)
    private fun readVerificationStatus(json: JSONObject): VerificationStatus {
        // Chain, hash results, AA and CA results are read first because the setters below take
        // them alongside their verdicts: CS gets the certificate chain, HT the hash map, AA and
        // EACCA their results; DS has no extra data.
        val certificateChain = readCertificateChain(json)
        val hashResults = readHashResults(json)
        val activeAuthenticationResult = readActiveAuthentication(json)
        val caResult = readCaResult(json)
        val verificationStatus = VerificationStatus()
        val csVerdict = readVerdict(json, "CS")
        val csReasonCode = readReasonCode(json, "CSReason")
        verificationStatus.setCS(csVerdict, csReasonCode, certificateChain)
        val dsVerdict = readVerdict(json, "DS")
        val dsReasonCode = readReasonCode(json, "DSReason")
        verificationStatus.setDS(dsVerdict, dsReasonCode)
        val htVerdict = readVerdict(json, "HT")
        val htReasonCode = readReasonCode(json, "HTReason")
        verificationStatus.setHT(htVerdict, htReasonCode, hashResults)
        val aaVerdict = readVerdict(json, "AA")
        val aaReasonCode = readReasonCode(json, "AAReason")
        verificationStatus.setAA(aaVerdict, aaReasonCode, activeAuthenticationResult)
        val caVerdict = readVerdict(json, "EACCA")
        val caReasonCode = readReasonCode(json, "EACCAReason")
        verificationStatus.setEACCA(caVerdict, caReasonCode, caResult)
        return verificationStatus
    }

    /**
     * A missing or JSON-null field becomes UNKNOWN. A present value goes straight to valueOf
     * without a try, so a name that matches no Verdict constant throws IllegalArgumentException up
     * through readVerificationStatus and readNfcSession.
     */
    private fun readVerdict(json: JSONObject, jsonField: String): VerificationStatus.Verdict {
        val result: VerificationStatus.Verdict
        if (!json.isNull(jsonField)) {
            val strVerdict = json.optString(jsonField, VerificationStatus.Verdict.UNKNOWN.name)
            result = VerificationStatus.Verdict.valueOf(strVerdict)
        } else {
            result = VerificationStatus.Verdict.UNKNOWN
        }
        return result
    }

    /**
     * Same rules as readVerdict, applied to the ReasonCode enum.
     */
    private fun readReasonCode(json: JSONObject, jsonField: String): VerificationStatus.ReasonCode {
        val result: VerificationStatus.ReasonCode
        if (!json.isNull(jsonField)) {
            val strReasonCode = json.optString(jsonField, VerificationStatus.ReasonCode.UNKNOWN.name)
            result = VerificationStatus.ReasonCode.valueOf(strReasonCode)
        } else {
            result = VerificationStatus.ReasonCode.UNKNOWN
        }
        return result
    }

    @Throws(JSONException::class)
    private fun readCertificateChain(json: JSONObject): MutableList<Certificate> {
        // An absent array gives an empty list, not null. All entries share one X.509
        // CertificateFactory backed by the Bouncy Castle provider from Util, and chain order
        // follows the array.
        val certificateChain: MutableList<Certificate> = LinkedList<Certificate>()
        val certificatesJSONArray = json.optJSONArray("certificateChain")
        if (certificatesJSONArray != null) {
            try {
                val certificateFactory = CertificateFactory.getInstance("X.509", Util.getBouncyCastleProvider())
                for (i in 0 until certificatesJSONArray.length()) {
                    val base64String = certificatesJSONArray.getString(i)
                    val decoded = Base64.decode(base64String, Base64.DEFAULT)
                    val bais = ByteArrayInputStream(decoded)
                    val certificate = certificateFactory.generateCertificate(bais)
                    certificateChain.add(certificate)
                }
            } catch (e: CertificateException) {
                // A CertificateException stops the loop, so certificates parsed before the bad
                // entry stay in the returned list and later ones are not read.
                e.printStackTrace()
            }
        }
        return certificateChain
    }

    @Throws(JSONException::class)
    private fun readHashResults(json: JSONObject): MutableMap<Int, HashMatchResult>? {
        // Returns null, not an empty map, when 'hashResults' is absent or JSON null; the map is
        // pre-sized to the array length.
        var hashResults: MutableMap<Int, HashMatchResult>? = null
        val hashResultsJSONArray = json.getArrayOrNull("hashResults")
        if (hashResultsJSONArray != null) {
            hashResults = HashMap<Int, HashMatchResult>(hashResultsJSONArray.length())
            for (i in 0 until hashResultsJSONArray.length()) {
                val hashResultJSONObject = hashResultsJSONArray.getJSONObject(i)
                // dataGroup defaults to -1, so an entry without one, or with 0, is dropped by the
                // dg > 0 check below.
                val dg = hashResultJSONObject.optInt("dataGroup", -1)
                val computedHashBase64 = hashResultJSONObject.optStringOrNull("computedHash")
                val storedHashBase64 = hashResultJSONObject.optStringOrNull("storedHash")
                val computedHash = if (computedHashBase64 == null) null else Base64.decode(
                    computedHashBase64,
                    Base64.NO_WRAP
                )
                val storedHash = if (storedHashBase64 == null) null else Base64.decode(
                    storedHashBase64,
                    Base64.NO_WRAP
                )
                if (dg > 0) {
                    // Keyed by data group, so a later entry for the same group replaces the
                    // earlier one. The match flag compares array contents rather than references:
                    // identical stored and computed hashes give true, differing ones false.
                    hashResults.put(dg, HashMatchResult(computedHash contentEquals storedHash, computedHash, storedHash))
                }
            }
        }
        return hashResults
    }

    private fun readActiveAuthentication(json: JSONObject): ActiveAuthenticationResult? {
        var aaResult: ActiveAuthenticationResult? = null
        // Returns null when 'AAResult' is absent; otherwise challenge and response are each
        // optional and Base64-decoded only when present, and the first constructor argument is
        // always null.
        val aaJSONObject = json.optJSONObject("AAResult")
        if (aaJSONObject != null) {
            val challengeBase64 = aaJSONObject.optStringOrNull("challenge")
            val responseBase64 = aaJSONObject.optStringOrNull("response")
            val challenge = if (challengeBase64 == null) null else Base64.decode(
                challengeBase64,
                Base64.NO_WRAP
            )
            val response = if (responseBase64 == null) null else Base64.decode(
                responseBase64,
                Base64.NO_WRAP
            )
            aaResult = ActiveAuthenticationResult(null, challenge, response)
        }
        return aaResult
    }

    private fun readCaResult(json: JSONObject): CAResult? {
        var caResult: CAResult? = null
        // Returns null when 'CAResult' is absent or not an object.
        val caJSONObject = json.optJSONObject("CAResult")
        if (caJSONObject != null) {
            val keyIdBase64 = caJSONObject.optStringOrNull("keyId")
            val oid = caJSONObject.optStringOrNull("oid")
            var keyIdBigInteger: BigInteger? = null
            if (keyIdBase64 != null) {
                // The decoded key id bytes are handed to Util.os2i. A missing keyId leaves
                // it null, and an oid on its own still yields a CAResult.
                keyIdBigInteger = Util.os2i(Base64.decode(keyIdBase64, Base64.NO_WRAP))
            }
            // Only key id and oid come from the JSON; the other three constructor arguments are
            // null.
            caResult = CAResult(keyIdBigInteger, null, null, oid, null)
        }
        return caResult
    }

    /**
     * Read the ConsolidatedIdentityData from the JSON returned by the connector server.
     * @param json the JSONObject containing the ConsolidatedIdentityData contents.
     * @return a ConsolidatedIdentityData instance, representing the data inside the given json-payload.
     */
    fun readConsolidatedIdentity(json: JSONObject): ConsolidatedIdentityData {
        // Each field is contributed only when buildConsolidatedValue can build a value with a
        // complete source; missing or unparseable fields are skipped without touching the object.
        // Contributions happen in the order written here, one call per field.
        val consolidatedIdentityData = ConsolidatedIdentityData()

        // base data
        readStringValue(json, "documentCode", "documentCodeSource", "documentCodeSourceName")
            ?.let { documentCode ->
                consolidatedIdentityData.contributeToDocumentCode(documentCode)
            }
        readStringValue(json, "documentNumber", "documentNumberSource", "documentNumberSourceName")
            ?.let { documentNumber ->
                consolidatedIdentityData.contributeToDocumentNumber(documentNumber)
            }
        readStringValue(json, "dateOfExpiry", "dateOfExpirySource", "dateOfExpirySourceName")
            ?.let { dateOfExpiry ->
                consolidatedIdentityData.contributeToDateOfExpiry(dateOfExpiry)
            }
        readStringValue(json, "issuingCountry", "issuingCountrySource", "issuingCountrySourceName")
            ?.let { issuingCountry ->
                consolidatedIdentityData.contributeToIssuingCountry(issuingCountry)
            }
        readStringValue(
            json,
            "primaryIdentifier",
            "primaryIdentifierSource",
            "primaryIdentifierSourceName"
        )
            ?.let { primaryIdentifier ->
                consolidatedIdentityData.contributeToPrimaryIdentifier(primaryIdentifier)
            }
        readStringValue(
            json,
            "secondaryIdentifier",
            "secondaryIdentifierSource",
            "secondaryIdentifierSourceName"
        )
            ?.let { secondaryIdentifier ->
                consolidatedIdentityData.contributeToSecondaryIdentifier(secondaryIdentifier)
            }
        readStringValue(json, "nameOfHolder", "nameOfHolderSource", "nameOfHolderSourceName")
            ?.let { nameOfHolder ->
                consolidatedIdentityData.contributeToNameOfHolder(nameOfHolder)
            }
        readStringValue(json, "personalNumber", "personalNumberSource", "personalNumberSourceName")
            ?.let { personalNumber ->
                consolidatedIdentityData.contributeToPersonalNumber(personalNumber)
            }
        readStringValue(json, "placeOfBirth", "placeOfBirthSource", "placeOfBirthSourceName")
            ?.let { placeOfBirth ->
                consolidatedIdentityData.contributeToPlaceOfBirth(placeOfBirth)
            }
        readStringValue(json, "dateOfBirth", "dateOfBirthSource", "dateOfBirthSourceName")
            ?.let { dateOfBirth ->
                consolidatedIdentityData.contributeToDateOfBirth(dateOfBirth)
            }
        // Gender is the only base field parsed to an enum; it reuses readGender through
        // readGenderValue.
        readGenderValue(json, "gender", "genderSource", "genderSourceName")
            ?.let { gender ->
                consolidatedIdentityData.contributeToGender(gender)
            }
        readStringValue(json, "nationality", "nationalitySource", "nationalitySourceName")
            ?.let { nationality ->
                consolidatedIdentityData.contributeToNationality(nationality)
            }

        // informational data
        readStatusValue(json, "chipVerification", "chipVerificationSource", "chipVerificationSourceName")
            ?.let { chipVerification ->
                consolidatedIdentityData.contributeToChipVerification(chipVerification)
            }
        // The informational and authoritative fields each use the reader for their status enum:
        // chip verification uses Status, clone detection OptionalStatus, visual verification
        // ApprovalStatus and selfie status MandatoryStatus.
        readOptionalValue(json, "chipCloneDetection", "chipCloneDetectionSource", "chipCloneDetectionSourceName")
            ?.let { chipCloneDetection ->
                consolidatedIdentityData.contributeToChipCloneDetection(chipCloneDetection)
            }
        readApprovalValue(json, "visualVerification", "visualVerificationSource", "visualVerificationSourceName")
            ?.let { visualVerification ->
                consolidatedIdentityData.contributeToVisualVerification(visualVerification)
            }

        // authoritative data for final decision
        readMandatoryValue(json, "selfieVerificationStatus", "selfieVerificationStatusSource", "selfieVerificationStatusSourceName")
            ?.let { selfieVerificationStatus ->
                consolidatedIdentityData.contributeToSelfieVerificationStatus(selfieVerificationStatus)
            }
        // selfieVerificationProfile is read as a plain string, not an enum.
        readStringValue(json, "selfieVerificationProfile", "selfieVerificationProfileSource", "selfieVerificationProfileSourceName")
            ?.let { selfieVerificationProfile ->
                consolidatedIdentityData.contributeToSelfieVerificationProfile(selfieVerificationProfile)
            }

        return consolidatedIdentityData
    }

    /**
     * Read optional String from field if available.
     */
    fun JSONObject.optStringOrNull(field: String) =
            if (this.isNull(field)) null else this.optString(field)

    /**
     * Read Optional JSONArray if field available or return null
     */
    private fun JSONObject.getArrayOrNull(field: String) =
            if (this.isNull(field)) null else this.optJSONArray(field)

    /**
     * Read and resolve a URL against a base URL
     *
     * @param base base URL
     * @param relative absolute (http) URL, relative URL or null
     * @return the resolved URL, or null if [relative] is null or the result is malformed
     */
    fun resolveUrl(base: URL, relative: String?): URL? {
        // Three cases, checked in order: a string starting with 'http' (which includes 'https') is
        // used as an absolute URL; one starting with '/' loses that slash and is appended to the
        // base; anything else is appended as is. Example: for a base whose text ends in 'svc/',
        // both '/img/1' and 'img/1' give '.../svc/img/1'. The join is plain string concatenation,
        // so the base needs a trailing '/'.
        return try {
            relative?.let {
                when {
                    it.startsWith("http") -> URL(it)
                    it.startsWith("/") -> URL(base.toString() + it.substring(1))
                    else -> URL(base.toString() + it)
                }
            }
        } catch (exception: MalformedURLException) {
            // A malformed result is printed and turned into null, so readFaceImage and
            // readSignatureImage treat it like a missing URL.
            exception.printStackTrace()
            null
        }
    }

    /**
     * Read device information
     * @param jsonDeviceInfo
     * @return A DeviceInfo object
     */
    fun readDeviceInfo(jsonDeviceInfo: JSONObject): DeviceInfo {
        // Absent strings become null, an absent extended-length flag becomes false and an absent
        // transceive length becomes 0.
        val deviceInfo = DeviceInfo()
        deviceInfo.setBrand(jsonDeviceInfo.optStringOrNull("brand"))
        deviceInfo.setExtendedLengthApduSupported(jsonDeviceInfo.optBoolean("extendedLengthApduSupported"))
        deviceInfo.setManufacturer(jsonDeviceInfo.optStringOrNull("manufacturer"))
        deviceInfo.setMaxTransceiveLength(jsonDeviceInfo.optInt("maxTransceiveLength"))
        deviceInfo.setModel(jsonDeviceInfo.optStringOrNull("model"))
        deviceInfo.setOSVersion(jsonDeviceInfo.optStringOrNull("OSVersion"))
        deviceInfo.setPlatform(jsonDeviceInfo.optStringOrNull("platform"))
        return deviceInfo
    }

    /**
     * Read App information from app
     * @param jsonApp the JSONObject containing the App data
     * @return App information retrieved from the app
     */
    fun readApp(jsonApp: JSONObject): App {
        val app = App()
        // All three fields are optional strings; absent or JSON-null keys give null.
        app.setAppVersion(jsonApp.optStringOrNull("appVersion"))
        app.setCustomerName(jsonApp.optStringOrNull("customerName"))
        app.setPackageName(jsonApp.optStringOrNull("packageName"))
        return app
    }

    /**
     * Read chip session from JSONObject.
     *
     * The info regarding the chip is contained within the JSONObject.
     * @param jsonChip the JSONObject containing the chip data
     * @return Chip information
     */
    fun readChip(jsonChip: JSONObject): Chip {
        val chip = Chip()
        // Chip types collect into a TreeSet, so duplicates collapse and the set is ordered by the
        // ChipType enum's declaration order.
        val chipTypes = jsonChip.optJSONArray("chipTypes")
        if (chipTypes != null) {
            val list: MutableSet<ChipType> = TreeSet<ChipType>()
            for (i in 0 until chipTypes.length()) {
                try {
                    val chipType = chipTypes.optString(i)
                    if (chipType != null) {
                        // An unknown chip type name is logged and skipped; the other entries are
                        // still added.
                        list.add(ChipType.valueOf(chipType))
                    }
                } catch (iae: IllegalArgumentException) {
                    Log.e(TAG, "Unable to parse ChipType String, skip that entry and continue.")
                }
            }
            chip.setChipTypes(list)
        }
        // chipRead is false when the key is absent.
        chip.setChipRead(jsonChip.optBoolean("chipRead"))
        return chip
    }

    /**
     * Maps each image kind to its fixed OData path, then puts the session id in place of the
     * placeholder, verbatim. Example: VIZ_IMAGE_BACK with id 'S7' gives
     * Sessions('S7')/vizImages/vizBack/image/image. The when is used as an expression, so adding a
     * kind does not compile until a path is added here.
     */
    private fun sessionImagePath(kind: SessionImageKind, sessionId: String): String =
            when (kind) {
                SessionImageKind.VIZ_FRONT ->
                    "Sessions('%sessionId%')/vizSession/frontImage/image"
                SessionImageKind.VIZ_BACK ->
                    "Sessions('%sessionId%')/vizSession/backImage/image"
                SessionImageKind.MRZ ->
                    "Sessions('%sessionId%')/ocrSession/mrzImage/image"
                SessionImageKind.VIZ_IMAGE_FRONT ->
                    "Sessions('%sessionId%')/vizImages/vizFront/image/image"
                SessionImageKind.VIZ_IMAGE_BACK ->
                    "Sessions('%sessionId%')/vizImages/vizBack/image/image"
                SessionImageKind.VIZ_IMAGE_CUSTOM ->
                    "Sessions('%sessionId%')/vizImages/vizCustom/image/image"
            }.replace("%sessionId%", sessionId)

    /**
     * Selects the path in sessionImagePath: VIZ_FRONT and VIZ_BACK are used by readVizSession, MRZ
     * by readOcrSession, and the three VIZ_IMAGE_ kinds by readVizImages.
     */
    enum class SessionImageKind { VIZ_FRONT, VIZ_BACK, MRZ, VIZ_IMAGE_FRONT, VIZ_IMAGE_BACK, VIZ_IMAGE_CUSTOM }

}
