package passport

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.image.bitmap.Bitmap2
import app.image.bitmap.J2kDecoder
import codec.WsqDecoder
import codec.WsqImage
import java.io.IOException
import java.io.InputStream
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.util.Completable

/**
 * Provide image decoding utilities for bitmap conversion.
 */
class ImageDecoder : nl.galtatia.mrtd.model.ImageDecoder<Bitmap> {
    /**
     * Decode a jpeg2000 (j2k or jp2) image from the given input stream.
     *
     * @param stream the open input stream
     * @return the Bitmap image, or null if decoding failed
     */
    private fun getJpg2000Bitmap(stream: InputStream): Bitmap? {
        // Any exception from decoding or Bitmap creation becomes null, so decodeImage can go on to
        // the next decoder.
        return try {
            createJ2kBitmap(J2kDecoder.decode(stream))
        } catch (ex: Exception) {
            Log.e("ImageUtils", "Caught during J2K decode", ex)
            null
        }
    }

    /**
     * Get an image from the stream, according to the specified mime type
     */
    private fun decodeByMimeType(stream: InputStream, mimeType: String): Bitmap? {
        // The match ignores case. Any other mime type, including an empty one, goes to the JPEG
        // path.
        return when {
            "image/jp2".equals(mimeType, ignoreCase = true) -> getJpg2000Bitmap(stream)
            "image/jpeg2000".equals(mimeType, ignoreCase = true) -> getJpg2000Bitmap(stream)
            "image/x-wsq".equals(mimeType, ignoreCase = true) -> getWsqBitmap(stream)
            else -> getJpgBitmap(stream)
        }
    }

    /**
     * Create a Bitmap (compatible with Android) from a decoded JPEG2000 image.
     *
     * @param image the decoded image
     * @return an Android-compatible Bitmap object.
     */
    private fun createJ2kBitmap(image: Bitmap2): Bitmap {
        // The stride equals the width, so pixels must hold at least width * height row-major ints
        // from offset 0.
        return Bitmap.createBitmap(
            image.pixels,
            0,
            image.width,
            image.width,
            image.height,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Create a Bitmap out of a WSQImage object
     *
     * @param image the WSQ image
     * @return the Bitmap
     */
    private fun createWsqBitmap(image: WsqImage): Bitmap {
        val bytes = image.pixels
        // One pixel per grey byte. The byte array is read as width * height samples.
        val pixels = IntArray(bytes.size)
        for (i in bytes.indices) {
            // Expand each grey byte into an opaque ARGB pixel
            val bbyte = bytes[i].toInt() and 0xFF
            // Grey 0x80 becomes 0xFF808080: full alpha with equal red, green and blue.
            pixels[i] = 0xFF shl 24 or (bbyte shl 16) or (bbyte shl 8) or bbyte
        }
        return Bitmap.createBitmap(
            pixels,
            0,
            image.width,
            image.width,
            image.height,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Decode a jpg (jpeg) image from the given input stream.
     *
     * @param stream the open input stream
     * @return the Bitmap image
     */
    private fun getJpgBitmap(stream: InputStream): Bitmap? {
        // BitmapFactory returns null for data it cannot decode, which lets the caller try the next
        // decoder.
        return BitmapFactory.decodeStream(stream)
    }

    /**
     * Decode a wsq (wavelet scalar quantized) image from an input stream.
     *
     * @param stream the open input stream
     * @return the Bitmap image, or null if decoding failed
     */
    private fun getWsqBitmap(stream: InputStream): Bitmap? {
        try {
            val image = WsqDecoder.decode(stream)
            return createWsqBitmap(image)
        } catch (ignored: Exception) {
            Log.e("ImageUtils", "Caught during WSQ decode", ignored)
        }
        return null
    }

    /**
     * Decode image data from the stream into a Bitmap object. Tries the given
     * mime type first, then each known encoding in turn.
     */

    @Throws(IOException::class)
    fun decodeImage(inputStream: InputStream, mimeType: String): Bitmap? {
        val sharedInput = inputStream
        // Calling reset() on a stream without mark support throws IOException, which is why this
        // method declares it.
        sharedInput.mark(0)
        // Order matters: the decoder picked from the mime type goes first, then JPEG, JPEG2000 and
        // WSQ. The first non-null Bitmap wins, so one format may be tried twice.
        val decoders = listOf<(InputStream) -> Bitmap?>(
            { stream -> decodeByMimeType(stream, mimeType) },
            { stream -> getJpgBitmap(stream) },
            { stream -> getJpg2000Bitmap(stream) },
            { stream -> getWsqBitmap(stream) }
        )
        for (decode in decoders) {
            // Rewind to the marked start before each attempt.
            sharedInput.reset()
            val image = decode(sharedInput)
            if (image != null) {
                return image
            }
        }
        // Null only when all four decoders return null.
        return null
    }

    override fun getReturnType(): Class<Bitmap> = Bitmap::class.java

    /**
     * Decodes a chip image (Image.getImage(Bitmap::class.java)); the answer holds the Bitmap, null
     * when no decoder could read the data.
     */
    override fun decodeImage(image: Image): Completable = DecodedImage(decodeImage(image.imageData, image.mimeType ?: ""))

    class DecodedImage(val bitmap: Bitmap?) : Completable {
        // Decoding is done before this is handed out: nothing left to cancel.
        override fun cancel() {}
    }
}
