/*
 * Subclass of Image whose getImage returns a cancellable BitmapCompletable only when exactly the
 * Bitmap class is requested, and null for any other class.
 */
package app.document

import android.graphics.Bitmap
import connector.ConnectorConfiguration
import java.net.URL
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.util.Completable

class BitmapImage(
        private val connectorConfiguration: ConnectorConfiguration,
        width: Int,
        height: Int,
        mimeType: String?,
        private val dataSource: URL)
    : Image(width, height, mimeType) {

    override fun <T> getImage(clazz: Class<T>): Completable? {
        // This is an exact class comparison, so a subclass or superclass of Bitmap also gets null.
        return if (clazz == Bitmap::class.java) {
            BitmapCompletable(clazz)
        } else {
            null
        }
    }

    private inner class BitmapCompletable(private val imageClass: Class<*>) : Completable {
        /**
         * Starts false and becomes true once cancel is called on this completable.
         */
        private var cancelled: Boolean = false

        override fun cancel() {
            cancelled = true
        }
    }
}
