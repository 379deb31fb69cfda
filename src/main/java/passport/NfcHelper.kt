/*
 * Looks up the device's NFC adapter through the context's NFC system service.
 */
package passport

import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.NfcManager

object NfcHelper {
    /**
     * Get the NFC Adapter
     */
    fun getNfcAdapter(context: Context): NfcAdapter? {
        val service = context.getSystemService(Context.NFC_SERVICE)
        // A null or non-NfcManager service gives a null adapter instead of a cast exception.
        val nfcManager = if (service is NfcManager) service else null
        return nfcManager?.defaultAdapter
    }
}
