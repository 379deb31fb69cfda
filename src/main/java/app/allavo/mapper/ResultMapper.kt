/*
 * Translates document reader results between the app.passport types and the nl.galtatia.mrtd.model
 * types. Two public builders assemble whole status objects: VerificationStatus from
 * DocumentReaderState, and AccessControlStatus from AuthenticationResult. Each hands its fields to
 * small private converters for enums, hash pairs, key agreement and active authentication data.
 * Enum converters are one-to-one `when` expressions, and the nullable ones turn null into null. No
 * state is shared, so the functions can be called in any order.
 */
package app.allavo.mapper

import nl.galtatia.mrtd.model.AAConfig
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.AccessControlType
import nl.galtatia.mrtd.model.ActiveAuthenticationResult
import nl.galtatia.mrtd.model.CAResult
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.HashMatchResult
import nl.galtatia.mrtd.model.VerificationStatus

import app.passport.AaConfig
import app.passport.AaResult
import app.passport.AuthenticationResult
import app.passport.DocumentReaderState
import app.passport.DocumentStandard
import app.passport.HashMatchData
import app.passport.KeyAgreementResult
import app.passport.ProtocolType
import java.security.cert.Certificate

/**
 * Passes eighteen arguments by position, so their order has to follow the VerificationStatus
 * constructor; swapping two neighbours of the same type would still compile. The nullable enum
 * fields go through the converters that accept null. The hash map is converted value by value and
 * keeps its Int keys. documentData and keyResult are converted only when present; otherwise null
 * is passed.
 */
fun DocumentReaderState.toVerificationStatus(): VerificationStatus {
    return VerificationStatus(
        hashes.toVerificationVerdict(),
        nmaAuthStatus.toVerificationReasonCode(),
        (nmaResult as Map<Int, HashMatchData>?)?.mapValues { (_, data) ->
            data.toHashMatchResult()
        },
        dataGroups.toVerificationVerdict(),
        taStatus.toVerificationReasonCode(),
        paceStatus.toVerificationVerdict(),
        paceResult.toVerificationReasonCode(),
        taResult as List<Certificate>?,
        chipAuthStatus.toVerificationVerdict(),
        chipAuthResult.toVerificationReasonCode(),
        documentData?.toActiveAuthenticationResult(),
        bacStatus.toVerificationVerdict(),
        bacResult.toVerificationReasonCode(),
        keyResult?.toCAResult(),
        nmaKeyStatus.toVerificationVerdict(),
        nmaVerifyResult.toVerificationReasonCode(),
        formalNmaKey,
        actualNmaKey
    )
}

/**
 * Also passes its arguments by position, so their order has to follow the AccessControlStatus
 * constructor. Status enums are converted through safe calls, so a null source field becomes null;
 * keys, info and results pass through unchanged. The dataGroups list drops null entries, so [BAC,
 * null, CAN] becomes [BAC, CAN], and a null list stays null.
 */
fun AuthenticationResult.toAccessControlStatus(): AccessControlStatus {
    return AccessControlStatus(
        chipAuthStatus?.toAccessVerdict(),
        paceAuthResult?.toAccessReasonCode(),
        paceKey,
        paceInfo,
        paceResult,
        paceStatus?.toAccessVerdict(),
        bacAuthResult?.toAccessReasonCode(),
        bacKey,
        bacResult,
        taStatus?.toAccessVerdict(),
        taAuthResult?.toAccessReasonCode(),
        taResult,
        (dataGroups as List<AuthenticationResult.AccessMethod?>?)?.mapNotNull { it?.toAccessCredentialType() }
    )
}

/**
 * Moves the key agreement fields into CAResult in the same order; toVerificationStatus calls this
 * only when keyResult is non-null.
 */
private fun KeyAgreementResult.toCAResult() = CAResult(
    secret,
    publicKey,
    privateKey,
    keyId,
    response
)

/**
 * The match flag compares array contents, not references. Two distinct arrays holding the same
 * bytes give true, two nulls give true, and null against a non-null array gives false. Both arrays
 * are kept alongside the flag so a mismatch can be inspected.
 */
private fun HashMatchData.toHashMatchResult() = HashMatchResult(
    java.util.Arrays.equals(calculatedHash, storedHash),
    calculatedHash,
    storedHash
)

/**
 * A null config gives a null AAConfig, while challenge and response pass through.
 */
private fun AaResult.toActiveAuthenticationResult() = ActiveAuthenticationResult(
    config?.toAAConfig(),
    challenge,
    response
)

