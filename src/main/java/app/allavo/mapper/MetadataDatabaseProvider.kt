/*
 * Each read of database opens the encrypted asset again, builds a decrypting cipher from the
 * device key and passes the decrypting stream to a new MetadataDatabase.
 */
package app.allavo.mapper

import android.content.Context
import app.document.BaseFragment
import java.io.IOException
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import metadatadb.MetadataDatabase
import passport.CipherProvider

/**
 * The local document metadata database, assets/metadata.enc, decrypted under the device key.
 */
class MetadataDatabaseProvider(private val context: Context) {

    val database: MetadataDatabase
        @Throws(IOException::class, GeneralSecurityException::class)
        get() = context.assets.open("metadata.enc").use {
            MetadataDatabase(CipherInputStream(it, CipherProvider.createCipher(Cipher.DECRYPT_MODE, BaseFragment.deviceKey(context))))
        }
}
