/*
 * Callback interface the caller implements to follow a document read, with hooks for tag
 * discovery, document and LDS start and finish, access control, per-number start, progress and
 * finish, verification and the finished document. MRTDManager calls onTagFound itself from
 * ReaderSession.startReading and hands the callback to MrtdReadingTask for the rest of the read.
 */
package nl.galtatia.nfcjmrtd

import android.nfc.Tag
import androidx.annotation.Keep
import passport.auth.ReadState
import java.security.spec.KeySpec
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus

@Keep
interface MRTDProgressCallback {

    /**
     * Called before the IsoDep timeout is set and the reading task starts; an exception thrown
     * here is logged and the read continues.
     */
    fun onTagFound(
        readIDSession: ReadIDSession?,
        tag: Tag
    )

    fun onDocumentStart(
        readIDSession: ReadIDSession?,
        documentType: DocumentType
    )

    fun onLDSStart(
        readIDSession: ReadIDSession?,
        dgLengths: Map<Int, Int>,
        version: Int,
        sodDER: ByteArray?,
        sod: Any?,
        ci: ByteArray?,
        certInfo: Any?,
        acStatus: AccessControlStatus,
        ssStatus: VerificationStatus
    )

    fun onLDSFinished(
        readIDSession: ReadIDSession?,
        ldsContents: ByteArray?,
        lds: Map<Int, ByteArray>?,
        state: ReadState
    )

    fun onAccessControlStart(
        readIDSession: ReadIDSession?,
        mrtdKey: KeySpec
    )

    fun onAccessControlFinished(
        readIDSession: ReadIDSession?,
        mrtdKey: KeySpec,
        status: AccessControlStatus,
        state: ReadState
    )

    fun onDGStart(
        readIDSession: ReadIDSession?,
        skNumber: Int
    )

    fun onDGProgress(
        readIDSession: ReadIDSession?,
        skNumber: Int,
        percentage: Int,
        progress: Int,
        occurrence: Int,
        totalOccurrences: Int
    )

    fun onDGFinished(
        readIDSession: ReadIDSession?,
        skNumber: Int,
        contents: ByteArray?,
        state: ReadState
    )

    fun onVerificationStart(
        readIDSession: ReadIDSession?
    )

    fun onVerificationFinished(
        readIDSession: ReadIDSession?,
        state: ReadState
    )

    fun onDocumentFinished(
        readIDSession: ReadIDSession?,
        documentBytes: ByteArray?,
        skBytes: Map<Int, ByteArray>?,
        state: ReadState
    )

}