/**
 * Each `when` in these converters is an exhaustive expression over an enum. Adding a constant to a
 * source enum therefore stops compilation until a matching branch is added here.
 */
private fun AuthenticationResult.AccessMethod.toAccessCredentialType(): AccessControlStatus.AccessCredentialType = when (this) {
    AuthenticationResult.AccessMethod.NONE -> AccessControlStatus.AccessCredentialType.NONE
    AuthenticationResult.AccessMethod.UNKNOWN -> AccessControlStatus.AccessCredentialType.UNKNOWN
    AuthenticationResult.AccessMethod.BAC -> AccessControlStatus.AccessCredentialType.BAC
    AuthenticationResult.AccessMethod.BAP -> AccessControlStatus.AccessCredentialType.BAP
    AuthenticationResult.AccessMethod.CAN -> AccessControlStatus.AccessCredentialType.CAN
}

/**
 * Takes a non-null receiver; toAccessControlStatus reaches it only through safe calls.
 */
private fun AuthenticationResult.PresenceStatus.toAccessVerdict(): AccessControlStatus.Verdict = when (this) {
    AuthenticationResult.PresenceStatus.NOT_PRESENT -> AccessControlStatus.Verdict.NOT_PRESENT
    AuthenticationResult.PresenceStatus.PRESENT_FAILED -> AccessControlStatus.Verdict.PRESENT_FAILED
    AuthenticationResult.PresenceStatus.PRESENT_NOT_PERFORMED -> AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED
    AuthenticationResult.PresenceStatus.PRESENT_SUCCEEDED -> AccessControlStatus.Verdict.PRESENT_SUCCEEDED
    AuthenticationResult.PresenceStatus.UNKNOWN -> AccessControlStatus.Verdict.UNKNOWN
}

/**
 * Accepts a null receiver and has an explicit null branch, so it works on nullable fields without
 * a safe call.
 */
private fun DocumentReaderState.CheckStatus?.toVerificationVerdict(): VerificationStatus.Verdict? = when (this) {
    DocumentReaderState.CheckStatus.NOT_PRESENT -> VerificationStatus.Verdict.NOT_PRESENT
    DocumentReaderState.CheckStatus.PRESENT_FAILED -> VerificationStatus.Verdict.PRESENT_FAILED
    DocumentReaderState.CheckStatus.PRESENT_NOT_CHECKED -> VerificationStatus.Verdict.PRESENT_NOT_CHECKED
    DocumentReaderState.CheckStatus.PRESENT_SUCCEEDED -> VerificationStatus.Verdict.PRESENT_SUCCEEDED
    DocumentReaderState.CheckStatus.UNKNOWN -> VerificationStatus.Verdict.UNKNOWN
    null -> null
}

private fun AuthenticationResult.AuthStatus.toAccessReasonCode(): AccessControlStatus.ReasonCode = when (this) {
    AuthenticationResult.AuthStatus.UNKNOWN -> AccessControlStatus.ReasonCode.UNKNOWN
    AuthenticationResult.AuthStatus.SUCCEEDED -> AccessControlStatus.ReasonCode.SUCCEEDED
    AuthenticationResult.AuthStatus.PRESENCE_DETECTED -> AccessControlStatus.ReasonCode.PRESENCE_DETECTED
    AuthenticationResult.AuthStatus.NOT_SUPPORTED -> AccessControlStatus.ReasonCode.NOT_SUPPORTED
    AuthenticationResult.AuthStatus.UNEXPECTED_EXCEPTION_FAILURE -> AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE
    AuthenticationResult.AuthStatus.UNSUPPORTED_KEY_TYPE_FAILURE -> AccessControlStatus.ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE
    AuthenticationResult.AuthStatus.READ_ERROR_CONFIG_FAILURE -> AccessControlStatus.ReasonCode.READ_ERROR_CONFIG_FAILURE
    AuthenticationResult.AuthStatus.USING_ALTERNATIVE_CONTROL -> AccessControlStatus.ReasonCode.USING_ALTERNATIVE_CONTROL
    AuthenticationResult.AuthStatus.INSUFFICIENT_CREDENTIALS -> AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS
}

/**
 * Like toVerificationVerdict, accepts null and returns null for it. Every other constant maps to
 * the constant of the same name.
 */
