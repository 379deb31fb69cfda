/*
 * Describes a face image held at a connector URL instead of in memory. It passes null image data
 * to FaceImage and keeps the source URL alongside.
 */
package app.document

import android.graphics.Bitmap
import connector.ConnectorConfiguration
import nl.galtatia.mrtd.model.FaceImage
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.util.Completable
import java.net.URL

class ConnectorFaceImage(
    private val connectorConfiguration: ConnectorConfiguration, width: Int, height: Int,
    mimeType: String?, colorSpace: Image.ImageColorSpace?, sourceType: FaceImage.SourceType?, sourceUrl: URL
) :
    FaceImage(width, height, mimeType, colorSpace, sourceType, null) {
    private val dataSource: URL

    init {
        dataSource = sourceUrl
    }

    private inner class BitmapCompletable(imageClass: Class<*>) : Completable {
        private val imageClass: Class<*>
        private var cancelled = false

        init {
            this.imageClass = imageClass
        }

        override fun cancel() {
            cancelled = true
        }
    }

    /**
     * Only a request for Bitmap yields a Completable, and its cancel only records a flag. Any
     * other class returns null.
     */
    public override fun <T> getImage(imageClass: Class<T>): Completable? {
        if (imageClass == Bitmap::class.java) {
            return BitmapCompletable(imageClass)
        } else {
            return null
        }
    }
}
