/*
 * Decodes a response body into an Android Bitmap by buffering the whole stream in memory and
 * trying a fixed chain of decoders until one returns non-null. The first decoder is chosen from
 * the part's mimetype; after it come plain BitmapFactory, JPEG 2000 and WSQ. J2K and WSQ results
 * are converted to ARGB_8888 bitmaps, and exceptions in those two paths are logged and treated as
 * failure.
 */
package app.response

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.image.bitmap.Bitmap2
import app.image.bitmap.J2kDecoder
import codec.WsqDecoder
import codec.WsqImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

class BitmapResponsePart(headers: Map<String, String>, content: InputStream) : ConnectorResponse(headers) {
    /**
     * Stays null when every decoder in the chain fails.
     */
    private var mBitmap: Bitmap?

    init {
        val bitmapDecoders = listOf(
            this::getBitmapBasedOnMimetype,
            this::getJpgBitmap,
            this::getJpg2000Bitmap,
            this::getWsqBitmap
        )
        // Read the response bytes so we can run them through decoders repeatedly if needed
        val input = ByteArrayInputStream(readBytes(content))
        // Marks offset 0. ByteArrayInputStream ignores the read limit, so each reset below rewinds
        // to the start of the buffered bytes however far a decoder read.
        input.mark(0)
        var decodedBitmap: Bitmap? = null
        val iterator = bitmapDecoders.iterator()
        // Stops at the first non-null result, so later decoders run only if earlier ones fail.
        while (iterator.hasNext() && decodedBitmap == null) {
            val decoder = iterator.next()
            input.reset()
            decodedBitmap = decoder(input)
        }
        mBitmap = decodedBitmap
    }

    private fun createBitmapFromJ2k(j2k: Bitmap2): Bitmap {
        // Stride equals width, so the pixels are read as tightly packed rows.
        return Bitmap.createBitmap(j2k.getPixels(), 0, j2k.getWidth(), j2k.getWidth(), j2k.getHeight(), Bitmap.Config.ARGB_8888)
    }

    private fun createBitmapFromWsq(wsq: WsqImage): Bitmap {
        val pixels = wsq.getPixels()
        val argb = IntArray(pixels.size)
        for (i in pixels.indices) {
            // Masks the signed byte to 0..255, so byte -128 becomes 128.
            val gray = pixels.get(i).toInt() and 0xff
            // Opaque alpha plus the gray value copied into R, G and B, so gray 0x80 gives
            // 0xFF808080.
            argb[i] = -0x1000000 or (gray shl 16) or (gray shl 8) or gray
        }
        return Bitmap.createBitmap(argb, 0, wsq.getWidth(), wsq.getWidth(), wsq.getHeight(), Bitmap.Config.ARGB_8888)
    }

    private fun readBytes(inputStream: InputStream): ByteArray {
        ByteArrayOutputStream().use { buffer ->
            inputStream.copyTo(buffer)
            return buffer.toByteArray()
        }
    }

    private fun getBitmapBasedOnMimetype(inputStream: InputStream): Bitmap? {
        val mimetype = mimetype
        // Comparisons ignore case, and an unmatched or missing mimetype falls to the BitmapFactory
        // path.
        return if ("image/jp2".equals(mimetype, ignoreCase = true)) {
            getJpg2000Bitmap(inputStream)
        } else if ("image/jpeg2000".equals(mimetype, ignoreCase = true)) {
            getJpg2000Bitmap(inputStream)
        } else if ("image/x-wsq".equals(mimetype, ignoreCase = true)) {
            getWsqBitmap(inputStream)
        } else {
            getJpgBitmap(inputStream)
        }
    }

    private fun getJpg2000Bitmap(inputStream: InputStream): Bitmap? {
        return try {
            createBitmapFromJ2k(J2kDecoder.decode(inputStream))
        } catch (e: Exception) {
            Log.e("BitmapResponsePart", "Caught during J2K decode", e)
            null
        }
    }

    private fun getJpgBitmap(inputStream: InputStream): Bitmap? {
        // BitmapFactory returns null instead of throwing when it does not recognise the bytes,
        // which lets the chain continue.
        return BitmapFactory.decodeStream(inputStream)
    }

    private fun getWsqBitmap(inputStream: InputStream): Bitmap? {
        return try {
            createBitmapFromWsq(WsqDecoder.decode(inputStream))
        } catch (e: Exception) {
            Log.e("BitmapResponsePart", "Caught during WSQ decode", e)
            null
        }
    }

    companion object
}