private fun DocumentReaderState.VerificationResult?.toVerificationReasonCode() : VerificationStatus.ReasonCode? = when (this) {
    DocumentReaderState.VerificationResult.ALL_HASHES_MATCH -> VerificationStatus.ReasonCode.ALL_HASHES_MATCH
    DocumentReaderState.VerificationResult.CERTIFICATE_EXPIRED -> VerificationStatus.ReasonCode.CERTIFICATE_EXPIRED
    DocumentReaderState.VerificationResult.COULD_NOT_BUILD_CHAIN_FAILURE -> VerificationStatus.ReasonCode.COULD_NOT_BUILD_CHAIN_FAILURE
    DocumentReaderState.VerificationResult.FOUND_A_CHAIN_SUCCEEDED -> VerificationStatus.ReasonCode.FOUND_A_CHAIN_SUCCEEDED
    DocumentReaderState.VerificationResult.HASH_MISMATCH_FAILURE -> VerificationStatus.ReasonCode.HASH_MISMATCH_FAILURE
    DocumentReaderState.VerificationResult.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE -> VerificationStatus.ReasonCode.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE
    DocumentReaderState.VerificationResult.NO_VERIFIER -> VerificationStatus.ReasonCode.NO_VERIFIER
    DocumentReaderState.VerificationResult.NON_MATCH_ALERT -> VerificationStatus.ReasonCode.NON_MATCH_ALERT
    DocumentReaderState.VerificationResult.NOT_SUPPORTED -> VerificationStatus.ReasonCode.NOT_SUPPORTED
    DocumentReaderState.VerificationResult.PRESENCE_DETECTED -> VerificationStatus.ReasonCode.PRESENCE_DETECTED
    DocumentReaderState.VerificationResult.READ_ERROR_CONFIGURATION_FAILURE -> VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE
    DocumentReaderState.VerificationResult.READ_ERROR_SOD_FAILURE -> VerificationStatus.ReasonCode.READ_ERROR_SOD_FAILURE
    DocumentReaderState.VerificationResult.SIGNATURE_CHECKED -> VerificationStatus.ReasonCode.SIGNATURE_CHECKED
    DocumentReaderState.VerificationResult.SIGNATURE_FAILURE -> VerificationStatus.ReasonCode.SIGNATURE_FAILURE
    DocumentReaderState.VerificationResult.STORED_HASH_NOT_FOUND_FAILURE -> VerificationStatus.ReasonCode.STORED_HASH_NOT_FOUND_FAILURE
    DocumentReaderState.VerificationResult.SUCCEEDED -> VerificationStatus.ReasonCode.SUCCEEDED
    DocumentReaderState.VerificationResult.UNEXPECTED_EXCEPTION_FAILURE -> VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE
    DocumentReaderState.VerificationResult.UNKNOWN -> VerificationStatus.ReasonCode.UNKNOWN
    DocumentReaderState.VerificationResult.UNSUPPORTED_DIGEST_ALGORITHM_FAILURE -> VerificationStatus.ReasonCode.UNSUPPORTED_DIGEST_ALGORITHM_FAILURE
    DocumentReaderState.VerificationResult.UNSUPPORTED_KEY_TYPE_FAILURE -> VerificationStatus.ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE
    DocumentReaderState.VerificationResult.UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE -> VerificationStatus.ReasonCode.UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE
    null -> null
}

/**
 * Public, so callers can convert a single protocol value on its own.
 */
fun ProtocolType.toAccessControlType(): AccessControlType = when (this) {
    ProtocolType.UNKNOWN -> AccessControlType.UNKNOWN
    ProtocolType.BAC -> AccessControlType.BAC
    ProtocolType.BAP -> AccessControlType.BAP
    ProtocolType.PACE -> AccessControlType.PACE
    ProtocolType.TA -> AccessControlType.TA
}

/**
 * Passes the public key, digest algorithm and signature algorithm into AAConfig by position.
 */
private fun AaConfig.toAAConfig() = AAConfig(publicKey, digestAlgorithm, signatureAlgorithm)

/**
 * Maps each of the two internal document standards to the model constant of the same name.
 */
fun DocumentStandard.toDocumentType() = when (this) {
    DocumentStandard.ICAO_MRTD -> DocumentType.ICAO_MRTD
    DocumentStandard.EU_EDL -> DocumentType.EU_EDL
}

fun DocumentType.toInternalDocumentType() = when (this) {
    DocumentType.ICAO_MRTD -> DocumentStandard.ICAO_MRTD
    DocumentType.EU_EDL -> DocumentStandard.EU_EDL
}
